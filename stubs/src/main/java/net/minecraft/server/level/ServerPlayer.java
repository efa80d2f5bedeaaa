// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(getGameProfile()), this::sendSystemMessage);
    }

    /** The drop key: takes one item (or the whole stack) out of the selected slot and throws it. */
    public boolean drop(boolean fullStack) {
        ItemStack stack = getInventory().removeFromSelected(fullStack);
        return drop(stack, false, true) != null;
    }

    /** Takes over from the player this one replaces; everything only when keepEverything is set. */
    public void restoreFrom(ServerPlayer oldPlayer, boolean keepEverything) {
        // When false nothing carries over, unlike Minecraft, which still copies the ender chest
        // and, under keepInventory, the items.
        if (keepEverything) {
            for (int slot = 0; slot < oldPlayer.getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, oldPlayer.getInventory().getItem(slot).copy());
            }
            experienceLevel = oldPlayer.experienceLevel;
        }
    }
}

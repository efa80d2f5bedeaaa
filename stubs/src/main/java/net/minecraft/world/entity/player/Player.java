// Stand-in for Minecraft's Player: a game profile, creative mode, and the messages the player was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();
    private boolean creative;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    /** Stand-in: the chat lines this player was shown. */
    public List<Component> chatMessages() {
        return chat;
    }

    /** Stand-in: the action-bar lines this player was shown. */
    public List<Component> actionBarMessages() {
        return actionBar;
    }

    /** Stand-in for switching the game mode between creative and survival. */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return creative;
    }
}

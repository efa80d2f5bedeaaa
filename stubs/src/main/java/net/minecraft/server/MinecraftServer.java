// Stand-in for Minecraft's MinecraftServer: the registries, one level, the players, the operators and the commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Set<UUID> operators = new HashSet<>();

    /** Stand-in: a server whose world folder is the given one. */
    public MinecraftServer(RegistryAccess registryAccess, Path worldFolder) {
        this.registryAccess = registryAccess;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder.resolve("data"), registryAccess));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Stand-in for the ops list: the player gets permission level 4. */
    public void op(GameProfile profile) {
        operators.add(profile.getId());
    }

    public int getProfilePermissions(GameProfile profile) {
        return operators.contains(profile.getId()) ? 4 : 0;
    }

    public void saveAll() {
        overworld.getDataStorage().save();
    }
}

/*
 * Server-side entry point that loads CursesConfig and registers the discovery sync payload for
 * server-to-client sending. It also pushes each joining player's state through syncDiscovery and
 * hooks the command tree into command registration.
 */
package com.renratro.cursesrevamped.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CursesRevampedFabric implements ModInitializer {
    public static final String MOD_ID = "cursesrevamped";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loading comes first, so the config is in place before any join or command callback
        // registered below can run.
        CursesConfig.load();
        PayloadTypeRegistry.playS2C().register(CurseDiscoverySyncPayload.TYPE, CurseDiscoverySyncPayload.STREAM_CODEC);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> CursesSharedApi.syncDiscovery(handler.field_14140));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CursesRevampedCommands.register(dispatcher));
        LOGGER.info("Curses Revamped loaded.");
    }
}

/*
 * Mod entry point. It loads the config and registers the discovery sync payload for
 * server-to-client play traffic. On each player join it calls CursesLogic.syncDiscovery with the
 * connection handler's field_14140.
 */
package com.renratro.cursesrevamped.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CursesRevampedFabric implements ModInitializer {
	public static final String MOD_ID = "cursesrevamped_additional";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		CursesConfig.load();
		// The payload type and codec are registered at startup, before any player joins, so the
		// payload exists before any sync is sent.
		PayloadTypeRegistry.playS2C().register(CurseDiscoverySyncPayload.TYPE, CurseDiscoverySyncPayload.STREAM_CODEC);
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> CursesLogic.syncDiscovery(handler.field_14140));
		LOGGER.info("Curses Revamped loaded.");
	}
}

/*
 * Mod entry point. The constructor loads the config, registers with the shared API, and adds a
 * listener that installs the commands each time the game fires RegisterCommandsEvent.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

@Mod(CursesRevampedNeoForge.MOD_ID)
public final class CursesRevampedNeoForge {
	public static final String MOD_ID = "cursesrevamped_additional";
	public static final Logger LOGGER = LogUtils.getLogger();

	public CursesRevampedNeoForge(final IEventBus modEventBus) {
		// The config is loaded before the other registrations, so its values are set by the time
		// they run.
		CursesConfig.load();
		AdditionalCursesLogic.registerSharedApi();
		NeoForge.EVENT_BUS.addListener((final RegisterCommandsEvent event) -> CursesRevampedCommands
				.register(event.getDispatcher()));
		LOGGER.info("Curses Revamped loaded.");
	}
}

/*
 * Mod entry point. It loads the Additional config first, so its values are set before the shared
 * API from AdditionalCursesLogic is registered. It then hooks command registration so the
 * cursesrevamped tree is added whenever the game registers commands.
 */
package com.renratro.cursesrevamped.additional.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CursesRevampedFabric implements ModInitializer {
    public static final String MOD_ID = "cursesrevamped_additional";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        CursesConfig.load();
        AdditionalCursesLogic.registerSharedApi();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> CursesRevampedCommands.register(dispatcher));
        LOGGER.info("Curses Revamped loaded.");
    }
}

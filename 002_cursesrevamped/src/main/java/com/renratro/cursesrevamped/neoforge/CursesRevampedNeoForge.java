/*
 * Acts as the mod's NeoForge entry point. It loads the config, then wires three hooks. The first
 * registers a client-bound payload that copies the discovered and revealed masks into client
 * state. The second pushes a discovery sync to each server player on login. The third registers
 * the admin commands.
 */
package com.renratro.cursesrevamped.neoforge;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(CursesRevampedNeoForge.MOD_ID)
public final class CursesRevampedNeoForge {
    public static final String MOD_ID = "cursesrevamped";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CursesRevampedNeoForge(IEventBus modEventBus) {
        // The config is loaded before any listener is registered, so it is ready before any later
        // event reaches the handlers.
        CursesConfig.load();

        modEventBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);

        LOGGER.info("Curses Revamped loaded.");
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The argument to registrar is the network protocol version for this payload. The handler
        // runs on the client and stores both masks in CurseDiscoveryClientState.
        event.registrar("1").playToClient(
                CurseDiscoverySyncPayload.TYPE,
                CurseDiscoverySyncPayload.STREAM_CODEC,
                (payload, context) -> CurseDiscoveryClientState.setMasks(payload.discoveredMask(), payload.revealedMask())
        );
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match limits syncing to server-side player entities, which are the only ones
        // syncDiscovery accepts.
        if (event.getEntity() instanceof ServerPlayer player) {
            CursesSharedApi.syncDiscovery(player);
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        CursesRevampedCommands.register(event.getDispatcher());
    }
}

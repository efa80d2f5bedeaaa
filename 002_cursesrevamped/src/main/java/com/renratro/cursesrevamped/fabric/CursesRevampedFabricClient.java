/*
 * Client-side entry point that stores the discovered and revealed masks from each sync payload in
 * CurseDiscoveryClientState and clears them on disconnect.
 */
package com.renratro.cursesrevamped.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class CursesRevampedFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // setMasks is handed to the client's executor rather than called directly in the receiver.
        ClientPlayNetworking.registerGlobalReceiver(CurseDiscoverySyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> CurseDiscoveryClientState.setMasks(payload.discoveredMask(), payload.revealedMask())));
        // Resetting both masks to 0 keeps one server's discovery state from carrying into the next
        // connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CurseDiscoveryClientState.setMasks(0, 0));
    }
}

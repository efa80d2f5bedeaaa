// Stand-in for NeoForge's PacketDistributor: sends payloads to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.host.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.sendToPlayer(player, payload);
        for (CustomPacketPayload other : payloads) {
            Network.sendToPlayer(player, other);
        }
    }
}

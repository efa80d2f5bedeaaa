/*
 * Network payload carrying one player's discovered and revealed curse bitmasks, registered under
 * the cursesrevamped:curse_discovery_sync type.
 */
package com.renratro.cursesrevamped.neoforge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CurseDiscoverySyncPayload(int discoveredMask, int revealedMask) implements CustomPacketPayload {
    public static final Type<CurseDiscoverySyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cursesrevamped", "curse_discovery_sync")
    );

    /**
     * Both masks travel as VarInts, discovered first; the reader relies on Java evaluating
     * constructor arguments left to right to read them back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CurseDiscoverySyncPayload> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> {
                buffer.writeVarInt(payload.discoveredMask);
                buffer.writeVarInt(payload.revealedMask);
            },
            buffer -> new CurseDiscoverySyncPayload(buffer.readVarInt(), buffer.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

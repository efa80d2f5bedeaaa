// Stand-in for NeoForge's PayloadRegistrar: registers a payload's codec and its client handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.host.Network;

public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.registerClientbound(type, codec);
        // Each handler call gets an empty context here; NeoForge's context gives the player and
        // enqueueWork.
        Network.registerClientHandler(type, payload -> handler.handle(payload, new IPayloadContext() {
        }));
        return this;
    }
}

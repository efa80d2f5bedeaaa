// Stand-in for the game's connection: a payload sent to a player is written with its codec into a
// buffer, read back, and handed to the client handler when that player is this JVM's client.
package standin.host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private static final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new HashMap<>();
    private static final Map<ResourceLocation, Consumer<Object>> CLIENT_HANDLERS = new HashMap<>();
    private static UUID clientPlayer;

    private Network() {
    }

    public static <T extends CustomPacketPayload> void registerClientbound(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CODECS.put(type.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        CLIENT_HANDLERS.put(type.id(), payload -> handler.accept((T) payload));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec codec = CODECS.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(player.serverLevel().registryAccess());
        codec.encode(buffer, payload);
        // Encoding, decoding and the handler all run at once on the calling thread, and only for
        // this JVM's client; a real connection sends the bytes, and the client runs the handler.
        Object received = codec.decode(buffer);
        Consumer<Object> handler = CLIENT_HANDLERS.get(payload.type().id());
        if (player.getUUID().equals(clientPlayer) && handler != null) {
            handler.accept(received);
        }
    }

    static void reset() {
        CODECS.clear();
        CLIENT_HANDLERS.clear();
        clientPlayer = null;
    }

    static void setClientPlayer(UUID player) {
        clientPlayer = player;
    }

    static UUID clientPlayer() {
        return clientPlayer;
    }
}

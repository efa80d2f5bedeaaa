/*
 * Carries a player's discovered and revealed curse masks as one payload; STREAM_CODEC writes the
 * two ints in order and reads them back in the same order, and method_56479 reports TYPE as its
 * id.
 */
package com.renratro.cursesrevamped.fabric;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CurseDiscoverySyncPayload(int discoveredMask, int revealedMask) implements class_8710 {
    public static final class_8710.class_9154<CurseDiscoverySyncPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cursesrevamped", "curse_discovery_sync"));

    public static final class_9139<class_9129, CurseDiscoverySyncPayload> STREAM_CODEC =
            class_8710.method_56484((CurseDiscoverySyncPayload payload, class_9129 buffer) -> {
                buffer.method_10804(payload.discoveredMask);
                buffer.method_10804(payload.revealedMask);
            }, (class_9129 buffer) -> new CurseDiscoverySyncPayload(buffer.method_10816(), buffer.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

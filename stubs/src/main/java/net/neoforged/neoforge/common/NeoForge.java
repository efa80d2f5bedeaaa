// Stand-in for NeoForge's NeoForge class: the game event bus (the real net.neoforged bus).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Not final in the stand-in: the host gives each boot a fresh bus. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}

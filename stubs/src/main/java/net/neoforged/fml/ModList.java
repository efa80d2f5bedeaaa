// Stand-in for FML's ModList: the ids of the loaded mods, set by the host.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = Set.copyOf(mods);
    }

    public static ModList get() {
        return instance;
    }

    /** Stand-in: the host names the mods it found. */
    public static void of(Set<String> mods) {
        instance = new ModList(mods);
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}

// Stand-in for Fabric Loader's FabricLoader: the game folder and the loaded mods, set by the host.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");
    private Set<String> mods = Set.of();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Stand-in: the host sets the game folder and the mod ids it found. */
    public void setup(Path gameDir, Set<String> mods) {
        this.gameDir = gameDir;
        this.mods = Set.copyOf(mods);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}

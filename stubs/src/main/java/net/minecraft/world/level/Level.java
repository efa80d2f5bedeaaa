// Stand-in for Minecraft's Level: a random source and the registries. No blocks or physics.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;

public abstract class Level {
    public final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess;

    protected Level(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}

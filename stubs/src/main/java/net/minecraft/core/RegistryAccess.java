// Stand-in for Minecraft's RegistryAccess: finds a registry by its key (built by standin.data.GameData).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    default <E> HolderLookup.RegistryLookup<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return registryOrThrow(key);
    }
}

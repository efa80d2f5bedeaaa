// Stand-in for Minecraft's Registry: look-up of keyed entries and of tags (filled by standin.data.GameData).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException(
                "Missing key in " + ResourceKey.createRegistryKey(key.registry()) + ": " + key));
    }
}

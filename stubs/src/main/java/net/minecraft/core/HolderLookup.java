// Stand-in for Minecraft's HolderLookup: the Provider marker and a registry's look-up of tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.tags.TagKey;

public interface HolderLookup {
    interface Provider {
    }

    interface RegistryLookup<T> {
        Optional<HolderSet.Named<T>> get(TagKey<T> tag);
    }
}

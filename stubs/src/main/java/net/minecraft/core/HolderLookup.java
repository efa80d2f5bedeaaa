// Stand-in for Minecraft's HolderLookup: only the Provider marker is modelled.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}

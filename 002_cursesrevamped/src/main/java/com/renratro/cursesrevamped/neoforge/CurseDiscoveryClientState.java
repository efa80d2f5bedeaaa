/*
 * Keeps the client's copy of the player's discovered and revealed curse bitmasks and answers
 * per-curse checks by testing the bit CursesSharedApi.discoveryBit gives for a curse; a curse
 * whose bit is 0 is never discovered or revealed.
 */
package com.renratro.cursesrevamped.neoforge;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class CurseDiscoveryClientState {
    /**
     * Both masks start at 0, so every check answers false until setMasks runs.
     */
    private static int discoveredMask;
    private static int revealedMask;

    private CurseDiscoveryClientState() {
    }

    public static void setMasks(int discovered, int revealed) {
        discoveredMask = discovered;
        // A discovered curse always counts as revealed.
        revealedMask = revealed | discovered;
    }

    public static boolean isDiscovered(ResourceKey<Enchantment> curse) {
        int bit = CursesSharedApi.discoveryBit(curse);
        return bit != 0 && (discoveredMask & bit) != 0;
    }

    public static boolean isRevealed(ResourceKey<Enchantment> curse) {
        int bit = CursesSharedApi.discoveryBit(curse);
        return bit != 0 && ((discoveredMask | revealedMask) & bit) != 0;
    }
}

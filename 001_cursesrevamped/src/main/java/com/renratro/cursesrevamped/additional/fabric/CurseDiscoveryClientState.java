/*
 * Keeps the client's copy of the two curse bitmasks in static fields. setMasks replaces both
 * masks, and each query maps a curse to its bit through AdditionalCursesLogic.discoveryBit before
 * testing that bit.
 */
package com.renratro.cursesrevamped.additional.fabric;

import net.minecraft.class_1887;
import net.minecraft.class_5321;

public final class CurseDiscoveryClientState {
    private static int discoveredMask;
    private static int revealedMask;

    private CurseDiscoveryClientState() {
    }

    public static void setMasks(int discovered, int revealed) {
        discoveredMask = discovered;
        // A discovered curse always counts as revealed
        revealedMask = revealed | discovered;
    }

    public static boolean isDiscovered(class_5321<class_1887> curse) {
        int bit = AdditionalCursesLogic.discoveryBit(curse);
        // A bit of 0 always yields false.
        return bit != 0 && (discoveredMask & bit) != 0;
    }

    public static boolean isRevealed(class_5321<class_1887> curse) {
        int bit = AdditionalCursesLogic.discoveryBit(curse);
        // Discovered bits are ORed in again, so a discovered curse reads as revealed here too.
        return bit != 0 && ((discoveredMask | revealedMask) & bit) != 0;
    }
}

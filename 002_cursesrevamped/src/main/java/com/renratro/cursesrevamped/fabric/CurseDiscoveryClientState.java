/*
 * Keeps the client's two static curse bit masks, set together by setMasks, and tests a curse's bit
 * against them; a bit of 0 from discoveryBit always answers false.
 */
package com.renratro.cursesrevamped.fabric;

import net.minecraft.class_1887;
import net.minecraft.class_5321;

public final class CurseDiscoveryClientState {
    private static int discoveredMask;
    private static int revealedMask;

    private CurseDiscoveryClientState() {
    }

    public static void setMasks(int discovered, int revealed) {
        discoveredMask = discovered;
        // Folding in the discovered bits keeps every discovered curse revealed.
        revealedMask = revealed | discovered;
    }

    public static boolean isDiscovered(class_5321<class_1887> curse) {
        int bit = CursesSharedApi.discoveryBit(curse);
        return bit != 0 && (discoveredMask & bit) != 0;
    }

    public static boolean isRevealed(class_5321<class_1887> curse) {
        int bit = CursesSharedApi.discoveryBit(curse);
        return bit != 0 && ((discoveredMask | revealedMask) & bit) != 0;
    }
}

/*
 * Keeps the client's copy of two curse bitmasks, discovered and revealed, set by setMasks. Each
 * query tests the bit that CursesLogic.discoveryBit gives for a curse, and a bit of 0 always
 * answers false.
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
		// Discovered bits are folded into revealed, so a discovered curse also counts as revealed.
		revealedMask = revealed | discovered;
	}

	public static boolean isDiscovered(class_5321<class_1887> curse) {
		int bit = CursesLogic.discoveryBit(curse);
		return bit != 0 && (discoveredMask & bit) != 0;
	}

	public static boolean isRevealed(class_5321<class_1887> curse) {
		int bit = CursesLogic.discoveryBit(curse);
		return bit != 0 && ((discoveredMask | revealedMask) & bit) != 0;
	}
}

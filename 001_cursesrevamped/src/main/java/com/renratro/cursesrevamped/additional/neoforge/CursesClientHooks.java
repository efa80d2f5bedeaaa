/*
 * Reports whether the client is showing an anvil screen, by checking the type of the current
 * screen.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;

public final class CursesClientHooks {
	private CursesClientHooks() {}

	public static boolean isAnvilScreenOpen() {
		return Minecraft.getInstance().screen instanceof AnvilScreen;
	}
}

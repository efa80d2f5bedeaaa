/*
 * Client-only check for whether the open screen is a class_471. When no screen is open it returns
 * false, because instanceof on null is false.
 */
package com.renratro.cursesrevamped.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_471;

@Environment(EnvType.CLIENT)
public final class CursesClientHooks {
	private CursesClientHooks() {
	}

	public static boolean isAnvilScreenOpen() {
		return class_310.method_1551().field_1755 instanceof class_471;
	}
}

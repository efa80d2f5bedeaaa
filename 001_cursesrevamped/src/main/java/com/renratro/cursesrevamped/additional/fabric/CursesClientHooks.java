/*
 * Offers one client-side check: whether the screen in field_1755 of the class_310 instance is a
 * class_471.
 */
package com.renratro.cursesrevamped.additional.fabric;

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

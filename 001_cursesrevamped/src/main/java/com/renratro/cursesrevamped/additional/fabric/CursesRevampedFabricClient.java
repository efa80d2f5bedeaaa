/*
 * Client entry point whose initializer body is empty, so client startup runs nothing from this
 * class.
 */
package com.renratro.cursesrevamped.additional.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CursesRevampedFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}

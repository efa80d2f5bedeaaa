/*
 * Declares the hooks a single curse can supply, covering ticks, durability, damage, falls,
 * jumping, interactions, drops, armor removal, projectiles, mouse movement and tooltips. An
 * implementation overrides only the hooks it needs. Each value-returning default hands its input
 * back unchanged, and each boolean default returns false, so a module that overrides nothing
 * leaves every value as it came in.
 */
package com.renratro.cursesrevamped.additional.common;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

/**
 * Runtime behavior hooks for a specific curse. Every hook defaults to leaving
 * the game's behavior unchanged.
 */
public interface CurseModule {
    /**
     * The only abstract member, so every implementation must supply its own metadata.
     */
    CurseMetadata metadata();

    default void onPlayerTick(class_1657 player) {
    }

    default void onEntityTick(class_1309 entity) {
    }

    default int modifyDurability(class_1799 stack, int originalDamage, class_1309 breaker) {
        return originalDamage;
    }

    default float modifyDamage(class_1309 target, class_1282 source, float amount) {
        return amount;
    }

    default void afterDamage(class_1309 target, class_1282 source, boolean applied) {
    }

    default double modifyFallDistance(class_1309 entity, double distance) {
        return distance;
    }

    /**
     * Receives and returns a float multiplier, while modifyFallDistance works on a double
     * distance; an override must keep the two apart.
     */
    default float modifyFallDamage(class_1309 entity, float multiplier) {
        return multiplier;
    }

    default boolean blocksJumping(class_1309 entity) {
        return false;
    }

    default void onEntityInteraction(class_1657 player, class_1297 entity, class_1799 stack) {
    }

    default boolean blocksSoulboundDrop(class_1657 player, class_1799 stack) {
        return false;
    }

    default boolean blocksBoundArmorRemoval(class_1657 player, class_1799 stack) {
        return false;
    }

    default void onProjectileLaunch(class_1676 projectile) {
    }

    default double modifyMouseDelta(class_1657 player, double mouseDelta) {
        return mouseDelta;
    }

    default void appendTooltip(class_1799 stack, class_1657 player, List<class_2561> tooltip) {
    }
}

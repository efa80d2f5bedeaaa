/*
 * Drives a random, smoothed yaw and pitch offset for the local player while
 * AdditionalCursesLogic.uncontrolledAimLevel reports a level above zero. Each tick call counts
 * down a cooldown, may start a disturbance by chance, drifts the target offset while one runs, and
 * eases the current offset toward the target. Only the change for that tick is passed to
 * method_5872. All state is static and tied to one tracked player. reset hands back the whole
 * accumulated offset before clearing, so stopping the effect undoes what was applied.
 */
package com.renratro.cursesrevamped.additional.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class AdditionalAimClientLogic {
    /**
     * When a different player object shows up, the state is reset first, so an offset built up on
     * one player is never undone on another.
     */
    private static class_746 trackedPlayer;
    /**
     * current* holds the offset already applied and target* holds where it is easing to. Both are
     * kept within ±144 for yaw and ±88 for pitch.
     */
    private static double currentYaw;
    private static double currentPitch;
    private static double targetYaw;
    private static double targetPitch;
    /**
     * activeTicks counts down a running disturbance, cooldownTicks holds off the next one, and
     * motionTicks counts ticks within a disturbance for the drift on every sixth tick.
     */
    private static int activeTicks;
    private static int cooldownTicks;
    private static int motionTicks;

    private AdditionalAimClientLogic() {
    }

    public static void tick(class_746 player) {
        class_310 minecraft = class_310.method_1551();
        class_437 screen = minecraft.field_1755;
        // Any one of these conditions cancels the effect and undoes the offset before returning.
        if (player == null
                || player != minecraft.field_1724
                || screen != null
                || player.method_29504()) {
            reset(player);
            return;
        }
        if (trackedPlayer != player) {
            reset(player);
            trackedPlayer = player;
        }

        int level = AdditionalCursesLogic.uncontrolledAimLevel(player);
        if (level <= 0) {
            reset(player);
            return;
        }

        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
        boolean flying = player.method_6128();
        boolean aiming = isAimingWithBow(player);
        if (activeTicks > 0) {
            activeTicks--;
            motionTicks++;
            // Every sixth tick the target drifts. While flying, the steps and yaw limits are twice
            // as wide and pitch is held between 36 and 85.
            if (motionTicks % 6 == 0) {
                targetYaw += randomRange(player, flying ? -14.0D : -7.0D, flying ? 14.0D : 7.0D);
                targetPitch += randomRange(player, flying ? -10.0D : -5.0D, flying ? 10.0D : 5.0D);
                targetYaw = clamp(targetYaw, flying ? -140.0D : -68.0D, flying ? 140.0D : 68.0D);
                targetPitch = clamp(targetPitch, flying ? 36.0D : -44.0D, flying ? 85.0D : 44.0D);
            }
            // On its last tick a disturbance picks the pause before the next one: 12–35 ticks when
            // flying, 28–65 when aiming, 45–100 otherwise.
            if (activeTicks == 0) {
                cooldownTicks = flying
                        ? randomInt(player, 12, 35)
                        : aiming
                        ? randomInt(player, 28, 65)
                        : randomInt(player, 45, 100);
            }
        } else if (cooldownTicks == 0 && player.method_59922().method_43058() < (flying ? 0.14D : aiming ? 0.09D : 0.045D)) {
            // Reached only with no disturbance running and the cooldown expired. The start chance
            // per tick is 0.14 when flying, 0.09 when aiming and 0.045 otherwise.
            startDisturbance(player, level, flying, aiming);
        }

        // Closes 16% of the remaining gap per tick during a disturbance and 7% otherwise. For
        // example, current 0 and target 40 give a next value of 6.4, so 6.4 is applied this tick.
        double smoothing = activeTicks > 0 ? 0.16D : 0.07D;
        double nextYaw = lerp(currentYaw, targetYaw, smoothing);
        double nextPitch = lerp(currentPitch, targetPitch, smoothing);
        double yawDelta = nextYaw - currentYaw;
        double pitchDelta = nextPitch - currentPitch;
        currentYaw = clamp(nextYaw, -144.0D, 144.0D);
        currentPitch = clamp(nextPitch, -88.0D, 88.0D);
        // Changes below 0.001 on both axes are not passed on.
        if (Math.abs(yawDelta) > 0.001D || Math.abs(pitchDelta) > 0.001D) {
            player.method_5872(yawDelta, pitchDelta);
        }
    }

    private static void startDisturbance(class_746 player, int level, boolean flying, boolean aiming) {
        // Level 1 gives intensity 1.0, level 2 gives 1.12, level 3 gives 1.24, and level 4 and
        // above stop at 1.36.
        double intensity = 1.0D + Math.min(3, Math.max(0, level - 1)) * 0.12D;
        if (flying) {
            targetYaw = randomRange(player, -140.0D, 140.0D) * intensity;
            targetPitch = randomRange(player, 44.0D, 85.0D) * intensity;
            activeTicks = randomInt(player, 24, 42);
        } else if (aiming) {
            targetYaw = randomRange(player, -28.0D, 28.0D) * intensity;
            targetPitch = randomRange(player, 16.0D, 40.0D) * intensity;
            activeTicks = randomInt(player, 14, 26);
        } else {
            targetYaw = randomRange(player, -68.0D, 68.0D) * intensity;
            targetPitch = randomRange(player, -44.0D, 44.0D) * intensity;
            activeTicks = randomInt(player, 14, 34);
        }
        // Intensity can push raw targets past the limits, for example a flying yaw of 140 × 1.36 =
        // 190.4 or a pitch of 85 × 1.36 = 115.6, so they are clamped to 144 and 88.
        targetYaw = clamp(targetYaw, -144.0D, 144.0D);
        targetPitch = clamp(targetPitch, -88.0D, 88.0D);
        motionTicks = 0;
    }

    private static boolean isAimingWithBow(class_746 player) {
        if (!player.method_6115()) {
            return false;
        }
        class_1799 using = player.method_6030();
        return using.method_7909() instanceof class_1753 || using.method_7909() instanceof class_1764;
    }

    // Turns the camera back by the accumulated offset before clearing the state.
    private static void reset(class_746 player) {
        // Only the player that built up the offset is turned back; state is cleared in every case.
        if (trackedPlayer == player && player != null) {
            double yawDelta = -currentYaw;
            double pitchDelta = -currentPitch;
            if (Math.abs(yawDelta) > 0.001D || Math.abs(pitchDelta) > 0.001D) {
                player.method_5872(yawDelta, pitchDelta);
            }
        }
        trackedPlayer = null;
        currentYaw = 0.0D;
        currentPitch = 0.0D;
        targetYaw = 0.0D;
        targetPitch = 0.0D;
        activeTicks = 0;
        cooldownTicks = 0;
        motionTicks = 0;
    }

    private static double randomRange(class_746 player, double min, double max) {
        return min + player.method_59922().method_43058() * (max - min);
    }

    private static int randomInt(class_746 player, int min, int max) {
        // The bound passed is the span plus one, so the range 12..35 passes 24.
        return min + player.method_59922().method_43048(max - min + 1);
    }

    private static double lerp(double from, double to, double amount) {
        return from + (to - from) * amount;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}

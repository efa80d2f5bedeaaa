/*
 * Applies a random, smoothed camera drift to the client's own player while the uncontrolled-aim
 * curse level is above zero, driven by one tick call per game tick. Static fields hold the state
 * for one player: the offset already applied through turn, the target offset, and counters for the
 * ticks left in a disturbance, the wait before the next one, and the ticks since it began. Each
 * tick eases the current offset toward the target and turns the player by the step, so the turns
 * add up to the current offset. reset undoes that total before clearing state.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

public final class AdditionalAimClientLogic {
	/**
	 * Player the stored offsets were applied to; reset turns the view back only when this matches
	 * the player it is given.
	 */
	private static LocalPlayer trackedPlayer;
	private static double currentYaw;
	private static double currentPitch;
	private static double targetYaw;
	private static double targetPitch;
	private static int activeTicks;
	private static int cooldownTicks;
	private static int motionTicks;

	private AdditionalAimClientLogic() {}

	public static void tick(final LocalPlayer player) {
		final Minecraft minecraft = Minecraft.getInstance();
		final Screen screen = minecraft.screen;
		// An open screen, death, or any player other than the client's own ends the drift and
		// restores the view.
		if (player == null || player != minecraft.player || screen != null || player.isDeadOrDying()) {
			reset(player);
			return;
		}

		// A different player object starts from zero offset; reset turns nothing here because
		// trackedPlayer does not match it.
		if (trackedPlayer != player) {
			reset(player);
			trackedPlayer = player;
		}

		final int level = AdditionalCursesLogic.uncontrolledAimLevel(player);
		if (level <= 0) {
			reset(player);
			return;
		}

		if (cooldownTicks > 0) {
			cooldownTicks--;
		}

		final boolean flying = player.isFallFlying();
		final boolean aiming = isAimingWithBow(player);
		if (activeTicks > 0) {
			activeTicks--;
			motionTicks++;
			// On every sixth tick of a disturbance the target wanders by a small random step and
			// is kept inside the current mode's bounds; while flying, pitch stays between 36 and
			// 85.
			if (motionTicks % 6 == 0) {
				targetYaw += randomRange(player, flying ? -14.0D : -7.0D, flying ? 14.0D : 7.0D);
				targetPitch += randomRange(player, flying ? -10.0D : -5.0D, flying ? 10.0D : 5.0D);
				targetYaw = clamp(targetYaw, flying ? -140.0D : -68.0D, flying ? 140.0D : 68.0D);
				targetPitch = clamp(targetPitch, flying ? 36.0D : -44.0D, flying ? 85.0D : 44.0D);
			}

			// When a disturbance ends, a cooldown is drawn: 12–35 ticks while flying, 28–65 while
			// aiming, otherwise 45–100.
			if (activeTicks == 0) {
				cooldownTicks = flying ? randomInt(player, 12, 35) : aiming ? randomInt(player, 28, 65)
						: randomInt(player, 45, 100);
			}
		} else if (cooldownTicks == 0 && player.getRandom().nextDouble() < (flying ? 0.14D : aiming ? 0.09D : 0.045D)) {
			// Once the cooldown has reached zero, each tick rolls a start chance of 14% while
			// flying, 9% while aiming, otherwise 4.5%.
			startDisturbance(player, level, flying, aiming);
		}

		// Each tick covers a share of the remaining gap, 16% during a disturbance and 7%
		// otherwise; for example, current 0 and target 50 give a first step of 8 while active.
		final double smoothing = activeTicks > 0 ? 0.16D : 0.07D;
		final double nextYaw = lerp(currentYaw, targetYaw, smoothing);
		final double nextPitch = lerp(currentPitch, targetPitch, smoothing);
		final double yawDelta = nextYaw - currentYaw;
		final double pitchDelta = nextPitch - currentPitch;
		currentYaw = clamp(nextYaw, -144.0D, 144.0D);
		currentPitch = clamp(nextPitch, -88.0D, 88.0D);
		if (Math.abs(yawDelta) > 0.001D || Math.abs(pitchDelta) > 0.001D) {
			player.turn(yawDelta, pitchDelta);
		}
	}

	/**
	 * Picks a new target and duration. Intensity grows by 0.12 for each level above 1, up to three
	 * steps, so level 2 gives 1.12 and level 4 or higher gives 1.36. For example, a flying yaw of
	 * 140 at level 4 scales to 190.4, which the clamp below cuts to 144.
	 */
	private static void startDisturbance(
			final LocalPlayer player,
			final int level,
			final boolean flying,
			final boolean aiming) {
		final double intensity = 1.0D + Math.min(3, Math.max(0, level - 1)) * 0.12D;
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
		targetYaw = clamp(targetYaw, -144.0D, 144.0D);
		targetPitch = clamp(targetPitch, -88.0D, 88.0D);
		motionTicks = 0;
	}

	/**
	 * True only while a bow or crossbow is the item in use.
	 */
	private static boolean isAimingWithBow(final LocalPlayer player) {
		if (!player.isUsingItem()) {
			return false;
		}
		final ItemStack using = player.getUseItem();
		return using.getItem() instanceof BowItem || using.getItem() instanceof CrossbowItem;
	}

	// Turns the tracked player back by the accumulated offset before clearing all state.
	private static void reset(final LocalPlayer player) {
		if (trackedPlayer == player && player != null) {
			final double yawDelta = -currentYaw;
			final double pitchDelta = -currentPitch;
			if (Math.abs(yawDelta) > 0.001D || Math.abs(pitchDelta) > 0.001D) {
				player.turn(yawDelta, pitchDelta);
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

	/**
	 * Returns a uniform double in [min, max); randomInt includes both ends, so 12..35 gives 24
	 * possible values.
	 */
	private static double randomRange(final LocalPlayer player, final double min, final double max) {
		return min + player.getRandom().nextDouble() * (max - min);
	}

	private static int randomInt(final LocalPlayer player, final int min, final int max) {
		return min + player.getRandom().nextInt(max - min + 1);
	}

	private static double lerp(final double from, final double to, final double amount) {
		return from + (to - from) * amount;
	}

	private static double clamp(final double value, final double min, final double max) {
		return Math.max(min, Math.min(max, value));
	}
}

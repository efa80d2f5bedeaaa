/*
 * Runs client ticks on a booted host, equips cursed armour on the server player and checks the
 * local player's input and camera.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import standin.host.Host;

/** A19 Crossed Wires and A20 Uncontrolled Aim, on the client. */
class ClientControlsTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;
    private final Minecraft minecraft = Minecraft.getInstance();

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    @Test
    void crossedWiresSwapsTheMovementKeysAndTheMouseButtons() {
        // Baseline: holding forward with no curse sets up.
        minecraft.options.keyUp.setDown(true);
        host.clientTick();
        assertTrue(minecraft.player.input.up);

        steve.setItemSlot(EquipmentSlot.FEET, Play.cursed(host.server(), Items.DIAMOND_BOOTS, "crossed_wires_curse"));
        host.clientTick();
        assertTrue(minecraft.player.input.down);
        assertFalse(minecraft.player.input.up);
        assertTrue(minecraft.player.input.forwardImpulse < 0);
        // onPress(window, button 0, action 1, mods 0) is a left press, which the swap turns into a
        // right press.
        minecraft.mouseHandler.onPress(0L, 0, 1, 0);
        assertTrue(minecraft.mouseHandler.isRightPressed());
        assertFalse(minecraft.mouseHandler.isLeftPressed());
        // Releases the key so it is not still held in the shared client instance for later tests.
        minecraft.options.keyUp.setDown(false);
    }

    @Test
    void uncontrolledAimTurnsTheCameraWhileTheCurseIsActive() {
        LocalPlayer local = minecraft.player;
        for (int tick = 0; tick < 200; tick++) {
            host.clientTick();
        }
        // 200 ticks without the curse must leave yaw and pitch at 0.
        assertTrue(local.getYRot() == 0.0F && local.getXRot() == 0.0F);
        steve.setItemSlot(EquipmentSlot.HEAD, Play.enchanted(host.server(), Items.DIAMOND_HELMET, Play.curse("uncontrolled_aim_curse"), 4));
        // Ticks until the yaw moves, at most 2000 ticks.
        for (int tick = 0; tick < 2000 && local.getYRot() == 0.0F; tick++) {
            host.clientTick();
        }
        assertTrue(local.getYRot() != 0.0F);
    }
}

/*
 * Boots a Host for each test and equips a player with items carrying the curse under test. It then
 * advances server ticks with host.tick() and reads the resulting effects, attributes, entity
 * motion and chat. Where a curse lifts, the test also empties the slot, runs more ticks and checks
 * the state afterwards.
 */
package com.renratro.cursesrevamped.additional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.host.Host;

/** A7: the curses that act each player tick. */
class TickCursesTest {
    @TempDir
    Path dir;

    @Test
    void blindnessAndBadOmenGiveTheirEffectsWhileWornAndBlindnessEndsOnceOff() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // One tick with nothing equipped shows that blindness does not come from joining alone.
        host.tick();
        assertNull(steve.getEffect(MobEffects.BLINDNESS));
        steve.setItemSlot(EquipmentSlot.HEAD, Play.cursed(host.server(), Items.DIAMOND_HELMET, "blindness_curse"));
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.cursed(host.server(), Items.DIAMOND_SWORD, "bad_omen_curse"));
        host.tick();
        assertNotNull(steve.getEffect(MobEffects.BLINDNESS));
        // Amplifier 0 is the first level of Bad Omen.
        assertEquals(0, steve.getEffect(MobEffects.BAD_OMEN).getAmplifier());

        steve.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Sixty ticks after the helmet comes off, the blindness must be gone, whether it ran out
        // or was removed.
        for (int tick = 0; tick < 60; tick++) {
            host.tick();
        }
        assertNull(steve.getEffect(MobEffects.BLINDNESS));
    }

    @Test
    void reducedReachLowersBothReachesAndLiftsWhenTheCurseIsGone() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        // The curse is at level 4; the test only checks that both ranges fall below their
        // defaults, not by how much.
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.enchanted(host.server(), Items.DIAMOND_SWORD, Play.curse("reduced_reach_curse"), 4));
        host.tick();
        assertTrue(steve.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) < 4.5);
        assertTrue(steve.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE) < 3.0);
        steve.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        host.tick();
        // 4.5 is the default block reach, so the lowering is gone entirely one tick after the
        // sword leaves the hand.
        assertEquals(4.5, steve.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
    }

    @Test
    void magnetismPullsItemsTowardThePlayer() {
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        steve.setItemSlot(EquipmentSlot.MAINHAND, Play.cursed(host.server(), Items.DIAMOND_SWORD, "magnetism_curse"));
        // The book starts at x = 5; a negative x velocity after one tick is taken as a pull toward
        // the player.
        ItemEntity item = new ItemEntity(steve.level(), 5, 0, 0, new ItemStack(Items.BOOK));
        steve.level().addFreshEntity(item);
        host.tick();
        assertTrue(item.getDeltaMovement().x < 0);
    }

    @Test
    void psychosisShowsAFalseChatLineAtItsInterval() throws IOException {
        Path config = dir.resolve("config/cursesrevamped-additional.properties");
        Files.createDirectories(config.getParent());
        // An equal minimum and maximum of one minute fix the interval at 1200 ticks, and a single
        // message makes the chat line predictable.
        Files.writeString(config, "psychosisMinMinutes=1\npsychosisMaxMinutes=1\npsychosisMessages=On my way\n");
        Host host = Host.boot(dir);
        ServerPlayer steve = host.connect("Steve");
        steve.setItemSlot(EquipmentSlot.HEAD, Play.cursed(host.server(), Items.DIAMOND_HELMET, "psychosis_curse"));
        for (int tick = 0; tick < 1200; tick++) {
            host.tick();
        }
        // After 1200 ticks nothing has shown yet; the 1201st tick brings the line, which appears
        // as the player's own chat with their name in angle brackets.
        assertEquals(List.of(), Play.text(steve.chatMessages()));
        host.tick();
        assertEquals(List.of("<Steve> On my way"), Play.text(steve.chatMessages()));
    }
}

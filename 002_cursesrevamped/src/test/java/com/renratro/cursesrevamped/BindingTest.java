/*
 * Boots a Host and connects one player before each test. Each test then drives Binding durability
 * loss through ItemStack.hurtAndBreak, which the mixin handlers wrap, and measures the change in
 * damage value. The tests pin down the reduction on a worn chestplate, the 80% ceiling with a full
 * set and effects, the full loss on stacks that are not worn, and Mending repair as a net negative
 * change.
 */
package com.renratro.cursesrevamped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import standin.host.Host;

/** B5: worn Binding armour loses less durability, and Mending levels repair it. */
class BindingTest {
    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        host = Host.boot(dir);
        steve = host.connect("Steve");
    }

    /**
     * Puts a fresh level-1 Binding item in the slot and returns that same instance, since only the
     * worn instance gets the reduction.
     */
    private ItemStack wear(EquipmentSlot slot, Item item) {
        ItemStack stack = Game.enchanted(host.server(), item, Enchantments.BINDING_CURSE, 1);
        steve.setItemSlot(slot, stack);
        return stack;
    }

    /**
     * Returns the net damage change of one call: positive for loss, negative when repair outweighs
     * it; the break callback is ignored.
     */
    private int hit(ItemStack stack, int amount) {
        int before = stack.getDamageValue();
        stack.hurtAndBreak(amount, steve.serverLevel(), steve, item -> { });
        return stack.getDamageValue() - before;
    }

    @Test
    void wornBindingArmourLosesLessByTheWearersArmour() {
        // Armour 8 and toughness 2 of the chestplate, and its one enchantment level: 16% + 3% + 1%.
        ItemStack chestplate = wear(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        // 20% off 10 points leaves 8, so the rates work out to 2% per armour point, 1.5% per
        // toughness point and 1% per enchantment level.
        assertEquals(8, hit(chestplate, 10));
    }

    @Test
    void theReductionStopsAtEightyPercent() {
        ItemStack chestplate = wear(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        wear(EquipmentSlot.HEAD, Items.DIAMOND_HELMET);
        wear(EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS);
        wear(EquipmentSlot.FEET, Items.DIAMOND_BOOTS);
        steve.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 4));
        steve.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 9));
        steve.getAttribute(Attributes.KNOCKBACK_RESISTANCE).addTransientModifier(
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "heavy"), 1.0, AttributeModifier.Operation.ADD_VALUE));
        // 40% armour + 12% toughness + 4% enchantments + 10% knockback resistance + 15% effects = 81%.
        assertEquals(20, hit(chestplate, 100));
    }

    @Test
    void aBindingStackThatIsNotWornLosesTheFullAmount() {
        ItemStack held = Game.enchanted(host.server(), Items.DIAMOND_CHESTPLATE, Enchantments.BINDING_CURSE, 1);
        steve.setItemSlot(EquipmentSlot.MAINHAND, held);
        // A Binding chestplate in the main hand is not worn as armour, so all 10 points are lost.
        assertEquals(10, hit(held, 10));
        // An equal copy of the worn stack is not the worn stack.
        ItemStack worn = wear(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        assertEquals(10, hit(worn.copy(), 10));
    }

    @Test
    void mendingLevelsRepairBindingArmour() {
        ItemStack chestplate = wear(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE);
        chestplate.enchant(host.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.MENDING), 4);
        chestplate.setDamageValue(200);
        boolean repaired = false;
        // Repair is by chance, so up to 100 one-point hits are tried, and the loop ends at the
        // first net repair; damage 200 leaves room for it.
        for (int i = 0; i < 100 && !repaired; i++) {
            repaired = hit(chestplate, 1) < 0;
        }
        assertTrue(repaired);
    }
}

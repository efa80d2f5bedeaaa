/*
 * Applies the reworked Vanishing and Binding curses on the server and describes them in item
 * tooltips. Vanishing may destroy a damageable item on each durability loss, with a chance that
 * grows as the item wears down. Binding on worn armor uses stats summed from the wearer's armor,
 * attributes and active effects to cut durability damage. When that armor carries Mending, Binding
 * also rolls small repairs. Random rolls use the level's random source, and optional debug lines
 * go to the player's action bar when the config enables them.
 */
package com.renratro.cursesrevamped.neoforge;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

public final class CursesLogic {
    private static final double VANISHING_BASE_CHANCE = 0.05D;
    private static final double VANISHING_STEP_SIZE = 0.05D;
    private static final double VANISHING_BONUS_PER_STEP = 0.05D;
    /**
     * Binding reduction per point of each stat; the summed reduction is capped at
     * BINDING_MAX_REDUCTION.
     */
    private static final double BINDING_ARMOR_REDUCTION = 0.02D;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015D;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01D;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.10D;
    private static final double BINDING_EFFECT_REDUCTION = 0.01D;
    private static final double BINDING_MAX_REDUCTION = 0.80D;
    /**
     * Each Mending level, up to BINDING_MAX_MENDING_REPAIR levels, gives one independent 15% roll
     * to repair one point.
     */
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15D;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;

    private CursesLogic() {
    }

    private static void debugActionBar(ServerPlayer player, Component message) {
        if (CursesConfig.debugActionBarMessages()) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Returns amount unchanged for non-positive damage, a null entity, or a stack that lacks
     * Binding or is not worn in an armor slot. Otherwise it scales the damage by the wearer's
     * combined reduction; for example, 3 damage at 25% reduction gives 2 with a 25% chance of 3.
     */
    public static int reduceBindingDamage(ItemStack stack, int amount, ServerLevel level, LivingEntity entity) {
        if (amount <= 0 || entity == null || !hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE) || !isEquippedArmor(stack, entity)) {
            return amount;
        }

        BindingStats stats = bindingStats(level.registryAccess(), entity);
        int reducedAmount = reducedDurabilityDamage(amount, stats.damageReduction(), level);
        if (entity instanceof ServerPlayer player && reducedAmount < amount) {
            debugActionBar(player, Component.literal("Binding combined armor: " + percent(stats.damageReduction()) + " reduction blocked " + (amount - reducedAmount) + " durability."));
        }
        return reducedAmount;
    }

    /**
     * Repairs only a damaged, worn Binding stack, and only when the wearer's armor has some
     * Mending levels in total; damage never goes below 0.
     */
    public static void repairBindingFromMending(ItemStack stack, ServerLevel level, LivingEntity entity) {
        if (entity == null || stack.isEmpty() || !stack.isDamaged() || !hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE) || !isEquippedArmor(stack, entity)) {
            return;
        }

        int mendingLevels = bindingStats(level.registryAccess(), entity).mendingLevels();
        if (mendingLevels <= 0) {
            return;
        }

        int repair = mendingRepairAmount(mendingLevels, level);
        if (repair <= 0) {
            return;
        }

        int oldDamage = stack.getDamageValue();
        stack.setDamageValue(Math.max(0, stack.getDamageValue() - repair));
        // Measured after clamping, so the debug message shows the points actually restored.
        int repaired = oldDamage - stack.getDamageValue();
        if (repaired > 0 && entity instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Binding drew on Mending and repaired " + repaired + " durability."));
        }
    }

    /**
     * Runs once per durability loss; a roll at or below the chance empties the stack by setting
     * its count to 0.
     */
    public static void tryVanishingDurabilityLoss(ItemStack stack, int durabilityLost, ServerLevel level, LivingEntity entity) {
        if (durabilityLost <= 0 || stack.isEmpty() || !stack.isDamageableItem() || !hasEnchantment(level.registryAccess(), stack, Enchantments.VANISHING_CURSE)) {
            return;
        }

        double chance = vanishingChance(stack);
        // nextDouble lies in [0, 1), so a chance of 1.0 always consumes the item and a chance of
        // 0.35 spares it about 65% of the time.
        if (level.random.nextDouble() > chance) {
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }

        stack.setCount(0);
        if (entity instanceof ServerPlayer player) {
            // Unlike the survive message, this notice is not gated by the debug setting.
            player.displayClientMessage(Component.literal("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    /**
     * Adds lines only to a non-empty tooltip with a viewing player. The Binding figures come from
     * that viewer's current armor and effects, not from whoever wears the stack.
     */
    public static void appendTooltip(ItemStack stack, Player player, List<Component> tooltip) {
        if (player == null || tooltip.isEmpty()) {
            return;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        boolean hasVanishing = hasEnchantment(registryAccess, stack, Enchantments.VANISHING_CURSE);
        boolean hasBinding = hasEnchantment(registryAccess, stack, Enchantments.BINDING_CURSE);
        if (!hasVanishing && !hasBinding) {
            return;
        }
        // Adds the header only when no line with the same text is already present, so repeated
        // calls on one tooltip do not duplicate it.
        if (tooltip.stream().noneMatch(line -> line.getString().equals(Component.translatable("tooltip.cursesrevamped.header").getString()))) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.header").withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (hasVanishing && stack.isDamageableItem()) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack))).withStyle(ChatFormatting.RED));
        }
        if (hasBinding) {
            BindingStats stats = bindingStats(registryAccess, player);
            tooltip.add(Component.translatable("tooltip.cursesrevamped.binding_combines").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable(
                    "tooltip.cursesrevamped.binding_stats",
                    stats.armor(),
                    format(stats.toughness()),
                    percent(stats.knockbackResistance()),
                    stats.enchantmentScore(),
                    stats.mendingLevels(),
                    stats.effectScore()
            ).withStyle(ChatFormatting.BLUE));
            tooltip.add(Component.translatable(
                    "tooltip.cursesrevamped.binding_effect",
                    percent(stats.damageReduction()),
                    percent(mendingRepairChance(stats.mendingLevels())),
                    BINDING_MAX_MENDING_REPAIR
            ).withStyle(ChatFormatting.GREEN));
        }
    }

    /**
     * Compares by reference, so only the exact stack object in an armor slot counts and an equal
     * copy does not.
     */
    private static boolean isEquippedArmor(ItemStack stack, LivingEntity entity) {
        for (ItemStack armorStack : entity.getArmorSlots()) {
            if (armorStack == stack) {
                return true;
            }
        }
        return false;
    }

    /**
     * Worked example: armor 20, toughness 8, enchantment levels totalling 10, no knockback
     * resistance and no effects give 0.40 + 0.12 + 0.10 = 0.62 reduction; higher totals stop at
     * 0.80.
     */
    private static BindingStats bindingStats(RegistryAccess registryAccess, LivingEntity entity) {
        int enchantmentScore = 0;
        int mendingLevels = 0;
        for (ItemStack armorStack : entity.getArmorSlots()) {
            // Adds the level of every enchantment on each armor piece, curses included.
            for (Object2IntMap.Entry<Holder<Enchantment>> enchantmentEntry : EnchantmentHelper.getEnchantmentsForCrafting(armorStack).entrySet()) {
                enchantmentScore += enchantmentEntry.getIntValue();
            }
            mendingLevels += enchantmentLevel(registryAccess, armorStack, Enchantments.MENDING);
        }

        double toughness = entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        double knockbackResistance = entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Each active effect adds its amplifier plus one, so a level II effect adds 2.
        int effectScore = entity.getActiveEffects().stream().mapToInt(effect -> effect.getAmplifier() + 1).sum();
        double reduction = entity.getArmorValue() * BINDING_ARMOR_REDUCTION
                + toughness * BINDING_TOUGHNESS_REDUCTION
                + enchantmentScore * BINDING_ENCHANT_REDUCTION
                + knockbackResistance * BINDING_KNOCKBACK_REDUCTION
                + effectScore * BINDING_EFFECT_REDUCTION;
        return new BindingStats(
                entity.getArmorValue(),
                toughness,
                knockbackResistance,
                enchantmentScore,
                mendingLevels,
                effectScore,
                Mth.clamp(reduction, 0.0D, BINDING_MAX_REDUCTION)
        );
    }

    // Base chance plus a bonus for every full step of missing durability.
    private static double vanishingChance(ItemStack stack) {
        // Both callers check isDamageableItem first, so getMaxDamage is positive here.
        double missingDurability = (double) stack.getDamageValue() / stack.getMaxDamage();
        // The tiny epsilon keeps a quotient like 5.9999999 from flooring to 5. For example, 30 of
        // 100 damage gives 6 steps and a 0.35 chance, and 19 steps cap the chance at 1.0.
        int steps = Mth.clamp((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return Mth.clamp(VANISHING_BASE_CHANCE + steps * VANISHING_BONUS_PER_STEP, 0.0D, 1.0D);
    }

    // The fractional part of the reduced damage is applied as a chance of one extra point.
    private static int reducedDurabilityDamage(int amount, double reduction, ServerLevel level) {
        double exactDamage = amount * (1.0D - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        // A roll below the fraction adds the extra point, so 2.25 exact damage gives 3 a quarter
        // of the time; a whole-number result never gains one.
        return guaranteedDamage + (level.random.nextDouble() < extraDamageChance ? 1 : 0);
    }

    private static int mendingRepairAmount(int mendingLevels, ServerLevel level) {
        int repair = 0;
        // Makes at most four rolls however many levels the armor has, so one call repairs 0 to 4
        // points.
        for (int i = 0; i < Math.min(mendingLevels, BINDING_MAX_MENDING_REPAIR); i++) {
            if (level.random.nextDouble() < BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL) {
                repair++;
            }
        }
        return repair;
    }

    /**
     * Shown in the tooltip as levels times 15%, clamped to 100%; for example, 2 levels show 30%.
     */
    private static double mendingRepairChance(int mendingLevels) {
        return Mth.clamp(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0D, 1.0D);
    }

    private static boolean hasEnchantment(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        return enchantmentLevel(registryAccess, stack, enchantment) > 0;
    }

    private static int enchantmentLevel(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        // Throws if the enchantment key is missing from the registry rather than treating it as
        // level 0.
        Holder<Enchantment> holder = registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment);
        return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
    }

    private static String percent(double value) {
        // Rounds to a whole percent; for example, 0.625 shows as "63%".
        return Math.round(value * 100.0D) + "%";
    }

    private static String format(double value) {
        // Locale.ROOT keeps the decimal separator a dot whatever the JVM locale.
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * armor, toughness, knockbackResistance and the score fields are shown in the tooltip;
     * damageReduction is the clamped sum used for durability.
     */
    private record BindingStats(int armor, double toughness, double knockbackResistance, int enchantmentScore, int mendingLevels, int effectScore, double damageReduction) {
    }
}

/*
 * Applies the Binding and Vanishing curse rules and adds their figures to item tooltips. Worn
 * Binding armor has its durability damage scaled down by a reduction built from the wearer's
 * armor, toughness, enchantment levels, knockback resistance and active effects. Mending levels
 * across the worn armor give it random repair. Vanishing rolls a chance that grows with missing
 * durability, and a hit empties the stack. Tooltip figures appear only when the player may bypass
 * discovery or has discovered or revealed a curse on the item. Every random roll uses the level's
 * random source.
 */
package com.renratro.cursesrevamped.fabric;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

public final class CursesLogic {
    private static final double VANISHING_BASE_CHANCE = 0.05;
    private static final double VANISHING_STEP_SIZE = 0.05;
    private static final double VANISHING_BONUS_PER_STEP = 0.05;

    private static final double BINDING_ARMOR_REDUCTION = 0.02;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.10;
    private static final double BINDING_EFFECT_REDUCTION = 0.01;
    private static final double BINDING_MAX_REDUCTION = 0.80;
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;

    private CursesLogic() {
    }

    /**
     * Sends only when the config flag is on, so the gameplay paths can call it unconditionally.
     */
    private static void debugActionBar(class_3222 player, class_2561 message) {
        if (CursesConfig.debugActionBarMessages()) {
            player.method_7353(message, true);
        }
    }

    public static int reduceBindingDamage(class_1799 stack, int amount, class_3218 level, class_1309 entity) {
        // Damage passes through unchanged unless it is positive, an entity is given, the stack
        // carries Binding, and that exact stack object is worn in an armor slot.
        if (amount <= 0 || entity == null || !hasEnchantment(level.method_30349(), stack, class_1893.field_9113) || !isEquippedArmor(stack, entity)) {
            return amount;
        }

        BindingStats stats = bindingStats(level.method_30349(), entity);
        int reducedAmount = reducedDurabilityDamage(amount, stats.damageReduction(), level);
        // Rounding is random, so this message appears only on rolls where some damage was actually
        // blocked.
        if (entity instanceof class_3222 player && reducedAmount < amount) {
            debugActionBar(player, class_2561.method_43470("Binding combined armor: " + percent(stats.damageReduction())
                    + " reduction blocked " + (amount - reducedAmount) + " durability."));
        }
        return reducedAmount;
    }

    public static void repairBindingFromMending(class_1799 stack, class_3218 level, class_1309 entity) {
        // Needs an entity and a non-empty Binding stack that passes method_7986 and is worn.
        // Mending is then counted across all worn armor, not just this piece.
        if (entity == null
                || stack.method_7960()
                || !stack.method_7986()
                || !hasEnchantment(level.method_30349(), stack, class_1893.field_9113)
                || !isEquippedArmor(stack, entity)) {
            return;
        }

        int mendingLevels = bindingStats(level.method_30349(), entity).mendingLevels();
        if (mendingLevels <= 0) {
            return;
        }

        int repair = mendingRepairAmount(mendingLevels, level);
        if (repair <= 0) {
            return;
        }
        int oldDamage = stack.method_7919();
        // Damage is clamped at 0, so repaired reports only what was restored. For example, damage
        // 2 with repair 3 gives repaired 2.
        stack.method_7974(Math.max(0, stack.method_7919() - repair));
        int repaired = oldDamage - stack.method_7919();
        if (repaired > 0 && entity instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Binding drew on Mending and repaired " + repaired + " durability."));
        }
    }

    public static void tryVanishingDurabilityLoss(class_1799 stack, int durabilityLost, class_3218 level, class_1309 entity) {
        // The roll happens only for positive loss on a non-empty Vanishing stack that passes
        // method_7963, the same check the tooltip uses before dividing by max durability.
        if (durabilityLost <= 0 || stack.method_7960() || !stack.method_7963() || !hasEnchantment(level.method_30349(), stack, class_1893.field_9109)) {
            return;
        }

        double chance = vanishingChance(stack);
        // The item survives when the roll is above chance, so a hit happens with probability
        // chance.
        if (level.field_9229.method_43058() > chance) {
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }

        // Setting the count to 0 empties the stack in place. The consume message is sent
        // regardless of the debug flag.
        stack.method_7939(0);
        if (entity instanceof class_3222 player) {
            player.method_7353(class_2561.method_43470("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    public static void appendTooltip(class_1799 stack, class_1657 player, class_1836 tooltipFlag, List<class_2561> tooltip) {
        // An empty tooltip list is treated as nothing to append to.
        if (player == null || tooltip.isEmpty()) {
            return;
        }

        var registryAccess = player.method_37908().method_30349();
        boolean hasVanishing = hasEnchantment(registryAccess, stack, class_1893.field_9109);
        boolean hasBinding = hasEnchantment(registryAccess, stack, class_1893.field_9113);
        if (!hasVanishing && !hasBinding) {
            return;
        }
        if (!canShowCurseDetails(player, tooltipFlag, hasVanishing, hasBinding)) {
            return;
        }

        // Comparing resolved text keeps the header from being added a second time when the list
        // already holds it.
        if (tooltip.stream().noneMatch(line -> line.getString().equals(class_2561.method_43471("tooltip.cursesrevamped.header").getString()))) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.header").method_27692(class_124.field_1064));
        }

        if (hasVanishing && stack.method_7963()) {
            tooltip.add(class_2561.method_43469("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack))).method_27692(class_124.field_1061));
        }

        if (hasBinding) {
            // The stats come from the viewing player, not from any other wearer of the item.
            var stats = bindingStats(registryAccess, player);
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.binding_combines").method_27692(class_124.field_1080));
            tooltip.add(class_2561.method_43469(
                    "tooltip.cursesrevamped.binding_stats",
                    stats.armor(),
                    format(stats.toughness()),
                    percent(stats.knockbackResistance()),
                    stats.enchantmentScore(),
                    stats.mendingLevels(),
                    stats.effectScore()
            ).method_27692(class_124.field_1078));
            tooltip.add(class_2561.method_43469(
                    "tooltip.cursesrevamped.binding_effect",
                    percent(stats.damageReduction()),
                    percent(mendingRepairChance(stats.mendingLevels())),
                    BINDING_MAX_MENDING_REPAIR
            ).method_27692(class_124.field_1060));
        }
    }

    private static boolean canShowCurseDetails(class_1657 player, class_1836 tooltipFlag, boolean hasVanishing, boolean hasBinding) {
        // Bypass shows everything. Otherwise it is enough that any one curse on the item is
        // discovered or revealed.
        if (CursesSharedApi.canBypassCurseDiscovery(player)) {
            return true;
        }
        return (hasVanishing && (CursesSharedApi.isDiscoveredStored(player, class_1893.field_9109) || CursesSharedApi.isRevealedStored(player, class_1893.field_9109)))
                || (hasBinding && (CursesSharedApi.isDiscoveredStored(player, class_1893.field_9113) || CursesSharedApi.isRevealedStored(player, class_1893.field_9113)));
    }

    private static boolean isEquippedArmor(class_1799 stack, class_1309 entity) {
        for (var armorStack : entity.method_5661()) {
            // This is an identity comparison, so an equal but separate stack does not count as
            // worn.
            if (armorStack == stack) {
                return true;
            }
        }
        return false;
    }

    private static BindingStats bindingStats(class_5455 registryAccess, class_1309 entity) {
        int enchantmentScore = 0;
        int mendingLevels = 0;

        for (var armorStack : entity.method_5661()) {
            for (Object2IntMap.Entry<class_6880<class_1887>> enchantmentEntry : class_1890.method_57532(armorStack).method_57539()) {
                enchantmentScore += enchantmentEntry.getIntValue();
            }

            mendingLevels += enchantmentLevel(registryAccess, armorStack, class_1893.field_9101);
        }

        double toughness = entity.method_45325(class_5134.field_23725);
        double knockbackResistance = entity.method_45325(class_5134.field_23718);
        // Each active effect adds its amplifier plus one.
        int effectScore = entity.method_6026().stream().mapToInt(effect -> effect.method_5578() + 1).sum();

        // Example: armor 20, toughness 8, score 10, knockback 0 and no effects give 0.40 + 0.12 +
        // 0.10 = 0.62. The sum is then clamped to 0..0.80.
        double reduction = entity.method_6096() * BINDING_ARMOR_REDUCTION
                + toughness * BINDING_TOUGHNESS_REDUCTION
                + enchantmentScore * BINDING_ENCHANT_REDUCTION
                + knockbackResistance * BINDING_KNOCKBACK_REDUCTION
                + effectScore * BINDING_EFFECT_REDUCTION;

        return new BindingStats(
                entity.method_6096(),
                toughness,
                knockbackResistance,
                enchantmentScore,
                mendingLevels,
                effectScore,
                class_3532.method_15350(reduction, 0.0, BINDING_MAX_REDUCTION)
        );
    }

    // Each 5% of missing durability adds another 5% on top of the base chance.
    private static double vanishingChance(class_1799 stack) {
        // Damage 30 of max 100 gives 0.30, which is 6 steps and a chance of 0.05 + 0.30 = 0.35.
        // The epsilon stops floating-point error from flooring an exact multiple such as 0.30 down
        // to 5 steps. Steps cap at 19, so the chance tops out at 1.0.
        double missingDurability = (double) stack.method_7919() / stack.method_7936();
        int steps = class_3532.method_15340((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return class_3532.method_15350(VANISHING_BASE_CHANCE + steps * VANISHING_BONUS_PER_STEP, 0.0, 1.0);
    }

    private static int reducedDurabilityDamage(int amount, double reduction, class_3218 level) {
        // Fractional damage becomes a chance. Amount 5 with reduction 0.62 gives 1.9, which is 1
        // point always plus a 90% chance of a second.
        double exactDamage = amount * (1.0 - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        return guaranteedDamage + (level.field_9229.method_43058() < extraDamageChance ? 1 : 0);
    }

    private static int mendingRepairAmount(int mendingLevels, class_3218 level) {
        int repair = 0;
        // Each Mending level, up to four, rolls its own 15% chance for one point, so repair ranges
        // from 0 to 4.
        for (int i = 0; i < Math.min(mendingLevels, BINDING_MAX_MENDING_REPAIR); i++) {
            if (level.field_9229.method_43058() < BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL) {
                repair++;
            }
        }
        return repair;
    }

    private static double mendingRepairChance(int mendingLevels) {
        // Levels times 15%, clamped to 100%. For example, 3 levels gives 0.45.
        return class_3532.method_15350(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0, 1.0);
    }

    private static boolean hasEnchantment(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        return enchantmentLevel(registryAccess, stack, enchantment) > 0;
    }

    private static int enchantmentLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        // Looks the key up in the level's enchantment registry and reads the stack's level for it;
        // hasEnchantment counts any level above 0.
        class_6880<class_1887> holder = registryAccess.method_30530(class_7924.field_41265).method_40290(enchantment);
        return class_1890.method_8225(holder, stack);
    }

    private static String percent(double value) {
        // Rounds to a whole percent, so 0.62 becomes "62%".
        return Math.round(value * 100.0) + "%";
    }

    private static String format(double value) {
        // Locale.ROOT keeps the decimal separator a dot whatever the system locale is.
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Holds the raw inputs plus the clamped damageReduction, so the tooltip and the damage logic
     * share one formula.
     */
    private record BindingStats(
            int armor,
            double toughness,
            double knockbackResistance,
            int enchantmentScore,
            int mendingLevels,
            int effectScore,
            double damageReduction
    ) {
    }
}

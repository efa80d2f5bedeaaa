/*
 * Implements a set of custom item curses and their side systems as static hooks. Callers pass in
 * stacks, entities, damage amounts or tooltip lists and get back adjusted values or in-place
 * changes. Curse levels are read through effectiveCurseLevel, which lets a Curse of Curses stack
 * count as carrying every curse in CURSES_FROM_CURSES, and through activeCurseLevel, which scans
 * worn armour and both hands. Enchanting, anvil and loot hooks may add extra curses and a cursed
 * boon, a small bonus kept as a compound tag in the stack's custom data and read back for damage,
 * mining speed, armour modifiers and tooltips. Tooltips hide curse names until the player
 * discovers them, through research at the enchanting table or through a curse firing, using
 * per-player bitmasks from CurseDiscoveryData that syncDiscovery sends to the client. The only
 * mutable static state is the Dead Wings shutdown map, keyed by player UUID.
 */
package com.renratro.cursesrevamped.fabric;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1766;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3914;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9636;

public final class CursesLogic {
    /**
     * Namespace for every curse key and attribute modifier id built below. Changing it changes the
     * ids that registry lookups and modifier removal search for.
     */
    private static final String MOD_ID = "cursesrevamped_additional";
    /**
     * A compile-time false, so debugActionBar sends nothing. Messages sent straight through
     * method_7353 elsewhere still reach the player.
     */
    private static final boolean DEBUG_ACTION_BAR_MESSAGES = false;

    /**
     * Registry keys for the custom curses. They only name entries; enchantmentLevel resolves them
     * through the registry each time a level is read.
     */
    private static final class_5321<class_1887> FRAGILITY_CURSE = curse("fragility_curse");
    private static final class_5321<class_1887> HUNGER_CURSE = curse("hunger_curse");
    private static final class_5321<class_1887> ECHOES_CURSE = curse("echoes_curse");
    private static final class_5321<class_1887> SOULBINDING_CURSE = curse("soulbinding_curse");
    private static final class_5321<class_1887> BACKLASH_CURSE = curse("backlash_curse");
    private static final class_5321<class_1887> BLINDNESS_CURSE = curse("blindness_curse");
    private static final class_5321<class_1887> PULLING_CURSE = curse("pulling_curse");
    private static final class_5321<class_1887> CONCRETE_LEGS_CURSE = curse("concrete_legs_curse");
    private static final class_5321<class_1887> NO_JUMPING_CURSE = curse("no_jumping_curse");
    private static final class_5321<class_1887> CURSES_CURSE = curse("curses_curse");
    private static final class_5321<class_1887> BAD_OMEN_CURSE = curse("bad_omen_curse");
    private static final class_5321<class_1887> REDUCED_REACH_CURSE = curse("reduced_reach_curse");
    private static final class_5321<class_1887> FIRE_CURSE = curse("fire_curse");
    private static final class_5321<class_1887> PROJECTILES_CURSE = curse("projectiles_curse");
    private static final class_5321<class_1887> EXPLOSIONS_CURSE = curse("explosions_curse");
    private static final class_5321<class_1887> VULNERABILITY_CURSE = curse("vulnerability_curse");
    private static final class_5321<class_1887> CROSSED_WIRES_CURSE = curse("crossed_wires_curse");
    private static final class_5321<class_1887> DEAD_WINGS_CURSE = curse("dead_wings_curse");
    private static final class_5321<class_1887> MERCY_CURSE = curse("mercy_curse");
    private static final class_5321<class_1887> MAGNETISM_CURSE = curse("magnetism_curse");

    /**
     * A fixed id lets updateReachModifier remove the modifier it added on the previous tick before
     * adding the new one, so the reach reduction is applied once and never stacks.
     */
    private static final class_2960 REDUCED_BLOCK_REACH_MODIFIER_ID = class_2960.method_60655(MOD_ID, "reduced_block_reach");
    private static final class_2960 REDUCED_ENTITY_REACH_MODIFIER_ID = class_2960.method_60655(
        MOD_ID,
        "reduced_entity_reach"
    );
    /**
     * Fixed ids for the armour and toughness modifiers that updateCursedBoonArmorModifiers
     * rebuilds every tick from the boons on worn armour.
     */
    private static final class_2960 CURSED_BOON_ARMOR_MODIFIER_ID = class_2960.method_60655(MOD_ID, "cursed_boon_armor");
    private static final class_2960 CURSED_BOON_TOUGHNESS_MODIFIER_ID = class_2960.method_60655(
        MOD_ID,
        "cursed_boon_toughness"
    );

    /**
     * Inputs to vanishingChance: the chance starts at 5% and gains 5% for each full 5% of
     * durability lost, up to 100%.
     */
    private static final double VANISHING_BASE_CHANCE = 0.05;
    private static final double VANISHING_STEP_SIZE = 0.05;
    private static final double VANISHING_BONUS_PER_STEP = 0.05;

    /**
     * Per-unit weights that bindingStats multiplies by armour, toughness, enchantment levels,
     * knockback resistance and effect levels, then sums into one durability-damage reduction
     * capped at 80%.
     */
    private static final double BINDING_ARMOR_REDUCTION = 0.02;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.10;
    private static final double BINDING_EFFECT_REDUCTION = 0.01;
    private static final double BINDING_MAX_REDUCTION = 0.80;
    /**
     * Each Mending level on worn armour, up to four levels, makes one 15% roll to repair a point
     * of a bound armour piece.
     */
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;

    private static final double ECHOES_EXTRA_DAMAGE_CHANCE = 0.20;
    private static final double BACKLASH_LEVEL_1_CHANCE = 0.08;
    private static final double BACKLASH_LEVEL_2_CHANCE = 0.17;
    private static final double BACKLASH_LEVEL_3_CHANCE = 0.25;
    private static final int HUNGER_FOOD_COST_PER_DURABILITY = 2;
    private static final int BLINDNESS_DURATION_TICKS = 60;
    private static final double PULLING_STRENGTH = 1.15;
    private static final double PULLING_KNOCKBACK_STRENGTH_PER_LEVEL = 0.65;
    private static final double PULLING_MAX_STRENGTH = 3.75;
    private static final double PULLING_UPWARD_BOOST = 0.18;
    private static final double PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL = 0.05;
    private static final double PULLING_MAX_UPWARD_BOOST = 0.38;
    /**
     * Fragility scales linearly with its level, capped at 3: the chance is level/3 and the maximum
     * extra damage is 30*level/3, so level 2 gives 67% and up to 20 extra points.
     */
    private static final int FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE = 30;
    private static final int FRAGILITY_MAX_LEVEL = 3;
    private static final double CONCRETE_LEGS_EXTRA_FALL_DISTANCE = 1.0;
    private static final float CONCRETE_LEGS_DAMAGE_MULTIPLIER = 1.5F;
    /**
     * Bad Omen curse chance is 20% per Bad Omen level minus 15% per Hero level, capped at 75%;
     * each later roll is multiplied again by 0.65, and at most three curses are added.
     */
    private static final double BAD_OMEN_CURSE_CHANCE_PER_LEVEL = 0.20;
    private static final double HERO_CURSE_REDUCTION_PER_LEVEL = 0.15;
    private static final double MAX_OMEN_CURSE_CHANCE = 0.75;
    private static final double EXTRA_OMEN_CURSE_CHANCE_DECAY = 0.65;
    private static final int MAX_OMEN_CURSES = 3;
    private static final int BAD_OMEN_CURSE_DURATION_TICKS = 220;
    private static final int BAD_OMEN_CURSE_TICKS_PER_LEVEL = 6000;
    private static final int BAD_OMEN_CURSE_MAX_LEVEL = 5;
    /**
     * Percent bonuses to incoming damage per curse level, read by increaseProtectionCurseDamage
     * and shown in tooltips; each level used in the tooltip helpers is clamped to 0..4.
     */
    private static final double PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.15;
    private static final double VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.05;
    private static final double FIRE_CURSE_IGNITE_BASE_CHANCE = 0.04;
    private static final double FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL = 0.04;
    private static final int FIRE_CURSE_IGNITE_SECONDS = 4;
    private static final double PROJECTILES_CURSE_STAGGER_BASE_CHANCE = 0.04;
    private static final double PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL = 0.04;
    private static final int PROJECTILES_CURSE_STAGGER_TICKS = 60;
    private static final double EXPLOSIONS_CURSE_JOLT_BASE_CHANCE = 0.04;
    private static final double EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL = 0.04;
    private static final double EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH = 1.05;
    private static final double EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL = 0.10;
    private static final int MERCY_MAX_LEVEL = 3;
    private static final double MERCY_CHANCE_PER_LEVEL = 0.15;
    private static final double MERCY_SURVIVAL_HEALTH = 1.0;
    private static final double MAGNETISM_RADIUS = 6.0;
    private static final double MAGNETISM_ARROW_RADIUS = 14.0;
    private static final double MAGNETISM_ITEM_STRENGTH = 0.12;
    private static final double MAGNETISM_ARROW_STRENGTH = 0.22;
    private static final double MAGNETISM_ITEM_MAX_SPEED = 0.45;
    private static final double MAGNETISM_ARROW_MAX_SPEED = 1.60;
    /**
     * Generated containers curse each non-empty slot with an 18% roll and stop after two cursed
     * stacks.
     */
    private static final double GENERATED_LOOT_CURSE_CHANCE = 0.18;
    private static final int GENERATED_LOOT_MAX_CURSED_STACKS = 2;
    private static final double CURSE_OF_CURSES_SELECTION_CHANCE = 0.25;
    /**
     * A gliding player with Dead Wings has a 0.2% chance per tick to fail, about once in 500 ticks
     * on average, and then stays grounded for 20 to 200 ticks.
     */
    private static final double DEAD_WINGS_FAILURE_CHANCE_PER_TICK = 0.002;
    private static final int DEAD_WINGS_MIN_SHUTDOWN_TICKS = 20;
    private static final int DEAD_WINGS_MAX_SHUTDOWN_TICKS = 200;
    /**
     * Share, out of 100, of hash values for which shouldFakeUnknownCurse shows an unknown curse as
     * an ordinary enchantment.
     */
    private static final int FAKE_CURSE_CHANCE_PERCENT = 50;
    /**
     * The enchanting menu button id that handleResearchButton claims; any other id is left to the
     * caller.
     */
    private static final int RESEARCH_BUTTON_ID = 3;
    /**
     * Key of the compound inside the stack's custom data that holds one boon; its fields are type,
     * amount, toughness and source, and type takes one of the four kind strings below.
     */
    private static final String CURSED_BOON_CUSTOM_DATA_KEY = "CursesRevampedCursedBoon";
    private static final String CURSED_BOON_TYPE_KEY = "type";
    private static final String CURSED_BOON_AMOUNT_KEY = "amount";
    private static final String CURSED_BOON_TOUGHNESS_KEY = "toughness";
    private static final String CURSED_BOON_SOURCE_KEY = "source";
    private static final String CURSED_BOON_WEAPON = "weapon";
    private static final String CURSED_BOON_TOOL = "tool";
    private static final String CURSED_BOON_ARMOR = "armor";
    private static final String CURSED_BOON_PROJECTILE = "projectile";
    /**
     * Research costs at a full 15 bookshelves. adjustedResearchCost raises them as shelves go
     * missing, up to double at zero shelves.
     */
    private static final int BOOK_RESEARCH_LEVEL_COST = 5;
    private static final int BOOK_RESEARCH_LAPIS_COST = 2;
    private static final int ITEM_RESEARCH_LEVEL_COST = 12;
    private static final int ITEM_RESEARCH_LAPIS_COST = 4;
    private static final int MAX_RESEARCH_BOOKSHELVES = 15;
    /**
     * Boolean flag set in custom data by markAnvilFakeDisplay, read by hasAnvilFakeDisplay to
     * force disguised curse names in tooltips.
     */
    private static final String ANVIL_FAKE_CUSTOM_DATA_KEY = "CursesRevampedAnvilFake";
    /**
     * Each entry's index fixes its bit in DISCOVERY_BITS, so reordering or inserting entries
     * changes which curse each stored mask bit stands for. The 22 entries use bits 0 to 21; past
     * 31 entries a plain int mask would no longer fit.
     */
    private static final List<class_5321<class_1887>> DISCOVERY_ORDER = List.of(
        class_1893.field_9109,
        class_1893.field_9113,
        FRAGILITY_CURSE,
        HUNGER_CURSE,
        ECHOES_CURSE,
        SOULBINDING_CURSE,
        BACKLASH_CURSE,
        BLINDNESS_CURSE,
        PULLING_CURSE,
        CONCRETE_LEGS_CURSE,
        NO_JUMPING_CURSE,
        CURSES_CURSE,
        BAD_OMEN_CURSE,
        REDUCED_REACH_CURSE,
        FIRE_CURSE,
        PROJECTILES_CURSE,
        EXPLOSIONS_CURSE,
        VULNERABILITY_CURSE,
        CROSSED_WIRES_CURSE,
        DEAD_WINGS_CURSE,
        MERCY_CURSE,
        MAGNETISM_CURSE
    );
    /**
     * The curses a Curse of Curses stack counts as carrying: every DISCOVERY_ORDER entry except
     * CURSES_CURSE itself, so the effect never refers back to itself.
     */
    private static final List<class_5321<class_1887>> CURSES_FROM_CURSES = List.of(
        class_1893.field_9109,
        class_1893.field_9113,
        FRAGILITY_CURSE,
        HUNGER_CURSE,
        ECHOES_CURSE,
        SOULBINDING_CURSE,
        BACKLASH_CURSE,
        BLINDNESS_CURSE,
        PULLING_CURSE,
        CONCRETE_LEGS_CURSE,
        NO_JUMPING_CURSE,
        BAD_OMEN_CURSE,
        REDUCED_REACH_CURSE,
        FIRE_CURSE,
        PROJECTILES_CURSE,
        EXPLOSIONS_CURSE,
        VULNERABILITY_CURSE,
        CROSSED_WIRES_CURSE,
        DEAD_WINGS_CURSE,
        MERCY_CURSE,
        MAGNETISM_CURSE
    );
    /**
     * Declared after DISCOVERY_ORDER because static fields initialise in textual order and
     * discoveryBits reads that list.
     */
    private static final Map<class_5321<class_1887>, Integer> DISCOVERY_BITS = discoveryBits();
    /**
     * This holds the remaining shutdown ticks per player UUID. It is only touched on the server
     * side, and entries exist only while a shutdown is counting down.
     */
    private static final Map<UUID, Integer> DEAD_WINGS_SHUTDOWNS = new LinkedHashMap<>();

    private CursesLogic() {
    }

    /**
     * Sends an action-bar message only when DEBUG_ACTION_BAR_MESSAGES is on, so every call site
     * stays silent while it is false.
     */
    private static void debugActionBar(class_3222 player, class_2561 message) {
        if (DEBUG_ACTION_BAR_MESSAGES) {
            player.method_7353(message, true);
        }
    }

    /**
     * Adjusts a durability loss in three ordered steps: Fragility may add damage, Binding then
     * scales the total down, and Hunger finally pays the rest in food. Example: amount 2,
     * Fragility adds 4 to give 6, a Binding reduction of 0.5 gives exactly 3, and Hunger takes 6
     * food and returns 0. Zero or negative amounts and a null entity pass through unchanged.
     */
    public static int reduceBindingDamage(class_1799 stack, int amount, class_3218 level, class_1309 entity) {
        if (amount <= 0 || entity == null) {
            return amount;
        }

        int adjustedAmount = amount;
        // Read through effectiveHeldItemCurseLevel, so a held stack without Fragility still counts
        // as level 3 while the holder wears a Curse of Curses piece.
        int fragilityLevel = effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        // The roll passes when below level/3, so a level 3 stack always gains extra damage.
        if (fragilityLevel > 0 && level.field_9229.method_43058() < fragilityChance(fragilityLevel)) {
            // The upper bound is exclusive, so the extra damage runs from 0 to the maximum
            // inclusive: 0..10 at level 1.
            int extraDamage = level.field_9229.method_43048(fragilityMaxExtraDamage(fragilityLevel) + 1);
            adjustedAmount += extraDamage;
            if (entity instanceof class_3222 player) {
                debugActionBar(
                    player,
                    class_2561.method_43470("Fragility added " + extraDamage + " durability damage.")
                );
            }
        }

        // Binding only helps when this exact stack is one of the entity's worn armour pieces; a
        // bound item in a hand gets no reduction.
        if (hasEnchantment(level.method_30349(), stack, class_1893.field_9113) && isEquippedArmor(stack, entity)) {
            BindingStats stats = bindingStats(level.method_30349(), entity);
            // Applied after Fragility, so the reduction also shrinks the extra damage that
            // Fragility added.
            int reducedAmount = reducedDurabilityDamage(adjustedAmount, stats.damageReduction(), level);
            if (entity instanceof class_3222 player && reducedAmount < adjustedAmount) {
                debugActionBar(
                    player,
                    class_2561.method_43470(
                        "Binding combined armor: " + percent(stats.damageReduction())
                            + " reduction blocked " + (adjustedAmount - reducedAmount) + " durability."
                    )
                );
            }
            adjustedAmount = reducedAmount;
        }

        if (effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, HUNGER_CURSE, 1) > 0
            && entity instanceof class_3222 player
            && !player.method_31549().field_7477) {
            // Each durability point costs 2 food, and food is clamped to 0..20. Returning 0 means
            // the item takes no durability damage, even when the player has no food left to pay.
            // Players in instant-build (creative) mode skip this branch and lose durability
            // as normal.
            int foodCost = adjustedAmount * HUNGER_FOOD_COST_PER_DURABILITY;
            player.method_7344().method_7580(
                class_3532.method_15340(player.method_7344().method_7586() - foodCost, 0, 20)
            );
            debugActionBar(
                player,
                class_2561.method_43470("Hunger consumed " + foodCost + " food instead of " + adjustedAmount + " durability.")
            );
            return 0;
        }

        return adjustedAmount;
    }

    /**
     * Gives worn Binding armour extra repair drawn from the Mending levels on the whole armour
     * set, so a bound piece without Mending can still be repaired when another piece has it.
     */
    public static void repairBindingFromMending(class_1799 stack, class_3218 level, class_1309 entity) {
        if (entity == null
            || stack.method_7960()
            || !stack.method_7986()
            || !hasEnchantment(level.method_30349(), stack, class_1893.field_9113)
            || !isEquippedArmor(stack, entity)) {
            return;
        }

        // The total of Mending levels summed over every worn armour piece, not just this stack.
        int mendingLevels = bindingStats(level.method_30349(), entity).mendingLevels();
        if (mendingLevels <= 0) {
            return;
        }

        // Each Mending level, up to 4, rolls a 15% chance to repair one point. A repair only
        // happens when the stack is already damaged and worn as armor.
        int repair = mendingRepairAmount(mendingLevels, level);
        if (repair <= 0) {
            return;
        }

        int oldDamage = stack.method_7919();
        // Damage is clamped at zero, so repaired reports the points actually restored, which can
        // be fewer than repair.
        stack.method_7974(Math.max(0, stack.method_7919() - repair));
        int repaired = oldDamage - stack.method_7919();
        if (repaired > 0 && entity instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Binding drew on Mending and repaired " + repaired + " durability."));
        }
    }

    /**
     * Rolls whether a Vanishing item is destroyed after it loses durability. The chance grows with
     * wear through vanishingChance, and the stack is emptied in place.
     */
    public static void tryVanishingDurabilityLoss(class_1799 stack, int durabilityLost, class_3218 level, class_1309 entity) {
        if (durabilityLost <= 0
            || stack.method_7960()
            || !stack.method_7963()
            || effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, class_1893.field_9109, 1) <= 0) {
            return;
        }

        double chance = vanishingChance(stack);
        // The item survives only when the roll is strictly above the chance, so at 100% chance it
        // is always lost.
        if (level.field_9229.method_43058() > chance) {
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }

        // A count of zero leaves the stack empty, which every caller's empty check treats as gone.
        stack.method_7939(0);
        if (entity instanceof class_3222 player) {
            player.method_7353(class_2561.method_43470("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    /**
     * Gives an Echoes item a 20% chance of one more durability point after any loss; if that point
     * reaches maximum damage, the stack is shrunk by one.
     */
    public static void tryAdditionalCursesAfterDurabilityLoss(class_1799 stack, int durabilityLost, class_3218 level, class_1309 entity) {
        if (durabilityLost <= 0 || stack.method_7960() || !stack.method_7963()) {
            return;
        }

        if (effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, ECHOES_CURSE, 1) > 0
            && level.field_9229.method_43058() < ECHOES_EXTRA_DAMAGE_CHANCE) {
            int oldDamage = stack.method_7919();
            stack.method_7974(oldDamage + 1);
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Echoes repeats the durability damage."));
            }
            // A count of one shrunk by one empties the stack, which ends the item since no
            // durability is left.
            if (stack.method_7919() >= stack.method_7936()) {
                stack.method_7934(1);
            }
        }
    }

    /**
     * Through hasEnchantment, a Curse of Curses stack also counts as soulbound.
     */
    public static boolean hasSoulbinding(class_1799 stack, class_5455 registryAccess) {
        return stack != null && !stack.method_7960() && hasEnchantment(registryAccess, stack, SOULBINDING_CURSE);
    }

    public static boolean hasBacklash(class_1799 stack, class_5455 registryAccess) {
        return !stack.method_7960() && hasEnchantment(registryAccess, stack, BACKLASH_CURSE);
    }

    public static boolean hasPulling(class_1799 stack, class_5455 registryAccess) {
        return stack != null && !stack.method_7960() && hasEnchantment(registryAccess, stack, PULLING_CURSE);
    }

    /**
     * True when either hand stack or any worn armour carries Crossed Wires, including through a
     * Curse of Curses stack; the scan stops at the first match.
     */
    public static boolean hasCrossedWiresControls(class_1657 player) {
        if (player == null) {
            return false;
        }

        class_5455 registryAccess = player.method_37908().method_30349();
        if (hasEnchantment(registryAccess, player.method_6047(), CROSSED_WIRES_CURSE)
            || hasEnchantment(registryAccess, player.method_6079(), CROSSED_WIRES_CURSE)) {
            return true;
        }

        for (class_1799 armorStack : player.method_5661()) {
            if (hasEnchantment(registryAccess, armorStack, CROSSED_WIRES_CURSE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the drop is refused. On the server the refused stack is first put back
     * into the inventory; if that fails, false lets the drop go through so the item is not lost.
     */
    public static boolean blockSoulboundDrop(class_1657 player, class_1799 stack) {
        if (player == null || stack == null || stack.method_7960() || !hasSoulbinding(stack, player.method_37908().method_30349())) {
            return false;
        }

        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43470("Soulbinding prevents this item from leaving your inventory."), true);
            // The refused stack goes back into the inventory; with no room there it drops after all.
            if (!serverPlayer.method_31548().method_7394(stack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true to veto removing this stack, but only while it is itself one of the worn armour
     * pieces and has Binding, directly or through Curse of Curses.
     */
    public static boolean blockBoundArmorRemoval(class_1657 player, class_1799 stack) {
        if (player == null || stack == null || stack.method_7960()) {
            return false;
        }

        class_5455 registryAccess = player.method_37908().method_30349();
        if (!hasEnchantment(registryAccess, stack, class_1893.field_9113) || !isEquippedArmor(stack, player)) {
            return false;
        }

        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43470("Binding holds this armor in place."), true);
        }
        return true;
    }

    /**
     * Moves a freshly enchanted stack that has a curse the player can see into its preferred
     * equipment slot, pushing the old item back into the inventory or dropping it. Nothing moves
     * when the occupant of that slot is bound.
     */
    public static void autoEquipCursedEnchantingResult(class_1657 player, class_1799 enchantedStack) {
        if (!(player instanceof class_3222 serverPlayer)
            || enchantedStack == null
            || enchantedStack.method_7960()
            || !hasVisibleCurse(serverPlayer, enchantedStack, serverPlayer.method_37908().method_30349())) {
            return;
        }

        // The preferred slot is the item's own equipment slot. Stacks that map to the offhand are
        // redirected to the main hand.
        class_1304 slot = player.method_32326(enchantedStack);
        if (slot == class_1304.field_6171) {
            slot = class_1304.field_6173;
        }

        // A bound occupant keeps the slot: the new stack stays where it is and the player gets a
        // message instead.
        class_1799 previousStack = player.method_6118(slot);
        if (!previousStack.method_7960()
            && hasEnchantment(serverPlayer.method_37908().method_30349(), previousStack, class_1893.field_9113)) {
            serverPlayer.method_7353(class_2561.method_43470("Curse of Binding holds your current " + slot.method_5923() + " in place."), true);
            return;
        }

        // The stack is copied before its count is set to zero, because the zeroing would otherwise
        // empty the very stack that gets equipped.
        class_1799 cursedStack = enchantedStack.method_7972();
        enchantedStack.method_7939(0);
        player.method_5673(slot, cursedStack);
        // The old item goes into the inventory first and is dropped only when no room is left, so
        // it is never lost.
        if (!previousStack.method_7960() && !player.method_31548().method_7394(previousStack)) {
            player.method_7328(previousStack, false);
        }
        serverPlayer.method_7353(class_2561.method_43470("The curse binds the enchanted item to your " + slot.method_5923() + "."), true);
    }

    /**
     * Runs the post-enchanting hooks for the server player: a possible cursed boon, then
     * auto-equip.
     */
    public static void afterEnchantingResult(class_1657 player, class_1799 enchantedStack, boolean ominousOffering) {
        if (!(player instanceof class_3222 serverPlayer) || enchantedStack == null || enchantedStack.method_7960()) {
            return;
        }

        class_5455 registryAccess = serverPlayer.method_37908().method_30349();
        // Both chances come from CursesConfig; an ominous offering uses its own chance, and its
        // boon is built with the stronger ominous values.
        double boonChance = ominousOffering
            ? CursesConfig.ominousCursedBoonChance()
            : CursesConfig.normalCursedBoonChance();
        // The boon is added before auto-equip copies the stack, so the equipped copy carries it.
        maybeAddCursedBoon(enchantedStack, registryAccess, serverPlayer.method_59922(), boonChance, ominousOffering);
        autoEquipCursedEnchantingResult(player, enchantedStack);
    }

    /**
     * Marks a stack with the anvil fake flag when the config asks for it and at least one curse on
     * it has a fake display, so its tooltip keeps the disguised names after it leaves the anvil.
     */
    public static void markAnvilFakeDisplay(class_1799 stack, class_5455 registryAccess) {
        if (stack == null || stack.method_7960() || !CursesConfig.alwaysFakeAnvilCurses()) {
            return;
        }

        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && fakeCurseDisplay(curse, stack).isPresent()) {
                class_9279.method_57452(class_9334.field_49628, stack, tag -> tag.method_10556(ANVIL_FAKE_CUSTOM_DATA_KEY, true));
                return;
            }
        }
    }

    /**
     * Gives the anvil result a cursed boon from its inputs unless it already has one. The right
     * input wins when it still has a direct curse, and the left input's boon is copied unchanged
     * otherwise.
     */
    public static void transferCursedBoonFromAnvil(class_1799 left, class_1799 right, class_1799 result, class_5455 registryAccess) {
        if (result == null || result.method_7960() || hasCursedBoon(result)) {
            return;
        }

        class_2487 rightBoon = cursedBoonTag(right);
        if (rightBoon != null && hasAnyDirectCurse(right, registryAccess)) {
            // A boon from the right input only carries over when that input still has a curse. It
            // is rebuilt for the result's item type, keeping its source. It counts as ominous when
            // its kind's numbers are: armour with toughness above 0, a weapon amount of at least 1,
            // or a tool or projectile amount of at least 0.15. When the result type yields no boon,
            // the tag is copied unchanged.
            CursedBoon adapted = createCursedBoon(result, registryAccess, rightBoon.method_10558(CURSED_BOON_TYPE_KEY).equals(CURSED_BOON_ARMOR)
                ? rightBoon.method_10574(CURSED_BOON_TOUGHNESS_KEY) > 0.0
                : rightBoon.method_10574(CURSED_BOON_AMOUNT_KEY) >= (rightBoon.method_10558(CURSED_BOON_TYPE_KEY).equals(CURSED_BOON_WEAPON) ? 1.0 : 0.15));
            class_2487 copied = adapted == null
                ? rightBoon.method_10553()
                : cursedBoonTag(adapted, rightBoon.method_10558(CURSED_BOON_SOURCE_KEY));
            class_9279.method_57452(class_9334.field_49628, result, tag -> tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, copied));
            return;
        }

        // Reached when the right input has no boon or no direct curse left; the left boon is
        // copied without being rebuilt for the result's type.
        class_2487 leftBoon = cursedBoonTag(left);
        if (leftBoon != null) {
            class_9279.method_57452(class_9334.field_49628, result, tag -> tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, leftBoon.method_10553()));
        }
    }

    /**
     * An active Concrete Legs curse adds 1 to the fall distance; the damage multiplier hook below
     * also raises the result by 1.5 times.
     */
    public static double concreteLegsFallDistance(class_1309 entity, double fallDistance) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return fallDistance + CONCRETE_LEGS_EXTRA_FALL_DISTANCE;
        }
        return fallDistance;
    }

    public static float concreteLegsDamageMultiplier(class_1309 entity, float multiplier) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return multiplier * CONCRETE_LEGS_DAMAGE_MULTIPLIER;
        }
        return multiplier;
    }

    /**
     * True while any worn or held stack carries No Jumping, directly or through Curse of Curses.
     */
    public static boolean blocksJumping(class_1309 entity) {
        return hasActiveCurse(entity, NO_JUMPING_CURSE);
    }

    /**
     * Runs each tick for players on the server side only. While a shutdown counts down, gliding is
     * ended on every tick; once it reaches zero, each gliding tick rolls a new failure.
     */
    public static void tickDeadWings(class_1309 entity) {
        if (!(entity instanceof class_1657 player) || player.method_37908().field_9236) {
            return;
        }

        UUID playerId = player.method_5667();
        class_1799 chestStack = player.method_6118(class_1304.field_6174);
        // An elytra in the chest slot counts when it is cursed directly or through Curse of
        // Curses. Any active Dead Wings curse elsewhere also keeps tracking on.
        boolean cursedElytra = chestStack.method_31574(class_1802.field_8833)
            && effectiveCurseLevel(player.method_37908().method_30349(), chestStack, DEAD_WINGS_CURSE, 1) > 0;
        // The map entry is dropped as soon as the curse is gone, so an unfinished shutdown does
        // not carry over to a later curse.
        if (!cursedElytra && !hasActiveCurse(player, DEAD_WINGS_CURSE)) {
            DEAD_WINGS_SHUTDOWNS.remove(playerId);
            return;
        }

        // A stored count of 1 becomes 0 here; on the next tick that 0 falls through to remove the
        // entry and roll again.
        int shutdownTicks = DEAD_WINGS_SHUTDOWNS.getOrDefault(playerId, 0);
        if (shutdownTicks > 0) {
            DEAD_WINGS_SHUTDOWNS.put(playerId, shutdownTicks - 1);
            if (player.method_6128()) {
                player.method_23670();
            }
            return;
        }

        DEAD_WINGS_SHUTDOWNS.remove(playerId);
        // Rolls only while the player is gliding, so a cursed player who is not gliding never
        // fails.
        if (player.method_6128() && player.method_59922().method_43058() < DEAD_WINGS_FAILURE_CHANCE_PER_TICK) {
            // The shutdown length is drawn from 20 to 200 ticks, that is 1 to 10 seconds at 20
            // ticks per second.
            int duration = class_3532.method_32751(
                player.method_59922(),
                DEAD_WINGS_MIN_SHUTDOWN_TICKS,
                DEAD_WINGS_MAX_SHUTDOWN_TICKS
            );
            DEAD_WINGS_SHUTDOWNS.put(playerId, duration);
            player.method_23670();
            if (player instanceof class_3222 serverPlayer) {
                debugActionBar(
                    serverPlayer,
                    class_2561.method_43470("Dead Wings shut down elytra flight for " + format(duration / 20.0) + " seconds.")
                );
            }
        }
    }

    /**
     * Raises incoming damage for curses tied to damage types. Fire, Projectiles and Explosions
     * only count when the source carries their tag, while Vulnerability counts for any damage.
     * Example: Fire level 2 against fire damage plus Vulnerability level 1 gives 0.30 + 0.05 =
     * 0.35, turning 10 damage into 13.5.
     */
    public static float increaseProtectionCurseDamage(class_1309 entity, class_1282 damageSource, float amount) {
        if (amount <= 0.0F || entity == null || damageSource == null) {
            return amount;
        }

        // A Curse of Curses carrier counts as level 4 for each of these curses, the highest level
        // the tooltip helpers use.
        int fireLevel = damageSource.method_48789(class_8103.field_42246)
            ? activeCurseLevel(entity, FIRE_CURSE, 4)
            : 0;
        int projectileLevel = damageSource.method_48789(class_8103.field_42247)
            ? activeCurseLevel(entity, PROJECTILES_CURSE, 4)
            : 0;
        int explosionLevel = damageSource.method_48789(class_8103.field_42249)
            ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4)
            : 0;
        int vulnerabilityLevel = activeCurseLevel(entity, VULNERABILITY_CURSE, 4);
        double bonus = PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * (fireLevel + projectileLevel + explosionLevel)
            + VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * vulnerabilityLevel;

        return bonus <= 0.0 ? amount : (float) (amount * (1.0 + bonus));
    }

    /**
     * Lets a Mercy weapon spare a target that would die, leaving it at 1 health. The server side
     * applies it only when the hit would be lethal and the target has more than 1 health, with a
     * 15% chance per Mercy level, capped at level 3.
     */
    public static float applyMercyCurse(class_1309 target, class_1282 damageSource, float amount) {
        if (target == null
            || damageSource == null
            || amount <= 0.0F
            || target.method_37908().field_9236
            || target.method_6032() <= MERCY_SURVIVAL_HEALTH) {
            return amount;
        }

        class_1297 attacker = damageSource.method_5529();
        // Only a living attacker's hit that would bring health to zero or below qualifies; any
        // non-lethal hit passes through unchanged.
        if (!(attacker instanceof class_1309 livingAttacker) || target.method_6032() - amount > 0.0F) {
            return amount;
        }

        class_1799 sourceStack = mercySourceStack(livingAttacker, damageSource);
        // The used-item variant counts a Curse of Curses armour piece even when the source stack
        // is an arrow's stack rather than a held one.
        int mercyLevel = effectiveUsedItemCurseLevel(target.method_37908().method_30349(), sourceStack, livingAttacker, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel <= 0 || target.method_59922().method_43058() >= mercyChance(mercyLevel)) {
            return amount;
        }

        if (livingAttacker instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Mercy spares the target at 1 health."));
        }
        // The returned damage is health minus 1, so a target at 7 health takes 6 and keeps 1.
        return Math.max(0.0F, target.method_6032() - (float) MERCY_SURVIVAL_HEALTH);
    }

    /**
     * Applies a boon on the attacker's source stack, the arrow's stack for arrows and the held
     * stack otherwise. A weapon boon of 0.5 turns 6 damage into 6.5, and a projectile boon of 0.10
     * turns it into 6.6.
     */
    public static float applyCursedBoonDamage(class_1309 target, class_1282 damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F) {
            return amount;
        }

        class_1297 attacker = damageSource.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) {
            return amount;
        }

        class_1799 sourceStack = mercySourceStack(livingAttacker, damageSource);
        CursedBoon boon = cursedBoon(sourceStack);
        if (boon == null) {
            return amount;
        }

        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            // Weapon boons add a flat amount to the damage. Projectile boons scale damage only
            // when the direct entity is an arrow.
            return amount + (float) boon.amount();
        }

        if (boon.type().equals(CURSED_BOON_PROJECTILE) && damageSource.method_5526() instanceof class_1665) {
            return amount * (float) (1.0 + boon.amount());
        }

        return amount;
    }

    /**
     * A tool boon multiplies mining speed by one plus its amount, so 0.10 turns a speed of 8 into
     * 8.8. Other boon kinds and non-positive speeds are left unchanged.
     */
    public static float applyCursedBoonMiningSpeed(class_1799 stack, float speed) {
        CursedBoon boon = cursedBoon(stack);
        if (boon == null || !boon.type().equals(CURSED_BOON_TOOL) || speed <= 0.0F) {
            return speed;
        }

        return speed * (float) (1.0 + boon.amount());
    }

    /**
     * Runs the after-damage effects of the protection curses once damage was actually taken on a
     * server level. Each effect rolls on its own and reveals its curse to a player it fires on.
     */
    public static void afterProtectionCurseDamage(class_1309 entity, class_1282 damageSource, boolean damageTaken) {
        if (!damageTaken || entity == null || damageSource == null || !(entity.method_37908() instanceof class_3218 level)) {
            return;
        }

        if (entity instanceof class_3222 player) {
            // Any damage taken reveals Vulnerability; revealCurse ignores the call unless the
            // curse is active.
            revealCurse(player, VULNERABILITY_CURSE);
        }

        // Ignition rolls on any damage taken, not only tagged fire damage: 8% at level 1 up to 20%
        // at level 4.
        int fireLevel = activeCurseLevel(entity, FIRE_CURSE, 4);
        if (fireLevel > 0 && level.field_9229.method_43058() < fireIgniteChance(fireLevel)) {
            // Taking the larger value keeps a longer fire already burning instead of cutting it
            // short to 80 ticks.
            entity.method_20803(Math.max(entity.method_20802(), 20 * FIRE_CURSE_IGNITE_SECONDS));
            if (entity instanceof class_3222 affectedPlayer) {
                revealCurse(affectedPlayer, FIRE_CURSE);
                debugActionBar(affectedPlayer, class_2561.method_43470("Fire flares from the hidden curse."));
            }
        }

        int projectileLevel = damageSource.method_48789(class_8103.field_42247)
            ? activeCurseLevel(entity, PROJECTILES_CURSE, 4)
            : 0;
        if (projectileLevel > 0 && level.field_9229.method_43058() < projectileStaggerChance(projectileLevel)) {
            entity.method_6092(new class_1293(
                class_1294.field_5909,
                PROJECTILES_CURSE_STAGGER_TICKS,
                Math.min(1, projectileLevel - 1)
            ));
            if (entity instanceof class_3222 affectedPlayer) {
                revealCurse(affectedPlayer, PROJECTILES_CURSE);
                debugActionBar(affectedPlayer, class_2561.method_43470("Projectiles stagger you through the hidden curse."));
            }
        }

        int explosionLevel = damageSource.method_48789(class_8103.field_42249)
            ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4)
            : 0;
        if (explosionLevel > 0 && level.field_9229.method_43058() < explosionJoltChance(explosionLevel)) {
            // Pushes the entity upward by 1.15 at level 1 up to 1.45 at level 4.
            entity.method_5762(0.0, explosionJoltStrength(explosionLevel), 0.0);
            if (entity instanceof class_3222 affectedPlayer) {
                revealCurse(affectedPlayer, EXPLOSIONS_CURSE);
                debugActionBar(affectedPlayer, class_2561.method_43470("Explosions jolt you through the hidden curse."));
            }
        }
    }

    /**
     * Each server tick, a player carrying Magnetism draws nearby dropped items and other entities'
     * arrows toward their body centre, using separate ranges, pull strengths and speed caps.
     */
    public static void tickMagnetism(class_1657 player) {
        if (player == null || player.method_37908().field_9236 || !hasActiveMagnetism(player)) {
            return;
        }

        // The player's box is grown by 6 blocks for items and 14 blocks for arrows, so arrows are
        // drawn from much further out.
        class_238 itemArea = player.method_5829().method_1014(MAGNETISM_RADIUS);
        class_238 arrowArea = player.method_5829().method_1014(MAGNETISM_ARROW_RADIUS);
        // The target point is the player's position raised by half their height.
        class_243 target = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);

        for (class_1542 item : player.method_37908().method_8390(
            class_1542.class,
            itemArea,
            candidateItem -> candidateItem.method_5805() && !candidateItem.method_6977()
        )) {
            pullEntityToward(item, target, MAGNETISM_ITEM_STRENGTH, MAGNETISM_ITEM_MAX_SPEED);
        }

        for (class_1665 arrow : player.method_37908().method_8390(
            class_1665.class,
            arrowArea,
            candidateArrow -> candidateArrow.method_5805() && candidateArrow.method_24921() != player
        )) {
            pullEntityToward(arrow, target, MAGNETISM_ARROW_STRENGTH, MAGNETISM_ARROW_MAX_SPEED);
        }
    }

    /**
     * Curses up to two stacks in a freshly filled container. Each non-empty slot rolls 18%, then a
     * weighted curse compatible with the item is picked from the curse tag and a boon may follow.
     * Plain single books become enchanted books holding only the new curse.
     */
    public static void curseGeneratedLootContainer(class_1263 container, class_1937 level) {
        if (container == null || !(level instanceof class_3218 serverLevel)) {
            return;
        }

        Optional<class_6885.class_6888<class_1887>> curseTag = level.method_30349()
            .method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51551);
        // Without the curse tag there is nothing to pick from, so the container is left untouched.
        if (curseTag.isEmpty()) {
            return;
        }

        int cursedStacks = 0;
        // The loop stops once two stacks are cursed, so later slots never roll.
        for (int slot = 0; slot < container.method_5439() && cursedStacks < GENERATED_LOOT_MAX_CURSED_STACKS; slot++) {
            class_1799 stack = container.method_5438(slot);
            // A stack of several books is left alone: one enchanted book cannot stand for them all.
            if (stack.method_7960() || stack.method_31574(class_1802.field_8529) && stack.method_7947() > 1
                || serverLevel.field_9229.method_43058() >= GENERATED_LOOT_CURSE_CHANCE) {
                continue;
            }

            // A plain book is rolled as a fresh single book, and cursedStack below turns it into a
            // new enchanted book holding only the curse. Other items are cursed in place.
            class_1799 candidateStack = stack.method_31574(class_1802.field_8529) ? new class_1799(class_1802.field_8529) : stack;
            // Candidates are the curse-tag entries the enchanting logic allows for this item at
            // power 25.
            List<class_1889> candidates = class_1890.method_8229(
                25,
                candidateStack,
                curseTag.get().method_40239()
            );
            Collection<class_6880<class_1887>> existingEnchantments = class_1890.method_57532(candidateStack).method_57534();
            // Blindness and Soulbinding never come from loot, and curses incompatible with
            // enchantments already on the item are dropped.
            candidates.removeIf(candidate -> isHiddenFromGeneratedLoot(candidate.field_9093)
                || !class_1890.method_8201(existingEnchantments, candidate.field_9093));

            Optional<class_1889> selected = pickWeightedCurse(serverLevel.field_9229, candidates);
            // A picked Curse of Curses is kept only 25% of the time; otherwise it is struck out
            // and the pick is redone from what remains.
            if (selected.isPresent()
                && selected.get().field_9093.method_40225(CURSES_CURSE)
                && serverLevel.field_9229.method_43058() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
                selected = pickWeightedCurse(serverLevel.field_9229, candidates);
            }

            if (selected.isEmpty()) {
                continue;
            }

            class_1889 curse = selected.get();
            class_1799 cursedStack = stack.method_31574(class_1802.field_8529) ? new class_1799(class_1802.field_8598) : stack;
            cursedStack.method_7978(curse.field_9093, curse.field_9094);
            // The boon check runs after the curse is added, because maybeAddCursedBoon refuses
            // stacks without a direct curse.
            maybeAddCursedBoon(cursedStack, level.method_30349(), serverLevel.field_9229, CursesConfig.lootCursedBoonChance(), false);
            container.method_5447(slot, cursedStack);
            cursedStacks++;
        }

        // The container is marked changed only when a stack was replaced.
        if (cursedStacks > 0) {
            container.method_5431();
        }
    }

    /**
     * Adds Bad Omen curses to an enchanting result. There are two or three rolls with a fading
     * chance, each adding one weighted, compatible curse; a Curse of Curses ends the rolls.
     * Example: Bad Omen II without Hero gives a base of 0.4 and two rolls at 40% and 26%. The
     * original list is returned when nothing is added.
     */
    public static List<class_1889> addOmenCurseToEnchantingResult(
        class_1657 player,
        class_5455 registryAccess,
        class_1799 stack,
        int enchantmentCost,
        List<class_1889> original,
        class_5819 random
    ) {
        if (player == null || stack == null || stack.method_7960() || original.isEmpty()) {
            return original;
        }

        // Zero without Bad Omen, so players without the effect return at once.
        double baseChance = omenCurseChance(player);
        if (baseChance <= 0.0) {
            return original;
        }

        Optional<class_6885.class_6888<class_1887>> curseTag = registryAccess.method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51551);
        if (curseTag.isEmpty()) {
            return original;
        }

        List<class_1889> changed = new ArrayList<>(original);
        Collection<class_6880<class_1887>> existingEnchantments = changed.stream().map(instance -> instance.field_9093).toList();
        // Power is at least 25, so cheap enchantments can still draw curses from the full range.
        List<class_1889> candidates = class_1890.method_8229(
            Math.max(enchantmentCost, 25),
            stack,
            curseTag.get().method_40239()
        );
        // Candidates clashing with enchantments already in the result are removed before any roll.
        candidates.removeIf(candidate -> !class_1890.method_8201(existingEnchantments, candidate.field_9093));

        int added = 0;
        int maxRolls = omenCurseRolls(player);
        for (int roll = 0; roll < maxRolls && !candidates.isEmpty(); roll++) {
            // The chance fades by 0.65 per roll: at the 75% cap, three rolls give 75%, 48.75% and
            // about 31.7%.
            double rollChance = baseChance * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, roll);
            if (random.method_43058() >= rollChance) {
                continue;
            }

            // After one curse is added, Curse of Curses can no longer be picked, so it only ever
            // comes as the first curse.
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
            }

            Optional<class_1889> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent()
                && selected.get().field_9093.method_40225(CURSES_CURSE)
                && random.method_43058() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }

            if (selected.isEmpty()) {
                break;
            }

            class_1889 curse = selected.get();
            changed.add(curse);
            added++;

            class_6880<class_1887> selectedEnchantment = curse.field_9093;
            if (player instanceof class_3222 serverPlayer) {
                debugActionBar(
                    serverPlayer,
                    class_2561.method_43470("Bad Omen twisted the enchanting table: " + selectedEnchantment.comp_349().comp_2686().getString() + ".")
                );
            }

            // Curse of Curses already stands for every other curse, so nothing more is added after
            // it.
            if (selectedEnchantment.method_40225(CURSES_CURSE)) {
                break;
            }

            // Candidates are cut again against the grown list so later picks stay compatible with
            // both the original enchantments and the new curses.
            Collection<class_6880<class_1887>> changedEnchantments = changed.stream().map(instance -> instance.field_9093).toList();
            candidates.removeIf(candidate -> candidate.field_9093.equals(selectedEnchantment)
                || !class_1890.method_8201(changedEnchantments, candidate.field_9093));
        }

        // Returning the original list when nothing was added lets the caller keep its own list
        // object.
        return added > 0 ? changed : original;
    }

    /**
     * Enchanting entry point. An ominous offering replaces the whole result; otherwise the result
     * only gains Bad Omen curses.
     */
    public static List<class_1889> addOmenCurseToEnchantingResult(
        class_1657 player,
        class_5455 registryAccess,
        class_1799 stack,
        int enchantmentSlot,
        int enchantmentCost,
        int enchantmentSeed,
        List<class_1889> original,
        class_5819 random
    ) {
        if (player == null || stack == null || stack.method_7960() || original.isEmpty()) {
            return original;
        }

        if (isOminousOffering(player, stack, enchantmentCost, enchantmentSlot, enchantmentSeed)) {
            return ominousOfferingEnchantments(player, registryAccess, stack, enchantmentCost, original, random);
        }

        return addOmenCurseToEnchantingResult(player, registryAccess, stack, enchantmentCost, original, random);
    }

    /**
     * Decides whether an enchanting option is an ominous offering. It needs the config switch, a
     * positive cost and slot index 2, and then makes a roll derived from the player, item, cost
     * and seed instead of a random one, so the same inputs give the same answer.
     */
    public static boolean isOminousOffering(
        class_1657 player,
        class_1799 stack,
        int enchantmentCost,
        int enchantmentSlot,
        int enchantmentSeed
    ) {
        if (!CursesConfig.enableOminousOfferings()
            || player == null
            || stack == null
            || stack.method_7960()
            || enchantmentCost <= 0
            || enchantmentSlot != 2) {
            return false;
        }

        // Deterministic roll so the offering stays stable for the same player, item, cost and seed
        int roll = Math.floorMod(
            player.method_5667().hashCode() * 31
                + stack.method_7909().toString().hashCode() * 17
                + enchantmentCost * 13
                + enchantmentSeed * 97,
            10_000
        );
        // The hash is reduced with floorMod, which keeps it in 0..9999 even after int overflow; a
        // chance of 0.1 sets a threshold of 1000 and so accepts one tenth of the hash values.
        return roll < class_3532.method_15357(ominousOfferingChance(player) * 10_000.0);
    }

    public static class_2561 ominousOfferingLabel() {
        return class_2561.method_43471("label.cursesrevamped.ominous_offering").method_27692(class_124.field_1079);
    }

    public static class_2561 ominousOfferingHint() {
        return class_2561.method_43471("tooltip.cursesrevamped.ominous_offering").method_27692(class_124.field_1061);
    }

    /**
     * Builds an ominous offering result: strong non-curse enchantments, at least one guaranteed
     * curse, and possibly one enchantment raised past its maximum level. The original list is
     * returned when the curse tag is missing or nothing was selected.
     */
    private static List<class_1889> ominousOfferingEnchantments(
        class_1657 player,
        class_5455 registryAccess,
        class_1799 stack,
        int enchantmentCost,
        List<class_1889> original,
        class_5819 random
    ) {
        Optional<class_6885.class_6888<class_1887>> curseTag = registryAccess.method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51551);
        if (curseTag.isEmpty()) {
            return original;
        }

        List<class_1889> changed = new ArrayList<>(
            strongEnchantments(registryAccess, stack, enchantmentCost, original, random)
        );
        addGuaranteedOminousCurse(registryAccess, stack, changed, curseTag.get(), random);

        // The over-max step only runs when its config switch is on and the roll passes; it may
        // still change nothing if no enchantment is at its maximum.
        if (CursesConfig.enableOminousOverMax()
            && random.method_43058() < CursesConfig.ominousOverMaxChance()) {
            changed = maybeIncreaseOneEnchantOverMax(changed, random);
        }

        if (player instanceof class_3222 serverPlayer) {
            debugActionBar(serverPlayer, class_2561.method_43470("An Ominous Offering twists the enchanting table."));
        }

        return changed.isEmpty() ? original : changed;
    }

    /**
     * Draws a fresh set of non-curse enchantments at a boosted power, aiming for at least 3 and
     * one more than the original count. Example: two original enchantments give up to three picks
     * and four give up to five. Fewer candidates end the loop early; with no picks the original
     * list is returned.
     */
    private static List<class_1889> strongEnchantments(
        class_5455 registryAccess,
        class_1799 stack,
        int enchantmentCost,
        List<class_1889> original,
        class_5819 random
    ) {
        // A negative config bonus counts as zero, and the boosted power is kept between the
        // original cost and 50.
        int boostedCost = class_3532.method_15340(enchantmentCost + Math.max(0, CursesConfig.ominousEnchantPowerBonus()), enchantmentCost, 50);
        Optional<class_6885.class_6888<class_1887>> nonCurseTag = registryAccess.method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51547);
        if (nonCurseTag.isEmpty()) {
            return original;
        }

        List<class_1889> candidates = class_1890.method_8229(
            boostedCost,
            stack,
            nonCurseTag.get().method_40239()
        );
        // Entries that also sit in the curse tag are removed, so this step never adds a curse.
        candidates.removeIf(candidate -> candidate.field_9093.method_40220(class_9636.field_51551));

        List<class_1889> selected = new ArrayList<>();
        while (!candidates.isEmpty() && selected.size() < Math.max(3, original.size() + 1)) {
            Optional<class_1889> picked = pickWeightedCurse(random, candidates);
            if (picked.isEmpty()) {
                break;
            }

            selected.add(picked.get());
            Collection<class_6880<class_1887>> selectedEnchantments = selected.stream().map(instance -> instance.field_9093).toList();
            // Each pick removes its own enchantment and any candidate incompatible with the picks
            // so far, so the selection has no duplicates or conflicts.
            candidates.removeIf(candidate -> candidate.field_9093.equals(picked.get().field_9093)
                || !class_1890.method_8201(selectedEnchantments, candidate.field_9093));
        }

        return selected.isEmpty() ? original : selected;
    }

    /**
     * Appends one to three curses to an ominous result. The first is always attempted; the second
     * rolls the config's extra chance and the third that chance times 0.65, so a config value of
     * 0.4 gives 40% and then 26%. Curse of Curses can only be the first and stops further
     * additions.
     */
    private static void addGuaranteedOminousCurse(
        class_5455 registryAccess,
        class_1799 stack,
        List<class_1889> changed,
        class_6885.class_6888<class_1887> curseTag,
        class_5819 random
    ) {
        int added = 0;
        // When added is 0 the first clause is already true, so the power of minus one is never
        // evaluated.
        while (added == 0 || (added < 3 && random.method_43058() < CursesConfig.ominousExtraCurseChance() * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, added - 1))) {
            Collection<class_6880<class_1887>> existingEnchantments = changed.stream().map(instance -> instance.field_9093).toList();
            // Candidates are drawn at power 35 and re-filtered on every pass against the list as
            // it has grown.
            List<class_1889> candidates = class_1890.method_8229(
                35,
                stack,
                curseTag.method_40239()
            );
            candidates.removeIf(candidate -> !class_1890.method_8201(existingEnchantments, candidate.field_9093));
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
            }

            Optional<class_1889> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent()
                && selected.get().field_9093.method_40225(CURSES_CURSE)
                && random.method_43058() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }

            if (selected.isEmpty()) {
                break;
            }

            changed.add(selected.get());
            added++;
            if (selected.get().field_9093.method_40225(CURSES_CURSE)) {
                break;
            }
        }
    }

    /**
     * Picks one non-curse enchantment already at or above its maximum level, uniformly at random,
     * and raises it by one level in a copy of the list. The input list is returned unchanged when
     * no enchantment qualifies.
     */
    private static List<class_1889> maybeIncreaseOneEnchantOverMax(List<class_1889> enchantments, class_5819 random) {
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < enchantments.size(); i++) {
            class_1889 instance = enchantments.get(i);
            if (!instance.field_9093.method_40220(class_9636.field_51551)
                && instance.field_9094 >= instance.field_9093.comp_349().method_8183()) {
                candidates.add(i);
            }
        }

        if (candidates.isEmpty()) {
            return enchantments;
        }

        List<class_1889> changed = new ArrayList<>(enchantments);
        int index = candidates.get(random.method_43048(candidates.size()));
        class_1889 instance = changed.get(index);
        changed.set(index, new class_1889(instance.field_9093, instance.field_9094 + 1));
        return changed;
    }

    /**
     * Reflects the damage just dealt back onto the attacker when the weapon rolls Backlash.
     * Nothing happens for zero damage or off the server side.
     */
    public static void tryBacklash(class_1657 attacker, class_1297 target, float damageDealt) {
        if (!(attacker.method_37908() instanceof class_3218 level) || damageDealt <= 0.0F) {
            return;
        }

        // The backlash chance is read from the attacker's weapon stack: 8%, 17% or 25% for
        // levels 1 to 3. A Curse of Curses carrier counts as level 3.
        double chance = backlashChance(attacker.method_59958(), level.method_30349(), attacker);
        if (chance <= 0.0 || level.field_9229.method_43058() >= chance) {
            return;
        }

        // The attacker takes the same amount they dealt, through a damage source built from the
        // target.
        attacker.method_5643(attacker.method_48923().method_48818(target), damageDealt);
        if (attacker instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Backlash reflected " + format(damageDealt) + " damage into you."));
        }
    }

    /**
     * Refreshes a 60-tick effect every tick while the curse is active, so the effect lasts until
     * the cursed item has been off for up to 60 ticks.
     */
    public static void tickHeadBlindness(class_1657 player) {
        if (!(player.method_37908() instanceof class_3218) || !hasActiveCurse(player, BLINDNESS_CURSE)) {
            return;
        }

        player.method_6092(new class_1293(
            class_1294.field_5919,
            BLINDNESS_DURATION_TICKS,
            0,
            true,
            false,
            true
        ));
    }

    public static void tickBadOmenCurse(class_1657 player) {
        if (!(player.method_37908() instanceof class_3218) || !hasActiveCurse(player, BAD_OMEN_CURSE)) {
            return;
        }

        // The level grows by one every 6000 ticks of the player's tick count and is capped
        // at 5. For example, 13000 ticks gives level 3, which is amplifier 2.
        int badOmenLevel = class_3532.method_15340(1 + player.field_6012 / BAD_OMEN_CURSE_TICKS_PER_LEVEL, 1, BAD_OMEN_CURSE_MAX_LEVEL);
        player.method_6092(new class_1293(
            class_1294.field_16595,
            BAD_OMEN_CURSE_DURATION_TICKS,
            badOmenLevel - 1,
            true,
            false,
            true
        ));
    }

    /**
     * Runs on both sides every tick. Each pass removes the reach modifiers and adds them again at
     * the current level, and the boon armour modifiers are rebuilt the same way.
     */
    public static void tickReducedReach(class_1657 player) {
        // Both sides read the curse, so the client's reach matches the server's.
        int reducedReachLevel = reducedReachLevel(player.method_37908().method_30349(), player);
        updateReachModifier(player.method_5996(class_5134.field_47758), REDUCED_BLOCK_REACH_MODIFIER_ID, reducedReachLevel);
        updateReachModifier(player.method_5996(class_5134.field_47759), REDUCED_ENTITY_REACH_MODIFIER_ID, reducedReachLevel);
        updateCursedBoonArmorModifiers(player);
    }

    /**
     * Yanks the attacker toward the target when the stack used has Pulling. Knockback levels on
     * the same stack strengthen the pull up to a cap. Example: knockback level 2 gives a strength
     * of 1.15 + 1.30 = 2.45 and an upward boost of 0.28.
     */
    public static void pullOwnerToTarget(class_1657 owner, class_1297 target, class_1799 sourceStack) {
        if (!(owner.method_37908() instanceof class_3218 level)
            || target == null
            || target == owner
            || effectiveUsedItemCurseLevel(level.method_30349(), sourceStack, owner, PULLING_CURSE, 1) <= 0) {
            return;
        }

        class_243 pull = target.method_19538().method_1020(owner.method_19538());
        // A squared distance under 0.01 means the two are closer than 0.1 blocks, where
        // normalising the direction would be unreliable, so no pull is applied.
        if (pull.method_1027() < 0.01) {
            return;
        }

        int knockbackLevel = pullingKnockbackLevel(level.method_30349(), sourceStack);
        double strength = class_3532.method_15350(
            PULLING_STRENGTH + knockbackLevel * PULLING_KNOCKBACK_STRENGTH_PER_LEVEL,
            PULLING_STRENGTH,
            PULLING_MAX_STRENGTH
        );
        double upwardBoost = class_3532.method_15350(
            PULLING_UPWARD_BOOST + knockbackLevel * PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL,
            PULLING_UPWARD_BOOST,
            PULLING_MAX_UPWARD_BOOST
        );
        // The direction is normalised first, so the pull strength does not depend on distance.
        class_243 velocity = pull.method_1029()
            .method_1021(strength)
            .method_1031(0.0, upwardBoost, 0.0);
        // The pull adds to the current velocity rather than replacing it. Velocity is marked as
        // changed so the change is sent to the player.
        owner.method_18799(owner.method_18798().method_1019(velocity));
        owner.field_6037 = true;
        if (owner instanceof class_3222 player) {
            if (knockbackLevel > 0) {
                debugActionBar(player, class_2561.method_43470("Pulling converts knockback into a stronger yank."));
            } else {
                debugActionBar(player, class_2561.method_43470("Pulling yanks you toward your target."));
            }
        }
    }

    /**
     * Rewrites and extends an item tooltip. Unknown curse lines are disguised or scrambled, a boon
     * is shown inline where a stat line exists, and a curse section is appended with numbers for
     * each curse the player has discovered. An empty tooltip or null player is left alone.
     */
    public static void appendTooltip(class_1799 stack, class_1657 player, List<class_2561> tooltip) {
        if (player == null || tooltip.isEmpty()) {
            return;
        }

        class_5455 registryAccess = player.method_37908().method_30349();
        // The config forces disguises while an anvil screen is open or while the stack was marked
        // at the anvil.
        boolean forceFakeDisplay = CursesConfig.alwaysFakeAnvilCurses()
            && (isAnvilScreenOpen() || hasAnvilFakeDisplay(stack));
        // This rewrite runs before the header is added, so it only searches the tooltip lines that
        // were already there.
        boolean hasScrambledUnknown = replaceUnknownCurseNames(stack, player, registryAccess, tooltip, forceFakeDisplay);
        CursedBoon boon = cursedBoon(stack);
        boolean showedBoon = showCursedBoonInNormalTooltip(tooltip, boon);
        boolean hasVanishing = hasEnchantment(registryAccess, stack, class_1893.field_9109);
        boolean hasBinding = hasEnchantment(registryAccess, stack, class_1893.field_9113);
        boolean hasExtraCurse = hasEnchantment(registryAccess, stack, FRAGILITY_CURSE)
            || hasEnchantment(registryAccess, stack, HUNGER_CURSE)
            || hasEnchantment(registryAccess, stack, ECHOES_CURSE)
            || hasEnchantment(registryAccess, stack, SOULBINDING_CURSE)
            || hasEnchantment(registryAccess, stack, BACKLASH_CURSE)
            || hasEnchantment(registryAccess, stack, BLINDNESS_CURSE)
            || hasEnchantment(registryAccess, stack, PULLING_CURSE)
            || hasEnchantment(registryAccess, stack, CONCRETE_LEGS_CURSE)
            || hasEnchantment(registryAccess, stack, NO_JUMPING_CURSE)
            || hasEnchantment(registryAccess, stack, CURSES_CURSE)
            || hasEnchantment(registryAccess, stack, BAD_OMEN_CURSE)
            || hasEnchantment(registryAccess, stack, REDUCED_REACH_CURSE)
            || hasEnchantment(registryAccess, stack, FIRE_CURSE)
            || hasEnchantment(registryAccess, stack, PROJECTILES_CURSE)
            || hasEnchantment(registryAccess, stack, EXPLOSIONS_CURSE)
            || hasEnchantment(registryAccess, stack, VULNERABILITY_CURSE)
            || hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE)
            || hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE)
            || hasEnchantment(registryAccess, stack, MERCY_CURSE)
            || hasEnchantment(registryAccess, stack, MAGNETISM_CURSE);

        // Includes curses gained through Curse of Curses, because hasEnchantment counts them.
        if (!hasVanishing && !hasBinding && !hasExtraCurse) {
            return;
        }

        boolean hasRevealedUnknown = hasRevealedUnknownCurse(stack, player, registryAccess, forceFakeDisplay);
        // Returns before adding any header unless some curse is visible or a line was just
        // scrambled.
        if (!hasScrambledUnknown && !hasVisibleCurse(player, stack, registryAccess, forceFakeDisplay)) {
            return;
        }
        boolean showResearchHint = hasScrambledUnknown || hasRevealedUnknown;
        // Under forced disguise, a curse with a fake display does not count as visible, so an item
        // whose only curses are disguised gets no curse section.
        if (forceFakeDisplay && !showResearchHint && !hasVisibleCurse(player, stack, registryAccess, true)) {
            return;
        }

        tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.header").method_27692(class_124.field_1064));

        if (showResearchHint) {
            tooltip.add(
                class_2561.method_43471("tooltip.cursesrevamped.unknown_hint")
                    .method_27692(class_124.field_1080)
            );
        }

        // The vanishing chance is only shown for damageable stacks, the same guard that keeps
        // vanishingChance from dividing by a zero maximum.
        if (hasVanishing && stack.method_7963() && isDiscovered(player, class_1893.field_9109)) {
            tooltip.add(
                class_2561.method_43469("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack)))
                    .method_27692(class_124.field_1061)
            );
        }

        if (hasBinding && isDiscovered(player, class_1893.field_9113)) {
            // Binding numbers come from the player's current armour and effects, not from the
            // hovered stack alone.
            BindingStats stats = bindingStats(registryAccess, player);
            tooltip.add(
                class_2561.method_43471("tooltip.cursesrevamped.binding_combines")
                    .method_27692(class_124.field_1080)
            );
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.binding_stats",
                    stats.armor(),
                    format(stats.toughness()),
                    percent(stats.knockbackResistance()),
                    stats.enchantmentScore(),
                    stats.mendingLevels(),
                    stats.effectScore()
                ).method_27692(class_124.field_1078)
            );
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.binding_effect",
                    percent(stats.damageReduction()),
                    percent(mendingRepairChance(stats.mendingLevels())),
                    BINDING_MAX_MENDING_REPAIR
                ).method_27692(class_124.field_1060)
            );
        }

        // Through effectiveCurseLevel, a Curse of Curses stack shows the level 3 Fragility numbers
        // here.
        int fragilityLevel = effectiveCurseLevel(registryAccess, stack, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && isDiscovered(player, FRAGILITY_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.fragility",
                    percent(fragilityChance(fragilityLevel)),
                    fragilityMaxExtraDamage(fragilityLevel)
                ).method_27692(class_124.field_1061)
            );
        }
        if (hasEnchantment(registryAccess, stack, HUNGER_CURSE) && isDiscovered(player, HUNGER_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.hunger").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, ECHOES_CURSE) && isDiscovered(player, ECHOES_CURSE)) {
            tooltip.add(
                class_2561.method_43469("tooltip.cursesrevamped.echoes", percent(ECHOES_EXTRA_DAMAGE_CHANCE))
                    .method_27692(class_124.field_1061)
            );
        }
        if (hasEnchantment(registryAccess, stack, SOULBINDING_CURSE) && isDiscovered(player, SOULBINDING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.soulbinding").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, BACKLASH_CURSE) && isDiscovered(player, BACKLASH_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.backlash",
                    percent(backlashChance(stack, registryAccess))
                ).method_27692(class_124.field_1061)
            );
        }
        if (hasEnchantment(registryAccess, stack, BLINDNESS_CURSE) && isDiscovered(player, BLINDNESS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.blindness").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, PULLING_CURSE) && isDiscovered(player, PULLING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.pulling").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, CONCRETE_LEGS_CURSE) && isDiscovered(player, CONCRETE_LEGS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.concrete_legs").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, NO_JUMPING_CURSE) && isDiscovered(player, NO_JUMPING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.no_jumping").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, CURSES_CURSE) && isDiscovered(player, CURSES_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.curses").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, BAD_OMEN_CURSE) && isDiscovered(player, BAD_OMEN_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.bad_omen",
                    BAD_OMEN_CURSE_MAX_LEVEL,
                    BAD_OMEN_CURSE_MAX_LEVEL
                ).method_27692(class_124.field_1061)
            );
        }

        int reducedReachLevel = effectiveCurseLevel(registryAccess, stack, REDUCED_REACH_CURSE, 4);
        if (reducedReachLevel > 0 && isDiscovered(player, REDUCED_REACH_CURSE)) {
            // The second argument is 5 minus the level, never below 1: level 1 gives 4 and level 4
            // gives 1.
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.reduced_reach",
                    reducedReachLevel,
                    Math.max(1, 5 - reducedReachLevel)
                ).method_27692(class_124.field_1061)
            );
        }

        int fireLevel = effectiveCurseLevel(registryAccess, stack, FIRE_CURSE, 4);
        if (fireLevel > 0 && isDiscovered(player, FIRE_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.fire",
                    percent(protectionCurseDamageBonus(fireLevel)),
                    percent(fireIgniteChance(fireLevel)),
                    FIRE_CURSE_IGNITE_SECONDS
                ).method_27692(class_124.field_1061)
            );
        }

        int projectileLevel = effectiveCurseLevel(registryAccess, stack, PROJECTILES_CURSE, 4);
        if (projectileLevel > 0 && isDiscovered(player, PROJECTILES_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.projectiles",
                    percent(protectionCurseDamageBonus(projectileLevel)),
                    percent(projectileStaggerChance(projectileLevel))
                ).method_27692(class_124.field_1061)
            );
        }

        int explosionLevel = effectiveCurseLevel(registryAccess, stack, EXPLOSIONS_CURSE, 4);
        if (explosionLevel > 0 && isDiscovered(player, EXPLOSIONS_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.explosions",
                    percent(protectionCurseDamageBonus(explosionLevel)),
                    percent(explosionJoltChance(explosionLevel))
                ).method_27692(class_124.field_1061)
            );
        }

        int vulnerabilityLevel = effectiveCurseLevel(registryAccess, stack, VULNERABILITY_CURSE, 4);
        if (vulnerabilityLevel > 0 && isDiscovered(player, VULNERABILITY_CURSE)) {
            tooltip.add(
                class_2561.method_43469(
                    "tooltip.cursesrevamped.vulnerability",
                    percent(vulnerabilityCurseDamageBonus(vulnerabilityLevel))
                ).method_27692(class_124.field_1061)
            );
        }

        if (hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE) && isDiscovered(player, CROSSED_WIRES_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.crossed_wires").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE) && isDiscovered(player, DEAD_WINGS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.dead_wings").method_27692(class_124.field_1061));
        }

        int mercyLevel = effectiveCurseLevel(registryAccess, stack, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel > 0 && isDiscovered(player, MERCY_CURSE)) {
            tooltip.add(
                class_2561.method_43469("tooltip.cursesrevamped.mercy", percent(mercyChance(mercyLevel)))
                    .method_27692(class_124.field_1061)
            );
        }

        if (hasEnchantment(registryAccess, stack, MAGNETISM_CURSE) && isDiscovered(player, MAGNETISM_CURSE)) {
            tooltip.add(
                class_2561.method_43469("tooltip.cursesrevamped.magnetism", format(MAGNETISM_RADIUS))
                    .method_27692(class_124.field_1061)
            );
        }

        // A boon line is only appended when showCursedBoonInNormalTooltip did not already show it.
        if (boon != null && !showedBoon) {
            tooltip.add(
                class_2561.method_43469("tooltip.cursesrevamped.cursed_boon", cursedBoonDescription(boon))
                    .method_27692(class_124.field_1077)
            );
        }
    }

    /**
     * Handles the research button on the enchanting menu. It charges levels and lapis, scaled by
     * nearby bookshelves, and marks the first undiscovered curse on the target as discovered. It
     * returns true for the research id on either side so the click counts as handled, and false
     * for any other id.
     */
    public static boolean handleResearchButton(class_1657 player, int buttonId, class_1799 targetStack, class_1799 lapisStack, class_3914 access) {
        if (buttonId != RESEARCH_BUTTON_ID) {
            return false;
        }

        if (!(player instanceof class_3222 serverPlayer)) {
            return true;
        }

        // Research teaches one curse per click, the first undiscovered one in DISCOVERY_ORDER.
        Optional<class_5321<class_1887>> curse = firstUnknownCurse(targetStack, serverPlayer, serverPlayer.method_37908().method_30349());
        if (curse.isEmpty()) {
            return true;
        }

        // Both costs are computed from the same shelf count, so the shown and charged costs agree.
        int bookshelfCount = researchBookshelfCount(access);
        int levelCost = adjustedResearchLevelCost(targetStack, bookshelfCount);
        int lapisCost = adjustedResearchLapisCost(targetStack, bookshelfCount);
        // Players with infinite materials research for free. Everyone else must have both
        // the levels and the lapis before either is taken.
        if (!serverPlayer.method_56992()) {
            if (serverPlayer.field_7520 < levelCost || lapisStack.method_7947() < lapisCost) {
                serverPlayer.method_7353(
                    class_2561.method_43469("message.cursesrevamped.research_missing", levelCost, lapisCost)
                        .method_27692(class_124.field_1061),
                    true
                );
                return true;
            }

            // Levels and lapis are taken only after both checks pass, so a failed click costs
            // nothing.
            serverPlayer.method_7316(-levelCost);
            lapisStack.method_7934(lapisCost);
        }

        CurseDiscoveryData data = discoveryData(serverPlayer);
        data.discover(serverPlayer.method_5667(), discoveryBit(curse.get()));
        // The new mask is sent at once, so the client tooltip updates without waiting.
        syncDiscovery(serverPlayer);
        serverPlayer.method_7353(
            class_2561.method_43469("message.cursesrevamped.researched", curseName(serverPlayer.method_37908().method_30349(), curse.get()))
                .method_27692(class_124.field_1076),
            true
        );
        return true;
    }

    /**
     * Client-side mirror of the server's research checks, using the lapis count and shelf count
     * the screen passes in.
     */
    public static boolean canResearchOnClient(class_1657 player, class_1799 stack, int lapisCount, int bookshelfCount) {
        if (player == null) {
            return false;
        }

        Optional<class_5321<class_1887>> curse = firstUnknownCurse(stack, player, player.method_37908().method_30349());
        if (curse.isEmpty()) {
            return false;
        }
        return player.method_56992()
            || (player.field_7520 >= adjustedResearchLevelCost(stack, bookshelfCount) && lapisCount >= adjustedResearchLapisCost(stack, bookshelfCount));
    }

    public static boolean hasResearchTargetOnClient(class_1657 player, class_1799 stack) {
        return player != null && firstUnknownCurse(stack, player, player.method_37908().method_30349()).isPresent();
    }

    /**
     * Button label carrying the shelf-adjusted level and lapis costs.
     */
    public static class_2561 researchButtonMessage(class_1799 stack, int bookshelfCount) {
        return class_2561.method_43469(
            "button.cursesrevamped.research",
            adjustedResearchLevelCost(stack, bookshelfCount),
            adjustedResearchLapisCost(stack, bookshelfCount)
        );
    }

    public static int researchButtonId() {
        return RESEARCH_BUTTON_ID;
    }

    public static int discoveryMask(class_3222 player) {
        return discoveryData(player).discoveredMask(player.method_5667());
    }

    /**
     * The revealed mask also includes every discovered bit, so a discovered curse always counts as
     * revealed too.
     */
    public static int revealedMask(class_3222 player) {
        return discoveryData(player).revealedMask(player.method_5667()) | discoveryMask(player);
    }

    /**
     * Curses outside DISCOVERY_ORDER map to bit 0, so any mask test on them is false.
     */
    public static int discoveryBit(class_5321<class_1887> curse) {
        return DISCOVERY_BITS.getOrDefault(curse, 0);
    }

    public static void syncDiscovery(class_3222 player) {
        ServerPlayNetworking.send(player, new CurseDiscoverySyncPayload(discoveryMask(player), revealedMask(player)));
    }

    /**
     * Marks a curse as revealed when it fires on a player who carries it. A sync is only sent when
     * reveal reports a new bit.
     */
    private static void revealCurse(class_3222 player, class_5321<class_1887> curse) {
        if (activeCurseLevel(player, curse, 4) <= 0) {
            return;
        }

        CurseDiscoveryData data = discoveryData(player);
        if (data.reveal(player.method_5667(), discoveryBit(curse))) {
            syncDiscovery(player);
        }
    }

    /**
     * Discovery data is fetched through the server from one fixed level's persistent state, so it
     * does not depend on the dimension the player is in.
     */
    private static CurseDiscoveryData discoveryData(class_3222 player) {
        return player.method_51469().method_8503()
            .method_30002()
            .method_17983()
            .method_17924(CurseDiscoveryData.FACTORY, CurseDiscoveryData.id());
    }

    /**
     * Server players are checked against the saved mask; on the client the answer comes from
     * CurseDiscoveryClientState.
     */
    private static boolean isDiscovered(class_1657 player, class_5321<class_1887> curse) {
        if (player instanceof class_3222 serverPlayer) {
            return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isDiscovered(curse);
    }

    private static boolean isRevealed(class_1657 player, class_5321<class_1887> curse) {
        if (player instanceof class_3222 serverPlayer) {
            return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isRevealed(curse);
    }

    private static boolean hasUnknownCurse(class_1799 stack, class_1657 player, class_5455 registryAccess) {
        return firstUnknownCurse(stack, player, registryAccess).isPresent();
    }

    private static boolean hasAnvilFakeDisplay(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        return tag.method_10577(ANVIL_FAKE_CUSTOM_DATA_KEY);
    }

    private static boolean hasVisibleCurse(class_1657 player, class_1799 stack, class_5455 registryAccess) {
        return hasVisibleCurse(player, stack, registryAccess, false);
    }

    /**
     * True when the stack has at least one curse the player has discovered or revealed. With
     * hideForcedFakeCurses set, curses that have a fake display are skipped.
     */
    private static boolean hasVisibleCurse(class_1657 player, class_1799 stack, class_5455 registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                && (isDiscovered(player, curse) || isRevealed(player, curse))
                && (!hideForcedFakeCurses || fakeCurseDisplay(curse, stack).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a curse is revealed but not yet discovered, which appendTooltip uses to show the
     * research hint.
     */
    private static boolean hasRevealedUnknownCurse(class_1799 stack, class_1657 player, class_5455 registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                && isRevealed(player, curse)
                && !isDiscovered(player, curse)
                && (!hideForcedFakeCurses || fakeCurseDisplay(curse, stack).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks DISCOVERY_ORDER so both the research target and the button state use the same fixed
     * order.
     */
    private static Optional<class_5321<class_1887>> firstUnknownCurse(class_1799 stack, class_1657 player, class_5455 registryAccess) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }

        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && !isDiscovered(player, curse)) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds tooltip lines naming a curse the player may not know and replaces each with either a
     * fake enchantment name or a scrambled "unknown curse" line. Known curses are only touched
     * when forceFakeDisplay is set. Returns whether any scrambled line was written.
     */
    private static boolean replaceUnknownCurseNames(class_1799 stack, class_1657 player, class_5455 registryAccess, List<class_2561> tooltip, boolean forceFakeDisplay) {
        boolean hasScrambledUnknown = false;
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            int level = enchantmentLevel(registryAccess, stack, curse);
            boolean visibleKnown = isDiscovered(player, curse) || isRevealed(player, curse);
            if (level <= 0 || (visibleKnown && !forceFakeDisplay)) {
                continue;
            }

            String knownLine = curseName(registryAccess, curse);
            // Lines are matched both by the bare name and by the full name with its level, so
            // either tooltip form is caught.
            String knownFullLine = class_1887.method_8179(registryAccess.method_30530(class_7924.field_41265).method_40290(curse), level).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                String line = tooltip.get(i).getString();
                if (!line.equals(knownLine) && !line.equals(knownFullLine)) {
                    continue;
                }

                Optional<class_5321<class_1887>> fake = fakeCurseDisplay(curse, stack);
                // Without forcing, only the half of items chosen by shouldFakeUnknownCurse get a
                // fake name; the rest are scrambled.
                if (fake.isPresent() && (forceFakeDisplay || shouldFakeUnknownCurse(stack, curse))) {
                    class_6880<class_1887> fakeHolder = registryAccess.method_30530(class_7924.field_41265).method_40290(fake.get());
                    // The shown level is kept between 1 and the fake enchantment's maximum: a
                    // level 3 curse disguised as a one-level enchantment shows level 1.
                    tooltip.set(i, class_1887.method_8179(fakeHolder, Math.max(1, Math.min(level, fakeHolder.comp_349().method_8183()))));
                } else if (!visibleKnown) {
                    tooltip.set(
                        i,
                        class_2561.method_43471("tooltip.cursesrevamped.unknown_curse")
                            .method_27695(class_124.field_1061, class_124.field_1051)
                    );
                    hasScrambledUnknown = true;
                }
            }
        }
        return hasScrambledUnknown;
    }

    /**
     * Chooses the ordinary enchantment a curse pretends to be. Some choices depend on the item
     * type, Dead Wings on a hash parity, and curses with no match return empty.
     */
    private static Optional<class_5321<class_1887>> fakeCurseDisplay(class_5321<class_1887> curse, class_1799 stack) {
        if (curse.equals(FIRE_CURSE)) {
            return Optional.of(class_1893.field_9095);
        }
        if (curse.equals(PROJECTILES_CURSE)) {
            return Optional.of(class_1893.field_9096);
        }
        if (curse.equals(EXPLOSIONS_CURSE)) {
            return Optional.of(class_1893.field_9107);
        }
        if (curse.equals(VULNERABILITY_CURSE)) {
            return Optional.of(class_1893.field_9111);
        }
        if (curse.equals(FRAGILITY_CURSE)) {
            return Optional.of(class_1893.field_9119);
        }
        if (curse.equals(PULLING_CURSE)) {
            return Optional.of(stack.method_31574(class_1802.field_8102) || stack.method_31574(class_1802.field_8399)
                ? class_1893.field_9116
                : class_1893.field_9121);
        }
        if (curse.equals(BACKLASH_CURSE)) {
            return Optional.of(class_1893.field_9097);
        }
        if (curse.equals(CONCRETE_LEGS_CURSE)) {
            return Optional.of(class_1893.field_9129);
        }
        if (curse.equals(DEAD_WINGS_CURSE)) {
            return Optional.of(fakeChoice(stack, curse) ? class_1893.field_9101 : class_1893.field_9119);
        }
        if (curse.equals(MERCY_CURSE)) {
            return Optional.of(stack.method_31574(class_1802.field_8102) || stack.method_31574(class_1802.field_8399)
                ? class_1893.field_9103
                : class_1893.field_9110);
        }
        if (curse.equals(MAGNETISM_CURSE)) {
            return Optional.of(class_1893.field_9120);
        }
        return Optional.empty();
    }

    /**
     * Derives a stable 50% choice from the item, the curse id and the current damage, so the same
     * item shows the same disguise until its damage changes.
     */
    private static boolean shouldFakeUnknownCurse(class_1799 stack, class_5321<class_1887> curse) {
        int hash = stack.method_7909().toString().hashCode() * 31 + curse.method_29177().hashCode();
        hash = hash * 31 + stack.method_7919();
        return Math.floorMod(hash, 100) < FAKE_CURSE_CHANCE_PERCENT;
    }

    /**
     * The same hash as shouldFakeUnknownCurse, reduced to its parity.
     */
    private static boolean fakeChoice(class_1799 stack, class_5321<class_1887> curse) {
        int hash = stack.method_7909().toString().hashCode() * 31 + curse.method_29177().hashCode();
        hash = hash * 31 + stack.method_7919();
        return Math.floorMod(hash, 2) == 0;
    }

    /**
     * Looks up the client hook by reflection so this class still loads where that class is absent;
     * any failure counts as no anvil screen.
     */
    private static boolean isAnvilScreenOpen() {
        try {
            return (boolean) Class.forName("com.renratro.cursesrevamped.fabric.CursesClientHooks")
                .getMethod("isAnvilScreenOpen")
                .invoke(null);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }

    private static String curseName(class_5455 registryAccess, class_5321<class_1887> curse) {
        return registryAccess.method_30530(class_7924.field_41265).method_40290(curse).comp_349().comp_2686().getString();
    }

    private static int researchLevelCost(class_1799 stack) {
        return stack.method_31574(class_1802.field_8598) || stack.method_31574(class_1802.field_8529)
            ? BOOK_RESEARCH_LEVEL_COST
            : ITEM_RESEARCH_LEVEL_COST;
    }

    private static int researchLapisCost(class_1799 stack) {
        return stack.method_31574(class_1802.field_8598) || stack.method_31574(class_1802.field_8529)
            ? BOOK_RESEARCH_LAPIS_COST
            : ITEM_RESEARCH_LAPIS_COST;
    }

    private static int adjustedResearchLevelCost(class_1799 stack, int bookshelfCount) {
        return adjustedResearchCost(researchLevelCost(stack), bookshelfCount);
    }

    private static int adjustedResearchLapisCost(class_1799 stack, int bookshelfCount) {
        return adjustedResearchCost(researchLapisCost(stack), bookshelfCount);
    }

    /**
     * Adds to the base cost the share of shelves that are missing, rounded up. Example: an item
     * base of 12 with 10 shelves misses 5, adding ceil(12*5/15) = 4 for 16; with no shelves it
     * doubles to 24.
     */
    private static int adjustedResearchCost(int baseCost, int bookshelfCount) {
        int missingShelves = MAX_RESEARCH_BOOKSHELVES - class_3532.method_15340(bookshelfCount, 0, MAX_RESEARCH_BOOKSHELVES);
        return baseCost + class_3532.method_15384(baseCost * missingShelves / (double) MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * Evaluates the count at the menu's position; with no level or position it yields 0, the
     * highest cost.
     */
    public static int researchBookshelfCount(class_3914 access) {
        return access.method_17396(CursesLogic::researchBookshelfCount, 0);
    }

    /**
     * Counts bookshelves on the ring two blocks from the table, without corners: 12 columns at two
     * heights, 24 spots in all, capped at 15.
     */
    private static int researchBookshelfCount(class_1937 level, class_2338 tablePos) {
        int count = 0;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Only the ring two blocks out counts, without its corners
                if ((Math.abs(x) != 2 && Math.abs(z) != 2) || (Math.abs(x) == 2 && Math.abs(z) == 2)) {
                    continue;
                }

                for (int y = 0; y <= 1; y++) {
                    class_2338 shelfOffset = new class_2338(x, y, z);
                    if (isValidResearchBookshelf(level, tablePos, shelfOffset)) {
                        count++;
                    }
                }
            }
        }
        // Extra shelves beyond 15 add nothing, matching the cost formula's full count.
        return Math.min(count, MAX_RESEARCH_BOOKSHELVES);
    }

    private static boolean isValidResearchBookshelf(class_1937 level, class_2338 tablePos, class_2338 shelfOffset) {
        // Integer division halves the shelf offset toward the table, so 2 becomes 1 and -2 becomes
        // -1. For a shelf at (2, y, 1), the two blocks checked are (1, y, 0) and (1, y, 1). Both
        // must be empty, or the shelf does not count.
        class_2338 pathOffset = new class_2338(shelfOffset.method_10263() / 2, shelfOffset.method_10264(), shelfOffset.method_10260() / 2);
        return level.method_22347(tablePos.method_10081(pathOffset))
            && level.method_22347(tablePos.method_10069(Integer.signum(shelfOffset.method_10263()), shelfOffset.method_10264(), Integer.signum(shelfOffset.method_10260())))
            && level.method_8320(tablePos.method_10081(shelfOffset)).method_27852(class_2246.field_10504);
    }

    /**
     * Gives entry i the single bit 1 << i, so each curse owns one bit of an int mask.
     */
    private static Map<class_5321<class_1887>, Integer> discoveryBits() {
        Map<class_5321<class_1887>, Integer> bits = new LinkedHashMap<>();
        for (int i = 0; i < DISCOVERY_ORDER.size(); i++) {
            bits.put(DISCOVERY_ORDER.get(i), 1 << i);
        }
        return bits;
    }

    private static boolean hasLowerBodyCurse(class_1309 entity, class_5321<class_1887> curse) {
        if (entity == null) {
            return false;
        }

        class_5455 registryAccess = entity.method_37908().method_30349();
        return effectiveCurseLevel(registryAccess, entity.method_6118(class_1304.field_6166), curse, 1) > 0
            || effectiveCurseLevel(registryAccess, entity.method_6118(class_1304.field_6172), curse, 1) > 0
            || wornCurseOfCursesLevel(entity) > 0;
    }

    private static boolean hasWornCurse(class_1309 entity, class_5321<class_1887> curse) {
        return wornCurseLevel(entity, curse, 1) > 0;
    }

    private static boolean hasActiveCurse(class_1309 entity, class_5321<class_1887> curse) {
        return activeCurseLevel(entity, curse, 1) > 0;
    }

    /**
     * Takes the highest level found on worn armour and, for players, on both hand stacks.
     * curseOfCursesLevel is the level a Curse of Curses stack stands in for.
     */
    private static int activeCurseLevel(class_1309 entity, class_5321<class_1887> curse, int curseOfCursesLevel) {
        int level = wornCurseLevel(entity, curse, curseOfCursesLevel);
        if (entity instanceof class_1657 player) {
            class_5455 registryAccess = player.method_37908().method_30349();
            level = Math.max(level, effectiveCurseLevel(registryAccess, player.method_6047(), curse, curseOfCursesLevel));
            level = Math.max(level, effectiveCurseLevel(registryAccess, player.method_6079(), curse, curseOfCursesLevel));
        }
        return level;
    }

    private static int effectiveHeldItemCurseLevel(class_5455 registryAccess, class_1799 stack, class_1309 holder, class_5321<class_1887> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, false);
    }

    private static int effectiveUsedItemCurseLevel(class_5455 registryAccess, class_1799 stack, class_1309 holder, class_5321<class_1887> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, true);
    }

    /**
     * Extends effectiveCurseLevel to a carried stack: a stack without the curse still counts as
     * cursed when its player holder wears Curse of Curses armour. activeUse also admits stacks
     * that are not held, such as an arrow's stack.
     */
    private static int effectiveCarriedItemCurseLevel(class_5455 registryAccess, class_1799 stack, class_1309 holder, class_5321<class_1887> curse, int curseOfCursesLevel, boolean activeUse) {
        int level = effectiveCurseLevel(registryAccess, stack, curse, curseOfCursesLevel);
        if (level > 0 || stack == null || stack.method_7960() || holder == null) {
            return level;
        }

        // Curse of Curses itself and curses outside CURSES_FROM_CURSES are never spread this way.
        if (curse.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(curse)) {
            return level;
        }

        return carriedCurseCarrierLevel(holder, stack, activeUse) > 0 ? curseOfCursesLevel : 0;
    }

    private static int carriedCurseCarrierLevel(class_1309 holder, class_1799 stack, boolean activeUse) {
        if (!(holder instanceof class_1657 player) || stack == null || stack.method_7960()) {
            return 0;
        }

        // Identity comparison: only the exact stack objects in the hands count as held, not equal
        // copies.
        boolean held = stack == player.method_6047() || stack == player.method_6079();
        if (!held && !activeUse) {
            return 0;
        }
        return wornCurseOfCursesLevel(player);
    }

    /**
     * The highest effective level of the curse across all worn armour, or 0 for a null entity.
     */
    private static int wornCurseLevel(class_1309 entity, class_5321<class_1887> curse, int curseOfCursesLevel) {
        if (entity == null) {
            return 0;
        }

        class_5455 registryAccess = entity.method_37908().method_30349();
        int level = 0;
        for (class_1799 armorStack : entity.method_5661()) {
            level = Math.max(level, effectiveCurseLevel(registryAccess, armorStack, curse, curseOfCursesLevel));
        }
        return level;
    }

    /**
     * Reads the raw Curse of Curses level from armour only, so held Curse of Curses items do not
     * spread the effect to other stacks.
     */
    private static int wornCurseOfCursesLevel(class_1309 entity) {
        if (entity == null) {
            return 0;
        }

        class_5455 registryAccess = entity.method_37908().method_30349();
        int level = 0;
        for (class_1799 armorStack : entity.method_5661()) {
            level = Math.max(level, enchantmentLevel(registryAccess, armorStack, CURSES_CURSE));
        }
        return level;
    }

    private static int carriedCurseOfCursesLevel(class_1657 player) {
        if (player == null) {
            return 0;
        }

        class_5455 registryAccess = player.method_37908().method_30349();
        return Math.max(
            enchantmentLevel(registryAccess, player.method_6047(), CURSES_CURSE),
            enchantmentLevel(registryAccess, player.method_6079(), CURSES_CURSE)
        );
    }

    private static double protectionCurseDamageBonus(int level) {
        return PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    private static double vulnerabilityCurseDamageBonus(int level) {
        return VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    /**
     * 8% at level 1, 12% at level 2 and 20% at level 4; the level is clamped to at most 4.
     */
    private static double fireIgniteChance(int level) {
        if (level <= 0) {
            return 0.0;
        }
        return FIRE_CURSE_IGNITE_BASE_CHANCE
            + FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    private static double projectileStaggerChance(int level) {
        if (level <= 0) {
            return 0.0;
        }
        return PROJECTILES_CURSE_STAGGER_BASE_CHANCE
            + PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    private static double explosionJoltChance(int level) {
        if (level <= 0) {
            return 0.0;
        }
        return EXPLOSIONS_CURSE_JOLT_BASE_CHANCE
            + EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    /**
     * The level is clamped to at least 1, so even a level 0 call yields 1.15.
     */
    private static double explosionJoltStrength(int level) {
        return EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH
            + EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL * class_3532.method_15340(level, 1, 4);
    }

    /**
     * 15% per level capped at level 3, so at most 45%.
     */
    private static double mercyChance(int level) {
        return MERCY_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, MERCY_MAX_LEVEL);
    }

    /**
     * An arrow that carries a non-empty stack supplies it; otherwise the attacker's method_6047
     * hand stack is used. Mercy, boons and their rolls all read the result.
     */
    private static class_1799 mercySourceStack(class_1309 attacker, class_1282 damageSource) {
        class_1297 directEntity = damageSource.method_5526();
        if (directEntity instanceof class_1665 arrow && arrow.method_59958() != null && !arrow.method_59958().method_7960()) {
            return arrow.method_59958();
        }
        return attacker.method_6047();
    }

    /**
     * Checks raw and Curse of Curses levels through hasEnchantment on both hands and all armour,
     * stopping at the first hit.
     */
    private static boolean hasActiveMagnetism(class_1657 player) {
        class_5455 registryAccess = player.method_37908().method_30349();
        if (hasEnchantment(registryAccess, player.method_6047(), MAGNETISM_CURSE)
            || hasEnchantment(registryAccess, player.method_6079(), MAGNETISM_CURSE)) {
            return true;
        }

        for (class_1799 armorStack : player.method_5661()) {
            if (hasEnchantment(registryAccess, armorStack, MAGNETISM_CURSE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a fixed-size step toward the target each call and caps the resulting speed. Example: an
     * item at rest gains 0.12 per tick and, without other forces, reaches the 0.45 cap on its
     * fourth tick. Entities within 0.001 blocks of the target are left alone.
     */
    private static void pullEntityToward(class_1297 entity, class_243 target, double strength, double maxSpeed) {
        class_243 direction = target.method_1020(entity.method_19538());
        double distance = direction.method_1033();
        if (distance <= 0.001) {
            return;
        }

        class_243 pull = direction.method_1029().method_1021(strength);
        class_243 velocity = entity.method_18798().method_1019(pull);
        // Scaling the whole vector keeps the direction while capping the speed.
        if (velocity.method_1033() > maxSpeed) {
            velocity = velocity.method_1029().method_1021(maxSpeed);
        }
        entity.method_18799(velocity);
    }

    /**
     * Level 1 gives 1/3, level 2 gives 2/3 and level 3 or more gives 1.
     */
    private static double fragilityChance(int level) {
        return class_3532.method_15340(level, 0, FRAGILITY_MAX_LEVEL) / (double) FRAGILITY_MAX_LEVEL;
    }

    /**
     * Integer division keeps exact tens here: 10, 20 and 30 for levels 1 to 3.
     */
    private static int fragilityMaxExtraDamage(int level) {
        return FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE * class_3532.method_15340(level, 0, FRAGILITY_MAX_LEVEL)
            / FRAGILITY_MAX_LEVEL;
    }

    /**
     * Reach uses 4 as the Curse of Curses level, so such a stack cuts reach by the full 4 blocks.
     */
    private static int reducedReachLevel(class_5455 registryAccess, class_1657 player) {
        int level = effectiveCurseLevel(registryAccess, player.method_6047(), REDUCED_REACH_CURSE, 4);
        level = Math.max(level, effectiveCurseLevel(registryAccess, player.method_6079(), REDUCED_REACH_CURSE, 4));
        for (class_1799 armorStack : player.method_5661()) {
            level = Math.max(level, effectiveCurseLevel(registryAccess, armorStack, REDUCED_REACH_CURSE, 4));
        }
        return class_3532.method_15340(level, 0, 4);
    }

    /**
     * Matches by identity, so an equal stack elsewhere in the inventory is not treated as worn.
     */
    private static boolean isEquippedArmor(class_1799 stack, class_1309 entity) {
        for (class_1799 armorStack : entity.method_5661()) {
            if (armorStack == stack) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers the wearer's armour value, toughness, knockback resistance, summed enchantment
     * levels on all armour, Mending levels and effect levels into one reduction. Example: armour
     * 20, toughness 8 and enchantment levels totalling 12 give 0.40 + 0.12 + 0.12 = 0.64.
     */
    private static BindingStats bindingStats(class_5455 registryAccess, class_1309 entity) {
        int enchantmentScore = 0;
        int mendingLevels = 0;
        for (class_1799 armorStack : entity.method_5661()) {
            // Every enchantment counts here, curses included, one point per level.
            for (Object2IntMap.Entry<class_6880<class_1887>> enchantmentEntry : class_1890.method_57532(armorStack).method_57539()) {
                enchantmentScore += enchantmentEntry.getIntValue();
            }
            mendingLevels += enchantmentLevel(registryAccess, armorStack, class_1893.field_9101);
        }

        double toughness = entity.method_45325(class_5134.field_23725);
        double knockbackResistance = entity.method_45325(class_5134.field_23718);
        // Each active effect adds its amplifier plus one, so a level II effect counts 2.
        int effectScore = entity.method_6026().stream()
            .mapToInt(effect -> effect.method_5578() + 1)
            .sum();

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

    /**
     * Example: 30 damage on a maximum of 100 is 0.3 missing, which gives 6 steps and a 35% chance.
     * The small epsilon keeps values such as 0.3/0.05, which can come out just under 6, from
     * flooring to 5.
     */
    private static double vanishingChance(class_1799 stack) {
        double missingDurability = (double) stack.method_7919() / stack.method_7936();
        // Steps are capped at 19, so the chance tops out at exactly 100%.
        int steps = class_3532.method_15340((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return class_3532.method_15350(VANISHING_BASE_CHANCE + steps * VANISHING_BONUS_PER_STEP, 0.0, 1.0);
    }

    /**
     * Turns a fractional reduced damage into a random whole number with the same average. Example:
     * 3 damage at 0.4 reduction is 1.8, so 1 point is certain and a second comes 80% of the time.
     */
    private static int reducedDurabilityDamage(int amount, double reduction, class_3218 level) {
        double exactDamage = amount * (1.0 - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        return guaranteedDamage + (level.field_9229.method_43058() < extraDamageChance ? 1 : 0);
    }

    /**
     * At most four rolls of 15%, each repairing one point, so a repair ranges from 0 to 4.
     */
    private static int mendingRepairAmount(int mendingLevels, class_3218 level) {
        int repair = 0;
        for (int i = 0; i < Math.min(mendingLevels, BINDING_MAX_MENDING_REPAIR); i++) {
            if (level.field_9229.method_43058() < BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL) {
                repair++;
            }
        }
        return repair;
    }

    /**
     * Tooltip figure only: 15% per level capped at 100%.
     */
    private static double mendingRepairChance(int mendingLevels) {
        return class_3532.method_15350(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0, 1.0);
    }

    /**
     * Removes the old modifier by id first, so a level of 0 simply clears it. A level above 0 adds
     * minus 1 to minus 4 blocks as a flat value.
     */
    private static void updateReachModifier(class_1324 attribute, class_2960 modifierId, int reducedReachLevel) {
        if (attribute == null) {
            return;
        }

        attribute.method_6200(modifierId);
        if (reducedReachLevel > 0) {
            attribute.method_26835(new class_1322(
                modifierId,
                -class_3532.method_15340(reducedReachLevel, 1, 4),
                class_1322.class_1323.field_6328
            ));
        }
    }

    /**
     * Tooltip variant reading the stack alone, with Curse of Curses counted as level 3; levels
     * above 3 map to no chance.
     */
    private static double backlashChance(class_1799 stack, class_5455 registryAccess) {
        return switch (effectiveCurseLevel(registryAccess, stack, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0;
        };
    }

    /**
     * Combat variant that also counts Curse of Curses armour on the holder through the used-item
     * rule.
     */
    private static double backlashChance(class_1799 stack, class_5455 registryAccess, class_1309 holder) {
        return switch (effectiveUsedItemCurseLevel(registryAccess, stack, holder, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0;
        };
    }

    /**
     * The stronger of the two knockback enchantments on the pulling stack sets the pull boost.
     */
    private static int pullingKnockbackLevel(class_5455 registryAccess, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }

        return Math.max(
            enchantmentLevel(registryAccess, stack, class_1893.field_9121),
            enchantmentLevel(registryAccess, stack, class_1893.field_9116)
        );
    }

    private static double omenCurseChance(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        if (badOmen == null) {
            return 0.0;
        }

        int badOmenLevel = badOmen.method_5578() + 1;
        class_1293 hero = player.method_6112(class_1294.field_18980);
        int heroLevel = hero == null ? 0 : hero.method_5578() + 1;
        return class_3532.method_15350(
            badOmenLevel * BAD_OMEN_CURSE_CHANCE_PER_LEVEL - heroLevel * HERO_CURSE_REDUCTION_PER_LEVEL,
            0.0,
            MAX_OMEN_CURSE_CHANCE
        );
    }

    /**
     * Two rolls below Bad Omen III and three from level III up; without the effect the caller has
     * already returned.
     */
    private static int omenCurseRolls(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        if (badOmen == null) {
            return 0;
        }

        int badOmenLevel = badOmen.method_5578() + 1;
        int rolls = badOmenLevel >= 3 ? MAX_OMEN_CURSES : 2;
        return class_3532.method_15340(rolls, 1, MAX_OMEN_CURSES);
    }

    /**
     * Offering chance from config values: base, plus a bonus per Bad Omen level, minus a cut per
     * Hero level, clamped between 0 and the configured maximum.
     */
    private static double ominousOfferingChance(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        class_1293 hero = player.method_6112(class_1294.field_18980);
        int badOmenLevel = badOmen == null ? 0 : badOmen.method_5578() + 1;
        int heroLevel = hero == null ? 0 : hero.method_5578() + 1;
        return class_3532.method_15350(
            CursesConfig.ominousBaseChance()
                + badOmenLevel * CursesConfig.ominousBadOmenChancePerLevel()
                - heroLevel * CursesConfig.ominousHeroReductionPerLevel(),
            0.0,
            CursesConfig.ominousMaxChance()
        );
    }

    /**
     * Adds one boon to a stack that has a direct curse, has no boon yet, and passes the chance
     * roll. The boon's source records the stack's first direct curse.
     */
    private static void maybeAddCursedBoon(class_1799 stack, class_5455 registryAccess, class_5819 random, double chance, boolean ominous) {
        if (stack == null
            || stack.method_7960()
            || hasCursedBoon(stack)
            || !hasAnyDirectCurse(stack, registryAccess)
            || random.method_43058() >= chance) {
            return;
        }

        CursedBoon boon = createCursedBoon(stack, registryAccess, ominous);
        if (boon == null) {
            return;
        }

        // The fallback is only a default; hasAnyDirectCurse has already ensured a direct curse
        // exists.
        class_5321<class_1887> sourceCurse = firstDirectCurse(stack, registryAccess).orElse(CURSES_CURSE);
        class_9279.method_57452(class_9334.field_49628, stack, tag -> {
            class_2487 boonTag = new class_2487();
            boonTag.method_10582(CURSED_BOON_TYPE_KEY, boon.type());
            boonTag.method_10549(CURSED_BOON_AMOUNT_KEY, boon.amount());
            boonTag.method_10549(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
            boonTag.method_10582(CURSED_BOON_SOURCE_KEY, sourceCurse.method_29177().toString());
            tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, boonTag);
        });
    }

    /**
     * Chooses a boon by item kind, checked in order so books come first and get the weapon boon.
     * Ominous boons double the weapon amount, raise the tool and projectile amounts from 0.10 to
     * 0.15 and add 0.5 armour toughness. Items of any other kind get no boon.
     */
    private static CursedBoon createCursedBoon(class_1799 stack, class_5455 registryAccess, boolean ominous) {
        if (stack.method_31574(class_1802.field_8529) || stack.method_31574(class_1802.field_8598)) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        if (stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764) {
            return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.method_7909() instanceof class_1766) {
            return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.method_7909() instanceof class_1738) {
            return new CursedBoon(CURSED_BOON_ARMOR, 1.0, ominous ? 0.5 : 0.0);
        }
        if (stack.method_7909() instanceof class_1829) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        return null;
    }

    /**
     * Builds the same tag layout that maybeAddCursedBoon writes inline, for boons rebuilt at the
     * anvil.
     */
    private static class_2487 cursedBoonTag(CursedBoon boon, String source) {
        class_2487 boonTag = new class_2487();
        boonTag.method_10582(CURSED_BOON_TYPE_KEY, boon.type());
        boonTag.method_10549(CURSED_BOON_AMOUNT_KEY, boon.amount());
        boonTag.method_10549(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
        boonTag.method_10582(CURSED_BOON_SOURCE_KEY, source);
        return boonTag;
    }

    /**
     * Sums the boons on all worn armour into one armour modifier and one toughness modifier; two
     * ominous pieces give +2 armour and +1 toughness.
     */
    private static void updateCursedBoonArmorModifiers(class_1657 player) {
        double armor = 0.0;
        double toughness = 0.0;
        for (class_1799 armorStack : player.method_5661()) {
            CursedBoon boon = cursedBoon(armorStack);
            if (boon == null || !boon.type().equals(CURSED_BOON_ARMOR)) {
                continue;
            }
            armor += boon.amount();
            toughness += boon.toughness();
        }

        updateAttributeModifier(player.method_5996(class_5134.field_23724), CURSED_BOON_ARMOR_MODIFIER_ID, armor);
        updateAttributeModifier(player.method_5996(class_5134.field_23725), CURSED_BOON_TOUGHNESS_MODIFIER_ID, toughness);
    }

    /**
     * Remove-then-add keeps one modifier per id. Amounts of zero or less leave the attribute
     * without it.
     */
    private static void updateAttributeModifier(class_1324 attribute, class_2960 modifierId, double amount) {
        if (attribute == null) {
            return;
        }

        attribute.method_6200(modifierId);
        if (amount > 0.0) {
            attribute.method_26835(new class_1322(modifierId, amount, class_1322.class_1323.field_6328));
        }
    }

    private static boolean hasAnyDirectCurse(class_1799 stack, class_5455 registryAccess) {
        return firstDirectCurse(stack, registryAccess).isPresent();
    }

    /**
     * Vanishing and Binding are checked before the ordered list, so a stack with both always
     * reports Vanishing. Only real levels count here, so a Curse of Curses stack reports that
     * curse and not the ones it stands for.
     */
    private static Optional<class_5321<class_1887>> firstDirectCurse(class_1799 stack, class_5455 registryAccess) {
        if (stack == null || stack.method_7960() || registryAccess == null) {
            return Optional.empty();
        }

        if (enchantmentLevel(registryAccess, stack, class_1893.field_9109) > 0) {
            return Optional.of(class_1893.field_9109);
        }
        if (enchantmentLevel(registryAccess, stack, class_1893.field_9113) > 0) {
            return Optional.of(class_1893.field_9113);
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    private static boolean hasCursedBoon(class_1799 stack) {
        return cursedBoonTag(stack) != null;
    }

    /**
     * Reads the custom data, or the empty default, and returns the boon compound, or null when the
     * key is absent.
     */
    private static class_2487 cursedBoonTag(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }

        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        return tag.method_10545(CURSED_BOON_CUSTOM_DATA_KEY) ? tag.method_10562(CURSED_BOON_CUSTOM_DATA_KEY) : null;
    }

    /**
     * Missing fields inside a present compound read as the tag's defaults, so a boon is still
     * built from partial data.
     */
    private static CursedBoon cursedBoon(class_1799 stack) {
        class_2487 tag = cursedBoonTag(stack);
        if (tag == null) {
            return null;
        }

        return new CursedBoon(
            tag.method_10558(CURSED_BOON_TYPE_KEY),
            tag.method_10574(CURSED_BOON_AMOUNT_KEY),
            tag.method_10574(CURSED_BOON_TOUGHNESS_KEY)
        );
    }

    /**
     * Tool and projectile amounts are shown as percentages and weapon and armour values with one
     * decimal; an unknown type gives an empty text.
     */
    private static class_2561 cursedBoonDescription(CursedBoon boon) {
        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return class_2561.method_43469("tooltip.cursesrevamped.cursed_boon.weapon", format(boon.amount()));
        }
        if (boon.type().equals(CURSED_BOON_TOOL)) {
            return class_2561.method_43469("tooltip.cursesrevamped.cursed_boon.tool", percent(boon.amount()));
        }
        if (boon.type().equals(CURSED_BOON_ARMOR)) {
            return class_2561.method_43469("tooltip.cursesrevamped.cursed_boon.armor", format(boon.amount()), format(boon.toughness()));
        }
        if (boon.type().equals(CURSED_BOON_PROJECTILE)) {
            return class_2561.method_43469("tooltip.cursesrevamped.cursed_boon.projectile", percent(boon.amount()));
        }
        return class_2561.method_43470("");
    }

    /**
     * Weapon and armour boons are folded into the existing stat lines where possible, and any
     * other case gets a separate line; the return value tells appendTooltip whether the boon was
     * shown.
     */
    private static boolean showCursedBoonInNormalTooltip(List<class_2561> tooltip, CursedBoon boon) {
        if (boon == null) {
            return false;
        }

        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return replaceTooltipStatAmount(tooltip, "Attack Damage", boon.amount(), false)
                || addVisibleBoonLine(tooltip, boon);
        }
        if (boon.type().equals(CURSED_BOON_ARMOR)) {
            boolean changed = replaceTooltipStatAmount(tooltip, "Armor Toughness", boon.toughness(), false);
            // Armour lines that contain "Toughness" are skipped here so the toughness line is not
            // counted twice.
            changed |= replaceTooltipStatAmount(tooltip, "Armor", boon.amount(), true);
            return changed || addVisibleBoonLine(tooltip, boon);
        }
        return addVisibleBoonLine(tooltip, boon);
    }

    private static boolean addVisibleBoonLine(List<class_2561> tooltip, CursedBoon boon) {
        tooltip.add(
            class_2561.method_43470("Ominous boon: ")
                .method_10852(cursedBoonDescription(boon))
                .method_27692(class_124.field_1077)
        );
        return true;
    }

    /**
     * Adds the bonus to the first tooltip line containing the stat name and rewrites it. Example:
     * "+7 Attack Damage" with 0.5 becomes "7.5 Attack Damage". A matching line with no number ends
     * the search with false, as does a bonus of zero or less.
     */
    private static boolean replaceTooltipStatAmount(List<class_2561> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
        if (bonus <= 0.0) {
            return false;
        }

        for (int i = 0; i < tooltip.size(); i++) {
            String line = tooltip.get(i).getString();
            // Lines are matched by their literal text, so only tooltips that contain this exact
            // wording are rewritten.
            if (!line.contains(statName) || (rejectToughnessLine && line.contains("Toughness"))) {
                continue;
            }

            Double amount = firstNumber(line);
            if (amount == null) {
                return false;
            }

            tooltip.set(
                i,
                class_2561.method_43470(format(amount + bonus) + " " + statName).method_27692(class_124.field_1077)
            );
            return true;
        }
        return false;
    }

    /**
     * Takes the first run that starts with a digit, sign or dot and continues with digits and dots
     * only. "+2.5 Armor" gives 2.5, and a lone sign fails to parse and yields null.
     */
    private static Double firstNumber(String line) {
        int start = -1;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.') {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return null;
        }

        int end = start + 1;
        while (end < line.length()) {
            char c = line.charAt(end);
            if (!((c >= '0' && c <= '9') || c == '.')) {
                break;
            }
            end++;
        }

        try {
            return Double.parseDouble(line.substring(start, end));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Weighted pick: a value below the total weight is drawn, then each candidate's weight is
     * subtracted until the value falls below zero. Example: weights 10, 5 and 1 with a draw of 12
     * select the second. An empty list or zero total weight gives empty.
     */
    private static Optional<class_1889> pickWeightedCurse(class_5819 random, List<class_1889> candidates) {
        int totalWeight = candidates.stream()
            .mapToInt(candidateEnchant -> candidateEnchant.field_9093.comp_349().method_58445())
            .sum();

        if (totalWeight <= 0) {
            return Optional.empty();
        }

        int selectedWeight = random.method_43048(totalWeight);
        for (class_1889 candidate : candidates) {
            selectedWeight -= candidate.field_9093.comp_349().method_58445();
            if (selectedWeight < 0) {
                return Optional.of(candidate);
            }
        }

        return Optional.empty();
    }

    /**
     * These two curses are only kept out of generated loot; they can still come from enchanting.
     */
    private static boolean isHiddenFromGeneratedLoot(class_6880<class_1887> enchantment) {
        return enchantment.method_40225(BLINDNESS_CURSE) || enchantment.method_40225(SOULBINDING_CURSE);
    }

    private static boolean hasEnchantment(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        return effectiveCurseLevel(registryAccess, stack, enchantment, 1) > 0;
    }

    /**
     * Returns the real level when there is one. A missing curse listed in CURSES_FROM_CURSES falls
     * back to curseOfCursesLevel if the stack carries Curse of Curses. Example: a stack with only
     * Curse of Curses returns 4 for Fire when 4 is passed and 3 for Mercy when 3 is passed.
     */
    private static int effectiveCurseLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment, int curseOfCursesLevel) {
        int level = enchantmentLevel(registryAccess, stack, enchantment);
        if (level > 0 || enchantment.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(enchantment)) {
            return level;
        }
        return enchantmentLevel(registryAccess, stack, CURSES_CURSE) > 0 ? curseOfCursesLevel : 0;
    }

    /**
     * Resolves the key to its registry entry and reads the stack's enchantment level for it; empty
     * or null stacks give 0.
     */
    private static int enchantmentLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        class_6880<class_1887> holder = registryAccess.method_30530(class_7924.field_41265).method_40290(enchantment);
        return class_1890.method_57532(stack).method_57536(holder);
    }

    /**
     * Builds a key in the enchantment registry under MOD_ID.
     */
    private static class_5321<class_1887> curse(String path) {
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60655(MOD_ID, path));
    }

    /**
     * Rounds to whole percent, so 0.175 shows as 18%.
     */
    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Snapshot from bindingStats for one call; damageReduction is already clamped to 0..0.8 and
     * the other fields are shown in the tooltip as gathered.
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

    /**
     * Decoded form of a boon tag. type picks how amount is used, and toughness only matters for
     * armour boons.
     */
    private record CursedBoon(String type, double amount, double toughness) {
    }
}

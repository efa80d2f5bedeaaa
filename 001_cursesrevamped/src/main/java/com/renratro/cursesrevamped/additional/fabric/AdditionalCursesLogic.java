/*
 * Implements the hooks for a set of curse enchantments as static entry points that the rest of the
 * mod calls on durability loss, damage, ticks, enchanting, loot generation, anvils and tooltips.
 * Curse presence is resolved in layers: enchantmentLevel reads one stack, effectiveCurseLevel lets
 * CURSES_CURSE on that stack count for every key in CURSES_FROM_CURSES, and the worn, held and
 * active helpers widen this to an entity's equipment. Tooltips hide, scramble or fake curse names
 * according to the discovery and reveal state read through CursesSharedApi, and the research
 * button charges levels and lapis that scale with nearby bookshelves. The only static state that
 * changes after class setup is two UUID-keyed maps, holding Dead Wings shutdown countdowns and
 * Psychosis trigger times, which the tick methods create and clear.
 */
package com.renratro.cursesrevamped.additional.fabric;

import com.renratro.cursesrevamped.additional.fabric.curses.CurseModuleRegistry;
import com.renratro.cursesrevamped.fabric.CursesSharedApi;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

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
import net.minecraft.class_1676;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1766;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1836;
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
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9636;

/**
 * Cannot be instantiated (private constructor); every method and field is static, so callers reach
 * it only through the public static hooks.
 */
public final class AdditionalCursesLogic {
    private static final String MOD_ID = "cursesrevamped_additional";
    /**
     * While this stays false, debugActionBar sends nothing, though callers still build their
     * message text; the few messages sent straight through method_7353 (vanishing loss, binding,
     * soulbinding, research) are shown regardless.
     */
    private static final boolean DEBUG_ACTION_BAR_MESSAGES = false;
    /**
     * Registry keys in the MOD_ID namespace; they hold no enchantment data themselves and are
     * resolved against the live registry on every enchantmentLevel call.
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
    private static final class_5321<class_1887> COUNTERFEIT_CURSE = curse("counterfeit_curse");
    private static final class_5321<class_1887> CROSSED_WIRES_CURSE = curse("crossed_wires_curse");
    private static final class_5321<class_1887> DEAD_WINGS_CURSE = curse("dead_wings_curse");
    private static final class_5321<class_1887> MERCY_CURSE = curse("mercy_curse");
    private static final class_5321<class_1887> MAGNETISM_CURSE = curse("magnetism_curse");
    private static final class_5321<class_1887> UNCONTROLLED_AIM_CURSE = curse("uncontrolled_aim_curse");
    private static final class_5321<class_1887> WAYWARD_PROJECTILES_CURSE = curse("wayward_projectiles_curse");
    private static final class_5321<class_1887> PSYCHOSIS_CURSE = curse("psychosis_curse");

    /**
     * Item tags in the MOD_ID namespace, read only by the fake display rules to decide which kind
     * of stack a fake enchantment name suits.
     */
    private static final class_6862<class_1792> WEAPON_ITEMS = itemTag("weapon");
    private static final class_6862<class_1792> RANGED_ITEMS = itemTag("ranged");
    private static final class_6862<class_1792> ARMOR_ITEMS = itemTag("armor");
    private static final class_6862<class_1792> HEAD_ARMOR_ITEMS = itemTag("head_armor");
    private static final class_6862<class_1792> LOWER_ARMOR_ITEMS = itemTag("lower_armor");
    private static final class_6862<class_1792> FLIGHT_ITEMS = itemTag("flight");
    /**
     * Must stay below the curse keys and item tags: fakeDisplayRules reads them during class
     * initialisation, and List.of inside the rule builders rejects null, so declaring this earlier
     * would make class setup fail.
     */
    private static final Map<class_5321<class_1887>, FakeDisplayRule> FAKE_DISPLAY_RULES = fakeDisplayRules();

    /**
     * Fixed modifier ids let the tick methods remove and re-add the same modifier, so a modifier
     * is replaced per call instead of piling up.
     */
    private static final class_2960 REDUCED_BLOCK_REACH_MODIFIER_ID = class_2960.method_60655(MOD_ID, "reduced_block_reach");
    private static final class_2960 REDUCED_ENTITY_REACH_MODIFIER_ID = class_2960.method_60655(MOD_ID, "reduced_entity_reach");
    private static final class_2960 COUNTERFEIT_ARMOR_MODIFIER_ID = class_2960.method_60655(MOD_ID, "counterfeit_armor");
    private static final class_2960 COUNTERFEIT_TOUGHNESS_MODIFIER_ID = class_2960.method_60655(MOD_ID, "counterfeit_toughness");
    private static final class_2960 CURSED_BOON_ARMOR_MODIFIER_ID = class_2960.method_60655(MOD_ID, "cursed_boon_armor");
    private static final class_2960 CURSED_BOON_TOUGHNESS_MODIFIER_ID = class_2960.method_60655(MOD_ID, "cursed_boon_toughness");
    /**
     * Vanishing chance is 5% plus 5% per full 5% of durability lost, e.g. a stack half used up has
     * 10 steps and a 55% chance; at 95% lost the 19-step cap reaches 100%.
     */
    private static final double VANISHING_BASE_CHANCE = 0.05;
    private static final double VANISHING_STEP_SIZE = 0.05;
    private static final double VANISHING_BONUS_PER_STEP = 0.05;
    /**
     * Binding sums weighted armor, toughness, enchantment levels, knockback resistance and effect
     * levels across the wearer; e.g. armor 20, toughness 8 and 10 enchantment levels give 0.40 +
     * 0.12 + 0.10 = 0.62 before the 0.80 cap.
     */
    private static final double BINDING_ARMOR_REDUCTION = 0.02;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.10;
    private static final double BINDING_EFFECT_REDUCTION = 0.01;
    private static final double BINDING_MAX_REDUCTION = 0.80;
    /**
     * Each Mending level on worn armor gives one 15% roll for a single point of repair, with at
     * most four rolls per call.
     */
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;
    private static final double ECHOES_EXTRA_DAMAGE_CHANCE = 0.20;
    /**
     * Backlash reflection chance per curse level 1 to 3; other levels give no chance.
     */
    private static final double BACKLASH_LEVEL_1_CHANCE = 0.08;
    private static final double BACKLASH_LEVEL_2_CHANCE = 0.17;
    private static final double BACKLASH_LEVEL_3_CHANCE = 0.25;
    /**
     * Hunger turns each point of durability damage into two food points taken from the player.
     */
    private static final int HUNGER_FOOD_COST_PER_DURABILITY = 2;
    private static final int BLINDNESS_DURATION_TICKS = 60;
    /**
     * Pulling strength grows with knockback level and both caps are reached at level 4: 1.15 + 4 ×
     * 0.65 = 3.75 and 0.18 + 4 × 0.05 = 0.38.
     */
    private static final double PULLING_STRENGTH = 1.15;
    private static final double PULLING_KNOCKBACK_STRENGTH_PER_LEVEL = 0.65;
    private static final double PULLING_MAX_STRENGTH = 3.75;
    private static final double PULLING_UPWARD_BOOST = 0.18;
    private static final double PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL = 0.05;
    private static final double PULLING_MAX_UPWARD_BOOST = 0.38;
    /**
     * Fragility triggers with chance level/3 and adds up to 10, 20 or 30 extra damage at levels 1,
     * 2 and 3.
     */
    private static final int FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE = 30;
    private static final int FRAGILITY_MAX_LEVEL = 3;
    /**
     * Concrete Legs adds one block to fall distance and then multiplies the fall damage multiplier
     * by 1.5.
     */
    private static final double CONCRETE_LEGS_EXTRA_FALL_DISTANCE = 1.0;
    private static final float CONCRETE_LEGS_DAMAGE_MULTIPLIER = 1.5F;
    /**
     * Bad Omen gives 20% per level, Hero reduces it by 15% per level, capped at 75%; each further
     * roll is scaled by 0.65, e.g. 0.60, 0.39, 0.2535 for level 3 without Hero.
     */
    private static final double BAD_OMEN_CURSE_CHANCE_PER_LEVEL = 0.20;
    private static final double HERO_CURSE_REDUCTION_PER_LEVEL = 0.15;
    private static final double MAX_OMEN_CURSE_CHANCE = 0.75;
    private static final double EXTRA_OMEN_CURSE_CHANCE_DECAY = 0.65;
    private static final int MAX_OMEN_CURSES = 3;
    /**
     * The Bad Omen curse effect lasts 220 ticks per refresh and gains a level every 6000 ticks of
     * player.field_6012, up to level 5.
     */
    private static final int BAD_OMEN_CURSE_DURATION_TICKS = 220;
    private static final int BAD_OMEN_CURSE_TICKS_PER_LEVEL = 6000;
    private static final int BAD_OMEN_CURSE_MAX_LEVEL = 5;
    /**
     * Fire, projectile and explosion curses add 15% damage per level for matching damage,
     * Vulnerability 5% per level for all damage.
     */
    private static final double PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.15;
    private static final double VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.05;
    /**
     * Ignite, stagger and jolt chances all start at 4% and add 4% per level, e.g. 8% at level 1
     * and 20% at level 4.
     */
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
    /**
     * Mercy triggers with 15% per level up to level 3 (45%) and leaves the target at 1.0 health.
     */
    private static final int MERCY_MAX_LEVEL = 3;
    private static final double MERCY_CHANCE_PER_LEVEL = 0.15;
    private static final double MERCY_SURVIVAL_HEALTH = 1.0;
    /**
     * Magnetism pulls entities within 10 blocks and steers arrows within 24; items are pulled
     * harder (0.20) than other entities (0.10), and each kind has its own speed cap.
     */
    private static final double MAGNETISM_RADIUS = 10.0;
    private static final double MAGNETISM_ARROW_RADIUS = 24.0;
    private static final double MAGNETISM_ITEM_STRENGTH = 0.20;
    private static final double MAGNETISM_ENTITY_STRENGTH = 0.10;
    private static final double MAGNETISM_ARROW_HOMING = 0.82;
    private static final double MAGNETISM_ITEM_MAX_SPEED = 0.85;
    private static final double MAGNETISM_ENTITY_MAX_SPEED = 1.15;
    private static final double MAGNETISM_ARROW_MAX_SPEED = 3.80;
    /**
     * Each non-empty loot slot has an 18% roll, at most two stacks per container are cursed, and a
     * picked CURSES_CURSE is kept only on a further 25% roll.
     */
    private static final double GENERATED_LOOT_CURSE_CHANCE = 0.18;
    private static final int GENERATED_LOOT_MAX_CURSED_STACKS = 2;
    private static final double CURSE_OF_CURSES_SELECTION_CHANCE = 0.25;
    /**
     * A gliding player fails with 0.2% per call, about once per 500 calls on average, and stays
     * grounded for 20 to 200 calls.
     */
    private static final double DEAD_WINGS_FAILURE_CHANCE_PER_TICK = 0.002;
    private static final int DEAD_WINGS_MIN_SHUTDOWN_TICKS = 20;
    private static final int DEAD_WINGS_MAX_SHUTDOWN_TICKS = 200;
    /**
     * Half of item and curse pairs, chosen by hash, show a fake enchantment name instead of the
     * unknown-curse text.
     */
    private static final int FAKE_CURSE_CHANCE_PERCENT = 50;
    /**
     * Shared by handleResearchButton and researchButtonId so the screen and the menu handler agree
     * on which button press means research.
     */
    private static final int RESEARCH_BUTTON_ID = 3;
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
     * Base research costs: books are cheaper than other items, and adjustedResearchCost raises
     * both costs when fewer than 15 bookshelves are counted.
     */
    private static final int BOOK_RESEARCH_LEVEL_COST = 5;
    private static final int BOOK_RESEARCH_LAPIS_COST = 2;
    private static final int ITEM_RESEARCH_LEVEL_COST = 12;
    private static final int ITEM_RESEARCH_LAPIS_COST = 4;
    private static final int MAX_RESEARCH_BOOKSHELVES = 15;
    /**
     * Boolean in the stack's custom data, written by markAnvilFakeDisplay and read by
     * hasAnvilFakeDisplay to keep forcing fake names after the anvil.
     */
    private static final String ANVIL_FAKE_CUSTOM_DATA_KEY = "CursesRevampedAnvilFake";

    /**
     * The order matters: tooltip, debug and research scans walk this list, so firstUnknownCurse
     * researches curses in this sequence, and the same list is handed to CursesSharedApi and to
     * maybeAddCursedBoon.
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
        COUNTERFEIT_CURSE,
        CROSSED_WIRES_CURSE,
        DEAD_WINGS_CURSE,
        MERCY_CURSE,
        MAGNETISM_CURSE,
        UNCONTROLLED_AIM_CURSE,
        WAYWARD_PROJECTILES_CURSE,
        PSYCHOSIS_CURSE
    );
    /**
     * Equal to DISCOVERY_ORDER without CURSES_CURSE; these are the curses that CURSES_CURSE on a
     * stack makes count as present in effectiveCurseLevel.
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
        COUNTERFEIT_CURSE,
        CROSSED_WIRES_CURSE,
        DEAD_WINGS_CURSE,
        MERCY_CURSE,
        MAGNETISM_CURSE,
        UNCONTROLLED_AIM_CURSE,
        WAYWARD_PROJECTILES_CURSE,
        PSYCHOSIS_CURSE
    );
    private static final Map<class_5321<class_1887>, Integer> DISCOVERY_BITS = discoveryBits();
    /**
     * Remaining shutdown calls per player; tickDeadWings counts an entry down, removes it at zero
     * and removes it when the player no longer carries the curse.
     */
    private static final Map<UUID, Integer> DEAD_WINGS_SHUTDOWNS = new LinkedHashMap<>();
    /**
     * Game time at which each player's next Psychosis chat line is due; tickPsychosisCurse removes
     * the entry when the helmet curse or config switch is off.
     */
    private static final Map<UUID, Long> PSYCHOSIS_NEXT_TRIGGERS = new LinkedHashMap<>();

    private AdditionalCursesLogic() {
    }

    /**
     * Hands DISCOVERY_ORDER and the appendDebugItem callback to CursesSharedApi so shared
     * discovery and debug output include these curses.
     */
    public static void registerSharedApi() {
        CursesSharedApi.registerDiscoveryEntries(DISCOVERY_ORDER);
        CursesSharedApi.registerDebugProvider(AdditionalCursesLogic::appendDebugItem);
    }

    private static void debugActionBar(class_3222 player, class_2561 message) {
        if (DEBUG_ACTION_BAR_MESSAGES) {
            player.method_7353(message, true);
        }
    }

    /**
     * Runs three steps in order: Fragility may add damage, Binding on worn armor reduces the
     * running total including that extra, and Hunger then pays the whole remainder in food and
     * returns 0. E.g. amount 3 with a 0.66 Binding reduction gives 1.02, so 1 point with a 2%
     * chance of 2, which Hunger turns into 2 food.
     */
    public static int reduceBindingDamage(class_1799 stack, int amount, class_3218 level, class_1309 entity) {
        if (amount <= 0 || entity == null) {
            return amount;
        }

        int adjustedAmount = amount;
        // Uses the held-item level, so a worn CURSES_CURSE can also make a plain held stack count
        // as Fragility level 3.
        int fragilityLevel = effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && level.field_9229.method_43058() < fragilityChance(fragilityLevel)) {
            // The bound is the level's maximum plus one; the drawn amount is added on top of the
            // incoming damage.
            int extraDamage = level.field_9229.method_43048(fragilityMaxExtraDamage(fragilityLevel) + 1);
            adjustedAmount += extraDamage;
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Fragility added " + extraDamage + " durability damage."));
            }
        }
        // Binding only applies when this exact stack object is one of the wearer's worn stacks, so
        // copies or held items are not reduced.
        if (hasEnchantment(level.method_30349(), stack, class_1893.field_9113) && isEquippedArmor(stack, entity)) {
            BindingStats stats = bindingStats(level.method_30349(), entity);
            // Fractional damage left after the reduction is turned into a chance of one more point
            // by reducedDurabilityDamage.
            int reducedAmount = reducedDurabilityDamage(adjustedAmount, stats.damageReduction(), level);
            if (entity instanceof class_3222 player && reducedAmount < adjustedAmount) {
                debugActionBar(player, class_2561.method_43470("Binding combined armor: " + percent(stats.damageReduction())
                    + " reduction blocked " + (adjustedAmount - reducedAmount) + " durability."));
            }
            adjustedAmount = reducedAmount;
        }

        // Skipped for players whose method_31549().field_7477 is set and for non-player entities,
        // which take the durability damage normally.
        if (effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, HUNGER_CURSE, 1) > 0
            && entity instanceof class_3222 player
            && !player.method_31549().field_7477) {
            int foodCost = adjustedAmount * HUNGER_FOOD_COST_PER_DURABILITY;
            // Food is clamped to 0..20, so a large cost empties the bar but the durability is
            // still fully absorbed.
            player.method_7344().method_7580(class_3532.method_15340(player.method_7344().method_7586() - foodCost, 0, 20));
            debugActionBar(player, class_2561.method_43470("Hunger consumed " + foodCost + " food instead of " + adjustedAmount + " durability."));
            return 0;
        }

        return adjustedAmount;
    }

    /**
     * Repair draws on the Mending levels summed across all worn pieces, not just this stack, and
     * applies only to this stack when it is worn and carries field_9113.
     */
    public static void repairBindingFromMending(class_1799 stack, class_3218 level, class_1309 entity) {
        if (entity == null || stack.method_7960() || !stack.method_7986() || !hasEnchantment(level.method_30349(), stack, class_1893.field_9113) || !isEquippedArmor(stack, entity)) {
            return;
        }

        int mendingLevels = bindingStats(level.method_30349(), entity).mendingLevels();
        if (mendingLevels <= 0) {
            return;
        }
        // mendingRepairAmount rolls once per level up to four, so the result is 0 to 4 points.
        int repair = mendingRepairAmount(mendingLevels, level);
        if (repair <= 0) {
            return;
        }

        int oldDamage = stack.method_7919();
        // Damage is floored at 0, so the repaired amount reported below can be less than the
        // rolled repair.
        stack.method_7974(Math.max(0, stack.method_7919() - repair));
        int repaired = oldDamage - stack.method_7919();
        if (repaired > 0 && entity instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Binding drew on Mending and repaired " + repaired + " durability."));
        }
    }

    /**
     * The roll survives only when it is strictly above the chance; at 100% the roll can never
     * exceed it, so the stack is consumed. The consume message bypasses debugActionBar and is sent
     * to server players whatever the debug flag.
     */
    public static void tryVanishingDurabilityLoss(class_1799 stack, int durabilityLost, class_3218 level, class_1309 entity) {
        if (durabilityLost <= 0 || stack.method_7960() || !stack.method_7963() || effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, class_1893.field_9109, 1) <= 0) {
            return;
        }

        // The chance depends on how much durability the stack has already lost, so heavily worn
        // items vanish more often.
        double chance = vanishingChance(stack);
        if (level.field_9229.method_43058() > chance) {
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }
        // The stack is emptied in place with method_7939(0); callers that still hold the reference
        // see the change.
        stack.method_7939(0);
        if (entity instanceof class_3222 player) {
            player.method_7353(class_2561.method_43470("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    /**
     * Echoes adds exactly one more point of damage with a 20% chance, independent of how much
     * durability was lost.
     */
    public static void tryAdditionalCursesAfterDurabilityLoss(class_1799 stack, int durabilityLost, class_3218 level, class_1309 entity) {
        if (durabilityLost <= 0 || stack.method_7960() || !stack.method_7963()) {
            return;
        }

        if (effectiveHeldItemCurseLevel(level.method_30349(), stack, entity, ECHOES_CURSE, 1) > 0 && level.field_9229.method_43058() < ECHOES_EXTRA_DAMAGE_CHANCE) {
            stack.method_7974(stack.method_7919() + 1);
            if (entity instanceof class_3222 player) {
                debugActionBar(player, class_2561.method_43470("Echoes repeats the durability damage."));
            }
            // If the extra point reaches or passes the maximum, method_7934(1) is applied so the
            // break is handled here rather than left at full damage.
            if (stack.method_7919() >= stack.method_7936()) {
                stack.method_7934(1);
            }
        }
    }

    /**
     * Because hasEnchantment goes through effectiveCurseLevel, a stack with only CURSES_CURSE also
     * reports Soulbinding; the same holds for Backlash and Pulling below.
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
     * Checks both held stacks and then the worn stacks, returning on the first hit; CURSES_CURSE
     * on any of them also counts.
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
     * A CURSES_CURSE carrier with no direct Uncontrolled Aim counts as level 4 here, the highest
     * level these hooks use.
     */
    public static int uncontrolledAimLevel(class_1657 player) {
        if (player == null) {
            return 0;
        }
        return activeCurseLevel(player, UNCONTROLLED_AIM_CURSE, 4);
    }

    private static double randomRange(class_5819 random, double min, double max) {
        return min + (random.method_43058() * (max - min));
    }

    /**
     * All launch-time projectile changes are delegated to CurseModuleRegistry.onProjectileLaunch.
     */
    public static void randomizeProjectile(class_1676 projectile) {
        CurseModuleRegistry.onProjectileLaunch(projectile);
    }

    /**
     * Acts only in a level whose field_9236 flag is clear and only for projectiles owned by a
     * class_1657; other owners keep their flight path.
     */
    public static void randomizeWaywardProjectile(class_1676 projectile) {
        if (projectile == null || projectile.method_37908().field_9236 || !(projectile.method_24921() instanceof class_1657 player)) {
            return;
        }
        int curseLevel = activeCurseLevel(player, WAYWARD_PROJECTILES_CURSE, 4);
        if (curseLevel <= 0) {
            return;
        }
        class_243 velocity = projectile.method_18798();
        // A velocity this small gives no usable direction to mix with, so the projectile is left
        // alone.
        if (velocity.method_1027() <= 0.0001) {
            return;
        }

        class_5819 random = player.method_59922();
        class_243 originalDirection = velocity.method_1029();
        // Three independent method_43059 draws, scaled to unit length, give a random direction in
        // space.
        class_243 randomDirection = new class_243(
            random.method_43059(),
            random.method_43059(),
            random.method_43059()
        ).method_1029();
        // Share of random direction by level: 1 → 0.20, 2 → 0.40, 3 → 0.60, 4 → 0.80; the 0.85 cap
        // is not reached by levels up to 4.
        double deviation = Math.min(0.85, 0.20 + (curseLevel - 1) * 0.20);
        class_243 direction = originalDirection.method_1021(1.0 - deviation)
            .method_1019(randomDirection.method_1021(deviation))
            .method_1029();
        // The mixed direction is rescaled to the old speed, so only the aim changes, not how fast
        // the projectile travels.
        projectile.method_18799(direction.method_1021(velocity.method_1033()));
        // field_6037 is set after changing velocity, as pullOwnerToTarget also does.
        projectile.field_6037 = true;
    }

    /**
     * Returning true tells the caller to stop the drop. For a server player the stack is first put
     * back into the inventory with method_7394; other players get true without that step.
     */
    public static boolean blockSoulboundDrop(class_1657 player, class_1799 stack) {
        if (player == null || stack == null || stack.method_7960()) {
            return false;
        }

        if (hasSoulbinding(stack, player.method_37908().method_30349())) {
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43470("Soulbinding prevents this item from leaving your inventory."), true);
                // With no room to take it back, the item drops after all rather than being lost.
                if (!serverPlayer.method_31548().method_7394(stack)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Blocks removal only for the exact worn stack object carrying field_9113; the message goes to
     * server players but the result is the same for any player.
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
     * Equips the enchanted result straight away when it carries a curse the player can see. If the
     * target slot already holds a field_9113 stack, nothing moves and the player is told why.
     */
    public static void autoEquipCursedEnchantingResult(class_1657 player, class_1799 enchantedStack) {
        if (!(player instanceof class_3222 serverPlayer) || enchantedStack == null || enchantedStack.method_7960()) {
            return;
        }
        // hasVisibleCurse checks discovery and reveal state, so curses the player has not learned
        // do not trigger the equip.
        if (!hasVisibleCurse(serverPlayer, enchantedStack, class_1836.field_41070, serverPlayer.method_37908().method_30349())) {
            return;
        }

        // method_32326 picks the slot for the stack; one slot value (field_6171) is swapped for
        // field_6173 before equipping.
        class_1304 slot = player.method_32326(enchantedStack);
        if (slot == class_1304.field_6171) {
            slot = class_1304.field_6173;
        }

        class_1799 previousStack = player.method_6118(slot);
        if (!previousStack.method_7960() && hasEnchantment(serverPlayer.method_37908().method_30349(), previousStack, class_1893.field_9113)) {
            serverPlayer.method_7353(class_2561.method_43470("Curse of Binding holds your current " + slot.method_5923() + " in place."), true);
            return;
        }

        // The copy must be taken before the source is zeroed, otherwise the equipped stack would
        // be empty.
        class_1799 cursedStack = enchantedStack.method_7972();
        enchantedStack.method_7939(0);
        player.method_5673(slot, cursedStack);
        // The displaced stack goes back into the inventory, or is dropped with method_7328 when it
        // does not fit, so it is not lost.
        if (!previousStack.method_7960() && !player.method_31548().method_7394(previousStack)) {
            player.method_7328(previousStack, false);
        }
        serverPlayer.method_7353(class_2561.method_43470("The curse binds the enchanted item to your " + slot.method_5923() + "."), true);
    }

    /**
     * The boon is added before the auto-equip step, so the stack that ends up equipped already
     * carries it.
     */
    public static void afterEnchantingResult(class_1657 player, class_1799 enchantedStack, boolean ominousOffering) {
        if (!(player instanceof class_3222 serverPlayer) || enchantedStack == null || enchantedStack.method_7960()) {
            return;
        }

        class_5455 registryAccess = serverPlayer.method_37908().method_30349();
        // Ominous offerings use their own configured boon chance; ordinary results use the normal
        // one.
        double boonChance = ominousOffering
            ? com.renratro.cursesrevamped.fabric.CursesConfig.ominousCursedBoonChance()
            : com.renratro.cursesrevamped.fabric.CursesConfig.normalCursedBoonChance();
        maybeAddCursedBoon(enchantedStack, registryAccess, serverPlayer.method_59922(), boonChance, ominousOffering);
        autoEquipCursedEnchantingResult(player, enchantedStack);
    }

    /**
     * Tags the stack once if any curse on it has a fake display for this kind of stack; the first
     * match in DISCOVERY_ORDER ends the scan, and nothing happens while the alwaysFakeAnvilCurses
     * option is off.
     */
    public static void markAnvilFakeDisplay(class_1799 stack, class_5455 registryAccess) {
        if (stack == null || stack.method_7960() || !CursesConfig.alwaysFakeAnvilCurses()) {
            return;
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            // Uses the direct level, so a curse implied only by CURSES_CURSE does not cause
            // marking.
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && fakeCurseDisplay(curse, stack).isPresent()) {
                class_9279.method_57452(
                    class_9334.field_49628,
                    stack,
                    tag -> tag.method_10556(ANVIL_FAKE_CUSTOM_DATA_KEY, true)
                );
                return;
            }
        }
    }

    /**
     * Kept as a thin wrapper so callers of this class need not reach into CursesSharedApi.
     */
    public static void transferCursedBoonFromAnvil(class_1799 left, class_1799 right, class_1799 result, class_5455 registryAccess) {
        CursesSharedApi.transferCursedBoonFromAnvil(left, right, result, registryAccess);
    }

    /**
     * Any worn or held Concrete Legs source, including CURSES_CURSE, adds the extra distance;
     * without one the input passes through unchanged.
     */
    public static double concreteLegsFallDistance(class_1309 entity, double fallDistance) {
        return hasActiveCurse(entity, CONCRETE_LEGS_CURSE) ? fallDistance + CONCRETE_LEGS_EXTRA_FALL_DISTANCE : fallDistance;
    }

    /**
     * Multiplies the caller's multiplier, so other factors the caller already applied are kept.
     */
    public static float concreteLegsDamageMultiplier(class_1309 entity, float multiplier) {
        return hasActiveCurse(entity, CONCRETE_LEGS_CURSE) ? multiplier * CONCRETE_LEGS_DAMAGE_MULTIPLIER : multiplier;
    }

    public static boolean blocksJumping(class_1309 entity) {
        return hasActiveCurse(entity, NO_JUMPING_CURSE);
    }

    /**
     * Acts in a level whose field_9236 flag is clear. A player is affected when the chest stack is
     * field_8833 with Dead Wings, or when the curse is active anywhere on them; otherwise any
     * countdown is dropped.
     */
    public static void tickDeadWings(class_1309 entity) {
        if (!(entity instanceof class_1657 player) || player.method_37908().field_9236) {
            return;
        }

        UUID playerId = player.method_5667();
        class_1799 chestStack = player.method_6118(class_1304.field_6174);
        // The chest check passes no holder, so a worn CURSES_CURSE elsewhere does not make the
        // chest item count; hasActiveCurse below covers worn and held sources.
        boolean cursedElytra = chestStack.method_31574(class_1802.field_8833)
            && effectiveCurseLevel(player.method_37908().method_30349(), chestStack, DEAD_WINGS_CURSE, 1) > 0;
        if (!cursedElytra && !hasActiveCurse(player, DEAD_WINGS_CURSE)) {
            DEAD_WINGS_SHUTDOWNS.remove(playerId);
            return;
        }

        // While a countdown runs, each call lowers it by one and stops gliding again, so the
        // player cannot restart flight until it ends.
        int shutdownTicks = DEAD_WINGS_SHUTDOWNS.getOrDefault(playerId, 0);
        if (shutdownTicks > 0) {
            DEAD_WINGS_SHUTDOWNS.put(playerId, shutdownTicks - 1);
            if (player.method_6128()) {
                player.method_23670();
            }
            return;
        }

        // Removing at zero keeps the map limited to players currently shut down.
        DEAD_WINGS_SHUTDOWNS.remove(playerId);
        // A new failure is rolled only while the player is gliding; e.g. a roll of 0.001 is below
        // 0.002 and starts a shutdown.
        if (player.method_6128() && player.method_59922().method_43058() < DEAD_WINGS_FAILURE_CHANCE_PER_TICK) {
            // method_32751 picks the shutdown length between 20 and 200 calls; at 20 per second
            // that is 1 to 10 seconds, as the debug text shows.
            int duration = class_3532.method_32751(player.method_59922(), DEAD_WINGS_MIN_SHUTDOWN_TICKS, DEAD_WINGS_MAX_SHUTDOWN_TICKS);
            DEAD_WINGS_SHUTDOWNS.put(playerId, duration);
            player.method_23670();
            if (player instanceof class_3222 serverPlayer) {
                debugActionBar(serverPlayer, class_2561.method_43470("Dead Wings shut down elytra flight for " + format(duration / 20.0) + " seconds."));
            }
        }
    }

    /**
     * Each type curse adds its bonus only when the damage source matches the tag checked for it,
     * while Vulnerability applies to all damage. E.g. fire damage 10 with Fire level 2 and
     * Vulnerability 4 gives 0.30 + 0.20 = 0.50, so 15.
     */
    public static float increaseProtectionCurseDamage(class_1309 entity, class_1282 damageSource, float amount) {
        if (amount <= 0.0F || entity == null || damageSource == null) {
            return amount;
        }

        // activeCurseLevel is called with 4, so a CURSES_CURSE carrier counts as level 4 for each
        // matching curse.
        int fireLevel = damageSource.method_48789(class_8103.field_42246) ? activeCurseLevel(entity, FIRE_CURSE, 4) : 0;
        int projectileLevel = damageSource.method_48789(class_8103.field_42247) ? activeCurseLevel(entity, PROJECTILES_CURSE, 4) : 0;
        int explosionLevel = damageSource.method_48789(class_8103.field_42249) ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4) : 0;
        int vulnerabilityLevel = activeCurseLevel(entity, VULNERABILITY_CURSE, 4);

        double bonus = (PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * (fireLevel + projectileLevel + explosionLevel))
            + (VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * vulnerabilityLevel);
        // A zero bonus returns the input unchanged, avoiding a float round trip through double.
        return bonus <= 0.0 ? amount : (float) (amount * (1.0 + bonus));
    }

    /**
     * Spares only a hit that would be lethal: the target must have more than 1.0 health and the
     * hit must bring health to 0 or below. E.g. health 6 and a hit of 10 returns 5, leaving the
     * target at 1.
     */
    public static float applyMercyCurse(class_1309 target, class_1282 damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F || target.method_37908().field_9236 || target.method_6032() <= MERCY_SURVIVAL_HEALTH) {
            return amount;
        }
        if (target.method_6032() - amount > 0.0F) {
            return amount;
        }

        class_1297 attacker = damageSource.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) {
            return amount;
        }

        // The Mercy level is read from the shot arrow's stack when there is one, else from the
        // attacker's main stack, and a worn CURSES_CURSE on the attacker also counts.
        class_1799 sourceStack = mercySourceStack(livingAttacker, damageSource);
        int mercyLevel = effectiveUsedItemCurseLevel(target.method_37908().method_30349(), sourceStack, livingAttacker, MERCY_CURSE, MERCY_MAX_LEVEL);
        // The chance fails when the roll is at or above it, so level 1 spares about 15% of lethal
        // hits.
        if (mercyLevel <= 0 || target.method_59922().method_43058() >= mercyChance(mercyLevel)) {
            return amount;
        }

        if (livingAttacker instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Mercy spares the target at 1 health."));
        }
        return Math.max(0.0F, target.method_6032() - (float) MERCY_SURVIVAL_HEALTH);
    }

    /**
     * The boon bonus uses the same source stack as Mercy, and the second argument tells
     * CursesSharedApi whether the direct source entity is a class_1665.
     */
    public static float applyCursedBoonDamage(class_1309 target, class_1282 damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F) {
            return amount;
        }
        class_1297 attacker = damageSource.method_5529();
        if (!(attacker instanceof class_1309 livingAttacker)) {
            return amount;
        }
        return CursesSharedApi.applyCursedBoonDamage(mercySourceStack(livingAttacker, damageSource), damageSource.method_5526() instanceof class_1665, amount);
    }

    public static float applyCursedBoonMiningSpeed(class_1799 stack, float speed) {
        return CursesSharedApi.applyCursedBoonMiningSpeed(stack, speed);
    }

    /**
     * Runs after damage has been applied: reveals curses the player has just felt, then rolls
     * ignition, stagger and jolt independently, so one hit can trigger several.
     */
    public static void afterProtectionCurseDamage(class_1309 entity, class_1282 damageSource, boolean damageTaken) {
        if (!damageTaken || entity == null || damageSource == null || !(entity.method_37908() instanceof class_3218 level)) {
            return;
        }
        if (entity instanceof class_3222 player) {
            // revealCurse checks the level itself, so calling it without a Vulnerability source
            // does nothing.
            revealCurse(player, VULNERABILITY_CURSE);
            if (activeCurseLevel(entity, COUNTERFEIT_CURSE, 1) > 0) {
                revealCurse(player, COUNTERFEIT_CURSE);
            }
        }

        int fireLevel = activeCurseLevel(entity, FIRE_CURSE, 4);
        // Ignition rolls on any damage taken, unlike the damage bonus, which needs fire-type
        // damage.
        if (fireLevel > 0 && level.field_9229.method_43058() < fireIgniteChance(fireLevel)) {
            // Taking the maximum keeps a longer fire already burning instead of shortening it to
            // four seconds.
            entity.method_20803(Math.max(entity.method_20802(), FIRE_CURSE_IGNITE_SECONDS * 20));
            if (entity instanceof class_3222 player) {
                revealCurse(player, FIRE_CURSE);
                debugActionBar(player, class_2561.method_43470("Fire flares from the hidden curse."));
            }
        }

        int projectileLevel = damageSource.method_48789(class_8103.field_42247) ? activeCurseLevel(entity, PROJECTILES_CURSE, 4) : 0;
        if (projectileLevel > 0 && level.field_9229.method_43058() < projectileStaggerChance(projectileLevel)) {
            // Amplifier 0 at level 1 and 1 at level 2 or more, for 60 ticks.
            entity.method_6092(new class_1293(class_1294.field_5909, PROJECTILES_CURSE_STAGGER_TICKS, Math.min(1, projectileLevel - 1)));
            if (entity instanceof class_3222 player) {
                revealCurse(player, PROJECTILES_CURSE);
                debugActionBar(player, class_2561.method_43470("Projectiles stagger you through the hidden curse."));
            }
        }

        int explosionLevel = damageSource.method_48789(class_8103.field_42249) ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4) : 0;
        if (explosionLevel > 0 && level.field_9229.method_43058() < explosionJoltChance(explosionLevel)) {
            // Adds upward velocity: 1.15 at level 1 up to 1.45 at level 4.
            entity.method_5762(0.0, explosionJoltStrength(explosionLevel), 0.0);
            if (entity instanceof class_3222 player) {
                revealCurse(player, EXPLOSIONS_CURSE);
                debugActionBar(player, class_2561.method_43470("Explosions jolt you through the hidden curse."));
            }
        }
    }

    /**
     * Pulls toward the player's mid-height point; the first query covers entities within 10
     * blocks, and the second reaches arrows out to 24 blocks.
     */
    public static void tickMagnetism(class_1657 player) {
        if (player == null || player.method_37908().field_9236 || !hasActiveMagnetism(player)) {
            return;
        }

        class_243 target = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
        class_238 entityArea = player.method_5829().method_1014(MAGNETISM_RADIUS);
        // canMagnetismPull excludes only the player, dead entities and those with method_7325 set,
        // so the player's own dropped items and arrows are pulled too.
        for (class_1297 entity : player.method_37908().method_8333(player, entityArea, candidate -> canMagnetismPull(player, candidate))) {
            if (entity instanceof class_1665 arrow) {
                homeArrowToward(arrow, target);
            } else if (entity instanceof class_1542) {
                pullEntityToward(entity, target, MAGNETISM_ITEM_STRENGTH, MAGNETISM_ITEM_MAX_SPEED);
            } else {
                pullEntityToward(entity, target, MAGNETISM_ENTITY_STRENGTH, MAGNETISM_ENTITY_MAX_SPEED);
            }
        }

        class_238 arrowArea = player.method_5829().method_1014(MAGNETISM_ARROW_RADIUS);
        for (class_1665 arrow : player.method_37908().method_8390(class_1665.class, arrowArea, candidate -> canMagnetismPull(player, candidate))) {
            homeArrowToward(arrow, target);
        }
    }

    /**
     * Curses up to two stacks in a generated container. Each slot rolls 18% on its own, so an
     * empty container or unlucky rolls leave it untouched, and the loop stops early once two
     * stacks are cursed.
     */
    public static void curseGeneratedLootContainer(class_1263 container, class_1937 level) {
        if (container == null || !(level instanceof class_3218 serverLevel)) {
            return;
        }
        // Without the curse tag in the registry there is nothing to choose from, so the container
        // is left as is.
        Optional<class_6885.class_6888<class_1887>> curseTag = level.method_30349()
            .method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51551);
        if (curseTag.isEmpty()) {
            return;
        }

        int cursedStacks = 0;
        // && binds tighter than || in the skip test below, so the book check pairs with the count
        // check and the 18% roll is drawn only for stacks not already skipped.
        for (int slot = 0; slot < container.method_5439() && cursedStacks < GENERATED_LOOT_MAX_CURSED_STACKS; slot++) {
            class_1799 stack = container.method_5438(slot);
            // A stack of several books is left alone: one enchanted book cannot stand for them all.
            if (stack.method_7960() || stack.method_31574(class_1802.field_8529) && stack.method_7947() > 1
                || serverLevel.field_9229.method_43058() >= GENERATED_LOOT_CURSE_CHANCE) {
                continue;
            }

            // A plain book is rolled as a fresh single book so curse selection uses book rules. The
            // result is then written onto a fresh enchanted book.
            class_1799 candidateStack = stack.method_31574(class_1802.field_8529)
                ? new class_1799(class_1802.field_8529)
                : stack;
            // Power 25 is passed when listing candidate curses; hidden curses and those
            // conflicting with existing enchantments are then removed.
            List<class_1889> candidates = class_1890.method_8229(25, candidateStack, curseTag.get().method_40239());
            Collection<class_6880<class_1887>> existingEnchantments = class_1890.method_57532(candidateStack).method_57534();
            candidates.removeIf(candidate -> isHiddenFromGeneratedLoot(candidate.field_9093)
                || !class_1890.method_8201(existingEnchantments, candidate.field_9093));
            // If CURSES_CURSE is picked it survives only on a 25% roll; otherwise it is removed
            // and a second weighted pick is made from what remains.
            Optional<class_1889> selected = pickWeightedCurse(serverLevel.field_9229, candidates);
            if (selected.isPresent() && selected.get().field_9093.method_40225(CURSES_CURSE) && serverLevel.field_9229.method_43058() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
                selected = pickWeightedCurse(serverLevel.field_9229, candidates);
            }
            if (selected.isEmpty()) {
                continue;
            }

            class_1889 curse = selected.get();
            // Non-book stacks are enchanted in place; a plain book is replaced by a new field_8598
            // stack.
            class_1799 cursedStack = stack.method_31574(class_1802.field_8529)
                ? new class_1799(class_1802.field_8598)
                : stack;
            cursedStack.method_7978(curse.field_9093, curse.field_9094);
            // A cursed loot stack may also gain a boon, with the loot chance from config.
            maybeAddCursedBoon(cursedStack, level.method_30349(), serverLevel.field_9229, com.renratro.cursesrevamped.fabric.CursesConfig.lootCursedBoonChance(), false);
            container.method_5447(slot, cursedStack);
            cursedStacks++;
        }
        // The container is marked changed once, and only when at least one stack was replaced.
        if (cursedStacks > 0) {
            container.method_5431();
        }
    }

    /**
     * Adds up to two or three curses to a table result while the player has Bad Omen. Each roll
     * has a smaller chance than the last, and picking CURSES_CURSE ends the rolls. The passed-in
     * list is returned unchanged when nothing is added, so callers can compare by reference.
     */
    public static List<class_1889> addOmenCurseToEnchantingResult(class_1657 player, class_5455 registryAccess, class_1799 stack, int enchantmentCost, List<class_1889> original, class_5819 random) {
        if (player == null || stack == null || stack.method_7960() || original.isEmpty()) {
            return original;
        }

        double baseChance = omenCurseChance(player);
        if (baseChance <= 0.0) {
            return original;
        }

        Optional<class_6885.class_6888<class_1887>> curseTag = registryAccess.method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51551);
        if (curseTag.isEmpty()) {
            return original;
        }

        // Works on a copy so the passed-in list is not changed when nothing is added.
        List<class_1889> changed = new ArrayList<>(original);
        Collection<class_6880<class_1887>> existingEnchantments = changed.stream().map(instance -> instance.field_9093).toList();
        // Power is at least 25, so cheap offers can still draw the full range of curses.
        List<class_1889> candidates = class_1890.method_8229(Math.max(enchantmentCost, 25), stack, curseTag.get().method_40239());
        candidates.removeIf(candidate -> !class_1890.method_8201(existingEnchantments, candidate.field_9093));

        int added = 0;
        int maxRolls = omenCurseRolls(player);
        for (int roll = 0; roll < maxRolls && !candidates.isEmpty(); roll++) {
            // E.g. Bad Omen level 1 gives two rolls at 0.20 and 0.13.
            double rollChance = baseChance * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, roll);
            if (random.method_43058() >= rollChance) {
                continue;
            }
            // After the first curse, CURSES_CURSE is no longer offered, so it can only come first.
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
            }

            Optional<class_1889> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent() && selected.get().field_9093.method_40225(CURSES_CURSE) && random.method_43058() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.field_9093.method_40225(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }
            if (selected.isEmpty()) {
                break;
            }
            changed.add(selected.get());
            added++;
            class_6880<class_1887> selectedEnchantment = selected.get().field_9093;
            if (player instanceof class_3222 serverPlayer) {
                debugActionBar(serverPlayer, class_2561.method_43470("Bad Omen twisted the enchanting table: "
                    + selectedEnchantment.comp_349().comp_2686().getString() + "."));
            }
            if (selectedEnchantment.method_40225(CURSES_CURSE)) {
                break;
            }
            // Both the chosen curse and anything it conflicts with leave the pool, so a later roll
            // cannot add a duplicate or clashing curse.
            Collection<class_6880<class_1887>> changedEnchantments = changed.stream().map(instance -> instance.field_9093).toList();
            candidates.removeIf(candidate -> candidate.field_9093.equals(selectedEnchantment) || !class_1890.method_8201(changedEnchantments, candidate.field_9093));
        }
        return added > 0 ? changed : original;
    }

    /**
     * Overload used by the table with slot and seed: an ominous offering replaces the result
     * entirely, otherwise only the Bad Omen curse rolls apply.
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
     * Only the third slot (index 2) can be an offering, and only when enabled and the cost is
     * positive.
     */
    public static boolean isOminousOffering(class_1657 player, class_1799 stack, int enchantmentCost, int enchantmentSlot, int enchantmentSeed) {
        if (!CursesConfig.enableOminousOfferings() || player == null || stack == null || stack.method_7960() || enchantmentCost <= 0 || enchantmentSlot != 2) {
            return false;
        }

        // Deterministic roll so the same offer stays stable between client and server.
        int roll = Math.floorMod(
            31 * player.method_5667().hashCode()
                + 17 * stack.method_7909().toString().hashCode()
                + enchantmentCost * 13
                + enchantmentSeed * 97,
            10000
        );
        // The hash roll is a value from 0 to 9999 compared with the chance scaled by 10000; e.g. a
        // 0.25 chance accepts rolls below 2500, and a zero chance accepts none.
        return roll < class_3532.method_15357(ominousOfferingChance(player) * 10000.0);
    }

    /**
     * Translatable label and hint for the offering, styled with class_124.field_1079 and
     * field_1061.
     */
    public static class_2561 ominousOfferingLabel() {
        return class_2561.method_43471("label.cursesrevamped.ominous_offering").method_27692(class_124.field_1079);
    }

    public static class_2561 ominousOfferingHint() {
        return class_2561.method_43471("tooltip.cursesrevamped.ominous_offering").method_27692(class_124.field_1061);
    }

    /**
     * Builds an offering: a stronger set of non-curse enchantments, at least one curse when a
     * curse can be picked, and sometimes one enchantment raised past its maximum; an empty result
     * falls back to the passed-in list.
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

        List<class_1889> changed = new ArrayList<>(strongEnchantments(registryAccess, stack, enchantmentCost, original, random));
        addGuaranteedOminousCurse(registryAccess, stack, changed, curseTag.get(), random);
        // The over-max step needs both the config switch and its own chance roll.
        if (CursesConfig.enableOminousOverMax() && random.method_43058() < CursesConfig.ominousOverMaxChance()) {
            changed = maybeIncreaseOneEnchantOverMax(changed, random);
        }
        if (player instanceof class_3222 serverPlayer) {
            debugActionBar(serverPlayer, class_2561.method_43470("An Ominous Offering twists the enchanting table."));
        }
        return changed.isEmpty() ? original : changed;
    }

    /**
     * Picks a fresh set of non-curse enchantments at a raised power; if the non-curse tag is
     * absent or nothing can be picked, the passed-in list is kept.
     */
    private static List<class_1889> strongEnchantments(class_5455 registryAccess, class_1799 stack, int enchantmentCost, List<class_1889> original, class_5819 random) {
        // The power is raised by the configured bonus, never lowered below the cost and capped at
        // 50; e.g. cost 30 with bonus 15 gives 45.
        int boostedCost = class_3532.method_15340(
            enchantmentCost + Math.max(0, CursesConfig.ominousEnchantPowerBonus()),
            enchantmentCost,
            50
        );
        Optional<class_6885.class_6888<class_1887>> nonCurseTag = registryAccess.method_46762(class_7924.field_41265)
            .method_46733(class_9636.field_51547);
        if (nonCurseTag.isEmpty()) {
            return original;
        }

        List<class_1889> candidates = class_1890.method_8229(boostedCost, stack, nonCurseTag.get().method_40239());
        // Curse-tagged entries are removed even though the tag is the non-curse one, so a curse
        // cannot slip in here.
        candidates.removeIf(candidate -> candidate.field_9093.method_40220(class_9636.field_51551));

        List<class_1889> selected = new ArrayList<>();
        // Target size is the larger of 3 and one more than the incoming count, e.g. 2 incoming
        // enchantments give up to 3 picks.
        while (!candidates.isEmpty() && selected.size() < Math.max(3, original.size() + 1)) {
            // pickWeightedCurse is a plain weight-based pick and works for any enchantment list,
            // curses or not.
            Optional<class_1889> picked = pickWeightedCurse(random, candidates);
            if (picked.isEmpty()) {
                break;
            }
            selected.add(picked.get());
            Collection<class_6880<class_1887>> selectedEnchantments = selected.stream().map(instance -> instance.field_9093).toList();
            candidates.removeIf(candidate -> candidate.field_9093.equals(picked.get().field_9093)
                || !class_1890.method_8201(selectedEnchantments, candidate.field_9093));
        }
        return selected.isEmpty() ? original : selected;
    }

    /**
     * Appends curses to the list in place: the first pass always runs, later passes need a roll.
     * E.g. with an extra chance of 0.5 the second curse has 0.5 and the third 0.325, and at most
     * three are added.
     */
    private static void addGuaranteedOminousCurse(
        class_5455 registryAccess,
        class_1799 stack,
        List<class_1889> changed,
        class_6885.class_6888<class_1887> curseTag,
        class_5819 random
    ) {
        int added = 0;
        while (added == 0
            || (added < 3 && random.method_43058() < CursesConfig.ominousExtraCurseChance() * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, added - 1))) {
            Collection<class_6880<class_1887>> existingEnchantments = changed.stream()
                .map(instance -> instance.field_9093)
                .toList();
            // Candidates are rebuilt at power 35 against the growing list on each pass, so each
            // new curse must be compatible with everything already chosen.
            List<class_1889> candidates = class_1890.method_8229(35, stack, curseTag.method_40239());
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
            // If no curse can be picked the method returns quietly, which can leave an offering
            // without a curse.
            if (selected.isEmpty()) {
                return;
            }
            changed.add(selected.get());
            added++;
            // Ending the loop when CURSES_CURSE is added mirrors the Bad Omen path.
            if (selected.get().field_9093.method_40225(CURSES_CURSE)) {
                return;
            }
        }
    }

    /**
     * Raises one randomly chosen non-curse enchantment already at or above its maximum level by
     * one; with no such entry the same list is returned.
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
        // Every eligible entry has an equal chance, regardless of weight.
        int index = candidates.get(random.method_43048(candidates.size()));
        class_1889 instance = changed.get(index);
        // Entries are replaced with a new instance rather than modified, and the change goes into
        // a copy of the list.
        changed.set(index, new class_1889(instance.field_9093, instance.field_9094 + 1));
        return changed;
    }

    /**
     * Reflects the full damage dealt back onto the attacker, with the target as the damage source,
     * on a successful Backlash roll.
     */
    public static void tryBacklash(class_1657 attacker, class_1297 target, float damageDealt) {
        if (!(attacker.method_37908() instanceof class_3218 level) || damageDealt <= 0.0F) {
            return;
        }

        // The level comes from the attacker's method_59958 stack as a used item, so a worn
        // CURSES_CURSE counts as level 3, the top chance.
        double chance = backlashChance(attacker.method_59958(), level.method_30349(), attacker);
        if (chance <= 0.0 || level.field_9229.method_43058() >= chance) {
            return;
        }

        attacker.method_5643(attacker.method_48923().method_48818(target), damageDealt);
        if (attacker instanceof class_3222 player) {
            debugActionBar(player, class_2561.method_43470("Backlash reflected " + format(damageDealt) + " damage into you."));
        }
    }

    /**
     * Reapplies a 60-tick effect per call, so it lasts as long as the curse is active and ends
     * soon after it is removed.
     */
    public static void tickHeadBlindness(class_1657 player) {
        if (!(player.method_37908() instanceof class_3218) || !hasActiveCurse(player, BLINDNESS_CURSE)) {
            return;
        }
        player.method_6092(new class_1293(class_1294.field_5919, BLINDNESS_DURATION_TICKS, 0, true, false, true));
    }

    public static void tickBadOmenCurse(class_1657 player) {
        if (!(player.method_37908() instanceof class_3218) || !hasActiveCurse(player, BAD_OMEN_CURSE)) {
            return;
        }

        // Level rises with player.field_6012: 0 gives 1, 6000 gives 2, 24000 or more gives 5; the
        // effect amplifier is level minus one.
        int badOmenLevel = class_3532.method_15340(1 + (player.field_6012 / BAD_OMEN_CURSE_TICKS_PER_LEVEL), 1, BAD_OMEN_CURSE_MAX_LEVEL);
        player.method_6092(new class_1293(class_1294.field_16595, BAD_OMEN_CURSE_DURATION_TICKS, badOmenLevel - 1, true, false, true));
    }

    /**
     * Runs on both sides, each reading the worn and held curses, so the client's reach matches the
     * server's. Each modifier is removed and then added again so levels never stack.
     */
    public static void tickReducedReach(class_1657 player) {
        // One level drives both the block and entity reach modifiers, so both shrink by the same
        // amount.
        int reducedReachLevel = reducedReachLevel(player.method_37908().method_30349(), player);
        updateReachModifier(player.method_5996(class_5134.field_47758), REDUCED_BLOCK_REACH_MODIFIER_ID, reducedReachLevel);
        updateReachModifier(player.method_5996(class_5134.field_47759), REDUCED_ENTITY_REACH_MODIFIER_ID, reducedReachLevel);
        // Boon and Counterfeit armor modifiers are refreshed on the same call, so both follow
        // equipment changes without a separate hook.
        updateCursedBoonArmorModifiers(player);
        updateCounterfeitArmorModifiers(player);
    }

    /**
     * Yanks the owner toward the target when the used stack carries Pulling or a worn CURSES_CURSE
     * counts for it; the owner itself as target and near-zero distances are skipped.
     */
    public static void pullOwnerToTarget(class_1657 owner, class_1297 target, class_1799 sourceStack) {
        if (!(owner.method_37908() instanceof class_3218 level)
            || target == null
            || target == owner
            || effectiveUsedItemCurseLevel(level.method_30349(), sourceStack, owner, PULLING_CURSE, 1) <= 0) {
            return;
        }

        class_243 pull = target.method_19538().method_1020(owner.method_19538());
        if (pull.method_1027() < 0.01) {
            return;
        }

        // Knockback level is the higher of field_9121 and field_9116 on the stack; e.g. level 2
        // gives strength 2.45 and lift 0.28.
        int knockbackLevel = pullingKnockbackLevel(level.method_30349(), sourceStack);
        double strength = class_3532.method_15350(PULLING_STRENGTH + (knockbackLevel * PULLING_KNOCKBACK_STRENGTH_PER_LEVEL), PULLING_STRENGTH, PULLING_MAX_STRENGTH);
        double upwardBoost = class_3532.method_15350(
            PULLING_UPWARD_BOOST + (knockbackLevel * PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL),
            PULLING_UPWARD_BOOST,
            PULLING_MAX_UPWARD_BOOST
        );
        // The lift is added after scaling, so it is the same at any distance.
        class_243 velocity = pull.method_1029().method_1021(strength).method_1031(0.0, upwardBoost, 0.0);
        // Added to the current velocity rather than replacing it, so existing motion is kept.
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
     * Rewrites curse lines in an existing tooltip: unknown names are scrambled or faked first,
     * then a header, research hint and per-curse detail lines are appended for curses the player
     * may see. An empty tooltip or absent player leaves it untouched.
     */
    public static void appendTooltip(class_1799 stack, class_1657 player, class_1836 tooltipFlag, List<class_2561> tooltip) {
        if (player == null || tooltip.isEmpty()) {
            return;
        }
        class_5455 registryAccess = player.method_37908().method_30349();
        // Forced fake names apply while an anvil screen is open or the stack was tagged by
        // markAnvilFakeDisplay.
        boolean forceFakeDisplay = CursesConfig.alwaysFakeAnvilCurses() && (isAnvilScreenOpen() || hasAnvilFakeDisplay(stack));
        // Must run before any lines are appended, because it finds curse lines by matching their
        // exact text.
        boolean hasScrambledUnknown = replaceUnknownCurseNames(stack, player, tooltipFlag, registryAccess, tooltip, forceFakeDisplay);
        CursesSharedApi.CursedBoon boon = CursesSharedApi.cursedBoon(stack);
        // Whether CursesSharedApi already showed the boon decides whether the generic boon line is
        // appended at the end.
        boolean showedBoon = CursesSharedApi.showCursedBoonInNormalTooltip(tooltip, boon);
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
            || hasEnchantment(registryAccess, stack, COUNTERFEIT_CURSE)
            || hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE)
            || hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE)
            || hasEnchantment(registryAccess, stack, MERCY_CURSE)
            || hasEnchantment(registryAccess, stack, MAGNETISM_CURSE)
            || hasEnchantment(registryAccess, stack, UNCONTROLLED_AIM_CURSE)
            || hasEnchantment(registryAccess, stack, WAYWARD_PROJECTILES_CURSE)
            || hasEnchantment(registryAccess, stack, PSYCHOSIS_CURSE);
        if (!hasVanishing && !hasBinding && !hasExtraCurse) {
            return;
        }
        boolean hasRevealedUnknown = hasRevealedUnknownCurse(stack, player, tooltipFlag, registryAccess, forceFakeDisplay);
        // If nothing was scrambled and no curse on the stack is visible to the player, no detail
        // lines are added, so unknown curses are not given away.
        if (!hasScrambledUnknown && !hasVisibleCurse(player, stack, tooltipFlag, registryAccess, forceFakeDisplay)) {
            return;
        }
        boolean showResearchHint = hasScrambledUnknown || hasRevealedUnknown;
        // When names are being faked and every visible curse has a fake, detail lines would expose
        // the real curse under the fake name, so the method stops here.
        if (forceFakeDisplay && !showResearchHint && !hasVisibleCurse(player, stack, tooltipFlag, registryAccess, true)) {
            return;
        }

        // Lines are compared as plain strings so the header is not added twice when the tooltip is
        // built more than once.
        if (tooltip.stream().noneMatch(line -> line.getString().equals(class_2561.method_43471("tooltip.cursesrevamped.header").getString()))) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.header").method_27692(class_124.field_1064));
        }
        if (showResearchHint) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.unknown_hint").method_27692(class_124.field_1080));
        }
        // The vanishing line is skipped for stacks without durability, whose chance would divide
        // by a zero maximum, and is added once.
        if (hasVanishing && canShowCurseDetails(player, tooltipFlag, class_1893.field_9109) && stack.method_7963()
            && tooltip.stream().noneMatch(line -> line.getString().equals(class_2561.method_43469(
                "tooltip.cursesrevamped.vanishing_chance",
                percent(vanishingChance(stack))
            ).getString()))) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.vanishing_chance",
                percent(vanishingChance(stack))
            ).method_27692(class_124.field_1061));
        }
        if (hasBinding && canShowCurseDetails(player, tooltipFlag, class_1893.field_9113)
            && tooltip.stream().noneMatch(line -> line.getString().equals(class_2561.method_43471("tooltip.cursesrevamped.binding_combines").getString()))) {
            // Binding stats are for the player looking at the tooltip, combined across worn
            // stacks, not for this stack alone.
            BindingStats stats = bindingStats(registryAccess, player);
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
        // Fragility, reach, fire, projectile, explosion, vulnerability and mercy lines use the
        // stack's effective level, so a CURSES_CURSE stack shows the numbers of the level given to
        // effectiveCurseLevel.
        int fragilityLevel = effectiveCurseLevel(registryAccess, stack, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && canShowCurseDetails(player, tooltipFlag, FRAGILITY_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.fragility",
                percent(fragilityChance(fragilityLevel)),
                fragilityMaxExtraDamage(fragilityLevel)
            ).method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, HUNGER_CURSE) && canShowCurseDetails(player, tooltipFlag, HUNGER_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.hunger").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, ECHOES_CURSE) && canShowCurseDetails(player, tooltipFlag, ECHOES_CURSE)) {
            tooltip.add(class_2561.method_43469("tooltip.cursesrevamped.echoes", percent(ECHOES_EXTRA_DAMAGE_CHANCE)).method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, SOULBINDING_CURSE) && canShowCurseDetails(player, tooltipFlag, SOULBINDING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.soulbinding").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, BACKLASH_CURSE) && canShowCurseDetails(player, tooltipFlag, BACKLASH_CURSE)) {
            tooltip.add(class_2561.method_43469("tooltip.cursesrevamped.backlash", percent(backlashChance(stack, registryAccess))).method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, BLINDNESS_CURSE) && canShowCurseDetails(player, tooltipFlag, BLINDNESS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.blindness").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, PULLING_CURSE) && canShowCurseDetails(player, tooltipFlag, PULLING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.pulling").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, CONCRETE_LEGS_CURSE) && canShowCurseDetails(player, tooltipFlag, CONCRETE_LEGS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.concrete_legs").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, NO_JUMPING_CURSE) && canShowCurseDetails(player, tooltipFlag, NO_JUMPING_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.no_jumping").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, CURSES_CURSE) && canShowCurseDetails(player, tooltipFlag, CURSES_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.curses").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, BAD_OMEN_CURSE) && canShowCurseDetails(player, tooltipFlag, BAD_OMEN_CURSE)) {
            tooltip.add(class_2561.method_43469("tooltip.cursesrevamped.bad_omen", BAD_OMEN_CURSE_MAX_LEVEL, BAD_OMEN_CURSE_MAX_LEVEL).method_27692(class_124.field_1061));
        }
        // Second argument counts down from 4 at level 1 to 1 at level 4.
        int reducedReachLevel = effectiveCurseLevel(registryAccess, stack, REDUCED_REACH_CURSE, 4);
        if (reducedReachLevel > 0 && canShowCurseDetails(player, tooltipFlag, REDUCED_REACH_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.reduced_reach",
                reducedReachLevel,
                Math.max(1, 5 - reducedReachLevel)
            ).method_27692(class_124.field_1061));
        }
        int fireLevel = effectiveCurseLevel(registryAccess, stack, FIRE_CURSE, 4);
        if (fireLevel > 0 && canShowCurseDetails(player, tooltipFlag, FIRE_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.fire",
                percent(protectionCurseDamageBonus(fireLevel)),
                percent(fireIgniteChance(fireLevel)),
                FIRE_CURSE_IGNITE_SECONDS
            ).method_27692(class_124.field_1061));
        }
        int projectileLevel = effectiveCurseLevel(registryAccess, stack, PROJECTILES_CURSE, 4);
        if (projectileLevel > 0 && canShowCurseDetails(player, tooltipFlag, PROJECTILES_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.projectiles",
                percent(protectionCurseDamageBonus(projectileLevel)),
                percent(projectileStaggerChance(projectileLevel))
            ).method_27692(class_124.field_1061));
        }
        int explosionLevel = effectiveCurseLevel(registryAccess, stack, EXPLOSIONS_CURSE, 4);
        if (explosionLevel > 0 && canShowCurseDetails(player, tooltipFlag, EXPLOSIONS_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.explosions",
                percent(protectionCurseDamageBonus(explosionLevel)),
                percent(explosionJoltChance(explosionLevel))
            ).method_27692(class_124.field_1061));
        }
        int vulnerabilityLevel = effectiveCurseLevel(registryAccess, stack, VULNERABILITY_CURSE, 4);
        if (vulnerabilityLevel > 0 && canShowCurseDetails(player, tooltipFlag, VULNERABILITY_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.vulnerability",
                percent(vulnerabilityCurseDamageBonus(vulnerabilityLevel))
            ).method_27692(class_124.field_1061));
        }
        if (effectiveCurseLevel(registryAccess, stack, COUNTERFEIT_CURSE, 1) > 0
            && canShowCurseDetails(player, tooltipFlag, COUNTERFEIT_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.counterfeit").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE) && canShowCurseDetails(player, tooltipFlag, CROSSED_WIRES_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.crossed_wires").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE) && canShowCurseDetails(player, tooltipFlag, DEAD_WINGS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.dead_wings").method_27692(class_124.field_1061));
        }
        int mercyLevel = effectiveCurseLevel(registryAccess, stack, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel > 0 && canShowCurseDetails(player, tooltipFlag, MERCY_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.mercy",
                percent(mercyChance(mercyLevel))
            ).method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, MAGNETISM_CURSE) && canShowCurseDetails(player, tooltipFlag, MAGNETISM_CURSE)) {
            tooltip.add(class_2561.method_43469(
                "tooltip.cursesrevamped.magnetism",
                format(MAGNETISM_RADIUS)
            ).method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, UNCONTROLLED_AIM_CURSE)
            && canShowCurseDetails(player, tooltipFlag, UNCONTROLLED_AIM_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.uncontrolled_aim").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, WAYWARD_PROJECTILES_CURSE)
            && canShowCurseDetails(player, tooltipFlag, WAYWARD_PROJECTILES_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.wayward_projectiles").method_27692(class_124.field_1061));
        }
        if (hasEnchantment(registryAccess, stack, PSYCHOSIS_CURSE) && canShowCurseDetails(player, tooltipFlag, PSYCHOSIS_CURSE)) {
            tooltip.add(class_2561.method_43471("tooltip.cursesrevamped.psychosis").method_27692(class_124.field_1061));
        }
        // The generic boon line appears only when CursesSharedApi did not already show the boon.
        if (boon != null && !showedBoon) {
            tooltip.add(class_2561.method_43469("tooltip.cursesrevamped.cursed_boon", CursesSharedApi.cursedBoonDescription(boon)).method_27692(class_124.field_1077));
        }
    }

    /**
     * Adds one debug line per curse present directly or through CURSES_CURSE, showing both levels,
     * the player's discovery state and any fake name; field_9109 and field_9113 are skipped.
     */
    private static void appendDebugItem(class_3222 player, class_1799 stack, class_5455 registryAccess, List<class_2561> lines) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (curse.equals(class_1893.field_9109) || curse.equals(class_1893.field_9113)) {
                continue;
            }
            int directLevel = enchantmentLevel(registryAccess, stack, curse);
            // The effective level treats CURSES_CURSE as level 4, so a stack with only that curse
            // lists every curse it implies.
            int effectiveLevel = effectiveCurseLevel(registryAccess, stack, curse, 4);
            if (directLevel <= 0 && effectiveLevel <= 0) {
                continue;
            }
            String fake = fakeCurseDisplay(curse, stack).map(fakeCurse -> fakeCurse.method_29177().toString()).orElse("none");
            String state = CursesSharedApi.isDiscovered(player, curse) ? "researched"
                : CursesSharedApi.isRevealed(player, curse) ? "revealed" : "hidden";
            lines.add(class_2561.method_43470("Additional curse: " + curse.method_29177()
                + " direct=" + directLevel
                + " effective=" + effectiveLevel
                + " state=" + state
                + " fake=" + fake).method_27692(class_124.field_1061));
        }
    }

    /**
     * Any press of the research id is reported as handled, even when nothing is researched, so the
     * caller does not treat it as an enchanting slot. Non-server players get true without any
     * action.
     */
    public static boolean handleResearchButton(class_1657 player, int buttonId, class_1799 targetStack, class_1799 lapisStack, class_3914 access) {
        if (buttonId != RESEARCH_BUTTON_ID) {
            return false;
        }
        if (!(player instanceof class_3222 serverPlayer)) {
            return true;
        }

        // Research targets the first curse in DISCOVERY_ORDER that the player has not discovered,
        // one per press.
        Optional<class_5321<class_1887>> curse = firstUnknownCurse(targetStack, serverPlayer, serverPlayer.method_37908().method_30349());
        if (curse.isEmpty()) {
            return true;
        }

        // The server counts bookshelves itself, so the charge does not depend on what the client
        // sent.
        int bookshelfCount = researchBookshelfCount(access);
        int levelCost = adjustedResearchLevelCost(targetStack, bookshelfCount);
        int lapisCost = adjustedResearchLapisCost(targetStack, bookshelfCount);
        // Players with method_56992 set skip the cost check and pay nothing; others need both the
        // level and lapis cost.
        if (!serverPlayer.method_56992()
            && (serverPlayer.field_7520 < levelCost || lapisStack.method_7947() < lapisCost)) {
            serverPlayer.method_7353(class_2561.method_43469("message.cursesrevamped.research_missing", levelCost, lapisCost)
                .method_27692(class_124.field_1061), true);
            return true;
        }

        if (!serverPlayer.method_56992()) {
            serverPlayer.method_7316(-levelCost);
            lapisStack.method_7934(lapisCost);
        }
        // Discovery is recorded before the message so the message reflects the new state.
        CursesSharedApi.discoverCurse(serverPlayer, curse.get());
        serverPlayer.method_7353(class_2561.method_43469(
            "message.cursesrevamped.researched",
            curseName(serverPlayer.method_37908().method_30349(), curse.get())
        ).method_27692(class_124.field_1076), true);
        return true;
    }

    /**
     * The client check uses the costs for the bookshelves that the server counted around the
     * table, so it agrees with what the server charges.
     */
    public static boolean canResearchOnClient(class_1657 player, class_1799 stack, int lapisCount, int bookshelfCount) {
        // The curse check matches the server's: no unknown curse means the button is not usable.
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

    /**
     * Decides whether the research button has a target at all, apart from cost.
     */
    public static boolean hasResearchTargetOnClient(class_1657 player, class_1799 stack) {
        return player != null && firstUnknownCurse(stack, player, player.method_37908().method_30349()).isPresent();
    }

    /**
     * Costs shown on the button use the same bookshelf adjustment the server charges.
     */
    public static class_2561 researchButtonMessage(class_1799 stack, int bookshelfCount) {
        return class_2561.method_43469("button.cursesrevamped.research", adjustedResearchLevelCost(stack, bookshelfCount), adjustedResearchLapisCost(stack, bookshelfCount));
    }

    /**
     * The enchanting menu as its screen reads it: the research bookshelves that the server counted
     * around the table, sent to the client like the menu's costs.
     */
    public interface ResearchBookshelves {
        int cursesrevamped$researchBookshelves();
    }

    /**
     * Exposes the button id so menu and screen code use the same value as handleResearchButton.
     */
    public static int researchButtonId() {
        return RESEARCH_BUTTON_ID;
    }

    /**
     * These public methods delegate to CursesSharedApi so callers of this class have one entry
     * point for discovery and admin commands.
     */
    public static int discoveryMask(class_3222 player) {
        return CursesSharedApi.discoveryMask(player);
    }

    public static int revealedMask(class_3222 player) {
        return CursesSharedApi.revealedMask(player);
    }

    public static int discoveryBit(class_5321<class_1887> curse) {
        return CursesSharedApi.discoveryBit(curse);
    }

    public static void syncDiscovery(class_3222 player) {
        CursesSharedApi.syncDiscovery(player);
    }

    public static int adminResearchAll(Collection<class_3222> players) {
        return CursesSharedApi.adminResearchAll(players);
    }

    public static int adminRevealAll(Collection<class_3222> players) {
        return CursesSharedApi.adminRevealAll(players);
    }

    public static int adminUnlearnAll(Collection<class_3222> players) {
        return CursesSharedApi.adminUnlearnAll(players);
    }

    public static class_2561 adminDiscoveryStatus(class_3222 player) {
        return CursesSharedApi.adminDiscoveryStatus(player);
    }

    /**
     * Reveals only curses the player actually has active, counting CURSES_CURSE, so callers may
     * call it after any damage without checks.
     */
    private static void revealCurse(class_3222 player, class_5321<class_1887> curse) {
        if (activeCurseLevel(player, curse, 4) <= 0) {
            return;
        }
        CursesSharedApi.revealCurse(player, curse);
    }

    private static int allDiscoveryMask() {
        int mask = 0;
        for (int bit : DISCOVERY_BITS.values()) {
            mask |= bit;
        }
        return mask;
    }

    private static boolean isDiscovered(class_1657 player, class_5321<class_1887> curse) {
        return CursesSharedApi.isDiscovered(player, curse);
    }

    /**
     * Details show when discovery is bypassed for the player or the curse is stored as discovered
     * or revealed.
     */
    private static boolean canShowCurseDetails(class_1657 player, class_1836 tooltipFlag, class_5321<class_1887> curse) {
        return canBypassCurseDiscovery(player) || CursesSharedApi.isDiscoveredStored(player, curse) || CursesSharedApi.isRevealedStored(player, curse);
    }

    private static boolean canShowCurseDetails(class_1657 player, class_5321<class_1887> curse) {
        return canBypassCurseDiscovery(player)
            || CursesSharedApi.isDiscoveredStored(player, curse)
            || CursesSharedApi.isRevealedStored(player, curse);
    }

    private static boolean isRevealed(class_1657 player, class_5321<class_1887> curse) {
        return CursesSharedApi.isRevealed(player, curse);
    }

    private static boolean canBypassCurseDiscovery(class_1657 player) {
        return CursesSharedApi.canBypassCurseDiscovery(player);
    }

    private static boolean hasUnknownCurse(class_1799 stack, class_1657 player, class_5455 registryAccess) {
        return firstUnknownCurse(stack, player, registryAccess).isPresent();
    }

    private static boolean hasAnvilFakeDisplay(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        // A stack without custom data reads as the default from class_9279.field_49302, so the key
        // is absent and the result is false.
        class_2487 tag = stack.method_57825(
            class_9334.field_49628,
            class_9279.field_49302
        ).method_57461();
        return tag.method_10577(ANVIL_FAKE_CUSTOM_DATA_KEY);
    }

    /**
     * Overload that never hides forced fake curses; used by autoEquipCursedEnchantingResult.
     */
    private static boolean hasVisibleCurse(class_1657 player, class_1799 stack, class_1836 tooltipFlag, class_5455 registryAccess) {
        return hasVisibleCurse(player, stack, tooltipFlag, registryAccess, false);
    }

    private static boolean hasVisibleCurse(class_1657 player, class_1799 stack, class_5455 registryAccess) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                && (isDiscovered(player, curse) || isRevealed(player, curse))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With hideForcedFakeCurses set, curses that have a fake display for this stack do not count,
     * so the result says whether some visible curse would show under its real name.
     */
    private static boolean hasVisibleCurse(class_1657 player, class_1799 stack, class_1836 tooltipFlag, class_5455 registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                && canShowCurseDetails(player, tooltipFlag, curse)
                && (!hideForcedFakeCurses || fakeCurseDisplay(curse, stack).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a curse on the stack is revealed but not yet researched, which makes appendTooltip
     * show the research hint.
     */
    private static boolean hasRevealedUnknownCurse(class_1799 stack, class_1657 player, class_1836 tooltipFlag, class_5455 registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                && !canBypassCurseDiscovery(player)
                && CursesSharedApi.isRevealedStored(player, curse)
                && !CursesSharedApi.isDiscoveredStored(player, curse)
                && (!hideForcedFakeCurses || fakeCurseDisplay(curse, stack).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads direct levels only, so a curse implied by CURSES_CURSE is not a research target, but
     * CURSES_CURSE itself is. Players who bypass discovery get no target.
     */
    private static Optional<class_5321<class_1887>> firstUnknownCurse(class_1799 stack, class_1657 player, class_5455 registryAccess) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && !canBypassCurseDiscovery(player) && !isDiscovered(player, curse)) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    private static boolean replaceUnknownCurseNames(class_1799 stack, class_1657 player, class_1836 tooltipFlag, class_5455 registryAccess, List<class_2561> tooltip, boolean forceFakeDisplay) {
        boolean hasScrambledUnknown = false;
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            int level = enchantmentLevel(registryAccess, stack, curse);
            // Bypass, discovered and revealed curses keep their real name unless fake display is
            // forced.
            boolean visibleKnown = canBypassCurseDiscovery(player)
                || CursesSharedApi.isDiscoveredStored(player, curse)
                || CursesSharedApi.isRevealedStored(player, curse);
            if (level <= 0 || (visibleKnown && !forceFakeDisplay)) {
                continue;
            }
            // The tooltip may show the name with or without a level, so both forms are matched
            // against each line.
            String knownLine = curseName(registryAccess, curse);
            String knownFullLine = class_1887.method_8179(registryAccess.method_30530(class_7924.field_41265)
                .method_40290(curse), level).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                String line = tooltip.get(i).getString();
                if (!line.equals(knownLine) && !line.equals(knownFullLine)) {
                    continue;
                }
                Optional<class_5321<class_1887>> fake = fakeCurseDisplay(curse, stack);
                // A fake name is used when forced or when the stable hash in
                // shouldFakeUnknownCurse chooses it; otherwise an unknown curse gets the scrambled
                // text.
                if (fake.isPresent() && (forceFakeDisplay || shouldFakeUnknownCurse(stack, curse))) {
                    class_6880<class_1887> fakeHolder = registryAccess.method_30530(class_7924.field_41265)
                        .method_40290(fake.get());
                    // The fake level is clamped to the fake's range, e.g. a level 3 curse faked as
                    // an enchantment with maximum 1 shows level 1.
                    tooltip.set(i, class_1887.method_8179(
                        fakeHolder,
                        Math.max(1, Math.min(level, fakeHolder.comp_349().method_8183()))
                    ));
                } else if (!visibleKnown) {
                    // A known curse under forced display with no fake falls through both branches
                    // and keeps its real line.
                    tooltip.set(i, class_2561.method_43471("tooltip.cursesrevamped.unknown_curse")
                        .method_27695(class_124.field_1061, class_124.field_1051));
                    hasScrambledUnknown = true;
                }
            }
        }
        return hasScrambledUnknown;
    }

    /**
     * Takes the first option whose predicate accepts the stack, then its first or second candidate
     * by fakeChoice; a single-candidate option skips 0 and returns that candidate. Curses without
     * a rule return empty.
     */
    private static Optional<class_5321<class_1887>> fakeCurseDisplay(class_5321<class_1887> curse, class_1799 stack) {
        FakeDisplayRule rule = FAKE_DISPLAY_RULES.get(curse);
        if (rule == null) {
            return Optional.empty();
        }
        // E.g. a Pulling stack in both RANGED_ITEMS and WEAPON_ITEMS uses the ranged option, as
        // options are tried in order.
        return rule.options().stream()
            .filter(option -> option.appliesTo().test(stack))
            .findFirst()
            .flatMap(option -> option.candidates().stream()
                .skip(fakeChoice(stack, curse) ? 0 : Math.min(1, option.candidates().size() - 1))
                .findFirst());
    }

    /**
     * Curses with no rule here (Soulbinding, No Jumping, CURSES_CURSE, Bad Omen, Reduced Reach,
     * Crossed Wires, Psychosis, field_9109 and field_9113) have no fake display and get the
     * scrambled name when unknown.
     */
    private static Map<class_5321<class_1887>, FakeDisplayRule> fakeDisplayRules() {
        FakeDisplayRule armorProtection = one(ARMOR_ITEMS, class_1893.field_9111);
        Map<class_5321<class_1887>, FakeDisplayRule> rules = new LinkedHashMap<>();
        rules.put(FIRE_CURSE, one(ARMOR_ITEMS, class_1893.field_9095));
        rules.put(PROJECTILES_CURSE, one(ARMOR_ITEMS, class_1893.field_9096));
        rules.put(EXPLOSIONS_CURSE, one(ARMOR_ITEMS, class_1893.field_9107));
        // Vulnerability and Counterfeit share one rule object; rules are immutable records, so
        // sharing it is harmless.
        rules.put(VULNERABILITY_CURSE, armorProtection);
        rules.put(COUNTERFEIT_CURSE, armorProtection);
        rules.put(FRAGILITY_CURSE, one(class_1799::method_7963, class_1893.field_9119));
        rules.put(HUNGER_CURSE, one(class_1799::method_7963, class_1893.field_9119));
        rules.put(ECHOES_CURSE, one(class_1799::method_7963, class_1893.field_9119));
        rules.put(PULLING_CURSE, ordered(
            option(RANGED_ITEMS, class_1893.field_9116),
            option(WEAPON_ITEMS, class_1893.field_9121)
        ));
        rules.put(BACKLASH_CURSE, ordered(
            option(ARMOR_ITEMS, class_1893.field_9097),
            option(RANGED_ITEMS, class_1893.field_9103),
            option(WEAPON_ITEMS, class_1893.field_9118)
        ));
        rules.put(BLINDNESS_CURSE, one(HEAD_ARMOR_ITEMS, class_1893.field_9127));
        rules.put(CONCRETE_LEGS_CURSE, one(LOWER_ARMOR_ITEMS, class_1893.field_9129));
        // Two candidates let fakeChoice vary the fake name between item and curse pairs.
        rules.put(DEAD_WINGS_CURSE, one(FLIGHT_ITEMS, class_1893.field_9119, class_1893.field_9101));
        rules.put(MERCY_CURSE, ordered(
            option(RANGED_ITEMS, class_1893.field_9103),
            option(WEAPON_ITEMS, class_1893.field_9110)
        ));
        rules.put(MAGNETISM_CURSE, one(stack -> stack.method_31574(class_1802.field_8547), class_1893.field_9120));
        rules.put(UNCONTROLLED_AIM_CURSE, one(RANGED_ITEMS, class_1893.field_9103, class_1893.field_9116));
        rules.put(WAYWARD_PROJECTILES_CURSE, one(RANGED_ITEMS, class_1893.field_9116, class_1893.field_9103));
        // Map.copyOf gives an immutable map; insertion order is not kept, but lookups are only by
        // key.
        return Map.copyOf(rules);
    }

    /**
     * Helpers that build rules: a tag becomes a method_31573 predicate, and List.of copies
     * candidates and rejects nulls.
     */
    private static FakeDisplayRule one(class_6862<class_1792> category, class_5321<class_1887>... candidates) {
        return one(stack -> stack.method_31573(category), candidates);
    }

    private static FakeDisplayRule one(Predicate<class_1799> predicate, class_5321<class_1887>... candidates) {
        return ordered(new FakeDisplayOption(predicate, List.of(candidates)));
    }

    private static FakeDisplayRule ordered(FakeDisplayOption... options) {
        return new FakeDisplayRule(List.of(options));
    }

    private static FakeDisplayOption option(class_6862<class_1792> category, class_5321<class_1887>... candidates) {
        return new FakeDisplayOption(stack -> stack.method_31573(category), List.of(candidates));
    }

    /**
     * Stable across calls and sides because it depends only on the item's toString hash and the
     * curse id; e.g. a hash ending in 37 gives 37 below 50, so that pair is faked.
     */
    private static boolean shouldFakeUnknownCurse(class_1799 stack, class_5321<class_1887> curse) {
        int hash = 31 * stack.method_7909().toString().hashCode() + curse.method_29177().hashCode();
        return Math.floorMod(hash, 100) < FAKE_CURSE_CHANCE_PERCENT;
    }

    /**
     * Uses the same hash; as 100 is even, the result matches the parity of the number tested in
     * shouldFakeUnknownCurse.
     */
    private static boolean fakeChoice(class_1799 stack, class_5321<class_1887> curse) {
        int hash = 31 * stack.method_7909().toString().hashCode() + curse.method_29177().hashCode();
        return Math.floorMod(hash, 2) == 0;
    }

    /**
     * The client hook class is looked up by name at call time, so there is no direct reference to
     * it here; any reflective or linkage failure is read as no anvil screen.
     */
    private static boolean isAnvilScreenOpen() {
        try {
            return (boolean) Class.forName("com.renratro.cursesrevamped.additional.fabric.CursesClientHooks")
                .getMethod("isAnvilScreenOpen")
                .invoke(null);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }

    /**
     * Resolves the curse through the registry for its display name text, so the name follows the
     * loaded translation.
     */
    private static String curseName(class_5455 registryAccess, class_5321<class_1887> curse) {
        return registryAccess.method_30530(class_7924.field_41265).method_40290(curse).comp_349().comp_2686().getString();
    }

    /**
     * Plain and enchanted books cost the book rate; every other item costs the item rate.
     */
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
     * Each shelf short of 15 adds one fifteenth of the base cost, rounded up; e.g. item research
     * with 10 shelves costs 12 + 4 = 16 levels and 4 + ceil(1.33) = 6 lapis, and with none it
     * doubles to 24 and 8.
     */
    private static int adjustedResearchCost(int baseCost, int bookshelfCount) {
        int missingShelves = MAX_RESEARCH_BOOKSHELVES - class_3532.method_15340(bookshelfCount, 0, MAX_RESEARCH_BOOKSHELVES);
        return baseCost + class_3532.method_15384(baseCost * missingShelves / (double) MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * The access falls back to 0 shelves when method_17396 does not run the counter, which charges
     * the highest cost.
     */
    public static int researchBookshelfCount(class_3914 access) {
        return access.method_17396(AdditionalCursesLogic::researchBookshelfCount, 0);
    }

    /**
     * Counts bookshelves at distance two from the table on the table's level and the one above,
     * skipping the four corner columns, so 12 columns times 2 heights, 24 positions, are checked
     * and the result is capped at 15.
     */
    private static int researchBookshelfCount(class_1937 level, class_2338 tablePos) {
        int count = 0;
        // Scan the ring two blocks around the table, skipping the corners.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Keeps cells with one coordinate at ±2 but not both, e.g. (2, 1) counts, (2, 2)
                // is a corner and (1, 1) is inside.
                if ((Math.abs(x) == 2 || Math.abs(z) == 2) && (Math.abs(x) != 2 || Math.abs(z) != 2)) {
                    for (int y = 0; y <= 1; y++) {
                        class_2338 shelfOffset = new class_2338(x, y, z);
                        if (isValidResearchBookshelf(level, tablePos, shelfOffset)) {
                            count++;
                        }
                    }
                }
            }
        }
        // 24 positions can match, but the count is capped at 15 to match the research cost scale.
        return Math.min(count, MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * A shelf counts only if its block is class_2246.field_10504 and two cells between it and the
     * table pass method_22347 on the same height.
     */
    private static boolean isValidResearchBookshelf(class_1937 level, class_2338 tablePos, class_2338 shelfOffset) {
        // Integer division halves toward zero, e.g. offset (2, y, 1) gives (1, y, 0); the signum
        // position below gives (1, y, 1).
        class_2338 pathOffset = new class_2338(shelfOffset.method_10263() / 2, shelfOffset.method_10264(), shelfOffset.method_10260() / 2);
        return level.method_22347(tablePos.method_10081(pathOffset))
            && level.method_22347(tablePos.method_10069(Integer.signum(shelfOffset.method_10263()), shelfOffset.method_10264(), Integer.signum(shelfOffset.method_10260())))
            && level.method_8320(tablePos.method_10081(shelfOffset)).method_27852(class_2246.field_10504);
    }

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

    /**
     * Uses level 1 for CURSES_CURSE, so presence alone matters here.
     */
    private static boolean hasActiveCurse(class_1309 entity, class_5321<class_1887> curse) {
        return activeCurseLevel(entity, curse, 1) > 0;
    }

    /**
     * The highest level among worn stacks and, for players, both held stacks; non-player entities
     * are checked on worn stacks only.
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

    /**
     * Held-item check: a worn CURSES_CURSE extends to the stack only if it is one of the player's
     * two held stacks.
     */
    private static int effectiveHeldItemCurseLevel(class_5455 registryAccess, class_1799 stack, class_1309 holder, class_5321<class_1887> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, false);
    }

    /**
     * Used-item check: a worn CURSES_CURSE extends to the stack even if it is not held, e.g. an
     * arrow's stack.
     */
    private static int effectiveUsedItemCurseLevel(class_5455 registryAccess, class_1799 stack, class_1309 holder, class_5321<class_1887> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, true);
    }

    /**
     * The stack's own level wins; otherwise a holder wearing CURSES_CURSE passes the given level
     * to curses in CURSES_FROM_CURSES. E.g. a player wearing it and holding a plain stack gets
     * level 3 for Fragility.
     */
    private static int effectiveCarriedItemCurseLevel(
        class_5455 registryAccess,
        class_1799 stack,
        class_1309 holder,
        class_5321<class_1887> curse,
        int curseOfCursesLevel,
        boolean activeUse
    ) {
        int level = effectiveCurseLevel(registryAccess, stack, curse, curseOfCursesLevel);
        if (level > 0 || stack == null || stack.method_7960() || holder == null
            || curse.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(curse)) {
            return level;
        }
        return carriedCurseCarrierLevel(holder, stack, activeUse) > 0 ? curseOfCursesLevel : 0;
    }

    private static int carriedCurseCarrierLevel(class_1309 holder, class_1799 stack, boolean activeUse) {
        if (!(holder instanceof class_1657 player) || stack == null || stack.method_7960()) {
            return 0;
        }
        // Identity comparison, so a copy of the held stack does not count as held.
        boolean held = stack == player.method_6047() || stack == player.method_6079();
        return held || activeUse ? wornCurseOfCursesLevel(player) : 0;
    }

    /**
     * Highest effective level over worn stacks, with CURSES_CURSE on a worn stack counting at the
     * given level.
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
     * Raw CURSES_CURSE level on worn stacks only; held stacks do not make the holder a carrier.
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

    /**
     * Levels are clamped to 0..4 for display, e.g. level 3 shows 45% for type curses and 15% for
     * Vulnerability.
     */
    private static double protectionCurseDamageBonus(int level) {
        return PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    private static double vulnerabilityCurseDamageBonus(int level) {
        return VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * class_3532.method_15340(level, 0, 4);
    }

    /**
     * Level 0 or below gives no chance instead of the 4% base.
     */
    private static double fireIgniteChance(int level) {
        return level <= 0 ? 0.0 : FIRE_CURSE_IGNITE_BASE_CHANCE + (FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4));
    }

    private static double projectileStaggerChance(int level) {
        return level <= 0 ? 0.0 : PROJECTILES_CURSE_STAGGER_BASE_CHANCE
            + (PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4));
    }

    private static double explosionJoltChance(int level) {
        return level <= 0 ? 0.0 : EXPLOSIONS_CURSE_JOLT_BASE_CHANCE
            + (EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, 4));
    }

    /**
     * Level clamped to 1..4, so strength runs from 1.15 to 1.45.
     */
    private static double explosionJoltStrength(int level) {
        return EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH
            + (EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL * class_3532.method_15340(level, 1, 4));
    }

    /**
     * 15%, 30% and 45% for levels 1 to 3; higher levels stay at 45%.
     */
    private static double mercyChance(int level) {
        return MERCY_CHANCE_PER_LEVEL * class_3532.method_15340(level, 0, MERCY_MAX_LEVEL);
    }

    /**
     * An arrow's stack wins when it is present and not empty; otherwise the attacker's method_6047
     * stack is used.
     */
    private static class_1799 mercySourceStack(class_1309 attacker, class_1282 damageSource) {
        class_1297 directEntity = damageSource.method_5526();
        if (directEntity instanceof class_1665 arrow && arrow.method_59958() != null && !arrow.method_59958().method_7960()) {
            return arrow.method_59958();
        }
        return attacker.method_6047();
    }

    /**
     * Direct presence on held or worn stacks; CURSES_CURSE counts too through hasEnchantment.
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
     * The player, dead entities and entities with method_7325 set are never pulled.
     */
    private static boolean canMagnetismPull(class_1657 player, class_1297 entity) {
        return entity != null
            && entity != player
            && entity.method_5805()
            && !entity.method_7325();
    }

    /**
     * Adds a fixed step toward the target per call and caps the speed; e.g. an item at rest moves
     * 0.20 after one call and builds toward 0.85.
     */
    private static void pullEntityToward(class_1297 entity, class_243 target, double strength, double maxSpeed) {
        class_243 direction = target.method_1020(entity.method_19538());
        double distance = direction.method_1033();
        if (distance <= 0.001) {
            return;
        }
        class_243 pull = direction.method_1029().method_1021(strength);
        class_243 velocity = entity.method_18798().method_1019(pull);
        if (velocity.method_1033() > maxSpeed) {
            velocity = velocity.method_1029().method_1021(maxSpeed);
        }
        entity.method_18799(velocity);
    }

    private static void homeArrowToward(class_1665 arrow, class_243 target) {
        class_243 direction = target.method_1020(arrow.method_19538());
        double distance = direction.method_1033();
        if (distance <= 0.001) {
            return;
        }

        // The target speed is the arrow's speed, at least 1.15, times 1.08 and capped at 3.80;
        // e.g. speed 2.0 aims for 2.16.
        double speed = class_3532.method_15350(Math.max(arrow.method_18798().method_1033(), 1.15) * 1.08, 1.15, MAGNETISM_ARROW_MAX_SPEED);
        class_243 desired = direction.method_1029().method_1021(speed);
        // Keeps 18% of the old velocity and takes 82% from the desired one, so arrows curve
        // sharply toward the player.
        class_243 velocity = arrow.method_18798()
            .method_1021(1.0 - MAGNETISM_ARROW_HOMING)
            .method_1019(desired.method_1021(MAGNETISM_ARROW_HOMING));
        if (velocity.method_1033() > MAGNETISM_ARROW_MAX_SPEED) {
            velocity = velocity.method_1029().method_1021(MAGNETISM_ARROW_MAX_SPEED);
        }
        arrow.method_18799(velocity);
    }

    /**
     * 1 → 1/3, 2 → 2/3, 3 → 1.0; levels above 3 act as 3.
     */
    private static double fragilityChance(int level) {
        return class_3532.method_15340(level, 0, FRAGILITY_MAX_LEVEL) / (double) FRAGILITY_MAX_LEVEL;
    }

    /**
     * Integer math: 30 × level / 3 gives 10, 20 and 30.
     */
    private static int fragilityMaxExtraDamage(int level) {
        return FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE * class_3532.method_15340(level, 0, FRAGILITY_MAX_LEVEL) / FRAGILITY_MAX_LEVEL;
    }

    /**
     * Highest effective level over both held stacks and worn stacks, clamped to 0..4; CURSES_CURSE
     * anywhere counts as 4.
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
     * Identity comparison against worn stacks; an equal copy is not treated as equipped.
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
     * Combines every worn stack: enchantment levels of all kinds, curses included, feed
     * enchantmentScore, and field_9101 levels are summed as mendingLevels.
     */
    private static BindingStats bindingStats(class_5455 registryAccess, class_1309 entity) {
        int enchantmentScore = 0;
        int mendingLevels = 0;
        for (class_1799 armorStack : entity.method_5661()) {
            for (Object2IntMap.Entry<class_6880<class_1887>> enchantmentEntry : class_1890.method_57532(armorStack).method_57539()) {
                enchantmentScore += enchantmentEntry.getIntValue();
            }
            mendingLevels += enchantmentLevel(registryAccess, armorStack, class_1893.field_9101);
        }

        double toughness = entity.method_45325(class_5134.field_23725);
        double knockbackResistance = entity.method_45325(class_5134.field_23718);
        // Effects add amplifier plus one, e.g. two effects at amplifiers 0 and 1 give 3.
        int effectScore = entity.method_6026().stream().mapToInt(effect -> effect.method_5578() + 1).sum();
        // Reduction is clamped to 0..0.80, so at least a fifth of the damage is kept.
        double reduction = (entity.method_6096() * BINDING_ARMOR_REDUCTION)
            + (toughness * BINDING_TOUGHNESS_REDUCTION)
            + (enchantmentScore * BINDING_ENCHANT_REDUCTION)
            + (knockbackResistance * BINDING_KNOCKBACK_REDUCTION)
            + (effectScore * BINDING_EFFECT_REDUCTION);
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

    private static double vanishingChance(class_1799 stack) {
        // Fraction of durability lost; callers pass stacks with durability, so the maximum is not
        // zero.
        double missingDurability = (double) stack.method_7919() / stack.method_7936();
        // The tiny addition keeps exact multiples of 5% on their step, since e.g. 0.15 / 0.05 can
        // come out just under 3 in floating point.
        int steps = class_3532.method_15340((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return class_3532.method_15350(VANISHING_BASE_CHANCE + (steps * VANISHING_BONUS_PER_STEP), 0.0, 1.0);
    }

    /**
     * The fractional part becomes a chance of one extra point, e.g. 5 damage with 0.3 reduction is
     * 3.5, so 3 or, half the time, 4.
     */
    private static int reducedDurabilityDamage(int amount, double reduction, class_3218 level) {
        double exactDamage = amount * (1.0 - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        return guaranteedDamage + (level.field_9229.method_43058() < extraDamageChance ? 1 : 0);
    }

    /**
     * One roll per Mending level up to four; with four levels the expected repair is 0.6 points.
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
     * Tooltip estimate: levels × 15% capped at 100%.
     */
    private static double mendingRepairChance(int mendingLevels) {
        return class_3532.method_15350(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0, 1.0);
    }

    private static void updateReachModifier(class_1324 attribute, class_2960 modifierId, int reducedReachLevel) {
        if (attribute == null) {
            return;
        }

        // Removed first so a lower level or no curse leaves no old modifier behind.
        attribute.method_6200(modifierId);
        if (reducedReachLevel > 0) {
            // Flat reduction of 1 to 4, e.g. level 2 lowers reach by 2.
            attribute.method_26835(new class_1322(
                modifierId,
                -class_3532.method_15340(reducedReachLevel, 1, 4),
                class_1322.class_1323.field_6328
            ));
        }
    }

    /**
     * Tooltip form, reading the stack alone; levels outside 1 to 3 give 0.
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
     * Combat form: a worn CURSES_CURSE on the holder counts as level 3 even for a plain stack.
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
     * Higher of the field_9121 and field_9116 levels, read directly from the stack.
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

    /**
     * E.g. Bad Omen level 2 with Hero level 1 gives 0.40 − 0.15 = 0.25; without Bad Omen the
     * chance is 0.
     */
    private static double omenCurseChance(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        if (badOmen == null) {
            return 0.0;
        }

        int badOmenLevel = badOmen.method_5578() + 1;
        class_1293 hero = player.method_6112(class_1294.field_18980);
        int heroLevel = hero == null ? 0 : hero.method_5578() + 1;
        return class_3532.method_15350(
            (badOmenLevel * BAD_OMEN_CURSE_CHANCE_PER_LEVEL) - (heroLevel * HERO_CURSE_REDUCTION_PER_LEVEL),
            0.0,
            MAX_OMEN_CURSE_CHANCE
        );
    }

    /**
     * Two rolls below Bad Omen level 3, three from level 3 up.
     */
    private static int omenCurseRolls(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        if (badOmen == null) {
            return 0;
        }
        int level = badOmen.method_5578() + 1;
        return class_3532.method_15340(level >= 3 ? MAX_OMEN_CURSES : 2, 1, MAX_OMEN_CURSES);
    }

    /**
     * All inputs come from config; e.g. if base were 0.05 and Bad Omen 0.10 per level, level 2
     * without Hero would give 0.25 before the configured cap.
     */
    private static double ominousOfferingChance(class_1657 player) {
        class_1293 badOmen = player.method_6112(class_1294.field_16595);
        class_1293 hero = player.method_6112(class_1294.field_18980);
        int badOmenLevel = badOmen == null ? 0 : badOmen.method_5578() + 1;
        int heroLevel = hero == null ? 0 : hero.method_5578() + 1;
        return class_3532.method_15350(
            CursesConfig.ominousBaseChance()
                + (badOmenLevel * CursesConfig.ominousBadOmenChancePerLevel())
                - (heroLevel * CursesConfig.ominousHeroReductionPerLevel()),
            0.0,
            CursesConfig.ominousMaxChance()
        );
    }

    /**
     * DISCOVERY_ORDER and CURSES_CURSE are passed so the shared code knows which curses belong to
     * this set.
     */
    private static void maybeAddCursedBoon(class_1799 stack, class_5455 registryAccess, class_5819 random, double chance, boolean ominous) {
        CursesSharedApi.maybeAddCursedBoon(stack, registryAccess, random, chance, ominous, DISCOVERY_ORDER, CURSES_CURSE);
    }

    private static CursedBoon createCursedBoon(class_1799 stack, class_5455 registryAccess, boolean ominous) {
        if (stack.method_31574(class_1802.field_8529) || stack.method_31574(class_1802.field_8598)) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        if (stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764) {
            return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.method_7909() instanceof class_1829) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        if (stack.method_7909() instanceof class_1766) {
            return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.method_7909() instanceof class_1738) {
            return new CursedBoon(CURSED_BOON_ARMOR, 1.0, ominous ? 0.5 : 0.0);
        }
        return null;
    }

    private static class_2487 cursedBoonTag(CursedBoon boon, String source) {
        class_2487 boonTag = new class_2487();
        boonTag.method_10582(CURSED_BOON_TYPE_KEY, boon.type());
        boonTag.method_10549(CURSED_BOON_AMOUNT_KEY, boon.amount());
        boonTag.method_10549(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
        boonTag.method_10582(CURSED_BOON_SOURCE_KEY, source);
        return boonTag;
    }

    /**
     * Boon armor modifiers are maintained by CursesSharedApi; this call only keeps the refresh in
     * the tick.
     */
    private static void updateCursedBoonArmorModifiers(class_1657 player) {
        CursesSharedApi.updateCursedBoonArmorModifiers(player);
    }

    /**
     * For every worn piece with Counterfeit (or CURSES_CURSE) that is a class_1738, subtracts its
     * armor and toughness values plus any armor boon, so the piece adds nothing.
     */
    private static void updateCounterfeitArmorModifiers(class_1657 player) {
        if (player == null) {
            return;
        }

        class_5455 registryAccess = player.method_37908().method_30349();
        double armorReduction = 0.0;
        double toughnessReduction = 0.0;
        for (class_1799 armorStack : player.method_5661()) {
            if (effectiveCurseLevel(registryAccess, armorStack, COUNTERFEIT_CURSE, 1) <= 0
                || !(armorStack.method_7909() instanceof class_1738 armorItem)) {
                continue;
            }
            // method_7687 and method_26353 values of the armor item are summed across cursed
            // pieces.
            armorReduction += armorItem.method_7687();
            toughnessReduction += armorItem.method_26353();

            CursedBoon boon = cursedBoon(armorStack);
            if (boon != null && CURSED_BOON_ARMOR.equals(boon.type())) {
                armorReduction += boon.amount();
                toughnessReduction += boon.toughness();
            }
        }

        // Replaces the previous modifiers per call, so removing the cursed piece restores the full
        // values.
        updateNegativeAttributeModifier(
            player.method_5996(class_5134.field_23724),
            COUNTERFEIT_ARMOR_MODIFIER_ID,
            armorReduction
        );
        updateNegativeAttributeModifier(
            player.method_5996(class_5134.field_23725),
            COUNTERFEIT_TOUGHNESS_MODIFIER_ID,
            toughnessReduction
        );
    }

    /**
     * Removes the old modifier first and adds a new one only for a positive amount, so zero clears
     * it.
     */
    private static void updateNegativeAttributeModifier(class_1324 attribute, class_2960 modifierId, double amount) {
        if (attribute == null) {
            return;
        }
        attribute.method_6200(modifierId);
        if (amount > 0.0) {
            attribute.method_26835(new class_1322(modifierId, -amount, class_1322.class_1323.field_6328));
        }
    }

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
        return CursesSharedApi.hasCursedBoon(stack);
    }

    private static class_2487 cursedBoonTag(class_1799 stack) {
        return CursesSharedApi.cursedBoonTag(stack);
    }

    /**
     * Returns null when CursesSharedApi reports no boon tag; missing keys read back as defaults
     * from the tag.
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
            changed |= replaceTooltipStatAmount(tooltip, "Armor", boon.amount(), true);
            return changed || addVisibleBoonLine(tooltip, boon);
        }
        return addVisibleBoonLine(tooltip, boon);
    }

    private static boolean addVisibleBoonLine(List<class_2561> tooltip, CursedBoon boon) {
        tooltip.add(class_2561.method_43470("Ominous boon: ")
            .method_10852(cursedBoonDescription(boon))
            .method_27692(class_124.field_1077));
        return true;
    }

    private static boolean replaceTooltipStatAmount(List<class_2561> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
        if (bonus <= 0.0) {
            return false;
        }
        for (int i = 0; i < tooltip.size(); i++) {
            String line = tooltip.get(i).getString();
            if (!line.contains(statName) || (rejectToughnessLine && line.contains("Toughness"))) {
                continue;
            }
            Double amount = firstNumber(line);
            if (amount == null) {
                return false;
            }
            tooltip.set(i, class_2561.method_43470(format(amount + bonus) + " " + statName)
                .method_27692(class_124.field_1077));
            return true;
        }
        return false;
    }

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
        for (; end < line.length(); end++) {
            char c = line.charAt(end);
            if ((c < '0' || c > '9') && c != '.') {
                break;
            }
        }
        try {
            return Double.parseDouble(line.substring(start, end));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Draws a number below the total weight and walks the list subtracting weights; e.g. weights
     * 2, 1, 1 and a draw of 2 pick the second. An empty list has weight 0 and gives empty.
     */
    private static Optional<class_1889> pickWeightedCurse(class_5819 random, List<class_1889> candidates) {
        int totalWeight = candidates.stream()
            .mapToInt(candidate -> candidate.field_9093.comp_349().method_58445())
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
     * Blindness and Soulbinding are kept out of generated loot.
     */
    private static boolean isHiddenFromGeneratedLoot(class_6880<class_1887> enchantment) {
        return enchantment.method_40225(BLINDNESS_CURSE) || enchantment.method_40225(SOULBINDING_CURSE);
    }

    /**
     * Presence test that counts CURSES_CURSE for curses in CURSES_FROM_CURSES.
     */
    private static boolean hasEnchantment(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        return effectiveCurseLevel(registryAccess, stack, enchantment, 1) > 0;
    }

    /**
     * A direct level is returned as is; otherwise CURSES_CURSE on the same stack gives the
     * supplied level. E.g. a stack with only CURSES_CURSE reads Fire as 4 with 4 passed and as 1
     * with 1.
     */
    private static int effectiveCurseLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment, int curseOfCursesLevel) {
        int level = enchantmentLevel(registryAccess, stack, enchantment);
        if (level <= 0 && !enchantment.equals(CURSES_CURSE) && CURSES_FROM_CURSES.contains(enchantment)) {
            return enchantmentLevel(registryAccess, stack, CURSES_CURSE) > 0 ? curseOfCursesLevel : 0;
        }
        return level;
    }

    /**
     * Null and empty stacks read as 0; the holder is looked up by key on every call.
     */
    private static int enchantmentLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        class_6880<class_1887> holder = registryAccess.method_30530(class_7924.field_41265).method_40290(enchantment);
        return class_1890.method_57532(stack).method_57536(holder);
    }

    /**
     * Builds an enchantment key in the MOD_ID namespace from a path.
     */
    private static class_5321<class_1887> curse(String path) {
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60655(MOD_ID, path));
    }

    /**
     * Builds an item tag key in the MOD_ID namespace from a path.
     */
    private static class_6862<class_1792> itemTag(String path) {
        return class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(MOD_ID, path));
    }

    /**
     * Rounds to whole percent, e.g. 0.2535 gives 25% and 0.175 gives 18%.
     */
    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * Locale.ROOT keeps a dot as decimal separator whatever the system locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Snapshot of the wearer's totals with the clamped damage reduction, used for both damage
     * handling and the tooltip.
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
     * Boon values read back from the stack's tag: a type string, an amount and, for armor,
     * toughness.
     */
    private record CursedBoon(String type, double amount, double toughness) {
    }

    /**
     * Sends a fake chat line in the player's own name at random intervals while the helmet carries
     * Psychosis and the config allows it.
     */
    public static void tickPsychosisCurse(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer) || !(player.method_37908() instanceof class_3218 level)) {
            return;
        }

        class_1799 helmet = player.method_6118(class_1304.field_6169);
        if (!CursesConfig.psychosisEnabled() || !hasEnchantment(level.method_30349(), helmet, PSYCHOSIS_CURSE)) {
            PSYCHOSIS_NEXT_TRIGGERS.remove(player.method_5667());
            return;
        }

        // The first call only schedules the next trigger, so nothing is sent the moment the helmet
        // goes on.
        long now = level.method_8510();
        Long nextTrigger = PSYCHOSIS_NEXT_TRIGGERS.get(player.method_5667());
        if (nextTrigger == null) {
            PSYCHOSIS_NEXT_TRIGGERS.put(player.method_5667(), now + psychosisDelayTicks(player));
            return;
        }
        if (now < nextTrigger) {
            return;
        }

        // An empty message list skips sending but still reschedules.
        String[] messages = CursesConfig.psychosisMessages();
        if (messages.length > 0 && serverPlayer.method_5682() != null) {
            String message = messages[player.method_59922().method_43048(messages.length)];
            // The line is built as "<name> message", imitating ordinary chat.
            class_2561 chat = class_2561.method_43470("<").method_10852(serverPlayer.method_5476())
                .method_10852(class_2561.method_43470("> " + message));
            serverPlayer.method_5682().method_3760().method_43514(chat, false);
        }
        PSYCHOSIS_NEXT_TRIGGERS.put(player.method_5667(), now + psychosisDelayTicks(player));
    }

    /**
     * Minutes between the configured minimum and maximum, converted with long math; e.g. 10
     * minutes is 12000 ticks.
     */
    private static long psychosisDelayTicks(class_1657 player) {
        int minimum = CursesConfig.psychosisMinMinutes();
        int maximum = CursesConfig.psychosisMaxMinutes();
        int minutes = minimum + player.method_59922().method_43048(maximum - minimum + 1);
        return minutes * 20L * 60L;
    }

    /**
     * Ordered options for one curse; fakeCurseDisplay uses the first option that fits the stack.
     */
    private record FakeDisplayRule(List<FakeDisplayOption> options) {
    }

    /**
     * A predicate for which stacks fit and the fake enchantments to choose between.
     */
    private record FakeDisplayOption(Predicate<class_1799> appliesTo, List<class_5321<class_1887>> candidates) {
    }
}

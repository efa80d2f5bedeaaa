/*
 * Game rules for a set of custom curse enchantments plus vanilla Vanishing and Binding. Event
 * hooks call the public static methods to change durability loss, damage, movement, reach,
 * enchanting-table offers, anvil results, loot containers and tooltips. Nearly every check goes
 * through enchantmentLevel and effectiveCurseLevel, where Curse of Curses stands in for any curse
 * in CURSES_FROM_CURSES, and through activeCurseLevel for worn and held items. Per-player
 * discovery and reveal bit masks, built from DISCOVERY_ORDER, live in overworld saved data and
 * reach the client through syncDiscovery. Cursed boons live in each stack's custom data and are
 * read back on every use.
 */
package com.renratro.cursesrevamped.neoforge;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds only static members; besides the Dead Wings countdown map, all state it touches lives on
 * stacks, entities, attributes or saved data.
 */
public final class CursesLogic {
    /**
     * Namespace for every curse key built by curse() and for the four attribute modifier ids. A
     * curse key only matches a registered enchantment when that enchantment is registered under
     * this same namespace.
     */
    private static final String MOD_ID = "cursesrevamped_additional";
    // Debug switch for action-bar messages.
    private static final boolean DEBUG_ACTION_BAR_MESSAGES = false;
    /**
     * Keys are only resolved when enchantmentLevel looks them up, and getHolderOrThrow fails at
     * that call if the running registry has no enchantment for one of them.
     */
    private static final ResourceKey<Enchantment> FRAGILITY_CURSE = curse("fragility_curse");
    private static final ResourceKey<Enchantment> HUNGER_CURSE = curse("hunger_curse");
    private static final ResourceKey<Enchantment> ECHOES_CURSE = curse("echoes_curse");
    private static final ResourceKey<Enchantment> SOULBINDING_CURSE = curse("soulbinding_curse");
    private static final ResourceKey<Enchantment> BACKLASH_CURSE = curse("backlash_curse");
    private static final ResourceKey<Enchantment> BLINDNESS_CURSE = curse("blindness_curse");
    private static final ResourceKey<Enchantment> PULLING_CURSE = curse("pulling_curse");
    private static final ResourceKey<Enchantment> CONCRETE_LEGS_CURSE = curse("concrete_legs_curse");
    private static final ResourceKey<Enchantment> NO_JUMPING_CURSE = curse("no_jumping_curse");
    private static final ResourceKey<Enchantment> CURSES_CURSE = curse("curses_curse");
    private static final ResourceKey<Enchantment> BAD_OMEN_CURSE = curse("bad_omen_curse");
    private static final ResourceKey<Enchantment> REDUCED_REACH_CURSE = curse("reduced_reach_curse");
    private static final ResourceKey<Enchantment> FIRE_CURSE = curse("fire_curse");
    private static final ResourceKey<Enchantment> PROJECTILES_CURSE = curse("projectiles_curse");
    private static final ResourceKey<Enchantment> EXPLOSIONS_CURSE = curse("explosions_curse");
    private static final ResourceKey<Enchantment> VULNERABILITY_CURSE = curse("vulnerability_curse");
    private static final ResourceKey<Enchantment> CROSSED_WIRES_CURSE = curse("crossed_wires_curse");
    private static final ResourceKey<Enchantment> DEAD_WINGS_CURSE = curse("dead_wings_curse");
    private static final ResourceKey<Enchantment> MERCY_CURSE = curse("mercy_curse");
    private static final ResourceKey<Enchantment> MAGNETISM_CURSE = curse("magnetism_curse");
    /**
     * Fixed ids let updateReachModifier and updateAttributeModifier remove the previous tick's
     * modifier by id before adding the new one, so repeated ticks never stack modifiers.
     */
    private static final ResourceLocation REDUCED_BLOCK_REACH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "reduced_block_reach");
    private static final ResourceLocation REDUCED_ENTITY_REACH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "reduced_entity_reach");
    private static final ResourceLocation CURSED_BOON_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "cursed_boon_armor");
    private static final ResourceLocation CURSED_BOON_TOUGHNESS_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "cursed_boon_toughness");
    /**
     * Vanishing starts at 5% and gains 5% for each full 5% of durability lost; vanishingChance
     * turns these into a chance between 5% and 100%.
     */
    private static final double VANISHING_BASE_CHANCE = 0.05;
    private static final double VANISHING_STEP_SIZE = 0.05;
    private static final double VANISHING_BONUS_PER_STEP = 0.05;
    /**
     * Weights that bindingStats multiplies by armour points, toughness, total enchantment levels
     * on worn armour, knockback resistance and effect score. The sum is capped at
     * BINDING_MAX_REDUCTION, so bound armour never blocks more than 80% of its durability loss.
     */
    private static final double BINDING_ARMOR_REDUCTION = 0.02;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.1;
    private static final double BINDING_EFFECT_REDUCTION = 0.01;
    private static final double BINDING_MAX_REDUCTION = 0.8;
    /**
     * Each Mending level on worn armour, counting at most four levels, is one 15% roll for a
     * single point of repair in mendingRepairAmount.
     */
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;
    private static final double ECHOES_EXTRA_DAMAGE_CHANCE = 0.2;
    /**
     * Chance that a hit is reflected, chosen by the Backlash level in backlashChance; levels
     * outside 1 to 3 give no chance.
     */
    private static final double BACKLASH_LEVEL_1_CHANCE = 0.08;
    private static final double BACKLASH_LEVEL_2_CHANCE = 0.17;
    private static final double BACKLASH_LEVEL_3_CHANCE = 0.25;
    /**
     * Each durability point that a Hunger-cursed item would lose costs two food points instead.
     */
    private static final int HUNGER_FOOD_COST_PER_DURABILITY = 2;
    private static final int BLINDNESS_DURATION_TICKS = 60;
    /**
     * Base yank speed and upward lift for pullOwnerToTarget. Each Knockback or Punch level adds
     * 0.65 speed and 0.05 lift up to the maxima, which four levels reach exactly: 1.15 + 4 × 0.65
     * = 3.75 and 0.18 + 4 × 0.05 = 0.38.
     */
    private static final double PULLING_STRENGTH = 1.15;
    private static final double PULLING_KNOCKBACK_STRENGTH_PER_LEVEL = 0.65;
    private static final double PULLING_MAX_STRENGTH = 3.75;
    private static final double PULLING_UPWARD_BOOST = 0.18;
    private static final double PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL = 0.05;
    private static final double PULLING_MAX_UPWARD_BOOST = 0.38;
    /**
     * At level L, capped at 3, Fragility triggers with chance L/3 and adds 0 to 10 × L extra
     * durability damage.
     */
    private static final int FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE = 30;
    private static final int FRAGILITY_MAX_LEVEL = 3;
    /**
     * Concrete Legs adds one block to the fall distance and then multiplies fall damage by 1.5.
     */
    private static final double CONCRETE_LEGS_EXTRA_FALL_DISTANCE = 1.0;
    private static final float CONCRETE_LEGS_DAMAGE_MULTIPLIER = 1.5F;
    /**
     * The enchanting player's Bad Omen gives 20% per level, minus 15% per Hero of the Village
     * level, capped at 75%. Each extra roll is scaled by a further 0.65, with at most three rolls.
     */
    private static final double BAD_OMEN_CURSE_CHANCE_PER_LEVEL = 0.20;
    private static final double HERO_CURSE_REDUCTION_PER_LEVEL = 0.15;
    private static final double MAX_OMEN_CURSE_CHANCE = 0.75;
    private static final double EXTRA_OMEN_CURSE_CHANCE_DECAY = 0.65;
    private static final int MAX_OMEN_CURSES = 3;
    /**
     * The Bad Omen curse refreshes a 220-tick effect; its level rises by one every 6000 player
     * ticks, up to level V.
     */
    private static final int BAD_OMEN_CURSE_DURATION_TICKS = 220;
    private static final int BAD_OMEN_CURSE_TICKS_PER_LEVEL = 6000;
    private static final int BAD_OMEN_CURSE_MAX_LEVEL = 5;
    /**
     * Protection-style curses add 15% damage per level for their damage type; Vulnerability adds
     * 5% per level to all damage.
     */
    private static final double PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.15;
    private static final double VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.05;
    /**
     * Fire, Projectiles and Explosions share one shape: 4% plus 4% per level, so 8% at level 1 and
     * 20% at level 4.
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
     * Mercy spares a target with 15% per level, up to 45% at level 3, leaving it at 1 health.
     */
    private static final int MERCY_MAX_LEVEL = 3;
    private static final double MERCY_CHANCE_PER_LEVEL = 0.15;
    private static final double MERCY_SURVIVAL_HEALTH = 1.0;
    /**
     * Items are pulled from 6 blocks and arrows from 14 blocks. Each tick adds the strength to the
     * entity's velocity, and the total speed is capped at the max.
     */
    private static final double MAGNETISM_RADIUS = 6.0;
    private static final double MAGNETISM_ARROW_RADIUS = 14.0;
    private static final double MAGNETISM_ITEM_STRENGTH = 0.12;
    private static final double MAGNETISM_ARROW_STRENGTH = 0.22;
    private static final double MAGNETISM_ITEM_MAX_SPEED = 0.45;
    private static final double MAGNETISM_ARROW_MAX_SPEED = 1.6;
    /**
     * Each non-empty slot of a generated container gets an 18% roll, with at most two cursed
     * stacks per container. A drawn Curse of Curses is kept only a quarter of the time.
     */
    private static final double GENERATED_LOOT_CURSE_CHANCE = 0.18;
    private static final int GENERATED_LOOT_MAX_CURSED_STACKS = 2;
    private static final double CURSE_OF_CURSES_SELECTION_CHANCE = 0.25;
    /**
     * Each tick of fall flying has a 0.2% chance to fail, about one failure per 500 ticks of
     * flight on average. A failure grounds the player for 20 to 200 ticks.
     */
    private static final double DEAD_WINGS_FAILURE_CHANCE_PER_TICK = 0.002;
    private static final int DEAD_WINGS_MIN_SHUTDOWN_TICKS = 20;
    private static final int DEAD_WINGS_MAX_SHUTDOWN_TICKS = 200;
    /**
     * shouldFakeUnknownCurse disguises an unknown curse when its 0–99 hash is below this value.
     */
    private static final int FAKE_CURSE_CHANCE_PERCENT = 50;
    /**
     * Button id the research handler claims; any other id is left to the caller.
     */
    private static final int RESEARCH_BUTTON_ID = 3;
    /**
     * A boon is a compound under this key in the stack's custom data, with type, amount, toughness
     * and source entries. The type is one of the four kind strings below.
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
     * Base research costs for books and for other items; adjustedResearchCost raises them when
     * fewer than 15 bookshelves surround the table.
     */
    private static final int BOOK_RESEARCH_LEVEL_COST = 5;
    private static final int BOOK_RESEARCH_LAPIS_COST = 2;
    private static final int ITEM_RESEARCH_LEVEL_COST = 12;
    private static final int ITEM_RESEARCH_LAPIS_COST = 4;
    private static final int MAX_RESEARCH_BOOKSHELVES = 15;
    /**
     * Custom data flag written by markAnvilFakeDisplay; it keeps curses disguised in the tooltip
     * after the anvil screen is closed.
     */
    private static final String ANVIL_FAKE_CUSTOM_DATA_KEY = "CursesRevampedAnvilFake";
    /**
     * A curse's index in this list is its discovery bit (bit i is 1 << i), and the order decides
     * which unknown curse research picks first. The 22 entries fit in an int mask. Reordering the
     * list would shift the meaning of bits already saved for players.
     */
    private static final List<ResourceKey<Enchantment>> DISCOVERY_ORDER = List.of(
            Enchantments.VANISHING_CURSE,
            Enchantments.BINDING_CURSE,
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
     * The curses that Curse of Curses stands in for: every discovery curse except Curse of Curses
     * itself, so it never counts as carrying itself.
     */
    private static final List<ResourceKey<Enchantment>> CURSES_FROM_CURSES = List.of(
            Enchantments.VANISHING_CURSE,
            Enchantments.BINDING_CURSE,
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
     * Declared after DISCOVERY_ORDER, so static initialisation has filled the list before
     * discoveryBits reads it.
     */
    private static final Map<ResourceKey<Enchantment>, Integer> DISCOVERY_BITS = discoveryBits();
    /**
     * Grounded ticks left per player for Dead Wings, shared across all worlds in this process.
     * tickDeadWings removes a player's entry once the countdown ends or the curse is gone.
     */
    private static final Map<UUID, Integer> DEAD_WINGS_SHUTDOWNS = new LinkedHashMap<>();

    private CursesLogic() {
    }

    /**
     * Routes action-bar notes about effect rolls and shows them only when
     * DEBUG_ACTION_BAR_MESSAGES is set. Messages that must always appear call displayClientMessage
     * directly.
     */
    private static void debugActionBar(ServerPlayer player, Component message) {
        if (DEBUG_ACTION_BAR_MESSAGES) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Returns the durability loss to apply after curse effects. Fragility first adds its random
     * extra. For binding armour worn by the entity, the loss is then cut by the bindingStats
     * reduction with random rounding. Last, Hunger on the item for a non-creative server player
     * turns what is left into food at two points each and returns 0. Example: 3 damage with 30%
     * reduction gives 2.1, so 2, or 3 one time in ten; with Hunger, 2 becomes 4 food and 0
     * durability.
     */
    public static int reduceBindingDamage(ItemStack stack, int amount, ServerLevel level, LivingEntity entity) {
        if (amount <= 0 || entity == null) {
            return amount;
        }

        int adjustedAmount = amount;
        // The held-item lookup lets a worn Curse of Curses spread Fragility to the item in hand,
        // at level 1; a direct Fragility level is capped at 3.
        int fragilityLevel = effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && level.random.nextDouble() < fragilityChance(fragilityLevel)) {
            // nextInt(max + 1) makes the extra damage uniform from 0 to max inclusive, so a
            // trigger at level 1 can still add nothing.
            int extraDamage = level.random.nextInt(fragilityMaxExtraDamage(fragilityLevel) + 1);
            adjustedAmount += extraDamage;
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Fragility added " + extraDamage + " durability damage."));
            }
        }

        // Anything other than a bound stack in one of the entity's armour slots skips the
        // reduction. isEquippedArmor compares by identity, so an equal copy elsewhere does not
        // count.
        if (!hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE) || !isEquippedArmor(stack, entity)) {
            if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, HUNGER_CURSE, 1) > 0 && entity instanceof ServerPlayer player && !player.getAbilities().instabuild) {
                int foodCost = adjustedAmount * HUNGER_FOOD_COST_PER_DURABILITY;
                // Food is clamped to 0–20, so a player with an empty food bar still pays the
                // damage and the item loses nothing.
                player.getFoodData().setFoodLevel(Mth.clamp(player.getFoodData().getFoodLevel() - foodCost, 0, 20));
                debugActionBar(player, Component.literal("Hunger consumed " + foodCost + " food instead of " + adjustedAmount + " durability."));
                return 0;
            }
            return adjustedAmount;
        }

        // The reduction comes from the wearer's whole armour set and active effects, not from this
        // piece alone.
        BindingStats stats = bindingStats(level.registryAccess(), entity);
        int reducedAmount = reducedDurabilityDamage(adjustedAmount, stats.damageReduction(), level);
        if (entity instanceof ServerPlayer player && reducedAmount < adjustedAmount) {
            debugActionBar(player, Component.literal(
                    "Binding combined armor: " + percent(stats.damageReduction())
                            + " reduction blocked " + (adjustedAmount - reducedAmount) + " durability."
            ));
        }
        adjustedAmount = reducedAmount;
        // Hunger is checked after the reduction, so it only pays for the reduced amount.
        if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, HUNGER_CURSE, 1) > 0 && entity instanceof ServerPlayer player && !player.getAbilities().instabuild) {
            int foodCost = adjustedAmount * HUNGER_FOOD_COST_PER_DURABILITY;
            player.getFoodData().setFoodLevel(Mth.clamp(player.getFoodData().getFoodLevel() - foodCost, 0, 20));
            debugActionBar(player, Component.literal("Hunger consumed " + foodCost + " food instead of " + adjustedAmount + " durability."));
            return 0;
        }
        return adjustedAmount;
    }

    /**
     * Gives worn binding armour extra repair drawn from the Mending levels on all armour the
     * entity wears, not just this piece: at most four 15% rolls, each worth one point. Example:
     * two Mending pieces give two rolls, so 0, 1 or 2 points.
     */
    public static void repairBindingFromMending(ItemStack stack, ServerLevel level, LivingEntity entity) {
        if (entity == null || stack.isEmpty() || !stack.isDamaged()) {
            return;
        }
        if (!hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE) || !isEquippedArmor(stack, entity)) {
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
        // Clamped at zero so an item that is nearly whole never ends up with negative damage.
        stack.setDamageValue(Math.max(0, stack.getDamageValue() - repair));
        // The amount repaired is measured after clamping, so a nearly whole item reports only what
        // it actually regained.
        int repaired = oldDamage - stack.getDamageValue();
        if (repaired > 0 && entity instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Binding drew on Mending and repaired " + repaired + " durability."));
        }
    }

    /**
     * Rolls once per durability-losing event, not once per point, using vanishingChance for the
     * stack's current damage: at 40% durability missing the chance is 45%. On a hit the whole
     * stack is emptied with setCount(0), and the player always gets a message, while the survival
     * note stays debug-only.
     */
    public static void tryVanishingDurabilityLoss(ItemStack stack, int durabilityLost, ServerLevel level, LivingEntity entity) {
        if (durabilityLost <= 0 || stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }
        if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, Enchantments.VANISHING_CURSE, 1) <= 0) {
            return;
        }

        double chance = vanishingChance(stack);
        // Strictly greater, so a chance of 1.0, reached at 95% damage or more, always destroys the
        // item.
        if (level.random.nextDouble() > chance) {
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }

        stack.setCount(0);
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    /**
     * With Echoes active on the item, a 20% roll adds one more damage point on top of the loss
     * already applied. If that reaches max damage, shrink removes one item, so an item on its last
     * point breaks here.
     */
    public static void tryAdditionalCursesAfterDurabilityLoss(ItemStack stack, int durabilityLost, ServerLevel level, LivingEntity entity) {
        if (durabilityLost <= 0 || stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }

        if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, ECHOES_CURSE, 1) > 0 && level.random.nextDouble() < ECHOES_EXTRA_DAMAGE_CHANCE) {
            stack.setDamageValue(stack.getDamageValue() + 1);
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Echoes repeats the durability damage."));
            }
            if (stack.getDamageValue() >= stack.getMaxDamage()) {
                stack.shrink(1);
            }
        }
    }

    /**
     * Either a direct Soulbinding or Curse of Curses on the same stack counts, through
     * hasEnchantment.
     */
    public static boolean hasSoulbinding(ItemStack stack, RegistryAccess registryAccess) {
        return stack != null && !stack.isEmpty() && hasEnchantment(registryAccess, stack, SOULBINDING_CURSE);
    }

    /**
     * Unlike the checks beside it, this one needs a non-null stack.
     */
    public static boolean hasBacklash(ItemStack stack, RegistryAccess registryAccess) {
        return !stack.isEmpty() && hasEnchantment(registryAccess, stack, BACKLASH_CURSE);
    }

    public static boolean hasPulling(ItemStack stack, RegistryAccess registryAccess) {
        return stack != null && !stack.isEmpty() && hasEnchantment(registryAccess, stack, PULLING_CURSE);
    }

    /**
     * True when either hand item or any armour piece carries Crossed Wires, directly or through
     * Curse of Curses on that same stack. Works on either side, because it reads only the player's
     * own items.
     */
    public static boolean hasCrossedWiresControls(Player player) {
        if (player == null) {
            return false;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        if (hasEnchantment(registryAccess, player.getMainHandItem(), CROSSED_WIRES_CURSE)
                || hasEnchantment(registryAccess, player.getOffhandItem(), CROSSED_WIRES_CURSE)) {
            return true;
        }

        for (ItemStack armorStack : player.getArmorSlots()) {
            if (hasEnchantment(registryAccess, armorStack, CROSSED_WIRES_CURSE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true to cancel dropping a soulbound stack. On the server the stack is put back into
     * the inventory; on the client the answer is true without touching the inventory.
     */
    public static boolean blockSoulboundDrop(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) {
            return false;
        }
        if (!hasSoulbinding(stack, player.level().registryAccess())) {
            return false;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.literal("Soulbinding prevents this item from leaving your inventory."), true);
            // The refused stack goes back into the inventory; with no room there it drops after all.
            if (!serverPlayer.getInventory().add(stack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True cancels taking off a bound piece that the player is wearing. A bound stack anywhere
     * else, such as in the inventory, returns false.
     */
    public static boolean blockBoundArmorRemoval(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) {
            return false;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        if (!hasEnchantment(registryAccess, stack, Enchantments.BINDING_CURSE) || !isEquippedArmor(stack, player)) {
            return false;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.literal("Binding holds this armor in place."), true);
        }
        return true;
    }

    /**
     * Forces a freshly enchanted item whose curse the player can already see into that item's
     * equipment slot. An item meant for the offhand goes to the main hand instead, and a bound
     * item already in that slot blocks the swap. Otherwise the result is copied into the slot and
     * the original is emptied, so the table's output ends up empty. The displaced item goes to the
     * inventory, or is dropped when the inventory is full.
     */
    public static void autoEquipCursedEnchantingResult(Player player, ItemStack enchantedStack) {
        if (!(player instanceof ServerPlayer serverPlayer) || enchantedStack == null || enchantedStack.isEmpty()) {
            return;
        }
        // Only discovered or revealed curses trigger the swap, so a curse the player does not know
        // stays unnoticed.
        if (!hasVisibleCurse(serverPlayer, enchantedStack, serverPlayer.level().registryAccess())) {
            return;
        }

        EquipmentSlot slot = player.getEquipmentSlotForItem(enchantedStack);
        if (slot == EquipmentSlot.OFFHAND) {
            slot = EquipmentSlot.MAINHAND;
        }

        ItemStack previousStack = player.getItemBySlot(slot);
        if (!previousStack.isEmpty() && hasEnchantment(serverPlayer.level().registryAccess(), previousStack, Enchantments.BINDING_CURSE)) {
            serverPlayer.displayClientMessage(Component.literal("Curse of Binding holds your current " + slot.getName() + " in place."), true);
            return;
        }

        ItemStack cursedStack = enchantedStack.copy();
        enchantedStack.setCount(0);
        player.setItemSlot(slot, cursedStack);

        if (!previousStack.isEmpty() && !player.getInventory().add(previousStack)) {
            player.drop(previousStack, false);
        }

        serverPlayer.displayClientMessage(Component.literal("The curse binds the enchanted item to your " + slot.getName() + "."), true);
    }

    /**
     * Rolls the boon before auto-equip, so the boon is already in the custom data when auto-equip
     * copies the stack. Ominous offerings use their own configured boon chance.
     */
    public static void afterEnchantingResult(Player player, ItemStack enchantedStack, boolean ominousOffering) {
        if (!(player instanceof ServerPlayer serverPlayer) || enchantedStack == null || enchantedStack.isEmpty()) {
            return;
        }

        RegistryAccess registryAccess = serverPlayer.level().registryAccess();
        double boonChance = ominousOffering ? CursesConfig.ominousCursedBoonChance() : CursesConfig.normalCursedBoonChance();
        maybeAddCursedBoon(enchantedStack, registryAccess, serverPlayer.getRandom(), boonChance, ominousOffering);
        autoEquipCursedEnchantingResult(player, enchantedStack);
    }

    /**
     * Tags the stack once when the config forces disguises and at least one curse on it has a
     * fakeCurseDisplay substitute. appendTooltip reads the tag through hasAnvilFakeDisplay.
     */
    public static void markAnvilFakeDisplay(ItemStack stack, RegistryAccess registryAccess) {
        if (stack == null || stack.isEmpty() || !CursesConfig.alwaysFakeAnvilCurses()) {
            return;
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && fakeCurseDisplay(curse, stack).isPresent()) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ANVIL_FAKE_CUSTOM_DATA_KEY, true));
                return;
            }
        }
    }

    /**
     * Carries a boon onto an anvil result that has none yet. The right-hand item wins when it has
     * both a boon and a direct curse; otherwise a boon on the left-hand item is copied unchanged.
     */
    public static void transferCursedBoonFromAnvil(ItemStack left, ItemStack right, ItemStack result, RegistryAccess registryAccess) {
        if (result == null || result.isEmpty() || hasCursedBoon(result)) {
            return;
        }

        CompoundTag rightBoon = cursedBoonTag(right);
        if (rightBoon != null && hasAnyDirectCurse(right, registryAccess)) {
            // The right-hand boon is rebuilt to fit the result's item type. It counts as ominous
            // when its kind's numbers are: armour with toughness, a weapon amount of at least 1.0,
            // or a tool or projectile amount of at least 0.15. If the result's type gets no boon,
            // the original tag is copied as it is.
            CursedBoon adapted = createCursedBoon(result, registryAccess, rightBoon.getString(CURSED_BOON_TYPE_KEY).equals(CURSED_BOON_ARMOR)
                    ? rightBoon.getDouble(CURSED_BOON_TOUGHNESS_KEY) > 0.0
                    : rightBoon.getDouble(CURSED_BOON_AMOUNT_KEY) >= (rightBoon.getString(CURSED_BOON_TYPE_KEY).equals(CURSED_BOON_WEAPON) ? 1.0 : 0.15));
            // Both branches keep the source curse string from the right-hand tag.
            CompoundTag copied = adapted == null ? rightBoon.copy() : cursedBoonTag(adapted, rightBoon.getString(CURSED_BOON_SOURCE_KEY));
            CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.put(CURSED_BOON_CUSTOM_DATA_KEY, copied));
            return;
        }

        CompoundTag leftBoon = cursedBoonTag(left);
        if (leftBoon != null) {
            CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.put(CURSED_BOON_CUSTOM_DATA_KEY, leftBoon.copy()));
        }
    }

    /**
     * Any active Concrete Legs, worn or held, adds one block: a 4-block fall is treated as 5.
     */
    public static double concreteLegsFallDistance(LivingEntity entity, double fallDistance) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return fallDistance + CONCRETE_LEGS_EXTRA_FALL_DISTANCE;
        }
        return fallDistance;
    }

    /**
     * Example: a multiplier of 1.0 becomes 1.5 while the curse is active.
     */
    public static float concreteLegsDamageMultiplier(LivingEntity entity, float multiplier) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return multiplier * CONCRETE_LEGS_DAMAGE_MULTIPLIER;
        }
        return multiplier;
    }

    /**
     * True while No Jumping is active on any worn item, or for a player on either hand item.
     */
    public static boolean blocksJumping(LivingEntity entity) {
        return hasActiveCurse(entity, NO_JUMPING_CURSE);
    }

    /**
     * Per-tick check, on the server only. The curse counts from a cursed elytra in the chest slot
     * or from any active source found by hasActiveCurse; with neither, the player's countdown is
     * cleared. While a countdown runs, flight is cancelled every tick. After it ends, each tick of
     * fall flying has a 0.2% chance to start a new shutdown of 1 to 10 seconds.
     */
    public static void tickDeadWings(LivingEntity entity) {
        if (!(entity instanceof Player player) || player.level().isClientSide) {
            return;
        }

        UUID playerId = player.getUUID();
        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        boolean cursedElytra = chestStack.is(Items.ELYTRA) && effectiveCurseLevel(player.level().registryAccess(), chestStack, DEAD_WINGS_CURSE, 1) > 0;
        if (!cursedElytra && !hasActiveCurse(player, DEAD_WINGS_CURSE)) {
            DEAD_WINGS_SHUTDOWNS.remove(playerId);
            return;
        }

        int shutdownTicks = DEAD_WINGS_SHUTDOWNS.getOrDefault(playerId, 0);
        // The countdown goes down by one per tick, and any flight started during it is stopped at
        // once.
        if (shutdownTicks > 0) {
            DEAD_WINGS_SHUTDOWNS.put(playerId, shutdownTicks - 1);
            if (player.isFallFlying()) {
                player.stopFallFlying();
            }
            return;
        }

        // The spent entry is dropped before the roll, so the map only holds players with a running
        // countdown.
        DEAD_WINGS_SHUTDOWNS.remove(playerId);
        if (!player.isFallFlying() || player.getRandom().nextDouble() >= DEAD_WINGS_FAILURE_CHANCE_PER_TICK) {
            return;
        }

        int duration = Mth.randomBetweenInclusive(player.getRandom(), DEAD_WINGS_MIN_SHUTDOWN_TICKS, DEAD_WINGS_MAX_SHUTDOWN_TICKS);
        DEAD_WINGS_SHUTDOWNS.put(playerId, duration);
        player.stopFallFlying();
        if (player instanceof ServerPlayer serverPlayer) {
            debugActionBar(serverPlayer, Component.literal("Dead Wings shut down elytra flight for " + format(duration / 20.0) + " seconds."));
        }
    }

    public static float increaseProtectionCurseDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        if (amount <= 0.0F || entity == null || damageSource == null) {
            return amount;
        }

        RegistryAccess registryAccess = entity.level().registryAccess();
        // Each protection-style curse adds only for its own damage type, while Vulnerability adds
        // to all damage. Curse of Curses counts as level 4 for each.
        int fireLevel = damageSource.is(DamageTypeTags.IS_FIRE) ? activeCurseLevel(entity, FIRE_CURSE, 4) : 0;
        int projectileLevel = damageSource.is(DamageTypeTags.IS_PROJECTILE) ? activeCurseLevel(entity, PROJECTILES_CURSE, 4) : 0;
        int explosionLevel = damageSource.is(DamageTypeTags.IS_EXPLOSION) ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4) : 0;
        int vulnerabilityLevel = activeCurseLevel(entity, VULNERABILITY_CURSE, 4);
        double bonus = PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * (fireLevel + projectileLevel + explosionLevel)
                + VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * vulnerabilityLevel;
        return bonus <= 0.0 ? amount : (float) (amount * (1.0 + bonus));
    }

    /**
     * Turns a lethal hit into one that leaves the target at exactly 1 health. It applies only when
     * the hit would kill, the target has more than 1 health, the attacker is living, and the
     * weapon carries Mercy; the weapon is the arrow's launcher if there is one, else the main hand
     * item. Example: 6 health, 10 damage and a passed 30% roll at Mercy II returns 5.
     */
    public static float applyMercyCurse(LivingEntity target, DamageSource damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F || target.level().isClientSide) {
            return amount;
        }
        if (target.getHealth() <= MERCY_SURVIVAL_HEALTH || target.getHealth() - amount > 0.0F) {
            return amount;
        }

        Entity attacker = damageSource.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return amount;
        }
        ItemStack sourceStack = mercySourceStack(livingAttacker, damageSource);
        // The used-item lookup lets a worn Curse of Curses pass Mercy to the attacker's weapon; a
        // direct level is capped at 3.
        int mercyLevel = effectiveUsedItemCurseLevel(target.level().registryAccess(), sourceStack, livingAttacker, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel <= 0 || target.getRandom().nextDouble() >= mercyChance(mercyLevel)) {
            return amount;
        }

        if (livingAttacker instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Mercy spares the target at 1 health."));
        }
        return Math.max(0.0F, target.getHealth() - (float) MERCY_SURVIVAL_HEALTH);
    }

    /**
     * Adds the weapon boon as flat damage and scales arrow damage by the projectile boon. Example:
     * a 0.5 weapon boon turns 7 into 7.5, and a 0.10 projectile boon turns 9 into 9.9.
     */
    public static float applyCursedBoonDamage(LivingEntity target, DamageSource damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F) {
            return amount;
        }

        Entity attacker = damageSource.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return amount;
        }
        ItemStack sourceStack = mercySourceStack(livingAttacker, damageSource);
        CursedBoon boon = cursedBoon(sourceStack);
        if (boon == null) {
            return amount;
        }

        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return amount + (float) boon.amount();
        }
        // Projectile boons only scale damage whose direct entity is an arrow, so a melee hit with
        // the bow itself is unchanged.
        if (boon.type().equals(CURSED_BOON_PROJECTILE) && damageSource.getDirectEntity() instanceof AbstractArrow) {
            return amount * (float) (1.0 + boon.amount());
        }
        return amount;
    }

    /**
     * Tool boons multiply mining speed: a 0.10 boon turns 8.0 into 8.8. Zero or negative speeds
     * pass through unchanged.
     */
    public static float applyCursedBoonMiningSpeed(ItemStack stack, float speed) {
        CursedBoon boon = cursedBoon(stack);
        if (boon == null || !boon.type().equals(CURSED_BOON_TOOL) || speed <= 0.0F) {
            return speed;
        }
        return speed * (float) (1.0 + boon.amount());
    }

    /**
     * After damage lands, rolls the secondary effects and reveals curses to a player as they show
     * themselves. Vulnerability is revealed on any damage taken. The fire ignite roll runs for
     * every damage type, while the projectile and explosion rolls need matching damage. A reveal
     * syncs only when its bit is new.
     */
    public static void afterProtectionCurseDamage(LivingEntity entity, DamageSource damageSource, boolean damageTaken) {
        if (!damageTaken || entity == null || damageSource == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            revealCurse(player, VULNERABILITY_CURSE);
        }

        int fireLevel = activeCurseLevel(entity, FIRE_CURSE, 4);
        if (fireLevel > 0 && level.random.nextDouble() < fireIgniteChance(fireLevel)) {
            // max keeps a longer burn that is already running; 4 seconds is 80 ticks.
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), FIRE_CURSE_IGNITE_SECONDS * 20));
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, FIRE_CURSE);
                debugActionBar(player, Component.literal("Fire flares from the hidden curse."));
            }
        }

        int projectileLevel = damageSource.is(DamageTypeTags.IS_PROJECTILE) ? activeCurseLevel(entity, PROJECTILES_CURSE, 4) : 0;
        if (projectileLevel > 0 && level.random.nextDouble() < projectileStaggerChance(projectileLevel)) {
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, PROJECTILES_CURSE_STAGGER_TICKS, Math.min(1, projectileLevel - 1)));
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, PROJECTILES_CURSE);
                debugActionBar(player, Component.literal("Projectiles stagger you through the hidden curse."));
            }
        }

        int explosionLevel = damageSource.is(DamageTypeTags.IS_EXPLOSION) ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4) : 0;
        if (explosionLevel > 0 && level.random.nextDouble() < explosionJoltChance(explosionLevel)) {
            // A straight-up push from 1.15 at level 1 to 1.45 at level 4.
            entity.push(0.0, explosionJoltStrength(explosionLevel), 0.0);
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, EXPLOSIONS_CURSE);
                debugActionBar(player, Component.literal("Explosions jolt you through the hidden curse."));
            }
        }
    }

    /**
     * On the server, pulls nearby loose items and other shooters' arrows toward the player's
     * mid-body, once per call. Items wait until their pickup delay is over. Arrows the player shot
     * are skipped, so the player's own shots fly away normally.
     */
    public static void tickMagnetism(Player player) {
        if (player == null || player.level().isClientSide || !hasActiveMagnetism(player)) {
            return;
        }

        // The radius inflates the player's box on every side, so the zone is a box, not a sphere.
        AABB itemArea = player.getBoundingBox().inflate(MAGNETISM_RADIUS);
        AABB arrowArea = player.getBoundingBox().inflate(MAGNETISM_ARROW_RADIUS);
        Vec3 target = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);

        for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, itemArea, item -> item.isAlive() && !item.hasPickUpDelay())) {
            pullEntityToward(item, target, MAGNETISM_ITEM_STRENGTH, MAGNETISM_ITEM_MAX_SPEED);
        }
        for (AbstractArrow arrow : player.level().getEntitiesOfClass(AbstractArrow.class, arrowArea, flyingArrow -> flyingArrow.isAlive() && flyingArrow.getOwner() != player)) {
            pullEntityToward(arrow, target, MAGNETISM_ARROW_STRENGTH, MAGNETISM_ARROW_MAX_SPEED);
        }
    }

    /**
     * Curses a freshly generated container in place. Slots are walked in order and the loop stops
     * once two stacks are cursed, so early hits use up the limit before later slots. A single
     * plain book becomes an enchanted book with the curse; any other stack is enchanted in place
     * and may also get a boon at the loot boon chance. setChanged runs once at the end, and only
     * when something changed.
     */
    public static void curseGeneratedLootContainer(Container container, Level level) {
        if (container == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Optional<HolderSet.Named<Enchantment>> curseTag = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(EnchantmentTags.CURSE);
        if (curseTag.isEmpty()) {
            return;
        }

        int cursedStacks = 0;
        for (int slot = 0; slot < container.getContainerSize() && cursedStacks < GENERATED_LOOT_MAX_CURSED_STACKS; slot++) {
            ItemStack stack = container.getItem(slot);
            // A stack of several books is left alone: one enchanted book cannot stand for them all.
            if (stack.isEmpty() || stack.is(Items.BOOK) && stack.getCount() > 1
                    || serverLevel.random.nextDouble() >= GENERATED_LOOT_CURSE_CHANCE) {
                continue;
            }

            ItemStack candidateStack = stack.is(Items.BOOK) ? new ItemStack(Items.BOOK) : stack;
            // Power 25 lists the curses the candidate item could take and their levels. Blindness
            // and Soulbinding are removed next, along with any curse that clashes with the stack's
            // existing enchantments.
            List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(25, candidateStack, curseTag.get().stream());
            Collection<Holder<Enchantment>> existingEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(candidateStack).keySet();
            candidates.removeIf(candidate -> isHiddenFromGeneratedLoot(candidate.enchantment) || !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));
            Optional<EnchantmentInstance> selected = pickWeightedCurse(serverLevel.random, candidates);
            // A drawn Curse of Curses survives only a 25% roll; otherwise it leaves the pool and
            // the draw is repeated among the rest.
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE) && serverLevel.random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
                selected = pickWeightedCurse(serverLevel.random, candidates);
            }
            if (selected.isEmpty()) {
                continue;
            }
            EnchantmentInstance curse = selected.get();

            // For a book the curse goes on a new enchanted book that replaces the plain one; for
            // other items the same stack object is enchanted and written back.
            ItemStack cursedStack = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
            cursedStack.enchant(curse.enchantment, curse.level);
            maybeAddCursedBoon(cursedStack, level.registryAccess(), serverLevel.random, CursesConfig.lootCursedBoonChance(), false);
            container.setItem(slot, cursedStack);
            cursedStacks++;
        }

        if (cursedStacks > 0) {
            container.setChanged();
        }
    }

    /**
     * Adds curses to an enchanting-table offer while the player has Bad Omen. The chance comes
     * from omenCurseChance, and there are two rolls, or three at Bad Omen III and higher; each
     * roll draws a weighted curse compatible with everything already in the offer. Curse of Curses
     * is only possible as the first added curse, and drawing it ends the loop.
     */
    public static List<EnchantmentInstance> addOmenCurseToEnchantingResult(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentCost,
            List<EnchantmentInstance> original,
            RandomSource random) {
        if (player == null || stack == null || stack.isEmpty() || original.isEmpty()) {
            return original;
        }

        double baseChance = omenCurseChance(player);
        if (baseChance <= 0.0) {
            return original;
        }

        Optional<HolderSet.Named<Enchantment>> curseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.CURSE);
        if (curseTag.isEmpty()) {
            return original;
        }

        List<EnchantmentInstance> changed = new ArrayList<>(original);
        // Compatibility is checked against the enchantments planned for this offer, not against
        // the stack's current ones.
        Collection<Holder<Enchantment>> existingEnchantments = changed.stream().map(instance -> instance.enchantment).toList();
        // Power is at least 25, so cheap offers still reach the full set of curse levels.
        List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(Math.max(enchantmentCost, 25), stack, curseTag.get().stream());
        candidates.removeIf(candidate -> !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));

        int added = 0;
        int maxRolls = omenCurseRolls(player);
        for (int roll = 0; roll < maxRolls && !candidates.isEmpty(); roll++) {
            // Example with Bad Omen III and no Hero: base 0.6, so the rolls are at 0.60, 0.39 and
            // about 0.25. A failed roll moves on to the next one instead of ending the loop.
            double rollChance = baseChance * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, roll);
            if (random.nextDouble() >= rollChance) {
                continue;
            }

            // Once any curse has been added, Curse of Curses can no longer be drawn.
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
            }
            Optional<EnchantmentInstance> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE) && random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }
            if (selected.isEmpty()) {
                break;
            }

            changed.add(selected.get());
            added++;
            Holder<Enchantment> selectedEnchantment = selected.get().enchantment;
            if (player instanceof ServerPlayer serverPlayer) {
                debugActionBar(serverPlayer, Component.literal("Bad Omen twisted the enchanting table: "
                        + selectedEnchantment.value().description().getString() + "."));
            }
            // Drawing Curse of Curses ends all further rolls.
            if (selectedEnchantment.is(CURSES_CURSE)) {
                break;
            }
            Collection<Holder<Enchantment>> changedEnchantments = changed.stream().map(instance -> instance.enchantment).toList();
            // The chosen curse and anything now incompatible with the grown offer leave the pool.
            candidates.removeIf(candidate -> candidate.enchantment.equals(selectedEnchantment) || !EnchantmentHelper.isEnchantmentCompatible(changedEnchantments, candidate.enchantment));
        }
        // When nothing was added the caller gets the same list object back.
        return added > 0 ? changed : original;
    }

    /**
     * Entry point with slot and seed. An ominous offer has its results replaced by
     * ominousOfferingEnchantments; otherwise the Bad Omen path above applies.
     */
    public static List<EnchantmentInstance> addOmenCurseToEnchantingResult(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentSlot,
            int enchantmentCost,
            int enchantmentSeed,
            List<EnchantmentInstance> original,
            RandomSource random) {
        if (player == null || stack == null || stack.isEmpty() || original.isEmpty()) {
            return original;
        }

        if (isOminousOffering(player, stack, enchantmentCost, enchantmentSlot, enchantmentSeed)) {
            return ominousOfferingEnchantments(player, registryAccess, stack, enchantmentCost, original, random);
        }

        return addOmenCurseToEnchantingResult(player, registryAccess, stack, enchantmentCost, original, random);
    }

    /**
     * Decides without a random draw whether the third table option (slot 2) is an ominous offer.
     * It hashes the player's UUID, the item type's string, the cost and the table seed. Equal
     * inputs always give the same answer, so repeated calls for one offer agree. The hash is
     * reduced to 0–9999 and compared with chance × 10000: a 12% chance accepts values below 1200.
     */
    public static boolean isOminousOffering(Player player, ItemStack stack, int enchantmentCost, int enchantmentSlot, int enchantmentSeed) {
        if (!CursesConfig.enableOminousOfferings() || player == null || stack == null || stack.isEmpty() || enchantmentCost <= 0 || enchantmentSlot != 2) {
            return false;
        }

        int roll = Math.floorMod(31 * player.getUUID().hashCode()
                + 17 * stack.getItem().toString().hashCode()
                + enchantmentCost * 13
                + enchantmentSeed * 97, 10_000);
        return roll < Mth.floor(ominousOfferingChance(player) * 10_000.0);
    }

    public static Component ominousOfferingLabel() {
        return Component.translatable("label.cursesrevamped.ominous_offering").withStyle(ChatFormatting.DARK_RED);
    }

    public static Component ominousOfferingHint() {
        return Component.translatable("tooltip.cursesrevamped.ominous_offering").withStyle(ChatFormatting.RED);
    }

    /**
     * Builds an ominous offer: a new set of stronger non-curse enchantments, then at least one
     * curse, then maybe one enchantment raised past its max level. If the vanilla curse tag is
     * missing, the original offer is returned unchanged.
     */
    private static List<EnchantmentInstance> ominousOfferingEnchantments(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentCost,
            List<EnchantmentInstance> original,
            RandomSource random) {
        Optional<HolderSet.Named<Enchantment>> curseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.CURSE);
        if (curseTag.isEmpty()) {
            return original;
        }

        // Copied into a new ArrayList so curses can be appended even when strongEnchantments hands
        // back the original list.
        List<EnchantmentInstance> changed = new ArrayList<>(strongEnchantments(registryAccess, stack, enchantmentCost, original, random));
        addGuaranteedOminousCurse(registryAccess, stack, changed, curseTag.get(), random);
        if (CursesConfig.enableOminousOverMax() && random.nextDouble() < CursesConfig.ominousOverMaxChance()) {
            changed = maybeIncreaseOneEnchantOverMax(changed, random);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            debugActionBar(serverPlayer, Component.literal("An Ominous Offering twists the enchanting table."));
        }
        return changed.isEmpty() ? original : changed;
    }

    /**
     * Rolls a new non-curse set at the cost plus the configured power bonus, capped at 50; a
     * negative bonus counts as 0. It picks by weight, reusing pickWeightedCurse for non-curses,
     * until it has max(3, original size + 1) entries. An offer of 2 becomes 3 and one of 3 becomes
     * 4, or fewer when the pool runs out.
     */
    private static List<EnchantmentInstance> strongEnchantments(RegistryAccess registryAccess, ItemStack stack, int enchantmentCost, List<EnchantmentInstance> original, RandomSource random) {
        int boostedCost = Mth.clamp(enchantmentCost + Math.max(0, CursesConfig.ominousEnchantPowerBonus()), enchantmentCost, 50);
        Optional<HolderSet.Named<Enchantment>> nonCurseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (nonCurseTag.isEmpty()) {
            return original;
        }

        List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(boostedCost, stack, nonCurseTag.get().stream());
        // The table tag is filtered for curse-tagged entries too, so only non-curses are picked
        // here.
        candidates.removeIf(candidate -> candidate.enchantment.is(EnchantmentTags.CURSE));
        List<EnchantmentInstance> selected = new ArrayList<>();
        while (!candidates.isEmpty() && selected.size() < Math.max(3, original.size() + 1)) {
            Optional<EnchantmentInstance> picked = pickWeightedCurse(random, candidates);
            if (picked.isEmpty()) {
                break;
            }
            selected.add(picked.get());
            Collection<Holder<Enchantment>> selectedEnchantments = selected.stream().map(instance -> instance.enchantment).toList();
            // The picked enchantment and anything incompatible with the set chosen so far leave
            // the pool.
            candidates.removeIf(candidate -> candidate.enchantment.equals(picked.get().enchantment)
                    || !EnchantmentHelper.isEnchantmentCompatible(selectedEnchantments, candidate.enchantment));
        }
        return selected.isEmpty() ? original : selected;
    }

    /**
     * Appends curses to changed in place. The first pass always runs; a second pass happens with
     * the configured extra chance, and a third with that chance × 0.65, so there are at most three
     * curses. Example: an extra chance of 0.4 gives a second curse 40% of the time and then a
     * third 26% of the time. Candidates are rebuilt from changed on every pass at power 35.
     */
    private static void addGuaranteedOminousCurse(RegistryAccess registryAccess, ItemStack stack, List<EnchantmentInstance> changed, HolderSet.Named<Enchantment> curseTag, RandomSource random) {
        int added = 0;
        while (added == 0 || added < 3 && random.nextDouble() < CursesConfig.ominousExtraCurseChance() * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, added - 1)) {
            Collection<Holder<Enchantment>> existingEnchantments = changed.stream().map(instance -> instance.enchantment).toList();
            List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(35, stack, curseTag.stream());
            candidates.removeIf(candidate -> !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));
            if (added > 0) {
                // Curse of Curses is allowed only as the first curse of the offer.
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
            }
            Optional<EnchantmentInstance> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE) && random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }
            if (selected.isEmpty()) {
                break;
            }
            changed.add(selected.get());
            added++;
            // Drawing Curse of Curses ends the loop, even on the first pass.
            if (selected.get().enchantment.is(CURSES_CURSE)) {
                break;
            }
        }
    }

    /**
     * Picks uniformly among non-curse entries already at or above their max level and raises that
     * one by a level, for example Sharpness V to VI. Returns the input unchanged when no entry
     * qualifies.
     */
    private static List<EnchantmentInstance> maybeIncreaseOneEnchantOverMax(List<EnchantmentInstance> enchantments, RandomSource random) {
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < enchantments.size(); i++) {
            EnchantmentInstance instance = enchantments.get(i);
            if (!instance.enchantment.is(EnchantmentTags.CURSE) && instance.level >= instance.enchantment.value().getMaxLevel()) {
                candidates.add(i);
            }
        }
        if (candidates.isEmpty()) {
            return enchantments;
        }

        List<EnchantmentInstance> changed = new ArrayList<>(enchantments);
        int index = candidates.get(random.nextInt(candidates.size()));
        EnchantmentInstance instance = changed.get(index);
        changed.set(index, new EnchantmentInstance(instance.enchantment, instance.level + 1));
        return changed;
    }

    /**
     * After a hit, reflects the full damage dealt back to the attacker as thorns damage from the
     * target. The chance is 8%, 17% or 25% by the Backlash level on the weapon; a worn Curse of
     * Curses counts as level 3.
     */
    public static void tryBacklash(Player attacker, Entity target, float damageDealt) {
        if (!(attacker.level() instanceof ServerLevel level) || damageDealt <= 0.0F) {
            return;
        }

        double chance = backlashChance(attacker.getWeaponItem(), level.registryAccess(), attacker);
        if (chance <= 0.0 || level.random.nextDouble() >= chance) {
            return;
        }

        attacker.hurt(attacker.damageSources().thorns(target), damageDealt);
        if (attacker instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Backlash reflected " + format(damageDealt) + " damage into you."));
        }
    }

    /**
     * Refreshes a 3-second Blindness each call while Blindness is active on any worn or held item,
     * so the effect ends at most 60 ticks after the item is removed. The effect is ambient and has
     * no particles, but its icon shows.
     */
    public static void tickHeadBlindness(Player player) {
        if (!(player.level() instanceof ServerLevel) || !hasActiveCurse(player, BLINDNESS_CURSE)) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION_TICKS, 0, true, false, true));
    }

    /**
     * The level grows with the player entity's tick count: 12000 ticks gives 1 + 2 = level III
     * (amplifier 2), and from 24000 ticks it stays at V.
     */
    public static void tickBadOmenCurse(Player player) {
        if (!(player.level() instanceof ServerLevel) || !hasActiveCurse(player, BAD_OMEN_CURSE)) {
            return;
        }

        int badOmenLevel = Mth.clamp(1 + player.tickCount / BAD_OMEN_CURSE_TICKS_PER_LEVEL, 1, BAD_OMEN_CURSE_MAX_LEVEL);
        player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, BAD_OMEN_CURSE_DURATION_TICKS, badOmenLevel - 1, true, false, true));
    }

    /**
     * Both sides read the curse, so the client's reach matches the server's. The armor boon
     * modifiers are refreshed in the same call.
     */
    public static void tickReducedReach(Player player) {
        // The highest level among hand and armour items, with Curse of Curses counting as 4,
        // capped at 4.
        int reducedReachLevel = reducedReachLevel(player.level().registryAccess(), player);
        // Level L takes L blocks off both block and entity interaction range.
        updateReachModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), REDUCED_BLOCK_REACH_MODIFIER_ID, reducedReachLevel);
        updateReachModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REDUCED_ENTITY_REACH_MODIFIER_ID, reducedReachLevel);
        updateCursedBoonArmorModifiers(player);
    }

    /**
     * Yanks the attacking player toward the target when the used item has Pulling. The direction
     * is normalised, scaled by the strength and lifted upward, and the result is added to the
     * current velocity. Example: Knockback II gives 1.15 + 1.30 = 2.45 speed and 0.28 lift.
     */
    public static void pullOwnerToTarget(Player owner, Entity target, ItemStack sourceStack) {
        if (!(owner.level() instanceof ServerLevel level)) {
            return;
        }
        if (target == null || target == owner || effectiveUsedItemCurseLevel(level.registryAccess(), sourceStack, owner, PULLING_CURSE, 1) <= 0) {
            return;
        }

        Vec3 pull = target.position().subtract(owner.position());
        // Targets closer than 0.1 blocks are skipped, so normalize never runs on a near-zero
        // vector.
        if (pull.lengthSqr() < 0.01) {
            return;
        }

        int knockbackLevel = pullingKnockbackLevel(level.registryAccess(), sourceStack);
        double strength = Mth.clamp(PULLING_STRENGTH + knockbackLevel * PULLING_KNOCKBACK_STRENGTH_PER_LEVEL, PULLING_STRENGTH, PULLING_MAX_STRENGTH);
        double upwardBoost = Mth.clamp(PULLING_UPWARD_BOOST + knockbackLevel * PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL, PULLING_UPWARD_BOOST, PULLING_MAX_UPWARD_BOOST);
        Vec3 velocity = pull.normalize().scale(strength).add(0.0, upwardBoost, 0.0);
        owner.setDeltaMovement(owner.getDeltaMovement().add(velocity));
        // hurtMarked makes the server send the new velocity to the client, which controls player
        // movement.
        owner.hurtMarked = true;

        if (owner instanceof ServerPlayer player) {
            if (knockbackLevel > 0) {
                debugActionBar(player, Component.literal("Pulling converts knockback into a stronger yank."));
            } else {
                debugActionBar(player, Component.literal("Pulling yanks you toward your target."));
            }
        }
    }

    /**
     * Rewrites and extends an item tooltip for the viewing player. Curse name lines are first
     * disguised or scrambled by replaceUnknownCurseNames, and the boon is folded into stat lines.
     * The curse section is added only when the stack has a curse this player can see. Each effect
     * line needs that curse to be discovered; a curse that is only revealed shows its name and the
     * research hint.
     */
    public static void appendTooltip(ItemStack stack, Player player, List<Component> tooltip) {
        if (player == null || tooltip.isEmpty()) {
            return;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        // Disguises are forced while an anvil screen is open or after the stack was tagged at the
        // anvil, and only when the config enables them.
        boolean forceFakeDisplay = CursesConfig.alwaysFakeAnvilCurses() && (isAnvilScreenOpen() || hasAnvilFakeDisplay(stack));
        boolean hasScrambledUnknown = replaceUnknownCurseNames(stack, player, registryAccess, tooltip, forceFakeDisplay);
        CursedBoon boon = cursedBoon(stack);
        boolean showedBoon = showCursedBoonInNormalTooltip(tooltip, boon);
        boolean hasVanishing = hasEnchantment(registryAccess, stack, Enchantments.VANISHING_CURSE);
        boolean hasBinding = hasEnchantment(registryAccess, stack, Enchantments.BINDING_CURSE);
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
        if (!hasVanishing && !hasBinding && !hasExtraCurse) {
            return;
        }

        // Revealed but undiscovered curses also earn the research hint.
        boolean hasRevealedUnknown = hasRevealedUnknownCurse(stack, player, registryAccess, forceFakeDisplay);
        boolean hasVisibleCurse = hasScrambledUnknown || hasVisibleCurse(player, stack, registryAccess, forceFakeDisplay);
        if (!hasVisibleCurse) {
            return;
        }
        boolean showResearchHint = hasScrambledUnknown || hasRevealedUnknown;
        // When disguises are forced and no research hint is due, the section also needs a known
        // curse that has no disguise, so the header never points at a disguised curse.
        if (forceFakeDisplay && !showResearchHint && !hasVisibleCurse(player, stack, registryAccess, true)) {
            return;
        }

        tooltip.add(Component.translatable("tooltip.cursesrevamped.header").withStyle(ChatFormatting.DARK_PURPLE));
        if (showResearchHint) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.unknown_hint").withStyle(ChatFormatting.GRAY));
        }

        if (hasVanishing && stack.isDamageableItem() && isDiscovered(player, Enchantments.VANISHING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack))).withStyle(ChatFormatting.RED));
        }
        if (hasBinding && isDiscovered(player, Enchantments.BINDING_CURSE)) {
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
        // Curse of Curses shows Fragility at level 3, and direct levels are capped at 3.
        int fragilityLevel = effectiveCurseLevel(registryAccess, stack, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && isDiscovered(player, FRAGILITY_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.fragility",
                    percent(fragilityChance(fragilityLevel)), fragilityMaxExtraDamage(fragilityLevel)).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, HUNGER_CURSE) && isDiscovered(player, HUNGER_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.hunger").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, ECHOES_CURSE) && isDiscovered(player, ECHOES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.echoes", percent(ECHOES_EXTRA_DAMAGE_CHANCE)).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, SOULBINDING_CURSE) && isDiscovered(player, SOULBINDING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.soulbinding").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BACKLASH_CURSE) && isDiscovered(player, BACKLASH_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.backlash", percent(backlashChance(stack, registryAccess))).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BLINDNESS_CURSE) && isDiscovered(player, BLINDNESS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.blindness").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, PULLING_CURSE) && isDiscovered(player, PULLING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.pulling").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CONCRETE_LEGS_CURSE) && isDiscovered(player, CONCRETE_LEGS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.concrete_legs").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, NO_JUMPING_CURSE) && isDiscovered(player, NO_JUMPING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.no_jumping").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CURSES_CURSE) && isDiscovered(player, CURSES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.curses").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BAD_OMEN_CURSE) && isDiscovered(player, BAD_OMEN_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.bad_omen", BAD_OMEN_CURSE_MAX_LEVEL, BAD_OMEN_CURSE_MAX_LEVEL).withStyle(ChatFormatting.RED));
        }
        int reducedReachLevel = effectiveCurseLevel(registryAccess, stack, REDUCED_REACH_CURSE, 4);
        if (reducedReachLevel > 0 && isDiscovered(player, REDUCED_REACH_CURSE)) {
            // The second value shown is 5 − L, never below 1.
            tooltip.add(Component.translatable("tooltip.cursesrevamped.reduced_reach", reducedReachLevel, Math.max(1, 5 - reducedReachLevel)).withStyle(ChatFormatting.RED));
        }
        int fireLevel = effectiveCurseLevel(registryAccess, stack, FIRE_CURSE, 4);
        if (fireLevel > 0 && isDiscovered(player, FIRE_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.fire",
                    percent(protectionCurseDamageBonus(fireLevel)), percent(fireIgniteChance(fireLevel)), FIRE_CURSE_IGNITE_SECONDS)
                    .withStyle(ChatFormatting.RED));
        }
        int projectileLevel = effectiveCurseLevel(registryAccess, stack, PROJECTILES_CURSE, 4);
        if (projectileLevel > 0 && isDiscovered(player, PROJECTILES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.projectiles",
                    percent(protectionCurseDamageBonus(projectileLevel)), percent(projectileStaggerChance(projectileLevel)))
                    .withStyle(ChatFormatting.RED));
        }
        int explosionLevel = effectiveCurseLevel(registryAccess, stack, EXPLOSIONS_CURSE, 4);
        if (explosionLevel > 0 && isDiscovered(player, EXPLOSIONS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.explosions",
                    percent(protectionCurseDamageBonus(explosionLevel)), percent(explosionJoltChance(explosionLevel)))
                    .withStyle(ChatFormatting.RED));
        }
        int vulnerabilityLevel = effectiveCurseLevel(registryAccess, stack, VULNERABILITY_CURSE, 4);
        if (vulnerabilityLevel > 0 && isDiscovered(player, VULNERABILITY_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.vulnerability",
                    percent(vulnerabilityCurseDamageBonus(vulnerabilityLevel)))
                    .withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE) && isDiscovered(player, CROSSED_WIRES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.crossed_wires").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE) && isDiscovered(player, DEAD_WINGS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.dead_wings").withStyle(ChatFormatting.RED));
        }
        int mercyLevel = effectiveCurseLevel(registryAccess, stack, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel > 0 && isDiscovered(player, MERCY_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.mercy", percent(mercyChance(mercyLevel))).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, MAGNETISM_CURSE) && isDiscovered(player, MAGNETISM_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.magnetism", format(MAGNETISM_RADIUS)).withStyle(ChatFormatting.RED));
        }
        // A boon that could not be folded into an existing line gets its own line at the end.
        if (boon != null && !showedBoon) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.cursed_boon", cursedBoonDescription(boon)).withStyle(ChatFormatting.DARK_GREEN));
        }
    }

    /**
     * Handles the research button on the enchanting menu. It returns false only for other button
     * ids; on the client it returns true without acting, leaving the work to the server. The
     * server takes the first undiscovered curse in DISCOVERY_ORDER and charges the
     * bookshelf-adjusted level and lapis costs unless the player has infinite materials. It then
     * stores the bit, syncs and announces the curse.
     */
    public static boolean handleResearchButton(Player player, int buttonId, ItemStack targetStack, ItemStack lapisStack, ContainerLevelAccess access) {
        if (buttonId != RESEARCH_BUTTON_ID) {
            return false;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }

        Optional<ResourceKey<Enchantment>> curse = firstUnknownCurse(targetStack, serverPlayer, serverPlayer.level().registryAccess());
        if (curse.isEmpty()) {
            return true;
        }

        int bookshelfCount = researchBookshelfCount(access);
        int levelCost = adjustedResearchLevelCost(targetStack, bookshelfCount);
        int lapisCost = adjustedResearchLapisCost(targetStack, bookshelfCount);
        // A player short on either cost gets a message naming both costs, and nothing is charged.
        if (!serverPlayer.hasInfiniteMaterials()
                && (serverPlayer.experienceLevel < levelCost || lapisStack.getCount() < lapisCost)) {
            serverPlayer.displayClientMessage(Component.translatable("message.cursesrevamped.research_missing", levelCost, lapisCost).withStyle(ChatFormatting.RED), true);
            return true;
        }

        if (!serverPlayer.hasInfiniteMaterials()) {
            serverPlayer.giveExperienceLevels(-levelCost);
            lapisStack.shrink(lapisCost);
        }
        CurseDiscoveryData data = discoveryData(serverPlayer);
        // The discovery bit is stored against the player's UUID in the shared saved data.
        data.discover(serverPlayer.getUUID(), discoveryBit(curse.get()));
        syncDiscovery(serverPlayer);
        serverPlayer.displayClientMessage(Component.translatable("message.cursesrevamped.researched", curseName(serverPlayer.level().registryAccess(), curse.get())).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /**
     * Uses the costs for the bookshelves that the server counted around the table, as the server
     * charges them when the button is pressed.
     */
    public static boolean canResearchOnClient(Player player, ItemStack stack, int lapisCount, int bookshelfCount) {
        if (player == null) {
            return false;
        }
        Optional<ResourceKey<Enchantment>> curse = firstUnknownCurse(stack, player, player.level().registryAccess());
        if (curse.isEmpty()) {
            return false;
        }
        return player.hasInfiniteMaterials()
                || (player.experienceLevel >= adjustedResearchLevelCost(stack, bookshelfCount) && lapisCount >= adjustedResearchLapisCost(stack, bookshelfCount));
    }

    /**
     * True while the stack carries a curse the local player has not discovered.
     */
    public static boolean hasResearchTargetOnClient(Player player, ItemStack stack) {
        return player != null && firstUnknownCurse(stack, player, player.level().registryAccess()).isPresent();
    }

    /**
     * Button text with both costs at this bookshelf count.
     */
    public static Component researchButtonMessage(ItemStack stack, int bookshelfCount) {
        return Component.translatable("button.cursesrevamped.research", adjustedResearchLevelCost(stack, bookshelfCount), adjustedResearchLapisCost(stack, bookshelfCount));
    }

    public static int researchButtonId() {
        return RESEARCH_BUTTON_ID;
    }

    /**
     * Reads the server-side discovered bits for this player.
     */
    public static int discoveryMask(ServerPlayer player) {
        return discoveryData(player).discoveredMask(player.getUUID());
    }

    /**
     * The revealed mask also contains every discovered bit, so a discovered curse always counts as
     * revealed.
     */
    public static int revealedMask(ServerPlayer player) {
        return discoveryData(player).revealedMask(player.getUUID()) | discoveryMask(player);
    }

    /**
     * Keys outside DISCOVERY_ORDER map to 0, which matches nothing in a mask test.
     */
    public static int discoveryBit(ResourceKey<Enchantment> curse) {
        return DISCOVERY_BITS.getOrDefault(curse, 0);
    }

    /**
     * Sends both masks so the client's isDiscovered and isRevealed match the server's.
     */
    public static void syncDiscovery(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new CurseDiscoverySyncPayload(discoveryMask(player), revealedMask(player)));
    }

    /**
     * Reveals a curse only when the player really has it active, with Curse of Curses counting.
     * The sync is sent only when reveal reports a new bit.
     */
    private static void revealCurse(ServerPlayer player, ResourceKey<Enchantment> curse) {
        if (activeCurseLevel(player, curse, 4) <= 0) {
            return;
        }

        CurseDiscoveryData data = discoveryData(player);
        if (data.reveal(player.getUUID(), discoveryBit(curse))) {
            syncDiscovery(player);
        }
    }

    /**
     * Stored in the overworld's data storage, so one record serves all dimensions and all players,
     * keyed by UUID.
     */
    private static CurseDiscoveryData discoveryData(ServerPlayer player) {
        return player.serverLevel().getServer().overworld().getDataStorage()
                .computeIfAbsent(CurseDiscoveryData.FACTORY, CurseDiscoveryData.id());
    }

    /**
     * The server reads the saved mask; the client reads the state last synced to it.
     */
    private static boolean isDiscovered(Player player, ResourceKey<Enchantment> curse) {
        if (player instanceof ServerPlayer serverPlayer) {
            return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isDiscovered(curse);
    }

    private static boolean isRevealed(Player player, ResourceKey<Enchantment> curse) {
        if (player instanceof ServerPlayer serverPlayer) {
            return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isRevealed(curse);
    }

    private static boolean hasUnknownCurse(ItemStack stack, Player player, RegistryAccess registryAccess) {
        return firstUnknownCurse(stack, player, registryAccess).isPresent();
    }

    /**
     * Reads the flag written by markAnvilFakeDisplay.
     */
    private static boolean hasAnvilFakeDisplay(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getBoolean(ANVIL_FAKE_CUSTOM_DATA_KEY);
    }

    private static boolean hasVisibleCurse(Player player, ItemStack stack, RegistryAccess registryAccess) {
        return hasVisibleCurse(player, stack, registryAccess, false);
    }

    /**
     * True when any curse on the stack is discovered or revealed. With hideForcedFakeCurses set,
     * curses that have a disguise are skipped.
     */
    private static boolean hasVisibleCurse(Player player, ItemStack stack, RegistryAccess registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) <= 0) {
                continue;
            }
            if (isDiscovered(player, curse) || isRevealed(player, curse)) {
                if (hideForcedFakeCurses && fakeCurseDisplay(curse, stack).isPresent()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when a curse on the stack is revealed but not yet discovered; disguised curses can be
     * skipped the same way.
     */
    private static boolean hasRevealedUnknownCurse(ItemStack stack, Player player, RegistryAccess registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && isRevealed(player, curse) && !isDiscovered(player, curse)) {
                if (hideForcedFakeCurses && fakeCurseDisplay(curse, stack).isPresent()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses DISCOVERY_ORDER, so research always takes the earliest undiscovered curse on the item.
     */
    private static Optional<ResourceKey<Enchantment>> firstUnknownCurse(ItemStack stack, Player player, RegistryAccess registryAccess) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }

        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0 && !isDiscovered(player, curse)) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    private static boolean replaceUnknownCurseNames(ItemStack stack, Player player, RegistryAccess registryAccess, List<Component> tooltip, boolean forceFakeDisplay) {
        boolean hasScrambledUnknown = false;
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            int level = enchantmentLevel(registryAccess, stack, curse);
            boolean visibleKnown = isDiscovered(player, curse) || isRevealed(player, curse);
            if (level <= 0 || (visibleKnown && !forceFakeDisplay)) {
                continue;
            }

            String knownLine = curseName(registryAccess, curse);
            String knownFullLine = Enchantment.getFullname(registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(curse), level).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                String line = tooltip.get(i).getString();
                // Lines are matched by their plain text, either the bare name or the name with its
                // level numeral.
                if (line.equals(knownLine) || line.equals(knownFullLine)) {
                    Optional<ResourceKey<Enchantment>> fake = fakeCurseDisplay(curse, stack);
                    if (fake.isPresent() && (forceFakeDisplay || shouldFakeUnknownCurse(stack, curse))) {
                        Holder<Enchantment> fakeHolder = registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(fake.get());
                        // The disguise level is clamped to 1 up to the substitute's max: Fire
                        // Curse IV becomes Fire Protection IV, while a higher level drops to the
                        // substitute's max.
                        tooltip.set(i, Enchantment.getFullname(fakeHolder, Math.max(1, Math.min(level, fakeHolder.value().getMaxLevel()))));
                    } else if (!visibleKnown) {
                        tooltip.set(i, Component.translatable("tooltip.cursesrevamped.unknown_curse")
                                .withStyle(ChatFormatting.RED, ChatFormatting.OBFUSCATED));
                        hasScrambledUnknown = true;
                    }
                }
            }
        }
        return hasScrambledUnknown;
    }

    /**
     * Maps a curse to the ordinary enchantment it is shown as. Bows and crossbows get ranged
     * substitutes for Pulling and Mercy, and Dead Wings shows as Mending or Unbreaking by
     * fakeChoice. Curses without an entry return empty and are never disguised.
     */
    private static Optional<ResourceKey<Enchantment>> fakeCurseDisplay(ResourceKey<Enchantment> curse, ItemStack stack) {
        if (curse.equals(FIRE_CURSE)) {
            return Optional.of(Enchantments.FIRE_PROTECTION);
        }
        if (curse.equals(PROJECTILES_CURSE)) {
            return Optional.of(Enchantments.PROJECTILE_PROTECTION);
        }
        if (curse.equals(EXPLOSIONS_CURSE)) {
            return Optional.of(Enchantments.BLAST_PROTECTION);
        }
        if (curse.equals(VULNERABILITY_CURSE)) {
            return Optional.of(Enchantments.PROTECTION);
        }
        if (curse.equals(FRAGILITY_CURSE)) {
            return Optional.of(Enchantments.UNBREAKING);
        }
        if (curse.equals(PULLING_CURSE)) {
            return Optional.of(stack.is(Items.BOW) || stack.is(Items.CROSSBOW) ? Enchantments.PUNCH : Enchantments.KNOCKBACK);
        }
        if (curse.equals(BACKLASH_CURSE)) {
            return Optional.of(Enchantments.THORNS);
        }
        if (curse.equals(CONCRETE_LEGS_CURSE)) {
            return Optional.of(Enchantments.FEATHER_FALLING);
        }
        if (curse.equals(DEAD_WINGS_CURSE)) {
            return Optional.of(fakeChoice(stack, curse) ? Enchantments.MENDING : Enchantments.UNBREAKING);
        }
        if (curse.equals(MERCY_CURSE)) {
            return Optional.of(stack.is(Items.BOW) || stack.is(Items.CROSSBOW) ? Enchantments.POWER : Enchantments.LOOTING);
        }
        if (curse.equals(MAGNETISM_CURSE)) {
            return Optional.of(Enchantments.LOYALTY);
        }
        return Optional.empty();
    }

    /**
     * Stable for a given item type, curse and current damage value, so a stack keeps its choice
     * until its damage changes. The check passes when the hash falls in 0–49 of 0–99.
     */
    private static boolean shouldFakeUnknownCurse(ItemStack stack, ResourceKey<Enchantment> curse) {
        int hash = 31 * stack.getItem().toString().hashCode() + curse.location().hashCode();
        hash = 31 * hash + stack.getDamageValue();
        return Math.floorMod(hash, 100) < FAKE_CURSE_CHANCE_PERCENT;
    }

    /**
     * Uses the same hash as shouldFakeUnknownCurse, reduced to odd or even.
     */
    private static boolean fakeChoice(ItemStack stack, ResourceKey<Enchantment> curse) {
        int hash = 31 * stack.getItem().toString().hashCode() + curse.location().hashCode();
        hash = 31 * hash + stack.getDamageValue();
        return Math.floorMod(hash, 2) == 0;
    }

    /**
     * Looks up the hook class by name at run time. When the class or method cannot be found or
     * loaded, the answer is false.
     */
    private static boolean isAnvilScreenOpen() {
        try {
            return (boolean) Class.forName("com.renratro.cursesrevamped.neoforge.CursesClientHooks")
                    .getMethod("isAnvilScreenOpen")
                    .invoke(null);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }

    /**
     * The enchantment's description resolved to a plain string, which is also what tooltip lines
     * are compared with.
     */
    private static String curseName(RegistryAccess registryAccess, ResourceKey<Enchantment> curse) {
        return registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(curse).value().description().getString();
    }

    /**
     * Enchanted and plain books pay the book cost; anything else pays the item cost.
     */
    private static int researchLevelCost(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) || stack.is(Items.BOOK) ? BOOK_RESEARCH_LEVEL_COST : ITEM_RESEARCH_LEVEL_COST;
    }

    private static int researchLapisCost(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) || stack.is(Items.BOOK) ? BOOK_RESEARCH_LAPIS_COST : ITEM_RESEARCH_LAPIS_COST;
    }

    private static int adjustedResearchLevelCost(ItemStack stack, int bookshelfCount) {
        return adjustedResearchCost(researchLevelCost(stack), bookshelfCount);
    }

    private static int adjustedResearchLapisCost(ItemStack stack, int bookshelfCount) {
        return adjustedResearchCost(researchLapisCost(stack), bookshelfCount);
    }

    /**
     * Adds ceil(base × missing / 15) on top of the base cost. Example: an item with 10 shelves
     * costs 12 + 4 = 16 levels and 4 + ceil(1.33) = 6 lapis; with no shelves every cost doubles.
     */
    private static int adjustedResearchCost(int baseCost, int bookshelfCount) {
        int missingShelves = MAX_RESEARCH_BOOKSHELVES - Mth.clamp(bookshelfCount, 0, MAX_RESEARCH_BOOKSHELVES);
        return baseCost + Mth.ceil(baseCost * missingShelves / (double) MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * Without a level and table position the count is 0, which charges the doubled cost.
     */
    public static int researchBookshelfCount(ContainerLevelAccess access) {
        return access.evaluate(CursesLogic::researchBookshelfCount, 0);
    }

    /**
     * Counts bookshelves on the ring two blocks out from the table, at the table's level and one
     * above, capped at 15.
     */
    private static int researchBookshelfCount(Level level, BlockPos tablePos) {
        int count = 0;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Skips the inner 3×3 and the four corners, leaving 12 ring positions per layer
                // and 24 in all.
                if (Math.abs(x) != 2 && Math.abs(z) != 2 || Math.abs(x) == 2 && Math.abs(z) == 2) {
                    continue;
                }
                for (int y = 0; y <= 1; y++) {
                    BlockPos shelfOffset = new BlockPos(x, y, z);
                    if (isValidResearchBookshelf(level, tablePos, shelfOffset)) {
                        count++;
                    }
                }
            }
        }
        return Math.min(count, MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * A shelf counts only when the space between it and the table is air. For shelf (2,0,1) that
     * means both (1,0,0) and (1,0,1) must be empty before the bookshelf at (2,0,1) is checked.
     */
    private static boolean isValidResearchBookshelf(Level level, BlockPos tablePos, BlockPos shelfOffset) {
        BlockPos pathOffset = new BlockPos(shelfOffset.getX() / 2, shelfOffset.getY(), shelfOffset.getZ() / 2);
        return level.isEmptyBlock(tablePos.offset(pathOffset))
                && level.isEmptyBlock(tablePos.offset(Integer.signum(shelfOffset.getX()), shelfOffset.getY(), Integer.signum(shelfOffset.getZ())))
                && level.getBlockState(tablePos.offset(shelfOffset)).is(Blocks.BOOKSHELF);
    }

    /**
     * Gives each curse 1 << index in DISCOVERY_ORDER, so Vanishing is 1 and Binding is 2.
     */
    private static Map<ResourceKey<Enchantment>, Integer> discoveryBits() {
        Map<ResourceKey<Enchantment>, Integer> bits = new LinkedHashMap<>();
        for (int i = 0; i < DISCOVERY_ORDER.size(); i++) {
            bits.put(DISCOVERY_ORDER.get(i), 1 << i);
        }
        return bits;
    }

    /**
     * Checks feet and leg slots for the curse, with Curse of Curses on those pieces counting.
     * Curse of Curses on any worn piece also makes the result true.
     */
    private static boolean hasLowerBodyCurse(LivingEntity entity, ResourceKey<Enchantment> curse) {
        if (entity == null) {
            return false;
        }
        RegistryAccess registryAccess = entity.level().registryAccess();
        return effectiveCurseLevel(registryAccess, entity.getItemBySlot(EquipmentSlot.FEET), curse, 1) > 0
                || effectiveCurseLevel(registryAccess, entity.getItemBySlot(EquipmentSlot.LEGS), curse, 1) > 0
                || wornCurseOfCursesLevel(entity) > 0;
    }

    private static boolean hasWornCurse(LivingEntity entity, ResourceKey<Enchantment> curse) {
        return wornCurseLevel(entity, curse, 1) > 0;
    }

    private static boolean hasActiveCurse(LivingEntity entity, ResourceKey<Enchantment> curse) {
        return activeCurseLevel(entity, curse, 1) > 0;
    }

    /**
     * The highest effective level over armour and, for players, both hand items.
     * curseOfCursesLevel is the level that a Curse of Curses item stands for.
     */
    private static int activeCurseLevel(LivingEntity entity, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        int level = wornCurseLevel(entity, curse, curseOfCursesLevel);
        if (entity instanceof Player player) {
            RegistryAccess registryAccess = player.level().registryAccess();
            level = Math.max(level, effectiveCurseLevel(registryAccess, player.getMainHandItem(), curse, curseOfCursesLevel));
            level = Math.max(level, effectiveCurseLevel(registryAccess, player.getOffhandItem(), curse, curseOfCursesLevel));
        }
        return level;
    }

    /**
     * For items taking effect only while held in a hand.
     */
    private static int effectiveHeldItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, false);
    }

    /**
     * For items in active use, such as the weapon behind a hit, whether or not they are in a hand.
     */
    private static int effectiveUsedItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, true);
    }

    /**
     * Prefers the stack's own level. Failing that, and only for a curse Curse of Curses can stand
     * for, a player wearing Curse of Curses passes it to the stack at curseOfCursesLevel.
     */
    private static int effectiveCarriedItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel, boolean activeUse) {
        int level = effectiveCurseLevel(registryAccess, stack, curse, curseOfCursesLevel);
        if (level > 0 || stack == null || stack.isEmpty() || holder == null || curse.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(curse)) {
            return level;
        }

        return carriedCurseCarrierLevel(holder, stack, activeUse) > 0 ? curseOfCursesLevel : 0;
    }

    private static int carriedCurseCarrierLevel(LivingEntity holder, ItemStack stack, boolean activeUse) {
        if (!(holder instanceof Player player) || stack == null || stack.isEmpty()) {
            return 0;
        }

        // Identity comparison, so only the exact stack in a hand counts as held.
        boolean held = stack == player.getMainHandItem() || stack == player.getOffhandItem();
        return !held && !activeUse ? 0 : wornCurseOfCursesLevel(player);
    }

    /**
     * The highest effective level among armour slots only.
     */
    private static int wornCurseLevel(LivingEntity entity, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        if (entity == null) {
            return 0;
        }
        RegistryAccess registryAccess = entity.level().registryAccess();
        int level = 0;
        for (ItemStack armorStack : entity.getArmorSlots()) {
            level = Math.max(level, effectiveCurseLevel(registryAccess, armorStack, curse, curseOfCursesLevel));
        }
        return level;
    }

    /**
     * Reads the raw Curse of Curses level from armour, since effectiveCurseLevel returns that
     * curse's own level unchanged anyway.
     */
    private static int wornCurseOfCursesLevel(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        RegistryAccess registryAccess = entity.level().registryAccess();
        int level = 0;
        for (ItemStack armorStack : entity.getArmorSlots()) {
            level = Math.max(level, enchantmentLevel(registryAccess, armorStack, CURSES_CURSE));
        }
        return level;
    }

    /**
     * The higher raw Curse of Curses level of the two hand items.
     */
    private static int carriedCurseOfCursesLevel(Player player) {
        if (player == null) {
            return 0;
        }
        RegistryAccess registryAccess = player.level().registryAccess();
        return Math.max(enchantmentLevel(registryAccess, player.getMainHandItem(), CURSES_CURSE), enchantmentLevel(registryAccess, player.getOffhandItem(), CURSES_CURSE));
    }

    /**
     * 15% per level, clamped to 0–4: Fire Curse III shows 45%.
     */
    private static double protectionCurseDamageBonus(int level) {
        return PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double vulnerabilityCurseDamageBonus(int level) {
        return VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double fireIgniteChance(int level) {
        return level <= 0 ? 0.0 : FIRE_CURSE_IGNITE_BASE_CHANCE + FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double projectileStaggerChance(int level) {
        return level <= 0 ? 0.0 : PROJECTILES_CURSE_STAGGER_BASE_CHANCE + PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double explosionJoltChance(int level) {
        return level <= 0 ? 0.0 : EXPLOSIONS_CURSE_JOLT_BASE_CHANCE + EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double explosionJoltStrength(int level) {
        // Level is clamped to at least 1, so a strength is defined even for level 0.
        return EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH + EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL * Mth.clamp(level, 1, 4);
    }

    private static double mercyChance(int level) {
        return MERCY_CHANCE_PER_LEVEL * Mth.clamp(level, 0, MERCY_MAX_LEVEL);
    }

    /**
     * Prefers the weapon recorded on an arrow, so bow enchantments apply to shots even after the
     * bow leaves the hand.
     */
    private static ItemStack mercySourceStack(LivingEntity attacker, DamageSource damageSource) {
        Entity directEntity = damageSource.getDirectEntity();
        if (directEntity instanceof AbstractArrow arrow && arrow.getWeaponItem() != null && !arrow.getWeaponItem().isEmpty()) {
            return arrow.getWeaponItem();
        }
        return attacker.getMainHandItem();
    }

    /**
     * Direct Magnetism or Curse of Curses on a hand item or armour piece turns it on.
     */
    private static boolean hasActiveMagnetism(Player player) {
        RegistryAccess registryAccess = player.level().registryAccess();
        if (hasEnchantment(registryAccess, player.getMainHandItem(), MAGNETISM_CURSE)
                || hasEnchantment(registryAccess, player.getOffhandItem(), MAGNETISM_CURSE)) {
            return true;
        }
        for (ItemStack armorStack : player.getArmorSlots()) {
            if (hasEnchantment(registryAccess, armorStack, MAGNETISM_CURSE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a fixed pull toward the target to the current velocity and caps the speed. Example: an
     * item at rest gains 0.12 per call until its speed reaches 0.45. Entities within 0.001 of the
     * target are left alone.
     */
    private static void pullEntityToward(Entity entity, Vec3 target, double strength, double maxSpeed) {
        Vec3 direction = target.subtract(entity.position());
        double distance = direction.length();
        if (distance <= 0.001) {
            return;
        }
        Vec3 pull = direction.normalize().scale(strength);
        Vec3 velocity = entity.getDeltaMovement().add(pull);
        if (velocity.length() > maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }
        entity.setDeltaMovement(velocity);
    }

    /**
     * Level L out of 3: level 2 gives a 2/3 chance.
     */
    private static double fragilityChance(int level) {
        return Mth.clamp(level, 0, FRAGILITY_MAX_LEVEL) / (double) FRAGILITY_MAX_LEVEL;
    }

    /**
     * Integer division after multiplying: level 2 gives 30 × 2 / 3 = 20.
     */
    private static int fragilityMaxExtraDamage(int level) {
        return (FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE * Mth.clamp(level, 0, FRAGILITY_MAX_LEVEL)) / FRAGILITY_MAX_LEVEL;
    }

    /**
     * Takes the highest level among hands and armour, with Curse of Curses counting as 4.
     */
    private static int reducedReachLevel(RegistryAccess registryAccess, Player player) {
        int level = effectiveCurseLevel(registryAccess, player.getMainHandItem(), REDUCED_REACH_CURSE, 4);
        level = Math.max(level, effectiveCurseLevel(registryAccess, player.getOffhandItem(), REDUCED_REACH_CURSE, 4));
        for (ItemStack armorStack : player.getArmorSlots()) {
            level = Math.max(level, effectiveCurseLevel(registryAccess, armorStack, REDUCED_REACH_CURSE, 4));
        }
        return Mth.clamp(level, 0, 4);
    }

    /**
     * Identity, not equality, so only the very stack in a worn slot passes.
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
     * Sums enchantment levels over all worn armour and multiplies each stat by its weight, then
     * clamps. Example: 20 armour, 8 toughness, 10 enchantment levels and 0.4 knockback resistance
     * give 0.40 + 0.12 + 0.10 + 0.04 = 0.66.
     */
    private static BindingStats bindingStats(RegistryAccess registryAccess, LivingEntity entity) {
        int enchantmentScore = 0;
        int mendingLevels = 0;
        for (ItemStack armorStack : entity.getArmorSlots()) {
            for (Object2IntMap.Entry<Holder<Enchantment>> enchantmentEntry : EnchantmentHelper.getEnchantmentsForCrafting(armorStack).entrySet()) {
                enchantmentScore += enchantmentEntry.getIntValue();
            }

            mendingLevels += enchantmentLevel(registryAccess, armorStack, Enchantments.MENDING);
        }

        double toughness = entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        double knockbackResistance = entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Each active effect adds amplifier + 1, so Speed II adds 2.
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
                Mth.clamp(reduction, 0.0, BINDING_MAX_REDUCTION)
        );
    }

    /**
     * Example: 100 damage of 250 is 0.4 missing, 8 steps, 5% + 40% = 45%. The tiny epsilon keeps
     * quotients like 0.15 / 0.05 from flooring to one step short, and steps stop at 19, which is
     * 100%.
     */
    private static double vanishingChance(ItemStack stack) {
        double missingDurability = (double) stack.getDamageValue() / stack.getMaxDamage();
        int steps = Mth.clamp((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return Mth.clamp(VANISHING_BASE_CHANCE + steps * VANISHING_BONUS_PER_STEP, 0.0, 1.0);
    }

    /**
     * Keeps the exact expected damage by rounding randomly: 2.1 gives 2, plus 1 with a 10% chance.
     */
    private static int reducedDurabilityDamage(int amount, double reduction, ServerLevel level) {
        double exactDamage = amount * (1.0 - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        return guaranteedDamage + (level.random.nextDouble() < extraDamageChance ? 1 : 0);
    }

    /**
     * One 15% roll per level for up to four levels, each worth one point.
     */
    private static int mendingRepairAmount(int mendingLevels, ServerLevel level) {
        int repair = 0;
        for (int i = 0; i < Math.min(mendingLevels, BINDING_MAX_MENDING_REPAIR); i++) {
            if (level.random.nextDouble() < BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL) {
                repair++;
            }
        }
        return repair;
    }

    /**
     * Shown in the tooltip as levels × 15%, capped at 100%.
     */
    private static double mendingRepairChance(int mendingLevels) {
        return Mth.clamp(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0, 1.0);
    }

    /**
     * Removes the old modifier first so a changed or cleared level replaces it. The transient
     * modifier is not saved with the player and is restored by the next tick.
     */
    private static void updateReachModifier(AttributeInstance attribute, ResourceLocation modifierId, int reducedReachLevel) {
        if (attribute == null) {
            return;
        }
        attribute.removeModifier(modifierId);
        if (reducedReachLevel > 0) {
            attribute.addTransientModifier(new AttributeModifier(
                    modifierId,
                    -Mth.clamp(reducedReachLevel, 1, 4),
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * Tooltip version: only the stack's own level or Curse of Curses on it, which counts as level
     * 3.
     */
    private static double backlashChance(ItemStack stack, RegistryAccess registryAccess) {
        return switch (effectiveCurseLevel(registryAccess, stack, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0;
        };
    }

    /**
     * Hit version: a worn Curse of Curses also passes Backlash to the used weapon.
     */
    private static double backlashChance(ItemStack stack, RegistryAccess registryAccess, LivingEntity holder) {
        return switch (effectiveUsedItemCurseLevel(registryAccess, stack, holder, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0;
        };
    }

    /**
     * The stronger of Knockback and Punch on the source item powers the yank.
     */
    private static int pullingKnockbackLevel(RegistryAccess registryAccess, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        return Math.max(enchantmentLevel(registryAccess, stack, Enchantments.KNOCKBACK), enchantmentLevel(registryAccess, stack, Enchantments.PUNCH));
    }

    private static double omenCurseChance(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        if (badOmen == null) {
            return 0.0;
        }

        int badOmenLevel = badOmen.getAmplifier() + 1;
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        int heroLevel = hero == null ? 0 : hero.getAmplifier() + 1;
        return Mth.clamp(badOmenLevel * BAD_OMEN_CURSE_CHANCE_PER_LEVEL - heroLevel * HERO_CURSE_REDUCTION_PER_LEVEL, 0.0, MAX_OMEN_CURSE_CHANCE);
    }

    /**
     * Two rolls below Bad Omen III and three from level III up.
     */
    private static int omenCurseRolls(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        if (badOmen == null) {
            return 0;
        }

        int badOmenLevel = badOmen.getAmplifier() + 1;
        return Mth.clamp(badOmenLevel >= 3 ? MAX_OMEN_CURSES : 2, 1, MAX_OMEN_CURSES);
    }

    /**
     * Example: base 0.05, 0.05 per Bad Omen level and 0.05 per Hero level give 0.05 + 0.10 − 0.05
     * = 0.10 at Bad Omen II and Hero I, then clamped to the configured maximum.
     */
    private static double ominousOfferingChance(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        int badOmenLevel = badOmen == null ? 0 : badOmen.getAmplifier() + 1;
        int heroLevel = hero == null ? 0 : hero.getAmplifier() + 1;
        return Mth.clamp(
                CursesConfig.ominousBaseChance()
                        + badOmenLevel * CursesConfig.ominousBadOmenChancePerLevel()
                        - heroLevel * CursesConfig.ominousHeroReductionPerLevel(),
                0.0,
                CursesConfig.ominousMaxChance()
        );
    }

    /**
     * Adds a boon only to a stack that has a direct curse and no boon yet, and only when the
     * chance roll passes. Item kinds without a boon type get nothing.
     */
    private static void maybeAddCursedBoon(ItemStack stack, RegistryAccess registryAccess, RandomSource random, double chance, boolean ominous) {
        if (stack == null || stack.isEmpty() || hasCursedBoon(stack) || !hasAnyDirectCurse(stack, registryAccess)) {
            return;
        }
        if (random.nextDouble() >= chance) {
            return;
        }

        CursedBoon boon = createCursedBoon(stack, registryAccess, ominous);
        if (boon == null) {
            return;
        }

        // Records the first direct curse found as the source.
        ResourceKey<Enchantment> sourceCurse = firstDirectCurse(stack, registryAccess).orElse(CURSES_CURSE);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag boonTag = new CompoundTag();
            boonTag.putString(CURSED_BOON_TYPE_KEY, boon.type());
            boonTag.putDouble(CURSED_BOON_AMOUNT_KEY, boon.amount());
            boonTag.putDouble(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
            boonTag.putString(CURSED_BOON_SOURCE_KEY, sourceCurse.location().toString());
            tag.put(CURSED_BOON_CUSTOM_DATA_KEY, boonTag);
        });
    }

    /**
     * Books carry a weapon boon, and bows and crossbows are checked before swords. Ominous roughly
     * doubles a weapon boon (0.5 to 1.0), raises tool and projectile boons from 10% to 15%, and
     * gives armour 0.5 toughness on top of its 1 armour point.
     */
    private static CursedBoon createCursedBoon(ItemStack stack, RegistryAccess registryAccess, boolean ominous) {
        if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        if (stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem) {
            return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.getItem() instanceof SwordItem) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0);
        }
        if (stack.getItem() instanceof DiggerItem) {
            return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15 : 0.10, 0.0);
        }
        if (stack.getItem() instanceof ArmorItem) {
            return new CursedBoon(CURSED_BOON_ARMOR, 1.0, ominous ? 0.5 : 0.0);
        }
        return null;
    }

    private static CompoundTag cursedBoonTag(CursedBoon boon, String source) {
        CompoundTag boonTag = new CompoundTag();
        boonTag.putString(CURSED_BOON_TYPE_KEY, boon.type());
        boonTag.putDouble(CURSED_BOON_AMOUNT_KEY, boon.amount());
        boonTag.putDouble(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
        boonTag.putString(CURSED_BOON_SOURCE_KEY, source);
        return boonTag;
    }

    /**
     * Sums armour boons over all worn pieces. Example: two ominous pieces give +2 armour and +1
     * toughness, applied as transient modifiers that are replaced each tick.
     */
    private static void updateCursedBoonArmorModifiers(Player player) {
        double armor = 0.0;
        double toughness = 0.0;
        for (ItemStack armorStack : player.getArmorSlots()) {
            CursedBoon boon = cursedBoon(armorStack);
            if (boon != null && boon.type().equals(CURSED_BOON_ARMOR)) {
                armor += boon.amount();
                toughness += boon.toughness();
            }
        }

        updateAttributeModifier(player.getAttribute(Attributes.ARMOR), CURSED_BOON_ARMOR_MODIFIER_ID, armor);
        updateAttributeModifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), CURSED_BOON_TOUGHNESS_MODIFIER_ID, toughness);
    }

    private static void updateAttributeModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount) {
        if (attribute == null) {
            return;
        }
        attribute.removeModifier(modifierId);
        // A zero total only removes the old modifier, so taking off boon armour clears the bonus
        // on the next tick.
        if (amount > 0.0) {
            attribute.addTransientModifier(new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static boolean hasAnyDirectCurse(ItemStack stack, RegistryAccess registryAccess) {
        return firstDirectCurse(stack, registryAccess).isPresent();
    }

    /**
     * Direct levels only, so Curse of Curses stands in for nothing here. A stack with only Curse
     * of Curses still returns it, because it is in DISCOVERY_ORDER.
     */
    private static Optional<ResourceKey<Enchantment>> firstDirectCurse(ItemStack stack, RegistryAccess registryAccess) {
        if (stack == null || stack.isEmpty() || registryAccess == null) {
            return Optional.empty();
        }

        if (enchantmentLevel(registryAccess, stack, Enchantments.VANISHING_CURSE) > 0) {
            return Optional.of(Enchantments.VANISHING_CURSE);
        }
        if (enchantmentLevel(registryAccess, stack, Enchantments.BINDING_CURSE) > 0) {
            return Optional.of(Enchantments.BINDING_CURSE);
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    private static boolean hasCursedBoon(ItemStack stack) {
        return cursedBoonTag(stack) != null;
    }

    /**
     * Returns the boon compound read from the stack's custom data, or null when the key is absent
     * or the stack is empty.
     */
    private static CompoundTag cursedBoonTag(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(CURSED_BOON_CUSTOM_DATA_KEY) ? tag.getCompound(CURSED_BOON_CUSTOM_DATA_KEY) : null;
    }

    /**
     * Missing entries read as an empty type and zero amounts, so an unknown type matches no boon
     * kind.
     */
    private static CursedBoon cursedBoon(ItemStack stack) {
        CompoundTag tag = cursedBoonTag(stack);
        if (tag == null) {
            return null;
        }
        return new CursedBoon(
                tag.getString(CURSED_BOON_TYPE_KEY),
                tag.getDouble(CURSED_BOON_AMOUNT_KEY),
                tag.getDouble(CURSED_BOON_TOUGHNESS_KEY)
        );
    }

    /**
     * Weapon and armour amounts are shown as numbers, tool and projectile amounts as percentages;
     * an unknown type gives an empty line.
     */
    private static Component cursedBoonDescription(CursedBoon boon) {
        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return Component.translatable("tooltip.cursesrevamped.cursed_boon.weapon", format(boon.amount()));
        }
        if (boon.type().equals(CURSED_BOON_TOOL)) {
            return Component.translatable("tooltip.cursesrevamped.cursed_boon.tool", percent(boon.amount()));
        }
        if (boon.type().equals(CURSED_BOON_ARMOR)) {
            return Component.translatable("tooltip.cursesrevamped.cursed_boon.armor", format(boon.amount()), format(boon.toughness()));
        }
        if (boon.type().equals(CURSED_BOON_PROJECTILE)) {
            return Component.translatable("tooltip.cursesrevamped.cursed_boon.projectile", percent(boon.amount()));
        }
        return Component.literal("");
    }

    /**
     * Weapon boons are folded into the Attack Damage line and armour boons into the Armor and
     * Armor Toughness lines. Tool and projectile boons always get an extra line. True means the
     * boon is already visible, so appendTooltip adds no line of its own.
     */
    private static boolean showCursedBoonInNormalTooltip(List<Component> tooltip, CursedBoon boon) {
        if (boon == null) {
            return false;
        }
        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return replaceTooltipStatAmount(tooltip, "Attack Damage", boon.amount(), false) || addVisibleBoonLine(tooltip, boon);
        }
        if (boon.type().equals(CURSED_BOON_ARMOR)) {
            boolean changed = replaceTooltipStatAmount(tooltip, "Armor Toughness", boon.toughness(), false);
            changed |= replaceTooltipStatAmount(tooltip, "Armor", boon.amount(), true);
            return changed || addVisibleBoonLine(tooltip, boon);
        }
        return addVisibleBoonLine(tooltip, boon);
    }

    private static boolean addVisibleBoonLine(List<Component> tooltip, CursedBoon boon) {
        tooltip.add(Component.literal("Ominous boon: ").append(cursedBoonDescription(boon)).withStyle(ChatFormatting.DARK_GREEN));
        return true;
    }

    /**
     * Finds the first line containing statName and rewrites it with the boon added: " 7 Attack
     * Damage" plus 0.5 becomes "7.5 Attack Damage". Lines are matched by English text. A zero
     * bonus changes nothing, and an unparsable number ends the search.
     */
    private static boolean replaceTooltipStatAmount(List<Component> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
        if (bonus <= 0.0) {
            return false;
        }
        for (int i = 0; i < tooltip.size(); i++) {
            String line = tooltip.get(i).getString();
            // "Armor Toughness" also contains "Armor", so the plain armour search must skip it.
            if (!line.contains(statName) || (rejectToughnessLine && line.contains("Toughness"))) {
                continue;
            }
            Double amount = firstNumber(line);
            if (amount == null) {
                return false;
            }
            tooltip.set(i, Component.literal(format(amount + bonus) + " " + statName).withStyle(ChatFormatting.DARK_GREEN));
            return true;
        }
        return false;
    }

    /**
     * Reads the first run starting at a digit, sign or dot: "+7 Attack Damage" yields "+7", so
     * 7.0. A run that is not a number, such as a lone "-", returns null.
     */
    private static Double firstNumber(String line) {
        int start = -1;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c >= '0' && c <= '9' || c == '+' || c == '-' || c == '.') {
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
            if (c < '0' || c > '9') {
                if (c != '.') {
                    break;
                }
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
     * Weighted draw by enchantment weight. Example: weights 10, 5, 5 total 20; a draw of 12 passes
     * the first (12 − 10 = 2) and lands on the second (2 − 5 < 0). An empty list has weight 0 and
     * returns empty.
     */
    private static Optional<EnchantmentInstance> pickWeightedCurse(RandomSource random, List<EnchantmentInstance> candidates) {
        int totalWeight = candidates.stream()
                .mapToInt(candidate -> candidate.enchantment.value().getWeight())
                .sum();
        if (totalWeight <= 0) {
            return Optional.empty();
        }

        int selectedWeight = random.nextInt(totalWeight);
        for (EnchantmentInstance candidate : candidates) {
            selectedWeight -= candidate.enchantment.value().getWeight();
            if (selectedWeight < 0) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Curses that generated loot never receives.
     */
    private static boolean isHiddenFromGeneratedLoot(Holder<Enchantment> enchantment) {
        return enchantment.is(BLINDNESS_CURSE) || enchantment.is(SOULBINDING_CURSE);
    }

    private static boolean hasEnchantment(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        return effectiveCurseLevel(registryAccess, stack, enchantment, 1) > 0;
    }

    /**
     * The stack's own level wins. Without it, and only for a curse Curse of Curses can stand for,
     * Curse of Curses on the same stack gives curseOfCursesLevel: a Curse of Curses helmet asked
     * for Fire Curse with level 4 answers 4.
     */
    private static int effectiveCurseLevel(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment, int curseOfCursesLevel) {
        int level = enchantmentLevel(registryAccess, stack, enchantment);
        if (level > 0 || enchantment.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(enchantment)) {
            return level;
        }

        return enchantmentLevel(registryAccess, stack, CURSES_CURSE) > 0 ? curseOfCursesLevel : 0;
    }

    /**
     * An unregistered key fails in getHolderOrThrow; a null or empty stack answers 0.
     */
    private static int enchantmentLevel(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        Holder<Enchantment> holder = registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment);
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(holder);
    }

    private static ResourceKey<Enchantment> curse(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
    }

    /**
     * Snapshot of the wearer's binding inputs and the clamped reduction, for use in both damage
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
     * Rounds to whole percent: 0.175 becomes 18%.
     */
    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * One decimal with a dot separator whatever the system locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Boon kind with a flat or fractional amount, and toughness used only by armour boons.
     */
    private record CursedBoon(String type, double amount, double toughness) {
    }
}

/*
 * Game rules for a set of extra enchantment curses, exposed as static hooks that other code calls
 * on durability loss, incoming and outgoing damage, player ticks, projectile launch, enchanting,
 * anvils, loot generation and tooltip building. Curse strength is read through one chain:
 * enchantmentLevel reads a single stack, effectiveCurseLevel lets CURSES_CURSE stand in for any
 * curse in CURSES_FROM_CURSES, and the worn, held and active-use helpers widen that to armor and
 * both hands. Whether a player sees a curse's real name and details depends on discovery and
 * reveal state queried through CursesSharedApi. Unknown curses are scrambled or shown as a
 * plausible fake enchantment, and the research button spends levels and lapis to learn the first
 * unknown one. The only mutable state here is two static maps keyed by player UUID. Reach and
 * counterfeit attribute modifiers are rebuilt on every call by removing and re-adding them under
 * fixed ids.
 */
package com.renratro.cursesrevamped.additional.neoforge;

import com.renratro.cursesrevamped.additional.neoforge.curses.CurseModuleRegistry;
import com.renratro.cursesrevamped.neoforge.CursesSharedApi;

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
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AdditionalCursesLogic {
    /**
     * Namespace shared by every curse key, item tag and attribute modifier id declared below.
     */
    private static final String MOD_ID = "cursesrevamped_additional";
    /**
     * Gate for debugActionBar; while false, every debug action-bar call in this class sends
     * nothing, and only the messages sent directly through displayClientMessage reach the player.
     */
    private static final boolean DEBUG_ACTION_BAR_MESSAGES = false;
    /**
     * Each curse key must be present in the enchantment registry at runtime: enchantmentLevel
     * resolves it with getHolderOrThrow, so a missing entry throws instead of reading as level
     * zero.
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
    private static final ResourceKey<Enchantment> COUNTERFEIT_CURSE = curse("counterfeit_curse");
    private static final ResourceKey<Enchantment> CROSSED_WIRES_CURSE = curse("crossed_wires_curse");
    private static final ResourceKey<Enchantment> DEAD_WINGS_CURSE = curse("dead_wings_curse");
    private static final ResourceKey<Enchantment> MERCY_CURSE = curse("mercy_curse");
    private static final ResourceKey<Enchantment> MAGNETISM_CURSE = curse("magnetism_curse");
    private static final ResourceKey<Enchantment> UNCONTROLLED_AIM_CURSE = curse("uncontrolled_aim_curse");
    private static final ResourceKey<Enchantment> WAYWARD_PROJECTILES_CURSE = curse("wayward_projectiles_curse");
    private static final ResourceKey<Enchantment> PSYCHOSIS_CURSE = curse("psychosis_curse");
    /**
     * Item tags in this mod's namespace, used only to decide which fake enchantment a hidden curse
     * may be shown as on a given item.
     */
    private static final TagKey<Item> WEAPON_ITEMS = itemTag("weapon");
    private static final TagKey<Item> RANGED_ITEMS = itemTag("ranged");
    private static final TagKey<Item> ARMOR_ITEMS = itemTag("armor");
    private static final TagKey<Item> HEAD_ARMOR_ITEMS = itemTag("head_armor");
    private static final TagKey<Item> LOWER_ARMOR_ITEMS = itemTag("lower_armor");
    private static final TagKey<Item> FLIGHT_ITEMS = itemTag("flight");
    /**
     * Built by fakeDisplayRules, which reads the curse keys and item tags above, so this field has
     * to stay below those declarations in static initialisation order.
     */
    private static final Map<ResourceKey<Enchantment>, FakeDisplayRule> FAKE_DISPLAY_RULES = fakeDisplayRules();
    /**
     * Fixed modifier ids let each tick remove the previous modifier by id before adding the new
     * one, so a modifier is never stacked twice.
     */
    private static final ResourceLocation REDUCED_BLOCK_REACH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "reduced_block_reach"
    );
    private static final ResourceLocation REDUCED_ENTITY_REACH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "reduced_entity_reach"
    );
    private static final ResourceLocation COUNTERFEIT_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "counterfeit_armor"
    );
    private static final ResourceLocation COUNTERFEIT_TOUGHNESS_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "counterfeit_toughness"
    );
    private static final ResourceLocation CURSED_BOON_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "cursed_boon_armor"
    );
    private static final ResourceLocation CURSED_BOON_TOUGHNESS_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "cursed_boon_toughness"
    );
    /**
     * Vanishing chance starts at 5% and gains 5% for every full 5% of durability lost; at half
     * durability that is 0.05 + 10 × 0.05 = 55%.
     */
    private static final double VANISHING_BASE_CHANCE = 0.05D;
    private static final double VANISHING_STEP_SIZE = 0.05D;
    private static final double VANISHING_BONUS_PER_STEP = 0.05D;
    /**
     * Per-unit weights that bindingStats sums from the wearer's armor, toughness, enchantment
     * levels, knockback resistance and effect amplifiers into a durability-damage reduction,
     * capped at BINDING_MAX_REDUCTION (80%).
     */
    private static final double BINDING_ARMOR_REDUCTION = 0.02D;
    private static final double BINDING_TOUGHNESS_REDUCTION = 0.015D;
    private static final double BINDING_ENCHANT_REDUCTION = 0.01D;
    private static final double BINDING_KNOCKBACK_REDUCTION = 0.1D;
    private static final double BINDING_EFFECT_REDUCTION = 0.01D;
    private static final double BINDING_MAX_REDUCTION = 0.8D;
    /**
     * Each Mending level on worn armor, up to four levels, gives one independent 15% roll to
     * repair one point of a bound piece.
     */
    private static final double BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL = 0.15D;
    private static final int BINDING_MAX_MENDING_REPAIR = 4;
    private static final double ECHOES_EXTRA_DAMAGE_CHANCE = 0.2D;
    /**
     * Backlash reflection chance for curse levels 1, 2 and 3; backlashChance maps every other
     * level to zero.
     */
    private static final double BACKLASH_LEVEL_1_CHANCE = 0.08D;
    private static final double BACKLASH_LEVEL_2_CHANCE = 0.17D;
    private static final double BACKLASH_LEVEL_3_CHANCE = 0.25D;
    /**
     * With the hunger curse, each point of durability damage is paid as two food points instead,
     * so 3 points of damage cost 6 food.
     */
    private static final int HUNGER_FOOD_COST_PER_DURABILITY = 2;
    private static final int BLINDNESS_DURATION_TICKS = 60;
    /**
     * Pulling launch speed is 1.15 plus 0.65 per Knockback or Punch level, capped at 3.75; the
     * upward boost is 0.18 plus 0.05 per level, capped at 0.38. Both caps are reached exactly at
     * level 4.
     */
    private static final double PULLING_STRENGTH = 1.15D;
    private static final double PULLING_KNOCKBACK_STRENGTH_PER_LEVEL = 0.65D;
    private static final double PULLING_MAX_STRENGTH = 3.75D;
    private static final double PULLING_UPWARD_BOOST = 0.18D;
    private static final double PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL = 0.05D;
    private static final double PULLING_MAX_UPWARD_BOOST = 0.38D;
    /**
     * Fragility at level L fires with chance L/3 and adds up to 10 × L extra durability damage, so
     * level 3 always fires and can add 0 to 30.
     */
    private static final int FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE = 30;
    private static final int FRAGILITY_MAX_LEVEL = 3;
    /**
     * Concrete legs adds one block to the fall distance and multiplies the fall damage multiplier
     * by 1.5.
     */
    private static final double CONCRETE_LEGS_EXTRA_FALL_DISTANCE = 1.0D;
    private static final float CONCRETE_LEGS_DAMAGE_MULTIPLIER = 1.5F;
    /**
     * Omen curse chance is 20% per Bad Omen level minus 15% per Hero of the Village level, capped
     * at 75%; each extra roll is scaled by a further 0.65.
     */
    private static final double BAD_OMEN_CURSE_CHANCE_PER_LEVEL = 0.20D;
    private static final double HERO_CURSE_REDUCTION_PER_LEVEL = 0.15D;
    private static final double MAX_OMEN_CURSE_CHANCE = 0.75D;
    private static final double EXTRA_OMEN_CURSE_CHANCE_DECAY = 0.65D;
    private static final int MAX_OMEN_CURSES = 3;
    /**
     * The Bad Omen effect from the curse lasts 220 ticks and is reapplied every tick, and its
     * level rises by one per 6000 ticks of the player's tickCount, up to level 5.
     */
    private static final int BAD_OMEN_CURSE_DURATION_TICKS = 220;
    private static final int BAD_OMEN_CURSE_TICKS_PER_LEVEL = 6000;
    private static final int BAD_OMEN_CURSE_MAX_LEVEL = 5;
    /**
     * Damage bonus per level of the fire, projectile and explosion curses (15%) and of the
     * vulnerability curse (5%).
     */
    private static final double PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.15D;
    private static final double VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL = 0.05D;
    /**
     * Fire ignite, projectile stagger and explosion jolt chances are 4% plus 4% per level, so 8%
     * at level 1 and 20% at level 4.
     */
    private static final double FIRE_CURSE_IGNITE_BASE_CHANCE = 0.04D;
    private static final double FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL = 0.04D;
    private static final int FIRE_CURSE_IGNITE_SECONDS = 4;
    private static final double PROJECTILES_CURSE_STAGGER_BASE_CHANCE = 0.04D;
    private static final double PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL = 0.04D;
    private static final int PROJECTILES_CURSE_STAGGER_TICKS = 60;
    private static final double EXPLOSIONS_CURSE_JOLT_BASE_CHANCE = 0.04D;
    private static final double EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL = 0.04D;
    private static final double EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH = 1.05D;
    private static final double EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL = 0.10D;
    /**
     * Mercy gives 15% per level, up to level 3, of leaving a killing blow's target at exactly one
     * health point.
     */
    private static final int MERCY_MAX_LEVEL = 3;
    private static final double MERCY_CHANCE_PER_LEVEL = 0.15D;
    private static final double MERCY_SURVIVAL_HEALTH = 1.0D;
    /**
     * Magnetism pulls living and item entities within 10 blocks of the player's box each tick, and
     * arrows within 24 blocks; items accelerate faster than other entities, and all speeds are
     * capped.
     */
    private static final double MAGNETISM_RADIUS = 10.0D;
    private static final double MAGNETISM_ARROW_RADIUS = 24.0D;
    private static final double MAGNETISM_ITEM_STRENGTH = 0.20D;
    private static final double MAGNETISM_ENTITY_STRENGTH = 0.10D;
    private static final double MAGNETISM_ARROW_HOMING = 0.82D;
    private static final double MAGNETISM_ITEM_MAX_SPEED = 0.85D;
    private static final double MAGNETISM_ENTITY_MAX_SPEED = 1.15D;
    private static final double MAGNETISM_ARROW_MAX_SPEED = 3.80D;
    /**
     * Each slot of a freshly generated loot container has an 18% chance to be cursed, with at most
     * two cursed stacks per container.
     */
    private static final double GENERATED_LOOT_CURSE_CHANCE = 0.18D;
    private static final int GENERATED_LOOT_MAX_CURSED_STACKS = 2;
    /**
     * When a weighted draw lands on CURSES_CURSE, it is kept only 25% of the time; otherwise it is
     * struck from the candidates and the draw repeats.
     */
    private static final double CURSE_OF_CURSES_SELECTION_CHANCE = 0.25D;
    /**
     * While gliding, a dead wings elytra fails with 0.2% chance per tick, about once per 500
     * ticks, and stays grounded for 20 to 200 ticks.
     */
    private static final double DEAD_WINGS_FAILURE_CHANCE_PER_TICK = 0.002D;
    private static final int DEAD_WINGS_MIN_SHUTDOWN_TICKS = 20;
    private static final int DEAD_WINGS_MAX_SHUTDOWN_TICKS = 200;
    /**
     * Share of item and curse pairs for which an unknown curse is shown as a fake enchantment
     * rather than a scrambled line.
     */
    private static final int FAKE_CURSE_CHANCE_PERCENT = 50;
    /**
     * Menu button id that handleResearchButton claims; it must not collide with the three
     * enchantment slot buttons, which the vanilla enchanting menu numbers 0 to 2.
     */
    private static final int RESEARCH_BUTTON_ID = 3;
    /**
     * Custom-data keys and type values for the boon tag that cursedBoon reads back from a stack.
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
     * Research costs before the bookshelf surcharge: books cost 5 levels and 2 lapis, other items
     * 12 levels and 4 lapis. Fewer than 15 counted shelves raise both costs.
     */
    private static final int BOOK_RESEARCH_LEVEL_COST = 5;
    private static final int BOOK_RESEARCH_LAPIS_COST = 2;
    private static final int ITEM_RESEARCH_LEVEL_COST = 12;
    private static final int ITEM_RESEARCH_LAPIS_COST = 4;
    private static final int MAX_RESEARCH_BOOKSHELVES = 15;
    /**
     * Boolean custom-data flag that markAnvilFakeDisplay sets, telling appendTooltip to keep fake
     * names on the stack after it leaves the anvil.
     */
    private static final String ANVIL_FAKE_CUSTOM_DATA_KEY = "CursesRevampedAnvilFake";
    /**
     * Order matters: discoveryBits gives entry i the bit 1 << i, firstUnknownCurse returns the
     * earliest unknown entry, and the list is handed to CursesSharedApi. Its 26 entries fit in an
     * int mask; appending keeps existing bits, while reordering or removing shifts them.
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
     * Every entry of DISCOVERY_ORDER except CURSES_CURSE itself: these are the curses that
     * CURSES_CURSE can stand in for in effectiveCurseLevel and effectiveCarriedItemCurseLevel.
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
     * Must stay below DISCOVERY_ORDER; if it were initialised first, discoveryBits would read a
     * null list and class loading would fail.
     */
    private static final Map<ResourceKey<Enchantment>, Integer> DISCOVERY_BITS = discoveryBits();
    /**
     * Remaining elytra shutdown ticks per player UUID; tickDeadWings adds, counts down and removes
     * entries, and removes them as soon as the player no longer carries the curse.
     */
    private static final Map<UUID, Integer> DEAD_WINGS_SHUTDOWNS = new LinkedHashMap<>();
    /**
     * Game time of the next fake chat line per player UUID; tickPsychosisCurse drops the entry
     * whenever the helmet curse or the config switch is off, so the delay restarts when the curse
     * comes back.
     */
    private static final Map<UUID, Long> PSYCHOSIS_NEXT_TRIGGERS = new LinkedHashMap<>();

    private AdditionalCursesLogic() {
    }

    /**
     * Hands the discovery list and the per-item debug line writer to CursesSharedApi, which needs
     * both before it can track or print these curses.
     */
    public static void registerSharedApi() {
        CursesSharedApi.registerDiscoveryEntries(DISCOVERY_ORDER);
        CursesSharedApi.registerDebugProvider(AdditionalCursesLogic::appendDebugItem);
    }

    private static void debugActionBar(ServerPlayer player, Component message) {
        if (DEBUG_ACTION_BAR_MESSAGES) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Runs the durability-damage curses in a fixed order: fragility first adds damage, binding
     * then scales the total down, and hunger last turns whatever is left into food cost and
     * returns 0. Reordering them changes the outcome; for example, hunger must see the amount
     * already raised by fragility and reduced by binding.
     */
    public static int reduceBindingDamage(ItemStack stack, int amount, ServerLevel level, LivingEntity entity) {
        // Zero or negative damage and a missing holder pass straight through, because there is
        // nothing to enlarge, reduce or charge.
        if (amount <= 0 || entity == null) {
            return amount;
        }

        int adjustedAmount = amount;
        // The held-item variant also counts CURSES_CURSE on worn armor, but only when this stack
        // is the very object in a hand slot; a level above 3 from the stack itself is clamped by
        // fragilityChance and fragilityMaxExtraDamage.
        int fragilityLevel = effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && level.random.nextDouble() < fragilityChance(fragilityLevel)) {
            // nextInt(max + 1) makes the extra damage uniform over 0..max inclusive; at level 2
            // that is 0 to 20, so even a successful roll can add nothing.
            int extraDamage = level.random.nextInt(fragilityMaxExtraDamage(fragilityLevel) + 1);
            adjustedAmount += extraDamage;
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Fragility added " + extraDamage + " durability damage."));
            }
        }

        // Only the bound piece actually in an armor slot benefits; isEquippedArmor compares object
        // identity, so an equal copy elsewhere gets no reduction.
        if (hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE) && isEquippedArmor(stack, entity)) {
            BindingStats stats = bindingStats(level.registryAccess(), entity);
            // Rounds stochastically: with 5 damage and a 0.36 reduction the exact value is 3.2, so
            // 3 is always taken and a fourth point follows with 20% chance.
            int reducedAmount = reducedDurabilityDamage(adjustedAmount, stats.damageReduction(), level);
            if (entity instanceof ServerPlayer player && reducedAmount < adjustedAmount) {
                debugActionBar(player, Component.literal("Binding combined armor: " + percent(stats.damageReduction())
                        + " reduction blocked " + (adjustedAmount - reducedAmount) + " durability."));
            }
            adjustedAmount = reducedAmount;
        }

        // Creative players are excluded, so their items take the normal durability damage instead.
        if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, HUNGER_CURSE, 1) > 0 && entity instanceof ServerPlayer player
                && !player.getAbilities().instabuild) {
            int foodCost = adjustedAmount * HUNGER_FOOD_COST_PER_DURABILITY;
            // The clamp keeps the food level between 0 and 20; a player with 4 food facing a cost
            // of 6 simply drops to 0, and the item is still spared.
            player.getFoodData().setFoodLevel(Mth.clamp(player.getFoodData().getFoodLevel() - foodCost, 0, 20));
            debugActionBar(player, Component.literal("Hunger consumed " + foodCost + " food instead of " + adjustedAmount + " durability."));
            // Returning 0 means the item takes no durability at all once hunger has paid for it.
            return 0;
        }

        return adjustedAmount;
    }

    /**
     * Extra repair for a damaged bound piece in an armor slot, drawn from the Mending levels on
     * all worn armor.
     */
    public static void repairBindingFromMending(ItemStack stack, ServerLevel level, LivingEntity entity) {
        if (entity == null
                || stack.isEmpty()
                || !stack.isDamaged()
                || !hasEnchantment(level.registryAccess(), stack, Enchantments.BINDING_CURSE)
                || !isEquippedArmor(stack, entity)) {
            return;
        }

        // Sums Mending levels across every worn armor piece, not just this stack, so the whole set
        // feeds the repair.
        int mendingLevels = bindingStats(level.registryAccess(), entity).mendingLevels();
        if (mendingLevels <= 0) {
            return;
        }

        // Each of up to four rolls succeeds independently at 15%, so two Mending levels repair 0,
        // 1 or 2 points.
        int repair = mendingRepairAmount(mendingLevels, level);
        if (repair > 0) {
            int oldDamage = stack.getDamageValue();
            // Clamped at zero so a repair larger than the current damage leaves the item fully
            // repaired, not at negative damage.
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - repair));
            // Measures the change actually made, so after the clamp the reported number may be
            // smaller than the rolled repair.
            int repaired = oldDamage - stack.getDamageValue();
            if (repaired > 0 && entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Binding drew on Mending and repaired "
                        + repaired + " durability."));
            }
        }
    }

    /**
     * After durability loss, rolls whether a vanishing-cursed damageable item is destroyed
     * outright; the chance grows with how worn the item is.
     */
    public static void tryVanishingDurabilityLoss(ItemStack stack, int durabilityLost, ServerLevel level, LivingEntity entity) {
        if (durabilityLost <= 0 || stack.isEmpty() || !stack.isDamageableItem()
                || effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, Enchantments.VANISHING_CURSE, 1) <= 0) {
            return;
        }

        double chance = vanishingChance(stack);
        // Uses a strict greater-than, so a roll exactly equal to the chance still consumes the
        // item.
        if (level.random.nextDouble() > chance) {
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Vanishing roll " + percent(chance) + ": the item survives."));
            }
            return;
        }
        // Setting the count to 0 turns the stack empty in place, which removes it from whatever
        // slot holds it.
        stack.setCount(0);
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Vanishing roll " + percent(chance) + ": the curse consumes your item."), true);
        }
    }

    /**
     * Echoes gives a 20% chance of one further point of damage each time the item loses
     * durability.
     */
    public static void tryAdditionalCursesAfterDurabilityLoss(ItemStack stack, int durabilityLost, ServerLevel level, LivingEntity entity) {
        if (durabilityLost <= 0 || stack.isEmpty() || !stack.isDamageableItem()) {
            return;
        }

        if (effectiveHeldItemCurseLevel(level.registryAccess(), stack, entity, ECHOES_CURSE, 1) > 0 && level.random.nextDouble() < ECHOES_EXTRA_DAMAGE_CHANCE) {
            // Writes the damage value directly, so Unbreaking and other durability hooks do not
            // see this extra point.
            stack.setDamageValue(stack.getDamageValue() + 1);
            if (entity instanceof ServerPlayer player) {
                debugActionBar(player, Component.literal("Echoes repeats the durability damage."));
            }
            // Breaking has to be done here, since the direct damage write does not break the item
            // itself; shrink(1) removes it once damage reaches the maximum.
            if (stack.getDamageValue() >= stack.getMaxDamage()) {
                stack.shrink(1);
            }
        }
    }

    /**
     * Soulbinding, backlash and pulling checks go through hasEnchantment, so CURSES_CURSE on the
     * stack also counts as each of them.
     */
    public static boolean hasSoulbinding(ItemStack stack, RegistryAccess registryAccess) {
        return stack != null && !stack.isEmpty() && hasEnchantment(registryAccess, stack, SOULBINDING_CURSE);
    }

    public static boolean hasBacklash(ItemStack stack, RegistryAccess registryAccess) {
        return !stack.isEmpty() && hasEnchantment(registryAccess, stack, BACKLASH_CURSE);
    }

    public static boolean hasPulling(ItemStack stack, RegistryAccess registryAccess) {
        return stack != null && !stack.isEmpty() && hasEnchantment(registryAccess, stack, PULLING_CURSE);
    }

    /**
     * True when either hand or any armor piece carries the crossed wires curse, directly or
     * through CURSES_CURSE on the same stack.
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
     * Returns the highest uncontrolled aim level over armor and both hands; CURSES_CURSE alone
     * counts as level 4.
     */
    public static int uncontrolledAimLevel(Player player) {
        if (player == null) {
            return 0;
        }

        return activeCurseLevel(player, UNCONTROLLED_AIM_CURSE, 4);
    }

    private static double randomRange(RandomSource random, double min, double max) {
        // Uniform value in [min, max), since nextDouble returns a value in [0, 1).
        return min + random.nextDouble() * (max - min);
    }

    public static void randomizeProjectile(Projectile projectile) {
        // Launch handling goes through CurseModuleRegistry; no projectile curse logic runs in this
        // class for this call.
        CurseModuleRegistry.onProjectileLaunch(projectile);
    }

    /**
     * Bends a player's projectile toward a random direction while keeping its speed, by more at
     * higher curse levels. It runs only on the server.
     */
    public static void randomizeWaywardProjectile(Projectile projectile) {
        if (projectile == null || projectile.level().isClientSide || !(projectile.getOwner() instanceof Player player)) {
            return;
        }

        int curseLevel = activeCurseLevel(player, WAYWARD_PROJECTILES_CURSE, 4);
        if (curseLevel <= 0) {
            return;
        }

        Vec3 velocity = projectile.getDeltaMovement();
        // Skips projectiles that are almost still, because normalising a near-zero vector gives no
        // usable direction.
        if (velocity.lengthSqr() <= 0.0001D) {
            return;
        }

        RandomSource random = player.getRandom();
        Vec3 originalDirection = velocity.normalize();
        // Three Gaussian components normalised give a direction spread evenly over the sphere, so
        // no axis is favoured.
        Vec3 randomDirection = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize();
        // Deviation is 0.2 at level 1, 0.4 at level 2, 0.6 at level 3 and 0.8 at level 4, with
        // 0.85 as a ceiling for higher stack levels.
        double deviation = Math.min(0.85D, 0.20D + (curseLevel - 1) * 0.20D);
        // Blends the two unit vectors and renormalises; at level 1 the result is 80% original and
        // 20% random heading before normalising.
        Vec3 direction = originalDirection.scale(1.0D - deviation).add(randomDirection.scale(deviation)).normalize();
        // Restores the original speed, so only the heading changes; hurtMarked makes the server
        // send the new motion to clients.
        projectile.setDeltaMovement(direction.scale(velocity.length()));
        projectile.hurtMarked = true;
    }

    /**
     * Returns true when a soulbound drop should be cancelled. On the server the stack is pushed
     * back into the inventory first; on the client it returns true without touching the inventory.
     */
    public static boolean blockSoulboundDrop(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty() || !hasSoulbinding(stack, player.level().registryAccess())) {
            return false;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.literal("Soulbinding prevents this item from leaving your inventory."), true);
            // With no room to take it back, the item drops after all rather than being lost.
            if (!serverPlayer.getInventory().add(stack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true to cancel taking bound armor out of its slot; it applies only to the exact
     * stack in an armor slot.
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
     * Moves a freshly enchanted item that shows a known curse straight into its equipment slot,
     * sending whatever was there to the inventory or the ground.
     */
    public static void autoEquipCursedEnchantingResult(Player player, ItemStack enchantedStack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (enchantedStack == null || enchantedStack.isEmpty()
                || !hasVisibleCurse(serverPlayer, enchantedStack, TooltipFlag.NORMAL, serverPlayer.level().registryAccess())) {
            return;
        }

        EquipmentSlot slot = player.getEquipmentSlotForItem(enchantedStack);
        // Items that would go to the offhand are equipped in the main hand instead.
        if (slot == EquipmentSlot.OFFHAND) {
            slot = EquipmentSlot.MAINHAND;
        }
        // A bound item already in the target slot blocks the swap, and the enchanted item stays
        // where it was.
        ItemStack previousStack = player.getItemBySlot(slot);
        if (!previousStack.isEmpty()
                && hasEnchantment(serverPlayer.level().registryAccess(), previousStack, Enchantments.BINDING_CURSE)) {
            serverPlayer.displayClientMessage(Component.literal("Curse of Binding holds your current " + slot.getName() + " in place."), true);
            return;
        }

        // Copies before emptying the original, because the original is likely still referenced by
        // the enchanting menu slot, which is left empty afterwards.
        ItemStack cursedStack = enchantedStack.copy();
        enchantedStack.setCount(0);
        player.setItemSlot(slot, cursedStack);
        // A previous item that does not fit in the inventory is dropped rather than discarded.
        if (!previousStack.isEmpty() && !player.getInventory().add(previousStack)) {
            player.drop(previousStack, false);
        }
        serverPlayer.displayClientMessage(Component.literal("The curse binds the enchanted item to your " + slot.getName() + "."), true);
    }

    /**
     * Post-enchant hook: the boon roll must come before autoEquip, since autoEquip copies the
     * stack and any boon added later would miss the equipped copy.
     */
    public static void afterEnchantingResult(Player player, ItemStack enchantedStack, boolean ominousOffering) {
        if (!(player instanceof ServerPlayer serverPlayer) || enchantedStack == null || enchantedStack.isEmpty()) {
            return;
        }
        RegistryAccess registryAccess = serverPlayer.level().registryAccess();
        double boonChance = ominousOffering
                ? com.renratro.cursesrevamped.neoforge.CursesConfig.ominousCursedBoonChance()
                : com.renratro.cursesrevamped.neoforge.CursesConfig.normalCursedBoonChance();
        maybeAddCursedBoon(enchantedStack, registryAccess, serverPlayer.getRandom(), boonChance, ominousOffering);
        autoEquipCursedEnchantingResult(player, enchantedStack);
    }

    /**
     * Tags a stack with the anvil flag if any curse on it has a fake display option for that item;
     * it stops at the first match, since one flag covers the whole stack.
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

    public static void transferCursedBoonFromAnvil(ItemStack left, ItemStack right, ItemStack result, RegistryAccess registryAccess) {
        CursesSharedApi.transferCursedBoonFromAnvil(left, right, result, registryAccess);
    }

    /**
     * The extra block is added only while the entity carries concrete legs on armor or, for
     * players, in a hand.
     */
    public static double concreteLegsFallDistance(LivingEntity entity, double fallDistance) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return fallDistance + CONCRETE_LEGS_EXTRA_FALL_DISTANCE;
        }
        return fallDistance;
    }

    public static float concreteLegsDamageMultiplier(LivingEntity entity, float multiplier) {
        if (hasActiveCurse(entity, CONCRETE_LEGS_CURSE)) {
            return multiplier * CONCRETE_LEGS_DAMAGE_MULTIPLIER;
        }
        return multiplier;
    }

    public static boolean blocksJumping(LivingEntity entity) {
        return hasActiveCurse(entity, NO_JUMPING_CURSE);
    }

    /**
     * Drives the elytra shutdown countdown once per tick per player. It acts when the worn
     * chestplate slot holds a cursed elytra or when the curse is active anywhere on the player.
     */
    public static void tickDeadWings(LivingEntity entity) {
        if (!(entity instanceof Player player) || player.level().isClientSide) {
            return;
        }

        UUID playerId = player.getUUID();
        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        // Here the worn elytra counts directly, including CURSES_CURSE on the elytra itself,
        // besides the general active-curse check below.
        boolean cursedElytra = chestStack.is(Items.ELYTRA)
                && effectiveCurseLevel(player.level().registryAccess(), chestStack, DEAD_WINGS_CURSE, 1) > 0;
        if (!cursedElytra && !hasActiveCurse(player, DEAD_WINGS_CURSE)) {
            DEAD_WINGS_SHUTDOWNS.remove(playerId);
            return;
        }

        // While a shutdown is counting down, gliding is stopped on every tick, so reopening the
        // wings does not help until the count reaches zero.
        int shutdownTicks = DEAD_WINGS_SHUTDOWNS.getOrDefault(playerId, 0);
        if (shutdownTicks > 0) {
            DEAD_WINGS_SHUTDOWNS.put(playerId, shutdownTicks - 1);
            if (player.isFallFlying()) {
                player.stopFallFlying();
            }
            return;
        }

        // Clears a finished countdown before the new roll, so a player who is not gliding leaves
        // no stale zero entry.
        DEAD_WINGS_SHUTDOWNS.remove(playerId);
        if (player.isFallFlying() && player.getRandom().nextDouble() < DEAD_WINGS_FAILURE_CHANCE_PER_TICK) {
            // Inclusive bounds give 20 to 200 ticks, which is 1.0 to 10.0 seconds in the debug
            // message.
            int duration = Mth.randomBetweenInclusive(player.getRandom(), DEAD_WINGS_MIN_SHUTDOWN_TICKS, DEAD_WINGS_MAX_SHUTDOWN_TICKS);
            DEAD_WINGS_SHUTDOWNS.put(playerId, duration);
            player.stopFallFlying();
            if (player instanceof ServerPlayer serverPlayer) {
                debugActionBar(serverPlayer, Component.literal("Dead Wings shut down elytra flight for " + format(duration / 20.0D) + " seconds."));
            }
        }
    }

    /**
     * Raises incoming damage by the curses that match its type tag, plus vulnerability for any
     * damage. For example, 10 damage from fire with fire curse level 2 and vulnerability 1 becomes
     * 10 × 1.35 = 13.5.
     */
    public static float increaseProtectionCurseDamage(LivingEntity entity, DamageSource damageSource, float amount) {
        if (amount <= 0.0F || entity == null || damageSource == null) {
            return amount;
        }

        // Levels here come straight from activeCurseLevel without a clamp, and CURSES_CURSE counts
        // as level 4 for each; the tooltip helpers clamp levels to 4.
        int fireLevel = damageSource.is(DamageTypeTags.IS_FIRE)
                ? activeCurseLevel(entity, FIRE_CURSE, 4)
                : 0;
        int projectileLevel = damageSource.is(DamageTypeTags.IS_PROJECTILE)
                ? activeCurseLevel(entity, PROJECTILES_CURSE, 4)
                : 0;
        int explosionLevel = damageSource.is(DamageTypeTags.IS_EXPLOSION)
                ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4)
                : 0;
        int vulnerabilityLevel = activeCurseLevel(entity, VULNERABILITY_CURSE, 4);

        double bonus = PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * (fireLevel + projectileLevel + explosionLevel)
                + VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * vulnerabilityLevel;
        // When no curse applies, the original float is returned untouched, avoiding a double
        // round-trip.
        return bonus <= 0.0D ? amount : (float) (amount * (1.0D + bonus));
    }

    /**
     * Turns a blow that would kill into one that leaves the target at exactly one health point, if
     * the attacker's weapon carries mercy and the roll succeeds.
     */
    public static float applyMercyCurse(LivingEntity target, DamageSource damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F || target.level().isClientSide) {
            return amount;
        }
        // Acts only on lethal hits to targets above one health; a target already at one health or
        // less, or one that survives anyway, is left alone.
        if (target.getHealth() <= MERCY_SURVIVAL_HEALTH || target.getHealth() - amount > 0.0F) {
            return amount;
        }

        Entity attacker = damageSource.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return amount;
        }

        ItemStack sourceStack = mercySourceStack(livingAttacker, damageSource);
        // Uses the active-use variant, so CURSES_CURSE on the attacker's armor lends mercy to
        // whatever weapon produced the hit, even a bow no longer in hand.
        int mercyLevel = effectiveUsedItemCurseLevel(target.level().registryAccess(), sourceStack, livingAttacker, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel <= 0 || target.getRandom().nextDouble() >= mercyChance(mercyLevel)) {
            return amount;
        }

        if (livingAttacker instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Mercy spares the target at 1 health."));
        }
        // For a target at 5 health hit for 8, this returns 4, leaving exactly 1; the max keeps the
        // result from going negative.
        return Math.max(0.0F, target.getHealth() - (float) MERCY_SURVIVAL_HEALTH);
    }

    public static float applyCursedBoonDamage(LivingEntity target, DamageSource damageSource, float amount) {
        if (target == null || damageSource == null || amount <= 0.0F) {
            return amount;
        }
        Entity attacker = damageSource.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return amount;
        }
        // Attribution prefers the weapon that fired an arrow over the main hand, the same as
        // mercy; the arrow flag is passed separately for projectile boons.
        return CursesSharedApi.applyCursedBoonDamage(mercySourceStack(livingAttacker, damageSource), damageSource.getDirectEntity() instanceof AbstractArrow, amount);
    }

    public static float applyCursedBoonMiningSpeed(ItemStack stack, float speed) {
        return CursesSharedApi.applyCursedBoonMiningSpeed(stack, speed);
    }

    /**
     * Follow-up effects after damage has landed, on the server only. Each effect reveals its curse
     * to a player the first time it visibly fires.
     */
    public static void afterProtectionCurseDamage(LivingEntity entity, DamageSource damageSource, boolean damageTaken) {
        if (!damageTaken || entity == null || damageSource == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        if (entity instanceof ServerPlayer player) {
            // Taking any damage reveals vulnerability, but revealCurse only does so when that
            // curse is actually active on the player.
            revealCurse(player, VULNERABILITY_CURSE);
            if (activeCurseLevel(entity, COUNTERFEIT_CURSE, 1) > 0) {
                revealCurse(player, COUNTERFEIT_CURSE);
            }
        }

        int fireLevel = activeCurseLevel(entity, FIRE_CURSE, 4);
        // Ignition is rolled on any damage taken, not only fire damage, unlike the projectile and
        // explosion effects below.
        if (fireLevel > 0 && level.random.nextDouble() < fireIgniteChance(fireLevel)) {
            // Sets at least 80 ticks of fire (4 seconds × 20) and never shortens a longer burn
            // that is already running.
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), FIRE_CURSE_IGNITE_SECONDS * 20));
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, FIRE_CURSE);
                debugActionBar(player, Component.literal("Fire flares from the hidden curse."));
            }
        }

        int projectileLevel = damageSource.is(DamageTypeTags.IS_PROJECTILE)
                ? activeCurseLevel(entity, PROJECTILES_CURSE, 4)
                : 0;
        if (projectileLevel > 0 && level.random.nextDouble() < projectileStaggerChance(projectileLevel)) {
            // Slowness amplifier is min(1, level - 1): level 1 gives Slowness I, and level 2 or
            // higher gives Slowness II for 60 ticks.
            entity.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    PROJECTILES_CURSE_STAGGER_TICKS,
                    Math.min(1, projectileLevel - 1)
            ));
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, PROJECTILES_CURSE);
                debugActionBar(player, Component.literal("Projectiles stagger you through the hidden curse."));
            }
        }

        int explosionLevel = damageSource.is(DamageTypeTags.IS_EXPLOSION)
                ? activeCurseLevel(entity, EXPLOSIONS_CURSE, 4)
                : 0;
        if (explosionLevel > 0 && level.random.nextDouble() < explosionJoltChance(explosionLevel)) {
            // Upward push of 1.05 + 0.10 × level, so 1.25 at level 2; the level is clamped to 1..4
            // inside explosionJoltStrength.
            entity.push(0.0D, explosionJoltStrength(explosionLevel), 0.0D);
            if (entity instanceof ServerPlayer player) {
                revealCurse(player, EXPLOSIONS_CURSE);
                debugActionBar(player, Component.literal("Explosions jolt you through the hidden curse."));
            }
        }
    }

    /**
     * Each server tick while the player carries magnetism, nearby entities are pulled and arrows
     * are steered toward the player's chest height.
     */
    public static void tickMagnetism(Player player) {
        if (player == null || player.level().isClientSide || !hasActiveMagnetism(player)) {
            return;
        }

        // Aims at the middle of the player's bounding box height rather than the feet.
        Vec3 target = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        AABB entityArea = player.getBoundingBox().inflate(MAGNETISM_RADIUS);
        // The filter drops the player, dead entities and spectators. Arrows found in this box are
        // homed, items get the stronger item pull, and everything else gets the entity pull.
        for (Entity entity : player.level().getEntities(player, entityArea, candidate -> canMagnetismPull(player, candidate))) {
            if (entity instanceof AbstractArrow arrow) {
                homeArrowToward(arrow, target);
            } else if (entity instanceof ItemEntity) {
                pullEntityToward(entity, target, MAGNETISM_ITEM_STRENGTH, MAGNETISM_ITEM_MAX_SPEED);
            } else {
                pullEntityToward(entity, target, MAGNETISM_ENTITY_STRENGTH, MAGNETISM_ENTITY_MAX_SPEED);
            }
        }

        // A second, wider pass covering arrows out to 24 blocks, so arrows are steered from
        // farther away than other entities are pulled.
        AABB arrowArea = player.getBoundingBox().inflate(MAGNETISM_ARROW_RADIUS);
        for (AbstractArrow arrow : player.level().getEntitiesOfClass(AbstractArrow.class, arrowArea, candidate -> canMagnetismPull(player, candidate))) {
            homeArrowToward(arrow, target);
        }
    }

    /**
     * Applies curses to a newly filled loot container, at most two stacks, each slot rolling its
     * own 18% chance. Books in a stack of one become enchanted books.
     */
    public static void curseGeneratedLootContainer(Container container, Level level) {
        if (container == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // If the curse tag is absent from the registry, nothing is cursed.
        Optional<HolderSet.Named<Enchantment>> curseTag = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.CURSE);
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

            // A fresh single book stands in for the book so the enchantment search sees an
            // ordinary book; for other items, the real stack is used.
            ItemStack candidateStack = stack.is(Items.BOOK) ? new ItemStack(Items.BOOK) : stack;
            // Power level 25 is fixed, so loot curses do not depend on the container's loot tier.
            List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(
                    25,
                    candidateStack,
                    curseTag.get().stream()
            );
            Collection<Holder<Enchantment>> existingEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(candidateStack).keySet();
            // Blindness and soulbinding curses are never placed by loot, and candidates that clash
            // with the item's existing enchantments are dropped.
            candidates.removeIf(candidate -> isHiddenFromGeneratedLoot(candidate.enchantment)
                    || !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));
            // If CURSES_CURSE is drawn, it survives only a further 25% roll; otherwise it is
            // removed and a second weighted draw is made from the rest.
            Optional<EnchantmentInstance> selected = pickWeightedCurse(serverLevel.random, candidates);
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE)
                    && serverLevel.random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
                selected = pickWeightedCurse(serverLevel.random, candidates);
            }
            if (selected.isEmpty()) {
                continue;
            }

            EnchantmentInstance curse = selected.get();
            // Non-book items are enchanted in place and then written back to the same slot.
            ItemStack cursedStack = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
            cursedStack.enchant(curse.enchantment, curse.level);
            // A cursed loot stack may also gain a boon, using the loot-specific chance from
            // config.
            maybeAddCursedBoon(cursedStack, level.registryAccess(), serverLevel.random, com.renratro.cursesrevamped.neoforge.CursesConfig.lootCursedBoonChance(), false);
            container.setItem(slot, cursedStack);
            cursedStacks++;
        }

        // The container is marked changed only when something was actually cursed.
        if (cursedStacks > 0) {
            container.setChanged();
        }
    }

    /**
     * While the player has Bad Omen, rolls up to two or three extra curses onto an enchanting
     * table offer, each roll less likely than the last. The offer list is returned unchanged if no
     * curse is added.
     */
    public static List<EnchantmentInstance> addOmenCurseToEnchantingResult(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentCost,
            List<EnchantmentInstance> original,
            RandomSource random
    ) {
        if (player == null || stack == null || stack.isEmpty() || original.isEmpty()) {
            return original;
        }

        // With Bad Omen II and no Hero effect, the base chance is 0.40, and the rolls below use
        // 0.40, 0.26 and 0.169.
        double baseChance = omenCurseChance(player);
        if (baseChance <= 0.0D) {
            return original;
        }

        Optional<HolderSet.Named<Enchantment>> curseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.CURSE);
        if (curseTag.isEmpty()) {
            return original;
        }

        // Works on a copy, so the caller's list is only replaced when at least one curse is
        // actually added.
        List<EnchantmentInstance> changed = new ArrayList<>(original);
        Collection<Holder<Enchantment>> existingEnchantments = changed.stream()
                .map(instance -> instance.enchantment)
                .toList();
        // The search power is at least 25, so cheap offers can still draw the stronger curse
        // levels.
        List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(
                Math.max(enchantmentCost, 25),
                stack,
                curseTag.get().stream()
        );
        // Compatibility is first checked against the offered enchantments, not the item's current
        // ones; it is rechecked after each curse that is added.
        candidates.removeIf(candidate -> !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));

        int added = 0;
        int maxRolls = omenCurseRolls(player);
        for (int roll = 0; roll < maxRolls && !candidates.isEmpty(); roll++) {
            double rollChance = baseChance * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, roll);
            // A failed roll moves on to the next, smaller chance rather than ending the loop.
            if (random.nextDouble() >= rollChance) {
                continue;
            }

            // After the first curse, CURSES_CURSE is removed from the pool, so it can only ever
            // arrive as the first added curse.
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
            }
            Optional<EnchantmentInstance> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE)
                    && random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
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

            // A drawn CURSES_CURSE ends the rolls, since it already implies every other curse.
            if (selectedEnchantment.is(CURSES_CURSE)) {
                break;
            }

            Collection<Holder<Enchantment>> changedEnchantments = changed.stream()
                    .map(instance -> instance.enchantment)
                    .toList();
            // Removes the chosen curse and anything now incompatible with the grown list, so the
            // same curse cannot be added twice.
            candidates.removeIf(candidate -> candidate.enchantment.equals(selectedEnchantment)
                    || !EnchantmentHelper.isEnchantmentCompatible(changedEnchantments, candidate.enchantment));
        }
        return added > 0 ? changed : original;
    }

    /**
     * Entry point that also knows the table slot and seed: an ominous offering replaces the whole
     * offer, and otherwise the plain Bad Omen path runs.
     */
    public static List<EnchantmentInstance> addOmenCurseToEnchantingResult(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentSlot,
            int enchantmentCost,
            int enchantmentSeed,
            List<EnchantmentInstance> original,
            RandomSource random
    ) {
        if (player == null || stack == null || stack.isEmpty() || original.isEmpty()) {
            return original;
        }

        if (isOminousOffering(player, stack, enchantmentCost, enchantmentSlot, enchantmentSeed)) {
            return ominousOfferingEnchantments(player, registryAccess, stack, enchantmentCost, original, random);
        }
        return addOmenCurseToEnchantingResult(player, registryAccess, stack, enchantmentCost, original, random);
    }

    /**
     * Decides whether an offer is ominous. Only the third slot (index 2) can be ominous, and only
     * when offerings are enabled in config and the cost is positive.
     */
    public static boolean isOminousOffering(Player player, ItemStack stack, int enchantmentCost, int enchantmentSlot, int enchantmentSeed) {
        if (!CursesConfig.enableOminousOfferings() || player == null || stack == null || stack.isEmpty() || enchantmentCost <= 0 || enchantmentSlot != 2) {
            return false;
        }

        // Mixes player UUID, item id, cost and seed into a value in 0..9999. The same inputs
        // always give the same result, so recomputing it while the menu stays open does not change
        // the answer.
        int roll = Math.floorMod(
                31 * player.getUUID().hashCode()
                        + 17 * stack.getItem().toString().hashCode()
                        + enchantmentCost * 13
                        + enchantmentSeed * 97,
                10000
        );
        // For a chance of 0.12, the threshold is 1200, so rolls 0 to 1199 (1200 of the 10000
        // values) make the offer ominous.
        return roll < Mth.floor(ominousOfferingChance(player) * 10000.0D);
    }

    public static Component ominousOfferingLabel() {
        return Component.translatable("label.cursesrevamped.ominous_offering").withStyle(ChatFormatting.DARK_RED);
    }

    public static Component ominousOfferingHint() {
        return Component.translatable("tooltip.cursesrevamped.ominous_offering").withStyle(ChatFormatting.RED);
    }

    /**
     * Builds an ominous offer: a stronger set of normal enchantments, at least one curse, and
     * sometimes one enchantment raised past its maximum level.
     */
    private static List<EnchantmentInstance> ominousOfferingEnchantments(
            Player player,
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentCost,
            List<EnchantmentInstance> original,
            RandomSource random
    ) {
        Optional<HolderSet.Named<Enchantment>> curseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.CURSE);
        if (curseTag.isEmpty()) {
            return original;
        }

        // Works on a mutable copy because addGuaranteedOminousCurse appends to it in place.
        List<EnchantmentInstance> changed = new ArrayList<>(strongEnchantments(registryAccess, stack, enchantmentCost, original, random));
        addGuaranteedOminousCurse(registryAccess, stack, changed, curseTag.get(), random);
        if (CursesConfig.enableOminousOverMax() && random.nextDouble() < CursesConfig.ominousOverMaxChance()) {
            changed = maybeIncreaseOneEnchantOverMax(changed, random);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            debugActionBar(serverPlayer, Component.literal("An Ominous Offering twists the enchanting table."));
        }
        // An empty result falls back to the normal offer rather than presenting nothing.
        return changed.isEmpty() ? original : changed;
    }

    /**
     * Draws a fresh set of non-curse table enchantments at a boosted power. It aims for at least
     * three entries, or one more than the normal offer had.
     */
    private static List<EnchantmentInstance> strongEnchantments(
            RegistryAccess registryAccess,
            ItemStack stack,
            int enchantmentCost,
            List<EnchantmentInstance> original,
            RandomSource random
    ) {
        // Adds the configured bonus, ignoring negative values, and caps power at 50; cost 30 with
        // a bonus of 15 gives 45, and a bonus of 40 gives 50.
        int boostedCost = Mth.clamp(enchantmentCost + Math.max(0, CursesConfig.ominousEnchantPowerBonus()), enchantmentCost, 50);
        Optional<HolderSet.Named<Enchantment>> nonCurseTag = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (nonCurseTag.isEmpty()) {
            return original;
        }
        List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(boostedCost, stack, nonCurseTag.get().stream());
        // The table tag may include curses, so they are filtered out here; curses are added
        // separately by addGuaranteedOminousCurse.
        candidates.removeIf(candidate -> candidate.enchantment.is(EnchantmentTags.CURSE));

        List<EnchantmentInstance> selected = new ArrayList<>();
        // With two original entries the target is 3, with four it is 5; the loop also ends early
        // when compatible candidates run out.
        while (!candidates.isEmpty() && selected.size() < Math.max(3, original.size() + 1)) {
            Optional<EnchantmentInstance> picked = pickWeightedCurse(random, candidates);
            if (picked.isEmpty()) {
                break;
            }
            selected.add(picked.get());
            Collection<Holder<Enchantment>> selectedEnchantments = selected.stream()
                    .map(instance -> instance.enchantment)
                    .toList();
            // After each pick, that enchantment and anything incompatible with the picks so far
            // are removed, so the set stays valid.
            candidates.removeIf(candidate -> candidate.enchantment.equals(picked.get().enchantment)
                    || !EnchantmentHelper.isEnchantmentCompatible(selectedEnchantments, candidate.enchantment));
        }
        return selected.isEmpty() ? original : selected;
    }

    /**
     * Appends one to three curses to the offer list in place. The first is always attempted, and
     * each further one needs a config-driven roll.
     */
    private static void addGuaranteedOminousCurse(
            RegistryAccess registryAccess,
            ItemStack stack,
            List<EnchantmentInstance> changed,
            HolderSet.Named<Enchantment> curseTag,
            RandomSource random
    ) {
        int added = 0;
        // The first iteration runs without a roll; after one curse the chance is the configured
        // extra chance, and after two it is that chance × 0.65, with three curses at most.
        while (added == 0 || (added < 3 && random.nextDouble() < CursesConfig.ominousExtraCurseChance() * Math.pow(EXTRA_OMEN_CURSE_CHANCE_DECAY, added - 1))) {
            Collection<Holder<Enchantment>> existingEnchantments = changed.stream()
                    .map(instance -> instance.enchantment)
                    .toList();
            // Uses power 35 for curse levels, and re-reads the growing list on every pass so later
            // curses stay compatible with earlier ones.
            List<EnchantmentInstance> candidates = EnchantmentHelper.getAvailableEnchantmentResults(35, stack, curseTag.stream());
            candidates.removeIf(candidate -> !EnchantmentHelper.isEnchantmentCompatible(existingEnchantments, candidate.enchantment));
            if (added > 0) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
            }
            Optional<EnchantmentInstance> selected = pickWeightedCurse(random, candidates);
            if (selected.isPresent() && selected.get().enchantment.is(CURSES_CURSE)
                    && random.nextDouble() >= CURSE_OF_CURSES_SELECTION_CHANCE) {
                candidates.removeIf(candidate -> candidate.enchantment.is(CURSES_CURSE));
                selected = pickWeightedCurse(random, candidates);
            }
            if (selected.isEmpty()) {
                break;
            }
            changed.add(selected.get());
            added++;
            // Stops once CURSES_CURSE is added, as it already covers the other curses.
            if (selected.get().enchantment.is(CURSES_CURSE)) {
                break;
            }
        }
    }

    /**
     * Raises one randomly chosen non-curse enchantment that is already at its maximum level by
     * one. If none is at maximum, the list comes back as it was.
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
        // Picks uniformly among the qualifying indexes, not by weight.
        int index = candidates.get(random.nextInt(candidates.size()));
        EnchantmentInstance instance = changed.get(index);
        // EnchantmentInstance is replaced rather than modified, and the change goes into a copy of
        // the list.
        changed.set(index, new EnchantmentInstance(instance.enchantment, instance.level + 1));
        return changed;
    }

    /**
     * After a player deals damage, a backlash roll on the weapon can return the same amount to the
     * attacker as thorns damage attributed to the target.
     */
    public static void tryBacklash(Player attacker, Entity target, float damageDealt) {
        if (!(attacker.level() instanceof ServerLevel level) || damageDealt <= 0.0F) {
            return;
        }

        // The level is read from getWeaponItem with the active-use rule, so CURSES_CURSE on worn
        // armor counts as level 3 (25%).
        double chance = backlashChance(attacker.getWeaponItem(), level.registryAccess(), attacker);
        if (chance <= 0.0D || level.random.nextDouble() >= chance) {
            return;
        }

        // Thorns damage from the target keeps the target as the attributed source of the reflected
        // hit.
        attacker.hurt(attacker.damageSources().thorns(target), damageDealt);
        if (attacker instanceof ServerPlayer player) {
            debugActionBar(player, Component.literal("Backlash reflected " + format(damageDealt) + " damage into you."));
        }
    }

    /**
     * Reapplied every tick while the curse is active, so the 60-tick blindness never runs out
     * while the curse stays equipped or held.
     */
    public static void tickHeadBlindness(Player player) {
        if (!(player.level() instanceof ServerLevel)) {
            return;
        }

        if (!hasActiveCurse(player, BLINDNESS_CURSE)) {
            return;
        }

        // The flags mark the effect as ambient, with no particles, while still showing its icon.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION_TICKS, 0, true, false, true));
    }

    public static void tickBadOmenCurse(Player player) {
        if (!(player.level() instanceof ServerLevel) || !hasActiveCurse(player, BAD_OMEN_CURSE)) {
            return;
        }
        // One level per 6000 ticks of tickCount: at tick 13000 that is 1 + 2 = level 3 (amplifier
        // 2), reaching level 5 from tick 24000. tickCount restarts when the player entity is
        // recreated, for example on respawn.
        int badOmenLevel = Mth.clamp(1 + player.tickCount / BAD_OMEN_CURSE_TICKS_PER_LEVEL, 1, BAD_OMEN_CURSE_MAX_LEVEL);
        player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, BAD_OMEN_CURSE_DURATION_TICKS, badOmenLevel - 1, true, false, true));
    }

    /**
     * Called per tick; recomputes reach reduction from hands and armor and rewrites both
     * interaction-range modifiers, then refreshes the boon and counterfeit modifiers.
     */
    public static void tickReducedReach(Player player) {
        int reducedReachLevel = reducedReachLevel(player.level().registryAccess(), player);
        updateReachModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), REDUCED_BLOCK_REACH_MODIFIER_ID, reducedReachLevel);
        updateReachModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REDUCED_ENTITY_REACH_MODIFIER_ID, reducedReachLevel);
        // The boon and counterfeit modifiers are refreshed on every reach tick, on both sides.
        updateCursedBoonArmorModifiers(player);
        updateCounterfeitArmorModifiers(player);
    }

    /**
     * Yanks the attacker toward what they hit when the weapon used carries pulling. Knockback or
     * Punch on that weapon increases the pull.
     */
    public static void pullOwnerToTarget(Player owner, Entity target, ItemStack sourceStack) {
        if (!(owner.level() instanceof ServerLevel level)
                || target == null
                || target == owner
                || effectiveUsedItemCurseLevel(level.registryAccess(), sourceStack, owner, PULLING_CURSE, 1) <= 0) {
            return;
        }

        Vec3 pull = target.position().subtract(owner.position());
        // Skips targets closer than 0.1 blocks, where the direction would be unreliable.
        if (pull.lengthSqr() < 0.01D) {
            return;
        }

        int knockbackLevel = pullingKnockbackLevel(level.registryAccess(), sourceStack);
        // Knockback 2 gives 1.15 + 1.3 = 2.45 speed and 0.18 + 0.10 = 0.28 upward; the clamps keep
        // results between 1.15 and 3.75 and between 0.18 and 0.38.
        double strength = Mth.clamp(PULLING_STRENGTH + knockbackLevel * PULLING_KNOCKBACK_STRENGTH_PER_LEVEL, PULLING_STRENGTH, PULLING_MAX_STRENGTH);
        double upwardBoost = Mth.clamp(PULLING_UPWARD_BOOST + knockbackLevel * PULLING_KNOCKBACK_UPWARD_BOOST_PER_LEVEL, PULLING_UPWARD_BOOST, PULLING_MAX_UPWARD_BOOST);
        Vec3 velocity = pull.normalize().scale(strength).add(0.0D, upwardBoost, 0.0D);
        // Adds to the current motion instead of replacing it; hurtMarked makes the server push the
        // new velocity to the client.
        owner.setDeltaMovement(owner.getDeltaMovement().add(velocity));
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
     * Rewrites and extends an item tooltip for curse knowledge. It scrambles or fakes unknown
     * curses, shows boons, then adds a header, a research hint and a detail line for each curse
     * the player may see.
     */
    public static void appendTooltip(ItemStack stack, Player player, TooltipFlag tooltipFlag, List<Component> tooltip) {
        if (player == null || tooltip.isEmpty()) {
            return;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        // Fake names are forced while the config switch is on and either the anvil screen is open
        // or the stack carries the anvil flag.
        boolean forceFakeDisplay = CursesConfig.alwaysFakeAnvilCurses() && (isAnvilScreenOpen() || hasAnvilFakeDisplay(stack));
        // Runs before everything else so later checks see the tooltip with unknown names already
        // replaced.
        boolean hasScrambledUnknown = replaceUnknownCurseNames(stack, player, tooltipFlag, registryAccess, tooltip, forceFakeDisplay);
        CursesSharedApi.CursedBoon boon = CursesSharedApi.cursedBoon(stack);
        boolean showedBoon = CursesSharedApi.showCursedBoonInNormalTooltip(tooltip, boon);
        boolean hasVanishing = hasEnchantment(registryAccess, stack, Enchantments.VANISHING_CURSE);
        boolean hasBinding = hasEnchantment(registryAccess, stack, Enchantments.BINDING_CURSE);
        // Checks every extra curse individually; through hasEnchantment, CURSES_CURSE alone also
        // sets this.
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
        // With no scrambled line and no curse the player may see, no header or details are added.
        if (!hasScrambledUnknown && !hasVisibleCurse(player, stack, tooltipFlag, registryAccess, forceFakeDisplay)) {
            return;
        }

        boolean showResearchHint = hasScrambledUnknown || hasRevealedUnknown;
        // When fakes are forced, stop unless there is a hint to show or a visible curse that is
        // not being displayed as a fake.
        if (forceFakeDisplay && !showResearchHint && !hasVisibleCurse(player, stack, tooltipFlag, registryAccess, true)) {
            return;
        }

        // Adds the header only once by comparing resolved strings, so a second tooltip pass does
        // not duplicate it.
        if (tooltip.stream().noneMatch(line -> line.getString().equals(Component.translatable("tooltip.cursesrevamped.header").getString()))) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.header").withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (showResearchHint) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.unknown_hint").withStyle(ChatFormatting.GRAY));
        }
        // The vanishing line is deduplicated by its exact text, which includes the current
        // percentage.
        if (hasVanishing
                && canShowCurseDetails(player, tooltipFlag, Enchantments.VANISHING_CURSE)
                && stack.isDamageableItem()
                && tooltip.stream().noneMatch(line -> line.getString().equals(Component.translatable("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack))).getString()))) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.vanishing_chance", percent(vanishingChance(stack))).withStyle(ChatFormatting.RED));
        }

        if (hasBinding
                && canShowCurseDetails(player, tooltipFlag, Enchantments.BINDING_CURSE)
                && tooltip.stream().noneMatch(line -> line.getString().equals(Component.translatable("tooltip.cursesrevamped.binding_combines").getString()))) {
            // Binding details describe the player's current worn set, not this stack alone,
            // because bindingStats reads every armor slot.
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
                    )
                    .withStyle(ChatFormatting.BLUE));
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.binding_effect",
                            percent(stats.damageReduction()),
                            percent(mendingRepairChance(stats.mendingLevels())),
                            BINDING_MAX_MENDING_REPAIR
                    )
                    .withStyle(ChatFormatting.GREEN));
        }

        // Tooltip levels come from the stack itself, where CURSES_CURSE counts as the given level;
        // worn CURSES_CURSE does not show up here.
        int fragilityLevel = effectiveCurseLevel(registryAccess, stack, FRAGILITY_CURSE, FRAGILITY_MAX_LEVEL);
        if (fragilityLevel > 0 && canShowCurseDetails(player, tooltipFlag, FRAGILITY_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.fragility", percent(fragilityChance(fragilityLevel)), fragilityMaxExtraDamage(fragilityLevel))
                    .withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, HUNGER_CURSE) && canShowCurseDetails(player, tooltipFlag, HUNGER_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.hunger").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, ECHOES_CURSE) && canShowCurseDetails(player, tooltipFlag, ECHOES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.echoes", percent(ECHOES_EXTRA_DAMAGE_CHANCE)).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, SOULBINDING_CURSE) && canShowCurseDetails(player, tooltipFlag, SOULBINDING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.soulbinding").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BACKLASH_CURSE) && canShowCurseDetails(player, tooltipFlag, BACKLASH_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.backlash", percent(backlashChance(stack, registryAccess))).withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BLINDNESS_CURSE) && canShowCurseDetails(player, tooltipFlag, BLINDNESS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.blindness").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, PULLING_CURSE) && canShowCurseDetails(player, tooltipFlag, PULLING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.pulling").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CONCRETE_LEGS_CURSE) && canShowCurseDetails(player, tooltipFlag, CONCRETE_LEGS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.concrete_legs").withStyle(ChatFormatting.RED));
        }

        if (hasEnchantment(registryAccess, stack, NO_JUMPING_CURSE) && canShowCurseDetails(player, tooltipFlag, NO_JUMPING_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.no_jumping").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CURSES_CURSE) && canShowCurseDetails(player, tooltipFlag, CURSES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.curses").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, BAD_OMEN_CURSE) && canShowCurseDetails(player, tooltipFlag, BAD_OMEN_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.bad_omen", BAD_OMEN_CURSE_MAX_LEVEL, BAD_OMEN_CURSE_MAX_LEVEL)
                    .withStyle(ChatFormatting.RED));
        }
        int reducedReachLevel = effectiveCurseLevel(registryAccess, stack, REDUCED_REACH_CURSE, 4);
        if (reducedReachLevel > 0 && canShowCurseDetails(player, tooltipFlag, REDUCED_REACH_CURSE)) {
            // The second argument is the reach penalty shown inversely, 5 minus the level with a
            // floor of 1, so level 4 shows 1.
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.reduced_reach",
                            reducedReachLevel,
                            Math.max(1, 5 - reducedReachLevel)
                    )
                    .withStyle(ChatFormatting.RED));
        }
        int fireLevel = effectiveCurseLevel(registryAccess, stack, FIRE_CURSE, 4);
        if (fireLevel > 0 && canShowCurseDetails(player, tooltipFlag, FIRE_CURSE)) {
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.fire",
                            percent(protectionCurseDamageBonus(fireLevel)),
                            percent(fireIgniteChance(fireLevel)),
                            FIRE_CURSE_IGNITE_SECONDS
                    )
                    .withStyle(ChatFormatting.RED));
        }
        int projectileLevel = effectiveCurseLevel(registryAccess, stack, PROJECTILES_CURSE, 4);
        if (projectileLevel > 0 && canShowCurseDetails(player, tooltipFlag, PROJECTILES_CURSE)) {
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.projectiles",
                            percent(protectionCurseDamageBonus(projectileLevel)),
                            percent(projectileStaggerChance(projectileLevel))
                    )
                    .withStyle(ChatFormatting.RED));
        }
        int explosionLevel = effectiveCurseLevel(registryAccess, stack, EXPLOSIONS_CURSE, 4);
        if (explosionLevel > 0 && canShowCurseDetails(player, tooltipFlag, EXPLOSIONS_CURSE)) {
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.explosions",
                            percent(protectionCurseDamageBonus(explosionLevel)),
                            percent(explosionJoltChance(explosionLevel))
                    )
                    .withStyle(ChatFormatting.RED));
        }
        int vulnerabilityLevel = effectiveCurseLevel(registryAccess, stack, VULNERABILITY_CURSE, 4);
        if (vulnerabilityLevel > 0 && canShowCurseDetails(player, tooltipFlag, VULNERABILITY_CURSE)) {
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.vulnerability",
                            percent(vulnerabilityCurseDamageBonus(vulnerabilityLevel))
                    )
                    .withStyle(ChatFormatting.RED));
        }
        if (effectiveCurseLevel(registryAccess, stack, COUNTERFEIT_CURSE, 1) > 0 && canShowCurseDetails(player, tooltipFlag, COUNTERFEIT_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.counterfeit").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, CROSSED_WIRES_CURSE) && canShowCurseDetails(player, tooltipFlag, CROSSED_WIRES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.crossed_wires").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, DEAD_WINGS_CURSE) && canShowCurseDetails(player, tooltipFlag, DEAD_WINGS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.dead_wings").withStyle(ChatFormatting.RED));
        }
        int mercyLevel = effectiveCurseLevel(registryAccess, stack, MERCY_CURSE, MERCY_MAX_LEVEL);
        if (mercyLevel > 0 && canShowCurseDetails(player, tooltipFlag, MERCY_CURSE)) {
            tooltip.add(Component.translatable(
                            "tooltip.cursesrevamped.mercy",
                            percent(mercyChance(mercyLevel))
                    )
                    .withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, MAGNETISM_CURSE) && canShowCurseDetails(player, tooltipFlag, MAGNETISM_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.magnetism", format(MAGNETISM_RADIUS))
                    .withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, UNCONTROLLED_AIM_CURSE) && canShowCurseDetails(player, tooltipFlag, UNCONTROLLED_AIM_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.uncontrolled_aim").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, WAYWARD_PROJECTILES_CURSE) && canShowCurseDetails(player, tooltipFlag, WAYWARD_PROJECTILES_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.wayward_projectiles").withStyle(ChatFormatting.RED));
        }
        if (hasEnchantment(registryAccess, stack, PSYCHOSIS_CURSE) && canShowCurseDetails(player, tooltipFlag, PSYCHOSIS_CURSE)) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.psychosis").withStyle(ChatFormatting.RED));
        }
        // Adds the boon line only when CursesSharedApi did not already show the boon in the normal
        // tooltip lines.
        if (boon != null && !showedBoon) {
            tooltip.add(Component.translatable("tooltip.cursesrevamped.cursed_boon", CursesSharedApi.cursedBoonDescription(boon)).withStyle(ChatFormatting.DARK_GREEN));
        }
    }

    /**
     * Debug lines for each extra curse that an item carries directly or through CURSES_CURSE.
     * Vanishing and binding are skipped in the loop.
     */
    private static void appendDebugItem(ServerPlayer player, ItemStack stack, RegistryAccess registryAccess, List<Component> lines) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (curse.equals(Enchantments.VANISHING_CURSE) || curse.equals(Enchantments.BINDING_CURSE)) {
                continue;
            }
            int directLevel = enchantmentLevel(registryAccess, stack, curse);
            int effectiveLevel = effectiveCurseLevel(registryAccess, stack, curse, 4);
            if (directLevel <= 0 && effectiveLevel <= 0) {
                continue;
            }
            String fake = fakeCurseDisplay(curse, stack).map(fakeCurse -> fakeCurse.location().toString()).orElse("none");
            // Researched takes priority over revealed when reporting state.
            String state = CursesSharedApi.isDiscovered(player, curse)
                    ? "researched"
                    : CursesSharedApi.isRevealed(player, curse) ? "revealed" : "hidden";
            lines.add(Component.literal("Additional curse: " + curse.location()
                            + " direct=" + directLevel
                            + " effective=" + effectiveLevel
                            + " state=" + state
                            + " fake=" + fake)
                    .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Handles the research button. It returns true for this button id even when nothing happens,
     * so the menu treats the click as consumed; any other id returns false.
     */
    public static boolean handleResearchButton(Player player, int buttonId, ItemStack targetStack, ItemStack lapisStack, ContainerLevelAccess access) {
        if (buttonId != RESEARCH_BUTTON_ID) {
            return false;
        }

        // On the client the click is only acknowledged; the charge and discovery happen on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }

        Optional<ResourceKey<Enchantment>> curse = firstUnknownCurse(targetStack, serverPlayer, serverPlayer.level().registryAccess());
        if (curse.isEmpty()) {
            return true;
        }

        int bookshelfCount = researchBookshelfCount(access);
        // Costs use the bookshelves counted around the table now, so moving shelves changes the
        // price between clicks.
        int levelCost = adjustedResearchLevelCost(targetStack, bookshelfCount);
        int lapisCost = adjustedResearchLapisCost(targetStack, bookshelfCount);
        // Players with infinite materials skip both the check and the charge.
        if (!serverPlayer.hasInfiniteMaterials() && (serverPlayer.experienceLevel < levelCost || lapisStack.getCount() < lapisCost)) {
            serverPlayer.displayClientMessage(Component.translatable("message.cursesrevamped.research_missing", levelCost, lapisCost)
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        if (!serverPlayer.hasInfiniteMaterials()) {
            serverPlayer.giveExperienceLevels(-levelCost);
            // Shrinks the lapis stack passed in place, which the menu's lapis slot is expected to
            // hold.
            lapisStack.shrink(lapisCost);
        }

        CursesSharedApi.discoverCurse(serverPlayer, curse.get());
        serverPlayer.displayClientMessage(Component.translatable(
                        "message.cursesrevamped.researched",
                        curseName(serverPlayer.level().registryAccess(), curse.get())
                )
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /**
     * Client preview of whether the button should be usable, with the same cost rules the server
     * applies.
     */
    public static boolean canResearchOnClient(Player player, ItemStack stack, int lapisCount, int bookshelfCount) {
        if (player == null) {
            return false;
        }
        Optional<ResourceKey<Enchantment>> curse = firstUnknownCurse(stack, player, player.level().registryAccess());
        if (curse.isEmpty()) {
            return false;
        }
        // Uses the costs for the bookshelves that the server counted, as the server charges them.
        return player.hasInfiniteMaterials()
                || (player.experienceLevel >= adjustedResearchLevelCost(stack, bookshelfCount) && lapisCount >= adjustedResearchLapisCost(stack, bookshelfCount));
    }

    public static boolean hasResearchTargetOnClient(Player player, ItemStack stack) {
        return player != null && firstUnknownCurse(stack, player, player.level().registryAccess()).isPresent();
    }

    public static Component researchButtonMessage(ItemStack stack, int bookshelfCount) {
        return Component.translatable(
                "button.cursesrevamped.research",
                adjustedResearchLevelCost(stack, bookshelfCount),
                adjustedResearchLapisCost(stack, bookshelfCount)
        );
    }

    /**
     * The enchanting menu as its screen reads it: the research bookshelves that the server counted
     * around the table, sent to the client like the menu's costs.
     */
    public interface ResearchBookshelves {
        int cursesrevamped$researchBookshelves();
    }

    public static int researchButtonId() {
        return RESEARCH_BUTTON_ID;
    }

    /**
     * The discovery and admin calls below delegate straight to CursesSharedApi, which owns the
     * stored per-player state.
     */
    public static int discoveryMask(ServerPlayer player) {
        return CursesSharedApi.discoveryMask(player);
    }

    public static int revealedMask(ServerPlayer player) {
        return CursesSharedApi.revealedMask(player);
    }

    public static int discoveryBit(ResourceKey<Enchantment> curse) {
        return CursesSharedApi.discoveryBit(curse);
    }

    public static void syncDiscovery(ServerPlayer player) {
        CursesSharedApi.syncDiscovery(player);
    }

    public static int adminResearchAll(Collection<ServerPlayer> players) {
        return CursesSharedApi.adminResearchAll(players);
    }

    public static int adminRevealAll(Collection<ServerPlayer> players) {
        return CursesSharedApi.adminRevealAll(players);
    }

    public static int adminUnlearnAll(Collection<ServerPlayer> players) {
        return CursesSharedApi.adminUnlearnAll(players);
    }

    public static Component adminDiscoveryStatus(ServerPlayer player) {
        return CursesSharedApi.adminDiscoveryStatus(player);
    }

    /**
     * Reveals only curses that are active on the player at that moment, so a taunt from an
     * unequipped item reveals nothing.
     */
    private static void revealCurse(ServerPlayer player, ResourceKey<Enchantment> curse) {
        if (activeCurseLevel(player, curse, 4) <= 0) {
            return;
        }
        CursesSharedApi.revealCurse(player, curse);
    }

    /**
     * OR of every curse bit; with 26 entries that is the low 26 bits set.
     */
    private static int allDiscoveryMask() {
        int mask = 0;
        for (int bit : DISCOVERY_BITS.values()) {
            mask |= bit;
        }
        return mask;
    }

    private static boolean isDiscovered(Player player, ResourceKey<Enchantment> curse) {
        return CursesSharedApi.isDiscovered(player, curse);
    }

    /**
     * True when the player can bypass discovery or has the curse researched or revealed in stored
     * state; the tooltip flag does not enter into it.
     */
    private static boolean canShowCurseDetails(Player player, TooltipFlag tooltipFlag, ResourceKey<Enchantment> curse) {
        return canBypassCurseDiscovery(player) || CursesSharedApi.isDiscoveredStored(player, curse) || CursesSharedApi.isRevealedStored(player, curse);
    }

    private static boolean canShowCurseDetails(Player player, ResourceKey<Enchantment> curse) {
        return canBypassCurseDiscovery(player) || CursesSharedApi.isDiscoveredStored(player, curse) || CursesSharedApi.isRevealedStored(player, curse);
    }

    private static boolean isRevealed(Player player, ResourceKey<Enchantment> curse) {
        return CursesSharedApi.isRevealed(player, curse);
    }

    private static boolean canBypassCurseDiscovery(Player player) {
        return CursesSharedApi.canBypassCurseDiscovery(player);
    }

    private static boolean hasUnknownCurse(ItemStack stack, Player player, RegistryAccess registryAccess) {
        return firstUnknownCurse(stack, player, registryAccess).isPresent();
    }

    /**
     * Reads the anvil flag from a copy of the custom data; a stack without custom data reads as
     * false.
     */
    private static boolean hasAnvilFakeDisplay(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getBoolean(ANVIL_FAKE_CUSTOM_DATA_KEY);
    }

    private static boolean hasVisibleCurse(Player player, ItemStack stack, TooltipFlag tooltipFlag, RegistryAccess registryAccess) {
        return hasVisibleCurse(player, stack, tooltipFlag, registryAccess, false);
    }

    /**
     * Visibility by the discovery and reveal checks, without the bypass rule used by
     * canShowCurseDetails.
     */
    private static boolean hasVisibleCurse(Player player, ItemStack stack, RegistryAccess registryAccess) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                    && (isDiscovered(player, curse) || isRevealed(player, curse))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With hideForcedFakeCurses set, curses that have a fake option for this item are not counted,
     * as they will be shown under a fake name.
     */
    private static boolean hasVisibleCurse(Player player, ItemStack stack, TooltipFlag tooltipFlag, RegistryAccess registryAccess, boolean hideForcedFakeCurses) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0
                    && canShowCurseDetails(player, tooltipFlag, curse)
                    && (!hideForcedFakeCurses || fakeCurseDisplay(curse, stack).isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for curses that are revealed but not yet researched, which is what triggers the
     * research hint line.
     */
    private static boolean hasRevealedUnknownCurse(
            ItemStack stack,
            Player player,
            TooltipFlag tooltipFlag,
            RegistryAccess registryAccess,
            boolean hideForcedFakeCurses
    ) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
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
     * Earliest curse in DISCOVERY_ORDER on the stack that the player has not researched; vanishing
     * and binding come first. Players who bypass discovery never have one.
     */
    private static Optional<ResourceKey<Enchantment>> firstUnknownCurse(ItemStack stack, Player player, RegistryAccess registryAccess) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            if (enchantmentLevel(registryAccess, stack, curse) <= 0 || canBypassCurseDiscovery(player) || isDiscovered(player, curse)) {
                continue;
            }
            return Optional.of(curse);
        }
        return Optional.empty();
    }

    /**
     * Replaces tooltip lines that name a hidden curse, either with a fake enchantment or with a
     * scrambled unknown-curse line. It reports whether any line was scrambled.
     */
    private static boolean replaceUnknownCurseNames(
            ItemStack stack,
            Player player,
            TooltipFlag tooltipFlag,
            RegistryAccess registryAccess,
            List<Component> tooltip,
            boolean forceFakeDisplay
    ) {
        boolean hasScrambledUnknown = false;
        for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
            int level = enchantmentLevel(registryAccess, stack, curse);
            boolean visibleKnown = canBypassCurseDiscovery(player)
                    || CursesSharedApi.isDiscoveredStored(player, curse)
                    || CursesSharedApi.isRevealedStored(player, curse);
            // Known curses are skipped unless fakes are forced, so a forced anvil view fakes even
            // curses the player knows.
            if (level <= 0 || (visibleKnown && !forceFakeDisplay)) {
                continue;
            }

            String knownLine = curseName(registryAccess, curse);
            // Lines are matched by both the bare name and the name with level, since tooltip lines
            // may show either.
            String knownFullLine = Enchantment.getFullname(
                    registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(curse),
                    level
            ).getString();
            for (int i = 0; i < tooltip.size(); i++) {
                String line = tooltip.get(i).getString();
                if (!line.equals(knownLine) && !line.equals(knownFullLine)) {
                    continue;
                }
                Optional<ResourceKey<Enchantment>> fake = fakeCurseDisplay(curse, stack);
                // A fake is used when forced, or when the item and curse hash picks faking; known
                // curses not faked are left as they are.
                if (fake.isPresent() && (forceFakeDisplay || shouldFakeUnknownCurse(stack, curse))) {
                    Holder<Enchantment> fakeHolder = registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(fake.get());
                    // The fake level follows the curse level, clamped to the fake's range, so a
                    // level 3 curse faked as a single-level enchantment shows as level 1.
                    tooltip.set(i, Enchantment.getFullname(fakeHolder, Math.max(1, Math.min(level, fakeHolder.value().getMaxLevel()))));
                } else if (!visibleKnown) {
                    // Scrambled styling hides the text, and the flag set below triggers the
                    // research hint.
                    tooltip.set(i, Component.translatable("tooltip.cursesrevamped.unknown_curse")
                            .withStyle(ChatFormatting.RED, ChatFormatting.OBFUSCATED));
                    hasScrambledUnknown = true;
                }
            }
        }
        return hasScrambledUnknown;
    }

    /**
     * Picks the first option whose item test matches the stack, then one of its candidates.
     */
    private static Optional<ResourceKey<Enchantment>> fakeCurseDisplay(ResourceKey<Enchantment> curse, ItemStack stack) {
        FakeDisplayRule rule = FAKE_DISPLAY_RULES.get(curse);
        if (rule == null) {
            return Optional.empty();
        }

        // fakeChoice picks the first candidate when true and otherwise the second; an option with
        // one candidate always yields that one.
        return rule.options().stream()
                .filter(option -> option.appliesTo().test(stack))
                .findFirst()
                .flatMap(option -> option.candidates()
                        .stream()
                        .skip(fakeChoice(stack, curse) ? 0L : Math.min(1, option.candidates().size() - 1))
                        .findFirst());
    }

    /**
     * Maps each curse that can be disguised to its options. For example, dead wings on a flight
     * item shows as Unbreaking or Mending, and backlash tries armor, then ranged, then weapon tags
     * in that order.
     */
    private static Map<ResourceKey<Enchantment>, FakeDisplayRule> fakeDisplayRules() {
        FakeDisplayRule armorProtection = one(ARMOR_ITEMS, Enchantments.PROTECTION);
        Map<ResourceKey<Enchantment>, FakeDisplayRule> rules = new LinkedHashMap<>();
        rules.put(FIRE_CURSE, one(ARMOR_ITEMS, Enchantments.FIRE_PROTECTION));
        rules.put(PROJECTILES_CURSE, one(ARMOR_ITEMS, Enchantments.PROJECTILE_PROTECTION));
        rules.put(EXPLOSIONS_CURSE, one(ARMOR_ITEMS, Enchantments.BLAST_PROTECTION));
        // Vulnerability and counterfeit share one Protection rule object; sharing is fine because
        // the rule holds no state.
        rules.put(VULNERABILITY_CURSE, armorProtection);
        rules.put(COUNTERFEIT_CURSE, armorProtection);
        rules.put(FRAGILITY_CURSE, one(ItemStack::isDamageableItem, Enchantments.UNBREAKING));
        rules.put(HUNGER_CURSE, one(ItemStack::isDamageableItem, Enchantments.UNBREAKING));
        rules.put(ECHOES_CURSE, one(ItemStack::isDamageableItem, Enchantments.UNBREAKING));
        rules.put(PULLING_CURSE, ordered(option(RANGED_ITEMS, Enchantments.PUNCH), option(WEAPON_ITEMS, Enchantments.KNOCKBACK)));
        rules.put(BACKLASH_CURSE, ordered(
                option(ARMOR_ITEMS, Enchantments.THORNS),
                option(RANGED_ITEMS, Enchantments.POWER),
                option(WEAPON_ITEMS, Enchantments.SHARPNESS)
        ));
        rules.put(BLINDNESS_CURSE, one(HEAD_ARMOR_ITEMS, Enchantments.RESPIRATION));
        rules.put(CONCRETE_LEGS_CURSE, one(LOWER_ARMOR_ITEMS, Enchantments.FEATHER_FALLING));
        rules.put(DEAD_WINGS_CURSE, one(FLIGHT_ITEMS, Enchantments.UNBREAKING, Enchantments.MENDING));
        rules.put(MERCY_CURSE, ordered(option(RANGED_ITEMS, Enchantments.POWER), option(WEAPON_ITEMS, Enchantments.LOOTING)));
        rules.put(MAGNETISM_CURSE, one(stack -> stack.is(Items.TRIDENT), Enchantments.LOYALTY));
        rules.put(UNCONTROLLED_AIM_CURSE, one(RANGED_ITEMS, Enchantments.POWER, Enchantments.PUNCH));
        rules.put(WAYWARD_PROJECTILES_CURSE, one(RANGED_ITEMS, Enchantments.PUNCH, Enchantments.POWER));
        // The map is copied into an immutable map; only get is used on it, so insertion order does
        // not matter.
        return Map.copyOf(rules);
    }

    /**
     * Helpers that build rules: one wraps a single option, ordered keeps options in match
     * priority, and option ties a tag test to its candidates.
     */
    private static FakeDisplayRule one(TagKey<Item> category, ResourceKey<Enchantment>... candidates) {
        return one(stack -> stack.is(category), candidates);
    }

    private static FakeDisplayRule one(Predicate<ItemStack> predicate, ResourceKey<Enchantment>... candidates) {
        return ordered(new FakeDisplayOption(predicate, List.of(candidates)));
    }

    private static FakeDisplayRule ordered(FakeDisplayOption... options) {
        return new FakeDisplayRule(List.of(options));
    }

    private static FakeDisplayOption option(TagKey<Item> category, ResourceKey<Enchantment>... candidates) {
        return new FakeDisplayOption(stack -> stack.is(category), List.of(candidates));
    }

    /**
     * Stable per item type and curse: every stack of the same item shows the same choice, and
     * about half of all pairs come out true.
     */
    private static boolean shouldFakeUnknownCurse(ItemStack stack, ResourceKey<Enchantment> curse) {
        int hash = 31 * stack.getItem().toString().hashCode() + curse.location().hashCode();
        return Math.floorMod(hash, 100) < FAKE_CURSE_CHANCE_PERCENT;
    }

    /**
     * Uses the same hash as shouldFakeUnknownCurse but takes its parity, choosing between two fake
     * candidates.
     */
    private static boolean fakeChoice(ItemStack stack, ResourceKey<Enchantment> curse) {
        int hash = 31 * stack.getItem().toString().hashCode() + curse.location().hashCode();
        return Math.floorMod(hash, 2) == 0;
    }

    /**
     * Looks up the client hook by reflection so this class can load on a dedicated server; if the
     * class or method cannot be reached, it answers false.
     */
    private static boolean isAnvilScreenOpen() {
        try {
            return (boolean) Class.forName("com.renratro.cursesrevamped.additional.neoforge.CursesClientHooks")
                    .getMethod("isAnvilScreenOpen")
                    .invoke(null);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static String curseName(RegistryAccess registryAccess, ResourceKey<Enchantment> curse) {
        return registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(curse).value().description().getString();
    }

    /**
     * Plain books and enchanted books use the cheaper research price.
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
     * The cost rises by the share of missing shelves, rounded up. With base 12: 15 shelves cost
     * 12, 10 shelves cost 12 + ceil(4.0) = 16, and none cost 24.
     */
    private static int adjustedResearchCost(int baseCost, int bookshelfCount) {
        int missingShelves = MAX_RESEARCH_BOOKSHELVES - Mth.clamp(bookshelfCount, 0, MAX_RESEARCH_BOOKSHELVES);
        return baseCost + Mth.ceil(baseCost * missingShelves / (double) MAX_RESEARCH_BOOKSHELVES);
    }

    /**
     * Evaluates against the menu's level position, and returns 0 when the menu has no position.
     */
    public static int researchBookshelfCount(ContainerLevelAccess access) {
        return access.evaluate(AdditionalCursesLogic::researchBookshelfCount, 0);
    }

    /**
     * Scans the ring at distance 2 around the table without its four corners, which is 12 columns
     * at heights 0 and 1, so 24 spots in all; the count is capped at 15.
     */
    private static int researchBookshelfCount(Level level, BlockPos tablePos) {
        int count = 0;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Skips the inner 3×3 cells and the four corner cells, leaving only the edge cells
                // of the 5×5 square.
                if ((Math.abs(x) != 2 && Math.abs(z) != 2) || (Math.abs(x) == 2 && Math.abs(z) == 2)) {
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

    private static boolean isValidResearchBookshelf(Level level, BlockPos tablePos, BlockPos shelfOffset) {
        // Integer halving maps an offset of (2,1) to (1,0) and (1,2) to (0,1). Together with the
        // signum cell (1,1), the blocks between shelf and table must be air.
        BlockPos pathOffset = new BlockPos(shelfOffset.getX() / 2, shelfOffset.getY(), shelfOffset.getZ() / 2);
        return level.isEmptyBlock(tablePos.offset(pathOffset))
                && level.isEmptyBlock(tablePos.offset(Integer.signum(shelfOffset.getX()), shelfOffset.getY(), Integer.signum(shelfOffset.getZ())))
                && level.getBlockState(tablePos.offset(shelfOffset)).is(Blocks.BOOKSHELF);
    }

    /**
     * Gives each entry of DISCOVERY_ORDER its own bit in list order, with vanishing at bit 0.
     */
    private static Map<ResourceKey<Enchantment>, Integer> discoveryBits() {
        Map<ResourceKey<Enchantment>, Integer> bits = new LinkedHashMap<>();
        for (int i = 0; i < DISCOVERY_ORDER.size(); i++) {
            bits.put(DISCOVERY_ORDER.get(i), 1 << i);
        }
        return bits;
    }

    /**
     * Boots or leggings carrying the curse, directly or through CURSES_CURSE, count; so does
     * CURSES_CURSE in any armor slot.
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
     * Highest level across armor, plus both hands for players. The third argument is the level
     * CURSES_CURSE stands in for, such as 4 for the damage curses or 1 for simple on/off checks.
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
     * For curses that read a stack as it loses durability; worn CURSES_CURSE counts only when the
     * stack is physically in a hand.
     */
    private static int effectiveHeldItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, false);
    }

    /**
     * For curses that read the weapon behind an attack, where the stack may have been fired from a
     * bow; worn CURSES_CURSE counts even if it is not in hand.
     */
    private static int effectiveUsedItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel) {
        return effectiveCarriedItemCurseLevel(registryAccess, stack, holder, curse, curseOfCursesLevel, true);
    }

    private static int effectiveCarriedItemCurseLevel(RegistryAccess registryAccess, ItemStack stack, LivingEntity holder, ResourceKey<Enchantment> curse, int curseOfCursesLevel, boolean activeUse) {
        int level = effectiveCurseLevel(registryAccess, stack, curse, curseOfCursesLevel);
        // The stack's own level wins when present; CURSES_CURSE itself and curses outside
        // CURSES_FROM_CURSES never inherit from worn armor.
        if (level > 0 || stack == null || stack.isEmpty() || holder == null || curse.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(curse)) {
            return level;
        }
        return carriedCurseCarrierLevel(holder, stack, activeUse) > 0 ? curseOfCursesLevel : 0;
    }

    private static int carriedCurseCarrierLevel(LivingEntity holder, ItemStack stack, boolean activeUse) {
        if (!(holder instanceof Player player) || stack == null || stack.isEmpty()) {
            return 0;
        }
        // Compares by identity, so only the exact object in the main hand or offhand counts as
        // held.
        boolean held = stack == player.getMainHandItem() || stack == player.getOffhandItem();
        return held || activeUse ? wornCurseOfCursesLevel(player) : 0;
    }

    /**
     * Maximum over armor slots only; a missing entity yields 0.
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
     * Highest CURSES_CURSE level held in either hand.
     */
    private static int carriedCurseOfCursesLevel(Player player) {
        if (player == null) {
            return 0;
        }
        RegistryAccess registryAccess = player.level().registryAccess();
        return Math.max(
                enchantmentLevel(registryAccess, player.getMainHandItem(), CURSES_CURSE),
                enchantmentLevel(registryAccess, player.getOffhandItem(), CURSES_CURSE)
        );
    }

    /**
     * Levels are clamped to 0..4, so fire at level 2 shows 30% and vulnerability at level 4 shows
     * 20%.
     */
    private static double protectionCurseDamageBonus(int level) {
        return PROTECTION_CURSE_DAMAGE_BONUS_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double vulnerabilityCurseDamageBonus(int level) {
        return VULNERABILITY_CURSE_DAMAGE_BONUS_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    /**
     * Zero below level 1; otherwise 0.04 + 0.04 × level for the ignite, stagger and jolt chances,
     * reaching 0.20 at level 4.
     */
    private static double fireIgniteChance(int level) {
        return level <= 0 ? 0.0D : FIRE_CURSE_IGNITE_BASE_CHANCE + FIRE_CURSE_IGNITE_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double projectileStaggerChance(int level) {
        return level <= 0 ? 0.0D : PROJECTILES_CURSE_STAGGER_BASE_CHANCE + PROJECTILES_CURSE_STAGGER_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    private static double explosionJoltChance(int level) {
        return level <= 0 ? 0.0D : EXPLOSIONS_CURSE_JOLT_BASE_CHANCE + EXPLOSIONS_CURSE_JOLT_CHANCE_PER_LEVEL * Mth.clamp(level, 0, 4);
    }

    /**
     * The clamp treats levels below 1 as 1, so the minimum push is 1.15.
     */
    private static double explosionJoltStrength(int level) {
        return EXPLOSIONS_CURSE_JOLT_BASE_STRENGTH + EXPLOSIONS_CURSE_JOLT_STRENGTH_PER_LEVEL * Mth.clamp(level, 1, 4);
    }

    /**
     * Level 3 gives 45%; higher stack levels are capped at level 3.
     */
    private static double mercyChance(int level) {
        return MERCY_CHANCE_PER_LEVEL * Mth.clamp(level, 0, MERCY_MAX_LEVEL);
    }

    /**
     * For arrow hits, the bow or crossbow stored on the arrow is the source; otherwise, and when
     * the arrow has no weapon, the attacker's main hand is used.
     */
    private static ItemStack mercySourceStack(LivingEntity attacker, DamageSource damageSource) {
        Entity directEntity = damageSource.getDirectEntity();
        if (directEntity instanceof AbstractArrow arrow && arrow.getWeaponItem() != null && !arrow.getWeaponItem().isEmpty()) {
            return arrow.getWeaponItem();
        }
        return attacker.getMainHandItem();
    }

    /**
     * Magnetism needs the curse on a hand or armor item, including through CURSES_CURSE on that
     * item; worn CURSES_CURSE does not spread to held items here.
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

    private static boolean canMagnetismPull(Player player, Entity entity) {
        return entity != null && entity != player && entity.isAlive() && !entity.isSpectator();
    }

    /**
     * Adds a fixed pull toward the target on top of the current motion, then caps the result
     * speed, so entities speed up over several ticks instead of jumping there.
     */
    private static void pullEntityToward(Entity entity, Vec3 target, double strength, double maxSpeed) {
        Vec3 direction = target.subtract(entity.position());
        double distance = direction.length();
        if (distance <= 0.001D) {
            return;
        }

        Vec3 pull = direction.normalize().scale(strength);
        Vec3 velocity = entity.getDeltaMovement().add(pull);
        // For items, a velocity of 1.0 after the pull is scaled back to 0.85 in the same
        // direction.
        if (velocity.length() > maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }
        entity.setDeltaMovement(velocity);
    }

    /**
     * Steers an arrow mostly toward the target, keeping some of its old motion so its path curves
     * instead of snapping.
     */
    private static void homeArrowToward(AbstractArrow arrow, Vec3 target) {
        Vec3 direction = target.subtract(arrow.position());
        double distance = direction.length();
        if (distance <= 0.001D) {
            return;
        }

        // An arrow moving at 2.0 aims for 2.16; slow arrows aim for at least 1.15 × 1.08, and fast
        // ones cap at 3.8.
        double speed = Mth.clamp(Math.max(arrow.getDeltaMovement().length(), 1.15D) * 1.08D, 1.15D, MAGNETISM_ARROW_MAX_SPEED);
        Vec3 desired = direction.normalize().scale(speed);
        // Blends 18% of the current velocity with 82% of the desired velocity each call.
        Vec3 velocity = arrow.getDeltaMovement().scale(1.0D - MAGNETISM_ARROW_HOMING).add(desired.scale(MAGNETISM_ARROW_HOMING));
        if (velocity.length() > MAGNETISM_ARROW_MAX_SPEED) {
            velocity = velocity.normalize().scale(MAGNETISM_ARROW_MAX_SPEED);
        }
        arrow.setDeltaMovement(velocity);
    }

    /**
     * Level 1 gives 1/3, level 2 gives 2/3 and level 3 or higher gives 1.0.
     */
    private static double fragilityChance(int level) {
        return Mth.clamp(level, 0, FRAGILITY_MAX_LEVEL) / (double) FRAGILITY_MAX_LEVEL;
    }

    /**
     * Multiplies before dividing so integer division keeps precision: level 1 gives 30 × 1 / 3 =
     * 10.
     */
    private static int fragilityMaxExtraDamage(int level) {
        return FRAGILITY_MAX_EXTRA_DURABILITY_DAMAGE * Mth.clamp(level, 0, FRAGILITY_MAX_LEVEL) / FRAGILITY_MAX_LEVEL;
    }

    /**
     * Highest reduced-reach level over hands and armor, with CURSES_CURSE on a stack counting as
     * 4, clamped to 0..4.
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
     * Identity test against armor slots, so the caller must pass the live slot stack, not a copy.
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
     * Gathers the wearer's defence figures and turns them into a durability-damage reduction.
     * Enchantment score sums every enchantment level on all worn armor, curses included.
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
        int effectScore = entity.getActiveEffects().stream()
                .mapToInt(effect -> effect.getAmplifier() + 1)
                .sum();
        // Full diamond armor (20 armor, 8 toughness) with 10 enchantment levels, 0 knockback
        // resistance and no effects gives 0.40 + 0.12 + 0.10 = 0.62.
        double reduction = entity.getArmorValue() * BINDING_ARMOR_REDUCTION
                + toughness * BINDING_TOUGHNESS_REDUCTION
                + enchantmentScore * BINDING_ENCHANT_REDUCTION
                + knockbackResistance * BINDING_KNOCKBACK_REDUCTION
                + effectScore * BINDING_EFFECT_REDUCTION;
        return new BindingStats(entity.getArmorValue(), toughness, knockbackResistance, enchantmentScore, mendingLevels, effectScore, Mth.clamp(reduction, 0.0D, BINDING_MAX_REDUCTION));
    }

    /**
     * Chance rises in 5% steps of lost durability, starting at 5%. For example, 37 damage on a
     * 100-durability item is 7 steps, giving 40%.
     */
    private static double vanishingChance(ItemStack stack) {
        double missingDurability = stack.getDamageValue() / (double) stack.getMaxDamage();
        // The tiny epsilon keeps boundaries such as 0.15 / 0.05, which comes out as 2.999…, on the
        // intended step; steps cap at 19, so the chance tops out at 100%.
        int steps = Mth.clamp((int) Math.floor(missingDurability / VANISHING_STEP_SIZE + 1.0E-9), 0, 19);
        return Mth.clamp(VANISHING_BASE_CHANCE + steps * VANISHING_BONUS_PER_STEP, 0.0D, 1.0D);
    }

    /**
     * Scales damage and rounds stochastically, so the long-run average matches the exact reduced
     * amount.
     */
    private static int reducedDurabilityDamage(int amount, double reduction, ServerLevel level) {
        double exactDamage = amount * (1.0D - reduction);
        int guaranteedDamage = (int) Math.floor(exactDamage);
        double extraDamageChance = exactDamage - guaranteedDamage;
        return guaranteedDamage + (level.random.nextDouble() < extraDamageChance ? 1 : 0);
    }

    /**
     * One 15% roll per Mending level, with at most four rolls.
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
     * Value shown in the tooltip: Mending levels × 15%, capped at 100%.
     */
    private static double mendingRepairChance(int mendingLevels) {
        return Mth.clamp(mendingLevels * BINDING_MENDING_REPAIR_CHANCE_PER_LEVEL, 0.0D, 1.0D);
    }

    /**
     * Removes the old modifier first so the level can change or drop to zero without leaving a
     * stale one; when reduced, reach falls by one block per level.
     */
    private static void updateReachModifier(AttributeInstance attribute, ResourceLocation modifierId, int reducedReachLevel) {
        if (attribute == null) {
            return;
        }

        attribute.removeModifier(modifierId);
        if (reducedReachLevel > 0) {
            attribute.addTransientModifier(new AttributeModifier(modifierId, -Mth.clamp(reducedReachLevel, 1, 4), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Tooltip variant that reads the stack only, with CURSES_CURSE on it counting as level 3.
     */
    private static double backlashChance(ItemStack stack, RegistryAccess registryAccess) {
        return switch (effectiveCurseLevel(registryAccess, stack, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0D;
        };
    }

    /**
     * Attack variant, where worn CURSES_CURSE also lends level 3 to the weapon used.
     */
    private static double backlashChance(ItemStack stack, RegistryAccess registryAccess, LivingEntity holder) {
        return switch (effectiveUsedItemCurseLevel(registryAccess, stack, holder, BACKLASH_CURSE, 3)) {
            case 1 -> BACKLASH_LEVEL_1_CHANCE;
            case 2 -> BACKLASH_LEVEL_2_CHANCE;
            case 3 -> BACKLASH_LEVEL_3_CHANCE;
            default -> 0.0D;
        };
    }

    /**
     * The stronger of Knockback and Punch on the pulling weapon drives the extra pull.
     */
    private static int pullingKnockbackLevel(RegistryAccess registryAccess, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        return Math.max(enchantmentLevel(registryAccess, stack, Enchantments.KNOCKBACK),
                enchantmentLevel(registryAccess, stack, Enchantments.PUNCH));
    }

    /**
     * Zero without Bad Omen. Bad Omen III with Hero II gives 0.60 − 0.30 = 0.30, and the result is
     * kept within 0..0.75.
     */
    private static double omenCurseChance(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        if (badOmen == null) {
            return 0.0D;
        }

        int badOmenLevel = badOmen.getAmplifier() + 1;
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        int heroLevel = hero == null ? 0 : hero.getAmplifier() + 1;
        return Mth.clamp(BAD_OMEN_CURSE_CHANCE_PER_LEVEL * badOmenLevel - HERO_CURSE_REDUCTION_PER_LEVEL * heroLevel, 0.0D, MAX_OMEN_CURSE_CHANCE);
    }

    /**
     * Bad Omen III or higher allows three rolls, lower levels two; without Bad Omen, none.
     */
    private static int omenCurseRolls(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        if (badOmen == null) {
            return 0;
        }

        return Mth.clamp(badOmen.getAmplifier() + 1 >= 3 ? MAX_OMEN_CURSES : 2, 1, MAX_OMEN_CURSES);
    }

    /**
     * Config base chance plus Bad Omen, minus Hero, clamped between 0 and the configured maximum;
     * it works without Bad Omen too, unlike omenCurseChance.
     */
    private static double ominousOfferingChance(Player player) {
        MobEffectInstance badOmen = player.getEffect(MobEffects.BAD_OMEN);
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        int badOmenLevel = badOmen == null ? 0 : badOmen.getAmplifier() + 1;
        int heroLevel = hero == null ? 0 : hero.getAmplifier() + 1;
        return Mth.clamp(CursesConfig.ominousBaseChance()
                + badOmenLevel * CursesConfig.ominousBadOmenChancePerLevel()
                - heroLevel * CursesConfig.ominousHeroReductionPerLevel(), 0.0D, CursesConfig.ominousMaxChance());
    }

    /**
     * Passes the discovery list and CURSES_CURSE along so CursesSharedApi can tell which curses
     * count when granting a boon.
     */
    private static void maybeAddCursedBoon(ItemStack stack, RegistryAccess registryAccess, RandomSource random, double chance, boolean ominous) {
        CursesSharedApi.maybeAddCursedBoon(stack, registryAccess, random, chance, ominous, DISCOVERY_ORDER, CURSES_CURSE);
    }

    /**
     * Boon by item kind, checked in order: books and swords get attack damage, bows and crossbows
     * projectile damage, digging tools mining speed, and armor extra armor; ominous rolls are
     * larger. Other items get no boon.
     */
    private static CursedBoon createCursedBoon(ItemStack stack, RegistryAccess registryAccess, boolean ominous) {
        if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0D : 0.5D, 0.0D);
        }
        if (stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem) {
            return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15D : 0.1D, 0.0D);
        }
        if (stack.getItem() instanceof SwordItem) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0D : 0.5D, 0.0D);
        }
        if (stack.getItem() instanceof DiggerItem) {
            return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15D : 0.1D, 0.0D);
        }
        if (stack.getItem() instanceof ArmorItem) {
            return new CursedBoon(CURSED_BOON_ARMOR, 1.0D, ominous ? 0.5D : 0.0D);
        }
        return null;
    }

    /**
     * Serialises a boon under the keys that cursedBoon reads back, plus a source label.
     */
    private static CompoundTag cursedBoonTag(CursedBoon boon, String source) {
        CompoundTag boonTag = new CompoundTag();
        boonTag.putString(CURSED_BOON_TYPE_KEY, boon.type());
        boonTag.putDouble(CURSED_BOON_AMOUNT_KEY, boon.amount());
        boonTag.putDouble(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
        boonTag.putString(CURSED_BOON_SOURCE_KEY, source);
        return boonTag;
    }

    private static void updateCursedBoonArmorModifiers(Player player) {
        CursesSharedApi.updateCursedBoonArmorModifiers(player);
    }

    /**
     * Counterfeit armor has its own defence and toughness taken away again, together with any
     * armor boon on that piece, so it looks protective but adds nothing.
     */
    private static void updateCounterfeitArmorModifiers(Player player) {
        if (player == null) {
            return;
        }

        RegistryAccess registryAccess = player.level().registryAccess();
        double armorReduction = 0.0D;
        double toughnessReduction = 0.0D;
        for (ItemStack armorStack : player.getArmorSlots()) {
            if (effectiveCurseLevel(registryAccess, armorStack, COUNTERFEIT_CURSE, 1) <= 0 || !(armorStack.getItem() instanceof ArmorItem armorItem)) {
                continue;
            }
            // Uses the item's base defence and toughness, not values changed by other modifiers.
            armorReduction += armorItem.getDefense();
            toughnessReduction += armorItem.getToughness();
            CursedBoon boon = cursedBoon(armorStack);
            if (boon != null && CURSED_BOON_ARMOR.equals(boon.type())) {
                armorReduction += boon.amount();
                toughnessReduction += boon.toughness();
            }
        }

        updateNegativeAttributeModifier(player.getAttribute(Attributes.ARMOR), COUNTERFEIT_ARMOR_MODIFIER_ID, armorReduction);
        updateNegativeAttributeModifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), COUNTERFEIT_TOUGHNESS_MODIFIER_ID, toughnessReduction);
    }

    /**
     * Writes the total as a negative flat modifier under a fixed id; a total of zero just removes
     * the modifier.
     */
    private static void updateNegativeAttributeModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount) {
        if (attribute == null) {
            return;
        }
        attribute.removeModifier(modifierId);
        if (amount > 0.0D) {
            attribute.addTransientModifier(new AttributeModifier(modifierId, -amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Same remove-and-add pattern with a positive amount.
     */
    private static void updateAttributeModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount) {
        if (attribute == null) {
            return;
        }

        attribute.removeModifier(modifierId);
        if (amount > 0.0D) {
            attribute.addTransientModifier(new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static boolean hasAnyDirectCurse(ItemStack stack, RegistryAccess registryAccess) {
        return firstDirectCurse(stack, registryAccess).isPresent();
    }

    /**
     * Checks vanishing and binding first, then the discovery order, which also starts with them.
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
        return CursesSharedApi.hasCursedBoon(stack);
    }

    private static CompoundTag cursedBoonTag(ItemStack stack) {
        return CursesSharedApi.cursedBoonTag(stack);
    }

    /**
     * A missing string reads as empty and a missing number as 0.0, so a partial tag becomes a boon
     * with an unknown type or zero amounts.
     */
    private static CursedBoon cursedBoon(ItemStack stack) {
        CompoundTag tag = cursedBoonTag(stack);
        if (tag == null) {
            return null;
        }
        return new CursedBoon(tag.getString(CURSED_BOON_TYPE_KEY), tag.getDouble(CURSED_BOON_AMOUNT_KEY), tag.getDouble(CURSED_BOON_TOUGHNESS_KEY));
    }

    /**
     * Weapon and armor amounts are shown as flat values with one decimal, tool and projectile
     * boons as percentages; an unknown type gives an empty line.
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
     * Weapon and armor boons are merged into the matching stat lines where possible; otherwise,
     * and for other boon types, a separate boon line is added.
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
            // Toughness is merged first, and the armor pass skips lines containing Toughness,
            // because Armor Toughness also contains the word Armor.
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
     * Adds the bonus to the first number on the first matching line and rewrites it; for example,
     * "+7 Attack Damage" with a 0.5 boon becomes "7.5 Attack Damage". Bonuses of zero or less
     * leave the tooltip unchanged.
     */
    private static boolean replaceTooltipStatAmount(List<Component> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
        if (bonus <= 0.0D) {
            return false;
        }

        for (int i = 0; i < tooltip.size(); i++) {
            String line = tooltip.get(i).getString();
            // Matching uses English stat names, so translated tooltips find no line and fall back
            // to the separate boon line.
            if (!line.contains(statName) || rejectToughnessLine && line.contains("Toughness")) {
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
     * Finds the first digit, sign or dot and reads digits and dots after it. A sign is accepted
     * only as the first character; text that does not parse returns null.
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
            if ((c < '0' || c > '9') && c != '.') {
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
     * Weighted draw: weights 2 and 5 give a total of 7; draws 0 and 1 pick the first candidate, 2
     * to 6 the second. An empty list or all-zero weights give nothing.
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
     * Curses never placed by loot generation.
     */
    private static boolean isHiddenFromGeneratedLoot(Holder<Enchantment> enchantment) {
        return enchantment.is(BLINDNESS_CURSE) || enchantment.is(SOULBINDING_CURSE);
    }

    /**
     * Presence test where CURSES_CURSE on the same stack counts as having the curse.
     */
    private static boolean hasEnchantment(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        return effectiveCurseLevel(registryAccess, stack, enchantment, 1) > 0;
    }

    private static int effectiveCurseLevel(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment, int curseOfCursesLevel) {
        int level = enchantmentLevel(registryAccess, stack, enchantment);
        if (level > 0 || enchantment.equals(CURSES_CURSE) || !CURSES_FROM_CURSES.contains(enchantment)) {
            return level;
        }
        return enchantmentLevel(registryAccess, stack, CURSES_CURSE) > 0 ? curseOfCursesLevel : 0;
    }

    /**
     * Null or empty stacks read as 0; getEnchantmentsForCrafting reads the stored enchantments of
     * books and the regular enchantments of other items.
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

    private static TagKey<Item> itemTag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
    }

    /**
     * Rounds to a whole percent: 0.17 gives "17%", and 0.169 also gives "17%".
     */
    private static String percent(double value) {
        return Math.round(value * 100.0D) + "%";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark whatever the system locale is.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Snapshot of the wearer's totals shown in the binding tooltip, with damageReduction already
     * clamped to 0..0.8.
     */
    private record BindingStats(int armor, double toughness, double knockbackResistance, int enchantmentScore, int mendingLevels, int effectScore, double damageReduction) {
    }

    /**
     * Boon as read from custom data: a type label, a main amount, and toughness, which armor boons
     * use.
     */
    private record CursedBoon(String type, double amount, double toughness) {
    }

    /**
     * Server only: while the worn helmet has psychosis and config allows it, a random configured
     * message is broadcast as if the player had said it in chat, at random intervals.
     */
    public static void tickPsychosisCurse(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!CursesConfig.psychosisEnabled() || !hasEnchantment(level.registryAccess(), helmet, PSYCHOSIS_CURSE)) {
            PSYCHOSIS_NEXT_TRIGGERS.remove(player.getUUID());
            return;
        }

        // On the first tick with the curse, only a due time is scheduled; nothing is sent until
        // that time arrives.
        long now = level.getGameTime();
        Long nextTrigger = PSYCHOSIS_NEXT_TRIGGERS.get(player.getUUID());
        if (nextTrigger == null) {
            PSYCHOSIS_NEXT_TRIGGERS.put(player.getUUID(), now + psychosisDelayTicks(player));
            return;
        }
        if (now < nextTrigger) {
            return;
        }

        String[] messages = CursesConfig.psychosisMessages();
        // An empty message list or a missing server skips the broadcast, but the next time is
        // still scheduled below.
        if (messages.length > 0 && serverPlayer.getServer() != null) {
            String message = messages[player.getRandom().nextInt(messages.length)];
            Component chat = Component.literal("<").append(serverPlayer.getDisplayName()).append(Component.literal("> " + message));
            serverPlayer.getServer().getPlayerList().broadcastSystemMessage(chat, false);
        }
        PSYCHOSIS_NEXT_TRIGGERS.put(player.getUUID(), now + psychosisDelayTicks(player));
    }

    /**
     * Minutes are drawn uniformly between the configured minimum and maximum inclusive, then
     * converted at 1200 ticks per minute; 5 to 10 minutes gives 6000 to 12000 ticks. The maximum
     * must not be below the minimum, or nextInt throws.
     */
    private static long psychosisDelayTicks(Player player) {
        int minimum = CursesConfig.psychosisMinMinutes();
        int maximum = CursesConfig.psychosisMaxMinutes();
        int minutes = minimum + player.getRandom().nextInt(maximum - minimum + 1);
        return minutes * 20L * 60L;
    }
    /**
     * One way to disguise a curse: a stack test and fake enchantments in choice order.
     */
    private record FakeDisplayOption(Predicate<ItemStack> appliesTo, List<ResourceKey<Enchantment>> candidates) {
    }

    /**
     * Options are tried in list order, and the first whose test matches the stack decides.
     */
    private record FakeDisplayRule(List<FakeDisplayOption> options) {
    }
}

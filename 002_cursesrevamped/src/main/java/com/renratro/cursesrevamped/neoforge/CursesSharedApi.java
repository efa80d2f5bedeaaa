/*
 * Tracks each player's curse research ("discovered") and reveal progress as bitmasks over a
 * registration-ordered list of curse keys. These masks live in overworld saved data on the server
 * and are pushed to the client as one sync payload; client-side lookups read
 * CurseDiscoveryClientState instead. It also stores a "cursed boon" compound in an item's custom
 * data, picked from the item kind and an ominous flag, and applies it to damage, mining speed,
 * armor attributes and tooltips. Bit positions come from registerDiscoveryEntries, so the order in
 * which curses are registered defines what every stored mask means.
 */
package com.renratro.cursesrevamped.neoforge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CursesSharedApi {
	/**
	 * Fixed ids let updateAttributeModifier remove last time's modifier before adding the new one,
	 * so repeated updates replace the bonus instead of stacking it.
	 */
	private static final ResourceLocation CURSED_BOON_ARMOR_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("cursesrevamped", "cursed_boon_armor");
	private static final ResourceLocation CURSED_BOON_TOUGHNESS_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("cursesrevamped", "cursed_boon_toughness");
	/**
	 * Key of the nested boon compound inside the item's custom data; the four keys below name its
	 * fields.
	 */
	private static final String CURSED_BOON_CUSTOM_DATA_KEY = "CursesRevampedCursedBoon";
	private static final String CURSED_BOON_TYPE_KEY = "type";
	private static final String CURSED_BOON_AMOUNT_KEY = "amount";
	private static final String CURSED_BOON_TOUGHNESS_KEY = "toughness";
	private static final String CURSED_BOON_SOURCE_KEY = "source";
	/**
	 * Boon types are compared with equals; a stored type matching none of these gives no damage,
	 * speed or armor effect and an empty description.
	 */
	public static final String CURSED_BOON_WEAPON = "weapon";
	public static final String CURSED_BOON_TOOL = "tool";
	public static final String CURSED_BOON_ARMOR = "armor";
	public static final String CURSED_BOON_PROJECTILE = "projectile";

	/**
	 * The list index of a curse is its bit number; the set only rejects duplicates so an existing
	 * curse never moves to a new bit.
	 */
	private static final List<ResourceKey<Enchantment>> DISCOVERY_ORDER = new ArrayList<>();
	private static final Set<ResourceKey<Enchantment>> DISCOVERY_SET = new LinkedHashSet<>();
	/**
	 * Providers run in registration order, after the built-in lines of debugItemReport.
	 */
	private static final List<DebugProvider> DEBUG_PROVIDERS = new ArrayList<>();

	static {
		// Registered first, these two hold bits 0 and 1 (mask values 1 and 2).
		registerDiscoveryEntries(List.of(
			Enchantments.VANISHING_CURSE,
			Enchantments.BINDING_CURSE
		));
	}

	private CursesSharedApi() {
	}

	/**
	 * New keys are appended in iteration order and duplicates are skipped, so earlier bit numbers
	 * never shift. Stored masks keep their meaning only while curses are registered in the same
	 * order on every run.
	 */
	public static void registerDiscoveryEntries(Collection<ResourceKey<Enchantment>> curses) {
		for (ResourceKey<Enchantment> curse : curses) {
			if (DISCOVERY_SET.add(curse)) {
				DISCOVERY_ORDER.add(curse);
			}
		}
	}

	public static void registerDebugProvider(DebugProvider provider) {
		DEBUG_PROVIDERS.add(provider);
	}

	/**
	 * Returns an unmodifiable copy so callers cannot reorder the bits.
	 */
	public static List<ResourceKey<Enchantment>> discoveryOrder() {
		return List.copyOf(DISCOVERY_ORDER);
	}

	/**
	 * Index 0 to 30 gives 1 << index, e.g. the third entry (index 2) gives 4. An unregistered key
	 * (index -1) or the 32nd entry onward gives 0, so tests against it are false and discover or
	 * reveal receive an empty bit; the sign bit is never used.
	 */
	public static int discoveryBit(ResourceKey<Enchantment> curse) {
		int index = DISCOVERY_ORDER.indexOf(curse);
		return index >= 0 && index < 31 ? 1 << index : 0;
	}

	public static int discoveryMask(ServerPlayer player) {
		return discoveryData(player).discoveredMask(player.getUUID());
	}

	/**
	 * Researched curses always count as revealed: discovered 0b01 with revealed-only 0b10 gives
	 * 0b11.
	 */
	public static int revealedMask(ServerPlayer player) {
		return discoveryData(player).revealedMask(player.getUUID()) | discoveryMask(player);
	}

	/**
	 * Players with infinite materials see every curse; a server player is checked against saved
	 * data, any other player against the client state filled by syncDiscovery.
	 */
	public static boolean isDiscovered(Player player, ResourceKey<Enchantment> curse) {
		if (canBypassCurseDiscovery(player)) {
			return true;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
		}
		return CurseDiscoveryClientState.isDiscovered(curse);
	}

	public static boolean isRevealed(Player player, ResourceKey<Enchantment> curse) {
		if (canBypassCurseDiscovery(player)) {
			return true;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
		}
		return CurseDiscoveryClientState.isRevealed(curse);
	}

	/**
	 * Unlike isDiscovered and isRevealed, these skip the infinite-materials bypass and report only
	 * saved or synced progress.
	 */
	public static boolean isDiscoveredStored(Player player, ResourceKey<Enchantment> curse) {
		if (player instanceof ServerPlayer serverPlayer) {
			return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
		}
		return CurseDiscoveryClientState.isDiscovered(curse);
	}

	public static boolean isRevealedStored(Player player, ResourceKey<Enchantment> curse) {
		if (player instanceof ServerPlayer serverPlayer) {
			return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
		}
		return CurseDiscoveryClientState.isRevealed(curse);
	}

	/**
	 * Syncs even when nothing changed, unlike revealCurse which syncs only on change; returns what
	 * the data's discover call reports.
	 */
	public static boolean discoverCurse(ServerPlayer player, ResourceKey<Enchantment> curse) {
		boolean changed = discoveryData(player).discover(player.getUUID(), discoveryBit(curse));
		syncDiscovery(player);
		return changed;
	}

	public static boolean revealCurse(ServerPlayer player, ResourceKey<Enchantment> curse) {
		boolean changed = discoveryData(player).reveal(player.getUUID(), discoveryBit(curse));
		if (changed) {
			syncDiscovery(player);
		}
		return changed;
	}

	/**
	 * The revealed value sent already includes the discovered bits, as revealedMask does.
	 */
	public static void syncDiscovery(ServerPlayer player) {
		PacketDistributor.sendToPlayer(
			player,
			new CurseDiscoverySyncPayload(discoveryMask(player), revealedMask(player))
		);
	}

	/**
	 * Sets both masks to every bit in use; a player counts only when setMasks reports a change,
	 * but every player is synced either way.
	 */
	public static int adminResearchAll(Collection<ServerPlayer> players) {
		int changed = 0;
		int allMask = allDiscoveryMask();
		for (ServerPlayer player : players) {
			if (discoveryData(player).setMasks(player.getUUID(), allMask, allMask)) {
				changed++;
			}
			syncDiscovery(player);
		}
		return changed;
	}

	/**
	 * Keeps each player's research and marks every curse revealed.
	 */
	public static int adminRevealAll(Collection<ServerPlayer> players) {
		int changed = 0;
		int allMask = allDiscoveryMask();
		for (ServerPlayer player : players) {
			if (discoveryData(player).setMasks(player.getUUID(), discoveryMask(player), allMask)) {
				changed++;
			}
			syncDiscovery(player);
		}
		return changed;
	}

	/**
	 * Clears both masks, including any bits beyond the registered entries.
	 */
	public static int adminUnlearnAll(Collection<ServerPlayer> players) {
		int changed = 0;
		for (ServerPlayer player : players) {
			if (discoveryData(player).setMasks(player.getUUID(), 0, 0)) {
				changed++;
			}
			syncDiscovery(player);
		}
		return changed;
	}

	/**
	 * Masks are limited to registered bits so stray bits are not counted; with two curses and
	 * discovered mask 0b01 the line reads "researched 1/2". The denominator is the list size,
	 * which can exceed the countable bits past 31 entries.
	 */
	public static Component adminDiscoveryStatus(ServerPlayer player) {
		int researched = Integer.bitCount(discoveryMask(player) & allDiscoveryMask());
		int revealed = Integer.bitCount(revealedMask(player) & allDiscoveryMask());
		return Component.literal(
			player.getGameProfile().getName()
				+ ": researched " + researched + "/" + DISCOVERY_ORDER.size()
				+ ", revealed " + revealed + "/" + DISCOVERY_ORDER.size() + "."
		);
	}

	/**
	 * A null player never bypasses.
	 */
	public static boolean canBypassCurseDiscovery(Player player) {
		return player != null && player.hasInfiniteMaterials();
	}

	public static boolean hasCursedBoon(ItemStack stack) {
		return cursedBoonTag(stack) != null;
	}

	/**
	 * Reads from a copy of the custom data, so changing the returned compound does not change the
	 * stack.
	 */
	public static CompoundTag cursedBoonTag(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return null;
		}
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.contains(CURSED_BOON_CUSTOM_DATA_KEY) ? tag.getCompound(CURSED_BOON_CUSTOM_DATA_KEY) : null;
	}

	/**
	 * Missing fields read back as empty strings and 0.0.
	 */
	public static CursedBoon cursedBoon(ItemStack stack) {
		CompoundTag tag = cursedBoonTag(stack);
		if (tag == null) {
			return null;
		}
		return new CursedBoon(
			tag.getString(CURSED_BOON_TYPE_KEY),
			tag.getDouble(CURSED_BOON_AMOUNT_KEY),
			tag.getDouble(CURSED_BOON_TOUGHNESS_KEY),
			tag.getString(CURSED_BOON_SOURCE_KEY)
		);
	}

	/**
	 * One roll per call: nextDouble() >= chance aborts, so chance 0 never adds a boon and 1 always
	 * passes the roll. A stack that already has a boon is never rerolled, and a boon needs a curse
	 * from curseOrder at level above 0, the first in list order becoming its source.
	 */
	public static void maybeAddCursedBoon(
		ItemStack stack,
		RegistryAccess registryAccess,
		RandomSource random,
		double chance,
		boolean ominous,
		List<ResourceKey<Enchantment>> curseOrder,
		ResourceKey<Enchantment> fallbackCurse
	) {
		if (stack == null || stack.isEmpty() || hasCursedBoon(stack) || random.nextDouble() >= chance) {
			return;
		}

		Optional<ResourceKey<Enchantment>> sourceCurse = firstDirectCurse(stack, registryAccess, curseOrder);
		if (sourceCurse.isEmpty()) {
			return;
		}

		// The curse id is stored as a string; item kinds that createCursedBoon does not handle get
		// no boon.
		CursedBoon boon = createCursedBoon(stack, ominous, sourceCurse.orElse(fallbackCurse).location().toString());
		if (boon == null) {
			return;
		}
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(CURSED_BOON_CUSTOM_DATA_KEY, cursedBoonTag(boon)));
	}

	/**
	 * A result that already has a boon is left alone; the right item's boon wins only when the
	 * right item also has a curse from the discovery list, otherwise the left item's boon is
	 * copied as is. Example: a right sword boon of 1.0 counts as ominous, so an armor result gets
	 * armor 1.0 and toughness 0.5.
	 */
	public static void transferCursedBoonFromAnvil(ItemStack left, ItemStack right, ItemStack result, RegistryAccess registryAccess) {
		if (result == null || result.isEmpty() || hasCursedBoon(result)) {
			return;
		}

		CursedBoon rightBoon = cursedBoon(right);
		if (rightBoon != null && firstDirectCurse(right, registryAccess, DISCOVERY_ORDER).isPresent()) {
			// The right item carries a boon and a direct curse, so its boon is adapted to the result item,
			// ominous when its kind's numbers are: armour with toughness, a weapon amount of at least 1.0,
			// or a tool or projectile amount of at least 0.15.
			CursedBoon adapted = createCursedBoon(result, rightBoon.type().equals(CURSED_BOON_ARMOR) ? rightBoon.toughness() > 0.0
				: rightBoon.amount() >= (rightBoon.type().equals(CURSED_BOON_WEAPON) ? 1.0 : 0.15), rightBoon.source());
			// For a result kind createCursedBoon does not handle, the right item's boon is copied
			// unchanged.
			CursedBoon copied = adapted == null ? rightBoon : adapted;
			CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.put(CURSED_BOON_CUSTOM_DATA_KEY, cursedBoonTag(copied)));
			return;
		}

		CompoundTag leftBoon = cursedBoonTag(left);
		if (leftBoon != null) {
			// Copies the compound so the left and result stacks do not share it.
			CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.put(CURSED_BOON_CUSTOM_DATA_KEY, leftBoon.copy()));
		}
	}

	/**
	 * A weapon boon adds its flat amount to any positive damage, projectile or not; a projectile
	 * boon multiplies only projectile damage. Example: 6.0 with weapon 0.5 gives 6.5; 10.0 with
	 * projectile 0.15 gives 11.5. Zero or negative damage is returned unchanged.
	 */
	public static float applyCursedBoonDamage(ItemStack sourceStack, boolean projectile, float amount) {
		CursedBoon boon = cursedBoon(sourceStack);
		if (boon == null || amount <= 0.0F) {
			return amount;
		}
		if (boon.type().equals(CURSED_BOON_WEAPON)) {
			return amount + (float)boon.amount();
		}
		if (boon.type().equals(CURSED_BOON_PROJECTILE) && projectile) {
			return amount * (float)(1.0 + boon.amount());
		}
		return amount;
	}

	/**
	 * Example: speed 8.0 with a tool boon of 0.1 gives 8.8; other boon types and non-positive
	 * speeds are returned unchanged.
	 */
	public static float applyCursedBoonMiningSpeed(ItemStack stack, float speed) {
		CursedBoon boon = cursedBoon(stack);
		if (boon == null || !boon.type().equals(CURSED_BOON_TOOL) || speed <= 0.0F) {
			return speed;
		}
		return speed * (float)(1.0 + boon.amount());
	}

	/**
	 * Totals every armor-slot boon, e.g. two ominous pieces give armor 2.0 and toughness 1.0.
	 * Because each call removes and re-adds the modifiers, the bonus always matches current
	 * equipment, and a zero total leaves none.
	 */
	public static void updateCursedBoonArmorModifiers(Player player) {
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

	/**
	 * Edits the existing stat line where one is found and adds a separate boon line otherwise.
	 * Toughness is replaced first and the armor search skips lines containing "Toughness", since
	 * "Armor" also matches "Armor Toughness". The result is false only for a null boon.
	 */
	public static boolean showCursedBoonInNormalTooltip(List<Component> tooltip, CursedBoon boon) {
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

	/**
	 * Weapon and armor values show one decimal; tool and projectile fractions show whole percents,
	 * 0.15 giving "15%".
	 */
	public static Component cursedBoonDescription(CursedBoon boon) {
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
	 * Builds the header, item name, one line per enchantment, the boon summary, then provider
	 * lines. Curses from the discovery list are red, other enchantments aqua. "researched" takes
	 * priority over "revealed", and because isDiscovered bypasses for infinite-materials players
	 * they see every curse as researched.
	 */
	public static List<Component> debugItemReport(ServerPlayer player, ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.literal("Curses Revamped debug: held item").withStyle(ChatFormatting.LIGHT_PURPLE));
		if (stack == null || stack.isEmpty()) {
			lines.add(Component.literal("Item: empty").withStyle(ChatFormatting.GRAY));
			return lines;
		}

		RegistryAccess registryAccess = player.level().registryAccess();
		lines.add(Component.literal("Item: " + stack.getHoverName().getString()).withStyle(ChatFormatting.GRAY));
		for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
			Holder<Enchantment> holder = entry.getKey();
			// Holders without a registry key show their description and the "unknown" state.
			ResourceKey<Enchantment> key = holder.unwrapKey().orElse(null);
			String id = key == null ? holder.value().description().getString() : key.location().toString();
			String state = key == null ? "unknown" : isDiscovered(player, key) ? "researched" : isRevealed(player, key) ? "revealed" : "hidden";
			lines.add(Component.literal("Enchant: " + id + " " + entry.getIntValue() + " [" + state + "]")
				.withStyle(key != null && DISCOVERY_SET.contains(key) ? ChatFormatting.RED : ChatFormatting.AQUA));
		}

		CursedBoon boon = cursedBoon(stack);
		lines.add(Component.literal("Boon: " + (boon == null ? "none" : boon.type() + " amount=" + format(boon.amount()) + " toughness=" + format(boon.toughness()) + " source=" + boon.source()))
			.withStyle(boon == null ? ChatFormatting.GRAY : ChatFormatting.DARK_GREEN));

		for (DebugProvider provider : DEBUG_PROVIDERS) {
			provider.append(player, stack, registryAccess, lines);
		}

		return lines;
	}

	private static CurseDiscoveryData discoveryData(ServerPlayer player) {
		// Always uses the overworld's storage, so one record serves a player in every dimension.
		DimensionDataStorage storage = player.serverLevel().getServer().overworld().getDataStorage();
		CurseDiscoveryData data = storage.computeIfAbsent(CurseDiscoveryData.FACTORY, CurseDiscoveryData.id());
		// Progress kept under the older storage id is merged by OR into the current data and then
		// cleared there, so a player's older progress is merged once and cannot undo an unlearn.
		CurseDiscoveryData legacy = storage.computeIfAbsent(CurseDiscoveryData.FACTORY, CurseDiscoveryData.LEGACY_ADDITIONAL_ID);
		int legacyDiscovered = legacy.discoveredMask(player.getUUID());
		int legacyRevealed = legacy.revealedMask(player.getUUID());
		if ((legacyDiscovered | legacyRevealed) != 0 && data.setMasks(
			player.getUUID(),
			data.discoveredMask(player.getUUID()) | legacyDiscovered,
			data.revealedMask(player.getUUID()) | legacyRevealed
		)) {
			data.setDirty();
		}
		legacy.setMasks(player.getUUID(), 0, 0);
		return data;
	}

	/**
	 * With two registered curses this gives 0b11 = 3; entries past the 31st add nothing.
	 */
	private static int allDiscoveryMask() {
		int mask = 0;
		for (ResourceKey<Enchantment> curse : DISCOVERY_ORDER) {
			mask |= discoveryBit(curse);
		}
		return mask;
	}

	/**
	 * The order of curseOrder decides which curse is picked when the stack has several; a null
	 * registry access finds none.
	 */
	private static Optional<ResourceKey<Enchantment>> firstDirectCurse(ItemStack stack, RegistryAccess registryAccess, List<ResourceKey<Enchantment>> curseOrder) {
		if (stack == null || stack.isEmpty() || registryAccess == null) {
			return Optional.empty();
		}
		for (ResourceKey<Enchantment> curse : curseOrder) {
			if (enchantmentLevel(registryAccess, stack, curse) > 0) {
				return Optional.of(curse);
			}
		}
		return Optional.empty();
	}

	/**
	 * getHolderOrThrow throws for a key missing from the enchantment registry;
	 * getEnchantmentsForCrafting also reads the stored enchantments of enchanted books.
	 */
	private static int enchantmentLevel(RegistryAccess registryAccess, ItemStack stack, ResourceKey<Enchantment> enchantment) {
		Holder<Enchantment> holder = registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment);
		return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(holder);
	}

	/**
	 * Checks run in this order: books, bows and crossbows, swords, digging tools, then armor.
	 * Ominous raises weapon 0.5 to 1.0 and tool or projectile 0.1 to 0.15; armor always gives 1.0
	 * armor, with toughness 0.5 only when ominous.
	 */
	private static CursedBoon createCursedBoon(ItemStack stack, boolean ominous, String source) {
		if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) {
			return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0, source);
		}
		if (stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem) {
			return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15 : 0.1, 0.0, source);
		}
		if (stack.getItem() instanceof SwordItem) {
			return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0, source);
		}
		if (stack.getItem() instanceof DiggerItem) {
			return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15 : 0.1, 0.0, source);
		}
		if (stack.getItem() instanceof ArmorItem) {
			return new CursedBoon(CURSED_BOON_ARMOR, 1.0, ominous ? 0.5 : 0.0, source);
		}
		return null;
	}

	private static CompoundTag cursedBoonTag(CursedBoon boon) {
		CompoundTag tag = new CompoundTag();
		tag.putString(CURSED_BOON_TYPE_KEY, boon.type());
		tag.putDouble(CURSED_BOON_AMOUNT_KEY, boon.amount());
		tag.putDouble(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
		tag.putString(CURSED_BOON_SOURCE_KEY, boon.source());
		return tag;
	}

	/**
	 * Transient modifiers are not saved with the player, so they must be rebuilt by
	 * updateCursedBoonArmorModifiers; an amount of zero or less leaves no modifier.
	 */
	private static void updateAttributeModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount) {
		if (attribute == null) {
			return;
		}

		attribute.removeModifier(modifierId);
		if (amount > 0.0) {
			attribute.addTransientModifier(new AttributeModifier(
				modifierId,
				amount,
				AttributeModifier.Operation.ADD_VALUE
			));
		}
	}

	/**
	 * Always returns true, which ends the || chains in showCursedBoonInNormalTooltip.
	 */
	private static boolean addVisibleBoonLine(List<Component> tooltip, CursedBoon boon) {
		tooltip.add(Component.literal("Ominous boon: ")
			.append(cursedBoonDescription(boon))
			.withStyle(ChatFormatting.DARK_GREEN));
		return true;
	}

	/**
	 * Only the first line containing statName is used; if it holds no parsable number, later lines
	 * are not tried. The line is rebuilt as plain dark green text, so "+7 Attack Damage" with
	 * bonus 0.5 becomes "7.5 Attack Damage" and its original styling is lost.
	 */
	private static boolean replaceTooltipStatAmount(List<Component> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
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

			tooltip.set(i, Component.literal(format(amount + bonus) + " " + statName)
				.withStyle(ChatFormatting.DARK_GREEN));
			return true;
		}

		return false;
	}

	/**
	 * The number starts at the first digit, sign or dot and continues over digits and dots only: "
	 * +7 Attack Damage" gives 7.0, while a lone "+" or "1.2.3" fails to parse and returns null.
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
	 * Rounds to a whole percent, 0.15 giving "15%".
	 */
	private static String percent(double value) {
		return Math.round(value * 100.0) + "%";
	}

	/**
	 * Locale.ROOT keeps '.' as the decimal separator whatever the default locale.
	 */
	private static String format(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * Each provider receives the same mutable list and appends to it after the built-in lines.
	 */
	public interface DebugProvider {
		void append(ServerPlayer player, ItemStack stack, RegistryAccess registryAccess, List<Component> lines);
	}

	/**
	 * amount is flat attack damage for weapons, a fraction for tools and projectiles, and armor
	 * points for armor; toughness is applied only to armor.
	 */
	public record CursedBoon(String type, double amount, double toughness, String source) {
	}
}

/*
 * Keeps per-player curse discovery progress as integer bit masks in a server-level data store, and
 * stores, reads and applies a boon record kept in a stack's custom data. Curses passed to
 * registerDiscoveryEntries get bit positions in order of first registration. Discovered and
 * revealed masks are always read and written through discoveryData, which first folds in a legacy
 * storage, and the mutating calls push both masks to the client in a sync payload. A boon is
 * created only when a stack already carries one of a given list of curses, and is later read back
 * to adjust damage, mining speed, armour attributes and tooltip lines.
 */
package com.renratro.cursesrevamped.fabric;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1766;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class CursesSharedApi {
    /**
     * Fixed modifier ids let updateAttributeModifier remove the previous boon modifier by id
     * before adding a new one, so each update replaces the total instead of stacking on top of it.
     */
    private static final class_2960 CURSED_BOON_ARMOR_MODIFIER_ID = class_2960.method_60655("cursesrevamped", "cursed_boon_armor");
    private static final class_2960 CURSED_BOON_TOUGHNESS_MODIFIER_ID = class_2960.method_60655("cursesrevamped", "cursed_boon_toughness");
    /**
     * Key of the nested boon tag inside the stack's custom data; hasCursedBoon tests only for the
     * presence of this key.
     */
    private static final String CURSED_BOON_CUSTOM_DATA_KEY = "CursesRevampedCursedBoon";
    private static final String CURSED_BOON_TYPE_KEY = "type";
    private static final String CURSED_BOON_AMOUNT_KEY = "amount";
    private static final String CURSED_BOON_TOUGHNESS_KEY = "toughness";
    private static final String CURSED_BOON_SOURCE_KEY = "source";
    /**
     * Type strings stored in the boon tag and compared with equals by every apply and tooltip
     * method; a type matching none of them has no effect and gets an empty description.
     */
    public static final String CURSED_BOON_WEAPON = "weapon";
    public static final String CURSED_BOON_TOOL = "tool";
    public static final String CURSED_BOON_ARMOR = "armor";
    public static final String CURSED_BOON_PROJECTILE = "projectile";
    /**
     * A curse's position in DISCOVERY_ORDER is its bit index, and DISCOVERY_SET rejects
     * duplicates, so a curse registered twice keeps its first index.
     */
    private static final List<class_5321<class_1887>> DISCOVERY_ORDER = new ArrayList<>();
    private static final Set<class_5321<class_1887>> DISCOVERY_SET = new LinkedHashSet<>();
    /**
     * Providers run in registration order at the end of debugItemReport.
     */
    private static final List<DebugProvider> DEBUG_PROVIDERS = new ArrayList<>();

    static {
        // These two curses are registered before any other, so they hold bit 0 (mask 1) and bit 1
        // (mask 2).
        registerDiscoveryEntries(List.of(class_1893.field_9109, class_1893.field_9113));
    }

    private CursesSharedApi() {
    }

    /**
     * Only unseen curses are appended. Stored masks depend on list positions, so curses are only
     * ever appended and never reordered.
     */
    public static void registerDiscoveryEntries(Collection<class_5321<class_1887>> curses) {
        for (class_5321<class_1887> curse : curses) {
            if (DISCOVERY_SET.add(curse)) {
                DISCOVERY_ORDER.add(curse);
            }
        }
    }

    public static void registerDebugProvider(DebugProvider provider) {
        DEBUG_PROVIDERS.add(provider);
    }

    /**
     * Returns an immutable copy, so callers cannot change the bit assignment.
     */
    public static List<class_5321<class_1887>> discoveryOrder() {
        return List.copyOf(DISCOVERY_ORDER);
    }

    // Only the first 31 entries get a bit; later ones can never be stored.
    public static int discoveryBit(class_5321<class_1887> curse) {
        // Example: a curse at index 2 gets 1 << 2 = 4. An unregistered curse has index -1 and gets
        // 0, so tests against it are false and discovering or revealing it sets nothing. Stopping
        // before bit 31 keeps every mask non-negative.
        int index = DISCOVERY_ORDER.indexOf(curse);
        return index >= 0 && index < Integer.SIZE - 1 ? 1 << index : 0;
    }

    public static int discoveryMask(class_3222 player) {
        return discoveryData(player).discoveredMask(player.method_5667());
    }

    public static int revealedMask(class_3222 player) {
        // Discovered bits are ORed in, so a discovered curse always counts as revealed; for
        // example, discovered 1 and revealed 4 give 5.
        return discoveryData(player).revealedMask(player.method_5667()) | discoveryMask(player);
    }

    /**
     * The bypass is checked first. Server players are answered from the stored masks, and any
     * other player from the client-side state.
     */
    public static boolean isDiscovered(class_1657 player, class_5321<class_1887> curse) {
        if (canBypassCurseDiscovery(player)) {
            return true;
        }
        if (player instanceof class_3222 serverPlayer) {
            return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isDiscovered(curse);
    }

    public static boolean isRevealed(class_1657 player, class_5321<class_1887> curse) {
        if (canBypassCurseDiscovery(player)) {
            return true;
        }
        if (player instanceof class_3222 serverPlayer) {
            return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isRevealed(curse);
    }

    /**
     * Same lookup as isDiscovered but without the bypass, so it reports stored progress only.
     */
    public static boolean isDiscoveredStored(class_1657 player, class_5321<class_1887> curse) {
        if (player instanceof class_3222 serverPlayer) {
            return (discoveryMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isDiscovered(curse);
    }

    public static boolean isRevealedStored(class_1657 player, class_5321<class_1887> curse) {
        if (player instanceof class_3222 serverPlayer) {
            return (revealedMask(serverPlayer) & discoveryBit(curse)) != 0;
        }
        return CurseDiscoveryClientState.isRevealed(curse);
    }

    public static boolean discoverCurse(class_3222 player, class_5321<class_1887> curse) {
        // Here the sync is sent whether or not the bit was new; revealCurse sends it only when
        // something changed.
        boolean changed = discoveryData(player).discover(player.method_5667(), discoveryBit(curse));
        syncDiscovery(player);
        return changed;
    }

    public static boolean revealCurse(class_3222 player, class_5321<class_1887> curse) {
        boolean changed = discoveryData(player).reveal(player.method_5667(), discoveryBit(curse));
        if (changed) {
            syncDiscovery(player);
        }
        return changed;
    }

    public static void syncDiscovery(class_3222 player) {
        ServerPlayNetworking.send(player, new CurseDiscoverySyncPayload(discoveryMask(player), revealedMask(player)));
    }

    /**
     * Sets both masks to every assigned bit. The returned count covers only players whose stored
     * masks changed, but every player is synced.
     */
    public static int adminResearchAll(Collection<class_3222> players) {
        int changed = 0;
        int allMask = allDiscoveryMask();
        for (class_3222 player : players) {
            if (discoveryData(player).setMasks(player.method_5667(), allMask, allMask)) {
                changed++;
            }
            syncDiscovery(player);
        }
        return changed;
    }

    public static int adminRevealAll(Collection<class_3222> players) {
        int changed = 0;
        int allMask = allDiscoveryMask();
        for (class_3222 player : players) {
            // Keeps the player's discovered mask and fills the revealed mask with every assigned
            // bit.
            if (discoveryData(player).setMasks(player.method_5667(), discoveryMask(player), allMask)) {
                changed++;
            }
            syncDiscovery(player);
        }
        return changed;
    }

    public static int adminUnlearnAll(Collection<class_3222> players) {
        int changed = 0;
        for (class_3222 player : players) {
            // Clearing both masks to 0 removes all progress; the count again covers only players
            // that had something stored.
            if (discoveryData(player).setMasks(player.method_5667(), 0, 0)) {
                changed++;
            }
            syncDiscovery(player);
        }
        return changed;
    }

    public static class_2561 adminDiscoveryStatus(class_3222 player) {
        // Each mask is ANDed with allDiscoveryMask so that only assigned bits are counted.
        int researched = Integer.bitCount(discoveryMask(player) & allDiscoveryMask());
        int revealed = Integer.bitCount(revealedMask(player) & allDiscoveryMask());
        return class_2561.method_43470(player.method_7334().getName() + ": researched " + researched + "/" + DISCOVERY_ORDER.size() + ", revealed " + revealed + "/" + DISCOVERY_ORDER.size() + ".");
    }

    public static boolean canBypassCurseDiscovery(class_1657 player) {
        // Returns false for null. Otherwise both the player check and the config flag must hold.
        return player != null && player.method_56992() && CursesConfig.creativeDiscoveryBypass();
    }

    public static boolean hasCursedBoon(class_1799 stack) {
        return cursedBoonTag(stack) != null;
    }

    public static class_2487 cursedBoonTag(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        // Reads the stack's custom data tag and returns the nested boon tag only when its key is
        // present. Otherwise it returns null, as it does for a null or empty stack.
        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        return tag.method_10545(CURSED_BOON_CUSTOM_DATA_KEY) ? tag.method_10562(CURSED_BOON_CUSTOM_DATA_KEY) : null;
    }

    public static CursedBoon cursedBoon(class_1799 stack) {
        class_2487 tag = cursedBoonTag(stack);
        if (tag == null) {
            return null;
        }
        // Fields are read back under the same keys that cursedBoonTag(CursedBoon) writes.
        return new CursedBoon(tag.method_10558(CURSED_BOON_TYPE_KEY), tag.method_10574(CURSED_BOON_AMOUNT_KEY), tag.method_10574(CURSED_BOON_TOUGHNESS_KEY), tag.method_10558(CURSED_BOON_SOURCE_KEY));
    }

    public static void maybeAddCursedBoon(class_1799 stack, class_5455 registryAccess, class_5819 random, double chance, boolean ominous,
                                          List<class_5321<class_1887>> curseOrder, class_5321<class_1887> fallbackCurse) {
        // With chance 0.25, a draw of 0.1 continues and a draw of 0.3 returns. Stacks that already
        // have a boon are never rerolled.
        if (stack == null || stack.method_7960() || hasCursedBoon(stack) || random.method_43058() >= chance) {
            return;
        }

        // Only stacks that already carry a curse from curseOrder get a boon, and the first curse
        // found in list order becomes its source id.
        Optional<class_5321<class_1887>> sourceCurse = firstDirectCurse(stack, registryAccess, curseOrder);
        if (sourceCurse.isEmpty()) {
            return;
        }

        // createCursedBoon returns null for item kinds it does not handle, and the stack is then
        // left without a boon.
        CursedBoon boon = createCursedBoon(stack, ominous, sourceCurse.orElse(fallbackCurse).method_29177().toString());
        if (boon == null) {
            return;
        }

        // The update puts the freshly built boon tag under its key in the stack's custom data tag.
        class_9279.method_57452(class_9334.field_49628, stack,
                tag -> tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, cursedBoonTag(boon)));
    }

    public static void transferCursedBoonFromAnvil(class_1799 left, class_1799 right, class_1799 result, class_5455 registryAccess) {
        // A result that already has a boon keeps it, and neither input overrides it.
        if (result == null || result.method_7960() || hasCursedBoon(result)) {
            return;
        }

        CursedBoon rightBoon = cursedBoon(right);
        // The right stack's boon is used only if that stack still holds a registered curse,
        // searched in discovery order.
        if (rightBoon != null && firstDirectCurse(right, registryAccess, DISCOVERY_ORDER).isPresent()) {
            // The values are re-derived for the result's item kind. The ominous flag is inferred
            // from the stored numbers of the boon's kind: armour with toughness, a weapon amount of
            // at least 1.0, or a tool or projectile amount of at least 0.15. If the result kind
            // gets no boon, the right boon is copied unchanged.
            CursedBoon adapted = createCursedBoon(result, rightBoon.type().equals(CURSED_BOON_ARMOR) ? rightBoon.toughness() > 0.0
                    : rightBoon.amount() >= (rightBoon.type().equals(CURSED_BOON_WEAPON) ? 1.0 : 0.15), rightBoon.source());
            CursedBoon copied = adapted == null ? rightBoon : adapted;
            class_9279.method_57452(class_9334.field_49628, result,
                    tag -> tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, cursedBoonTag(copied)));
            return;
        }

        // Otherwise the left stack's boon tag goes to the result without re-deriving its values
        // for the result's item kind.
        class_2487 leftBoon = cursedBoonTag(left);
        if (leftBoon != null) {
            class_9279.method_57452(class_9334.field_49628, result,
                    tag -> tag.method_10566(CURSED_BOON_CUSTOM_DATA_KEY, leftBoon.method_10553()));
        }
    }

    public static float applyCursedBoonDamage(class_1799 sourceStack, boolean projectile, float amount) {
        CursedBoon boon = cursedBoon(sourceStack);
        // Zero or negative damage is returned unchanged, so a boon never turns a miss into damage.
        if (boon == null || amount <= 0.0F) {
            return amount;
        }

        // Weapon boons add a flat amount: 6.0 with amount 0.5 gives 6.5. Projectile boons scale
        // only when projectile is true: 6.0 with amount 0.1 gives 6.6.
        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return amount + (float) boon.amount();
        }
        if (boon.type().equals(CURSED_BOON_PROJECTILE) && projectile) {
            return amount * (float) (1.0 + boon.amount());
        }
        return amount;
    }

    public static float applyCursedBoonMiningSpeed(class_1799 stack, float speed) {
        CursedBoon boon = cursedBoon(stack);
        if (boon == null || !boon.type().equals(CURSED_BOON_TOOL) || speed <= 0.0F) {
            return speed;
        }
        // Example: a tool boon of 0.15 turns speed 8.0 into 8.0 × 1.15 = 9.2.
        return speed * (float) (1.0 + boon.amount());
    }

    /**
     * Totals are recomputed from zero over the stacks from player.method_5661() on each call, so a
     * removed boon item drops out of the total on the next call.
     */
    public static void updateCursedBoonArmorModifiers(class_1657 player) {
        double armor = 0.0;
        double toughness = 0.0;
        for (class_1799 armorStack : player.method_5661()) {
            CursedBoon boon = cursedBoon(armorStack);
            if (boon != null && boon.type().equals(CURSED_BOON_ARMOR)) {
                armor += boon.amount();
                toughness += boon.toughness();
            }
        }

        // Example: two armour boons, each with amount 1.0 and toughness 0.5, give armour 2.0 and
        // toughness 1.0.
        updateAttributeModifier(player.method_5996(class_5134.field_23724), CURSED_BOON_ARMOR_MODIFIER_ID, armor);
        updateAttributeModifier(player.method_5996(class_5134.field_23725), CURSED_BOON_TOUGHNESS_MODIFIER_ID, toughness);
    }

    /**
     * Tries to fold the bonus into an existing stat line and otherwise adds a separate line, so
     * every path returns true for a non-null boon.
     */
    public static boolean showCursedBoonInNormalTooltip(List<class_2561> tooltip, CursedBoon boon) {
        if (boon == null) {
            return false;
        }

        if (boon.type().equals(CURSED_BOON_WEAPON)) {
            return replaceTooltipStatAmount(tooltip, "Attack Damage", boon.amount(), false)
                    || addVisibleBoonLine(tooltip, boon);
        }
        if (boon.type().equals(CURSED_BOON_ARMOR)) {
            // Toughness is replaced first, and the Armor search skips any line containing
            // Toughness, so the armour amount never lands on the toughness line.
            boolean changed = replaceTooltipStatAmount(tooltip, "Armor Toughness", boon.toughness(), false);
            changed |= replaceTooltipStatAmount(tooltip, "Armor", boon.amount(), true);
            return changed || addVisibleBoonLine(tooltip, boon);
        }

        return addVisibleBoonLine(tooltip, boon);
    }

    /**
     * Weapon and armour values are shown with one decimal, and tool and projectile values as
     * percentages; an unknown type gives an empty text.
     */
    public static class_2561 cursedBoonDescription(CursedBoon boon) {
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

    public static List<class_2561> debugItemReport(class_3222 player, class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("Curses Revamped debug: held item").method_27692(class_124.field_1076));
        if (stack == null || stack.method_7960()) {
            lines.add(class_2561.method_43470("Item: empty").method_27692(class_124.field_1080));
            return lines;
        }

        // Registry access comes from the player's world and is handed to every debug provider.
        class_5455 registryAccess = player.method_37908().method_30349();

        lines.add(class_2561.method_43470("Item: " + stack.method_7964().getString()).method_27692(class_124.field_1080));
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : class_1890.method_57532(stack).method_57539()) {
            class_6880<class_1887> holder = entry.getKey();
            // A holder without a registry key is shown by its description text, and its state is
            // unknown.
            class_5321<class_1887> key = holder.method_40230().orElse(null);
            String id = key == null ? holder.comp_349().comp_2686().getString() : key.method_29177().toString();
            // Precedence is researched, then revealed, then hidden. isDiscovered applies the
            // bypass, so a bypassing player sees researched for every keyed entry.
            String state = key == null ? "unknown" : isDiscovered(player, key) ? "researched" : isRevealed(player, key) ? "revealed" : "hidden";
            // Registered discovery curses get one colour and all other enchantments another.
            lines.add(class_2561.method_43470("Enchant: " + id + " " + entry.getIntValue() + " [" + state + "]")
                    .method_27692(key != null && DISCOVERY_SET.contains(key) ? class_124.field_1061 : class_124.field_1075));
        }

        CursedBoon boon = cursedBoon(stack);
        lines.add(class_2561.method_43470("Boon: " + (boon == null ? "none" : boon.type() + " amount=" + format(boon.amount()) + " toughness=" + format(boon.toughness()) + " source=" + boon.source()))
                .method_27692(boon == null ? class_124.field_1080 : class_124.field_1077));

        // Providers append after the built-in lines and may add any number of their own.
        for (DebugProvider provider : DEBUG_PROVIDERS) {
            provider.append(player, stack, registryAccess, lines);
        }
        return lines;
    }

    /**
     * Both storages come from the same server-level data store, whatever world the player is in.
     * Legacy progress is OR-merged into the current data and then cleared, so it is merged once.
     * The data is marked changed only when setMasks reports a change, so once a player has been
     * merged, later calls write nothing.
     */
    private static CurseDiscoveryData discoveryData(class_3222 player) {
        class_26 storage = player.method_51469().method_8503().method_30002().method_17983();
        CurseDiscoveryData data = storage.method_17924(CurseDiscoveryData.FACTORY, CurseDiscoveryData.id());
        CurseDiscoveryData legacy = storage.method_17924(CurseDiscoveryData.FACTORY, CurseDiscoveryData.LEGACY_ADDITIONAL_ID);
        int legacyDiscovered = legacy.discoveredMask(player.method_5667());
        int legacyRevealed = legacy.revealedMask(player.method_5667());
        // Merge any progress still held in the legacy storage into the current one.
        if (legacyDiscovered != 0 || legacyRevealed != 0) {
            if (data.setMasks(player.method_5667(), data.discoveredMask(player.method_5667()) | legacyDiscovered, data.revealedMask(player.method_5667()) | legacyRevealed)) {
                data.method_80();
            }
            legacy.setMasks(player.method_5667(), 0, 0);
        }
        return data;
    }

    /**
     * ORs the bit of each registered curse; with three entries this gives 0b111 = 7, and entries
     * past the 31st add 0.
     */
    private static int allDiscoveryMask() {
        int mask = 0;
        for (class_5321<class_1887> curse : DISCOVERY_ORDER) {
            mask |= discoveryBit(curse);
        }
        return mask;
    }

    /**
     * Empty for a null or empty stack or missing registry access. When several curses are present,
     * the order of curseOrder decides which one is returned.
     */
    private static Optional<class_5321<class_1887>> firstDirectCurse(class_1799 stack, class_5455 registryAccess, List<class_5321<class_1887>> curseOrder) {
        if (stack == null || stack.method_7960() || registryAccess == null) {
            return Optional.empty();
        }

        for (class_5321<class_1887> curse : curseOrder) {
            if (enchantmentLevel(registryAccess, stack, curse) > 0) {
                return Optional.of(curse);
            }
        }
        return Optional.empty();
    }

    private static int enchantmentLevel(class_5455 registryAccess, class_1799 stack, class_5321<class_1887> enchantment) {
        // Resolves the key to a holder through the enchantment registry and reads its level from
        // the stack's enchantments. firstDirectCurse treats any level above 0 as present.
        class_6880<class_1887> holder = registryAccess.method_30530(class_7924.field_41265).method_40290(enchantment);
        return class_1890.method_57532(stack).method_57536(holder);
    }

    private static CursedBoon createCursedBoon(class_1799 stack, boolean ominous, String source) {
        // Checks run in order, so the two specific item constants are tested before the class
        // checks, and an item matching none gets null. Ominous raises weapon amount from 0.5 to
        // 1.0 and projectile and tool amount from 0.1 to 0.15, and it adds 0.5 toughness to
        // armour's fixed 1.0.
        if (stack.method_31574(class_1802.field_8529) || stack.method_31574(class_1802.field_8598)) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0, source);
        }
        if (stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764) {
            return new CursedBoon(CURSED_BOON_PROJECTILE, ominous ? 0.15 : 0.1, 0.0, source);
        }
        if (stack.method_7909() instanceof class_1829) {
            return new CursedBoon(CURSED_BOON_WEAPON, ominous ? 1.0 : 0.5, 0.0, source);
        }
        if (stack.method_7909() instanceof class_1766) {
            return new CursedBoon(CURSED_BOON_TOOL, ominous ? 0.15 : 0.1, 0.0, source);
        }
        if (stack.method_7909() instanceof class_1738) {
            return new CursedBoon(CURSED_BOON_ARMOR, 1.0, ominous ? 0.5 : 0.0, source);
        }
        return null;
    }

    /**
     * Writes the layout that cursedBoon(stack) reads back: two strings and two doubles under fixed
     * keys.
     */
    private static class_2487 cursedBoonTag(CursedBoon boon) {
        class_2487 tag = new class_2487();
        tag.method_10582(CURSED_BOON_TYPE_KEY, boon.type());
        tag.method_10549(CURSED_BOON_AMOUNT_KEY, boon.amount());
        tag.method_10549(CURSED_BOON_TOUGHNESS_KEY, boon.toughness());
        tag.method_10582(CURSED_BOON_SOURCE_KEY, boon.source());
        return tag;
    }

    private static void updateAttributeModifier(class_1324 attribute, class_2960 modifierId, double amount) {
        if (attribute == null) {
            return;
        }
        // Removing by id first makes repeated calls replace the modifier, and a total of 0 or less
        // leaves no modifier at all.
        attribute.method_6200(modifierId);
        if (amount > 0.0) {
            attribute.method_26835(new class_1322(modifierId, amount, class_1322.class_1323.field_6328));
        }
    }

    /**
     * Always returns true, so callers can use it as the fallback in an OR chain.
     */
    private static boolean addVisibleBoonLine(List<class_2561> tooltip, CursedBoon boon) {
        tooltip.add(class_2561.method_43470("Ominous boon: ")
                .method_10852(cursedBoonDescription(boon))
                .method_27692(class_124.field_1077));
        return true;
    }

    /**
     * Only the first matching line is handled, and if its number cannot be parsed the search
     * stops. Example: "+7 Attack Damage" with bonus 0.5 is replaced by "7.5 Attack Damage", so the
     * sign and original styling are lost.
     */
    private static boolean replaceTooltipStatAmount(List<class_2561> tooltip, String statName, double bonus, boolean rejectToughnessLine) {
        if (bonus <= 0.0) {
            return false;
        }
        for (int i = 0; i < tooltip.size(); i++) {
            String line = tooltip.get(i).getString();
            // rejectToughnessLine stops "Armor" from matching a line that also contains
            // "Toughness".
            if (!line.contains(statName) || (rejectToughnessLine && line.contains("Toughness"))) {
                continue;
            }
            Double amount = firstNumber(line);
            if (amount == null) {
                return false;
            }
            tooltip.set(i, class_2561.method_43470(format(amount + bonus) + " " + statName).method_27692(class_124.field_1077));
            return true;
        }
        return false;
    }

    /**
     * Starts at the first digit, sign or dot and extends over digits and dots only. " +2.5 Armor"
     * gives "+2.5", which parses to 2.5, while "1.2.3" fails to parse and yields null.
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

    private static String percent(double value) {
        // Example: 0.15 becomes 15%, and 0.1 becomes 10%.
        return Math.round(value * 100.0) + "%";
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is; 7.5
        // prints as "7.5" and 1 as "1.0".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Holds the values exactly as stored in the tag; boons built by createCursedBoon have non-zero
     * toughness only for armour.
     */
    public record CursedBoon(String type, double amount, double toughness, String source) {
    }

    /**
     * Hook for extra debug lines; each implementation appends to the list it is given, after the
     * built-in lines.
     */
    public interface DebugProvider {
        void append(class_3222 player, class_1799 stack, class_5455 registryAccess, List<class_2561> lines);
    }
}

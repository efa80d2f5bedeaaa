// Stand-in for Minecraft's Enchantment: the description, the items it goes on, its weight, maximum
// level and costs, as an enchantment's data file gives them. No effects.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, String supportedItems, String primaryItems, int weight, int maxLevel,
                          Cost minCost, Cost maxCost) {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    public static Component getFullname(Holder<Enchantment> holder, int level) {
        MutableComponent name = Component.empty().append(holder.value().description());
        name.withStyle(holder.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || holder.value().maxLevel() != 1) {
            // Prints the Roman numeral for levels 1 to 10 and digits beyond, where the game uses a
            // translatable level key.
            name.append(" ").append(level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : String.valueOf(level));
        }
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getWeight() {
        return weight;
    }

    public int getMinCost(int level) {
        return minCost.calculate(level);
    }

    public int getMaxCost(int level) {
        return maxCost.calculate(level);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return matches(supportedItems, stack);
    }

    public boolean isPrimaryItem(ItemStack stack) {
        return primaryItems == null ? isSupportedItem(stack) : matches(primaryItems, stack);
    }

    /** An item id, or "#" and an item tag. */
    private static boolean matches(String items, ItemStack stack) {
        ResourceLocation id = ResourceLocation.parse(items.replace("#", ""));
        return items.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, id)) : stack.getItem().toString().equals(id.toString());
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        // Only an enchantment paired with itself clashes here; the game also checks each one's
        // exclusive set.
        return !first.equals(second);
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public int calculate(int level) {
            return base + perLevelAboveFirst * (level - 1);
        }
    }
}

// Stand-in for Minecraft's EnchantmentHelper: reads enchantments off an ItemStack's components and
// finds the enchantments an enchanting power offers for a stack.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(
                stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** For each enchantment that goes on the stack (a book takes all), the highest level whose costs hold the power. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int power, ItemStack stack, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> results = new ArrayList<>();
        boolean book = stack.is(Items.BOOK);
        possible.filter(holder -> book || holder.value().isPrimaryItem(stack)).forEach(holder -> {
            Enchantment enchantment = holder.value();
            for (int level = enchantment.getMaxLevel(); level >= 1; level--) {
                if (power >= enchantment.getMinCost(level) && power <= enchantment.getMaxCost(level)) {
                    results.add(new EnchantmentInstance(holder, level));
                    break;
                }
            }
        });
        return results;
    }

    /**
     * The enchantments an enchanting table gives at a cost: one drawn by weight from those the
     * power offers, then, less likely the lower the power, more that go with the ones drawn.
     */
    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int cost, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> chosen = new ArrayList<>();
        int value = stack.getItem().getEnchantmentValue();
        if (value <= 0) {
            return chosen;
        }
        int power = cost + 1 + random.nextInt(value / 4 + 1) + random.nextInt(value / 4 + 1);
        // Minecraft also shifts power randomly by up to 15% here; this skips that and its two
        // draws.
        List<EnchantmentInstance> offered = getAvailableEnchantmentResults(power, stack, possible);
        while (!offered.isEmpty() && (chosen.isEmpty() || random.nextInt(50) <= power)) {
            int roll = random.nextInt(offered.stream().mapToInt(instance -> instance.enchantment.value().getWeight()).sum());
            EnchantmentInstance pick = offered.get(0);
            for (EnchantmentInstance instance : offered) {
                roll -= instance.enchantment.value().getWeight();
                if (roll < 0) {
                    pick = instance;
                    break;
                }
            }
            chosen.add(pick);
            List<Holder<Enchantment>> taken = chosen.stream().map(instance -> instance.enchantment).toList();
            offered.removeIf(instance -> !isEnchantmentCompatible(taken, instance.enchantment));
            // Minecraft rolls for the first extra pick before halving; here the first halving
            // comes before it.
            power /= 2;
        }
        return chosen;
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> existing, Holder<Enchantment> candidate) {
        return existing.stream().allMatch(other -> Enchantment.areCompatible(other, candidate));
    }
}

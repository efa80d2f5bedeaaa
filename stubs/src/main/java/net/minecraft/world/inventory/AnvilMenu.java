// Stand-in for Minecraft's AnvilMenu: combines the left item with an enchanted book or a second
// item of its kind, each enchantment at the higher of the two levels. No repair, renaming or cost.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class AnvilMenu extends ItemCombinerMenu {
    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory, access);
    }

    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        if (left.isEmpty() || right.isEmpty() || !right.is(Items.ENCHANTED_BOOK) && !right.is(left.getItem())) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = left.copy();
        // Every enchantment applies, fitting or not; Minecraft's anvil skips unfitting ones.
        EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()
                .forEach(entry -> result.enchant(entry.getKey(), entry.getIntValue()));
        resultSlots.setItem(0, result);
    }
}

// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may hold a loot table,
// filled from it the first time its items are read.
package net.minecraft.world.level.block.entity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private Supplier<List<ItemStack>> lootTable;

    /** Stand-in: the loot table is the list of stacks it generates. */
    public Supplier<List<ItemStack>> getLootTable() {
        return lootTable;
    }

    public void setLootTable(Supplier<List<ItemStack>> lootTable) {
        this.lootTable = lootTable;
    }

    public void unpackLootTable() {
        if (lootTable != null) {
            List<ItemStack> loot = lootTable.get();
            lootTable = null;
            for (int slot = 0; slot < loot.size() && slot < getContainerSize(); slot++) {
                setItem(slot, loot.get(slot));
            }
        }
    }

    /** A player opens it: the loot table is unpacked before the menu is made. */
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        unpackLootTable();
        return createMenu(containerId, inventory);
    }

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable();
        return getItems().get(slot);
    }

    /**
     * Unlike Minecraft, which unpacks a pending loot table before setting a slot, this sets the
     * slot as it is, so a later read fills it with loot.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
    }

    @Override
    public int getContainerSize() {
        return getItems().size();
    }

    protected abstract List<ItemStack> getItems();
}

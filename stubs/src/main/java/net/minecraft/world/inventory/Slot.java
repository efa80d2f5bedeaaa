// Stand-in for Minecraft's Slot: one slot of a container, as a menu shows it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    /**
     * Minecraft's Slot also calls setChanged here.
     */
    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public boolean mayPickup(Player player) {
        return true;
    }
}

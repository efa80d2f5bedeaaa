// Stand-in for Minecraft's Inventory: 36 item slots (the first nine are the hotbar), four armour
// slots and the offhand, numbered in that order as the game numbers them.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    public final Player player;
    public int selected;
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Stand-in: the slot an equipment slot is kept in. */
    public int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> 40;
            default -> 36 + Arrays.asList(ARMOR).indexOf(slot);
        };
    }

    public ItemStack getSelected() {
        return slots[selected];
    }

    @Override
    public int getContainerSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /** Puts the stack in the first empty item slot; false when there is none. */
    public boolean add(ItemStack stack) {
        // Never merges into matching stacks and gives even an empty stack a slot; Minecraft fills
        // matching stacks first and refuses empty ones.
        for (int i = 0; i < 36; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack.copy();
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    /** Death: each stack is thrown around the player, then its slot is emptied. */
    public void dropAll() {
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isEmpty()) {
                player.drop(slots[i], true, false);
                slots[i] = ItemStack.EMPTY;
            }
        }
    }

    public ItemStack removeFromSelected(boolean fullStack) {
        ItemStack stack = getSelected();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.copy();
        removed.setCount(fullStack ? stack.getCount() : 1);
        stack.shrink(removed.getCount());
        return removed;
    }
}

// Stand-in for Minecraft's InventoryMenu: the player's inventory screen. Only its armour slots are
// modelled, in the game's order: head, chest, legs, feet.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu {
    private final List<Slot> slots;

    public InventoryMenu(Inventory inventory) {
        slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET).stream()
                .map(slot -> (Slot) new ArmorSlot(inventory, inventory.slotOf(slot))).toList();
    }

    /**
     * Index 0 is the head here; in Minecraft the head slot is 5.
     */
    public Slot getSlot(int index) {
        return slots.get(index);
    }
}

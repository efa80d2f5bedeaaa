// Stand-in for Minecraft's ArmorSlot: a slot of the player's inventory screen that holds worn armour.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

class ArmorSlot extends Slot {
    ArmorSlot(Container container, int slot) {
        super(container, slot);
    }

    @Override
    public boolean mayPickup(Player player) {
        // No binding-curse check here.
        return super.mayPickup(player);
    }
}

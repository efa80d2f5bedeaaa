// Stand-in for Minecraft's ChestMenu: a slot for each of the chest's stacks.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private ChestMenu(int containerId, Container container) {
        super(null, containerId);
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            addSlot(new Slot(container, slot));
        }
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        // No player-inventory slots here.
        return new ChestMenu(containerId, container);
    }
}

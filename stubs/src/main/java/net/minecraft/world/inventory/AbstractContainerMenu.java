// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, its button clicks and the
// reaction to a changed container.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final List<Slot> slots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** Stand-in: the screen reads the server's menu itself, so a data slot needs no sending. */
    protected DataSlot addDataSlot(DataSlot dataSlot) {
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
    }
}

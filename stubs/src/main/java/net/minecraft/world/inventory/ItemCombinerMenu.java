// Stand-in for Minecraft's ItemCombinerMenu: two input slots and a result slot, the result made
// again whenever an input changes.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    protected final Container resultSlots = new SimpleContainer(1);

    protected ItemCombinerMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        // Unlike the game, no menu type is passed and no player inventory slots are added, so only
        // these three slots exist.
        super(null, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new Slot(inputSlots, 0));
        addSlot(new Slot(inputSlots, 1));
        addSlot(new Slot(resultSlots, 0));
    }

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) {
            createResult();
        }
    }
}

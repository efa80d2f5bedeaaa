// Stand-in for Minecraft's CrossbowItem: the crossbow, with no behaviour beyond Item.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft's DiggerItem: a mining tool, with no behaviour beyond Item.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Item.Properties properties) {
        super(properties);
    }
}

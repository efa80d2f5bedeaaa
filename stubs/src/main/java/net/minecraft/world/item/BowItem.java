// Stand-in for Minecraft's BowItem: the bow, with no behaviour beyond Item.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}

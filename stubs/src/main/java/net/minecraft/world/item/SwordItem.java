// Stand-in for Minecraft's SwordItem: a sword, with no behaviour beyond Item.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft's DiggerItem: a mining tool and its mining speed (every block is its kind).
package net.minecraft.world.item;

public class DiggerItem extends Item {
    private final float speed;

    public DiggerItem(float speed, Item.Properties properties) {
        super(properties);
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}

// Stand-in for Minecraft's ItemEntity: a stack lying in the level, with a pick-up delay.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID(), 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}

// Stand-in for Minecraft's ItemEntity: a stack lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        // This stub starts the item with no motion, where Minecraft tosses a new item with a small
        // random velocity.
        super(level, UUID.randomUUID(), 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}

// Stand-in for Minecraft's Arrow: the arrow a bow shoots.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        // Ignores the pickup stack.
        super(level, owner, firedFromWeapon);
    }
}

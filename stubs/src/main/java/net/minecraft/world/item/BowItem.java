// Stand-in for Minecraft's BowItem: a bow that shoots an arrow when released.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** Releasing the drawn bow: a full draw (20 ticks) shoots at speed 3 along the shooter's view. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        float charge = Math.min((72000 - timeLeft) / 20.0F, 1.0F);
        // Minecraft skips power under 0.1; this always shoots.
        float power = (charge * charge + charge * 2.0F) / 3.0F;
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), stack);
        arrow.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, power * 3.0F, 1.0F);
        level.addFreshEntity(arrow);
    }
}

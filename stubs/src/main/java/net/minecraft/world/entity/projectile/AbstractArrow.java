// Stand-in for Minecraft's AbstractArrow: an arrow that remembers the weapon it was fired from and
// hurts the first living entity its flight passes through.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private final ItemStack firedFromWeapon;

    protected AbstractArrow(Level level, LivingEntity owner, ItemStack firedFromWeapon) {
        super(level, 0.5F, 0.5F);
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setOwner(owner);
        setPos(owner.position().x, owner.position().y + 1.5, owner.position().z);
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    @Override
    public void tick() {
        Vec3 from = position();
        // The arrow here flies in a straight line, where Minecraft's arrows also drop under
        // gravity and slow each tick.
        super.tick();
        Vec3 to = position();
        AABB path = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(0.25);
        level().getEntities(this, path, entity -> entity instanceof LivingEntity && entity != getOwner() && entity.isAlive())
                .stream().findFirst().ifPresent(entity -> onHitEntity(new EntityHitResult(entity)));
    }

    /** Deals twice its speed in damage, rounded up, then is gone. */
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = Mth.ceil(getDeltaMovement().length() * 2.0);
        ((LivingEntity) target).hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.minecraft.arrow");
    }
}

// Stand-in for Minecraft's Entity: an id, the level it is in, a position with a bounding box, a
// motion, fire ticks and a random source. Each tick moves it by its motion; no collisions.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public boolean hurtMarked;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    private final Level level;
    private final UUID uuid;
    private final float width;
    private final float height;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private int remainingFireTicks;
    private boolean removed;

    protected Entity(Level level, UUID uuid, float width, float height) {
        this.level = level;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Here a tick only counts up, moves by the motion and counts the fire ticks down. Minecraft
     * leaves moving to the subclasses, and its burning entities take fire damage, which this stub
     * never deals.
     */
    public void tick() {
        tickCount++;
        position = position.add(deltaMovement);
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Turns the view as the mouse does: 0.15 degrees a unit, the pitch held within 90 degrees. */
    public void turn(double yRot, double xRot) {
        setXRot(Mth.clamp(getXRot() + (float) xRot * 0.15F, -90.0F, 90.0F));
        setYRot(getYRot() + (float) yRot * 0.15F);
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2,
                position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public float getBbHeight() {
        return height;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public RandomSource getRandom() {
        return random;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /**
     * This stub gives a new object on each call, where Minecraft hands out the level's shared
     * damage sources.
     */
    public DamageSources damageSources() {
        return new DamageSources();
    }

    public abstract Component getName();

    public Component getDisplayName() {
        return getName();
    }
}

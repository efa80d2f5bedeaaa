// Stand-in for Minecraft's LivingEntity: health, equipment, attributes with modifiers, effects,
// damage, falls, jumps and elytra flight.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health = 20.0F;
    private boolean fallFlying;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid, 0.6F, 1.8F);
    }

    /** Counts the effects down and removes each one that runs out. */
    @Override
    public void tick() {
        super.tick();
        effects.removeIf(effect -> !effect.tick());
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        // This stub fixes the maximum at 20, where Minecraft reads it from the max-health
        // attribute, so modifiers can change it there.
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /**
     * This stub never tracks item use, unlike Minecraft, so this is always false and the use item
     * always empty.
     */
    public boolean isUsingItem() {
        return false;
    }

    public ItemStack getUseItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /** Takes the damage off the health; armour and invulnerability frames are not modelled. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) {
            return false;
        }
        setHealth(health - amount);
        return true;
    }

    /** Three blocks fall safely; each block beyond deals one point, times the multiplier. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((fallDistance - 3.0F) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // This stub sets a fixed upward speed, where Minecraft scales the jump by the block
        // underfoot and by jump boost and adds a push while sprinting.
        setDeltaMovement(motion.x, 0.42, motion.z);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor) {
            return armor.getEquipmentSlot();
        }
        return stack.is(Items.ELYTRA) ? EquipmentSlot.CHEST : EquipmentSlot.MAINHAND;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Feet, legs, chest, head, as the game orders them. */
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Any attribute gets an instance on first ask, so this never returns null. Minecraft gives
        // null for an attribute the entity lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** The attribute's value with its modifiers, plus what the held sword and the worn armour items give. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double value = getAttribute(attribute).getValue();
        if (attribute == Attributes.ATTACK_DAMAGE && getMainHandItem().getItem() instanceof SwordItem sword) {
            value += sword.getAttackDamage();
        }
        for (ItemStack stack : getArmorSlots()) {
            if (stack.getItem() instanceof ArmorItem armor) {
                if (attribute == Attributes.ARMOR) {
                    value += armor.getDefense();
                } else if (attribute == Attributes.ARMOR_TOUGHNESS) {
                    value += armor.getToughness();
                } else if (attribute == Attributes.KNOCKBACK_RESISTANCE) {
                    value += armor.getKnockbackResistance();
                }
            }
        }
        return value;
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public boolean addEffect(MobEffectInstance effect) {
        // This stub replaces an effect of the same kind outright and always reports true, where
        // Minecraft merges with the existing effect and can refuse one.
        effects.removeIf(existing -> existing.getEffect().equals(effect.getEffect()));
        return effects.add(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.stream().filter(existing -> existing.getEffect().equals(effect)).findFirst().orElse(null);
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }
}

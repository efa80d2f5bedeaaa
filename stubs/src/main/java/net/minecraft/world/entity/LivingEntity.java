// Stand-in for Minecraft's LivingEntity: equipment, attributes with modifiers, and effects.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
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
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** The attribute's value with its modifiers, plus what the worn armour items give. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double value = getAttribute(attribute).getValue();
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
        effects.removeIf(existing -> existing.getEffect().equals(effect.getEffect()));
        return effects.add(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }
}

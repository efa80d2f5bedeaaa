// Stand-in for Minecraft's ArmorItem: armour with its defense, toughness and knockback resistance
// given directly instead of through an ArmorMaterial; the armour type is taken but not kept.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final int defense;
    private final float toughness;
    private final float knockbackResistance;

    public ArmorItem(Type type, int defense, float toughness, float knockbackResistance, Item.Properties properties) {
        super(properties);
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    public int getDefense() {
        return defense;
    }

    public float getToughness() {
        return toughness;
    }

    public float getKnockbackResistance() {
        return knockbackResistance;
    }

    public enum Type {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS
    }
}

// Stand-in for Minecraft's SwordItem: a sword and the attack damage it adds.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final float attackDamage;

    public SwordItem(float attackDamage, Item.Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    public float getAttackDamage() {
        return attackDamage;
    }
}

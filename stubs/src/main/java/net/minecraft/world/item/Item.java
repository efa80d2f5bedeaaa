// Stand-in for Minecraft's Item: an item type with its durability and enchantability; the id is
// assigned when Items registers it.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxDamage;
    private final int enchantmentValue;
    private ResourceLocation id;

    public Item(Item.Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.enchantmentValue = properties.enchantmentValue;
    }

    /** How well the item takes enchantments at a table; 0 for none. */
    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    public String getDescriptionId() {
        // Stand-in: items not registered through Items have no id.
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    int defaultMaxDamage() {
        return maxDamage;
    }

    void setId(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        private int maxDamage;
        private int enchantmentValue;

        /**
         * Minecraft also caps the stack size at 1 here; this stub keeps no stack size.
         */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        /** Stand-in: the enchantability the game takes from the item's material. */
        public Properties enchantable(int enchantmentValue) {
            this.enchantmentValue = enchantmentValue;
            return this;
        }

    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}

// Stand-in for Minecraft's Item: an item type with its durability and stack size; the id is
// assigned when Items registers it.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxDamage;
    private ResourceLocation id;

    public Item(Item.Properties properties) {
        this.maxDamage = properties.maxDamage;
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

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}

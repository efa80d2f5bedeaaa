/*
 * Shared helpers for the add-on tests: building keys in the cursesrevamped_additional namespace,
 * making stacks enchanted through the server's enchantment registry, attaching a cursed boon tag
 * and flattening text components to strings. All members are static and the constructor is
 * private.
 */
package com.renratro.cursesrevamped.additional;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import standin.host.Host;

/** What the add-on's tests share: the loader of this JVM, curse keys and enchanted stacks. */
final class Play {
    private Play() {
    }

    static boolean fabric() {
        return Host.loader().equals("fabric");
    }

    static ResourceKey<Enchantment> curse(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("cursesrevamped_additional", id));
    }

    static ItemStack enchanted(MinecraftServer server, Item item, ResourceKey<Enchantment> enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        // getHolderOrThrow throws when the key is not registered, so a misspelt curse id fails
        // during setup rather than producing a plain stack.
        stack.enchant(server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), level);
        return stack;
    }

    static ItemStack cursed(MinecraftServer server, Item item, String curse) {
        // Always level 1, which the tests rely on when a single level is enough.
        return enchanted(server, item, curse(curse), 1);
    }

    /** Gives the stack a cursed boon of the kind and amount, as the enchanting table or loot would. */
    static ItemStack withBoon(ItemStack stack, String type, double amount) {
        CompoundTag boon = new CompoundTag();
        boon.putString("type", type);
        boon.putDouble("amount", amount);
        // The boon goes under the CursesRevampedCursedBoon key in custom data, the same key the
        // tests look for when they check that a boon was granted.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put("CursesRevampedCursedBoon", boon));
        return stack;
    }

    static List<String> text(List<Component> lines) {
        // getString flattens each component, so assertions compare the shown text without styling.
        return lines.stream().map(Component::getString).toList();
    }
}

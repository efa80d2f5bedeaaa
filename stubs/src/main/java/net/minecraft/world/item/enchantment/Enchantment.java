// Stand-in for Minecraft's Enchantment: only the description and the maximum level are modelled.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(Component description, int maxLevel) {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    public static Component getFullname(Holder<Enchantment> holder, int level) {
        MutableComponent name = Component.empty().append(holder.value().description());
        // Stand-in: no tags yet, so a curse is recognised by its key path.
        boolean curse = holder.unwrapKey().map(key -> key.location().getPath().endsWith("_curse")).orElse(false);
        name.withStyle(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || holder.value().maxLevel() != 1) {
            name.append(" ").append(level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : String.valueOf(level));
        }
        return name;
    }
}

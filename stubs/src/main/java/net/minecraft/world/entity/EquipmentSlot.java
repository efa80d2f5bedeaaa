// Stand-in for Minecraft's EquipmentSlot: the hand and armour slots, with their names.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

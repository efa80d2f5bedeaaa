// Stand-in for Minecraft's DataFixTypes: saved data is read as written, so no type is needed.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}

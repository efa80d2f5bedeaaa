// Stand-in for Minecraft's NumericTag: a number tag readable as an int, a byte or a double.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract double getAsDouble();
}

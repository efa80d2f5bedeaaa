// Stand-in for Minecraft's DoubleTag: an immutable double NBT value.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public byte getAsByte() {
        return (byte) Mth.floor(data);
    }

    @Override
    public double getAsDouble() {
        return data;
    }
}

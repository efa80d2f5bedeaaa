// Stand-in for Minecraft's NumericTag: a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}

// Stand-in for Minecraft's StringTag: an immutable string NBT value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String data;

    /**
     * Takes null, while Minecraft's StringTag throws on it.
     */
    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }
}

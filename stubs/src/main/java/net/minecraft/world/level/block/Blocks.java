// Stand-in for Minecraft's Blocks: the blocks the code names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block BOOKSHELF = new Block();

    private Blocks() {
    }
}

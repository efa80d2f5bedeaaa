// Stand-in for Minecraft's Font: the font text is drawn with (no glyphs).
package net.minecraft.client.gui;

public class Font {
}

// Stand-in for Minecraft's GuiGraphics: instead of pixels, it keeps the text drawn and the tooltip
// lines shown, which is what a player reads off a screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<Component> drawn = new ArrayList<>();
    private final List<Component> tooltip = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(text);
        // Gives x back; Minecraft gives the x after the text.
        return x;
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip.addAll(lines);
    }

    /** Stand-in: the text drawn on the screen. */
    public List<Component> drawn() {
        return drawn;
    }

    /** Stand-in: the tooltip lines shown. */
    public List<Component> tooltip() {
        return tooltip;
    }
}

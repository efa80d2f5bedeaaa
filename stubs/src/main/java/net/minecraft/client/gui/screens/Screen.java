// Stand-in for Minecraft's Screen: a screen the client shows.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}

// Stand-in for Minecraft's AnvilScreen: the anvil's screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

/**
 * Unlike Minecraft's anvil screen, this holds no menu and draws nothing.
 */
public class AnvilScreen extends Screen {
}

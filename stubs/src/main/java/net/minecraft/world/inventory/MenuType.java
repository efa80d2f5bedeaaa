// Stand-in for Minecraft's MenuType: the kind of a menu, by which the client opens its screen.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}

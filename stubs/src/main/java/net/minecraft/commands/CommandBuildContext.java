// Stand-in for Minecraft's CommandBuildContext: the registries that command arguments read.
package net.minecraft.commands;

public interface CommandBuildContext {
}

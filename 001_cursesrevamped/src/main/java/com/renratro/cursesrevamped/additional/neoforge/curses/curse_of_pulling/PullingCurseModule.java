/*
 * Gives the pulling_curse id an entity-interaction hook that forwards the player, the target
 * entity and the stack unchanged to AdditionalCursesLogic.pullOwnerToTarget. The arrow mixin sends
 * arrow hits into CurseModuleRegistry.onEntityInteraction with the same three values.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_pulling;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PullingCurseModule extends AbstractCurseModule {
    public PullingCurseModule() {
        super("pulling_curse");
    }

    @Override
    public void onEntityInteraction(Player player, Entity target, ItemStack stack) {
        AdditionalCursesLogic.pullOwnerToTarget(player, target, stack);
    }
}

/*
 * Gives the pulling_curse id an entity-interaction hook that forwards the player, the target and
 * the stack unchanged to AdditionalCursesLogic.pullOwnerToTarget. The arrow mixin feeds arrow hits
 * into CurseModuleRegistry.onEntityInteraction with the same three values.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_pulling;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

public final class PullingCurseModule extends AbstractCurseModule {
    public PullingCurseModule() {
        super("pulling_curse");
    }

    @Override
    public void onEntityInteraction(final class_1657 player, final class_1297 target, final class_1799 stack) {
        AdditionalCursesLogic.pullOwnerToTarget(player, target, stack);
    }
}

/*
 * Connects the dead_wings_curse id to the general entity tick rather than the player tick,
 * delegating the work to shared logic.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_dead_wings;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1309;

public final class DeadWingsCurseModule extends AbstractCurseModule {
    public DeadWingsCurseModule() {
        super("dead_wings_curse");
    }

    /**
     * Runs for every entity the registry's entity tick passes in, with no filtering here.
     */
    @Override
    public void onEntityTick(final class_1309 entity) {
        AdditionalCursesLogic.tickDeadWings(entity);
    }
}

/*
 * Registers the dead wings curse and forwards every living-entity tick, not just player ticks, to
 * AdditionalCursesLogic.tickDeadWings.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_dead_wings;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.LivingEntity;

public final class DeadWingsCurseModule extends AbstractCurseModule {
    public DeadWingsCurseModule() {
        super("dead_wings_curse");
    }

    @Override
    public void onEntityTick(LivingEntity entity) {
        AdditionalCursesLogic.tickDeadWings(entity);
    }
}

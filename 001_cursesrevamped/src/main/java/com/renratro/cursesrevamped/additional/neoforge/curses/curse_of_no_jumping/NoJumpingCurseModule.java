/*
 * Gives the no_jumping_curse id a jump check. blocksJumping returns whatever
 * AdditionalCursesLogic.blocksJumping decides for the living entity, and this class keeps no state
 * of its own.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_no_jumping;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.LivingEntity;

public final class NoJumpingCurseModule extends AbstractCurseModule {
    public NoJumpingCurseModule() {
        super("no_jumping_curse");
    }

    @Override
    public boolean blocksJumping(LivingEntity entity) {
        return AdditionalCursesLogic.blocksJumping(entity);
    }
}

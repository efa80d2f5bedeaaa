/*
 * Gives the no_jumping_curse id a jump check. blocksJumping returns whatever
 * AdditionalCursesLogic.blocksJumping decides for the entity, and this class keeps no state of its
 * own.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_no_jumping;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1309;

public final class NoJumpingCurseModule extends AbstractCurseModule {
    public NoJumpingCurseModule() {
        super("no_jumping_curse");
    }

    @Override
    public boolean blocksJumping(final class_1309 entity) {
        return AdditionalCursesLogic.blocksJumping(entity);
    }
}

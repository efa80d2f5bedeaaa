/*
 * Registers the explosions_curse id for its metadata only, overriding no hook methods.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_explosions;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class ExplosionsCurseModule extends AbstractCurseModule {
    public ExplosionsCurseModule() {
        super("explosions_curse");
    }
}

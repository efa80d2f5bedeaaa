/*
 * Registers the explosions curse under id "explosions_curse", with metadata only and no overridden
 * hooks.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_explosions;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class ExplosionsCurseModule extends AbstractCurseModule {
    public ExplosionsCurseModule() {
        super("explosions_curse");
    }
}

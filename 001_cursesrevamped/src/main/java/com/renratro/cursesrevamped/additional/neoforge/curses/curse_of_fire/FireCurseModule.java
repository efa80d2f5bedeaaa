/*
 * Registers the fire curse under id "fire_curse", with metadata only and no hooks.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_fire;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class FireCurseModule extends AbstractCurseModule {
    public FireCurseModule() {
        super("fire_curse");
    }
}

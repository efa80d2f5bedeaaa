/*
 * Declares the fire_curse module by its id only; it overrides no hooks and keeps everything
 * AbstractCurseModule provides.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_fire;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class FireCurseModule extends AbstractCurseModule {
    public FireCurseModule() {
        super("fire_curse");
    }
}

/*
 * Declares the projectiles_curse module by its id only; it overrides no hooks, so its behaviour
 * comes entirely from AbstractCurseModule.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_projectiles;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class ProjectilesCurseModule extends AbstractCurseModule {
    public ProjectilesCurseModule() {
        super("projectiles_curse");
    }
}

/*
 * Gives the wayward_projectiles_curse id a launch hook that passes each launched projectile to
 * AdditionalCursesLogic.randomizeWaywardProjectile. Nothing is returned, so any effect happens
 * inside that helper.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_wayward_projectiles;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1676;

public final class WaywardProjectilesCurseModule extends AbstractCurseModule {
    public WaywardProjectilesCurseModule() {
        super("wayward_projectiles_curse");
    }

    @Override
    public void onProjectileLaunch(final class_1676 projectile) {
        AdditionalCursesLogic.randomizeWaywardProjectile(projectile);
    }
}

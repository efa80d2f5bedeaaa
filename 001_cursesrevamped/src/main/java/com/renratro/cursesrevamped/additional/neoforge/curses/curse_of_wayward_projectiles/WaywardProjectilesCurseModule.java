/*
 * Gives the wayward_projectiles_curse id a launch hook that passes each launched projectile to
 * AdditionalCursesLogic.randomizeWaywardProjectile. Nothing is returned, so any change to the shot
 * happens inside that helper.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_wayward_projectiles;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.projectile.Projectile;

public final class WaywardProjectilesCurseModule extends AbstractCurseModule {
    public WaywardProjectilesCurseModule() {
        super("wayward_projectiles_curse");
    }

    @Override
    public void onProjectileLaunch(Projectile projectile) {
        AdditionalCursesLogic.randomizeWaywardProjectile(projectile);
    }
}

/*
 * Hooks the concrete_legs_curse id into both fall hooks, handing the running distance and damage
 * multiplier to the shared logic class.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_concrete_legs;

import com.renratro.cursesrevamped.additional.fabric.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

import net.minecraft.class_1309;

public final class ConcreteLegsCurseModule extends AbstractCurseModule {
    public ConcreteLegsCurseModule() {
        super("concrete_legs_curse");
    }

    /**
     * Receives the distance already changed by earlier modules in the registry list, and its
     * return value feeds the later ones.
     */
    @Override
    public double modifyFallDistance(final class_1309 entity, final double distance) {
        return AdditionalCursesLogic.concreteLegsFallDistance(entity, distance);
    }

    /**
     * The multiplier here is the chained value from the registry, not raw damage.
     */
    @Override
    public float modifyFallDamage(final class_1309 entity, final float multiplier) {
        return AdditionalCursesLogic.concreteLegsDamageMultiplier(entity, multiplier);
    }
}

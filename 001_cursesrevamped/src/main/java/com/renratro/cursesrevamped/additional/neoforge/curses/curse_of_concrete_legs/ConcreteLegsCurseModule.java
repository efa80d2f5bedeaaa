/*
 * Registers the concrete legs curse, which acts on falls by overriding both the fall-distance and
 * the fall-damage hooks and passing each to its own AdditionalCursesLogic method.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_concrete_legs;

import com.renratro.cursesrevamped.additional.neoforge.AdditionalCursesLogic;
import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

import net.minecraft.world.entity.LivingEntity;

public final class ConcreteLegsCurseModule extends AbstractCurseModule {
    public ConcreteLegsCurseModule() {
        super("concrete_legs_curse");
    }

    /**
     * Receives the distance already changed by earlier modules in the registry list and returns
     * the value later ones get.
     */
    @Override
    public double modifyFallDistance(LivingEntity entity, double distance) {
        return AdditionalCursesLogic.concreteLegsFallDistance(entity, distance);
    }

    /**
     * Chains the fall-damage multiplier the same way.
     */
    @Override
    public float modifyFallDamage(LivingEntity entity, float multiplier) {
        return AdditionalCursesLogic.concreteLegsDamageMultiplier(entity, multiplier);
    }
}

/*
 * Holds one shared instance of each curse module in a fixed list and passes every game hook to all
 * of them. Value hooks thread a running result through the modules in list order, so each module
 * sees the previous one's output. Boolean hooks return true as soon as any module says so, and
 * void hooks call every module in turn. The list order therefore sets both the order in which side
 * effects run and which checks run before a true answer ends the loop.
 */
package com.renratro.cursesrevamped.additional.fabric.curses;

import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_backlash.BacklashCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_bad_omen.BadOmenCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_blindness.BlindnessCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_concrete_legs.ConcreteLegsCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_counterfeit.CounterfeitCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_crossed_wires.CrossedWiresCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_curses.CursesCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_dead_wings.DeadWingsCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_echoes.EchoesCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_explosions.ExplosionsCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_fire.FireCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_fragility.FragilityCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_hunger.HungerCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_magnetism.MagnetismCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_mercy.MercyCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_no_jumping.NoJumpingCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_projectiles.ProjectilesCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_psychosis.PsychosisCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_pulling.PullingCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_reduced_reach.ReducedReachCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_soulbinding.SoulbindingCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_uncontrolled_aim.UncontrolledAimCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_vulnerability.VulnerabilityCurseModule;
import com.renratro.cursesrevamped.additional.fabric.curses.curse_of_wayward_projectiles.WaywardProjectilesCurseModule;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;

public final class CurseModuleRegistry {
    /**
     * Built once when the class loads; List.of gives an unmodifiable list that rejects nulls.
     * Reordering the entries changes the order in which chained values are applied and which
     * checks run first.
     */
    public static final List<CurseModule> MODULES = List.of(
            new FragilityCurseModule(),
            new HungerCurseModule(),
            new EchoesCurseModule(),
            new SoulbindingCurseModule(),
            new BacklashCurseModule(),
            new BlindnessCurseModule(),
            new PullingCurseModule(),
            new ConcreteLegsCurseModule(),
            new NoJumpingCurseModule(),
            new CursesCurseModule(),
            new BadOmenCurseModule(),
            new ReducedReachCurseModule(),
            new FireCurseModule(),
            new ProjectilesCurseModule(),
            new ExplosionsCurseModule(),
            new VulnerabilityCurseModule(),
            new CounterfeitCurseModule(),
            new CrossedWiresCurseModule(),
            new DeadWingsCurseModule(),
            new MercyCurseModule(),
            new MagnetismCurseModule(),
            new UncontrolledAimCurseModule(),
            new WaywardProjectilesCurseModule(),
            new PsychosisCurseModule()
    );

    /**
     * Private so the class is used only through its static hooks.
     */
    private CurseModuleRegistry() {
    }

    /**
     * Folds the delta through every module: the first module gets the raw delta and each later one
     * gets its predecessor's result, so if two modules each halved it, 8.0 would come back as 2.0.
     */
    public static double modifyMouseDelta(final class_1657 player, final double delta) {
        double result = delta;
        for (final CurseModule module : MODULES) {
            result = module.modifyMouseDelta(player, result);
        }
        return result;
    }

    /**
     * Calls every module once, in list order, and returns nothing, so each module acts on the
     * player directly; an exception from one module stops the loop before the later ones run.
     */
    public static void onPlayerTick(final class_1657 player) {
        for (final CurseModule module : MODULES) {
            module.onPlayerTick(player);
        }
    }

    /**
     * Same loop as onPlayerTick, but for the broader entity parameter; the dead wings module acts
     * through this hook.
     */
    public static void onEntityTick(final class_1309 entity) {
        for (final CurseModule module : MODULES) {
            module.onEntityTick(entity);
        }
    }

    /**
     * Chains the distance the same way as modifyMouseDelta, so the concrete legs module receives
     * whatever the modules before it in the list returned.
     */
    public static double modifyFallDistance(final class_1309 entity, final double distance) {
        double result = distance;
        for (final CurseModule module : MODULES) {
            result = module.modifyFallDistance(entity, result);
        }
        return result;
    }

    /**
     * The value passed along is a multiplier, not a damage amount: two modules scaling it by 1.5
     * and by 2 would turn 1.0 into 3.0.
     */
    public static float modifyFallDamage(final class_1309 entity, final float multiplier) {
        float result = multiplier;
        for (final CurseModule module : MODULES) {
            result = module.modifyFallDamage(entity, result);
        }
        return result;
    }

    /**
     * Returns true at the first module that blocks, and the rest are not asked; if no module
     * blocks, the answer is false.
     */
    public static boolean blocksJumping(final class_1309 entity) {
        for (final CurseModule module : MODULES) {
            if (module.blocksJumping(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No early exit here: every module sees each interaction, with the same player, target and
     * stack.
     */
    public static void onEntityInteraction(final class_1657 player, final class_1297 target, final class_1799 source) {
        for (final CurseModule module : MODULES) {
            module.onEntityInteraction(player, target, source);
        }
    }

    /**
     * Uses the same any-true rule as blocksJumping, checked for each player and stack pair.
     */
    public static boolean blocksSoulboundDrop(final class_1657 player, final class_1799 stack) {
        for (final CurseModule module : MODULES) {
            if (module.blocksSoulboundDrop(player, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same any-true rule for taking off armour; one true answer is enough to block it.
     */
    public static boolean blocksBoundArmorRemoval(final class_1657 player, final class_1799 stack) {
        for (final CurseModule module : MODULES) {
            if (module.blocksBoundArmorRemoval(player, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies every module of the launched projectile, in list order.
     */
    public static void onProjectileLaunch(final class_1676 projectile) {
        for (final CurseModule module : MODULES) {
            module.onProjectileLaunch(projectile);
        }
    }
}

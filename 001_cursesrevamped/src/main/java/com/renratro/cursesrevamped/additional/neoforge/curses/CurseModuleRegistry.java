/*
 * Holds a fixed, ordered list of curse modules and passes each game hook on to all of them.
 * Modifier hooks thread one value through the modules in list order, each receiving the previous
 * module's output. Yes/no hooks return true as soon as any module says so. Void hooks call every
 * module in order. Callers need no setup, because the list is built when the class initialises.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses;

import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_backlash.BacklashCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_bad_omen.BadOmenCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_blindness.BlindnessCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_concrete_legs.ConcreteLegsCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_counterfeit.CounterfeitCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_crossed_wires.CrossedWiresCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_curses.CursesCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_dead_wings.DeadWingsCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_echoes.EchoesCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_explosions.ExplosionsCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_fire.FireCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_fragility.FragilityCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_hunger.HungerCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_magnetism.MagnetismCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_mercy.MercyCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_no_jumping.NoJumpingCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_projectiles.ProjectilesCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_psychosis.PsychosisCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_pulling.PullingCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_reduced_reach.ReducedReachCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_soulbinding.SoulbindingCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_uncontrolled_aim.UncontrolledAimCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_vulnerability.VulnerabilityCurseModule;
import com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_wayward_projectiles.WaywardProjectilesCurseModule;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public final class CurseModuleRegistry {
    /**
     * List order is the order of every hook call, so moving an entry can change a chained result:
     * halve-then-add-one turns 1.0 into 1.5, while add-one-then-halve gives 1.0. List.of makes the
     * list unmodifiable and rejects null entries. Each module is one shared instance used for
     * every player and entity.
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
     * Private constructor: only the static members are used.
     */
    private CurseModuleRegistry() {
    }

    /**
     * Starts from the raw delta and gives each module the value the previous one returned.
     */
    public static double modifyMouseDelta(Player player, double delta) {
        double result = delta;
        for (CurseModule module : MODULES) {
            result = module.modifyMouseDelta(player, result);
        }
        return result;
    }

    /**
     * Calls every module for the player in list order; an exception from one module skips the
     * later ones for that call.
     */
    public static void onPlayerTick(Player player) {
        for (CurseModule module : MODULES) {
            module.onPlayerTick(player);
        }
    }

    /**
     * Player is a LivingEntity, so a module overriding this hook can also see players.
     */
    public static void onEntityTick(LivingEntity entity) {
        for (CurseModule module : MODULES) {
            module.onEntityTick(entity);
        }
    }

    /**
     * Chains the fall distance through all modules; ConcreteLegsCurseModule overrides this hook.
     */
    public static double modifyFallDistance(LivingEntity entity, double distance) {
        double result = distance;
        for (CurseModule module : MODULES) {
            result = module.modifyFallDistance(entity, result);
        }
        return result;
    }

    /**
     * Chains the fall-damage multiplier, starting from the caller's value, each module's result
     * feeding the next.
     */
    public static float modifyFallDamage(LivingEntity entity, float multiplier) {
        float result = multiplier;
        for (CurseModule module : MODULES) {
            result = module.modifyFallDamage(entity, result);
        }
        return result;
    }

    /**
     * One module is enough to block a jump; modules after the first true are not asked, and with
     * no blocker the answer is false.
     */
    public static boolean blocksJumping(LivingEntity entity) {
        for (CurseModule module : MODULES) {
            if (module.blocksJumping(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns nothing, so modules act only through side effects on the player, target or stack.
     */
    public static void onEntityInteraction(Player player, Entity target, ItemStack source) {
        for (CurseModule module : MODULES) {
            module.onEntityInteraction(player, target, source);
        }
    }

    /**
     * Returns true once any module claims the stack; later modules are skipped, so none can count
     * on being asked for every drop.
     */
    public static boolean blocksSoulboundDrop(Player player, ItemStack stack) {
        for (CurseModule module : MODULES) {
            if (module.blocksSoulboundDrop(player, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same short-circuit rule as blocksSoulboundDrop, for the armor-removal check.
     */
    public static boolean blocksBoundArmorRemoval(Player player, ItemStack stack) {
        for (CurseModule module : MODULES) {
            if (module.blocksBoundArmorRemoval(player, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every module gets the projectile in list order, so later modules see any change an earlier
     * one made.
     */
    public static void onProjectileLaunch(Projectile projectile) {
        for (CurseModule module : MODULES) {
            module.onProjectileLaunch(projectile);
        }
    }
}

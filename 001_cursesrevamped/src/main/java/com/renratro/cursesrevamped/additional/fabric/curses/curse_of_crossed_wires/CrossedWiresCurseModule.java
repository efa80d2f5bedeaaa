/*
 * Declares the crossed_wires_curse module, which carries metadata and overrides none of the hook
 * methods.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_crossed_wires;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class CrossedWiresCurseModule extends AbstractCurseModule {
    public CrossedWiresCurseModule() {
        super("crossed_wires_curse");
    }
}

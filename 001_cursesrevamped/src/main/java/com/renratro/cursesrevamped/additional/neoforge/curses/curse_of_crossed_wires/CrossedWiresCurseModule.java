/*
 * Registers the crossed wires curse under id "crossed_wires_curse"; with no hooks overridden it
 * supplies only metadata.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_crossed_wires;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class CrossedWiresCurseModule extends AbstractCurseModule {
    public CrossedWiresCurseModule() {
        super("crossed_wires_curse");
    }
}

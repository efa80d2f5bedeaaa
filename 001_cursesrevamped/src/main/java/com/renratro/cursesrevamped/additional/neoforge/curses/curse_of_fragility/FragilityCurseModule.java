/*
 * Registers the fragility curse, first in the registry list, with metadata only and no overridden
 * hooks.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_fragility;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class FragilityCurseModule extends AbstractCurseModule {
    public FragilityCurseModule() {
        super("fragility_curse");
    }
}

/*
 * Registers the echoes curse under id "echoes_curse", with metadata only and no overridden hooks.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_echoes;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class EchoesCurseModule extends AbstractCurseModule {
    public EchoesCurseModule() {
        super("echoes_curse");
    }
}

/*
 * Supplies the echoes_curse id to the metadata builder and adds no behaviour of its own.
 */
package com.renratro.cursesrevamped.additional.fabric.curses.curse_of_echoes;

import com.renratro.cursesrevamped.additional.fabric.curses.AbstractCurseModule;

public final class EchoesCurseModule extends AbstractCurseModule {
    public EchoesCurseModule() {
        super("echoes_curse");
    }
}

/*
 * Registers the counterfeit curse under id "counterfeit_curse"; with no hooks overridden it
 * supplies only metadata.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses.curse_of_counterfeit;

import com.renratro.cursesrevamped.additional.neoforge.curses.AbstractCurseModule;

public final class CounterfeitCurseModule extends AbstractCurseModule {
    public CounterfeitCurseModule() {
        super("counterfeit_curse");
    }
}

/*
 * Adds an id() shortcut that reads the id from the module's metadata.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses;

public interface CurseModule extends com.renratro.cursesrevamped.additional.common.CurseModule {
    default String id() {
        return metadata().id();
    }
}

/*
 * Builds each curse module's metadata once, from its id alone, and returns it through a final
 * accessor that subclasses cannot override.
 */
package com.renratro.cursesrevamped.additional.fabric.curses;

import com.renratro.cursesrevamped.additional.common.CurseMetadata;

public abstract class AbstractCurseModule implements CurseModule {
    private final CurseMetadata metadata;

    protected AbstractCurseModule(final String id) {
        this.metadata = new CurseMetadata(
                id,
                moduleRoot(id) + "/data/cursesrevamped_additional/enchantment/" + id + ".json",
                "enchantment.cursesrevamped_additional." + id
        );
    }

    @Override
    public final CurseMetadata metadata() {
        return this.metadata;
    }

    /**
     * "backlash_curse" becomes curse_modules/curse_of_backlash, because every occurrence of
     * "_curse" in the id is removed.
     */
    private static String moduleRoot(final String curseId) {
        return "curse_modules/curse_of_" + curseId.replace("_curse", "");
    }
}

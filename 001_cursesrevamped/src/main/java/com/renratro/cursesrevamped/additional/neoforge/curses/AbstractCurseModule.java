/*
 * Base for curse modules that builds one CurseMetadata from an id and keeps it; metadata() is
 * final, so every subclass reports what this constructor built.
 */
package com.renratro.cursesrevamped.additional.neoforge.curses;

import com.renratro.cursesrevamped.additional.common.CurseMetadata;

public abstract class AbstractCurseModule implements CurseModule {
    private final CurseMetadata metadata;

    protected AbstractCurseModule(String id) {
        // replace drops "_curse", so id "fragility_curse" gives folder "curse_of_fragility" and
        // key "enchantment.cursesrevamped_additional.fragility_curse".
        this.metadata = new CurseMetadata(
                id,
                "curse_modules/curse_of_" + id.replace("_curse", "") + "/data/cursesrevamped_additional/enchantment/" + id + ".json",
                "enchantment.cursesrevamped_additional." + id
        );
    }

    @Override
    public final CurseMetadata metadata() {
        return metadata;
    }
}

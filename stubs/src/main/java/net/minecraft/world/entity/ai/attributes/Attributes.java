// Stand-in for Minecraft's Attributes: the attributes the code names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    /**
     * These are plain attributes with no minimum or maximum, where Minecraft's are ranged and
     * clamp their values.
     */
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.generic.armor", 0.0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("attribute.name.generic.armor_toughness", 0.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attribute.name.generic.attack_damage", 1.0));
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = Holder.direct(new Attribute("attribute.name.player.block_interaction_range", 4.5));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = Holder.direct(new Attribute("attribute.name.player.entity_interaction_range", 3.0));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("attribute.name.generic.knockback_resistance", 0.0));

    private Attributes() {
    }
}

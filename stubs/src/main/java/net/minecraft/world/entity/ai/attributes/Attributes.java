// Stand-in for Minecraft's Attributes: the attributes the code names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.generic.armor", 0.0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("attribute.name.generic.armor_toughness", 0.0));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("attribute.name.generic.knockback_resistance", 0.0));

    private Attributes() {
    }
}

// Stand-in for Minecraft's Items: a few vanilla items, each given its id as it is registered.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties().enchantable(1)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties()));
    public static final Item DIAMOND_HELMET = register("diamond_helmet",
            new ArmorItem(ArmorItem.Type.HELMET, 3, 2.0F, 0.0F, new Item.Properties().durability(363).enchantable(10)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, 8, 2.0F, 0.0F, new Item.Properties().durability(528).enchantable(10)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings",
            new ArmorItem(ArmorItem.Type.LEGGINGS, 6, 2.0F, 0.0F, new Item.Properties().durability(495).enchantable(10)));
    public static final Item DIAMOND_BOOTS = register("diamond_boots",
            new ArmorItem(ArmorItem.Type.BOOTS, 3, 2.0F, 0.0F, new Item.Properties().durability(429).enchantable(10)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(7.0F, new Item.Properties().durability(1561).enchantable(10)));
    public static final Item DIAMOND_AXE = register("diamond_axe", new DiggerItem(8.0F, new Item.Properties().durability(1561).enchantable(10)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(8.0F, new Item.Properties().durability(1561).enchantable(10)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384).enchantable(1)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465).enchantable(1)));
    /**
     * A plain Item here, where the game uses TridentItem, so it has no throwing behaviour.
     */
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().durability(250).enchantable(1)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));

    private Items() {
    }

    /**
     * Only sets the id; unlike the game, nothing goes into a registry, so items cannot be looked
     * up by id.
     */
    private static Item register(String path, Item item) {
        item.setId(ResourceLocation.withDefaultNamespace(path));
        return item;
    }
}

// Stand-in for Minecraft's Items: a few vanilla items, registered by id in a map that stands in
// for the item registry.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND_HELMET = register("diamond_helmet",
            new ArmorItem(ArmorItem.Type.HELMET, 3, 2.0F, 0.0F, new Item.Properties().durability(363)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, 8, 2.0F, 0.0F, new Item.Properties().durability(528)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings",
            new ArmorItem(ArmorItem.Type.LEGGINGS, 6, 2.0F, 0.0F, new Item.Properties().durability(495)));
    public static final Item DIAMOND_BOOTS = register("diamond_boots",
            new ArmorItem(ArmorItem.Type.BOOTS, 3, 2.0F, 0.0F, new Item.Properties().durability(429)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate",
            new ArmorItem(ArmorItem.Type.CHESTPLATE, 8, 3.0F, 0.1F, new Item.Properties().durability(592)));
    public static final Item IRON_HELMET = register("iron_helmet",
            new ArmorItem(ArmorItem.Type.HELMET, 2, 0.0F, 0.0F, new Item.Properties().durability(165)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(new Item.Properties().durability(1561)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));

    private Items() {
    }

    // Stand-in helper for BuiltInRegistries.ITEM.get(id): AIR when the id is unknown.
    public static Item byId(ResourceLocation id) {
        return BY_ID.getOrDefault(id, AIR);
    }

    // Stand-in helper: every registered item by id, in registration order.
    public static Map<ResourceLocation, Item> allById() {
        return Collections.unmodifiableMap(BY_ID);
    }

    private static Item register(String path, Item item) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        item.setId(id);
        BY_ID.put(id, item);
        return item;
    }
}

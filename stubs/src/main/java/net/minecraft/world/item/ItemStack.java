// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components
// (durability, enchantments, custom data).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import standin.data.GameData;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item.defaultMaxDamage() > 0) {
            components.put(DataComponents.MAX_DAMAGE, item.defaultMaxDamage());
            components.put(DataComponents.DAMAGE, 0);
        }
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        // Looks the tag up in GameData by the item's id, where the game asks the item's registry
        // holder.
        return GameData.tag(tag).contains(ResourceLocation.parse(getItem().toString()));
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage()));
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (level <= 0) {
            return;
        }
        DataComponentType<ItemEnchantments> type =
                is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments current = getOrDefault(type, ItemEnchantments.EMPTY);
        set(type, current.with(enchantment, Math.max(current.getLevel(enchantment), Math.min(level, 255))));
    }

    /** The one place where a stack loses durability; it breaks (shrinks) when the damage reaches its maximum. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        // Unlike the game, the level goes unused and no enchantment such as Unbreaking lowers the
        // amount before it is applied.
        if (!isDamageableItem() || entity != null && entity.hasInfiniteMaterials() || amount <= 0) {
            return;
        }
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item item = getItem();
            shrink(1);
            onBreak.accept(item);
        }
    }

    /** A mining tool's speed on any block; 1 for everything else. */
    public float getDestroySpeed(BlockState state) {
        return getItem() instanceof DiggerItem digger ? digger.getSpeed() : 1.0F;
    }

    /** The item's name, then one line an enchantment. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Context, player and flag are ignored; the game adds more lines, such as attribute
        // modifiers and, for advanced tooltips, the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        EnchantmentHelper.getEnchantmentsForCrafting(this).entrySet()
                .forEach(entry -> lines.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue())));
        return lines;
    }

    public Component getHoverName() {
        // Ignores custom and item name components, which the game shows in place of the item's own
        // name.
        return getItem().getName(this);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

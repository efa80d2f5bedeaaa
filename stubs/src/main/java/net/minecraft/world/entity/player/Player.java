// Stand-in for Minecraft's Player: a game profile, an inventory that holds the equipment, abilities,
// food, experience levels, melee attacks, dropping items, and the messages the player was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu;
    private int enchantmentSeed = random.nextInt(Integer.MAX_VALUE);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /**
     * Adds nothing to the living tick, so food never runs down here, unlike in Minecraft.
     */
    @Override
    public void tick() {
        super.tick();
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return getInventory().getItem(getInventory().slotOf(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        getInventory().setItem(getInventory().slotOf(slot), stack);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    /** Enchanting costs the levels and rolls a new seed for the next offers. */
    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt(Integer.MAX_VALUE);
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    /** Hits the target with the attack damage of the player and the weapon in hand. */
    public void attack(Entity target) {
        if (target instanceof LivingEntity living) {
            living.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack into the level in front of the player. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // Ignores throwRandomly and retainOwnership and gives the item no motion; Minecraft throws
        // it forward or scatters a death drop.
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), position().x, position().y + 1.5, position().z, stack);
        level().addFreshEntity(item);
        return item;
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    /** Stand-in: the chat lines this player was shown. */
    public List<Component> chatMessages() {
        return chat;
    }

    /** Stand-in: the action-bar lines this player was shown. */
    public List<Component> actionBarMessages() {
        return actionBar;
    }

    /** Stand-in for switching the game mode between creative and survival. */
    public void setCreative(boolean creative) {
        abilities.instabuild = creative;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }
}

// Stand-in for Minecraft's EnchantmentMenu: the enchanting table. The item and lapis slots, the
// bookshelf power around the table, three offers (cost and clue) rolled from the player's seed, and
// enchanting when an offer's button is clicked. The rolls are this stand-in's own, kept plain.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];
    private final Component[] clues = new Component[3];
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final RandomSource random = RandomSource.create();
    private final DataSlot enchantmentSeed = DataSlot.standalone();

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0));
        addSlot(new Slot(enchantSlots, 1));
        enchantmentSeed.set(inventory.player.getEnchantmentSeed());
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack stack = container.getItem(0);
        for (int slot = 0; slot < 3; slot++) {
            costs[slot] = 0;
            clues[slot] = null;
        }
        if (stack.isEmpty() || stack.getItem().getEnchantmentValue() <= 0 || !EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet().isEmpty()) {
            return;
        }
        access.evaluate((level, pos) -> {
            int power = Math.min(15, bookshelves(level, pos));
            random.setSeed(enchantmentSeed.get());
            for (int slot = 0; slot < 3; slot++) {
                int base = 1 + random.nextInt(8) + power / 2 + random.nextInt(power + 1);
                // Minecraft then zeroes any cost below the slot's number plus one, which hides
                // that offer, and this stub keeps such a cost.
                costs[slot] = slot == 0 ? Math.max(base / 3, 1) : slot == 1 ? base * 2 / 3 + 1 : Math.max(base, power * 2);
            }
            for (int slot = 0; slot < 3; slot++) {
                List<EnchantmentInstance> offer = getEnchantmentList(level.registryAccess(), stack, slot, costs[slot]);
                if (!offer.isEmpty()) {
                    EnchantmentInstance clue = offer.get(random.nextInt(offer.size()));
                    clues[slot] = Enchantment.getFullname(clue.enchantment, clue.level);
                }
            }
            return true;
        }, false);
    }

    /** A bookshelf two blocks out from the table, at its height or one above, with air between. */
    private static int bookshelves(Level level, BlockPos table) {
        int count = 0;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 1; y++) {
                    // Minecraft matches the shelf and the block between by block tags, so blocks
                    // other than a bookshelf and air can count there.
                    if ((Math.abs(x) == 2 || Math.abs(z) == 2) && level.getBlockState(table.offset(x, y, z)).is(Blocks.BOOKSHELF)
                            && level.isEmptyBlock(table.offset(x / 2, y, z / 2))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** The offer of a slot at a cost: the same seed always gives the same offer. */
    private List<EnchantmentInstance> getEnchantmentList(RegistryAccess registryAccess, ItemStack stack, int slot, int cost) {
        random.setSeed(enchantmentSeed.get() + slot);
        List<Holder<Enchantment>> table = registryAccess.registryOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.IN_ENCHANTING_TABLE)
                .map(tag -> tag.stream().toList()).orElse(List.of());
        return EnchantmentHelper.selectEnchantment(random, stack, cost, table.stream());
    }

    /** Button 0-2 takes that offer: as many levels and lapis as its number, if the player has them. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) {
            return false;
        }
        ItemStack stack = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int price = id + 1;
        boolean free = player.hasInfiniteMaterials();
        if (costs[id] <= 0 || stack.isEmpty() || !free && (lapis.getCount() < price || player.experienceLevel < Math.max(price, costs[id]))) {
            return false;
        }
        return access.evaluate((level, pos) -> {
            List<EnchantmentInstance> offer = getEnchantmentList(level.registryAccess(), stack, id, costs[id]);
            if (offer.isEmpty()) {
                return true;
            }
            player.onEnchantmentPerformed(stack, price);
            ItemStack result = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
            offer.forEach(instance -> result.enchant(instance.enchantment, instance.level));
            if (!free) {
                lapis.shrink(price);
            }
            enchantmentSeed.set(player.getEnchantmentSeed());
            enchantSlots.setItem(0, result);
            return true;
        }, true);
    }

    /** Stand-in: the name of the enchantment an offer shows as its clue (the game sends its id). */
    public Component clueName(int option) {
        return clues[option];
    }

    public int getGoldCount() {
        return enchantSlots.getItem(1).getCount();
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed.get();
    }
}

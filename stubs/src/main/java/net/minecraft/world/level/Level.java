// Stand-in for Minecraft's Level: a random source, the registries, the entities in it, the game
// time and the blocks placed in it. No physics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Block> blocks = new HashMap<>();
    private long gameTime;

    protected Level(RegistryAccess registryAccess, boolean isClientSide) {
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Stand-in: one game tick passes for the level and every entity in it. */
    public void tick() {
        gameTime++;
        new ArrayList<>(entities).forEach(Entity::tick);
        entities.removeIf(Entity::isRemoved);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        return entities.stream()
                .filter(entity -> entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity))
                .toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        return entities.stream()
                .filter(type::isInstance)
                .map(type::cast)
                .filter(entity -> !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity))
                .toList();
    }

    public BlockState getBlockState(BlockPos pos) {
        // Gives the default state of the stored block, not the state passed to setBlockAndUpdate,
        // in this stub; Minecraft keeps the full state that was set.
        return blocks.getOrDefault(pos, Blocks.AIR).defaultBlockState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state.getBlock());
        // Always returns true and notifies nothing in this stub; Minecraft returns false for
        // example outside the build height, and updates neighbours and clients.
        return true;
    }
}

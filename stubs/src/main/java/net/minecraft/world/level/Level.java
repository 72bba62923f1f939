package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

// Stand-in for Minecraft's Level: a world of one dimension that stores block states (air where unset), block
// entities and entities by position, and keeps game and day time. Every position within the build height is
// loaded. No physics, lighting, redstone or block ticking.
public class Level implements BlockGetter {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Random random = new Random();
    private long gameTime;
    private long dayTime;

    /** Host-side: an empty server-side level of the dimension. */
    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.isClientSide = false;
    }

    private static ResourceKey<Level> dimensionKey(String id) {
        return ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace(id));
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server this level belongs to; none for a plain level (ServerLevel answers its server). */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    public Random getRandom() {
        return random;
    }

    // ---- time ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Host-side: sets the game time. */
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /**
     * Host-side: one level tick: game and day time advance by one, then every entity ticks (its tick counter
     * moves), with EntityTickEvent.Pre/Post posted around it on NeoForge.EVENT_BUS (a cancelled Pre skips it).
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) tickEntity(e);
        }
    }

    private void tickEntity(Entity e) {
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) {
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public int getHeight() {
        return MAX_BUILD_HEIGHT - MIN_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /**
     * Puts a state at pos (false outside the build height or when nothing changes). A block entity is made
     * when the new block is an EntityBlock and the old block was different; the old one is dropped when the
     * block changes.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        Block oldBlock = old.getBlock(), newBlock = state.getBlock();
        BlockEntity be = blockEntities.get(pos);
        if (oldBlock != newBlock && be != null) {
            removeBlockEntity(pos);
            be = null;
        }
        if (newBlock instanceof EntityBlock eb) {
            if (be == null) {
                BlockEntity made = eb.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Replaces the block with air. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** The capability of the block entity at pos (null when there is none or it does not offer it). */
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        BlockEntity be = getBlockEntity(pos);
        return be == null ? null : be.getCapability(cap, context);
    }

    /** The position just above the highest block of the column that counts for the heightmap type. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            if (type.isOpaque().test(getBlockState(at))) return at.above();
        }
        return new BlockPos(pos.getX(), MIN_BUILD_HEIGHT, pos.getZ());
    }

    /** Whether no block's collision shape overlaps the box. */
    public boolean noBlockCollision(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(p).getCollisionShape(this, p);
                    for (AABB b : shape.toAabbs()) {
                        if (b.move(p).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    // ---- entities ----

    /** Adds the entity to this level; false when an entity with its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Called by Entity when it is removed: it leaves the level. */
    public void entityRemoved(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(UUID uuid) {
        return uuid == null ? null : entities.get(uuid);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities.values()) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    /** Host-side: every entity in the level. */
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (clazz.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) {
                T t = clazz.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return getEntitiesOfClass(clazz, area, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = getEntitiesOfClass(Entity.class, area, filter);
        out.remove(except);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    // ---- effects (nothing to show here) ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }
}

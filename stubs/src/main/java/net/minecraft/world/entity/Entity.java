package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's Entity: a thing in a level with an id, UUID, position, motion, removed flag and
// riding links (vehicle and passengers). No physics here: it moves only when told to.
public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    public float fallDistance;
    public int tickCount;
    private boolean noGravity;
    private Pose pose = Pose.STANDING;
    private AABB bb;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    protected final Random random = new Random();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Host-side: moves the entity to another level object (no copy is made). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Random getRandom() {
        return random;
    }

    // ---- position and motion ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockY() {
        return blockPosition().getY();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return getDimensions(getPose()).height() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /** Sets the position; passengers are carried along. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
        // Riders move at once here; Minecraft's setPos only sets the position and box, and
        // passengers follow when their vehicle positions them during the ride tick.
        for (Entity p : passengers) positionRider(p);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Moves the entity (and its passengers) to the spot; it stays on its vehicle if it has one. */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    protected void positionRider(Entity passenger) {
        passenger.setPos(x, y + getDimensions(getPose()).height() * 0.75, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- size ----

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public float getBbWidth() {
        return getDimensions(pose).width();
    }

    public float getBbHeight() {
        return getDimensions(pose).height();
    }

    protected AABB makeBoundingBox() {
        return getDimensions(pose).makeBoundingBox(x, y, z);
    }

    /** The box set by the last move (or by setBoundingBox). */
    public AABB getBoundingBox() {
        return bb != null ? bb : makeBoundingBox();
    }

    public void setBoundingBox(AABB box) {
        this.bb = box;
    }

    public boolean isInWater() {
        // Looks up the fluid at the block position on each call; Minecraft answers from a flag its
        // tick updates by checking the whole bounding box.
        return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    /** Whether the entity's eyes are inside a block that collides. */
    public boolean isInWall() {
        // Any colliding block counts here; Minecraft counts only suffocating blocks and skips
        // entities without physics, so eyes inside glass are in a wall here but not there.
        if (level == null) return false;
        float w = getBbWidth() * 0.8F;
        return !level.noBlockCollision(this, AABB.ofSize(getEyePosition(), w, 1.0E-6, w));
    }

    // ---- life ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        // Leaves the vehicle for every reason; Minecraft does so only when the reason destroys the
        // entity, so a rider that is unloaded or changes dimension keeps its vehicle there.
        if (isPassenger()) stopRiding();
        if (level != null) level.entityRemoved(this);
    }

    /** One game tick: only the tick counter moves here. */
    public void tick() {
        tickCount++;
    }

    // ---- riding ----

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity e) {
        return passengers.contains(e);
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /** Mounts vehicle; unless forced, only when this may ride and the vehicle has room. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.isRemoved()) return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        // Always true here; Minecraft refuses while the entity is sneaking or its boarding
        // cooldown is still running.
        return true;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
        positionRider(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    // ---- naming and data ----

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    /** NeoForge's extra per-entity data. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void sendSystemMessage(Component message) {
    }

    /**
     * Plays nothing; Minecraft plays the sound through the level at the entity's position unless
     * the entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}

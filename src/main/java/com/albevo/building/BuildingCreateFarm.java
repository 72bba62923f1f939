/*
 * Runs a farm hut that grows one crop, read from its blueprint path. Each colony tick plants the
 * field when the blueprint does not place the crop, then steps FarmDriver with the layout, harvest
 * cycle and fuel inventory. Once the cycle is idle with items in the racks, it requests a courier
 * pickup. The cycle is built lazily from savedCycle, and that map is refreshed on every state
 * change, on upgrade and on save; only the map and the enabled flag go to NBT. The last reading,
 * power status and unplanted count feed the status lines sent to the client view.
 */
package com.albevo.building;

import com.albevo.Config;
import com.albevo.courier.FactoryCouriers;
import com.albevo.factory.PickupPolicy;
import com.albevo.factory.power.FuelSupply;
import com.albevo.farm.CycleState;
import com.albevo.farm.FarmDriver;
import com.albevo.farm.FarmPositions;
import com.albevo.farm.FarmStatus;
import com.albevo.farm.FieldPlanting;
import com.albevo.farm.HarvestCycle;
import com.albevo.farm.ProbeReading;
import com.albevo.farm.Problem;
import com.albevo.farm.layout.CropType;
import com.albevo.placement.ManualFinishTracker;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildingCreateFarm extends AbstractBuilding implements IColonyFactory {
    public static final String SCHEMATIC_NAME = "createfarm";

    public static final int MAX_LEVEL = 3;

    /**
     * The cycle is stored as a compound of long values, one per key of the cycle's saved map.
     */
    private static final String TAG_CYCLE = "ccCycle";
    private static final String TAG_ENABLED = "ccEnabled";

    /** Whether the farm runs at all. Saved. */
    private boolean enabled = true;

    /**
     * The cycle's last saved map; read when the cycle is next built, and written to NBT while no
     * cycle exists.
     */
    private Map<String, Long> savedCycle = new HashMap<>();
    /**
     * Built on first use from savedCycle and config values; cleared on upgrade and on load, so the
     * rebuilt cycle gets the current level's travel timeout.
     */
    @Nullable
    private HarvestCycle cycle;

    /**
     * Layout for positionsLevel, rebuilt when the level changes.
     */
    @Nullable
    private FarmPositions positions;

    /** The level {@link #positions} was prepared for. */
    private int positionsLevel = -1;

    /** What the last driver step found - used for the status lines, never persisted. */
    @Nullable
    private ProbeReading lastReading;

    /** How many of the current crop's seed to keep, and the most to request at once. */
    static final int SEED_STOCK = 64;

    /** Seeds planted per call of {@link #plantField}. */
    static final int PLANT_PER_TICK = 32;

    /**
     * Crop spots still empty after the last plantField; stays 0 for crops the blueprint places,
     * since plantField never runs for them.
     */
    private int unplanted;

    {
        // Keep fuel stocked from level 3 on.
        keepX.put(stack -> getBuildingLevel() >= FuelSupply.BLAZE_LEVEL && FuelSupply.allowed(this, stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));

        // Keep a stock of this field's seed.
        keepX.put(stack -> FieldPlanting.isSeed(crop(), stack), new Tuple<>(SEED_STOCK, true));
    }

    public BuildingCreateFarm(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    /** The crop this hut grows, taken from its blueprint path. */
    public CropType crop() {
        // Read from the blueprint path on every call; nothing is cached.
        return CropType.fromPath(getBlueprintPath());
    }

    /** Power status from the last driver step. */
    private final FarmDriver.PowerOut powerOut = new FarmDriver.PowerOut();

    protected boolean keepFood() {
        // The hut does not stock food.
        return false;
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /**
     * Plants the field if needed, steps the harvest cycle and asks for a pickup
     * once the cycle is idle with items in the racks.
     */
    @Override
    public void onColonyTick(final IColony colony) {
        super.onColonyTick(colony);
        // Level 0 has no field yet.
        if (!isBuilt() || getBuildingLevel() < 1) return;
        // Only the server has a level to step.
        if (!(colony.getWorld() instanceof ServerLevel level)) return;

        final FarmPositions p = positions();
        final HarvestCycle c = cycle();
        // State and ripeness bucket are taken before the step so that changes can be detected
        // after it.
        final CycleState before = c.state();
        final int ripeBefore = ripeBucket();

        final IItemHandler inv = getItemHandlerCap();
        // With no item cap the driver gets an empty zero-slot handler, and no fuel is requested.
        final IItemHandler fuel = inv != null ? inv : new ItemStackHandler(0);
        if (inv != null && enabled) FuelSupply.request(this, fuel);
        // Crops that are not placed by the blueprint are planted here.
        if (!crop().inBlueprint()) plantField(level, p, fuel);
        // powerOut is handed to the driver and read back later by problems(); the reading itself
        // is kept only for status.
        lastReading = FarmDriver.step(level, p, c, enabled, level.getGameTime(), fuel,
                stack -> FuelSupply.allowed(this, stack), powerOut);

        // Ripeness is compared in tenths, so the view is marked dirty only when it crosses a
        // ten-percent step.
        if (ripeBucket() != ripeBefore) markDirty();
        if (c.state() != before) {
            // Saved at each state change, so savedCycle never lags behind the live cycle's state.
            savedCycle = c.save();
            markDirty();
        }

        // Once the pass is over the harvest sits in the racks; have it picked up.
        if (c.state() == CycleState.IDLE && racksHaveItems(level, p) && !hasOpenPickup()) {
            FactoryCouriers.requestPickup(this);
        }
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // The old cycle's state is kept before it is discarded, so the rebuilt cycle resumes from
        // it with the new level's travel timeout.
        if (cycle != null) savedCycle = cycle.save();
        positions = null;
        cycle = null;
        if (newLevel <= 0) return;
        if (!(getColony().getWorld() instanceof ServerLevel)) return;
        // The ready notice shows the ripe threshold as a whole percent, so 0.8 becomes 80.
        MessageUtils.format(Component.translatable("albevo.notice.farm.ready",
                        Component.translatable(getBuildingDisplayName()),
                        (int) Math.round(Config.RIPE_THRESHOLD.get() * 100)))
                .sendTo(getColony()).forManagers();
    }

    /**
     * Plants the field with the current crop, drawing seeds from the racks and then
     * from the hut, and asks for seed when neither has any left.
     */
    private void plantField(final ServerLevel level, final FarmPositions p, final IItemHandler hut) {
        final CropType crop = crop();
        final List<IItemHandler> sources = new ArrayList<>();
        for (final BlockPos rack : p.racks()) {
            // Racks without an item handler capability are skipped.
            final IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
            if (h != null) sources.add(h);
        }
        sources.add(hut);
        // At most PLANT_PER_TICK seeds per call, so a field with 100 empty spots fills over four
        // ticks.
        FieldPlanting.plantFrom(level, p.crops(), crop, sources, PLANT_PER_TICK);

        final int before = unplanted;
        // Counted after planting; a changed count marks dirty so the status line updates.
        unplanted = FieldPlanting.unplanted(level, p.crops(), crop);
        if (unplanted != before) markDirty();

        // No seed anywhere: request up to SEED_STOCK, unless a request is already open.
        if (unplanted > 0 && FieldPlanting.seeds(crop, sources) == 0 && !hasOpenSeedRequest(crop)) {
            // Example: 100 unplanted spots ask for 64 seeds, while 10 unplanted ask for 10.
            final int n = Math.min(SEED_STOCK, unplanted);
            createRequest(new Stack(FieldPlanting.seed(crop), n, 1), false);
        }
    }

    private boolean hasOpenSeedRequest(final CropType crop) {
        // True when any open Stack request is for this crop's seed, which keeps plantField from
        // asking twice.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class))
                .stream().anyMatch(r -> r.getRequest() instanceof Stack s && FieldPlanting.isSeed(crop, s.getStack()));
    }

    private FarmPositions positions() {
        if (positions == null || positionsLevel != getBuildingLevel()) {
            positions = FarmPositions.of(getBuildingLevel(), getPosition(), getRotationMirror());
            positionsLevel = getBuildingLevel();
        }
        return positions;
    }

    private HarvestCycle cycle() {
        if (cycle == null) {
            // Config values are read only when the cycle is built, and the travel timeout uses at
            // least level 1.
            cycle = HarvestCycle.load(savedCycle,
                    Config.RIPE_THRESHOLD.get(),
                    Config.HARVEST_INTERVAL_TICKS.get(),
                    FarmDriver.travelTimeoutTicks(Math.max(1, getBuildingLevel()),
                            Config.TRAVEL_TIMEOUT_FACTOR.get()));
        }
        return cycle;
    }

    private static boolean racksHaveItems(final ServerLevel level, final FarmPositions p) {
        // Returns true at the first non-empty slot of any rack; racks without a handler are
        // skipped.
        for (final BlockPos rack : p.racks()) {
            final IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
            if (handler == null) continue;
            for (int i = 0; i < handler.getSlots(); i++) {
                if (!handler.getStackInSlot(i).isEmpty()) return true;
            }
        }
        return false;
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing key loads as enabled, matching the field's default.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        // Replaced rather than merged, so keys from an earlier load do not linger.
        savedCycle = new HashMap<>();
        final CompoundTag c = compound.getCompound(TAG_CYCLE);
        for (final String key : c.getAllKeys()) savedCycle.put(key, c.getLong(key));
        // Dropped so the next cycle() call rebuilds from the loaded map.
        cycle = null;
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        final CompoundTag c = new CompoundTag();
        (cycle != null ? cycle.save() : savedCycle).forEach(c::putLong);
        compound.put(TAG_CYCLE, c);
        return compound;
    }

    public CycleState state() {
        // Reads as idle before any cycle has been built.
        return cycle != null ? cycle.state() : CycleState.IDLE;
    }

    /** {@link HarvestCycle}'s own problems, plus what the last power step found going wrong. */
    public Set<Problem> problems() {
        final EnumSet<Problem> out = EnumSet.noneOf(Problem.class);
        if (cycle != null) out.addAll(cycle.problems());
        if (powerOut.status.waterLow()) out.add(Problem.NO_BOILER_WATER);
        if (powerOut.status.fuelLow()) out.add(Problem.WAITING_FOR_FUEL);
        return out;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Unlike the cobble factory, no step runs here; the change takes effect on the next colony
        // tick.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        markDirty();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private int ripeBucket() {
        // Example: a ripe fraction of 0.47 gives bucket 4 and 0.5 gives 5; -1 means no reading
        // yet.
        return lastReading == null ? -1 : (int) (lastReading.ripeFraction() * 10);
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        // Sends the full status lines each time the view is serialized.
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1));
    }

    @Override
    public int getPickUpPriority() {
        return PickupPolicy.priority(super.getPickUpPriority());
    }

    private boolean hasOpenPickup() {
        return !getOpenRequestsByRequestableType().getOrDefault(TypeConstants.PICKUP, List.of()).isEmpty();
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        // Level 0 has no layout, so no block is the controller there.
        return getBuildingLevel() > 0 && positions().controller().equals(pos);
    }

    public List<Component> statusLines() {
        // Built from the cycle state, the combined problems and the last reading, then extended
        // with seed and hand-finish lines.
        final List<Component> lines = new ArrayList<>(FarmStatus.lines(
                state(), problems(), enabled, lastReading, Config.RIPE_THRESHOLD.get()));
        // How much of the field is still unplanted, and with which seed.
        if (unplanted > 0 && !crop().inBlueprint()) {
            lines.add(Component.translatable("albevo.farm.status.unplanted",
                    unplanted, FieldPlanting.seed(crop()).getHoverName()));
        }
        // One line per block in the hut's area still waiting to be finished by hand.
        if (getColony().getWorld() instanceof ServerLevel level && getBuildingLevel() > 0) {
            final FarmPositions p = positions();
            for (final ManualFinishTracker.Entry entry : ManualFinishTracker.pending(level, p.min(), p.max())) {
                lines.add(Component.translatable("albevo.notice.manual.line",
                        entry.state().getBlock().getName(), entry.pos().getX(), entry.pos().getY(), entry.pos().getZ()));
            }
        }
        return lines;
    }
}

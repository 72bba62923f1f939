/*
 * Keeps a colony building's position, level, rotation, blueprint, storage, modules, settings,
 * assigned citizens and request tokens, and several setters mark the building and its colony
 * dirty. Module lookups scan modules in registration order and return the first match, or null.
 * Requests go through the colony's request manager, and their tokens are filed by citizen id, with
 * -1 for the building. Finished or unknown requests are pruned whenever the open requests are
 * listed. Saving puts the fields, the token, the boolean settings and the persistent modules into
 * one tag, and loading reads them back except position and type.
 */
package com.minecolonies.core.colony.buildings;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.colony.buildings.modules.ITickingModule;
import com.minecolonies.api.colony.buildings.modules.settings.BoolSetting;
import com.minecolonies.api.colony.buildings.modules.settings.ISetting;
import com.minecolonies.api.colony.buildings.modules.settings.ISettingKey;
import com.minecolonies.api.colony.buildings.modules.settings.SettingKey;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Pickup;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.colony.requestsystem.token.StandardToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

// Stand-in for MineColonies's AbstractBuilding: the state of a colony building (place, level, rotation,
// blueprint, inventory, modules, settings, citizens, requests) plus the hooks the colony calls.
public abstract class AbstractBuilding implements IBuilding {
    /** Whether animals of a herding building may breed. */
    public static final ISettingKey<BoolSetting> BREEDING =
        new SettingKey<>(BoolSetting.class, ResourceLocation.fromNamespaceAndPath("minecolonies", "breeding"), () -> new BoolSetting(true));

    /** Items the building keeps (not handed to couriers): matcher -> (amount, whether to request when short). */
    protected final Map<Predicate<ItemStack>, Tuple<Integer, Boolean>> keepX = new HashMap<>();

    private final IColony colony;
    private final BlockPos location;
    private BuildingEntry buildingType;
    private int buildingLevel;
    private boolean built;
    private RotationMirror rotationMirror = RotationMirror.NONE;
    private String structurePack = "";
    private String blueprintPath = "";
    private String customName = "";
    private Tuple<BlockPos, BlockPos> corners;
    private IItemHandler itemHandler = new ItemStackHandler(27);
    private IToken<?> id = new StandardToken();
    private boolean dirty;
    private final List<IBuildingModule> modules = new ArrayList<>();
    private final Map<ISettingKey<?>, ISetting<?>> settings = new LinkedHashMap<>();
    private final Set<ICitizenData> assignedCitizens = new LinkedHashSet<>();
    /** Tokens of the requests made, by citizen id (-1 for the building itself). */
    private final Map<Integer, Set<IToken<?>>> requestsByCitizen = new HashMap<>();

    protected AbstractBuilding(final IColony colony, final BlockPos pos) {
        this.colony = colony;
        this.location = pos.immutable();
        this.corners = new Tuple<>(location, location);
    }

    // ---- place and shape ----

    @Override
    public IColony getColony() {
        return colony;
    }

    @Override
    public BlockPos getPosition() {
        return location;
    }

    /** Client sync id: the building's position. */
    public BlockPos getID() {
        return location;
    }

    @Override
    public int getBuildingLevel() {
        return buildingLevel;
    }

    /** Host-side: sets the level (no upgrade hooks run). */
    public void setBuildingLevel(final int level) {
        this.buildingLevel = level;
        markDirty();
    }

    @Override
    public int getMaxBuildingLevel() {
        return 5;
    }

    @Override
    public boolean isBuilt() {
        return built && buildingLevel > 0;
    }

    /** Host-side: marks the structure as built (or not). */
    public void setBuilt(final boolean built) {
        this.built = built;
        markDirty();
    }

    @Override
    public RotationMirror getRotationMirror() {
        return rotationMirror;
    }

    public void setRotationMirror(final RotationMirror rotationMirror) {
        this.rotationMirror = rotationMirror;
        markDirty();
    }

    @Override
    public String getStructurePack() {
        return structurePack;
    }

    public void setStructurePack(final String structurePack) {
        this.structurePack = structurePack;
    }

    @Override
    public String getBlueprintPath() {
        return blueprintPath;
    }

    public void setBlueprintPath(final String blueprintPath) {
        this.blueprintPath = blueprintPath;
    }

    @Override
    public Tuple<BlockPos, BlockPos> getCorners() {
        return corners;
    }

    /** Host-side: the area the building covers (any two opposite corners). */
    public void setCorners(final BlockPos a, final BlockPos b) {
        this.corners = new Tuple<>(a, b);
    }

    /** Whether a position lies inside the building's corners. */
    public boolean isInBuilding(final BlockPos pos) {
        final BlockPos a = corners.getA();
        final BlockPos b = corners.getB();
        return pos.getX() >= Math.min(a.getX(), b.getX()) && pos.getX() <= Math.max(a.getX(), b.getX())
            && pos.getY() >= Math.min(a.getY(), b.getY()) && pos.getY() <= Math.max(a.getY(), b.getY())
            && pos.getZ() >= Math.min(a.getZ(), b.getZ()) && pos.getZ() <= Math.max(a.getZ(), b.getZ());
    }

    @Override
    public BuildingEntry getBuildingType() {
        return buildingType;
    }

    /** Host-side: set by BuildingEntry#produceBuilding. */
    public void setBuildingType(final BuildingEntry buildingType) {
        this.buildingType = buildingType;
    }

    @Override
    public abstract String getSchematicName();

    /** Translation key of the building's name. */
    @Override
    public String getBuildingDisplayName() {
        return buildingType != null ? buildingType.getTranslationKey() : "com.minecolonies.building." + getSchematicName();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(final String customName) {
        this.customName = customName;
        markDirty();
    }

    // ---- inventory ----

    /** The building's storage (the hut's racks and chest). */
    @Override
    public IItemHandler getItemHandlerCap() {
        return itemHandler;
    }

    /** Host-side: replaces the storage, e.g. with the hut block entity's handler. */
    public void setItemHandler(final IItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /** Whether the building keeps food for its workers. */
    protected boolean keepFood() {
        return true;
    }

    /** Host-side: the keep rules. */
    public Map<Predicate<ItemStack>, Tuple<Integer, Boolean>> getRequiredItemsAndAmount() {
        return keepX;
    }

    /**
     * How many of the given stack the building still keeps, once the amounts in {@code alreadyKept}
     * are taken into account; 0 when no rule matches.
     */
    public int buildingRequiresCertainAmountOfItem(final ItemStack stack, final int alreadyKept) {
        int keep = 0;
        for (final Map.Entry<Predicate<ItemStack>, Tuple<Integer, Boolean>> e : keepX.entrySet()) {
            if (e.getKey().test(stack)) {
                keep = Math.max(keep, e.getValue().getA());
            }
        }
        if (keepFood() && stack.has(net.minecraft.core.component.DataComponents.FOOD)) {
            keep = Math.max(keep, 64);
        }
        return Math.max(0, keep - alreadyKept);
    }

    // ---- citizens ----

    @Override
    public Set<ICitizenData> getAllAssignedCitizen() {
        return assignedCitizens;
    }

    /** Host-side: assigns a worker. */
    public boolean assignCitizen(final ICitizenData citizen) {
        final boolean added = assignedCitizens.add(citizen);
        if (added) {
            markDirty();
        }
        return added;
    }

    public void removeCitizen(final ICitizenData citizen) {
        if (assignedCitizens.remove(citizen)) {
            markDirty();
        }
    }

    // ---- dirty flag ----

    @Override
    public void markDirty() {
        dirty = true;
        if (colony != null) {
            colony.markDirty();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
        for (final IBuildingModule module : modules) {
            module.clearDirty();
        }
    }

    // ---- modules ----

    /** Host-side: attaches a module (BuildingEntry#produceBuilding calls this). */
    public void registerModule(final IBuildingModule module) {
        module.setBuilding(this);
        modules.add(module);
    }

    @Override
    public List<IBuildingModule> getModules() {
        return modules;
    }

    @Override
    public <M extends IBuildingModule> M getModule(final Class<M> clazz) {
        return getFirstModuleOccurance(clazz);
    }

    @Override
    public <M extends IBuildingModule> M getModule(final Class<M> clazz, final Predicate<? super M> filter) {
        return getModuleMatching(clazz, filter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <M extends IBuildingModule> M getModule(final BuildingEntry.ModuleProducer<M, ?> producer) {
        for (final IBuildingModule module : modules) {
            if (module.getProducer() == producer) {
                return (M) module;
            }
        }
        return null;
    }

    @Override
    public <M extends IBuildingModule> M getModuleMatching(final Class<M> clazz, final Predicate<? super M> filter) {
        for (final IBuildingModule module : modules) {
            if (clazz.isInstance(module) && filter.test(clazz.cast(module))) {
                return clazz.cast(module);
            }
        }
        return null;
    }

    @Override
    public <M extends IBuildingModule> M getFirstModuleOccurance(final Class<M> clazz) {
        for (final IBuildingModule module : modules) {
            if (clazz.isInstance(module)) {
                return clazz.cast(module);
            }
        }
        return null;
    }

    @Override
    public <M extends IBuildingModule> List<M> getModulesByType(final Class<M> clazz) {
        final List<M> out = new ArrayList<>();
        for (final IBuildingModule module : modules) {
            if (clazz.isInstance(module)) {
                out.add(clazz.cast(module));
            }
        }
        return out;
    }

    @Override
    public boolean hasModule(final Class<? extends IBuildingModule> clazz) {
        return getFirstModuleOccurance(clazz) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ISetting<?>> T getSetting(final ISettingKey<T> key) {
        return (T) settings.computeIfAbsent(key, k -> key.createDefault());
    }

    // ---- requests ----

    @Override
    public IToken<?> getId() {
        return id;
    }

    @Override
    public ILocation getLocation() {
        return new StaticLocation(location, colony == null || colony.getWorld() == null ? null : colony.getWorld().dimension());
    }

    @Override
    public MutableComponent getRequesterDisplayName(final IRequestManager manager, final IRequest<?> request) {
        return Component.translatable(getBuildingDisplayName());
    }

    @Override
    public IRequester getRequester() {
        return this;
    }

    /**
     * In this stub the building returns no resolvers, whereas MineColonies's building supplies
     * resolvers of its own for requests.
     */
    @Override
    public ImmutableCollection<IRequestResolver<?>> createResolvers() {
        return ImmutableList.of();
    }

    @Override
    public <R extends IRequestable> IToken<?> createRequest(final R requested, final boolean async) {
        return createRequest(-1, requested);
    }

    @Override
    public <R extends IRequestable> IToken<?> createRequest(final ICitizenData citizenData, final R requested, final boolean async) {
        return createRequest(citizenData == null ? -1 : citizenData.getId(), requested);
    }

    private IToken<?> createRequest(final int citizenId, final IRequestable requested) {
        final IToken<?> token = colony.getRequestManager().createRequest(this, requested);
        requestsByCitizen.computeIfAbsent(citizenId, k -> new LinkedHashSet<>()).add(token);
        markDirty();
        return token;
    }

    /** Open requests (not finished) of a citizen (-1: the building) whose requestable is of the given type. */
    @Override
    public <R> List<IRequest<?>> getOpenRequestsOfType(final int citizenId, final TypeToken<R> requestType) {
        final List<IRequest<?>> out = new ArrayList<>();
        for (final IRequest<?> request : openRequests(citizenId)) {
            if (requestType.getRawType().isInstance(request.getRequest())) {
                out.add(request);
            }
        }
        return ImmutableList.copyOf(out);
    }

    @Override
    public Map<TypeToken<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType() {
        final Map<TypeToken<?>, Collection<IToken<?>>> out = new HashMap<>();
        for (final Integer citizenId : new ArrayList<>(requestsByCitizen.keySet())) {
            for (final IRequest<?> request : openRequests(citizenId)) {
                out.computeIfAbsent(TypeToken.of(request.getRequest().getClass()), k -> new ArrayList<>()).add(request.getId());
            }
        }
        return out;
    }

    /** The open requests of a citizen; finished or forgotten ones are dropped from the books. */
    private List<IRequest<?>> openRequests(final int citizenId) {
        final Set<IToken<?>> tokens = requestsByCitizen.get(citizenId);
        final List<IRequest<?>> out = new ArrayList<>();
        if (tokens == null || colony == null || colony.getRequestManager() == null) {
            return out;
        }
        tokens.removeIf(token -> {
            final IRequest<?> request = colony.getRequestManager().getRequestForToken(token);
            return request == null || request.getState() == null || request.getState().isFinished();
        });
        for (final IToken<?> token : tokens) {
            out.add(colony.getRequestManager().getRequestForToken(token));
        }
        return out;
    }

    @Override
    public boolean createPickupRequest(final int scaledPriority, final boolean force) {
        if (!force && !getOpenRequestsOfType(-1, TypeToken.of(Pickup.class)).isEmpty()) {
            return false;
        }
        createRequest(new Pickup(scaledPriority), true);
        return true;
    }

    @Override
    public int getPickUpPriority() {
        return 1;
    }

    // ---- life cycle ----

    /** Runs once per colony tick: ticks the ticking modules. */
    @Override
    public void onColonyTick(final IColony colony) {
        for (final IBuildingModule module : new ArrayList<>(modules)) {
            if (module instanceof ITickingModule ticking) {
                ticking.onColonyTick(colony);
            }
        }
    }

    /** Called when an upgrade (or build) to newLevel finished. */
    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel) {
        this.buildingLevel = newLevel;
        this.built = newLevel > 0;
        markDirty();
    }

    /**
     * The body is empty here, so destroying the building runs no cleanup, unlike MineColonies's
     * building, which does work on destruction.
     */
    @Override
    public void onDestroyed() {
    }

    /** Called when the building is moved to a new place. */
    public void onBuildingMove(final IBuilding oldBuilding) {
    }

    @Override
    public CompoundTag serializeNBT(final HolderLookup.Provider provider) {
        final CompoundTag compound = new CompoundTag();
        compound.putLong("location", location.asLong());
        compound.putInt("level", buildingLevel);
        compound.putBoolean("built", built);
        compound.putInt("rotationMirror", rotationMirror.ordinal());
        compound.putString("pack", structurePack);
        compound.putString("path", blueprintPath);
        compound.putString("customName", customName);
        if (buildingType != null) {
            compound.putString("type", buildingType.getRegistryName().toString());
        }
        compound.put("token", StandardFactoryController.getInstance().serializeTag(provider, id));
        final CompoundTag settingsTag = new CompoundTag();
        for (final Map.Entry<ISettingKey<?>, ISetting<?>> e : settings.entrySet()) {
            if (e.getValue() instanceof BoolSetting b) {
                settingsTag.putBoolean(e.getKey().getUniqueId().toString(), b.getValue());
            }
        }
        compound.put("settings", settingsTag);
        for (final IBuildingModule module : modules) {
            if (module instanceof IPersistentModule persistent) {
                persistent.serializeNBT(provider, compound);
            }
        }
        return compound;
    }

    @Override
    public void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound) {
        buildingLevel = compound.getInt("level");
        built = compound.getBoolean("built");
        rotationMirror = RotationMirror.values()[compound.getInt("rotationMirror")];
        structurePack = compound.getString("pack");
        blueprintPath = compound.getString("path");
        customName = compound.getString("customName");
        if (compound.contains("token")) {
            id = StandardFactoryController.getInstance().deserializeTag(provider, compound.getCompound("token"));
        }
        final CompoundTag settingsTag = compound.getCompound("settings");
        for (final String key : settingsTag.getAllKeys()) {
            if (key.equals(BREEDING.getUniqueId().toString())) {
                getSetting(BREEDING).setValue(settingsTag.getBoolean(key));
            }
        }
        for (final IBuildingModule module : modules) {
            if (module instanceof IPersistentModule persistent) {
                persistent.deserializeNBT(provider, compound);
            }
        }
    }

    /**
     * Writes what the client view reads in AbstractBuildingView#deserialize: level, max level, built flag,
     * schematic name, custom name, then each module that has a view (key, then its data).
     */
    @Override
    public void serializeToView(final RegistryFriendlyByteBuf buf, final boolean fullSync) {
        buf.writeVarInt(buildingLevel);
        buf.writeVarInt(getMaxBuildingLevel());
        buf.writeBoolean(isBuilt());
        buf.writeUtf(getSchematicName());
        buf.writeUtf(customName);
        final List<IBuildingModule> withView = new ArrayList<>();
        for (final IBuildingModule module : modules) {
            if (module.getProducer() != null && module.getProducer().hasView()) {
                withView.add(module);
            }
        }
        buf.writeVarInt(withView.size());
        for (final IBuildingModule module : withView) {
            buf.writeUtf(module.getProducer().key);
            module.serializeToView(buf);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + location;
    }
}

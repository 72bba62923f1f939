package com.minecolonies.api.colony.buildings;

import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.settings.ISetting;
import com.minecolonies.api.colony.buildings.modules.settings.ISettingKey;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.IItemHandlerCapProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Tuple;

// Stand-in for MineColonies's IBuilding: a colony building on the server.
public interface IBuilding extends ICommonBuilding, IRequester, IRequestResolverProvider, IItemHandlerCapProvider {
    IColony getColony();

    String getSchematicName();

    String getBuildingDisplayName();

    BuildingEntry getBuildingType();

    Tuple<BlockPos, BlockPos> getCorners();

    RotationMirror getRotationMirror();

    String getStructurePack();

    String getBlueprintPath();

    Set<ICitizenData> getAllAssignedCitizen();

    void markDirty();

    // ---- modules ----
    List<IBuildingModule> getModules();

    <M extends IBuildingModule> M getModule(Class<M> clazz);

    <M extends IBuildingModule> M getModule(Class<M> clazz, Predicate<? super M> filter);

    <M extends IBuildingModule> M getModule(BuildingEntry.ModuleProducer<M, ?> producer);

    <M extends IBuildingModule> M getModuleMatching(Class<M> clazz, Predicate<? super M> filter);

    <M extends IBuildingModule> M getFirstModuleOccurance(Class<M> clazz);

    <M extends IBuildingModule> List<M> getModulesByType(Class<M> clazz);

    boolean hasModule(Class<? extends IBuildingModule> clazz);

    <T extends ISetting<?>> T getSetting(ISettingKey<T> key);

    // ---- requests ----
    IRequester getRequester();

    <R extends IRequestable> IToken<?> createRequest(R requested, boolean async);

    <R extends IRequestable> IToken<?> createRequest(ICitizenData citizenData, R requested, boolean async);

    /**
     * Open requests whose requestable is of the type. Elements are typed IRequest<?> (not IRequest<? extends R>)
     * so that the mod's "request.getRequest() instanceof Stack s" tests compile under Java 17.
     */
    <R> List<IRequest<?>> getOpenRequestsOfType(int citizenId, TypeToken<R> requestType);

    Map<TypeToken<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType();

    boolean createPickupRequest(int scaledPriority, boolean force);

    int getPickUpPriority();

    // ---- life cycle ----
    void onColonyTick(IColony colony);

    void onUpgradeComplete(Blueprint blueprint, int newLevel);

    void onDestroyed();

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound);

    void serializeToView(RegistryFriendlyByteBuf buf, boolean fullSync);
}

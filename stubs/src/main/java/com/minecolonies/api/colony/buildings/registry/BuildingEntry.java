package com.minecolonies.api.colony.buildings.registry;

import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Stand-in for MineColonies's BuildingEntry: a building type (hut block, building and view producers, modules).
public class BuildingEntry {
    private static final List<BuildingEntry> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Block buildingBlock;
    private final BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer;
    private final Supplier<BiFunction<IColonyView, BlockPos, AbstractBuildingView>> buildingViewProducer;
    private final ResourceLocation registryName;
    @SuppressWarnings("rawtypes")
    private final List<ModuleProducer> moduleProducers;

    @SuppressWarnings("rawtypes")
    public BuildingEntry(final Block buildingBlock, final BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer,
                         final Supplier<BiFunction<IColonyView, BlockPos, AbstractBuildingView>> buildingViewProducer,
                         final ResourceLocation registryName, final List<ModuleProducer> moduleProducers) {
        this.buildingBlock = buildingBlock;
        this.buildingProducer = buildingProducer;
        this.buildingViewProducer = buildingViewProducer;
        this.registryName = registryName;
        this.moduleProducers = moduleProducers;
    }

    public Block getBuildingBlock() {
        return buildingBlock;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public String getTranslationKey() {
        return "com." + registryName.getNamespace() + ".building." + registryName.getPath();
    }

    /** The module producers, in order; the list can be changed (add-ons attach modules to existing huts). */
    @SuppressWarnings("rawtypes")
    public List<ModuleProducer> getModuleProducers() {
        return moduleProducers;
    }

    public BiFunction<IColony, BlockPos, AbstractBuilding> getBuildingProducer() {
        return buildingProducer;
    }

    public Supplier<BiFunction<IColonyView, BlockPos, AbstractBuildingView>> getBuildingViewProducer() {
        return buildingViewProducer;
    }

    /** Host-side: creates the building with its modules, as the colony does when a hut is placed. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public AbstractBuilding produceBuilding(final BlockPos position, final IColony colony) {
        final AbstractBuilding building = buildingProducer.apply(colony, position);
        building.setBuildingType(this);
        for (final ModuleProducer producer : moduleProducers) {
            if (producer.hasServerModule()) {
                final IBuildingModule module = (IBuildingModule) producer.getModuleProducer().get();
                module.setProducer(producer);
                building.registerModule(module);
            }
        }
        return building;
    }

    /**
     * Host-side entry point: makes a building of this type (with its modules), gives it level, rotation/mirror
     * and built flag, and adds it to the colony's building manager.
     */
    public AbstractBuilding createBuilding(final IColony colony, final BlockPos position, final int level,
                                           final RotationMirror rotationMirror, final boolean built) {
        final AbstractBuilding building = produceBuilding(position, colony);
        building.setBuildingLevel(level);
        building.setRotationMirror(rotationMirror == null ? RotationMirror.NONE : rotationMirror);
        building.setBuilt(built);
        colony.getServerBuildingManager().addBuilding(building);
        return building;
    }

    /** Host-side: every entry made so far (by Builder#createBuildingEntry). */
    public static List<BuildingEntry> getAllEntries() {
        return List.copyOf(ALL);
    }

    /** Host-side: the entry whose hut block is the given block, or null. */
    public static BuildingEntry byBlock(final Block block) {
        for (final BuildingEntry entry : ALL) {
            if (entry.getBuildingBlock() != null && entry.getBuildingBlock() == block) {
                return entry;
            }
        }
        return null;
    }

    /** Host-side: creates the client view with its module views. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public AbstractBuildingView produceBuildingView(final BlockPos position, final IColonyView colony) {
        final AbstractBuildingView view = buildingViewProducer.get().apply(colony, position);
        for (final ModuleProducer producer : moduleProducers) {
            if (producer.hasView()) {
                final IBuildingModuleView moduleView = (IBuildingModuleView) ((Supplier) producer.getViewProducer().get()).get();
                moduleView.setProducer(producer);
                view.registerModule(moduleView);
            }
        }
        return view;
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }

    /** Makes a module and its client view for each building of an entry. */
    public static class ModuleProducer<M extends IBuildingModule, V extends IBuildingModuleView> {
        private static int nextRuntimeId;

        public final String key;
        public final int runtimeID;
        private final Supplier<M> moduleProducer;
        private final Supplier<Supplier<V>> viewProducer;

        public ModuleProducer(final String key, final Supplier<M> moduleProducer, final Supplier<Supplier<V>> viewProducer) {
            this.key = key;
            this.moduleProducer = moduleProducer;
            this.viewProducer = viewProducer;
            this.runtimeID = nextRuntimeId++;
        }

        public String getKey() {
            return key;
        }

        public Supplier<M> getModuleProducer() {
            return moduleProducer;
        }

        public Supplier<Supplier<V>> getViewProducer() {
            return viewProducer;
        }

        public boolean hasServerModule() {
            return moduleProducer != null;
        }

        public boolean hasView() {
            return viewProducer != null;
        }
    }

    /** Builds a BuildingEntry. */
    public static class Builder {
        private Block buildingBlock;
        private BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer;
        private Supplier<BiFunction<IColonyView, BlockPos, AbstractBuildingView>> buildingViewProducer;
        private ResourceLocation registryName;
        @SuppressWarnings("rawtypes")
        private final List<ModuleProducer> moduleProducers = new ArrayList<>();

        public Builder setBuildingBlock(final Block buildingBlock) {
            this.buildingBlock = buildingBlock;
            return this;
        }

        public Builder setBuildingProducer(final BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer) {
            this.buildingProducer = buildingProducer;
            return this;
        }

        public Builder setBuildingViewProducer(final Supplier<BiFunction<IColonyView, BlockPos, AbstractBuildingView>> buildingViewProducer) {
            this.buildingViewProducer = buildingViewProducer;
            return this;
        }

        public Builder setRegistryName(final ResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }

        public Builder addBuildingModuleProducer(final ModuleProducer<?, ?> producer) {
            moduleProducers.add(producer);
            return this;
        }

        public BuildingEntry createBuildingEntry() {
            if (buildingProducer == null || registryName == null) {
                throw new IllegalStateException("A building entry needs a producer and a registry name");
            }
            final BuildingEntry entry = new BuildingEntry(buildingBlock, buildingProducer, buildingViewProducer, registryName, moduleProducers);
            // Each entry built here is also added to the static list that getAllEntries and
            // byBlock read. In MineColonies, createBuildingEntry only returns the new entry, and
            // entries are registered through the game's registry instead.
            ALL.add(entry);
            return entry;
        }
    }
}

package com.minecolonies.core.colony.buildings.workerbuildings;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.requestsystem.resolvers.WarehouseRequestResolver;

import net.minecraft.core.BlockPos;

// Stand-in for MineColonies's BuildingWareHouse: the warehouse, where couriers store and take goods.
public class BuildingWareHouse extends AbstractBuilding {
    public BuildingWareHouse(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public String getSchematicName() {
        return "warehouse";
    }

    /** The warehouse resolves requests from its stock. */
    @Override
    public ImmutableCollection<IRequestResolver<?>> createResolvers() {
        // Returns just this one resolver, while MineColonies's warehouse also keeps the resolvers
        // from its base building.
        return ImmutableList.of(new WarehouseRequestResolver(getRequester().getLocation(),
            getColony().getRequestManager().getFactoryController().getNewInstance(TypeConstants.ITOKEN)));
    }
}

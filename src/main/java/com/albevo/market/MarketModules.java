/*
 * Defines the producer that builds a MarketModule on the server and a MarketModuleView on the
 * client, and adds it to the warehouse building's module producers.
 */
package com.albevo.market;

import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import java.util.List;

public final class MarketModules
{
    /** The market module producer attached to every warehouse. */
    public static final BuildingEntry.ModuleProducer<MarketModule, MarketModuleView> WAREHOUSE_MARKET =
        new BuildingEntry.ModuleProducer<>("warehouse_market", MarketModule::new, () -> MarketModuleView::new);

    private MarketModules() {}

    /**
     * Adds the market module to the warehouse's module producers, unless it is already there.
     */
    @SuppressWarnings("rawtypes")
    public static void attachToWarehouse()
    {
        final List<BuildingEntry.ModuleProducer> producers = ModBuildings.wareHouse.get().getModuleProducers();
        // This check keeps repeated calls from adding the producer twice.
        if (!producers.contains(WAREHOUSE_MARKET))
        {
            producers.add(WAREHOUSE_MARKET);
        }
    }
}

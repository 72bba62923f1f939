/*
 * Registers the factory courier job in the MineColonies job registry under the albevo
 * namespace, through a NeoForge deferred register. The entry only exists once JOBS is registered
 * on the mod event bus. The entry builds a JobFactoryCourier from citizen data and uses
 * DefaultJobView as its view.
 */
package com.albevo.job;

import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import com.minecolonies.core.colony.jobs.views.DefaultJobView;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModJobsCC
{
    public static final DeferredRegister<JobEntry> JOBS = DeferredRegister.create(CommonMinecoloniesAPIImpl.JOBS, "albevo");

    public static final ResourceLocation FACTORY_COURIER_ID = ResourceLocation.fromNamespaceAndPath("albevo", "factorycourier");

    /**
     * The registered path and the entry's registry name both come from FACTORY_COURIER_ID, so the
     * two always match.
     */
    public static final DeferredHolder<JobEntry, JobEntry> FACTORY_COURIER =
        JOBS.register(FACTORY_COURIER_ID.getPath(),
            () -> new JobEntry.Builder()
                .setJobProducer(JobFactoryCourier::new)
                .setJobViewProducer(() -> DefaultJobView::new)
                .setRegistryName(FACTORY_COURIER_ID)
                .createJobEntry());

    private ModJobsCC()
    {
        //Hide default constructor
    }
}

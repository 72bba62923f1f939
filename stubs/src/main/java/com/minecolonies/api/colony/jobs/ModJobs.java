package com.minecolonies.api.colony.jobs;

import com.google.common.base.Suppliers;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.colony.jobs.JobLumberjack;
import com.minecolonies.core.colony.jobs.JobNetherWorker;
import com.minecolonies.core.colony.jobs.JobStablemaster;
import com.minecolonies.core.colony.jobs.views.DefaultJobView;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's ModJobs: the host's own job entries.
public final class ModJobs {
    /**
     * Only five jobs are defined here, each built on first get outside any registry; the public
     * ModJobs registers an entry for every mod job.
     */
    public static final Supplier<JobEntry> builder = entry("builder", JobBuilder::new);
    public static final Supplier<JobEntry> delivery = entry("deliveryman", JobDeliveryman::new);
    public static final Supplier<JobEntry> lumberjack = entry("lumberjack", JobLumberjack::new);
    public static final Supplier<JobEntry> netherworker = entry("netherworker", JobNetherWorker::new);
    public static final Supplier<JobEntry> stablemaster = entry("stablemaster", JobStablemaster::new);

    private ModJobs() {
    }

    private static Supplier<JobEntry> entry(final String name, final java.util.function.Function<com.minecolonies.api.colony.ICitizenData, IJob<?>> producer) {
        return Suppliers.memoize(() -> new JobEntry.Builder()
            .setJobProducer(producer)
            .setJobViewProducer(() -> DefaultJobView::new)
            .setRegistryName(ResourceLocation.fromNamespaceAndPath("minecolonies", name))
            .createJobEntry());
    }
}

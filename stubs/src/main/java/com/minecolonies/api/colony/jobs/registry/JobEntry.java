package com.minecolonies.api.colony.jobs.registry;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.IJobView;
import com.minecolonies.core.colony.jobs.AbstractJob;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// Stand-in for MineColonies's JobEntry: a job type (its producer, view producer and id).
public class JobEntry {
    private final Function<ICitizenData, IJob<?>> jobProducer;
    private final Supplier<BiFunction<IColonyView, ICitizenData, IJobView>> jobViewProducer;
    private final ResourceLocation registryName;

    public JobEntry(final Function<ICitizenData, IJob<?>> jobProducer,
                    final Supplier<BiFunction<IColonyView, ICitizenData, IJobView>> jobViewProducer,
                    final ResourceLocation registryName) {
        this.jobProducer = jobProducer;
        this.jobViewProducer = jobViewProducer;
        this.registryName = registryName;
    }

    public ResourceLocation getKey() {
        return registryName;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public String getTranslationKey() {
        return "com." + registryName.getNamespace() + ".job." + registryName.getPath();
    }

    /** Makes the job for a citizen. */
    public IJob<?> produceJob(final ICitizenData citizen) {
        final IJob<?> job = jobProducer.apply(citizen);
        if (job instanceof AbstractJob<?, ?> abstractJob) {
            abstractJob.setRegistryEntry(this);
        }
        return job;
    }

    public Supplier<BiFunction<IColonyView, ICitizenData, IJobView>> getJobViewProducer() {
        return jobViewProducer;
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }

    /** Builds a JobEntry. */
    public static class Builder {
        private Function<ICitizenData, IJob<?>> jobProducer;
        private Supplier<BiFunction<IColonyView, ICitizenData, IJobView>> jobViewProducer;
        private ResourceLocation registryName;

        public Builder setJobProducer(final Function<ICitizenData, IJob<?>> jobProducer) {
            this.jobProducer = jobProducer;
            return this;
        }

        public Builder setJobViewProducer(final Supplier<BiFunction<IColonyView, ICitizenData, IJobView>> jobViewProducer) {
            this.jobViewProducer = jobViewProducer;
            return this;
        }

        public Builder setRegistryName(final ResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }

        public JobEntry createJobEntry() {
            if (jobProducer == null || registryName == null) {
                throw new IllegalStateException("A job entry needs a producer and a registry name");
            }
            return new JobEntry(jobProducer, jobViewProducer, registryName);
        }
    }
}

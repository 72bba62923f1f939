/*
 * Builds a new BuilderBucket whose count for each resource and whose total stack count are the
 * sums of its inputs. It can merge a pair or fold a whole sequence.
 */
package com.albevo.coop;

import com.minecolonies.core.colony.buildings.utils.BuilderBucket;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Merges BuilderBuckets by summing their resource counts and stack totals.
 */
public final class BucketMerge {

    private BucketMerge() {
    }

    @Nullable
    public static BuilderBucket withNext(@Nullable final BuilderBucket current, @Nullable final BuilderBucket next) {
        // If either side is null, current comes back as it is: a null next keeps current, and a
        // null current gives null.
        if (current == null || next == null) {
            return current;
        }
        final BuilderBucket merged = new BuilderBucket();
        for (final Map.Entry<String, Integer> entry : current.getResourceMap().entrySet()) {
            merged.addOrAdjustResource(entry.getKey(), entry.getValue());
        }
        for (final Map.Entry<String, Integer> entry : next.getResourceMap().entrySet()) {
            // Adds next's count to what current already put in merged, and passes the full sum.
            // For example, 3 from current and 5 from next gives 8.
            merged.addOrAdjustResource(entry.getKey(), merged.getResourceMap().getOrDefault(entry.getKey(), 0) + entry.getValue());
        }
        merged.setTotalStacks(current.getTotalStacks() + next.getTotalStacks());
        return merged;
    }

    @Nullable
    public static BuilderBucket all(final Iterable<BuilderBucket> buckets) {
        BuilderBucket total = null;
        for (final BuilderBucket bucket : buckets) {
            // The first bucket is merged with an empty one, so the result is always a new bucket;
            // later buckets add to it. An empty iterable returns null.
            total = total == null ? withNext(bucket, new BuilderBucket()) : withNext(total, bucket);
        }
        return total;
    }
}

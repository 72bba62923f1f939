package com.minecolonies.core.entity.pathfinding.pathresults;

import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;

import net.minecraft.world.level.pathfinder.Path;

// Stand-in for MineColonies's PathResult: the outcome of a path job, and its state while followed.
public class PathResult<T extends AbstractPathJob> {
    private PathFindingStatus status = PathFindingStatus.IN_PROGRESS_COMPUTING;
    private T job;
    private Path path;
    private boolean pathReachesDestination;

    public PathResult() {
    }

    public PathResult(final T job) {
        this.job = job;
    }

    public PathFindingStatus getStatus() {
        return status;
    }

    public void setStatus(final PathFindingStatus status) {
        this.status = status;
    }

    public T getJob() {
        return job;
    }

    public void setJob(final T job) {
        this.job = job;
    }

    public Path getPath() {
        return path;
    }

    /** Host-side: the search finished with this path (null when nothing was found). */
    public void setPath(final Path path, final boolean reachesDestination) {
        this.path = path;
        this.pathReachesDestination = path != null && reachesDestination;
        this.status = path == null ? PathFindingStatus.COMPLETE : PathFindingStatus.IN_PROGRESS_FOLLOWING;
    }

    public boolean hasPath() {
        return path != null;
    }

    public boolean isPathReachingDestination() {
        return pathReachesDestination;
    }

    public boolean failedToReachDestination() {
        return isDone() && !pathReachesDestination;
    }

    public boolean isComputing() {
        return status == PathFindingStatus.IN_PROGRESS_COMPUTING;
    }

    public boolean isDone() {
        return status != PathFindingStatus.IN_PROGRESS_COMPUTING;
    }

    public boolean isInProgress() {
        return status == PathFindingStatus.IN_PROGRESS_COMPUTING || status == PathFindingStatus.IN_PROGRESS_FOLLOWING;
    }

    public boolean isCancelled() {
        return status == PathFindingStatus.CANCELLED;
    }

    public void cancel() {
        status = PathFindingStatus.CANCELLED;
    }
}

/*
 * Walks a fixed node list with a cursor: advance moves nextNodeIndex on, and isDone holds once it
 * reaches the node count, after which getNextNode throws.
 */
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

// Stand-in for Minecraft's Path: the nodes to walk, the index of the next one, the target and whether it is reached.
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean notStarted() {
        return nextNodeIndex <= 0;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public void setNextNodeIndex(int index) {
        this.nextNodeIndex = index;
    }

    public Node getNextNode() {
        return nodes.get(nextNodeIndex);
    }

    public BlockPos getNextNodePos() {
        return getNextNode().asBlockPos();
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean canReach() {
        return reached;
    }

    public float getDistToTarget() {
        Node end = getEndNode();
        return end == null ? Float.MAX_VALUE
                : (float) Math.sqrt(end.asBlockPos().distSqr(target));
    }

    @Override
    public String toString() {
        return "Path(length=" + nodes.size() + ")";
    }
}

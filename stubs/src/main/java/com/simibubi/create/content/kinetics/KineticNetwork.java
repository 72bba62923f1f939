package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Create's KineticNetwork: a set of kinetic block entities whose stress and capacity
// are the sums of their members' per-RPM values times their absolute speed. No propagation.
public class KineticNetwork {
    public final long id;
    private final List<KineticBlockEntity> members = new ArrayList<>();

    public KineticNetwork(long id) {
        this.id = id;
    }

    /** Host-side: joins {@code be} to this network (leaving any other first). */
    public void add(KineticBlockEntity be) {
        if (be.network != null && be.network != this) be.network.remove(be);
        if (!members.contains(be)) members.add(be);
        be.network = this;
        sync();
    }

    /** Host-side: removes {@code be} from this network. */
    public void remove(KineticBlockEntity be) {
        members.remove(be);
        if (be.network == this) be.network = null;
        be.setOverStressed(false);
        sync();
    }

    public List<KineticBlockEntity> getMembers() {
        return List.copyOf(members);
    }

    public float calculateStress() {
        float s = 0;
        for (KineticBlockEntity be : members) s += be.calculateStressApplied() * Math.abs(be.getSpeed());
        return s;
    }

    public float calculateCapacity() {
        float c = 0;
        for (KineticBlockEntity be : members) c += be.calculateAddedStressCapacity() * Math.abs(be.getSpeed());
        return c;
    }

    /** Re-evaluates every member's overstressed flag: stress above capacity. */
    public void sync() {
        boolean over = calculateStress() > calculateCapacity();
        for (KineticBlockEntity be : members) be.setOverStressed(over);
    }
}

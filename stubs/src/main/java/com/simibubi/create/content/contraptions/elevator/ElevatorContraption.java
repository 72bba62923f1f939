package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.content.contraptions.Contraption;

// Stand-in for Create's ElevatorContraption: a cabin, with its contact's height offset and arrival flag
// (both set by the host, which moves the cabin).
public class ElevatorContraption extends Contraption {
    /** Whether the cabin has arrived at the floor it was called to. */
    public boolean arrived;
    private double contactYOffset;

    public double getContactYOffset() {
        return contactYOffset;
    }

    /** Host-side: the cabin contact's height relative to the contraption entity. */
    public void setContactYOffset(double contactYOffset) {
        this.contactYOffset = contactYOffset;
    }
}

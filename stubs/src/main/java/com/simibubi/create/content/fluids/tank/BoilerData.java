package com.simibubi.create.content.fluids.tank;

// Stand-in for Create's BoilerData: the boiler figures of a fluid tank multiblock. activeHeat and
// attachedEngines are refreshed from the world by the tank; the water supply level is host-set.
public class BoilerData {
    /** Heat from the blaze burners under the tank (fading/kindled 1, seething 2 each). */
    public int activeHeat;
    /** Steam engines attached to the tank's cells. */
    public int attachedEngines;
    private int maxHeatLevelForWaterSupply;

    public int getMaxHeatLevelForWaterSupply() {
        return maxHeatLevelForWaterSupply;
    }

    /** Host-side: the heat level the water flowing into the boiler could sustain. */
    public void setMaxHeatLevelForWaterSupply(int level) {
        this.maxHeatLevelForWaterSupply = level;
    }

    /** One level per four tank blocks, at most 18. */
    public int getMaxHeatLevelForBoilerSize(int boilerSize) {
        return Math.min(18, boilerSize / 4);
    }
}

/*
 * Maps the Horse Station's structure-local layout into world positions. world() shifts a local
 * spot so the HUT spot becomes the origin, applies the building's rotation and mirror, then
 * offsets by the building's position. posts() and stand() run the layout's spots through that
 * mapping.
 */
package com.albevo.building;

import com.albevo.horse.HorseStationLayout;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * The Horse Station: a single-level building whose posts and stands are laid out by
 * {@link HorseStationLayout}.
 */
public class BuildingHorseStation extends AbstractBuilding {
    public static final String SCHEMATIC_NAME = "horsestation";
    public static final int MAX_LEVEL = 1;

    public BuildingHorseStation(final IColony colony, final BlockPos pos) {
        super(colony, pos);
    }

    protected boolean keepFood() {
        return false;
    }

    @Override
    public @NotNull String getSchematicName() {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /** A structure-local spot, rotated + translated into the world. */
    public BlockPos world(final BlockPos local) {
        // With no rotation, a spot two blocks east of HUT lands two blocks east of getPosition().
        // A rotation turns that offset around the building's own position.
        return getPosition().offset(getRotationMirror().applyToPos(local.subtract(HorseStationLayout.HUT)));
    }

    /** The post positions in world coordinates. */
    public List<BlockPos> posts() {
        return HorseStationLayout.POSTS.stream().map(this::world).toList();
    }

    /** Stand tile of post {@code slot}, in world coordinates. */
    public BlockPos stand(final int slot) {
        // slot must be a valid index into POSTS.
        return world(HorseStationLayout.stand(HorseStationLayout.POSTS.get(slot)));
    }
}

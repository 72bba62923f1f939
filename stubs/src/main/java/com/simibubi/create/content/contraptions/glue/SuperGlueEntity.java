package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

// Stand-in for Create's SuperGlueEntity: an entity whose bounding box is the glued area.
public class SuperGlueEntity extends Entity {
    private AABB area;

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * The area is never saved here, unlike Create, which stores the glued box.
     */
    public SuperGlueEntity(Level level, AABB box) {
        this(AllEntityTypes.SUPER_GLUE, level);
        this.area = box;
        setPos((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        setBoundingBox(box);
    }

    @Override
    protected AABB makeBoundingBox() {
        return area != null ? area : super.makeBoundingBox();
    }
}

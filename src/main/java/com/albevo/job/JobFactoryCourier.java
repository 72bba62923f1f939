/*
 * Defines a colony job whose AI is EntityAIFactoryCourier and whose citizens render with the
 * courier model. On each level-up it finds the work building's DeliverymanAssignmentModule and
 * reads the citizen's level in that module's primary skill. It then adds a flat movement-speed
 * modifier of that level times BONUS_SPEED_PER_LEVEL to the citizen's entity.
 */
package com.albevo.job;

import com.albevo.courier.EntityAIFactoryCourier;
import com.minecolonies.api.client.render.modeltype.ModModelTypes;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.util.constant.CitizenConstants;
import com.minecolonies.core.colony.buildings.modules.DeliverymanAssignmentModule;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.util.AttributeModifierUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.NotNull;

/**
 * Job of the factory courier, whose work is run by {@link EntityAIFactoryCourier}.
 */
public class JobFactoryCourier extends AbstractJob<EntityAIFactoryCourier, JobFactoryCourier>
{
    /**
     * Bonus movementspeed for every level.
     */
    static final double BONUS_SPEED_PER_LEVEL = 0.003;

    public JobFactoryCourier(ICitizenData entity)
    {
        super(entity);
    }

    @NotNull
    public ResourceLocation getModel()
    {
        return ModModelTypes.COURIER_ID;
    }

    @NotNull
    @Override
    public EntityAIFactoryCourier generateAI()
    {
        return new EntityAIFactoryCourier(this);
    }

    @Override
    public void onLevelUp()
    {
        // Both a live entity and a work building are needed below, so without either the speed is
        // left unchanged.
        if (getCitizen().getEntity().isEmpty() || getCitizen().getWorkBuilding() == null) {return;}

        final DeliverymanAssignmentModule deliverymanModules =
            getCitizen().getWorkBuilding().getFirstModuleOccurance(DeliverymanAssignmentModule.class);

        // A work building without the assignment module gives no skill to read, so no bonus is
        // applied.
        if (deliverymanModules == null)
        {
            return;
        }

        final AbstractEntityCitizen worker = getCitizen().getEntity().get();
        // Worked example: a primary skill level of 20 gives 20 * 0.003 = 0.06 added to base
        // movement speed. The modifier name comes from CitizenConstants, so every level-up hands
        // AttributeModifierUtils the same identifier.
        final AttributeModifier modifier = new AttributeModifier(
            CitizenConstants.SKILL_BONUS_ADD_NAME,
            getCitizen().getCitizenSkillHandler().getLevel(deliverymanModules.getPrimarySkill()) * BONUS_SPEED_PER_LEVEL,
            AttributeModifier.Operation.ADD_VALUE);
        AttributeModifierUtils.addModifier(worker, modifier, Attributes.MOVEMENT_SPEED);
    }
}

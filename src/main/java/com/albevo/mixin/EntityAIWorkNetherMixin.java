/*
 * Hooks three points of the nether worker's trip so it can bring lava home. While deciding, it
 * requests empty buckets; just before the second setInNether call when leaving, it moves buckets
 * from the building's item handler into the worker's inventory; when returning, it fills the
 * carried buckets with lava. Each hook reads the configured bucket count again when it runs, so a
 * count of zero or less turns off all three, and a config change takes effect on the next call.
 * None of the hooks cancel, so the original methods always continue.
 */
package com.albevo.mixin;

import com.albevo.AlbeVo;
import com.albevo.Config;
import com.albevo.nether.NetherLava;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingNetherWorker;
import com.minecolonies.core.colony.jobs.JobNetherWorker;
import com.minecolonies.core.entity.ai.workers.crafting.AbstractEntityAICrafting;
import com.minecolonies.core.entity.ai.workers.production.EntityAIWorkNether;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the nether miner carry buckets into the nether and bring lava back.
 *
 * <ul>
 *   <li>While deciding, also request empty buckets through the regular request system.</li>
 *   <li>Before leaving for the nether, take the buckets from the building into its inventory.</li>
 *   <li>On return, fill the carried buckets with lava.</li>
 * </ul>
 */
@Mixin(value = EntityAIWorkNether.class, remap = false)
public abstract class EntityAIWorkNetherMixin extends AbstractEntityAICrafting<JobNetherWorker, BuildingNetherWorker> {

    protected EntityAIWorkNetherMixin(final JobNetherWorker job) {
        super(job);
    }

    /** (1) Request empty buckets, injected just before the {@code checkAndRequestArmor()} call in
     *  {@code decide}. */
    @Inject(method = "decide", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/core/entity/ai/workers/production/EntityAIWorkNether;checkAndRequestArmor()V"))
    private void cc$askForBuckets(final CallbackInfoReturnable<IAIState> cir) {
        // Zero or a negative value turns the request off.
        final int amount = Config.NETHER_LAVA_BUCKETS.get();
        if (amount > 0) {
            // Runs on every decide pass, just before the armour check, asking for the configured
            // number of empty buckets.
            this.checkIfRequestForItemExistOrCreateAsync(new ItemStack(Items.BUCKET), amount, 1);
        }
    }

    /** (2) Before heading to the nether, take the buckets from the building. Injected just before
     *  the second {@code setInNether} call in {@code leaveForNether}. */
    @Inject(method = "leaveForNether", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/core/colony/jobs/JobNetherWorker;setInNether(Z)V", ordinal = 1))
    private void cc$takeBuckets(final CallbackInfoReturnable<IAIState> cir) {
        // Read again here rather than stored, so it matches the current config even if it changed
        // since the request was made.
        final int amount = Config.NETHER_LAVA_BUCKETS.get();
        // Skip when the building has no item handler.
        if (amount > 0 && building.getItemHandlerCap() != null) {
            // The amount is passed as an upper bound on the buckets taken from the building into
            // the citizen's inventory.
            NetherLava.takeAlong(building.getItemHandlerCap(), worker.getInventoryCitizen(), amount);
        }
    }

    /** (3) On return, fill the carried buckets with lava and log how many when debug logging is on. */
    @Inject(method = "returnFromNether", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/core/colony/jobs/JobNetherWorker;setInNether(Z)V"))
    private void cc$fillBuckets(final CallbackInfoReturnable<IAIState> cir) {
        final int amount = Config.NETHER_LAVA_BUCKETS.get();
        if (amount > 0) {
            // Fill works only on the citizen inventory, so it can fill no more buckets than were
            // taken along before leaving; moved is the count it reports.
            final int moved = NetherLava.fill(worker.getInventoryCitizen(), amount);
            // Nothing is logged when no bucket was filled, even with debug logging on.
            if (moved > 0 && Config.DEBUG_LOGGING.get())
                AlbeVo.LOGGER.info("Nether miner {} brought back {} lava buckets", worker.getCitizenData().getName(), moved);
        }
    }
}

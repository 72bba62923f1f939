/*
 * Runs the industrial complex one step at a time. machineStep keeps fuel and andesite alloy
 * requested, then asks IndustryDriver for a reading of which sections are turning. Turning
 * sections are charged against a stored parts credit, which is topped up by taking one alloy at a
 * time. Only paid sections become active, and that set both gates the furnace boost through
 * IndustryBuffs and drives the status lines. Only the enabled flag and the credit are saved; a
 * destroyed building withdraws its buff report.
 */
package com.albevo.building;

import com.albevo.factory.FactoryTicker;
import com.albevo.factory.RefillPolicy;
import com.albevo.factory.power.FuelSupply;
import com.albevo.industry.IndustryBuffs;
import com.albevo.industry.IndustryDriver;
import com.albevo.industry.IndustryRules;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Industrial Complex: levels unlock sections (see {@link IndustryRules}) that run while their
 * machines turn and andesite alloy pays for them; a running furnace section boosts colony furnaces.
 */
public class BuildingIndustrialComplex extends AbstractBuilding implements IColonyFactory {

    public static final String SCHEMATIC_NAME = "industrialcomplex";
    public static final int MAX_LEVEL = 5;
    /** Chat-message key sent to managers when the complex is built or upgraded. */
    public static final String READY_KEY = "albevo.notice.industry.ready";
    /** Status keys: {@code albevo.industry.status.<what>}. */
    public static final String STATUS = "albevo.industry.status.";
    /** Andesite alloy refill policy. */
    static final RefillPolicy.Refill PARTS = new RefillPolicy.Refill(8, 32);

    private static final String TAG_ENABLED = "ccEnabled";
    private static final String TAG_CREDIT = "ccPartsCredit";

    private boolean enabled = true;
    /** Parts credit: one andesite alloy pays for 300 section-steps. */
    private int credit;
    /** Sections wanted to run in the last step but no credit was left. */
    private boolean unpaid;
    /**
     * Starts as Reading.NONE rather than null, so statusLines can read it before the first step.
     */
    private IndustryDriver.Reading lastReading = IndustryDriver.Reading.NONE;
    /** Sections actually running in the last step — status truth AND the buff gate. */
    private Set<IndustryRules.Section> active = EnumSet.noneOf(IndustryRules.Section.class);
    /** Furnaces boosted in the last step. */
    private int boosted;
    /**
     * Last status string; markDirty runs only when the new one differs.
     */
    private String shown = "";

    /**
     * Alloy is always kept up to PARTS.upTo(). Allowed fuel is kept only once the level reaches
     * the furnace section's level, which is checked each time the predicate runs.
     */
    public BuildingIndustrialComplex(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // Keep andesite alloy; keep fuel once the furnace section is built.
        keepX.put(stack -> stack.is(AllItems.ANDESITE_ALLOY.get()),
                new Tuple<>(PARTS.upTo(), true));
        keepX.put(stack -> getBuildingLevel() >= IndustryRules.Section.FURNACE.level
                        && FuelSupply.allowed(this, stack),
                new Tuple<>(FuelSupply.REFILL.upTo(), true));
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

    /** One machine step: fuel and parts upkeep, machine readings, parts credit, buffs, status. */
    public void machineStep(final ServerLevel level) {
        // Skipped before level 1 or without an item handler. In that case lastReading, active and
        // credit keep their old values.
        if (!isBuilt() || getBuildingLevel() < 1) {
            return;
        }
        final IItemHandler inv = getItemHandlerCap();
        if (inv == null) {
            return;
        }
        final int lv = getBuildingLevel();

        if (enabled) {
            // Passive fuel from the furnace section's level up.
            FuelSupply.request(this, inv, IndustryRules.Section.FURNACE.level);
            // Keep andesite alloy requested.
            final int parts = count(inv);
            // count sums alloy over all slots. When RefillPolicy agrees and no alloy request is
            // open, RefillPolicy.count(parts, PARTS) decides the order size.
            if (RefillPolicy.shouldRequest(parts, hasOpenPartsRequest(), PARTS)) {
                final int n = RefillPolicy.count(parts, PARTS);
                createRequest(new Stack(new ItemStack(AllItems.ANDESITE_ALLOY.get()), n,
                        RefillPolicy.minCount(n)), false);
            }
        }

        // Positions are rebuilt from the level, position and rotation on every step rather than
        // cached.
        final IndustryDriver.Reading r = IndustryDriver.step(level, lv,
                IndustryDriver.Positions.of(lv, getPosition(), getRotationMirror()), enabled, inv,
                stack -> FuelSupply.allowed(this, stack));
        lastReading = r;

        // Each turning section costs one credit per step; an alloy is taken when credit runs short.
        final Set<IndustryRules.Section> running = EnumSet.noneOf(IndustryRules.Section.class);
        // A disabled complex charges nothing and runs nothing, even if its machines still turn.
        if (enabled) {
            running.addAll(r.turning());
        }
        final int need = running.size();
        // At most one alloy is taken per step, and only when the credit cannot cover this step.
        // For example, credit 1 with 3 sections turning takes one alloy (301), then pays 3 to
        // leave 298.
        if (need > 0 && credit < need && take(inv)) {
            credit += IndustryRules.UPKEEP_SECONDS;
        }
        // Without enough credit nothing runs and the credit stays untouched, so there is no
        // partial payment. For example, credit 2, 3 turning sections and no alloy leave credit at
        // 2 and active empty.
        unpaid = need > 0 && credit < need;
        if (unpaid) {
            running.clear(); // nothing runs unpaid
        } else {
            credit -= need;
        }
        // active holds only the paid sections, so an unpaid step clears both the running status
        // and the furnace boost.
        active = running;

        // The report is sent every step, even when nothing is active.
        IndustryBuffs.report(getColony(), getPosition(), lv, active, level.getGameTime());
        boosted = active.contains(IndustryRules.Section.FURNACE)
                ? IndustryBuffs.boostFurnaces(level, getColony(), FactoryTicker.INTERVAL) : 0;

        // Speed is rounded and stress is divided by 256, so small changes do not mark the building
        // dirty. For example, stress of 300 and of 500 both give 1.
        final String now = enabled + "/" + active + "/" + r.turning() + "/" + unpaid + "/"
                + r.burnerLit() + "/" + Math.round(r.speed()) + "/" + r.stress() / 256 + "/"
                + r.capacity() + "/" + boosted;
        if (!now.equals(shown)) {
            shown = now;
            markDirty();
        }
    }

    private static int count(final IItemHandler inv) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).is(AllItems.ANDESITE_ALLOY.get())) {
                n += inv.getStackInSlot(i).getCount();
            }
        }
        return n;
    }

    /**
     * Removes a single alloy from the first slot that yields one (not simulated) and reports
     * whether it did.
     */
    private static boolean take(final IItemHandler inv) {
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).is(AllItems.ANDESITE_ALLOY.get())
                    && !inv.extractItem(i, 1, false).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** An andesite alloy request still open → don't stack top-up requests. */
    private boolean hasOpenPartsRequest() {
        // Only Stack requests for andesite alloy count, so other stack requests do not block the
        // top-up.
        return getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).stream().anyMatch(req -> req.getRequest() instanceof Stack s && s.getStack().is(AllItems.ANDESITE_ALLOY.get()));
    }

    @Override
    public void onUpgradeComplete(@Nullable final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // The message carries the display name, the new level and IndustryRules.speedPercent for
        // that level.
        if (newLevel > 0) {
            MessageUtils.format(Component.translatable(READY_KEY,
                    Component.translatable(getBuildingDisplayName()), newLevel,
                    IndustryRules.speedPercent(newLevel))).sendTo(getColony()).forManagers();
        }
    }

    @Override
    public void onDestroyed() {
        // Clears this building's buff report before the base teardown.
        IndustryBuffs.forget(getColony(), getPosition());
        super.onDestroyed();
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, final CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing enabled tag reads as true and a missing credit reads as 0.
        enabled = !compound.contains(TAG_ENABLED) || compound.getBoolean(TAG_ENABLED);
        credit = compound.getInt(TAG_CREDIT);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        final CompoundTag compound = super.serializeNBT(provider);
        compound.putBoolean(TAG_ENABLED, enabled);
        compound.putInt(TAG_CREDIT, credit);
        return compound;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Unlike the gravel wash, no step runs here, so the change applies on the next
        // machineStep.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markDirty();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isControllerAt(final BlockPos pos) {
        return false; // no controller block
    }

    @Override
    public void serializeToView(@NotNull final RegistryFriendlyByteBuf buf,
                                final boolean fullSync) {
        super.serializeToView(buf, fullSync);
        FarmViewData.write(buf, new FarmViewData(enabled, statusLines(), -1)); // no secondary toggle
    }

    @Override
    public List<Component> statusLines() {
        final List<Component> out = new ArrayList<>();
        final int lv = getBuildingLevel();
        // Below level 1 only a not-built line is shown.
        if (lv < 1) {
            out.add(Component.translatable(STATUS + "not_built"));
            return out;
        }
        final IndustryDriver.Reading r = lastReading;
        out.add(Component.translatable(STATUS + (enabled ? "running" : "disabled")));
        // Speed is shown as a rounded absolute value, so reverse rotation still shows a positive
        // number.
        out.add(Component.translatable(STATUS + "power", Math.round(Math.abs(r.speed())),
                r.stress(), r.capacity()));
        // Sections are listed in enum order, one line each, as locked, running or off.
        for (final IndustryRules.Section s : IndustryRules.Section.values()) {
            final String key = s.name().toLowerCase(Locale.ROOT);
            final Component name = Component.translatable(STATUS + "section." + key);
            // A locked section shows the level that unlocks it.
            if (!s.builtAt(lv)) {
                out.add(Component.translatable(STATUS + "section_locked", name, s.level));
                continue;
            }
            // A running section picks the crafting or furnace template by its crafting flag and
            // adds the level's speed and fuel percentages.
            if (active.contains(s)) {
                out.add(Component.translatable(
                        STATUS + (s.crafting ? "section_on_crafting" : "section_on_furnace"), name,
                        Component.translatable(STATUS + "trades." + key),
                        IndustryRules.speedPercent(lv), IndustryRules.fuelPercent(lv)));
            } else {
                // An idle furnace section with an unlit burner is short of fuel; otherwise the machines are idle.
                final String reason = STATUS
                        + (s == IndustryRules.Section.FURNACE && !r.burnerLit() ? "why.fuel"
                                : "why.machines");
                out.add(Component.translatable(STATUS + "section_off", name,
                        Component.translatable(reason)));
            }
        }
        // The boosted furnace count is shown only while the furnace section ran in the last step.
        if (active.contains(IndustryRules.Section.FURNACE)) {
            out.add(Component.translatable(STATUS + "furnaces", boosted));
        }
        // Problems follow the section lines: unpaid parts first, then overstress from the last
        // reading.
        if (unpaid) {
            out.add(Component.translatable(STATUS + "problem.parts"));
        }
        if (r.overstressed()) {
            out.add(Component.translatable(STATUS + "problem.overstressed"));
        }
        return out;
    }
}

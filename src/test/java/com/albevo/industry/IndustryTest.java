/*
 * Job 16, the industrial complex: a level-3 complex built from IndustryLayout (turned), stepped by
 * FactoryTicker, pays its turning sections with andesite alloy, boosts a smeltery's furnace, and
 * gives a stonemason the shorter craft and refund that AbstractEntityAICraftingMixin asks
 * IndustryBuffs for; its rotation and parts credit survive NBT. Then the payment rules, the reports' ageing,
 * the furnace boost's limits and the arithmetic. The furnace accessor mixin is not applied here,
 * so a test furnace implements it over the stand-in's own fields, as the applied mixin would.
 */
package com.albevo.industry;

import static org.junit.jupiter.api.Assertions.*;

import com.albevo.TestHost;
import com.albevo.building.BuildingIndustrialComplex;
import com.albevo.building.ModBuildingsCC;
import com.albevo.mixin.AbstractFurnaceBlockEntityAccessor;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.api.RotationMirror;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.FurnaceUserModule;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.Test;

/**
 * Four tests: a full level-3 complex run through ticks and NBT, the payment and switch rules on a
 * single press, the ageing and ranking of reports, and the furnace boost's limits.
 */
class IndustryTest {
    /**
     * Prefix shared by the complex's status keys, compared as plain strings.
     */
    private static final String S = "albevo.industry.status.";
    /**
     * A recipe with only its inputs and an empty output, enough for the refund calls below.
     */
    private static final IRecipeStorage RECIPE = new IRecipeStorage() { // 3 copper and 2 flint
        public List<ItemStorage> getCleanedInput() {
            return List.of(new ItemStorage(new ItemStack(Items.COPPER_INGOT), 3), new ItemStorage(new ItemStack(Items.FLINT), 2));
        }
        public ItemStack getPrimaryOutput() {
            return ItemStack.EMPTY;
        }
    };

    @Test
    void runningComplexSpeedsCraftingAndFurnaces() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        // A half turn means the placement loop and Positions.of must agree on the rotated offsets.
        final RotationMirror rm = RotationMirror.R180;
        final BuildingIndustrialComplex complex = TestHost.building(colony, ModBuildingsCC.INDUSTRIAL_COMPLEX, hut, 3, rm);
        // The hut block is skipped because TestHost.building already stands there.
        IndustryLayout.blocks(3).forEach((pos, state) -> { // as Structurize places it, the hut aside
            if (!pos.equals(IndustryLayout.HUT)) {
                // Layout offsets relative to the hut are turned by rm and added to the hut's world
                // position; states are turned with them.
                level.setBlock(hut.offset(rm.applyToPos(pos.subtract(IndustryLayout.HUT))), rm.applyToBlockState(state), 3);
            }
        });
        // Positions depend on the level, so the 3 here must match the level the complex was built
        // at.
        final var p = IndustryDriver.Positions.of(3, hut, rm);
        // One press, one millstone, the fan and the input are set turning at 32, giving the three
        // sections counted below.
        for (BlockPos m : List.of(p.presses().get(0), p.millstones().get(0), p.fan(), p.input())) {
            ((KineticBlockEntity) level.getBlockEntity(m)).setSpeed(32);
        }
        // The planks are listed as fuel before being put in slot 0, the alloy going into slot 1.
        final ItemStack planks = new ItemStack(Blocks.OAK_PLANKS.asItem(), 4);
        complex.getModule(BuildingModules.ITEMLIST_FUEL).addItem(new ItemStorage(planks));
        complex.getItemHandlerCap().insertItem(0, planks, false);
        complex.getItemHandlerCap().insertItem(1, new ItemStack(AllItems.ANDESITE_ALLOY.get(), 2), false);
        // The stonemason takes the crafting boost and the smeltery the furnace boost.
        final AbstractBuilding mason = worker(colony, "stonemason");
        final AbstractBuilding smeltery = worker(colony, "smeltery");
        // Lit time 100 of a 1600 duration, cooking progress 50 of a 200 total time.
        final TestFurnace furnace = furnace(level, smeltery, 100, 1600, 50, 200);

        TestHost.tick(20);

        final List<String> lines = complex.statusLines().stream().map(c -> c.getString()).toList();
        assertEquals(S + "running", lines.get(0));
        // Exactly three section lines report running; the line list is the failure message.
        assertEquals(3, lines.stream().filter(l -> l.startsWith(S + "section_on_")).count(), String.valueOf(lines));
        // The last line counts the smeltery's single furnace.
        assertEquals(S + "furnaces[1]", lines.get(lines.size() - 1));
        assertEquals(1, complex.getItemHandlerCap().getStackInSlot(1).getCount(), "one alloy paid for the sections");
        // Having spent one of the two alloys, the complex has an open request for more.
        assertFalse(complex.getOpenRequestsOfType(-1, TypeToken.of(Stack.class)).isEmpty(), "more alloy asked for");
        assertEquals(59, furnace.cc$getCookingProgress(), "20 ticks at 30% cook 9 ticks ahead");
        // 100 + 5, where 5 is 25% of 20.
        assertEquals(105, furnace.cc$getLitTime(), "25% of 20 ticks of fuel back");
        // what AbstractEntityAICraftingMixin hands over for the mason's craft
        assertEquals(7, IndustryBuffs.craftingProgress(mason, 10));
        // The refund is a single copper ingot from the 3 copper and 2 flint, as matches also
        // compares counts.
        assertTrue(ItemStack.matches(new ItemStack(Items.COPPER_INGOT), IndustryBuffs.refund(mason, RECIPE)));
        // The smeltery gets no refund.
        assertTrue(IndustryBuffs.refund(smeltery, RECIPE).isEmpty(), "furnace users get no refund");

        // the rotation and remaining credit are saved: a reloaded complex with no alloy still runs its sections
        final var loaded = (BuildingIndustrialComplex) ModBuildingsCC.INDUSTRIAL_COMPLEX.get().produceBuilding(hut, colony);
        loaded.deserializeNBT(level.registryAccess(), complex.serializeNBT(level.registryAccess()));
        assertEquals(rm, loaded.getRotationMirror());
        // machineStep is called directly, without ticks, and must yield the same lines as the
        // original complex.
        loaded.machineStep(level);
        assertEquals(lines, loaded.statusLines().stream().map(c -> c.getString()).toList());
    }

    @Test
    void sectionsRunOnlyWhilePaidAndEnabled() {
        final IColony colony = TestHost.colony();
        final ServerLevel level = TestHost.level();
        final BlockPos hut = colony.getCenter();
        final BuildingIndustrialComplex complex = TestHost.building(colony, ModBuildingsCC.INDUSTRIAL_COMPLEX, hut, 1,
                RotationMirror.NONE);
        final AbstractBuilding mason = worker(colony, "stonemason");
        // Level-1 positions at the same hut with no rotation give the single press spot.
        final BlockPos press = IndustryDriver.Positions.of(1, hut, RotationMirror.NONE).presses().get(0);
        level.setBlock(press, AllBlocks.MECHANICAL_PRESS.getDefaultState(), 3);
        final KineticBlockEntity k = (KineticBlockEntity) level.getBlockEntity(press);
        // Speed 8 turns the press; no alloy has been paid yet.
        k.setSpeed(8);

        complex.machineStep(level);
        assertEquals(0, IndustryBuffs.levelFor(mason), "unpaid: nothing runs");
        // The missing payment shows as the parts problem line.
        assertTrue(complex.statusLines().stream().anyMatch(c -> c.getString().equals(S + "problem.parts")));
        // A single alloy is enough to start the section.
        complex.getItemHandlerCap().insertItem(0, new ItemStack(AllItems.ANDESITE_ALLOY.get()), false);
        complex.machineStep(level);
        assertEquals(1, IndustryBuffs.levelFor(mason));
        // A required speed of 16 above the press's 8 makes the press too slow.
        k.setMinimumRequiredSpeed(16);
        complex.machineStep(level);
        assertEquals(0, IndustryBuffs.levelFor(mason), "a press too slow stops its section");
        // With the speed rule cleared, switching the complex off alone must stop the section.
        k.setMinimumRequiredSpeed(0);
        complex.setEnabled(false);
        complex.machineStep(level);
        assertEquals(0, IndustryBuffs.levelFor(mason), "switched off");
        // The disabled line comes first.
        assertEquals(S + "disabled", complex.statusLines().get(0).getString());
    }

    @Test
    void reportsAgeOutAndTheBestLevelWins() {
        final IColony colony = TestHost.colony();
        // Report times are given relative to the level's current game time.
        final long now = TestHost.level().getGameTime();
        final AbstractBuilding mason = worker(colony, "stonemason");
        final BlockPos a = colony.getCenter(), b = a.east(20);
        final Set<IndustryRules.Section> workshop = EnumSet.of(IndustryRules.Section.WORKSHOP);
        // A report exactly STALE_TICKS old still counts.
        IndustryBuffs.report(colony, a, 2, workshop, now - IndustryBuffs.STALE_TICKS);
        assertEquals(2, IndustryBuffs.levelFor(mason), "still fresh at the limit");
        // One tick older does not, so the level stays 2.
        IndustryBuffs.report(colony, b, 4, workshop, now - IndustryBuffs.STALE_TICKS - 1);
        assertEquals(2, IndustryBuffs.levelFor(mason), "a stale report grants nothing");
        // A fresh level 4 at b beats the level 2 at a: the highest fresh report wins.
        IndustryBuffs.report(colony, b, 4, workshop, now);
        assertEquals(4, IndustryBuffs.levelFor(mason));
        assertEquals(10, IndustryBuffs.craftingProgress(worker(colony, "smeltery"), 10), "not a crafting section");
        // Forgetting b and re-reporting a with no sections leaves no workshop boost at all.
        IndustryBuffs.forget(colony, b);
        IndustryBuffs.report(colony, a, 2, Set.of(), now);
        // Without the workshop section crafting is unchanged and no refund is given.
        assertEquals(10, IndustryBuffs.craftingProgress(mason, 10));
        assertTrue(IndustryBuffs.refund(mason, RECIPE).isEmpty());
    }

    @Test
    void boostNeverFinishesACookNorOverfillsTheFuel() {
        final TestFurnace cold = new TestFurnace(BlockPos.ZERO, 0, 1600, 50, 200);
        // A furnace with no lit time is not boosted and its cooking progress stays 50.
        assertFalse(IndustryBuffs.boost(cold, 5, 20));
        assertEquals(50, cold.cc$getCookingProgress());
        // Lit 1598 of 1600, cooking 195 of 200.
        final TestFurnace nearlyDone = new TestFurnace(BlockPos.ZERO, 1598, 1600, 195, 200);
        assertTrue(IndustryBuffs.boost(nearlyDone, 5, 20));
        // The boost stops at 199, one short of the total, so the furnace's own tick still finishes
        // the cook.
        assertEquals(199, nearlyDone.cc$getCookingProgress());
        // The fuel is capped at the 1600 duration.
        assertEquals(1600, nearlyDone.cc$getLitTime());
        final TestFurnace idle = new TestFurnace(BlockPos.ZERO, 100, 1600, 0, 200);
        // Progress 0 means nothing is cooking.
        IndustryBuffs.boost(idle, 3, 20);
        assertEquals(0, idle.cc$getCookingProgress(), "nothing cooking, nothing advanced");
        // 1 hit at 50% still stays 1.
        assertEquals(1, IndustryRules.fasterProgress(1, 50), "a craft never drops below one hit");
        assertEquals(0, IndustryRules.extraCooking(20, 0));
        assertEquals(50, IndustryRules.speedPercent(7), "levels past the cap keep the cap");
    }

    /** A colony worker building of the given schematic, with a furnace list, as MineColonies' huts have. */
    private static AbstractBuilding worker(IColony colony, String schematic) {
        // The position is 40 blocks south plus the name's length, so the stonemason (10 letters)
        // at 50 and the smeltery (8) at 48 do not share a spot.
        final AbstractBuilding b = new AbstractBuilding(colony, colony.getCenter().south(40 + schematic.length())) {
            @Override
            public String getSchematicName() {
                return schematic;
            }
        };
        // The module's producer is set to BuildingModules.FURNACE so
        // getModule(BuildingModules.FURNACE) finds it.
        final FurnaceUserModule furnaces = new FurnaceUserModule();
        furnaces.setProducer(BuildingModules.FURNACE);
        b.registerModule(furnaces);
        // Adding the building to the colony's manager registers it with that colony.
        colony.getServerBuildingManager().addBuilding(b);
        return b;
    }

    private static TestFurnace furnace(ServerLevel level, AbstractBuilding user, int lit, int duration, int cook, int total) {
        // The furnace sits one block above the building's position.
        final BlockPos pos = user.getPosition().above();
        final TestFurnace f = new TestFurnace(pos, lit, duration, cook, total);
        level.setBlockEntity(f);
        // Listing the position in the building's furnace module links the furnace to that
        // building.
        user.getModule(BuildingModules.FURNACE).addFurnace(pos);
        return f;
    }

    /** A furnace carrying the accessor over the stand-in's real fields, as the applied mixin would. */
    static final class TestFurnace extends AbstractFurnaceBlockEntity implements AbstractFurnaceBlockEntityAccessor {
        TestFurnace(BlockPos pos, int lit, int duration, int cook, int total) {
            // The block entity type argument passed up is null.
            super(null, pos, Blocks.STONE_BRICKS.defaultBlockState());
            // The four values are written straight into the furnace's own fields through f.
            f("litTime", lit);
            f("litDuration", duration);
            f("cookingProgress", cook);
            f("cookingTotalTime", total);
        }

        /** Reads the field, or writes it when {@code value} is given. */
        private int f(String name, Integer value) {
            try {
                // The fields are declared on AbstractFurnaceBlockEntity, not on this class, so the
                // lookup names that class and setAccessible opens them.
                final Field f = AbstractFurnaceBlockEntity.class.getDeclaredField(name);
                f.setAccessible(true);
                if (value != null) f.setInt(this, value);
                // After a write the field is read back, so the returned value is always the stored
                // one.
                return f.getInt(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * litDuration and cookingTotalTime have getters only; lit time and cooking progress can
         * also be set.
         */
        public int cc$getLitTime() { return f("litTime", null); }
        public void cc$setLitTime(int v) { f("litTime", v); }
        public int cc$getLitDuration() { return f("litDuration", null); }
        public int cc$getCookingProgress() { return f("cookingProgress", null); }
        public void cc$setCookingProgress(int v) { f("cookingProgress", v); }
        public int cc$getCookingTotalTime() { return f("cookingTotalTime", null); }
    }
}

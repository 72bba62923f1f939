/*
 * Runs the factory courier office, a building with its own request resolver and a ledger of
 * carries, each holding a request token, a target position, an item count and a pending flag. Each
 * colony tick registers the resolver if the building lacks one, adopts the in-progress requests
 * assigned to it as pending carries, and hands every carry back to the request manager when no
 * courier is on duty. It then drops carries whose request is gone and raises a pickup request when
 * a deliveryman could take items away. The ledger also drives a keep rule that holds back matching
 * stock, and it is saved and loaded with the building's NBT.
 */
package com.albevo.building;

import com.albevo.AlbeVo;
import com.albevo.courier.OfficeResolver;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.DeliverymanAssignmentModule;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The factory courier's office. It owns a request resolver of its own and keeps a ledger of carries: the
 * requests it has taken up and not yet delivered. Every colony tick it makes sure its resolver is registered,
 * adopts open requests, drops stale carries and raises a pickup request when items can be taken away.
 *
 * The items sit in the office's own inventory. Items matching a carry's request are kept back from being
 * tidied away.
 */
public class BuildingFactoryCourier extends AbstractBuilding
{
    public static final String SCHEMATIC_NAME = "factorycourier";
    public static final int MAX_LEVEL = 3;
    /**
     * Key for the carry list in serializeNBT and deserializeNBT; changing it leaves carries saved
     * under the old key unread.
     */
    private static final String TAG_CARRIES = "albevoCarries";

    /**
     * @param request the colony request the items are carried for
     * @param factory the position of the requester the delivery goes to
     * @param count the item amount still to carry
     * @param pending adopted from an open request and not yet marked ready
     */
    public record Carry(IToken<?> request, BlockPos factory, int count, boolean pending)
    {
        /**
         * Shorthand for a ready carry, with pending false; addCarry and the no-carry path of ready
         * build carries through it.
         */
        public Carry(IToken<?> request, BlockPos factory, int count)
        {
            this(request, factory, count, false);
        }
    }

    /**
     * Ordered ledger holding at most one carry per request token, because every add first removes
     * the old one; carried and ready replace entries in place, so the order survives.
     */
    private final List<Carry> carries = new ArrayList<>();

    public BuildingFactoryCourier(IColony colony, BlockPos pos)
    {
        // After the base constructor, reserved() is put into keepX with the tuple (4096, false);
        // as a method reference it reads the live carry list each time it is tested, not a
        // snapshot.
        super(colony, pos);
        // don't tidy away what we're carrying.
        keepX.put(this::reserved, new Tuple<>(4096, false));
    }

    @Override
    @NotNull
    public String getSchematicName()
    {
        return SCHEMATIC_NAME;
    }

    public int getMaxBuildingLevel()
    {
        return MAX_LEVEL;
    }

    /**
     * The courier assigned here - null until a citizen takes the post.
     */
    @Nullable
    public ICitizenData courier()
    {
        // A building without a DeliverymanAssignmentModule yields null here, just as an empty post
        // does.
        final DeliverymanAssignmentModule work = getFirstModuleOccurance(DeliverymanAssignmentModule.class);
        return work == null ? null : work.getFirstCitizen();
    }

    /**
     * True when the office is built and has a courier assigned.
     */
    public boolean onDuty()
    {
        // onColonyTick uses this to choose between adopting requests and handing carries back.
        return isBuilt() && courier() != null;
    }

    public List<Carry> carries()
    {
        // Returns the live list itself; changes made through it skip markDirty, unlike the methods
        // below.
        return carries;
    }

    /**
     * Record a ready carry for a request, replacing any earlier one.
     */
    public void addCarry(final IToken<?> request, final BlockPos factory, final int count)
    {
        // Removing first keeps one carry per token; removeCarry marks the building dirty only when
        // it actually removed something.
        removeCarry(request);
        carries.add(new Carry(request, factory, count));
        markDirty();
    }

    /**
     * Record a pending carry for a request, replacing any earlier one.
     */
    public void addPending(final IToken<?> request, final BlockPos factory, final int count)
    {
        removeCarry(request);
        carries.add(new Carry(request, factory, count, true));
        markDirty();
    }

    /**
     * Mark the carry of a request ready, or record a new ready carry when the request has none.
     */
    public void ready(final IToken<?> request, final BlockPos factory, final int count)
    {
        // An existing carry keeps its own factory and count, so the arguments matter only on the
        // new-carry path; for example, a pending carry of 12 stays at 12 even when ready is called
        // with 5.
        for (int i = 0; i < carries.size(); i++)
        {
            final Carry carry = carries.get(i);
            if (carry.request().equals(request))
            {
                carries.set(i, new Carry(request, carry.factory(), carry.count(), false));
                markDirty();
                return;
            }
        }
        addCarry(request, factory, count);
    }

    /**
     * Lower the count of a request's carry by the amount carried, not below zero.
     */
    public void carried(final IToken<?> request, final int amount)
    {
        for (int i = 0; i < carries.size(); i++)
        {
            final Carry carry = carries.get(i);
            if (carry.request().equals(request))
            {
                // diminish in place, keeping the order.
                carries.set(i, new Carry(request, carry.factory(), Math.max(0, carry.count() - amount), carry.pending()));
                markDirty();
                return;
            }
        }
    }

    /**
     * Drop the carry of a request.
     */
    public void removeCarry(final IToken<?> request)
    {
        if (carries.removeIf(carry -> carry.request().equals(request)))
        {
            markDirty();
        }
    }

    /**
     * The deliverable behind a carry, or null when the request is gone from the manager.
     */
    @Nullable
    public IRequest<? extends IDeliverable> requestOf(final Carry carry)
    {
        // Looks the token up in the colony's request manager on every call, so a request removed
        // from the manager stops counting here at once. A request whose payload is not an
        // IDeliverable is treated like a missing one, which makes the unchecked cast safe to rely
        // on.
        final IRequest<?> request = getColony().getRequestManager().getRequestForToken(carry.request());
        return request != null && request.getRequest() instanceof IDeliverable deliverable
                 ? (IRequest<? extends IDeliverable>) request
                 : null;
    }

    /**
     * Is this stack spoken for by a carry already in flight?
     */
    private boolean reserved(final ItemStack stack)
    {
        // Empty stacks never count. Any carry whose request matches reserves the whole stack,
        // whatever the carry's count, and a carry whose request is gone reserves nothing.
        if (stack.isEmpty())
        {
            return false;
        }
        for (final Carry carry : carries)
        {
            final IRequest<? extends IDeliverable> request = requestOf(carry);
            if (request != null && request.getRequest().matches(stack))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * How much of a wanted stack is free in the office - stacks matching, minus what carries already claim.
     */
    public int available(final Predicate<ItemStack> wanted)
    {
        // With no item handler the result is 0, and the request manager is never consulted.
        final IItemHandler inv = getItemHandlerCap();
        if (inv == null)
        {
            return 0;
        }
        int have = 0;
        ItemStack sample = ItemStack.EMPTY;
        for (int i = 0; i < inv.getSlots(); i++)
        {
            final ItemStack stack = inv.getStackInSlot(i);
            if (!stack.isEmpty() && wanted.test(stack))
            {
                // Adds up the counts of every matching slot and remembers the last matching stack
                // as a sample for the claim check below.
                have += stack.getCount();
                sample = stack;
            }
        }
        if (have == 0)
        {
            return 0;
        }
        // Carries are charged only when their request matches the sample stack. Example: 40
        // matching items with matching carries of 15 and 30 give max(0, 40 - 45) = 0.
        int claimed = 0;
        for (final Carry carry : carries)
        {
            final IRequest<? extends IDeliverable> request = requestOf(carry);
            if (request != null && request.getRequest().matches(sample))
            {
                claimed += carry.count();
            }
        }
        return Math.max(0, have - claimed);
    }

    // ------------------------------------------------------------------------------------------ resolver

    @Override
    public ImmutableCollection<IRequestResolver<?>> createResolvers()
    {
        // Keeps the base resolvers and appends one OfficeResolver at the requester's location,
        // with a fresh token from the factory controller.
        final ImmutableList.Builder<IRequestResolver<?>> builder = ImmutableList.builder();
        builder.addAll(super.createResolvers());
        builder.add(new OfficeResolver(getRequester().getLocation(),
            getColony().getRequestManager().getFactoryController().getNewInstance(TypeConstants.ITOKEN)));
        return builder.build();
    }

    /**
     * Register the office's request resolver for this building when its registered resolvers lack one.
     */
    private void ensureResolver()
    {
        // Only a standard request manager exposes the provider, resolver and assignment stores
        // used below, so any other manager skips the check.
        if (!(getColony().getRequestManager() instanceof IStandardRequestManager manager))
        {
            return;
        }
        final Collection<IToken<?>> registered = manager.getProviderHandler().getRegisteredResolvers(this);
        if (registered.isEmpty())
        {
            // no resolvers registered for this building yet.
            return;
        }
        // Later ticks stop here once an OfficeResolver is among the building's tokens, so
        // registration happens only while one is missing.
        for (final IToken<?> token : registered)
        {
            if (manager.getResolverHandler().getResolver(token) instanceof OfficeResolver)
            {
                return;
            }
        }
        final OfficeResolver resolver = new OfficeResolver(getRequester().getLocation(),
            manager.getFactoryController().getNewInstance(TypeConstants.ITOKEN));
        // Registers the new resolver, then replaces the building's entry, keyed by getId(), with
        // an immutable list of the old tokens plus the new one, and marks the colony dirty.
        final IToken<?> token = manager.getResolverHandler().registerResolver(resolver);
        manager.getProviderResolverAssignmentDataStore().getAssignments().put(getId(),
            ImmutableList.<IToken<?>>builder().addAll(registered).add(token).build());
        getColony().markDirty();
        AlbeVo.LOGGER.info("Factory courier office at {}: added its request resolver", getPosition().toShortString());
    }

    // ------------------------------------------------------------------------------------------ the loop

    @Override
    public void onColonyTick(final IColony colony)
    {
        // The resolver is ensured before adoption reads its assignments. Adoption needs onDuty and
        // the hand-back needs its opposite, so at most one of them acts in a tick. Stale carries
        // are pruned afterwards, and the pickup step runs only for a built office.
        super.onColonyTick(colony);
        ensureResolver();
        adoptOpenRequests();
        if (!onDuty() && !carries.isEmpty())
        {
            handBack();
        }
        dropStaleCarries();
        if (!isBuilt())
        {
            return;
        }
        final int takeable = takeable();
        // A pickup request is raised only when something is takeable and no PICKUP request is
        // already open, so this tick never adds a second one while one is open.
        if (takeable > 0 && getOpenRequestsByRequestableType()
            .getOrDefault(TypeConstants.PICKUP, ImmutableList.of()).isEmpty())
        {
            createPickupRequest(takeable, false);
        }
    }

    /**
     * No courier on duty - hand every carry back to the request manager for reassignment.
     */
    private void handBack()
    {
        // Walks a snapshot of the ledger and passes an empty list as the second argument of every
        // reassignment.
        for (final Carry carry : new ArrayList<>(carries))
        {
            try
            {
                getColony().getRequestManager().reassignRequest(carry.request(), List.of());
            }
            catch (final RuntimeException e)
            {
                // A failed reassignment is logged and skipped, so the remaining carries are still
                // handed back; the ledger is cleared afterwards in every case.
                AlbeVo.LOGGER.warn("Factory courier office: could not hand back request {}", carry.request(), e);
            }
        }
        carries.clear();
        markDirty();
    }

    /**
     * Take up, as pending carries, every in-progress request assigned to the office's resolver that has no
     * carry yet.
     */
    private void adoptOpenRequests()
    {
        // Needs a courier on duty and a standard manager. Only requests assigned to
        // OfficeResolvers registered for this building are read, and each assignment collection is
        // copied before the walk.
        if (!onDuty() || !(getColony().getRequestManager() instanceof IStandardRequestManager manager))
        {
            return;
        }
        final Map<IToken<?>, Collection<IToken<?>>> assignments = manager.getRequestResolverRequestAssignmentDataStore().getAssignments();
        for (final IToken<?> token : manager.getProviderHandler().getRegisteredResolvers(this))
        {
            if (!(manager.getResolverHandler().getResolver(token) instanceof OfficeResolver))
            {
                continue;
            }
            for (final IToken<?> request : List.copyOf(assignments.getOrDefault(token, List.of())))
            {
                // Requests that already have a carry, pending or ready, are skipped, so an adopted
                // or reduced count is never overwritten.
                if (carries.stream().anyMatch(carry -> carry.request().equals(request)))
                {
                    continue;
                }
                final IRequest<?> record = manager.getRequestForToken(request);
                // Only IN_PROGRESS deliverables are adopted. The target is the requester's
                // in-dimension position and the count is the full requested amount; for example, a
                // request for 64 items becomes a pending carry of 64.
                if (record != null && record.getRequest() instanceof IDeliverable deliverable && record.getState() == RequestState.IN_PROGRESS)
                {
                    addPending(request, record.getRequester().getLocation().getInDimensionLocation(), deliverable.getCount());
                }
            }
        }
    }

    /**
     * Carries whose request the manager no longer knows - forget them.
     */
    private void dropStaleCarries()
    {
        // Removes through the iterator so the list can shrink during the walk, marking dirty once
        // per removed carry. A carry whose request is still known stays, even at count zero.
        final Iterator<Carry> iterator = carries.iterator();
        while (iterator.hasNext())
        {
            if (requestOf(iterator.next()) == null)
            {
                iterator.remove();
                markDirty();
            }
        }
    }

    /**
     * How many items in the office's inventory a deliveryman would take away right now. Zero means nothing
     * to fetch.
     */
    private int takeable()
    {
        // Asks the deliveryman logic, slot by slot, how much of each stack it would take. One
        // alreadyKept list is shared by all slots, and a negative answer counts as zero.
        final IItemHandler inv = getItemHandlerCap();
        if (inv == null)
        {
            return 0;
        }
        int takeable = 0;
        final List<ItemStorage> alreadyKept = new ArrayList<>();
        for (int i = 0; i < inv.getSlots(); i++)
        {
            final ItemStack stack = inv.getStackInSlot(i);
            if (!stack.isEmpty())
            {
                takeable += Math.max(0, EntityAIWorkDeliveryman.workerRequiresItem(this, stack, alreadyKept));
            }
        }
        return takeable;
    }

    // ------------------------------------------------------------------------------------------ persistence

    @Override
    public CompoundTag serializeNBT(final HolderLookup.Provider provider)
    {
        // Each carry is written as a compound holding the token, serialized through the factory
        // controller, the position packed into a long, the count and the pending flag. The list is
        // written even when it is empty.
        final CompoundTag compound = super.serializeNBT(provider);
        final ListTag list = new ListTag();
        for (final Carry carry : carries)
        {
            final CompoundTag tag = new CompoundTag();
            tag.put("Request", StandardFactoryController.getInstance().serializeTag(provider, carry.request()));
            tag.putLong("Factory", carry.factory().asLong());
            tag.putInt("Count", carry.count());
            tag.putBoolean("Pending", carry.pending());
            list.add(tag);
        }
        compound.put(TAG_CARRIES, list);

        return compound;
    }

    @Override
    public void deserializeNBT(final HolderLookup.Provider provider, final CompoundTag compound)
    {
        super.deserializeNBT(provider, compound);

        // Clearing first makes loading replace the ledger instead of appending to it. Missing
        // fields read as the tag defaults; for example, an absent Pending reads as false and an
        // absent Count as 0.
        carries.clear();
        for (final Tag raw : compound.getList(TAG_CARRIES, Tag.TAG_COMPOUND))
        {
            final CompoundTag tag = (CompoundTag) raw;
            try
            {
                final IToken<?> request = (IToken<?>) StandardFactoryController.getInstance()
                    .deserializeTag(provider, tag.getCompound("Request"));
                carries.add(new Carry(request, BlockPos.of(tag.getLong("Factory")), tag.getInt("Count"), tag.getBoolean("Pending")));
            }
            catch (final RuntimeException e)
            {
                // an unreadable request: drop the carry, keep the office.
                AlbeVo.LOGGER.warn("Factory courier office: dropped an unreadable carry", e);
            }
        }
    }
}

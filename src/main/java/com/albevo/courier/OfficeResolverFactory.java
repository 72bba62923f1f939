/*
 * Builds OfficeResolver objects for the request system's factory controller and converts them to
 * and from NBT and network buffers. A new resolver takes its location from the caller and a fresh
 * token from the controller. Both serialized forms store exactly those two values and rebuild the
 * resolver from them: the tag form finds them by key, and the buffer form relies on order, token
 * first and then location.
 */
package com.albevo.courier;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverFactory;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.constant.TypeConstants;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Serialization for {@link OfficeResolver}.
 */
public class OfficeResolverFactory implements IRequestResolverFactory<OfficeResolver>
{
    /**
     * Returned by getSerializationId, and is the number by which this factory is known to the
     * controller.
     */
    public static final short SERIALIZATION_ID = 21731;

    /**
     * Keys under which serialize writes the two parts and deserialize reads them back; the two
     * methods must use the same names for a saved resolver to be read back whole.
     */
    private static final String NBT_TOKEN    = "Token";
    private static final String NBT_LOCATION = "Location";

    @Override
    @NotNull
    public TypeToken<? extends OfficeResolver> getFactoryOutputType()
    {
        return TypeToken.of(OfficeResolver.class);
    }

    @Override
    @NotNull
    public TypeToken<? extends ILocation> getFactoryInputType()
    {
        return TypeConstants.ILOCATION;
    }

    @Override
    @NotNull
    public OfficeResolver getNewInstance(@NotNull final IFactoryController controller, @NotNull final ILocation input, @NotNull final Object... context)
    {
        // The location is kept as given, while the id is a new token made by the controller, so
        // every call yields a resolver with its own identity.
        return new OfficeResolver(input, controller.getNewInstance(TypeConstants.ITOKEN));
    }

    @Override
    @NotNull
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController controller, @NotNull final OfficeResolver object)
    {
        final CompoundTag compound = new CompoundTag();
        // Each part goes through the controller and becomes its own nested compound, so
        // deserialize can hand it back to the generic deserializeTag without knowing its concrete
        // type.
        compound.put(NBT_TOKEN, controller.serializeTag(provider, object.getId()));
        compound.put(NBT_LOCATION, controller.serializeTag(provider, object.getLocation()));
        return compound;
    }

    @Override
    @NotNull
    public OfficeResolver deserialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController controller, @NotNull final CompoundTag nbt)
    {
        // The parts are found by key here, so the order in which they are read does not matter,
        // unlike in the buffer form below.
        final IToken<?> token = controller.deserializeTag(provider, nbt.getCompound(NBT_TOKEN));
        final ILocation location = controller.deserializeTag(provider, nbt.getCompound(NBT_LOCATION));
        return new OfficeResolver(location, token);
    }

    @Override
    public void serialize(final IFactoryController controller, final OfficeResolver object, final RegistryFriendlyByteBuf packetBuffer)
    {
        // A buffer has no keys, so the token must be written before the location and read back in
        // that same order by the buffer deserialize.
        controller.serialize(packetBuffer, object.getId());
        controller.serialize(packetBuffer, object.getLocation());
    }

    @Override
    public OfficeResolver deserialize(final IFactoryController controller, final RegistryFriendlyByteBuf packetBuffer) throws Throwable
    {
        // The casts follow the write order above: the first value read is the token and the second
        // is the location.
        final IToken<?> token = (IToken<?>) controller.deserialize(packetBuffer);
        final ILocation location = (ILocation) controller.deserialize(packetBuffer);
        return new OfficeResolver(location, token);
    }

    @Override
    public short getSerializationId()
    {
        return SERIALIZATION_ID;
    }
}

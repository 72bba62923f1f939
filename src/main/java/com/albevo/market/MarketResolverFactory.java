/*
 * Builds MarketResolver instances for the request system and converts them to and from NBT and
 * network buffers. A new resolver gets its location from the caller and a fresh token from the
 * controller, and any extra context arguments are ignored. The saved and sent forms hold only the
 * resolver's id token and its location, and every read rebuilds the resolver from those two
 * values. In the buffer form the values carry no keys, so each deserialize must read them in
 * exactly the order its serialize wrote them.
 */
package com.albevo.market;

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

public class MarketResolverFactory implements IRequestResolverFactory<MarketResolver> {
    /**
     * Reported through getSerializationId, so it must stay the same for data already written with
     * it.
     */
    public static final short SERIALIZATION_ID = 21732;
    private static final String NBT_TOKEN = "Token";
    private static final String NBT_LOCATION = "Location";

    @Override
    @NotNull
    public TypeToken<? extends MarketResolver> getFactoryOutputType() {
        return TypeToken.of(MarketResolver.class);
    }

    @Override
    @NotNull
    public TypeToken<? extends ILocation> getFactoryInputType() {
        return TypeConstants.ILOCATION;
    }

    @Override
    @NotNull
    public MarketResolver getNewInstance(@NotNull IFactoryController controller, @NotNull ILocation location, @NotNull Object... context) {
        // The controller creates the token, so every new resolver gets its own id rather than one
        // derived from the location.
        return new MarketResolver(location, controller.getNewInstance(TypeConstants.ITOKEN));
    }

    @Override
    @NotNull
    public CompoundTag serialize(@NotNull HolderLookup.Provider provider, @NotNull IFactoryController controller, @NotNull MarketResolver resolver) {
        CompoundTag nbt = new CompoundTag();
        // The token and location are each wrapped as a nested compound under their own key, and
        // deserialize reads back the same two keys.
        nbt.put(NBT_TOKEN, controller.serializeTag(provider, resolver.getId()));
        nbt.put(NBT_LOCATION, controller.serializeTag(provider, resolver.getLocation()));
        return nbt;
    }

    @Override
    @NotNull
    public MarketResolver deserialize(@NotNull HolderLookup.Provider provider, @NotNull IFactoryController controller, @NotNull CompoundTag tag) {
        IToken<?> token = controller.deserializeTag(provider, tag.getCompound(NBT_TOKEN));
        ILocation location = controller.deserializeTag(provider, tag.getCompound(NBT_LOCATION));
        // The constructor takes the location first and the token second, the reverse of the order
        // in which they are stored.
        return new MarketResolver(location, token);
    }

    @Override
    public void serialize(IFactoryController controller, MarketResolver resolver, RegistryFriendlyByteBuf buffer) {
        // Token first, then location, with no keys; deserialize below relies on this order.
        controller.serialize(buffer, resolver.getId());
        controller.serialize(buffer, resolver.getLocation());
    }

    @Override
    public MarketResolver deserialize(IFactoryController controller, RegistryFriendlyByteBuf buffer) throws Throwable {
        // Reads mirror the write order above: token, then location. Swapping either side would
        // hand each value to the wrong variable.
        IToken<?> token = controller.deserialize(buffer);
        ILocation location = controller.deserialize(buffer);
        return new MarketResolver(location, token);
    }

    @Override
    public short getSerializationId() {
        return SERIALIZATION_ID;
    }
}

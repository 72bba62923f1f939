package com.minecolonies.api.colony.requestsystem.factory;

import com.google.common.reflect.TypeToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's IFactoryController: factories by output type and serialization id.
public interface IFactoryController {
    void registerNewFactory(IFactory<?, ?> factory);

    /** The factory making the given type (or the closest subtype), or null. Host-side look-up. */
    IFactory<?, ?> getFactoryForOutput(TypeToken<?> type);

    /** The factory with the given serialization id, or null. Host-side look-up. */
    IFactory<?, ?> getFactoryForId(short id);

    /** context[0], when present, is the factory's input; the rest is passed on as its context. */
    <OUTPUT> OUTPUT getNewInstance(TypeToken<? extends OUTPUT> type, Object... context);

    CompoundTag serializeTag(HolderLookup.Provider provider, Object object);

    <OUTPUT> OUTPUT deserializeTag(HolderLookup.Provider provider, CompoundTag tag);

    void serialize(RegistryFriendlyByteBuf buffer, Object object);

    <OUTPUT> OUTPUT deserialize(RegistryFriendlyByteBuf buffer) throws Throwable;
}

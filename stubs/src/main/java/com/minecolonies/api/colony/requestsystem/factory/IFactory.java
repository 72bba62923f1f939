package com.minecolonies.api.colony.requestsystem.factory;

import com.google.common.reflect.TypeToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

// Stand-in for MineColonies's IFactory: makes, saves and reads one kind of request-system object.
public interface IFactory<INPUT, OUTPUT> {
    TypeToken<? extends OUTPUT> getFactoryOutputType();

    TypeToken<? extends INPUT> getFactoryInputType();

    OUTPUT getNewInstance(IFactoryController controller, INPUT input, Object... context);

    CompoundTag serialize(HolderLookup.Provider provider, IFactoryController controller, OUTPUT output);

    OUTPUT deserialize(HolderLookup.Provider provider, IFactoryController controller, CompoundTag nbt);

    void serialize(IFactoryController controller, OUTPUT output, RegistryFriendlyByteBuf buffer);

    OUTPUT deserialize(IFactoryController controller, RegistryFriendlyByteBuf buffer) throws Throwable;

    short getSerializationId();
}

/*
 * Wraps one UUID, and equality and hash use only that UUID. The factory builds a token from a UUID
 * input or else a random one, and writes the UUID as its two 64-bit halves, most significant
 * first, both to NBT and to the network buffer.
 */
package com.minecolonies.core.colony.requestsystem.token;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.UUID;

// Stand-in for MineColonies's StandardToken: a UUID based token.
public final class StandardToken implements IToken<UUID> {
    private final UUID id;

    public StandardToken() {
        this(UUID.randomUUID());
    }

    public StandardToken(UUID id) {
        this.id = id;
    }

    @Override
    public UUID getIdentifier() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandardToken t && t.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "StandardToken{" + id + "}";
    }

    /** Makes, saves and reads tokens for the factory controller. */
    public static final class Factory implements IFactory<Object, StandardToken> {
        @Override
        public TypeToken<? extends StandardToken> getFactoryOutputType() {
            return TypeToken.of(StandardToken.class);
        }

        @Override
        public TypeToken<? extends Object> getFactoryInputType() {
            return TypeToken.of(Object.class);
        }

        @Override
        public StandardToken getNewInstance(IFactoryController controller, Object input, Object... context) {
            return input instanceof UUID u ? new StandardToken(u) : new StandardToken();
        }

        @Override
        public CompoundTag serialize(HolderLookup.Provider provider, IFactoryController controller, StandardToken token) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Msb", token.id.getMostSignificantBits());
            tag.putLong("Lsb", token.id.getLeastSignificantBits());
            return tag;
        }

        @Override
        public StandardToken deserialize(HolderLookup.Provider provider, IFactoryController controller, CompoundTag tag) {
            return new StandardToken(new UUID(tag.getLong("Msb"), tag.getLong("Lsb")));
        }

        @Override
        public void serialize(IFactoryController controller, StandardToken token, RegistryFriendlyByteBuf buffer) {
            buffer.writeLong(token.id.getMostSignificantBits());
            buffer.writeLong(token.id.getLeastSignificantBits());
        }

        @Override
        public StandardToken deserialize(IFactoryController controller, RegistryFriendlyByteBuf buffer) {
            return new StandardToken(new UUID(buffer.readLong(), buffer.readLong()));
        }

        @Override
        public short getSerializationId() {
            return 1;
        }
    }
}

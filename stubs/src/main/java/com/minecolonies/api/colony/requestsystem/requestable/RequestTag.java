package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Stand-in for MineColonies's RequestTag: a request for any item in an item tag.
public class RequestTag extends AbstractDeliverable {
    private final TagKey<Item> tag;

    public RequestTag(TagKey<Item> tag, int count) {
        this(tag, count, count);
    }

    public RequestTag(TagKey<Item> tag, int count, int minCount) {
        super(count, minCount);
        this.tag = tag;
    }

    public TagKey<Item> getTag() {
        return tag;
    }

    @Override
    public boolean matches(ItemStack stack) {
        return !stack.isEmpty() && stack.is(tag);
    }

    @Override
    public RequestTag copyWithCount(int newCount) {
        return new RequestTag(tag, newCount, Math.min(minCount, newCount));
    }
}

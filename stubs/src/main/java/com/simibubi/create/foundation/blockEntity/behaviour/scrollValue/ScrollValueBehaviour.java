package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.IntConsumer;

// Stand-in for Create's ScrollValueBehaviour: an int setting clamped to [min, max] with a change callback.
public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

    private int value;
    private int min = 0;
    private int max = 1;
    private IntConsumer callback = v -> {};

    public ScrollValueBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        value = Math.max(min, Math.min(max, value));
        return this;
    }

    public ScrollValueBehaviour withCallback(IntConsumer callback) {
        this.callback = callback;
        return this;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike Create's, a change here only runs the callback and does not mark the block entity
     * changed or sync it.
     */
    public void setValue(int value) {
        int v = Math.max(min, Math.min(max, value));
        if (v == this.value) return;
        this.value = v;
        callback.accept(v);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}

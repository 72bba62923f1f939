package com.simibubi.create.foundation.blockEntity.behaviour;

// Stand-in for Create's BehaviourType: identity key for a kind of behaviour.
public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    public BehaviourType() {
        this("");
    }

    public String getName() {
        return name;
    }
}

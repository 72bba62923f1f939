package com.simibubi.create.foundation.blockEntity.behaviour;

// Stand-in for Create's BlockEntityBehaviour: only what the mod calls.
public class BlockEntityBehaviour {
}

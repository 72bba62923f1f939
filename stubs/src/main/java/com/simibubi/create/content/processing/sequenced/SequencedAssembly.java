package com.simibubi.create.content.processing.sequenced;

import net.minecraft.resources.ResourceLocation;

// Stand-in for the data component Create puts on an item part-way through a sequenced assembly.
public record SequencedAssembly(ResourceLocation recipe, int step, float progress) {
}

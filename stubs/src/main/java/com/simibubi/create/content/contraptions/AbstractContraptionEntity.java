package com.simibubi.create.content.contraptions;

// Stand-in for Create's AbstractContraptionEntity: only what the mod calls.
public class AbstractContraptionEntity {
}

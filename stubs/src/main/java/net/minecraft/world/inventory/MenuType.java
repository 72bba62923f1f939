package net.minecraft.world.inventory;

// Stand-in for Minecraft's MenuType: the kind of an open container menu.
public class MenuType<T extends AbstractContainerMenu> {
}

package net.minecraft.network.chat;

// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translatable), without siblings.
public interface ComponentContents {
    /** The plain rendering of this content. */
    String render();
}

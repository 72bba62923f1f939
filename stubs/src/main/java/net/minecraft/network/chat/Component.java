package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

// Stand-in for Minecraft's Component: chat text made of own contents, a style and appended siblings.
public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** Own contents then every sibling, rendered plainly (see TranslatableContents). */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().render());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** A mutable deep copy. */
    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(getContents());
        m.setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}

package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /** Host-side: use Component.literal / translatable / empty. */
    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style s) {
        // This stub replaces the whole style, whereas Minecraft's withStyle(Style) merges the
        // given style over the current one and keeps the fields the given style leaves unset.
        this.style = s;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.style = style.applyFormats(formats);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style)
                && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }

    @Override
    public String toString() { return "Component{" + contents + ", " + style + ", siblings=" + siblings + "}"; }
}

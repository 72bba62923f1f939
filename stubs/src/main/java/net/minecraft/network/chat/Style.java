package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

// Stand-in for Minecraft's Style: an immutable colour plus format flags (bold, italic...).
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    /**
     * The colour is a ChatFormatting here; Minecraft's Style stores a TextColor, which getColor
     * returns and which can also hold any RGB value.
     */
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return formats.contains(ChatFormatting.BOLD); }
    public boolean isItalic() { return formats.contains(ChatFormatting.ITALIC); }
    public boolean isEmpty() { return this.equals(EMPTY); }

    /** A colour replaces the colour, a format is added, RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return new Style(f, formats);
        EnumSet<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new Style(color, s);
    }

    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && s.formats.equals(formats);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, formats); }

    @Override
    public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}

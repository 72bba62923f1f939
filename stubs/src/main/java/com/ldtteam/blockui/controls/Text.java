package com.ldtteam.blockui.controls;

// Stand-in for BlockUI's Text: a pane showing one or more lines of text.

import com.ldtteam.blockui.Pane;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Text extends Pane {
    private final List<Component> lines = new ArrayList<>();

    public void setText(final Component text) {
        lines.clear();
        lines.add(text);
    }

    public void setText(final List<MutableComponent> text) {
        lines.clear();
        lines.addAll(text);
    }

    /** The text, lines joined with a line break. */
    public Component getText() {
        if (lines.size() == 1) {
            return lines.get(0);
        }
        final MutableComponent out = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                out.append("\n");
            }
            out.append(lines.get(i));
        }
        return out;
    }
}

package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments. With no language files, it
// renders as the key, followed by the rendered arguments in brackets when there are any: "key[a, b]".
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public String render() {
        if (args.length == 0) return key;
        return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}

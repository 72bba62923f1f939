/*
 * Values live in the entries themselves and are filled by the host-side load methods, so reading
 * one needs no loaded config file.
 */
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Stand-in for NeoForge's ModConfigSpec: typed config entries with defaults and ranges; the host loads
// values from a plain TOML file ([sections] with key = value lines), resetting bad values to their defaults.
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Host-side: every entry of this spec, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Host-side: puts every entry back to its default. */
    public void resetToDefaults() {
        for (ConfigValue<?> value : values) {
            value.reset();
        }
    }

    /** Host-side: loads a TOML file; entries missing from it, or with a wrong type or out of range, get their defaults. */
    public void load(Path file) throws IOException {
        loadFrom(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** Host-side: like {@link #load(Path)}, from TOML text. */
    public void loadFrom(String toml) {
        Map<String, Object> parsed = parseToml(toml);
        for (ConfigValue<?> value : values) {
            String key = String.join(".", value.getPath());
            Object raw = parsed.get(key);
            if (raw == null) {
                value.reset();
            } else if (!value.accept(raw)) {
                LOGGER.warn("Config entry {} = {} is invalid; using default {}", key, raw, value.getDefault());
                value.reset();
            }
        }
    }

    /**
     * Understands only one-line key = value entries under [section] headers; an array or inline
     * table value is kept as its raw text, and a multi-line string is not joined.
     */
    static Map<String, Object> parseToml(String toml) {
        Map<String, Object> result = new HashMap<>();
        String section = "";
        for (String rawLine : toml.split("\\R")) {
            String line = stripComment(rawLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = unquote(line.substring(1, line.length() - 1).trim());
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = unquote(line.substring(0, eq).trim());
            String full = section.isEmpty() ? key : section + "." + key;
            result.put(full, parseValue(line.substring(eq + 1).trim()));
        }
        return result;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static Object parseValue(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        if (text.startsWith("\"")) {
            return unquote(text);
        }
        String number = text.replace("_", "");
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException ignored) {
            // not an integer
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException ignored) {
            return text;
        }
    }

    /**
     * Has no push or pop, unlike NeoForge's builder, so a section comes only from the dots in a
     * define path.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder() {
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max, comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String path) {
            return List.of(path.split("\\."));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String[] comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String[] comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        /**
         * Gives the default until a load sets a value, whereas NeoForge's ConfigValue.get throws
         * IllegalStateException before its config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        /**
         * Only changes this field, whereas NeoForge's set writes the value into the loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** Host-side: the comment lines given to the builder for this entry. */
        public String[] getComment() {
            return comment.clone();
        }

        void reset() {
            value = defaultValue;
        }

        /** Stores a raw loaded value if it has the right type and lies in range. */
        abstract boolean accept(Object raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) {
            super(path, defaultValue, comment);
        }

        @Override
        boolean accept(Object raw) {
            if (!(raw instanceof Boolean b)) {
                return false;
            }
            set(b);
            return true;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String[] comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accept(Object raw) {
            if (!(raw instanceof Long l) || l < min || l > max) {
                return false;
            }
            set(l.intValue());
            return true;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String[] comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accept(Object raw) {
            if (!(raw instanceof Number n)) {
                return false;
            }
            double d = n.doubleValue();
            if (Double.isNaN(d) || d < min || d > max) {
                return false;
            }
            set(d);
            return true;
        }
    }
}

package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

// Stand-in for Minecraft's GsonHelper: typed member reads that throw JsonSyntaxException when a required member is
// missing or of the wrong type, and answer the fallback when an optional one is missing.
public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement required(JsonObject o, String key, String type) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a " + type);
        return o.get(key);
    }

    public static String getAsString(JsonObject o, String key) {
        JsonElement e = required(o, key, "string");
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        return e.getAsString();
    }

    public static String getAsString(JsonObject o, String key, String fallback) {
        return o.has(key) ? getAsString(o, key) : fallback;
    }

    public static boolean getAsBoolean(JsonObject o, String key) {
        JsonElement e = required(o, key, "Boolean");
        // Demands a real JSON boolean; Minecraft's GsonHelper takes any primitive and lets Gson
        // convert it, so a string such as "true" passes there but throws here.
        if (!(e instanceof JsonPrimitive p && p.isBoolean())) {
            throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
        }
        return e.getAsBoolean();
    }

    public static boolean getAsBoolean(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? getAsBoolean(o, key) : fallback;
    }

    public static int getAsInt(JsonObject o, String key) {
        JsonElement e = required(o, key, "Int");
        if (!(e instanceof JsonPrimitive p && p.isNumber())) {
            throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + e);
        }
        return e.getAsInt();
    }

    public static int getAsInt(JsonObject o, String key, int fallback) {
        return o.has(key) ? getAsInt(o, key) : fallback;
    }

    public static JsonArray getAsJsonArray(JsonObject o, String key) {
        JsonElement e = required(o, key, "JsonArray");
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }

    public static JsonObject getAsJsonObject(JsonObject o, String key) {
        JsonElement e = required(o, key, "JsonObject");
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }
}

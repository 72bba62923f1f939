/*
 * A stack holds an item, a count and a patch of changed components; get reads the patch before the
 * item's defaults, and save and parse turn the patch into NBT and back.
 */
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

// Stand-in for Minecraft's ItemStack: an item, a count and the data components changed from the item's defaults.
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    /** Components changed from the item's defaults: a value, or null for a removed default. */
    private final Map<DataComponentType<?>, Object> patch;

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.patch = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to amount off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public int getMaxStackSize() {
        // Reads the item's field, so a MAX_STACK_SIZE component set on the stack has no effect in
        // this stub, unlike the game.
        return isEmpty() ? 64 : item.getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // Ignores the UNBREAKABLE component in this stub, where the game treats unbreakable items
        // as not damageable.
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.getMaxDamage();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.containsValue(item);
    }

    // ---- data components ----

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        if (patch.containsKey(type)) return (T) patch.get(type);
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    /** Sets a component and returns its old value; a null value removes it. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get((DataComponentType<?>) type);
        if (this == EMPTY) return old;
        if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        set((DataComponentType<Object>) (DataComponentType<?>) type, null);
        return old;
    }

    /** The components changed from the item's defaults (empty for a plain stack). */
    public Map<DataComponentType<?>, Object> getComponentsPatch() {
        return isEmpty() ? Map.of() : Collections.unmodifiableMap(patch);
    }

    public Component getHoverName() {
        // A CUSTOM_NAME component is ignored here, where the game shows a custom name first.
        return getItem().getName(this);
    }

    public Component getDisplayName() {
        // Uses plain brackets, with none of the game's rarity colour or hover tooltip.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    // ---- NBT: {id, count, components: {type id: value}} (values kept: tags, numbers, booleans, strings) ----

    /** Writes the stack into outputTag (a CompoundTag) and returns it; the stack must not be empty. */
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        patch.forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            // Values of other types are dropped, and removed defaults (null) are not written,
            // where the game encodes each component with its codec and writes removals as keys
            // prefixed with !.
            Tag t = value == null ? null : toTag(value);
            if (id != null && t != null) components.put(id.toString(), t);
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** An empty CompoundTag for an empty stack. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** The stack written by save, or empty when the tag names no known item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) return Optional.empty();
        ItemStack stack = new ItemStack(item.get(), c.contains("count") ? c.getInt("count") : 1);
        CompoundTag components = c.getCompound("components");
        for (String key : components.getAllKeys()) {
            ResourceLocation typeId = ResourceLocation.tryParse(key);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type != null) stack.patch.put(type, fromTag(components.get(key)));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static Tag toTag(Object v) {
        if (v instanceof Tag t) return t.copy();
        if (v instanceof Integer i) return IntTag.valueOf(i);
        if (v instanceof Long l) return LongTag.valueOf(l);
        if (v instanceof Double d) return DoubleTag.valueOf(d);
        if (v instanceof Boolean b) return ByteTag.valueOf((byte) (b ? 1 : 0));
        if (v instanceof String str) return StringTag.valueOf(str);
        return null;
    }

    private static Object fromTag(Tag t) {
        if (t instanceof IntTag i) return i.getAsInt();
        if (t instanceof LongTag l) return l.getAsLong();
        if (t instanceof DoubleTag d) return d.getAsDouble();
        if (t instanceof ByteTag b) return b.getAsByte() != 0;
        if (t instanceof StringTag str) return str.getAsString();
        return t.copy();
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

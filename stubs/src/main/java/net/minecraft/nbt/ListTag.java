package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Minecraft's ListTag: an ordered list of tags of one element type.
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override public byte getId() { return TAG_LIST; }

    public byte getElementType() { return type; }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        c.type = type;
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }

    @Override public String getAsString() { return toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    private void check(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type != TAG_END && !list.isEmpty() && t.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        }
        type = t.getId();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override
    public Tag set(int i, Tag t) {
        check(t);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        check(t);
        list.add(i, t);
    }

    /**
     * Emptying the list keeps the old element type here; the game's ListTag resets it to the end
     * type.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getInt(int i) {
        // Any number tag counts here, so a ShortTag holding 5 gives 5; the game's ListTag gives 0
        // unless the element is an IntTag.
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.toString(); }
}

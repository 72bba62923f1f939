package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's BlueprintUtil: blueprint <-> NBT (a plain format of this stand-in; a
// written blueprint reads back equal) and compressed stream output.

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlueprintUtil {
    private BlueprintUtil() {
    }

    public static CompoundTag writeBlueprintToNBT(final Blueprint bp) {
        final CompoundTag tag = new CompoundTag();
        tag.putShort("size_x", bp.getSizeX());
        tag.putShort("size_y", bp.getSizeY());
        tag.putShort("size_z", bp.getSizeZ());

        final ListTag palette = new ListTag();
        for (final BlockState state : bp.palette()) {
            palette.add(writeState(state));
        }
        tag.put("palette", palette);

        final int[] blocks = new int[bp.getSizeX() * bp.getSizeY() * bp.getSizeZ()];
        final short[][][] structure = bp.structure();
        final ListTag tiles = new ListTag();
        int i = 0;
        for (int y = 0; y < bp.getSizeY(); y++) {
            for (int z = 0; z < bp.getSizeZ(); z++) {
                for (int x = 0; x < bp.getSizeX(); x++) {
                    blocks[i++] = structure[y][z][x];
                    final CompoundTag te = bp.getTileEntities()[y][z][x];
                    if (te != null) {
                        final CompoundTag entry = xyz(new BlockPos(x, y, z));
                        entry.put("tag", te.copy());
                        tiles.add(entry);
                    }
                }
            }
        }
        tag.putIntArray("blocks", blocks);
        tag.put("tile_entities", tiles);

        final ListTag entities = new ListTag();
        if (bp.getEntities() != null) {
            for (final CompoundTag e : bp.getEntities()) {
                entities.add(e.copy());
            }
        }
        tag.put("entities", entities);

        tag.putString("name", bp.getName());
        tag.putString("file_name", bp.getFileName());
        tag.putString("pack_name", bp.getPackName());
        tag.put("architects", strings(bp.getArchitects() == null ? List.of() : List.of(bp.getArchitects())));
        tag.put("required_mods", strings(bp.getRequiredMods()));
        tag.put("primary_offset", xyz(bp.getPrimaryBlockOffset()));
        return tag;
    }

    public static Blueprint readBlueprintFromNBT(final CompoundTag tag, final HolderLookup.Provider registries) {
        final short sx = tag.getShort("size_x");
        final short sy = tag.getShort("size_y");
        final short sz = tag.getShort("size_z");

        final List<BlockState> palette = new ArrayList<>();
        final ListTag paletteTag = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(readState(paletteTag.getCompound(i)));
        }

        final int[] blocks = tag.getIntArray("blocks");
        final short[][][] structure = new short[sy][sz][sx];
        int i = 0;
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    structure[y][z][x] = i < blocks.length ? (short) blocks[i] : 0;
                    i++;
                }
            }
        }

        final CompoundTag[][][] tiles = new CompoundTag[sy][sz][sx];
        final ListTag tileList = tag.getList("tile_entities", Tag.TAG_COMPOUND);
        for (int t = 0; t < tileList.size(); t++) {
            final CompoundTag entry = tileList.getCompound(t);
            tiles[entry.getInt("y")][entry.getInt("z")][entry.getInt("x")] = entry.getCompound("tag");
        }

        final Blueprint bp = new Blueprint(sx, sy, sz, palette, structure, tiles, registries);
        final ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        final CompoundTag[] entities = new CompoundTag[entityList.size()];
        for (int e = 0; e < entities.length; e++) {
            entities[e] = entityList.getCompound(e);
        }
        bp.setEntities(entities);
        bp.setName(tag.getString("name"));
        bp.setFileName(tag.getString("file_name"));
        bp.setPackName(tag.getString("pack_name"));
        bp.setArchitects(readStrings(tag.getList("architects", Tag.TAG_COMPOUND)).toArray(new String[0]));
        bp.getRequiredMods().addAll(readStrings(tag.getList("required_mods", Tag.TAG_COMPOUND)));
        if (tag.contains("primary_offset")) {
            final CompoundTag o = tag.getCompound("primary_offset");
            bp.setCachePrimaryOffset(new BlockPos(o.getInt("x"), o.getInt("y"), o.getInt("z")));
        }
        return bp;
    }

    /** Writes the blueprint as compressed NBT, as blueprint files are stored. */
    public static void writeToStream(final OutputStream out, final Blueprint bp) throws IOException {
        NbtIo.writeCompressed(writeBlueprintToNBT(bp), out);
    }

    private static CompoundTag xyz(final BlockPos p) {
        final CompoundTag t = new CompoundTag();
        t.putInt("x", p.getX());
        t.putInt("y", p.getY());
        t.putInt("z", p.getZ());
        return t;
    }

    private static ListTag strings(final List<String> values) {
        final ListTag list = new ListTag();
        for (final String v : values) {
            final CompoundTag t = new CompoundTag();
            t.putString("v", v);
            list.add(t);
        }
        return list;
    }

    private static List<String> readStrings(final ListTag list) {
        final List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getCompound(i).getString("v"));
        }
        return out;
    }

    /** A state as its block id plus property names and values. */
    static CompoundTag writeState(final BlockState state) {
        final CompoundTag t = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        final CompoundTag props = new CompoundTag();
        for (final Property<?> p : state.getProperties()) {
            props.putString(p.getName(), valueName(state, p));
        }
        t.put("Properties", props);
        return t;
    }

    static BlockState readState(final CompoundTag t) {
        final Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(t.getString("Name")));
        BlockState state = block.defaultBlockState();
        final CompoundTag props = t.getCompound("Properties");
        for (final Property<?> p : state.getProperties()) {
            if (props.contains(p.getName())) {
                state = withValue(state, p, props.getString(p.getName()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(final BlockState state, final Property<T> p) {
        return p.getName(state.getValue(p));
    }

    private static <T extends Comparable<T>> BlockState withValue(final BlockState state, final Property<T> p, final String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}

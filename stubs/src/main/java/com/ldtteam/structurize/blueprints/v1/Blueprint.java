package com.ldtteam.structurize.blueprints.v1;

// Stand-in for Structurize's Blueprint: a box of block states (a palette plus palette indices per cell),
// block-entity tags and entity tags, all indexed [y][z][x], with its name, pack and file metadata.
// Cells never painted hold the substitution block ("leave the world as it is").

import com.ldtteam.structurize.api.RotationMirror;
import com.ldtteam.structurize.blocks.ModBlocks;
import com.ldtteam.structurize.util.BlockInfo;

import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Blueprint {
    private short sizeX;
    private short sizeY;
    private short sizeZ;
    private final List<BlockState> palette = new ArrayList<>();
    private short[][][] structure;
    private CompoundTag[][][] tileEntities;
    private CompoundTag[] entities = new CompoundTag[0];
    private final HolderLookup.Provider registries;
    private String name = "";
    private String fileName = "";
    private String packName = "";
    @Nullable
    private Path filePath;
    private String[] architects = new String[0];
    private final List<String> requiredMods = new ArrayList<>();
    @Nullable
    private BlockPos primaryOffset;

    public Blueprint(final short sizeX, final short sizeY, final short sizeZ, final HolderLookup.Provider registries) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.registries = registries;
        this.structure = new short[sizeY][sizeZ][sizeX];
        this.tileEntities = new CompoundTag[sizeY][sizeZ][sizeX];
        this.palette.add(ModBlocks.blockSubstitution.get().defaultBlockState());
    }

    /** Host-side: a blueprint from ready-made parts (used when reading NBT). */
    Blueprint(final short sizeX, final short sizeY, final short sizeZ, final List<BlockState> palette,
              final short[][][] structure, final CompoundTag[][][] tileEntities, final HolderLookup.Provider registries) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.registries = registries;
        this.palette.addAll(palette);
        this.structure = structure;
        this.tileEntities = tileEntities;
    }

    public short getSizeX() {
        return sizeX;
    }

    public short getSizeY() {
        return sizeY;
    }

    public short getSizeZ() {
        return sizeZ;
    }

    List<BlockState> palette() {
        return palette;
    }

    short[][][] structure() {
        return structure;
    }

    private boolean inside(final BlockPos pos) {
        return pos.getX() >= 0 && pos.getY() >= 0 && pos.getZ() >= 0
            && pos.getX() < sizeX && pos.getY() < sizeY && pos.getZ() < sizeZ;
    }

    /** The state at a local position, or null outside the box. */
    @Nullable
    public BlockState getBlockState(final BlockPos pos) {
        if (!inside(pos)) {
            return null;
        }
        return palette.get(structure[pos.getY()][pos.getZ()][pos.getX()]);
    }

    public void addBlockState(final BlockPos pos, final BlockState state) {
        if (!inside(pos)) {
            throw new IndexOutOfBoundsException(pos + " is outside the blueprint " + sizeX + "x" + sizeY + "x" + sizeZ);
        }
        int index = palette.indexOf(state);
        if (index < 0) {
            palette.add(state);
            index = palette.size() - 1;
        }
        structure[pos.getY()][pos.getZ()][pos.getX()] = (short) index;
    }

    public CompoundTag[][][] getTileEntities() {
        return tileEntities;
    }

    public CompoundTag[] getEntities() {
        return entities;
    }

    public void setEntities(final CompoundTag[] entities) {
        this.entities = entities == null ? new CompoundTag[0] : entities;
    }

    /** Every cell, in y, z, x order. */
    public List<BlockInfo> getBlockInfoAsList() {
        final List<BlockInfo> out = new ArrayList<>();
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    out.add(new BlockInfo(new BlockPos(x, y, z), palette.get(structure[y][z][x]), tileEntities[y][z][x]));
                }
            }
        }
        return out;
    }

    /** A live view by local position: look-ups read the current cell, iteration runs in y, z, x order. */
    public Map<BlockPos, BlockInfo> getBlockInfoAsMap() {
        return new AbstractMap<>() {
            @Override
            public BlockInfo get(final Object key) {
                if (!(key instanceof BlockPos pos) || !inside(pos)) {
                    return null;
                }
                return new BlockInfo(pos, getBlockState(pos), tileEntities[pos.getY()][pos.getZ()][pos.getX()]);
            }

            @Override
            public boolean containsKey(final Object key) {
                return key instanceof BlockPos pos && inside(pos);
            }

            @Override
            public int size() {
                return sizeX * sizeY * sizeZ;
            }

            @Override
            public Set<Entry<BlockPos, BlockInfo>> entrySet() {
                final Set<Entry<BlockPos, BlockInfo>> out = new LinkedHashSet<>();
                for (final BlockInfo info : getBlockInfoAsList()) {
                    out.add(new SimpleImmutableEntry<>(info.getPos(), info));
                }
                return out;
            }
        };
    }

    /**
     * The anchor: the offset set with setCachePrimaryOffset, else the first cell whose block-entity tag
     * carries blueprint data, else the bottom centre.
     */
    public BlockPos getPrimaryBlockOffset() {
        if (primaryOffset == null) {
            for (int y = 0; y < sizeY && primaryOffset == null; y++) {
                for (int z = 0; z < sizeZ && primaryOffset == null; z++) {
                    for (int x = 0; x < sizeX && primaryOffset == null; x++) {
                        if (tileEntities[y][z][x] != null && tileEntities[y][z][x].contains("blueprintDataProvider")) {
                            primaryOffset = new BlockPos(x, y, z);
                        }
                    }
                }
            }
            if (primaryOffset == null) {
                primaryOffset = new BlockPos(sizeX / 2, 0, sizeZ / 2);
            }
        }
        return primaryOffset;
    }

    public void setCachePrimaryOffset(final BlockPos offset) {
        this.primaryOffset = offset;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(final String packName) {
        this.packName = packName;
    }

    @Nullable
    public Path getFilePath() {
        return filePath;
    }

    public void setFilePath(final Path filePath) {
        this.filePath = filePath;
    }

    public String[] getArchitects() {
        return architects;
    }

    public void setArchitects(final String[] architects) {
        this.architects = architects;
    }

    /** The live, mutable list. */
    public List<String> getRequiredMods() {
        return requiredMods;
    }

    /**
     * Host-side: turns and mirrors this blueprint in place around its own box (states, block-entity tags and the
     * anchor; entity tags are kept as they are), so that local position p maps to
     * {@code anchorWorld - newPrimaryOffset + p} when placed.
     */
    public void rotateWithMirror(final RotationMirror rm) {
        // Entity tags stay untouched in this stub, whereas Structurize turns and mirrors the
        // blueprint's entities along with its blocks.
        if (rm == RotationMirror.NONE) {
            return;
        }
        // Corner images give the shift that brings the turned box back to 0..size-1.
        final BlockPos a = rm.applyToPos(new BlockPos(0, 0, 0));
        final BlockPos b = rm.applyToPos(new BlockPos(sizeX - 1, sizeY - 1, sizeZ - 1));
        final BlockPos shift = new BlockPos(-Math.min(a.getX(), b.getX()), 0, -Math.min(a.getZ(), b.getZ()));
        final short nx = (short) (Math.abs(b.getX() - a.getX()) + 1);
        final short nz = (short) (Math.abs(b.getZ() - a.getZ()) + 1);
        final short[][][] ns = new short[sizeY][nz][nx];
        final CompoundTag[][][] nt = new CompoundTag[sizeY][nz][nx];
        final List<BlockState> np = new ArrayList<>();
        for (final BlockState s : palette) {
            np.add(rm.applyToBlockState(s));
        }
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    final BlockPos p = rm.applyToPos(new BlockPos(x, y, z)).offset(shift);
                    ns[p.getY()][p.getZ()][p.getX()] = structure[y][z][x];
                    final CompoundTag tag = tileEntities[y][z][x];
                    if (tag != null) {
                        final CompoundTag copy = tag.copy();
                        copy.putInt("x", p.getX());
                        copy.putInt("y", p.getY());
                        copy.putInt("z", p.getZ());
                        nt[p.getY()][p.getZ()][p.getX()] = copy;
                    }
                }
            }
        }
        final BlockPos anchor = rm.applyToPos(getPrimaryBlockOffset()).offset(shift);
        palette.clear();
        palette.addAll(np);
        structure = ns;
        tileEntities = nt;
        sizeX = nx;
        sizeZ = nz;
        primaryOffset = anchor;
    }
}

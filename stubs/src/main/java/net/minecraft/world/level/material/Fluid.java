package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Stand-in for Minecraft's Fluid: a fluid kind (source or flowing) named by its id.
public class Fluid {
    private final ResourceLocation id;
    private final boolean source;
    private Fluid source0;
    private Fluid flowing0;

    /** Host-side: a fluid kind; pairs are linked by Fluids. */
    public Fluid(ResourceLocation id, boolean source) {
        this.id = id;
        this.source = source;
    }

    void link(Fluid source, Fluid flowing) {
        this.source0 = source;
        this.flowing0 = flowing;
    }

    public ResourceLocation id() {
        return id;
    }

    public Fluid getSource() {
        return source0 == null ? this : source0;
    }

    public Fluid getFlowing() {
        return flowing0 == null ? this : flowing0;
    }

    /** Same fluid, counting source and flowing as one. */
    public boolean isSame(Fluid other) {
        return other != null && getSource() == other.getSource();
    }

    public boolean isSource(FluidState state) {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.containsId(id);
    }

    public FluidState defaultFluidState() {
        return new FluidState(this, source ? 8 : 7);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

package net.minecraft.util.profiling;

// Stand-in for Minecraft's ProfilerFiller: timing sections; nothing is measured here.
public interface ProfilerFiller {
    /** Host-side: the profiler handed to reload listeners. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }
}

package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

// Stand-in for Minecraft's Minecraft (the client): only the local player, null while none is set.
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}

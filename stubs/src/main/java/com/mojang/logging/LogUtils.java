package com.mojang.logging;

// Stand-in for Mojang's LogUtils: only what the mod calls.
public class LogUtils {
}

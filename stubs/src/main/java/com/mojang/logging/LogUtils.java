package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Stand-in for Mojang's LogUtils: hands out an slf4j logger named after the calling class.
public class LogUtils {
    private LogUtils() {
    }

    public static Logger getLogger() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return LoggerFactory.getLogger(caller);
    }
}

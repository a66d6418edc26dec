package com.zipow.videobox.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting engine's error reporting, which is native and not here: it keeps each
 * reported error where the host's part can read it.
 */
public class ZmUtils {
    public static final List<String> reportedErrors = new CopyOnWriteArrayList<>();

    public static void reportError(String error) {
        reportedErrors.add(error);
    }
}

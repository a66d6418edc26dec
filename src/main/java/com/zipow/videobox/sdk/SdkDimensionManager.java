/*
 * A singleton map from a UI type to a width and height pair. setDimension stores the pair and
 * applyDimension applies it to a view.
 */
package com.zipow.videobox.sdk;

import android.view.View;

import java.util.EnumMap;
import java.util.Map;

/** Least sizes, in pixels, that the SDK user sets for the SDK's own views. */
public class SdkDimensionManager {
    private static final SdkDimensionManager instance = new SdkDimensionManager();
    private final Map<SDKDimensionUIType, int[]> dimensions = new EnumMap<>(SDKDimensionUIType.class);

    public static SdkDimensionManager getInstance() {
        return instance;
    }

    public void setDimension(SDKDimensionUIType type, int width, int height) {
        // A later call for the same type replaces the earlier size.
        dimensions.put(type, new int[]{width, height});
    }

    /** False when no size is set for the type. */
    public boolean applyDimension(SDKDimensionUIType type, View view) {
        int[] size = dimensions.get(type);
        if (size == null) {
            return false;
        }
        // Only minimums are set, so a view given 300 by 200 can still be 400 wide.
        view.setMinimumWidth(size[0]);
        view.setMinimumHeight(size[1]);
        return true;
    }
}

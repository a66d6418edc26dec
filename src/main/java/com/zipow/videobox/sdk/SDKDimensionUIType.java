/*
 * Keys for the view sizes kept by SdkDimensionManager; the disclaimer window is the only key.
 */
package com.zipow.videobox.sdk;

public enum SDKDimensionUIType {
    SDK_DIMENSION_UI_TYPE_DISCLAIMER_WINDOW
}

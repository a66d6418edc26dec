/*
 * Two feedback ratings: Good at ordinal zero, Bad at one.
 */
package us.zoom.sdk;

public enum ZoomSDKAICompanionQueryFeedbackType {
    Good,
    Bad
}

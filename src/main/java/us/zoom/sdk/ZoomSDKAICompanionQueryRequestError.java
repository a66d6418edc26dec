/*
 * Query request outcomes, with OK first and Unknown last.
 */
package us.zoom.sdk;

public enum ZoomSDKAICompanionQueryRequestError {
    OK,
    InvalidParam,
    SendFailed,
    WebUnAvailable,
    PermissionVerifyFailed,
    QueryRateLimitError,
    Unknown
}

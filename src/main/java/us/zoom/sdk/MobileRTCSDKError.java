/*
 * Three result codes, returned among others by the reminder handler's calls.
 */
package us.zoom.sdk;

public enum MobileRTCSDKError {
    SDKERR_SUCCESS,
    SDKERR_WRONG_USAGE,
    SDKERR_OTHER_ERROR
}

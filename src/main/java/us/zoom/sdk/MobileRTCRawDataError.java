/*
 * Two raw-data result constants, Success first at ordinal zero.
 */
package us.zoom.sdk;

public enum MobileRTCRawDataError {
    MobileRTCRawData_Success,
    MobileRTCRawData_WrongUsage
}

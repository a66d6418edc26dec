/*
 * Converts a native integer raw-data error code to the SDK enum by its ordinal position, and logs,
 * reports and returns WrongUsage for any code outside the enum's range.
 */
package us.zoom.internal;

import com.zipow.videobox.utils.ZmUtils;

import us.zoom.core.helper.ZoomLog;
import us.zoom.sdk.MobileRTCRawDataError;

public class ErrorCodeMapping {

   private static final String TAG = "ErrorCodeMapping";

    public static MobileRTCRawDataError  intToRawDataError(int code) {
        // Checking the range first keeps values()[code] from throwing: for example, -1, or a code
        // equal to the constant count, takes this branch.
        if(code < 0 || code >= MobileRTCRawDataError.values().length){
            ZoomLog.error(TAG, "mapping error:" + code);
            ZmUtils.reportError("mapping");
            return MobileRTCRawDataError.MobileRTCRawData_WrongUsage;
        }
        return MobileRTCRawDataError.values()[code];
    }
}

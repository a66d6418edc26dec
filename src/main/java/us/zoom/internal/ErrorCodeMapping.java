package us.zoom.internal;

import com.zipow.videobox.utils.ZmUtils;

import us.zoom.core.helper.ZoomLog;
import us.zoom.sdk.MobileRTCRawDataError;

public class ErrorCodeMapping {

   private static final String TAG = "ErrorCodeMapping";

    public static MobileRTCRawDataError  intToRawDataError(int i) {
        // Out-of-range codes are logged, reported and mapped to WrongUsage instead of indexing
        // past the enum.
        if(i < 0 || i >= MobileRTCRawDataError.values().length){
            ZoomLog.error(TAG, "mapping error:" + i);
            ZmUtils.reportError("mapping");
            return MobileRTCRawDataError.MobileRTCRawData_WrongUsage;
        }
        // The code is the constant's declaration index, so reordering MobileRTCRawDataError
        // changes every mapping.
        return MobileRTCRawDataError.values()[i];
    }
}

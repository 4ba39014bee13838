// Stand-in for the VeeR share SDK (com.velotech.sdk, not served): VeeR is not reachable here, so a share
// is refused.
package com.velotech.sdk.share;

import android.content.Context;
import android.util.Log;

public class VeeRSDK {
    public enum StereoType { Mono }

    /** Returns false: the photo was not handed to VeeR. */
    public static boolean sharePhotoToVeeR(Context context, String filePath, String title, StereoType stereoType,
                                           int horizontalFov, int verticalFov) {
        Log.w("VeeRSDK", "VeeR not reachable, not shared: " + filePath);
        return false;
    }
}

/*
 * Turns an option value into the payload sent for that option. For the image-quality option, the
 * value becomes the ev of an ImageQuality JSON string with iso and awb 0 and st 1000; other
 * options pass through unchanged.
 */
package com.sydalix.rhino.protocol;

import com.sydalix.common.util.StringUtil;

public class OptionValueConverter {
    private static final int OPTION_IMAGE_QUALITY = 55325;

    public static Object getPayload(int optionName, Object optionValue) {
        Object payload = optionValue;
        switch (optionName) {
            case OPTION_IMAGE_QUALITY:

                // ev stays 0 when the value is neither a String nor an Integer, for example null.
                int ev = 0;
                if (optionValue instanceof String) {
                    ev = StringUtil.stringToInt((String) optionValue);
                } else if (optionValue instanceof Integer) {
                    ev = (Integer) optionValue;
                }

                ImageQuality imageQuality = new ImageQuality(0, 0, ev, 1000);

                payload = imageQuality.toJsonString();

                break;
            default:
                break;
        }

        return payload;
    }
}

// Stand-in for ByteDance MetaSec (request-signing engine, not served): the engine is not present, so no
// manager is ever handed out (AwoMSManagerUtils.get answers null); this type only names it.
package com.bytedance.mobsec.metasec.ml;

import java.util.Map;

public interface AwoMSManager {
    void setBDDeviceID(String deviceId);

    void setInstallID(String installId);

    void report(String scene);

    Map<String, String> getFeatureHash(String url, byte[] body);
}

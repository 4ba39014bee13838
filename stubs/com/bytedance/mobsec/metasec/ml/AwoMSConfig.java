// Stand-in for ByteDance MetaSec (request-signing engine, not served): its settings.
package com.bytedance.mobsec.metasec.ml;

public class AwoMSConfig {
    final String sdkId;

    private AwoMSConfig(String sdkId) {
        this.sdkId = sdkId;
    }

    public static class Builder {
        private final String sdkId;

        /**
         * Keeps only sdkId and drops appId, license and every setter's value, which the real
         * builder keeps.
         */
        public Builder(String sdkId, String appId, String license) {
            this.sdkId = sdkId;
        }

        public Builder setBDDeviceID(String deviceId) {
            return this;
        }

        public Builder setClientType(int clientType) {
            return this;
        }

        public Builder setInstallID(String installId) {
            return this;
        }

        public AwoMSConfig build() {
            return new AwoMSConfig(sdkId);
        }
    }
}

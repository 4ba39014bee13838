// Stand-in for ByteDance AppLog (RangersAppLog, not served): settings of AppLog.init, kept as given.
package com.bytedance.applog;

/**
 * Keeps the settings given to AppLog.init, but only the app id can be read back, and this stub's
 * AppLog never uses the rest; the real AppLog applies them when it starts.
 */
public class InitConfig {
    private final String aid;
    private final String channel;
    private int uriConfig;
    private String version;
    private int versionCode;
    private boolean localTest, autoStart, abEnable, migrateEnabled, androidIdEnabled, operatorInfoEnabled,
            macEnable, gaidEnabled, oaidEnabled, imeiEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setVersion(String version) { this.version = version; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public void setLocalTest(boolean localTest) { this.localTest = localTest; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }
    public void setMigrateEnabled(boolean migrateEnabled) { this.migrateEnabled = migrateEnabled; }
    public void setAndroidIdEnabled(boolean androidIdEnabled) { this.androidIdEnabled = androidIdEnabled; }
    public void setOperatorInfoEnabled(boolean operatorInfoEnabled) { this.operatorInfoEnabled = operatorInfoEnabled; }
    public void setMacEnable(boolean macEnable) { this.macEnable = macEnable; }
    public void setGaidEnabled(boolean gaidEnabled) { this.gaidEnabled = gaidEnabled; }
    public void setOaidEnabled(boolean oaidEnabled) { this.oaidEnabled = oaidEnabled; }
    public void setImeiEnable(boolean imeiEnable) { this.imeiEnable = imeiEnable; }
}

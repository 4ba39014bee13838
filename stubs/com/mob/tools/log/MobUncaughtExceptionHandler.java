// Stand-in for MobSDK's crash handler (Mob service, not served): this stand-in never installs a handler.
package com.mob.tools.log;

public class MobUncaughtExceptionHandler {
    private static boolean disabled;

    public static void disable() {
        disabled = true;
    }
}

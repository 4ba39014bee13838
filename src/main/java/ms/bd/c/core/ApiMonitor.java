/*
 * Holds one process-wide monitor and a Timer that measures a request and reports it to that
 * monitor, while handle maps two integer codes onto initMonitor and reportEvent. Subclasses supply
 * initialization and the three report methods. Timer reports do nothing until setInstance has
 * installed a monitor, so callers may time requests before any monitor exists.
 */
package ms.bd.c.core;

import org.json.JSONObject;

public abstract class ApiMonitor extends HandlerRegistry.Handler {

    /**
     * Shared by every Timer; both accessors synchronize on the class, so a monitor set on one
     * thread is seen by Timers on others.
     */
    private static ApiMonitor sInstance;

    public static synchronized ApiMonitor getInstance(){
        return sInstance;
    }

    public static synchronized void setInstance(ApiMonitor monitor){
        sInstance = monitor;
    }

    public static class Timer{
        private String url;
        private String tag;
        private long startTime;
        private long duration;
        /**
         * begin must run before end or endSla, which read startTime and url. The tag field is only
         * ever set to null, so reports always receive null in their method argument.
         */
        public void begin(String url){
            this.url = url;
            this.tag = null;
            this.startTime = System.currentTimeMillis();
        }

        public void end(String tag, int statusCode){
            ApiMonitor monitor = getInstance();
            if(monitor == null){
                return;
            }
            // Duration is wall-clock milliseconds since begin; for example, begin at 1000 and end
            // at 1250 reports 250, with 1000 as the timestamp.
            duration = System.currentTimeMillis() - startTime;
            monitor.reportApiError(duration, startTime, url, this.tag, tag, statusCode, null);
        }

        public void endSla(String tag, int statusCode){
            ApiMonitor monitor = getInstance();
            if(monitor == null){
                return;
            }
            duration = System.currentTimeMillis() - startTime;
            monitor.reportSla(duration, startTime, url, this.tag, tag, statusCode, null);
        }
    }

    @Override
    public Object handle(int code, int intArg, long longArg, String strArg, Object object) throws Throwable {
        switch (code){
            // initialize the monitor from a JSON config string
            case 131073:
                // The string from Forwarder.call is returned only when initMonitor succeeds; a
                // null config or a failed init falls through to return null.
                if(strArg != null && initMonitor(strArg)){
                    return (String) Forwarder.call(16777217, 0, 0L, "", new byte[]{});
                }
                break;
            // report an event built from three JSON strings
            case 131074:
                String[] records = (String[])object;
                // The object must be a String array whose first three entries are JSON object
                // strings for category, metric and extra, in that order; a parse error propagates
                // as JSONException, which handle's throws clause allows.
                if(strArg != null && records != null && records.length != 0){
                    this.reportEvent(strArg, new JSONObject(records[0]), new JSONObject(records[1]), new JSONObject(records[2]));
                }
                break;
        }
        return null;
    }

    public abstract boolean initMonitor(String monitorConfig);

    public abstract void reportApiError(long duration, long timestamp, String url, String method, String errType, int errCode, JSONObject msg);

    public abstract void reportSla(long duration, long timestamp, String url, String method, String slaStatus, int errCode, JSONObject msg);

    public abstract void reportEvent(String eventId, JSONObject category, JSONObject metric, JSONObject extra);
}

// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// the analytics service is not reachable here, so events go to the log only.
package com.bytedance.android.openlive.broadcast.event;

import android.os.Bundle;
import android.util.Log;

public class DefaultEventReporter implements EventReporter {
    @Override
    public void report(String event, Bundle params) {
        Log.d("EventReporter", event + " " + params);
    }
}

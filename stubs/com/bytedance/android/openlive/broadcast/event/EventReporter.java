// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// receives the SDK's tracking events.
package com.bytedance.android.openlive.broadcast.event;

import android.os.Bundle;

public interface EventReporter {
    void report(String event, Bundle params);
}

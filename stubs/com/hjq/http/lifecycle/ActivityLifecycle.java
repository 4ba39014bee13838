/* Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not on Maven Central): ties a request
 * to an activity, whose end drops the result. */
package com.hjq.http.lifecycle;

import android.app.Activity;

public class ActivityLifecycle {

    private final Activity mActivity;

    public ActivityLifecycle(Activity activity) {
        mActivity = activity;
    }

    /** The result is still wanted: the activity exists and is not finishing. */
    public boolean isAlive() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }
}

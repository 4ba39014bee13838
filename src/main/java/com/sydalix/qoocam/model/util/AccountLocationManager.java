/*
 * One instance runs a single lookup at a time. startLoad replaces any earlier callback and wait,
 * tries the newest cached fix from the enabled providers, and otherwise asks for live updates with
 * a main-thread timeout. Whichever comes first, the listener or the timeout, calls stopUpdates,
 * which cancels the other, so the callback gets one answer.
 */
package com.sydalix.qoocam.model.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Finds where the phone is, for suggesting the user's address. The caller holds the location
 * permission. The latest known fix is used when there is one; otherwise one fix is awaited for
 * at most LOCATION_TIMEOUT_MS. Callbacks arrive on the main thread.
 */
public class AccountLocationManager {

    private static final long LOCATION_TIMEOUT_MS = 15000;

    public interface AddressCallback {
        void onGetLocation(Location location);

        void onFailed();
    }

    /**
     * Bound to the main looper, so the timeout runs on the same thread as the location updates.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private AddressCallback mAddressCallback;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates stop before the result is reported, so only the first fix reaches the
            // callback.
            stopUpdates();
            if (mAddressCallback != null) {
                mAddressCallback.onGetLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = () -> {
        stopUpdates();
        if (mAddressCallback != null) {
            mAddressCallback.onFailed();
        }
    };

    public void startLoad(Context context, AddressCallback callback) {
        mAddressCallback = callback;
        // Cancels any lookup still pending from an earlier call before starting over.
        stopUpdates();
        // The application context is used, so the service reference does not hold on to the
        // caller's context.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            callback.onFailed();
            return;
        }
        try {
            List<String> providers = mLocationManager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // The fix with the newest time wins across providers; a cached fix is reported at
                // once, before startLoad returns.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                callback.onGetLocation(best);
                return;
            }
            // The network provider is preferred over GPS; if neither is enabled, the lookup fails
            // at once.
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER
                    : providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                callback.onFailed();
                return;
            }
            // Zero minimum time and distance ask for updates with no interval or distance
            // threshold, so the first available fix is delivered.
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            mHandler.postDelayed(mTimeout, LOCATION_TIMEOUT_MS);
        } catch (SecurityException e) {
            callback.onFailed();
        }
    }

    /**
     * Stops waiting for a fix and forgets the callback.
     */
    public void clearAddressCallback() {
        mAddressCallback = null;
        stopUpdates();
    }

    private void stopUpdates() {
        mHandler.removeCallbacks(mTimeout);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}

/*
 * Keeps one process-wide instance that listens for device location fixes and forwards each fix to
 * the connected camera through setGps. A fix comes either from a provider's last known location at
 * registration or from the listener. Both paths go through setLocation, which caches the fix and
 * calls setGpsForCamera. The mGpsSwitch flag pairs openGps or initGps with closeGps, so the
 * listener is registered at most once. Static fields at the end hold per-file values that GPSUtil
 * writes while reading EXIF.
 */
package com.sydalix.qoocam.model.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.PermissionUtil;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;

import java.util.List;

public class LocationUtils {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static LocationUtils uniqueInstance;
    private String locationProvider = null;
    /**
     * The context from the first getInstance call; contexts passed in later calls are ignored.
     */
    private Context mContext;
    private LocationManager locationManager;
    private Location location = null;
    private String TAG = LocationUtils.class.getSimpleName();
    /**
     * Minimum interval in milliseconds (1000 = one second) and minimum distance in metres (0 =
     * report regardless of movement) passed to requestLocationUpdates.
     */
    private long mLocationUpdateTimes = 1000;
    private long mLocationDistance = 0;

    private LocationUtils(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationUtils getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (LocationUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * True while locationListener is registered; it prevents registering twice and removing when
     * nothing is registered.
     */
    private boolean mGpsSwitch = false;

    /**
     * Only onLocationChanged has an effect; the status callbacks call showToast, whose body is
     * empty.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

            showToast("gps 提供发生变化");

        }

        @Override
        public void onProviderEnabled(String s) {
            showToast("gps 设备已打开");
        }

        @Override
        public void onProviderDisabled(String s) {
            showToast("gps 设备已关闭");
        }

        @Override
        public void onLocationChanged(Location l) {
            LogU.i(TAG, "location-gps onLocationChanged:");

            l.getAccuracy();
            setLocation(l);

        }
    };

    private void initLocationManager() {
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果gps可用，供应商设定为GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果GPS不可用，而network可以用，供应商设置为network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    /**
     * Caches the fix so that showLocation returns it, then pushes it to the camera.
     */
    private void setLocation(Location l) {
        location = l;
        String currentPosition = "纬度：" + l.getLatitude() + "经度：" + l.getLongitude();
        Log.d(TAG, currentPosition);
        showToast(currentPosition);
        if (location != null) {
            setGpsForCamera();
        }
    }

    /**
     * Registers only if location permission is held, nothing is registered yet, and checkOpenGps
     * reports a connected camera that supports GPS.
     */
    public void openGps(){


        if (PermissionUtil.checkLocationPermissions(mContext) == false)
            return;

        if (mGpsSwitch == false && checkOpenGps() == true) {

            registerLocationUpdatesListener();
            mGpsSwitch = true;
        }

    }

    /**
     * Like openGps but without the camera check, so listening can start before a camera connects.
     */
    public void initGps(){


        if (PermissionUtil.checkLocationPermissions(mContext) == false)
            return;

        if (mGpsSwitch == false) {
            registerLocationUpdatesListener();
            mGpsSwitch = true;
        }

    }

    /**
     * Unregisters and clears the switch so that a later openGps or initGps registers again.
     */
    public void closeGps() {
        if (mGpsSwitch == true) {
            removeLocationUpdatesListener();
            mGpsSwitch = false;
        }

    }
    private void registerLocationUpdatesListener() {
        LogU.i(TAG, "registerLocationUpdatesListener");

            LogU.i(TAG, "checkSelfPermission");

            // Adopts the first enabled provider that has a last known location as locationProvider
            // and forwards that fix at once. Each lookup overwrites the location field, so it is
            // null after the loop if no provider had a fix.
            List<String> list = locationManager.getProviders(true);
            for (int i = 0; i < list.size(); i++) {
                location = this.locationManager.getLastKnownLocation(list.get(i));
                LogU.i(TAG, "location-gps providers.get(i):"+list.get(i) +" ,location:" +(location==null));

                if (location != null) {
                    //若存在最后已知位置 那么选该供应商刷新
                    locationProvider = list.get(i);
                    setLocation(location);
                    break;

                }
            }
            // locationProvider is null here when no provider had a fix, since
            // removeLocationUpdatesListener clears it; in that case the best enabled provider for
            // fine accuracy is requested instead.
            if (locationProvider != null) {//按照最小时间和最小距离刷新位置
                LogU.i(TAG, "location-gps locationProvider:" + locationProvider);
                // Without an explicit Looper, requestLocationUpdates delivers callbacks on the
                // calling thread's Looper, so this must run on a thread that has one.
                locationManager.requestLocationUpdates(locationProvider, mLocationUpdateTimes, mLocationDistance, locationListener);
            } else { //没有可用供应商时选择最佳供应商

                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = locationManager.getBestProvider(criteria, true);
                LogU.i(TAG, "location-gps provider:" + provider);
                if (provider != null) {
                    locationProvider = provider;
                    locationManager.requestLocationUpdates(provider, mLocationUpdateTimes, mLocationDistance, locationListener);
                }
            }

    }

    /**
     * Returns the last cached fix, which is null before any fix arrives.
     */
    public Location showLocation() {
            return location;
    }

    private void removeLocationUpdatesListener() {
        // On API 23 and later, with neither fine nor coarse location permission, this returns
        // without removing the listener or clearing locationProvider.
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (locationManager != null) {
            // removeUpdates runs only when a provider was requested; locationProvider is then
            // cleared so that the next registration picks a provider afresh.
            if (locationProvider != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationProvider = null;
        }
    }

    /**
     * Sends the cached coordinates when the saved GPS setting is on. With the setting off or no
     * fix, 65535 is sent for both latitude and longitude. Nothing is sent unless checkOpenGps
     * passes and a camera object exists.
     */
    public void setGpsForCamera() {
        double mLatitude = 65535;
        double mLongitude = 65535;
        boolean isGpsLocation = SettingSharedPreferences.readGpsSwitch();
        if (location != null && isGpsLocation){
            mLatitude = location.getLatitude(); // 纬度
            mLongitude = location.getLongitude(); // 经度

            LogU.i(TAG, "location-gps setGpsForCamera mLatitude:" + mLatitude);

        }
        LogU.i(TAG, "location-gps setGpsForCamera location not null:" + (location!= null)+ ",isGpsLocation="+isGpsLocation+",mLatitude="+mLatitude+",mLongitude="+mLongitude);


        if (checkOpenGps() == true) {
            LogU.i(TAG, "checkOpenGps setLocation");
            ICamera mCamera = CameraManager.getInstance().getCamera();
            if (mCamera != null) {
                mCamera.setGps(mLatitude, mLongitude, new ICommandCallBack() {
                    @Override
                    public void onResult(int i, float v, Object o) {
                        LogU.i(TAG, "set code:" + i + ",result:" + o.toString());
                    }
                });
            }
        }

    }


    /**
     * True only when the camera is connected and its reported functions include GPS support.
     */
    private boolean checkOpenGps() {

        boolean isSupportGPS = GlobalCameraParameter.getInstance().getSupportFunction().supportGPS;
        boolean check = CameraManager.getInstance().checkCameraConnect() == true && isSupportGPS == true;
        LogU.i(TAG, "checkOpenGps=" + check+",isSupportGPS="+isSupportGPS);

        return check;
    }

    private void showToast(String s) {
    }

    //判断是否可以获得GPS
    public boolean canGetGps() {
        boolean hasPermission = KdPermissionUtil.Companion.getPermission().checkPermission(mContext, KdPermissionUtil.Companion.getPERMISSIONS_LOCATION());
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean canGetGps = false;
        // Either provider counts, and the result also requires the location permission reported by
        // KdPermissionUtil.
        if (networkProviderEnabled || gpsProviderEnabled) {
            canGetGps = true;
        }
        return (hasPermission && canGetGps);
    }

    /**
     * These are static, so each value is shared across the process rather than held by the
     * singleton.
     */
    public static double mCurUploadPhotoLongitude = 0;
    public static double mCurUploadPhotoLatitude = 0;
    public static long mCurUploadPhotoTime = 0;
    /**
     * Shot time in epoch seconds from the last file GPSUtil read that had a date tag; 0 when that
     * date could not be parsed.
     */
    public static long mCurFileShootTime = 0;
    /**
     * Set by GPSUtil.getLongitudeLatitudeByFile: true when the last file read had all four GPS
     * tags.
     */
    public static boolean mExistGpsInfo = false;

}

/*
 * Tracks whether the app is in the foreground by counting started and stopped activities through
 * lifecycle callbacks, and reacts to each change. On coming to the foreground it reports the room
 * to the socket and may have the preview helper recheck the camera connection. On going to the
 * background it reports that too, and may disconnect the camera when no download or firmware
 * upgrade is running. A download listener set up in the constructor disconnects the camera once
 * all downloads finish if the app is still in the background. A USB receiver turns the most
 * recently created activity upside down when a device of type 260 is attached, and back when it is
 * detached. The callbacks and the receiver act only after register is called with the Application.
 */
package com.sydalix.qoocam.ui.view.viewutil;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import com.sydalix.camera.ICamera;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.util.UsbUtil;
import com.sydalix.qoocam.ui.presenter.activity.connect.FirmwareUpgradeManagerNew;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SplashActivity;
import com.sydalix.qoocam.ui.view.activity.home.LiveDeploymentActivity;
import com.sydalix.qoocam.ui.view.activity.home.StartCameraPreview;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.activity.thirdparty.TrdPartyAccountsViewActivity;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.socket.SocketManager;

import java.lang.ref.WeakReference;

public class AppFrontBackHelper {
    /**
     * Weak reference to the most recently created activity, so this helper does not keep that
     * activity alive; changeActivityDirection reads it.
     */
    private WeakReference<Activity>		mActivityRef = null ;
    /**
     * Becomes true when the first activity starts and false once the last one stops; the download
     * listener reads it to tell whether the app is in the background.
     */
    private boolean isFront = true;
    /**
     * Preview helper cached for startCameraPreviewActivity; onFront sets the two together and
     * onActivityDestroyed clears them together.
     */
    private StartCameraPreview startCameraPreview;
    private Activity startCameraPreviewActivity;

    public  AppFrontBackHelper() {
        isFront = true;
        registerDownloadListener();
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Number of activities started but not yet stopped. Going from 0 to 1 marks the return to
        // the foreground and going from 1 to 0 marks the move to the background, so switching
        // between activities inside the app triggers neither.
        private int activityStartCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount++;
            LogU.d("onActivityStarted screen activityStartCount "+activityStartCount);
            if (activityStartCount == 1) {
                //从后台到前台
                isFront = true;
                // The room notice is sent only when both the other user id and the room id are
                // non-empty; any exception is printed and does not stop the rest of the
                // transition.
                try {
                    if (!CurrentUser.getInstance().getOtherUserId().isEmpty()
                            && !CurrentUser.getInstance().getRoomId().isEmpty()) {
                        SocketManager.getInstance().sendFront(CurrentUser.getInstance().getRoomId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Splash and Wi-Fi selection screens skip the foreground handling, and so does the
                // case that checkNotBindDouyin rejects.
                if (!filterEvents(activity)) {
                    if (checkNotBindDouyin(activity)) {
                        onFront(activity);
                    }
                }
                // Reset after the check so that the platform binding value affects only this one
                // return to the foreground.
                Constants.currBindLivePlatform = -1;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount --;
            if (activityStartCount == 0) {
                isFront = false;
                try {
                    if (!CurrentUser.getInstance().getOtherUserId().isEmpty()
                            && !CurrentUser.getInstance().getRoomId().isEmpty()) {
                        SocketManager.getInstance().sendBackGround(CurrentUser.getInstance().getRoomId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same binding check decides whether onBack may disconnect the camera.
                if (checkNotBindDouyin(activity)) {
                    onBack();
                }
                // While a live stream is on, the platform state is cached as the app goes to the
                // background.
                if (LiveManager.getInstance().isLiveOn()) {
                    LiveManager.getInstance().cacheOnPausePlatform();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Dropping the cached helper here keeps it from outliving its activity; the next
            // onFront builds a new one.
            if (activity == startCameraPreviewActivity) {
                startCameraPreview = null;
                startCameraPreviewActivity = null;
            }
        }
    };

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        registerUsbReceiver(application);
    }

    public void unRegister(Application application) {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void registerUsbReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbReceiver, filter);

    }

    /**
     * Returns false only when currBindLivePlatform is 2 and the activity is a
     * LiveDeploymentActivity or TrdPartyAccountsViewActivity; any other value or activity gives
     * true.
     */
    private boolean checkNotBindDouyin(Activity activity) {
        return !(Constants.currBindLivePlatform == 2
                &&(activity instanceof LiveDeploymentActivity||activity instanceof TrdPartyAccountsViewActivity));
    }

    /**
     * Acts on the camera only when it is not connected. If the SSID gives a camera type of 0 or
     * more that differs from the current type while a PreviewActivityNew is on top, it returns at
     * once and also skips the country code update. For types 257 and 261 it asks the preview
     * helper to recheck the connection.
     */
    private void onFront(Activity activity) {
        if (!CameraManager.getInstance().checkCameraConnect()) {
            int type = CameraManager.getInstance().getCameraType();
            int cameraTypeBySSID = APConnectManager.getInstance().getCameraTypeBySSID();

            if (cameraTypeBySSID >= 0 && type != cameraTypeBySSID) {
                if (activity instanceof PreviewActivityNew) {
                    return;
                }
            }

            // The preview helper is created lazily on the activity that needs it, and it is
            // kept for later foreground transitions on that same activity until it is destroyed.
            if(type == 257 || type == 261) {
                if (startCameraPreview == null || startCameraPreviewActivity != activity) {
                    startCameraPreview = new StartCameraPreview(activity);
                    startCameraPreviewActivity = activity;
                }
                startCameraPreview.checkCameraConnect(false);
            }
        }
        LiveManager.getInstance().updateCountryCode();
    }

    private void onBack() {
        isFront = false;
        // Disconnects the current camera and clears the cached camera file list, but only when
        // checkDisconnectCamera allows it.
        if (checkDisconnectCamera()) {
            Log.d("devlog", "disConnect");
            ICamera camera = CameraManager.getInstance().getCurCamera();
            if (null != camera) {
                camera.disConnect();
            }
            FileManager.getInstance().clearListCameraFile();
        }
    }

    /**
     * True only for camera type 257 or 261 when the download queue size is below 1, nothing is
     * downloading and no firmware upgrade is running. For example, one queued file keeps the
     * camera connected, and the download listener may disconnect it later.
     */
    private boolean checkDisconnectCamera() {
        boolean isConnectOldCamera = false;
        int type = CameraManager.getInstance().getCameraType();
        if (type == 257
                || CameraManager.getInstance().getCameraType() == 261) {
            isConnectOldCamera = (DownLoadManager.getInstance().getDownloadFileSize() < 1)
                    && (!DownLoadManager.getInstance().isDownloading());
            isConnectOldCamera = isConnectOldCamera && !FirmwareUpgradeManagerNew.isFirmwareUpgrading;
        }
        return isConnectOldCamera;
    }

    private void registerDownloadListener() {
        DownLoadManager.getInstance().registerDownloadStateListener(new DownLoadManager.IDownLoadListener() {
            @Override
            public void onDownLoadStateChange(String s, DownloadWorker.DOWNLOAD_STATE down_state) {
                LogU.d("screen state " + down_state);
                // Covers the case onBack skipped: when all downloads finish while the app is in
                // the background and a type 257 camera is still connected, that camera is
                // disconnected.
                if (down_state == DownloadWorker.DOWNLOAD_STATE.ALL_FINISH) {
                    if (!isFront && CameraManager.getInstance().checkCameraConnect()
                            && CameraManager.getInstance().getCameraType() == 257) {
                        //disConnect camera
                        ICamera camera = CameraManager.getInstance().getCamera();
                        camera.disConnect();
                    }

                }
            }

            @Override
            public void onProgressChanged(String fileName, int percent) {
            }
        });
    }

    private boolean filterEvents(Activity activity) {
        return activity != null && (activity instanceof SplashActivity || activity instanceof SelectWifiActivity);
    }

    private void changeActivityDirection(int requestedOrientation) {
        // Applies the orientation only to the last created activity, and only if that activity
        // still exists and is not destroyed.
        if (mActivityRef != null && mActivityRef.get() != null) {
            Activity a = mActivityRef.get();
            if (a != null && !a.isDestroyed()) {
                a.setRequestedOrientation(requestedOrientation);
            }
        }
    }

    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // The camera type comes from the device carried in the intent. Only type 260 changes
            // orientation: reverse portrait on attach and portrait on detach.
            int type = UsbUtil.getCameraTypeByUsbDevice(usbDevice);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if(type == 260){
                    changeActivityDirection(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if(type == 260) {
                    changeActivityDirection(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };
}

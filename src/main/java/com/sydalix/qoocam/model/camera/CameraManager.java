/*
 * Owns the app's single current camera: it creates a camera object of the selected type on demand,
 * wires it to an internal event dispatcher, and passes camera events on to registered listeners.
 * The call order is initContext, then optionally setCameraType, then getCamera to build the
 * instance and connectCamera to connect it. Several paths clear the shared current camera: a type
 * change, destroyCamera, and event 22 arriving through the dispatcher. After it is cleared, the
 * next getCamera builds a fresh instance of the current type.
 */
package com.sydalix.qoocam.model.camera;

import android.content.Context;
import android.text.TextUtils;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.camera.connect.bean.WifiModeBean;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.model.media.manage.UnicornFileInfoConverter;
import com.sydalix.qoocam.model.media.manage.XemeFileInfoConverter;
import com.sydalix.rhino.camera.RhinoCamera;
import com.sydalix.unicorn.camera.EgoCamera;
import com.sydalix.unicorn.camera.TcpCamera;
import com.sydalix.unicorn.camera.UsbCamera;
import com.sydalix.xeme.camera.XEMECamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraManager {

    /**
     * Camera type ids accepted by setCameraType and switched on in getCamera.
     */
    public final static int UNICORN_CAMERA_USB = 0x100;

    public final static int UNICORN_CAMERA_WIFI = 0x101;

    public final static int XEME_CAMERA = 0x102;
    
    public final static int TIGER_CAMERA = 0x103;
    
    public final static int RHINO_CAMERA = 0x104;
    
    public final static int EGO_CAMERA = 0x105;

    
    private static CameraManager mCameraManager;

    /**
     * Must be set through initContext before getCamera, getWifiMode or the dispatcher's GPS
     * handling use it.
     */
    private static Context mContext;

    private ICamera mCurCamera = null;

    /**
     * Wi-Fi Unicorn is the type used until setCameraType changes it.
     */
    private int mCameraType = UNICORN_CAMERA_WIFI;

    /**
     * Guards camera creation in getCamera.
     */
    private Object lock = new Object();


    private List<ICameraEventCallBack> mlistEventCallBack = new CopyOnWriteArrayList<>();
    
    /**
     * Each event goes first to all registered listeners and only then to the manager's own
     * handling. As a result, listeners see event 22 while getCurCamera still returns the old
     * camera.
     */
    private ICameraEventCallBack mEventCallBack = (eventId, data) -> {
        for (ICameraEventCallBack callback : mlistEventCallBack) {
            callback.eventNotify(eventId, data);
        }
        switch (eventId) {
            case 22:
                // camera gone: drop the current instance
                if (GlobalCameraParameter.getInstance().getSupportFunction().supportGPS) {
                    LocationUtils.getInstance(mContext).closeGps();
                }
                mCurCamera = null;
                break;
            // Unlike event 22, this disconnects the camera but keeps the instance, so a later
            // getCamera returns the same object.
            case 37:
                if (GlobalCameraParameter.getInstance().getSupportFunction().supportGPS) {
            	   LocationUtils.getInstance(mContext).closeGps();
                }
                if(mCurCamera!=null){
                	 mCurCamera.disConnect();
                }
                break;
            case 36:
            	// Only raises a flag on APConnectManager; the current camera is left as it is.
            	APConnectManager.getInstance().setNeedChangeCamera(true);
            	break;
            default:
                break;
        }
    };

    private CameraManager() {

    }

    public void setCameraType(int type) {
        // Setting the same type does nothing. A different type disconnects and drops the current
        // camera, so the next getCamera creates one of the new type.
        if (type != this.mCameraType) {
            mCameraType = type;
            if (mCurCamera != null) {
                mCurCamera.disConnect();
                mCurCamera = null;
            }
        }
    }

    public int getCameraType() {
        return mCameraType;
    }

    public static void initContext(Context context) {
        mContext = context;
    }

    public static CameraManager getInstance() {
        if ((mCameraManager) == null) {
            mCameraManager = new CameraManager();
        }
        return mCameraManager;
    }

    /**
     * @return true if connected.
     */
    public boolean checkCameraConnect() {
        // False both when no camera has been created yet and when the existing one reports it is
        // not connected.
        boolean flag = mCurCamera != null && mCurCamera.isConnect() == true;
        LogU.d(" checkCameraConnect " + flag);
        return flag;
    }

    public void destroyCamera() {
        // Drops the reference without calling disConnect.
        if (mCurCamera != null) {
            mCurCamera = null;
        }
    }

    /**
     * Unlike getCamera, this never creates a camera and may return null.
     */
    public ICamera getCurCamera() {
        return mCurCamera;
    }

    public ICamera getCamera() {

        if (mCurCamera == null) {
            // Double-checked creation: the lock lets only one caller build the camera, and the
            // inner null check stops a second build after the first caller releases the lock.
            synchronized (lock) {
                if (mCurCamera == null) {
                    switch (mCameraType) {
                        case UNICORN_CAMERA_WIFI:
                            // Wi-Fi and Ego cameras take their address and connection mode from
                            // getWifiMode at creation time, so a later change to those settings
                            // needs a new instance.
                            WifiModeBean wifiMode = getWifiMode();
                            mCurCamera = new TcpCamera(
                                    mContext, wifiMode.iP, wifiMode.wifiConnectMode);
                            break;
                        case UNICORN_CAMERA_USB:
                            mCurCamera = new UsbCamera(mContext);
                            break;
                        // XEME, Tiger and any unrecognised type id all produce an XEMECamera.
                        case XEME_CAMERA:
                        case TIGER_CAMERA:
                        default:
                            mCurCamera = new XEMECamera(
                                    mContext);
                            break;
                        case RHINO_CAMERA:
                        	mCurCamera = new RhinoCamera(
                                    mContext);
                            break;
                        case EGO_CAMERA:
                            WifiModeBean wifiModeEgo = getWifiMode();
                            mCurCamera = new EgoCamera(
                                    mContext, wifiModeEgo.iP, wifiModeEgo.wifiConnectMode);
                            break;                            
                    }

                    setupCamera(mCurCamera);
                }
            }
        }
        LogU.d("mCameraType" + mCameraType + " mCurCamera " + mCurCamera);
        return mCurCamera;
    }

    /**
     * Get connect mode
     */
    private WifiModeBean getWifiMode() {
        // Picks the camera address in a fixed order. Remote control enabled gives the
        // remote-control IP with mode 102; otherwise station mode enabled gives the station-mode
        // IP with mode 101; failing both, the gateway is used. With remote control enabled but an
        // invalid IP, station settings are never consulted, and the gateway is used with the
        // bean's initial mode.
        WifiModeBean mWifiModeBean = new WifiModeBean();

        GlobalSetting mGlobalSetting = GlobalSetting.getInstance();

        if (mGlobalSetting.isRemoteControlEnable()) {
            if (NetworkUtil.isIP(mGlobalSetting.getRemoteControlIp())) {
                mWifiModeBean.iP = mGlobalSetting.getRemoteControlIp();
                mWifiModeBean.wifiConnectMode = 102;
            }

        } else {
            if (mGlobalSetting.isStaModeEnable()
                    && NetworkUtil.isIP(mGlobalSetting.getCameraStaIp())) {
                mWifiModeBean.iP = mGlobalSetting.getCameraStaIp();
                mWifiModeBean.wifiConnectMode = 101;
            }
        }

        // fall back to the gateway of the current network
        if (TextUtils.isEmpty(mWifiModeBean.iP)) {
            mWifiModeBean.iP = NetworkUtil.getGatewayIp(mContext);
        }

        return mWifiModeBean;
    }

    /**
     * Setup some after create Camera:setEventCallBack,setFileInfoConverter...
     */
    private void setupCamera(ICamera cameraUnicorn) {
        // Events from the camera go to the internal dispatcher, not directly to listeners.
        cameraUnicorn.setEventCallBack(mEventCallBack);
        // Only instances of the unicorn Camera class and of XEMECamera get a file info converter;
        // any other class gets none from this method.
        if (cameraUnicorn instanceof com.sydalix.unicorn.camera.Camera) {
            cameraUnicorn.setFileInfoConverter(new UnicornFileInfoConverter());
        } else if (cameraUnicorn instanceof XEMECamera) {
            cameraUnicorn.setFileInfoConverter(new XemeFileInfoConverter());
        }
    }

    /**
     * getCamera must have been called first; with no current camera, mCurCamera is null and this
     * throws NullPointerException.
     */
    public void connectCamera(ICameraConnectCallBack mCostumConnectCallBack) {
        mCurCamera.connect(mCostumConnectCallBack);
    }

    public void registerCameraEventCallBack(ICameraEventCallBack callback) {
        // Duplicate registrations are ignored. The list is copy-on-write, so it may be changed
        // while an event is being delivered.
        if (!mlistEventCallBack.contains(callback)) {
            mlistEventCallBack.add(callback);
        }
    }

    public void unregisterCameraEventCallBack(ICameraEventCallBack callback) {
        mlistEventCallBack.remove(callback);
    }
    

}

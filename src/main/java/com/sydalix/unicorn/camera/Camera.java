/*
 * Drives a networked or USB camera by turning each app-level request into a Command and queueing
 * it on a command manager, with results delivered through ICommandCallBack. The nested connection
 * helper runs the connect sequence through its Handler: get device info, then the supported-option
 * lists, then the camera state, and only then report success. Reaching the connected state starts
 * a heartbeat, and any disconnect event stops it. Camera-wide flags live in the static
 * PresetTable.mConfig map, which the constructor clears and the connect sequence fills in. Uploads
 * and firmware transfers pause the heartbeat, and their completion, failure or stop paths restart
 * it.
 */
package com.sydalix.unicorn.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.GetInfo;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.bean.LensParams;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.AppConstant;
import com.sydalix.common.crash.DateUtil;
import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.StringUtil;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.unicorn.adapter.PresetTable;
import com.sydalix.unicorn.adapter.UnicornAdapter;
import com.sydalix.unicorn.adapter.UnicornParameterManager;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.download.DownloadProxyFile;
import com.sydalix.unicorn.osc.action.Action;
import com.sydalix.unicorn.osc.file.FileEntity;
import com.sydalix.unicorn.osc.file.FileManager;
import com.sydalix.unicorn.osc.file.response.DownloadProxyFileResponse;
import com.sydalix.unicorn.osc.heartbeat.Heartbeat;
import com.sydalix.unicorn.osc.info.Info;
import com.sydalix.unicorn.osc.preview.Preview;
import com.sydalix.unicorn.osc.setting.Option;
import com.sydalix.unicorn.osc.state.State;
import com.sydalix.unicorn.player.ImagePlayBackPlayer;
import com.sydalix.unicorn.player.USbMediaPlayerImpl;
import com.sydalix.unicorn.upgrade.UpgradeImpl;
import com.sydalix.unicorn.upgrade.UploadBottomLogo;
import com.sydalix.unicorn.upgrade.UploadFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subclasses have to assign mCommandManager, because connect and every command method queue
 * through it and this class never sets it.
 */
public abstract class Camera implements ICamera {
	/**
	 * Runs the staged connect sequence on its Handler. The three flags make each later stage get
	 * requested only once per connect, even if a stage's callback fires more than once.
	 */
	protected class ConnectCamera {
		private final static int MSG_HANDSHAKE = 100;
		private final static int MSG_CAMERA_STATE = 101;
		private final static int MSG_GET_SUPPORTLIST = 102;
		/**
		 * Upper bound checked in handShake before each attempt. Because the counter is
		 * post-incremented, attempts made with counts 0 through 10 proceed and the call that sees
		 * 11 gives up, so 11 requests in all.
		 */
		private final static int MAX_TRY_COUNT = 10;
		private ICameraConnectCallBack mCallBack = null;
		private volatile boolean mHandshakeSuccess = false;
		private volatile boolean mGetSupportList = false;
		private volatile boolean mGetCameraState = false;
		private volatile int mCurTryCount = 0;
		/**
		 * The no-argument Handler binds to the Looper of the thread that builds this object, which
		 * is the thread calling Camera.connect. Every stage of the sequence runs on that thread.
		 */
		Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_HANDSHAKE:
					handShake();
					break;
				case MSG_GET_SUPPORTLIST:
					getAllSupportList();
					break;
				case MSG_CAMERA_STATE:
					getCameraState();
					break;
				default:
					break;
				}
			}
		};

		public ConnectCamera(ICameraConnectCallBack callBack) {
			this.mCallBack = callBack;
		}

		/**
		 * Resets the retry count and all stage flags so a fresh ConnectCamera can restart the
		 * sequence. It also clears the outer disconnect request, which handShake checks.
		 */
		protected void connect() {
			mIsCallDisconnect = false;
			mCurTryCount = 0;
			mHandshakeSuccess = false;
			mGetSupportList = false;
			mGetCameraState = false;
			mHandler.sendEmptyMessage(MSG_HANDSHAKE);
		}

		/**
		 * Final stage. A camera that reports it is shooting in capture mode 10 is refused and
		 * disconnected. Any other successful reply sets the camera name and clock, then fires
		 * EVENT_CONNECTED, which starts the heartbeat, before telling the caller it succeeded.
		 */
		private void getCameraState() {
			getState(new ICommandCallBack() {

				@Override
				public void onResult(int type, float fps, Object data) {
					if (type >= 0) {
						if(data instanceof StateItem){
							StateItem stateItem = (StateItem)data;
							if(stateItem.isShooting &&stateItem.captureMode == 10){
								eventNotify(KDEvent.EVENT_DISCONNECT, "");
								mCallBack.cameraConnectFailure("");
								disConnect();
								return;
							}
						}
						initCameraInfo();
						eventNotify(KDEvent.EVENT_CONNECTED, "");
						mCallBack.cameraConnectSuccess();
					} else {
						eventNotify(KDEvent.EVENT_DISCONNECT, "");
						mCallBack.cameraConnectFailure("");
					}
				}
			});
		}


		/**
		 * A failed reply before the first success re-queues MSG_HANDSHAKE at once, with no delay.
		 * A non-empty working-state model from the camera ends the attempt with that text as the
		 * failure message. That path closes the command manager directly, so mIsCallDisconnect
		 * stays false.
		 */
		private void handShake() {
			// Gives up after too many attempts or when a disconnect was requested
			if (mCurTryCount++ > MAX_TRY_COUNT || mIsCallDisconnect) {
				eventNotify(KDEvent.EVENT_MUST_AUTO_DISCONNECT, "");
				mCallBack.cameraConnectFailure("");
				return;
			}
			getInfo(new ICommandCallBack() {
				@Override
				public void onResult(int type, float fps, Object data) {
					if (type >= 0) {
						mCurTryCount = 0;
						mHandshakeSuccess = true;
						if(data != null && data instanceof DeviceInfoItem ){
							DeviceInfoItem deviceInfoItem = (DeviceInfoItem)data;
							if(!deviceInfoItem.getWorkingStateModel().isEmpty()){
								mCallBack.cameraConnectFailure(deviceInfoItem.getWorkingStateModel());
								mCommandManager.disConnect();
								return;
							}
						}
						// Drops any queued retry so a late failure reply cannot start another
						// handshake after this success.
						if (mHandler.hasMessages(MSG_HANDSHAKE)) {
							mHandler.removeMessages(MSG_HANDSHAKE);
						}
						setCameraConfigformInfo();
						// The flag stops a repeated success reply from requesting the support
						// lists a second time.
						if (!mGetSupportList) {
							mGetSupportList = true;
							if (mHandler.hasMessages(MSG_GET_SUPPORTLIST))
								mHandler.removeMessages(MSG_GET_SUPPORTLIST);
							mHandler.sendEmptyMessage(MSG_GET_SUPPORTLIST);
						}
					} else {
						if (!mHandshakeSuccess) {
							if (mHandler.hasMessages(MSG_HANDSHAKE)) {
								mHandler.removeMessages(MSG_HANDSHAKE);
							}
							mHandler.sendEmptyMessage(MSG_HANDSHAKE);
						}
					}
				}
			});
		}

		/**
		 * Picks the shoot-mode table from the device info. Serials starting with "QE" get the
		 * panda table plus live-stream capability flags. Models containing "EGO" get the EGO
		 * table, and everything else gets the unicorn table. The two flags at the end are written
		 * for every device.
		 */
		private void setCameraConfigformInfo() {
			DeviceInfoItem deviceInfo = getInfo();
			if (deviceInfo.serialNumber != null
					&& getInfo().serialNumber.startsWith("QE")) {
				PresetTable.mConfig.put("key_panda_camera" ,
						true);
				PresetTable.mConfig.put("shoot_mode",
						PresetTable.PANDA_SHOOT_MODE);
				PresetTable.mConfig.put("key_live_10_bit",
                        deviceInfo.live10Bit);
				PresetTable.mConfig.put("key_live_180_pro",
                        deviceInfo.live180Pro);
                PresetTable.mConfig.put("set_live_bottom_logo",
                        deviceInfo.supportSetLiveBottomLogo);
                PresetTable.mConfig.put("live_encoder_changeable",
                        deviceInfo.supportLiveEncoderChangeable);
			}  else if(!TextUtils.isEmpty(deviceInfo.getModel())  &&  deviceInfo.getModel().contains("EGO")){
			    PresetTable.mConfig.put("shoot_mode",
                        PresetTable.EGO_SHOOT_MODE);
            } else {
                PresetTable.mConfig.put("shoot_mode",
                        PresetTable.UNICORN_SHOOT_MODE);
            }
            PresetTable.mConfig.put("switch_mode_change_preview",
                    deviceInfo.supportSwitchModeChangePreview);
            PresetTable.mConfig.put("key_sta_mode",
                    deviceInfo.supportStaMode);

		}

		private void initCameraInfo() {
			setCameraName();
			setCameraDate();
		}

		/**
		 * Uses at most the first 11 characters of the serial number. For example, a 14-character
		 * serial keeps only its first 11.
		 */
		protected void setCameraName() {
			String cameraName = mInfo.getInfo().getSerialNumber();
			if (cameraName.length() > 11) {
				cameraName = cameraName.substring(0, 11);
			}
			setName(cameraName);
		}

        /**
         * Subtracting the zone and DST offsets shifts the calendar fields to UTC, then the local
         * offset text is appended. At +08:00, a local 20:15:00 is formatted as 12:15:00+08:00. An
         * empty offset string falls back to "+08:00".
         */
        public String getEgoDate(){
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.MILLISECOND,  -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)));
            String tempDate = DateFormat.format("yyyy':'MM':'dd' 'kk':'mm':'ss'", c).toString();
            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            Log.d("camlog", " offsetFromUtc2   " + com.sydalix.common.crash.DateUtil.getTimeZone(Long.valueOf(tz.getOffset(now.getTime()))));
            String strTimeZone = DateUtil.getTimeZone((long) tz.getOffset(now.getTime()));
            if(strTimeZone.isEmpty())
            {
                strTimeZone = "+08:00";
            }
            tempDate += strTimeZone;
            Log.d("camlog", "tempDate:      " + tempDate);
            Log.d("camlog", "strTimeZone:      " + strTimeZone);
            return tempDate;
        }

        /**
         * Formats the device's local wall-clock time as "yyyy:MM:dd HH:mm:ss" and appends the
         * fixed suffix "+0:00".
         */
        public String getDate(){
            long currentTimeMillis = System.currentTimeMillis();
            Date date = new Date(currentTimeMillis);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            String tempDate = sdf.format(date);
            TimeZone tz = TimeZone.getDefault();
            String strTimeZone = "+0:00";
            tempDate += strTimeZone;
            Log.d("camlog", "getDate:      " + tempDate);
            return tempDate;
        }
		/**
		 * Only a device whose model equals EGO_MODEL gets the UTC-based EGO format. All others get
		 * getDate. The result is sent as the CAMERA_DATE option, and the reply is only logged.
		 */
		protected void setCameraDate() {
		    String tempDate;
            if(mInfo == null || !mInfo.getInfo().getModel().equals(EGO_MODEL) ) {
                tempDate = getDate();
            }else{
                tempDate = getEgoDate();
            }
                setOptionValue(
						KDPropertyId.CAMERA_DATE,
						tempDate, new ICommandCallBack() {
							@Override
							public void onResult(int type, float fps, Object data) {
		                        Log.d("camlog", "CAMERA_DATE  result" + type);
							}
						});
			}

		/**
		 * Keeps only digits, colons, plus and minus signs. For example, "GMT+08:00" becomes
		 * "+08:00".
		 */
		private String getTimeZone(String str){
			String regEx="[^0-9\\:+-]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		}

		/**
		 * Requests every key in PresetTable.aSupportList as one option query.
		 */
		protected void getAllSupportList() {
			String[] array = PresetTable.aSupportList;
			getAllSupportList(array);
		}

		@SuppressWarnings({ "unchecked" })
		protected void getAllSupportList(String[] keyMap) {
			getSupportList(new ICommandCallBack() {
				@Override
				public void onResult(int type, float fps, Object data) {
					if (type >= 0) {
					    if (data instanceof ArrayList<?>){
                            PresetTable.initSupportList((List) data);
                        }
                        if(data instanceof GetInfo && "_lensData".equals(((GetInfo)data).key)){
					        DeviceInfoItem deviceInfoItem = getInfo();
					        if(deviceInfoItem != null){
					            if(!TextUtils.isEmpty(deviceInfoItem.serialNumber)){
					                deviceInfoItem.hasCalibration = true;
                                }
                            }
                        }
						if (!mGetCameraState) {
							mGetCameraState = true;
							if (mHandler.hasMessages(MSG_CAMERA_STATE)) {
								mHandler.removeMessages(MSG_CAMERA_STATE);
							}
							mHandler.sendEmptyMessage(MSG_CAMERA_STATE);
						}
					} else {
						eventNotify(KDEvent.EVENT_DISCONNECT, "");
						mCallBack.cameraConnectFailure("");
					}
				}
			}, keyMap);
		}
	}

	/**
	 * Compared against the device model to choose the EGO date format.
	 */
	public static final String EGO_MODEL = "QooCam EGO";
	/**
	 * Camera-type codes passed by callers. Only EGO_CAMERA is tested here, in upgradeFirmware.
	 */
	public final static int UNICORN_CAMERA_USB = 0x100;
	public final static int UNICORN_CAMERA_WIFI = 0x101;
	public final static int XEME_CAMERA = 0x102;
	public final static int TIGER_CAMERA = 0x103;
	public final static int RHINO_CAMERA = 0x104;
	public final static int EGO_CAMERA = 0x105;

	protected Context mContext;
	protected ConnectCamera mConnectCamera;
	protected Preview mPreview;
	protected FileManager mFileManager;
	protected Heartbeat mHeartbeat = null;
	protected ICameraEventCallBack mEventCallBack = null;
	protected ICommandManager mCommandManager = null;
	private UpgradeImpl mUpgradeImpl = null;
	private UploadFile uploadFile;
	private boolean mIsConnect = false;
	/**
	 * Set by disConnect so a handshake still retrying gives up on its next attempt.
	 */
	private boolean mIsCallDisconnect = false;
	private DownloadProxyFile mDownloadProxyFile = null;
	/**
	 * Preview bit rate applied at each startPreview. It is changed only through setOptionValue
	 * with SET_CAMERA_PREVIEW_BITRATE.
	 */
	private int mCameraPreviewBitRate = 4;
	private final UnicornParameterManager mCameraParameterManager;
	private DownloadProxyFileResponse mResponseProxyProcessor = null;

	private Action mAction;
	private State mState;
	private Info mInfo;
	private Option mOption;
	private String mName;

	private IFileInfoConverter mIFileInfoConverter;

	/**
	 * Builds one request helper per protocol area. It then resets the static PresetTable.mConfig,
	 * so creating another Camera wipes flags stored by an earlier one.
	 */
	public Camera(Context context, String Key) {
		mContext = context;
		mPreview = new Preview();
		mFileManager = new FileManager();
		mCameraParameterManager = new UnicornParameterManager();
		mState = new State();
		mInfo = new Info(Key);
		mOption = new Option();
		mAction = new Action();
		intConfigMap();
	}

	/**
	 * Default flags that hold until setCameraConfigformInfo or getState overwrite them during
	 * connect.
	 */
	private void intConfigMap() {
		PresetTable.mConfig.clear();
		PresetTable.mConfig.put("camera_type", 1);
		PresetTable.mConfig.put("shoot_mode",
		        PresetTable.UNICORN_SHOOT_MODE);
		PresetTable.mConfig.put("has_sdcard", Boolean.valueOf(true));
		PresetTable.mConfig.put("image_settings",
		        Boolean.valueOf(true));
	}

	@Override
	public void connect(ICameraConnectCallBack callBack) {
		mConnectCamera = new ConnectCamera(callBack);
		mConnectCamera.connect();
	}

	@Override
	public boolean isConnect() {
		return mIsConnect;
	}

	@Override
	public void disConnect() {
		LogU.d(" screen disConnect");
		mCommandManager.disConnect();
		mIsCallDisconnect = true;
	}

	@Override
	public void setEventCallBack(ICameraEventCallBack eventCallBack) {
		this.mEventCallBack = eventCallBack;
	}

	@Override
	public ICameraEventCallBack getEventCallBack() {
		return mEventCallBack;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * The stored bit rate is pushed into Preview before the start command is built. Here the
	 * callback goes into Preview.start rather than onto the command. A null command from Preview
	 * queues nothing, but the heartbeat still starts.
	 */
	@Override
	public void startPreview(Surface surface, int type, ICommandCallBack callBack) {
		LogU.d("screen  startPreview " + surface + " startPreview" + type);
		mPreview.setLivePreviewBitRate(mCameraPreviewBitRate);
		Command cmd = mPreview.start(surface, type, callBack);
		if (cmd != null) {
			mCommandManager.queueCommand(cmd);
		}
		if (mHeartbeat != null) {
			mHeartbeat.startHeartBeat();
		}

	}

	@Override
	public void stopPreview(ICommandCallBack callBack) {
		LogU.d(" screen stopPreview ");
		Command cmd = mPreview.stop();
		if (cmd != null) {
			// A null callback keeps whatever callback Preview attached to the stop command.
			if (callBack != null) {
				cmd.setCommandCallBack(callBack);
			}
			mCommandManager.queueCommand(cmd);
		}
	}

	@Override
	public void capture(ICommandCallBack callBack) {
		capture(callBack, null);
	}

	public void capture(ICommandCallBack callBack, Object object) {
		Command cmd = mAction.takePicture(object);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}
	
	/**
	 * Sends the same takePicture command as a plain capture. This class does not set any DNG or
	 * HDR parameter.
	 */
	@Override
	public void captureDng8(ICommandCallBack callBack){
		capture(callBack, null);
	}

    @Override
    public void captureSuperHdr(ICommandCallBack callBack){
        capture(callBack, null);
    }

	@Override
	public void startRecord(ICommandCallBack callBack) {
		Command cmd = mAction.startCapture();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void stopRecord(ICommandCallBack callBack) {
		Command cmd = mAction.stopCapture();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void startLive(ICommandCallBack callBack) {
		Command cmd = mAction.startLive();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void stopLive(ICommandCallBack callBack) {
		Command cmd = mAction.stopLive();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	/**
	 * Uses the same start-capture command as startRecord, so the time-lapse behaviour depends on
	 * the mode already set on the camera.
	 */
	@Override
	public void startTimeLapse(ICommandCallBack callBack) {
		Command cmd = mAction.startCapture();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void stopTimeLapse(ICommandCallBack callBack) {
		Command cmd = mAction.stopCapture();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void handShake(ICommandCallBack callBack) {
		Command cmd = mAction.handShake();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	/**
	 * Sends MSG_GET_SUPPORTLIST without the once-only flag. The state stage is not repeated,
	 * because mGetCameraState is already true after the first connect.
	 */
	@Override
	public void updateSupportListData() {
		if (mConnectCamera != null && mConnectCamera.mHandler != null) {
			mConnectCamera.mHandler.sendEmptyMessage(ConnectCamera.MSG_GET_SUPPORTLIST);
		}
	}

	@Override
	public void listFiles(String remote, int offset, int count, ICommandCallBack callBack) {
		Command cmd = mFileManager.listFile(remote, offset, count);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void listEgoFiles(String remote,int start, int count, ICommandCallBack callBack) {
		Command cmd = mFileManager.listFileEgo(remote,start,count);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}
	
	/**
	 * Three routes. An active proxy downloader is stopped locally and no command or callback
	 * follows. An active proxy response processor is stopped and gets a proxy-stop command.
	 * Otherwise a plain stop-download command is queued.
	 */
	@Override
	public void stopDownloadFile(ICommandCallBack callBack) {
		Command cmd = null;
		if (mDownloadProxyFile != null && mDownloadProxyFile.isDownloading()) {
			mDownloadProxyFile.stopDownload();
			return;
		} else if (mResponseProxyProcessor != null && mResponseProxyProcessor.isDownloading()) {
			cmd = mFileManager.stopDownloadProxyFile();
			mResponseProxyProcessor.stopDownload();
		} else {
			cmd = mFileManager.stopDownload();
		}
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void deleteFile(List<IFile> entries, ICommandCallBack callBack) {
		List<FileEntity> fileInfos = new ArrayList<FileEntity>();
		for (IFile iFile : entries) {
			fileInfos.add((FileEntity) iFile);
		}

		Command cmd = mFileManager.deleteFile(fileInfos);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public DeviceInfoItem getInfo() {
		return mInfo.getInfo();
	}

	private void getInfo(ICommandCallBack callBack) {
		Command cmd = mInfo.getRequestCommand();
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	/**
	 * With a callback, this queries the camera and returns null. Without one, it returns the
	 * cached StateItem. For serials starting with "QD", that cached item gets cameraPose 2 and the
	 * global camera_type becomes 3.
	 */
	@Override
	public StateItem getState(ICommandCallBack callBack) {
		if (callBack != null) {
			Command cmd = mState.getRequestCommand();
			cmd.setCommandCallBack(callBack);
			mCommandManager.queueCommand(cmd);
			return null;
		} else {
			StateItem stateItem = mState.getStateItem();
			DeviceInfoItem info = mInfo.getInfo();
			if(info != null && info.serialNumber != null && info.serialNumber.startsWith("QD")){
				stateItem.cameraPose = 2;
				PresetTable.mConfig.put("camera_type", 3);
			}
			return stateItem;
		}
	}

	/**
	 * Property ids are translated to protocol keys and values by UnicornAdapter, and everything
	 * goes into a single setOption command.
	 */
	@Override
	public void setOptionValue(int key, Object value, ICommandCallBack callBack) {
		// This id only changes the local preview bit rate
		if (key == KDPropertyId.SET_CAMERA_PREVIEW_BITRATE) {
			// The callback is never called for this id, because nothing is sent to the camera.
			mCameraPreviewBitRate = (Integer) value;
			return;
		}
		Map<String, Object> optionMap = new HashMap<>();
		// This id carries a map of property ids to values
		if (key == KDPropertyId.CAMERA_MULTIPARAMETER_SET) {
			// Each entry is converted separately. A value that is not a Map leaves optionMap
			// empty, and an empty option command is still queued.
			if(value instanceof Map<?,?>){
				Map<Integer,Object> map = (Map<Integer,Object>)value;
				Set<Integer> keySet = map.keySet();
				for(Integer propertyId : keySet){
					Object optionValue = map.get(propertyId);
					String optionKey = UnicornAdapter.changePropertyIdToKey(propertyId);
					optionValue = UnicornAdapter.transformationParameterValue(propertyId, optionValue);
					optionMap.put(optionKey, optionValue);
				}
			}
		} else {
			String optionKey = UnicornAdapter.changePropertyIdToKey(key);
			Object optionValue = UnicornAdapter.transformationParameterValue(key,
					value);
					Log.d("test_send", "===key==" + optionKey + "==value==" + optionValue);
			optionMap.put(optionKey, optionValue);
		}
		Command cmd = mOption.setOption(optionMap);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);

	}

	/**
	 * Null or empty types queue nothing, so the callback is never called.
	 */
	@Override
	public void getOptionValue(ICommandCallBack callback, int... types) {
		if (types != null && types.length > 0) {
			String[] tempTypes = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				tempTypes[i] = UnicornAdapter
						.changePropertyIdToKey(types[i]);
			}
			Command cmd = mOption.getOption(tempTypes);
			cmd.setCommandCallBack(callback);
			mCommandManager.queueCommand(cmd);
		}
	}

	/**
	 * Unlike getOptionValue, these keys are sent as given without any UnicornAdapter translation.
	 */
	protected void getSupportList(ICommandCallBack callback, String...supportLists) {
		if (supportLists != null) {
			Command cmd = mOption.getOption(supportLists);
			cmd.setCommandCallBack(callback);
			mCommandManager.queueCommand(cmd);
		}
	}

	@Override
	public Object getConfig(String key) {
		return PresetTable.mConfig.get(key);
	}

	/**
	 * Reduces lensResolutionType to an index into the two-entry lens tables. On "QD" serials, 2
	 * maps to 1 and anything else to 0, so 1 becomes 0. Elsewhere, values above 1 become 1, so 3
	 * becomes 1. Returns null when the info is missing or the chosen table has fewer than two
	 * entries.
	 */
	@Override
	public String getLensParams(int lensResolutionType, boolean is4K) {
		String lensParam = null;
		DeviceInfoItem info = mInfo.getInfo();
		if (info != null) {
			if(info.serialNumber != null && info.serialNumber.startsWith("QD")) {
				LogU.d(" spider lens ==== ");
				switch (lensResolutionType) {
					case 2:
						lensResolutionType = 1;
						break;
					default:
						lensResolutionType = 0;
				}
			} else {

				LogU.d(" unicorn  lens ==== ");
				if (lensResolutionType > 1) {
					lensResolutionType = 1;
				}
			}

			LensParams params = info.getLensParams();
			if (is4K) {
				String[] lensParams4K = params.getLensParams_4K();
				if (lensParams4K != null && lensParams4K.length >= 2) {
					lensParam = lensParams4K[lensResolutionType];
				}
			} else {
				String[] lensParams8k = params.getLensParams_8k();
				if (lensParams8k != null && lensParams8k.length >= 2) {
					lensParam = lensParams8k[lensResolutionType];
				}
			}
		}
		return lensParam;
	}

	@Override
	public IFileInfoConverter getFileInfoConverter() {
		return mIFileInfoConverter;
	}

	@Override
	public void setFileInfoConverter(IFileInfoConverter fileInfoConverter) {
		this.mIFileInfoConverter = fileInfoConverter;
	}

	/**
	 * Blocks the calling thread for up to 8 seconds. Each call downloads to a new cache file named
	 * by the current time, and the latch is released on any reply, success or not. A
	 * non-FileEntity queues nothing, so the call waits the full timeout and returns null.
	 */
	@Override
	public Bitmap getThumbnail(final IFile file, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		String imagePath = AppConstant.ROOT_DIR_PATH + "/Camvendor/QooCam/Cache/" + System.currentTimeMillis() + ".jpg";
		if (file instanceof FileEntity) {
			FileEntity entity = (FileEntity) file;
			Command cmd = getDownloadThumbnailCommand(entity, imagePath);
			cmd.setCommandCallBack(new ICommandCallBack() {

				@Override
				public void onResult(int type, float fps, Object data) {
				    Log.d("camlog","getThumbnail" + "success" +  ((FileEntity) file).getFileUrl());
					LogU.d(" getThumbnail " + type + " result " + data);
					countDownLatch.countDown();
				}
			});
			mCommandManager.queueCommand(cmd);
		}
		try {
			if (countDownLatch.await(8, TimeUnit.SECONDS)) {
				// With both sizes positive, the image is scaled and the cache file deleted.
				// Otherwise the full-size file is decoded and left in place.
				if (reqWidth > 0 && reqHeight > 0) {
					bitmap = BitmapTools.getImageByPath(imagePath, reqWidth, reqHeight);
					File imageFile = new File(imagePath);
					if (imageFile.exists()) {
						imageFile.delete();
					}
				}else {
					bitmap = BitmapFactory.decodeFile(imagePath);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Protected so a subclass can swap in its own thumbnail command.
	 */
	protected Command getDownloadThumbnailCommand(FileEntity fileInfo, String savePath){
		return mFileManager.downloadThumbnail(fileInfo, savePath);
	}

	@Override
	public List<ItemParameterInfo> getParameterListByPropertyId(int id) {
		return mCameraParameterManager.getParameterListByPropertyId(id);
	}

	@Override
	public void formatStorage(String deviceID, ICommandCallBack callBack) {
		Command cmd = mFileManager.formatStorage(deviceID);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void setLightFrequency(int frequency, ICommandCallBack callBack) {
		// 1 selects "60" and any other value selects "50".
		String tempStr = frequency == 1 ? "60" : "50";
		setOptionValue(KDPropertyId.SET_LIGHT_FREQUENCY, tempStr, callBack);
	}

	@Override
	public void getLightFrequency(ICommandCallBack callBack) {
		getOptionValue(callBack, KDPropertyId.SET_LIGHT_FREQUENCY);
	}

	@Override
	public void setGps(double longitude, double latitude, ICommandCallBack callBack) {
		Command cmd = mOption.setGps(longitude, latitude);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	/**
	 * Sends the JSON under the raw "_liveProParam" key, without any UnicornAdapter translation.
	 */
	@Override
	public void setLivePlatformParameter(JSONObject object, ICommandCallBack callBack) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_liveProParam", object);
		Command cmd = mOption.setOption(map);
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}
	
	@Override
	public void getLivePlatformParameter(ICommandCallBack callBack){
		Command cmd = mOption.getOption("_liveProParam");
		cmd.setCommandCallBack(callBack);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public Set<String> getSupportFunctionList() {
		return PresetTable.getFunctionSupportList();
	}

	/**
	 * Wraps the caller's callback so that a finished or failed upload restarts the heartbeat,
	 * since startUploadFile pauses it. Progress is passed straight through, and a null caller
	 * callback is allowed.
	 */
	private IUploadFileCallBack setUploadFileCallBack(final IUploadFileCallBack callBack) {
		return new IUploadFileCallBack() {

			@Override
			public void uploadProgress(int progress) {
				if (callBack != null) {
					callBack.uploadProgress(progress);
				}
			}

			@Override
			public void uploadFailure(String msg) {
				if (mHeartbeat != null) {
					mHeartbeat.startHeartBeat();
				}
				if (callBack != null) {
					callBack.uploadFailure(msg);
				}
			}

			@Override
			public void uploadComplete(String msg) {
				if (mHeartbeat != null) {
					mHeartbeat.startHeartBeat();
				}
				if (callBack != null) {
					callBack.uploadComplete(msg);
				}
			}
		};
	}

	/**
	 * Each call replaces the previous uploader that stopUploadFile targets.
	 */
	@Override
	public void startUploadFile(String filePath,String fileType,IUploadFileCallBack callBack) {
		uploadFile = new UploadFile(mCommandManager, setUploadFileCallBack(callBack));
		if (mHeartbeat != null) {
			mHeartbeat.pauseHeartBeat();
		}
		uploadFile.startUploadFileNoNeedCRC(filePath,fileType);
	}
	
	@Override
	public void stopUploadFile(IUploadFileCallBack callBack) {
		if (uploadFile != null) uploadFile.stopUploadFile();
		if (mHeartbeat != null) {
			mHeartbeat.startHeartBeat();
		}
	}

	/**
	 * Chooses one of three download paths. A file that needs the proxy helper is handled entirely
	 * by DownloadProxyFile. Other 10-bit files use a converting proxy request with "10bitTo8Bit".
	 * Everything else uses the USB download command. A non-FileEntity does nothing and never calls
	 * back.
	 */
	@Override
	public void downloadFile(IFile entry, String savePath, ICommandCallBack callback) {
		if (entry instanceof FileEntity) {
			FileEntity entity = (FileEntity) entry;
			if (checkDownloadProxyFile(entity)) {
				mDownloadProxyFile = new DownloadProxyFile(mCommandManager, savePath);
				mDownloadProxyFile.setCommandCallBack(callback);
				mDownloadProxyFile.start(entity);
				return;
			}
			Command cmd;
			if (entity.getBits() == 10) {
				// This processor is what stopDownloadFile checks to choose the proxy-stop command.
				mResponseProxyProcessor = new DownloadProxyFileResponse(savePath, entity.getDuration(), 1);
				cmd = mFileManager.downloadProxyFile(entity, mResponseProxyProcessor, "10bitTo8Bit");
			} else {
				cmd = getDownloadFileUsbCommand(entity, savePath);
			}

			cmd.setCommandCallBack(callback);
			Log.d("camlog", "Camera downloadFile");
			Log.d("camlog", "Camera downloadFile file path" + savePath);
			mCommandManager.queueCommand(cmd);
		}
	}

	/**
	 * Protected so a subclass can replace the plain download command.
	 */
	protected  Command getDownloadFileUsbCommand(FileEntity entity, String savePath){
		return mFileManager.downloadFileUsb(entity, savePath);
	}

	/**
	 * URLs ending in "MOV" or "mp4" (case-sensitive) get the USB stream player, and everything
	 * else is shown as an image. An IOException from setDataSource is only printed, and the player
	 * is still returned.
	 */
	@Override
	public IMediaPlayer getPlayBackPlayer(IFile file){
		if (file instanceof FileEntity) {
			FileEntity entity = (FileEntity) file;
			if(entity.getFileUrl().endsWith("MOV") || entity.getFileUrl().endsWith("mp4")){
				IMediaPlayer mediaPlayer =  new USbMediaPlayerImpl(mCommandManager);
				try {
					mediaPlayer.setDataSource(entity.getFileUrl());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return mediaPlayer;
			}else {
				return new ImagePlayBackPlayer(this,entity);
			}
		}else {
			throw new RuntimeException("invalid file type ");
		}
	}

	@Override
	public void upgradeFirmware(String fileUrl, int cameraType,boolean fileCrc,String version,IUpgradeCallBack callBack) {
		// Refuses the transfer when the cached battery level is between 0 and 29. For example, 25
		// fails with "low_battery", while a negative unknown value such as -1 lets it proceed.
		if (mState != null && mState.getStateItem() != null) {
			int batteryRemain = mState.getStateItem().batteryRemainCapacity;
			if (batteryRemain >= 0 && batteryRemain < 30) {
				callBack.transferFailure("low_battery");
				return;
			}
		}
		String uploadType = null;
		if(cameraType == EGO_CAMERA){
			uploadType = "FIREWARE";
		}
		mUpgradeImpl = new UpgradeImpl(mCommandManager, callBack);
		// Only EGO cameras with a non-empty version get the version and the fileCrc value, sent as
		// "isBurn".
		if(cameraType == EGO_CAMERA && !StringUtil.isEmpty(version)){
			Map<String, Object> map = new HashMap<>();
			map.put("firmwareVersion", version);
			map.put("isBurn",fileCrc);
			mUpgradeImpl.setParameters(map);
		}
		if (mHeartbeat != null) {
			mHeartbeat.pauseHeartBeat();
		}
		mUpgradeImpl.startUploadFile(fileUrl,uploadType);
	}

	@Override
	public void stopUpgradeFirmware(ICommandCallBack callback){
		if (mUpgradeImpl != null) {
			mUpgradeImpl.stopUploadFile();
		}
		if (mHeartbeat != null) {
			mHeartbeat.startHeartBeat();
		}
	}

	@Override
	public int getFirmwareVersionCode() {
		return getInfo().firmwareVersionCode;
	}

	/**
	 * Always queries "_shutterSpeedSupport" and hands the reply to the parameter manager whatever
	 * its result type.
	 */
	@Override
	public void changeShutterSupportList(int key, String value) {
		String[] type = { "_shutterSpeedSupport" };
		getSupportList(new ICommandCallBack() {

			@Override
			public void onResult(int type, float fps, Object data) {
				mCameraParameterManager.changeShutterSupportList(data);
			}
		}, type);
	}

	@Override
	public void controlCameraScreen(boolean on) {
		Map<String, Object> backLight = new HashMap<String, Object>();
		backLight.put("_brightScreen", on);
		Command cmd = mOption.setOption(backLight);
		cmd.setCommandCallBack(new ICommandCallBack() {
			
			@Override
			public void onResult(int type, float fps, Object data) {
				LogU.d("screen  result" + data);
			}
		});
		LogU.d("screen command " + cmd);
		mCommandManager.queueCommand(cmd);
	}

	@Override
	public void startImuCalibrate(ICommandCallBack callback) {
		Command imuCalibrate = mAction.imuCalibrate();
		imuCalibrate.setCommandCallBack(callback);
		mCommandManager.queueCommand(imuCalibrate);
	}

	/**
	 * Base defaults: no IMU data and calibration mode 0. Subclasses can override them.
	 */
	@Override
	public byte[] getImuDataByPts(long videoPosition) {
		return new byte[0];
	}

	@Override
	public int getCalibrationMode(){
		return 0;
	}

	/**
	 * Creates the Heartbeat once and reuses it on later connects. Its own listener disconnects the
	 * camera when it reports EVENT_DISCONNECT. The State helper is re-pointed at the current event
	 * callback each time.
	 */
	private void startHeartbeat() {
		if (mHeartbeat == null) {
			mHeartbeat = new Heartbeat(Camera.this, new ICameraEventCallBack() {

				@Override
				public void eventNotify(int type, Object data) {
					if (type == KDEvent.EVENT_DISCONNECT) {
						disConnect();
					}
				}

			});
		}
		if (mState != null) {
			mState.setEventCallBack(mEventCallBack);
		}
		mHeartbeat.startHeartBeat();
	}

	/**
	 * Stops the heartbeat but keeps the instance for the next startHeartbeat.
	 */
	private void stopHeartbeat() {
		if (mHeartbeat != null) {
			mHeartbeat.stopHeartBeat();
		}
	}

	/**
	 * Updates the connection flag and the heartbeat first, then forwards every event, including
	 * unlisted types, to the app's callback.
	 */
	protected void eventNotify(int type, Object data) {
		switch (type) {
		// connected
		case KDEvent.EVENT_CONNECTED:
			startHeartbeat();
			mIsConnect = true;
			break;
		// connection lost or camera not responding
		case KDEvent.EVENT_DISCONNECT:
		case KDEvent.USB_REMOVE:
		case KDEvent.EVENT_MUST_AUTO_DISCONNECT:
			stopHeartbeat();
			if (null != mPreview) {
				// The stop command Preview returns is not queued here.
				mPreview.stop();
			}
			mIsConnect = false;
			break;
		}

		if (mEventCallBack != null) {
			mEventCallBack.eventNotify(type, data);
		}

	}

	@Override
	public void enterPlaybackNetMode(ICommandCallBack callback){
		Command command = mOption.enterPlaybackNet();
		command.setCommandCallBack(callback);
		mCommandManager.queueCommand(command);
	}

	@Override
	public void changeCameraWifiMode(String wifiMode, ICommandCallBack callback) {
		Command command = mAction.changeWifiMode(wifiMode);
		command.setCommandCallBack(callback);
		mCommandManager.queueCommand(command);
	}

	@Override
	public void enterSTAMode(String ssid, String password, ICommandCallBack callback) {
		Command command = mAction.enterSTAMode(ssid, password);
		command.setCommandCallBack(callback);
		mCommandManager.queueCommand(command);
	}

	/**
	 * A file goes through the proxy helper when it is flagged for proxy download, or is 10-bit on
	 * a camera without 10-to-8-bit support, or is 10-bit at 120 fps. For example, a 10-bit 60 fps
	 * file on a camera with that support falls through to the converting path in downloadFile.
	 */
	private boolean checkDownloadProxyFile(FileEntity entity) {
		if (entity.getDownloadProxyFile() || (entity.getBits() == 10 && !getInfo().download10BitTo8bit)|| is10Bit4KMedia(entity)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean is10Bit4KMedia(FileEntity entity) {
		return entity.getBits() == 10 && entity.getFramerate() == 120 ? true : false;
	}

	/**
	 * Unlike the file and firmware uploads, this neither pauses nor restarts the heartbeat.
	 */
	@Override
	public void setBottomLogo(String filePath, String type, ICommandCallBack callback) {
		UploadBottomLogo logo = new UploadBottomLogo(mCommandManager, callback);
		logo.startUploadLogo(filePath, type);
	}

	@Override
	public Preview getPreview(){
		return mPreview;
	}

	/**
	 * Returns the cached state without the "QD" adjustments that getState applies.
	 */
	public StateItem getStateItem(){
		return mState.getStateItem();
	}
}

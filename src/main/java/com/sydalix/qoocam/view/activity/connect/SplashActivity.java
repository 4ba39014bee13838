/*
 * Launch screen that shows the app version, takes a Wi-Fi multicast lock and, after 2.5 seconds,
 * sends the user to the next screen. A SharedPreferences flag decides that screen: GuideActivity
 * on the first launch ever, TemplateActivity after that. All navigation goes through mHandler
 * messages, and pressing back clears those messages so no screen opens. onResume and onPause
 * report the page to analytics.
 */
package com.sydalix.qoocam.view.activity.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.Camera;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.camera.CameraDetector;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.view.activity.player.PreviewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashActivity extends Activity {
	/**
	 * Static, so other classes can read it for the whole process; it is set to false in onCreate
	 * and nothing here sets it back to true.
	 */
	public static boolean isFirstStart = true;
	private TextView mTextVersionName = null;
	/**
	 * The message codes that mHandler dispatches on.
	 */
	private final int MSG_STOP_DETECT = 400;
	private final int MSG_START_GUIDE = 401;
	private final int MSG_START_SELECT_WIFI = 402;
	private final int MSG_START_ALBUM = 403;
	/**
	 * Acquired in onCreate through allowMulticast; it can be released either by startActivity() or
	 * by onDestroy.
	 */
	WifiManager.MulticastLock multicastLock;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each navigation case finishes the splash screen so back cannot return to it.
			switch (msg.what) {
			case MSG_STOP_DETECT:
				stopDetect();
				break;
			case MSG_START_GUIDE:
				startActivity(new Intent(SplashActivity.this,GuideActivity.class));
				finish();
				break;
			case MSG_START_SELECT_WIFI:
				startActivity(new Intent(SplashActivity.this,SelectWifiActivity.class));
				finish();
				break;
			case MSG_START_ALBUM:
				startActivity(new Intent(SplashActivity.this,TemplateActivity.class));
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mTextVersionName = (TextView) findViewById(R.id.text_version_name);
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			// Shows the version with a "V" prefix; if the package lookup fails, the view keeps its
			// layout text.
			mTextVersionName.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The multicast lock is taken here and is released when the activity is destroyed.
		isFirstStart = false;
		// 获取多播锁，允许接收多播包
		allowMulticast();
		
		//延时进入相应页面
		
		SharedPreferences preference=this.getSharedPreferences("firstStart", MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as the first launch.
		boolean isFirst=preference.getBoolean("isFirst", true);
		SharedPreferences.Editor editor= preference.edit();//用于获取preference编辑器
		if(isFirst){
			editor.putBoolean("isFirst", false);
			// commit writes the flag synchronously before the guide is scheduled, so the next
			// launch goes to TemplateActivity.
			editor.commit();
			mHandler.sendEmptyMessageDelayed(MSG_START_GUIDE, 2500);
		}else{
			mHandler.sendEmptyMessageDelayed(MSG_START_ALBUM, 2500);
		}

	}

	private void stopDetect() {
		Log.d("SplashActivity", "stopDetect");
		CameraDetector.getInstance().stopDetect();
	}

	/**
	 * With zero cameras detected it opens the connection guide. With exactly one it stores that
	 * camera, connects, and opens the preview on any callback message. With more than one it does
	 * not navigate. In every case it releases the multicast lock.
	 */
	private void startActivity() {
		List<Camera> cameras = CameraDetector.getInstance().getCameraList();
		int size = cameras.size();
		if (size <= 0) {
			startActivity(new Intent(this, ConnectionGuideActivity.class));
			finish();
		} else if (size == 1) {
			XemeApplication.setCamera(cameras.get(0));
			CameraConnect.getInstance().ConnectCamera(new CameraConnect.CallBack() {
				@Override
				public void handleMsg(int what, String msg) {
					startActivity(new Intent(SplashActivity.this,
							PreviewActivity.class));
					finish();
				}
			});
		}
		multicastLock.release();
	}

	/**
	 * 允许接收组播包。因传输控制协议（TCP）只支持"点一点"之间的双向会话连接，所以不适合同时传送数据到许多接收者。
	 * 用户数据包协议（UDP）和因特网协议（IP）支持将一个消息一次发送给许多接收者的多播。
	 * 
	 */
	private void allowMulticast() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		// While this lock is held, the Wi-Fi stack delivers multicast packets to the app instead
		// of filtering them out.
		multicastLock.acquire();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Splashcreen");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Splashcreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The isHeld check avoids a second release when startActivity() has already released the
		// lock.
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removing all pending messages cancels the delayed navigation; super then handles back as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			 if (mHandler != null) {
				 mHandler.removeCallbacksAndMessages (null);  
			 } 
		}			
		return super.onKeyDown(keyCode, event);
	}

}

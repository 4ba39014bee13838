/*
 * Gets an RTMP push address for a live stream on Facebook, YouTube, Kwai or Douyin and reports the
 * outcome through the CallBackLiveAddress listener. The Facebook path logs in with publish
 * permission, reads the user with a Graph "me" request, then POSTs a live video. The YouTube path
 * checks Play Services, the chosen account and the network in turn; each missing step opens a
 * dialog, picker or permission request whose result re-enters getResultsFromApi, and once all pass
 * an AsyncTask creates a broadcast and a stream and binds them. Facebook, YouTube and Douyin
 * starts arm a 60-second BINDING_TIMEOUT message on mHandler, which success or showErrorMsg
 * removes. The host must pass a Context that is an Activity, forward onActivityResult, and call
 * unregisterCallback when done.
 */
package com.sydalix.qoocam.model.live;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.LiveParamV45;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.configure.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function4;

import org.json.JSONException;
import org.json.JSONObject;

//协同直播地址获取
public class LiveAddressManage {
	/**
	 * Log tag used when createLive logs an authorization failure.
	 */
	private static final String TAG = LiveAddressManage.class.getName();

	/**
	 * Request codes 1000 to 1003 let onActivityResult tell apart results for the Play Services
	 * dialog, the account picker and YouTube authorization.
	 */
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;


	/**
	 * Sent delayed by MAX_TIMEOUT when a bind starts; if still queued when it comes due, the
	 * handler reports NETWORK_ERROR_CODE.
	 */
	private static final int BINDING_TIMEOUT = 401; //绑定超时


	/* 页面信息显示 */
	private static final int SHOW_ERROR_INFO = 402;
	/**
	 * SHOW_ERROR_INFO carries an int code in arg1, while SHOW_ERROR_MESSAGE carries free text in
	 * obj, used for the Facebook Graph error message.
	 */
	private static final int SHOW_ERROR_MESSAGE = 403; //显示错误内容
	/**
	 * 60 * 1000 = 60000 milliseconds, the delay given to sendEmptyMessageDelayed.
	 */
	private static final int MAX_TIMEOUT = 60 * 1000;//60秒超时

	/* 绑定错误信息表 */
	public static final int NETWORK_ERROR_CODE = -100; //网络错误
	/**
	 * These negative codes reach obtainLiveAddressError; Kwai and Douyin failures pass their own
	 * error codes through unchanged, so the listener can also receive values outside this table.
	 */
	public static final int BINDING_FAIL_CODE = -101;  //绑定错误
	public static final int GET_LIVE_PATH_FAIL = -102;//获取直播地址错误
	public static final int GOOGLE_SERVICE_FAIL = -103; //google服务获取失败
	public static final int LIVE_STREAMING_NOT_ENABLED_CODE = -104; //liveStreamingNotEnabled
	public static final int  GET_GOOGLE_ACCOUNT_AUTHORITY_FAIL = -105;//获取google用户授权失败
	public static final int TIME_OUT = -106; //超时
	public static final int NETWORK_IS_QOOCAM  = -107;//-107 网络ssid和Qoocam 的ssid 一样



	/**
	 * Serves both as the YouTube error reason matched in createLive and as a marker string that
	 * createLive returns in place of a push address.
	 */
	public static final String LIVE_STREAMING_NOT_ENABLED   = "liveStreamingNotEnabled"; //开启youtube live streaming
	/**
	 * Marker string that onPostExecute recognises and answers with no action.
	 */
	public static final String REQUESE_YOUTUBE_API              = "requese_youtube_api"; //请求youtube API授权

	/**
	 * These titles are given to the Facebook live video and to the YouTube broadcast; which one is
	 * used depends on mIsGet360LivePath.
	 */
	private static final String LIVE_PLANE_TITLE = "QooCamVlogStream"; //直播标题
	private static final String LIVE_360_TITLE = "QooCam360Stream"; //直播标题
	
	/**
	 * When true, a Facebook login only stores and shows the user name and creates no live video;
	 * obtainFaceBookLiveAddress resets it to false.
	 */
	private boolean isOnlyBindFacebook;

	/**
	 * Created once in the constructor and registered with LoginManager; onActivityResult feeds it
	 * every result and unregisterCallback detaches it.
	 */
	private CallbackManager mFaceBookCallbackManager = null;

	/**
	 * Cast to Activity for Facebook login, startActivityForResult and the Play Services dialog, so
	 * it must be an Activity for those paths.
	 */
	private Context mContext = null;
	private CallBackLiveAddress mCallBackLiveAddress = null;

	/**
	 * Overwritten by each obtain call before its request goes out: Facebook and YouTube send it as
	 * the description, and the Kwai path stores its title here.
	 */
	private String mLiveDescription = null; //yoube 直播描述

	/**
	 * Holds the selected Google account; the YouTube unbind replaces it with a fresh credential so
	 * the account selection is dropped.
	 */
	private GoogleAccountCredential mCredential; //youtube凭证

	/**
	 * Chooses the title, the Facebook is_spherical flag, the YouTube projection and CDN
	 * resolution, and which Kwai URL is read.
	 */
	private boolean mIsGet360LivePath; //是否获取360视频直播地址

	/**
	 * Call when the screen is done so the process-wide LoginManager stops calling back into this
	 * instance.
	 */
	public void unregisterCallback(){
		if (null != mFaceBookCallbackManager){
			LoginManager.getInstance().unregisterCallback(mFaceBookCallbackManager);
		}
	}

	/**
	 * startObtainLiveAddress fires when a bind begins, obtainLiveAddressSuccess delivers the push
	 * URL with the user name, the two error methods carry a code or a text, and showLiveUserName
	 * is used only by the Facebook bind-only login.
	 */
	public interface CallBackLiveAddress {
		void startObtainLiveAddress();

		void obtainLiveAddressSuccess(String liveAddr, String username);

		void obtainLiveAddressError(int error);

		void obtainLiveAddressErrorContent(String errorContant);

		void showLiveUserName(String username);

	}


	//直播地址管理类
	public LiveAddressManage(Context context, boolean isGet360LivePath) {
		mContext = context;
		mIsGet360LivePath = isGet360LivePath;
		//初始化Facebook登陆信息
		initFaceBookData();

		// SCOPES is a static field, so it is already set here even though it is declared further
		// down; the credential starts with no account selected.
		mCredential = GoogleAccountCredential.usingOAuth2(
				mContext, Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff());
	}

	@SuppressWarnings("unused")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host Activity must forward its results here; each YouTube request code resumes the
		// flow through getResultsFromApi, which checks every precondition again.
		LogU.i("YoutubeSingleton","onActivityResult requestCode="+requestCode+"  ,resultCode="+resultCode);
		switch (requestCode) {
			case REQUEST_GOOGLE_PLAY_SERVICES:
				// The user dismissed or failed the Play Services resolution dialog started from
				// showGooglePlayServicesAvailabilityErrorDialog.
				if (resultCode != Activity.RESULT_OK) {
					showErrorMsg(GOOGLE_SERVICE_FAIL);
				} else {
					getResultsFromApi();
				}
				break;
			case REQUEST_ACCOUNT_PICKER:
				LogU.i("YoutubeSingleton","chooseAccount --REQUEST_ACCOUNT_PICKER--11:");
				// An OK result whose account name is null takes neither branch, so the pending
				// binding timeout, if still queued, is the only report the listener gets.
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

					LogU.i("YoutubeSingleton","chooseAccount --REQUEST_ACCOUNT_PICKER--22:");
					if (accountName != null) {
						LogU.i("YoutubeSingleton","chooseAccount --REQUEST_ACCOUNT_PICKER--33:"+accountName);
						// With an account set, the next getResultsFromApi passes the account check
						// and moves on to the network check.
						mCredential.setSelectedAccountName(accountName);
						getResultsFromApi();
					}
				} else {
					LogU.i("YoutubeSingleton","chooseAccount --REQUEST_ACCOUNT_PICKER--44:");
					showErrorMsg(BINDING_FAIL_CODE);
				}

				break;
			case REQUEST_AUTHORIZATION:
				// Returned from the authorization screen started for a
				// UserRecoverableAuthIOException; on OK the whole YouTube flow runs again.
				if (resultCode == Activity.RESULT_OK) {
					getResultsFromApi();
				} else {
					LogU.i("unNetWrok --33--");
					showErrorMsg(NETWORK_ERROR_CODE);
				}
				break;
		}
		// Facebook login results arrive here with the SDK's own request code, so every result is
		// forwarded whatever it is.
		if (null != mFaceBookCallbackManager){
			mFaceBookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 只绑定facebook
	 * @param isOnlyBind 是否只是为了绑定FB
	 */
	public void setIsOnlyBindFb(boolean isOnlyBind){
		this.isOnlyBindFacebook = isOnlyBind;
	}

	// ----------------------------------------------- FaceBook直播----------------------------------------------------------
	/**
	 * 初始化Facebook登陆信息
	 */
	private void initFaceBookData() {
		// Registered on the shared LoginManager; logInWithPublishPermissions later routes its
		// result to this callback through onActivityResult.
		mFaceBookCallbackManager = CallbackManager.Factory.create();

		//注册
		LoginManager.getInstance().registerCallback(mFaceBookCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Login has just completed, so the current access token is the one for the
						// user who signed in.
						AccessToken accessToken = AccessToken.getCurrentAccessToken();
						GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
							try {
								// getLong throws JSONException if "id" is missing; the catch below
								// only prints it, so no callback fires and only the binding
								// timeout reports.
								long id = object.getLong("id");
								String l_strName = object.optString("name");
								if(isOnlyBindFacebook){
									//只是为绑定facebook，不获取URL
									FacebookSingleton.getInstance().setUserName(l_strName);
									if (mCallBackLiveAddress != null){
										mCallBackLiveAddress.showLiveUserName(l_strName);
									}
								}else {
									//获取URL
									obtainFbLiveUrlByToken(id,l_strName);
								}


							} catch (JSONException e) {
								e.printStackTrace();
							}
						});
						Bundle parameters = new Bundle();
						// Only id and name are read from the response; the other requested fields
						// go unused here.
						parameters.putString("fields", "id,name,email,gender,birthday");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
						//取消
						LogU.i("unNetWrok --44--");
						// A cancelled login is reported with the network error code, like a
						// Facebook error.
						showErrorMsg(NETWORK_ERROR_CODE);
					}

					@Override
					public void onError(FacebookException error) {
						LogU.i("unNetWrok --55--"+"error="+error.toString());
						showErrorMsg(NETWORK_ERROR_CODE);
					}
				});
	}

	/**
	 * 获取fb直播URL
	 * @param id 用户id
	 */
	private void obtainFbLiveUrlByToken(long id,String l_strName) {
		// Builds the POST to the user's live_videos edge; for user id 123 the path is
		// "/123/live_videos".
		Bundle parameters = new Bundle();
		parameters.putString("description", mLiveDescription);
		parameters.putString("privacy", "{'value':'EVERYONE'}");
		// LIVE_NOW asks for a broadcast that starts at once instead of a scheduled one.
		parameters.putString("status", "LIVE_NOW");

		if (mIsGet360LivePath) {
			// Marks the Facebook video as 360° only when a 360 address was asked for.
			parameters.putBoolean("is_spherical", true);
			parameters.putString("title", LIVE_360_TITLE);
		} else {
			parameters.putString("title", LIVE_PLANE_TITLE);
		}

		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				String.format("/%d/live_videos", id),
				parameters,
				HttpMethod.POST,
				response -> {
					boolean bHasUrl = false;
					String strPushAddr = null;
					if (response != null) {
						JSONObject jsonObject = response.getJSONObject();
						if (jsonObject != null) {
							strPushAddr = jsonObject.optString("stream_url", null);
							// A stream_url counts only when longer than 5 characters: "rtmp" with
							// 4 is rejected, a full RTMP URL is accepted.
							if (strPushAddr != null && strPushAddr.length() > 5) {
								bHasUrl = true;
							}
						}
					}

					if (bHasUrl) {
						// Stores the URL on the Facebook live parameters, and in Live Pro mode
						// also on the current parameter when its platform is "facebook".
						LiveParamV45 liveParameter = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_facebook));
						liveParameter.setPushUrl(strPushAddr);
						if(LiveManager.getInstance().isLivePro()){
							LiveParameter liveParam = LiveManager.getInstance().getCurLiveParameter();
							if(liveParam!=null){
								String str = liveParam.getLiveProPlatform();
								if(str != null && str.equals("facebook")){
									liveParam.setLiveProUrl(strPushAddr);
								}
							}
						}
						// Removing the timeout first keeps it from firing a network error after
						// the success callback.
						if (mHandler.hasMessages(BINDING_TIMEOUT)) {
							mHandler.removeMessages(BINDING_TIMEOUT);
						}
						FacebookSingleton.getInstance().setUserName(l_strName);
						//绑定成功
						if (mCallBackLiveAddress != null) {
							//直播地址
							mCallBackLiveAddress.obtainLiveAddressSuccess(strPushAddr,l_strName);
						}
					} else {
						// The stored Facebook push URL is cleared before the Graph error text is
						// sent through the string path of the handler.
						LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_facebook)).setPushUrl("");
						//显示错误信息
						showErrorMsg(response.getError().getErrorMessage());
					}

				});
		request.executeAsync();
	}


//	---------------------------------------------Facebook直播----------------------------------------------------------

	public void setCallBackLiveAddress(CallBackLiveAddress callBackLiveAddress) {
		mCallBackLiveAddress = callBackLiveAddress;
	}


	/**
	 * 获取facebook直播地址  -- 打开facebook授权页面
	 */
	public void obtainFaceBookLiveAddress(String strLiveDescription) {

		if (mCallBackLiveAddress != null){
			// Lets the listener show its progress screen before the Facebook login page opens.
			mCallBackLiveAddress.startObtainLiveAddress(); //点击绑定，直接显示登陆界面
		}

		// Arms the 60-second timeout that fires NETWORK_ERROR_CODE unless a success or error
		// clears it first.
		mHandler.sendEmptyMessageDelayed(BINDING_TIMEOUT, MAX_TIMEOUT);
		
		setIsOnlyBindFb(false);


		mLiveDescription = strLiveDescription;
		// publish_video is the only permission requested; the login outcome returns through
		// onActivityResult into the callback registered in initFaceBookData.
		List<String> permissionNeeds = Collections.singletonList("publish_video");
		LoginManager.getInstance().logInWithPublishPermissions((Activity) mContext,
				permissionNeeds);
	}

	/**
	 * 获取快手直播地址 --所需
	 *
	 * @param strTitle 用于绑定
	 */
	public void obtainKwaiLiveAddress(String strTitle, int type, File file) {
		// The Kwai path arms no binding timeout, so it depends on the singleton calling onSuccess
		// or onFailed.
		IntegerCallback callback = new IntegerCallback() {
			@Override
			public void onSuccess() {
				String strPush ;
				// After success the singleton holds both a 360 and a plane URL, and
				// mIsGet360LivePath picks one.
				if (mIsGet360LivePath){
					strPush = KwaiSocialSingleton.getInstance().getPanoLiveUrl();
				} else {
					strPush =KwaiSocialSingleton.getInstance().getPlaneLiveUrl();
				}

				//绑定成功
				obtainAddressSuccess(strPush,KwaiSocialSingleton.getInstance().getUserName());
			}

			@Override
			public void onFailed(Integer errorCode) {
				super.onFailed(errorCode);
				// Goes through showErrorMsg, so the code is posted to the handler and reported as
				// obtainLiveAddressError.
				obtainAddressError(errorCode);
			}
		};

		// The title is kept in mLiveDescription and also passed to the Kwai singleton below.
		mLiveDescription = strTitle;

		//首先显示绑定界面
		if (mCallBackLiveAddress != null){
			mCallBackLiveAddress.startObtainLiveAddress(); //点击绑定，直接显示登陆界面
		}

		KwaiSocialSingleton.getInstance().generateLiveAddress((Activity) mContext,
				strTitle,
				type,
				file,
				callback);

	}


	/**
	 * 绑定成功
	 */
	public void obtainAddressSuccess(String liveAddr,String userName) {
		// Calls the listener directly; unlike the Facebook and YouTube success paths it neither
		// clears the timeout nor stores the push URL.
		if (mCallBackLiveAddress != null) {
			//直播地址
			mCallBackLiveAddress.obtainLiveAddressSuccess(liveAddr,userName);
		}
	}


	/**
	 * 绑定失败
	 */
	public void obtainAddressError(long errorCode) {
		// Narrows the long code to int; a value outside the int range wraps.
		showErrorMsg((int) errorCode);
	}


	/**
	 * 解绑
	 * @param type 0  -- fb,1 --youtube,2 --douyin, 3 --kwai;
	 */
	public void unbind(int type){
		// Types not matched here fall through and nothing is unbound.
		switch (type){
			case Constants.LIVE_PLATFORM_FACEBOOK:
				// Logs out of Facebook and clears the stored user name.
				LoginManager.getInstance().logOut();
				FacebookSingleton.getInstance().setUserName(null);
				break;
			case Constants.LIVE_PLATFORM_YOUTUBE:
				// A fresh credential has no account selected, so the next YouTube attempt reaches
				// chooseAccount, which may still reuse the name kept by YoutubeSingleton.
				mCredential = GoogleAccountCredential.usingOAuth2(
						mContext, Arrays.asList(SCOPES))
						.setBackOff(new ExponentialBackOff());
				YoutubeSingleton.getInstance().setUserName(null);
				break;
			case Constants.LIVE_PLATFORM_DOUYIN:
				DouyinSingleton.INSTANCE.unbind();
				break;
			case Constants.LIVE_KWAI_SOCIAL:
				KwaiSocialSingleton.getInstance().unbind();
				break;
		}
	}


//----------------------------------------- 抖音用的-----------------------------------------------------
	public void obtainDouyinLiveAddress(){
		if (mCallBackLiveAddress != null){
			mCallBackLiveAddress.startObtainLiveAddress();
		}
		// Arms the binding timeout as the Facebook and YouTube paths do.
		mHandler.sendEmptyMessageDelayed(BINDING_TIMEOUT, MAX_TIMEOUT);
		DouyinSingleton.INSTANCE.startLive(new Function4<Integer,String,String,String,kotlin.Unit>() {
			@Override
			public kotlin.Unit invoke(Integer errorCode , String errorMessage, String liveUrl, String userName) {

				// Clearing the timeout first means any answer from Douyin, success or failure,
				// stops the later network error.
				if (mHandler.hasMessages(BINDING_TIMEOUT)) {
					mHandler.removeMessages(BINDING_TIMEOUT);
				}

				// 0 means success; any other code goes straight to the listener, not through the
				// handler.
				if (errorCode == 0){
					//绑定成功
					if (mCallBackLiveAddress != null) {
						//直播地址
						mCallBackLiveAddress.obtainLiveAddressSuccess(liveUrl,userName);
					}
				}else {
					if (mCallBackLiveAddress != null) {
						mCallBackLiveAddress.obtainLiveAddressError(errorCode);
					}
				}

				// A Kotlin Function4 returning Unit may return null from Java.
				return null;
			}
		});


	}


// ----------------------------------------YOUTOBE直播-------------------------------------------------

	private static final int REQUEST_ACCOUNT_PICKER = 1000;
	private static final int REQUEST_AUTHORIZATION = 1001;
	private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

	/**
	 * Only the YouTube scope is requested; the credential and each later reset use this array.
	 */
	private static final String[] SCOPES = {
			YouTubeScopes.YOUTUBE
	};


	/**
	 * 获取youtube直播地址 --打开googel选择帐号界面
	 */
	public void obtainYoutubeLiveAddress(String description) {
		// Stores the description that createLive puts on the broadcast.
		mLiveDescription = description;
		if (mCallBackLiveAddress != null){
			mCallBackLiveAddress.startObtainLiveAddress(); //点击绑定，直接显示登陆界面
		}
		// Arms the binding timeout; acquireGooglePlayServices, chooseAccount and the task outcome
		// all either clear it or leave it to fire.
		mHandler.sendEmptyMessageDelayed(BINDING_TIMEOUT, MAX_TIMEOUT);


		// Rebuilds the credential if it is absent so the account check below can run.
		if (null == mCredential){
			mCredential = GoogleAccountCredential.usingOAuth2(
					mContext, Arrays.asList(SCOPES))
					.setBackOff(new ExponentialBackOff());
		}
		LogU.i("YoutubeSingleton","obtainYoutubeLiveAddress !isGooglePlayServicesAvailable:"+!isGooglePlayServicesAvailable());
		LogU.i("YoutubeSingleton","obtainYoutubeLiveAddress !getSelectedAccountName:"+(mCredential.getSelectedAccountName() == null));
		LogU.i("YoutubeSingleton","obtainYoutubeLiveAddress !isDeviceOnline():"+!isDeviceOnline());




		// Same order as getResultsFromApi: Play Services, then account, then network, then the
		// task; each missing step starts a resolution that comes back through onActivityResult or
		// the permission callback.
		if (!isGooglePlayServicesAvailable()) {
			acquireGooglePlayServices();
		} else if (mCredential.getSelectedAccountName() == null) {
			chooseAccount();
		} else {
			if (!isDeviceOnline()) {
				LogU.i("unNetWrok --00--");
				showErrorMsg(NETWORK_ERROR_CODE);
			} else {
				LogU.i("YoutubeSingleton", "obtainYoutubeLiveAddress in:");
				new CreateLiveEventTask(mCredential).execute();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * listener callbacks posted here run on that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The binding timeout ran out before any success or error removed it.
				case BINDING_TIMEOUT: //超时
					LogU.i("unNetWrok --22--");
					showErrorMsg(NETWORK_ERROR_CODE);
					break;
				case SHOW_ERROR_INFO: //显示错误信息
					// arg1 carries the error code set by showErrorMsg(int).
					if (mCallBackLiveAddress != null) {
						mCallBackLiveAddress.obtainLiveAddressError(msg.arg1);
					}
					break;
				case SHOW_ERROR_MESSAGE:
					if(mCallBackLiveAddress != null) {
						// obj carries the text set by showErrorMsg(String).
						mCallBackLiveAddress.obtainLiveAddressErrorContent(msg.obj.toString());
					}
					break;
			}
		}
	};


	/**
	 * Runs createLive off the main thread and reports on it: the result is a push address, the
	 * LIVE_STREAMING_NOT_ENABLED marker or null.
	 */
	private class CreateLiveEventTask extends AsyncTask<Void, Void, String> {
		private com.google.api.services.youtube.YouTube mService = null;

		public CreateLiveEventTask(GoogleAccountCredential credential) {
			// Builds a YouTube client that signs every call with the given credential.
			HttpTransport transport = AndroidHttp.newCompatibleTransport();
			JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
			mService = new com.google.api.services.youtube.YouTube
					.Builder(transport, jsonFactory, credential)
					.setApplicationName("com.sydalix.xeme.qoocam").build();

		}

		@Override
		protected void onPreExecute(){

		}

		@Override
		protected String doInBackground(Void... params) {
			String strPushAddr = createLive();
			LogU.i("YoutubeSingleton","strPushAddr:"+strPushAddr);
			return strPushAddr;
		}


		@Override
		protected void onPostExecute(String livePath) {
			super.onPostExecute(livePath);
			LogU.i("YoutubeSingleton","livePath:"+livePath);
			// null means creation failed and gives GET_LIVE_PATH_FAIL, the not-enabled marker
			// gives LIVE_STREAMING_NOT_ENABLED_CODE, and any other string is taken as the push
			// address.
			if (livePath != null) {
				// This marker falls through without clearing the timeout or reporting.
				if (REQUESE_YOUTUBE_API.equals(livePath)) {
				} else if (LIVE_STREAMING_NOT_ENABLED.equals(livePath)){
					LiveParamV45 liveParameter = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_youtube));
					liveParameter.setPushUrl("");
					showErrorMsg(LIVE_STREAMING_NOT_ENABLED_CODE);
				} else {
					//绑定成功
					if(mHandler.hasMessages(BINDING_TIMEOUT)) {
						mHandler.removeMessages(BINDING_TIMEOUT);
					}

					LogU.i("YoutubeSingleton","interval123 youtube onPostExecute username:"+mCredential.getSelectedAccountName());
					// The selected Google account name becomes the YouTube user name shown to the
					// listener.
					YoutubeSingleton.getInstance().setUserName(mCredential.getSelectedAccountName());
					LiveParamV45 liveParameter = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_youtube));
					liveParameter.setPushUrl(livePath);
					// In Live Pro mode the address is also copied to the current parameter when
					// its platform is "youtube".
					if(LiveManager.getInstance().isLivePro()){
						LiveParameter liveParam = LiveManager.getInstance().getCurLiveParameter();
						if(liveParam!=null){
							String str = liveParam.getLiveProPlatform();
							if(str != null && str.equals("youtube")){
								liveParam.setLiveProUrl(livePath);
							}
						}
					}

					if (mCallBackLiveAddress != null) {
						//直播地址
						mCallBackLiveAddress.obtainLiveAddressSuccess(livePath, mCredential.getSelectedAccountName());
					}
				}
			} else {
				// Clears the stored YouTube push URL so an earlier address is not reused after
				// this failure.
				LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_youtube)).setPushUrl("");
				showErrorMsg(GET_LIVE_PATH_FAIL);
			}
		}

		@SuppressWarnings("unused")
		private String getReadyLiveAddress() {
			String strPushAddr = null;

			try {
				YouTube.LiveBroadcasts.List liveBroadcastRequest = mService.liveBroadcasts().list("id,snippet,contentDetails");
				liveBroadcastRequest.setBroadcastStatus("all");
				LiveBroadcastListResponse returnedListResponse = liveBroadcastRequest.execute();
				List<LiveBroadcast> returnedList = returnedListResponse.getItems();
				for (LiveBroadcast broadcastItem : returnedList) {
					LiveBroadcastSnippet liveBroadcastSnippet = broadcastItem.getSnippet();
					String liveBroadcastSnippetTitle = liveBroadcastSnippet.getTitle();
					String comparedTitle;
					if (mIsGet360LivePath) {
						comparedTitle = LIVE_360_TITLE;
					} else {
						comparedTitle = LIVE_PLANE_TITLE;
					}
					if (liveBroadcastSnippetTitle != null && liveBroadcastSnippetTitle.equals(comparedTitle)) {
						String boundStreamId = broadcastItem.getContentDetails().getBoundStreamId();
						YouTube.LiveStreams.List liveStreamRequest = mService.liveStreams().list("cdn");
						liveStreamRequest.setId(boundStreamId);
						LiveStreamListResponse returnedStreamListResponse = liveStreamRequest.execute();
						List<LiveStream> returnedStreamList = returnedStreamListResponse.getItems();
						if (!returnedStreamList.isEmpty()) {
							LiveStream returnedStream = returnedStreamList.get(0);
							CdnSettings returnedStreamCdn = returnedStream.getCdn();
							IngestionInfo ingestinInfo = returnedStreamCdn.getIngestionInfo();
							strPushAddr = ingestinInfo.getIngestionAddress() + "/" + ingestinInfo.getStreamName();
						}
						// only the first broadcast with a matching title is used
						break;
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				((Activity) mContext).startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				strPushAddr = REQUESE_YOUTUBE_API;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return strPushAddr;
		}

		/**
		 * Create a LiveBroadcast and a LiveStream
		 * Bind the broadcast to the stream and return the push address
		 *
		 * @return the push address
		 */
		private String createLive() {
			// Three calls in order: insert the broadcast, insert a stream, bind the stream to the
			// broadcast; the stream step runs only when the broadcast insert succeeded.
			String strPushAddr = null;
			LiveBroadcastSnippet liveBroadcastSnippet = new LiveBroadcastSnippet();
			if (mIsGet360LivePath) {
				liveBroadcastSnippet.setTitle(LIVE_360_TITLE);
			} else {
				liveBroadcastSnippet.setTitle(LIVE_PLANE_TITLE);
			}
			liveBroadcastSnippet.setDescription(mLiveDescription);
			// The same timestamp is used for published and scheduled start, so the broadcast is
			// scheduled for now.
			long millis = System.currentTimeMillis();

			liveBroadcastSnippet.setPublishedAt(new DateTime(millis));
			liveBroadcastSnippet.setScheduledStartTime(new DateTime(millis));

			LiveBroadcastStatus statusObj = new LiveBroadcastStatus();
			statusObj.setPrivacyStatus("public");

			LiveBroadcast liveBroadcast = new LiveBroadcast();
			liveBroadcast.setKind("youtube#liveBroadcast");
			liveBroadcast.setSnippet(liveBroadcastSnippet);
			liveBroadcast.setStatus(statusObj);

			LiveBroadcastContentDetails contentDetailObj = new LiveBroadcastContentDetails();

			if (mIsGet360LivePath) {
				// Projection is set only for 360; the plane broadcast keeps the default.
				contentDetailObj.setProjection("360");
			}

			liveBroadcast.setContentDetails(contentDetailObj);

			YouTube.LiveBroadcasts.Insert liveBroadcastInsert = null;
			LiveBroadcast returnedBroadcast = null;
			String errorReason = null;

			// The catch order matters: both specialised exceptions are IOException subclasses, so
			// the general IOException clause must come last.
			try {
				liveBroadcastInsert = mService.liveBroadcasts().insert("snippet,status,contentDetails", liveBroadcast);
				returnedBroadcast = liveBroadcastInsert.execute();
			} catch (UserRecoverableAuthIOException e) {
				// Only logged; returnedBroadcast stays null, so createLive returns null and
				// onPostExecute reports GET_LIVE_PATH_FAIL.
				LogU.e(TAG,"UserRecoverableAuthIOException:"+e);
			} catch (GoogleJsonResponseException e) {

				liveBroadcastInsert = null;
				e.printStackTrace();
				GoogleJsonError error = e.getDetails();

				// Scans the error list and stops at the first liveStreamingNotEnabled reason;
				// other reasons leave errorReason null.
				if (error != null) {
					List<GoogleJsonError.ErrorInfo> errorList = e.getDetails().getErrors();
					if (errorList != null) {
						for (GoogleJsonError.ErrorInfo errorInfo : errorList) {
							if (errorInfo != null) {
								String reason = errorInfo.getReason();

								if (reason != null) {
									if (reason.equals(LIVE_STREAMING_NOT_ENABLED)) {
										errorReason = LIVE_STREAMING_NOT_ENABLED;
										break;
									}
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();

				liveBroadcastInsert = null;
			}

			// Both values are set only when the insert returned without throwing.
			if (null != liveBroadcastInsert && returnedBroadcast != null) {

				LiveStreamSnippet liveStreamSnippet = new LiveStreamSnippet();
				liveStreamSnippet.setTitle(LIVE_360_TITLE);

				CdnSettings cdnSettings = new CdnSettings();
				if (mIsGet360LivePath) {
					// 360 streams ask for 2160p, plane streams for 1080P, both at 30fps over RTMP.
					cdnSettings.setResolution("2160p");
					cdnSettings.setFrameRate("30fps");
				} else {
					cdnSettings.setResolution("1080P");
					cdnSettings.setFrameRate("30fps");
				}
				cdnSettings.setIngestionType("rtmp");

				LiveStream liveStream = new LiveStream();
				liveStream.setKind("youtube#liveStream");
				liveStream.setSnippet(liveStreamSnippet);
				liveStream.setCdn(cdnSettings);

				LiveStream returnedStream;
				try {
					YouTube.LiveStreams.Insert liveStreamInsert = mService.liveStreams().insert("snippet,cdn", liveStream);
					returnedStream = liveStreamInsert.execute();

					if (returnedStream != null) {
						CdnSettings returnedStreamCdn = returnedStream.getCdn();
						IngestionInfo ingestinInfo = returnedStreamCdn.getIngestionInfo();
						// The address is the ingestion address plus "/" plus the stream name, e.g.
						// "A" and "B" give "A/B"; it is set before binding, so an IOException from
						// bind still returns it.
						strPushAddr = ingestinInfo.getIngestionAddress() + "/" + ingestinInfo.getStreamName();

						YouTube.LiveBroadcasts.Bind liveBroadcastBind = mService.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
						liveBroadcastBind.setStreamId(returnedStream.getId());
						returnedBroadcast = liveBroadcastBind.execute();
					}
				} catch (IOException e) {
					e.printStackTrace();
					returnedStream = null;
				}
			} else {
				//LiveStreamingNotEnabled
				if (errorReason != null) {
					// errorReason is set only by the liveStreamingNotEnabled case, so otherwise
					// null is returned.
					strPushAddr = errorReason;
				}

			}

			return strPushAddr;
		}
	}


	/**
	 * Checks Google Play Services, the selected account and the network in turn,
	 * resolving the first one missing, and otherwise starts creating the live event.
	 */
	private void getResultsFromApi() {
		LogU.i("YoutubeSingleton","!isGooglePlayServicesAvailable:"+!isGooglePlayServicesAvailable());
		LogU.i("YoutubeSingleton","!getSelectedAccountName:"+(mCredential.getSelectedAccountName() == null));
		LogU.i("YoutubeSingleton","!isDeviceOnline():"+!isDeviceOnline());

		// Every resolution path leads back here, and each pass checks all three conditions again
		// from the start.
		if (!isGooglePlayServicesAvailable()) {
			acquireGooglePlayServices();
		} else if (mCredential.getSelectedAccountName() == null) {
			chooseAccount();
		}else if (!isDeviceOnline()) {//没有网络
			LogU.i("unNetWrok --11--");
			showErrorMsg(NETWORK_ERROR_CODE);
		}
		else {

			LogU.i("YoutubeSingleton","CreateLiveEventTask");
			new CreateLiveEventTask(mCredential).execute();
		}
	}

	/**
	 * Attempts to set the account used with the API credentials. If an account
	 * name was previously saved it will use that one; otherwise an account
	 * picker dialog will be shown to the user. Note that the setting the
	 * account to use with the credentials object requires the app to have the
	 * GET_ACCOUNTS permission, which is requested here if it is not already
	 * present.
	 */
	private void chooseAccount() {
		LogU.i("YoutubeSingleton","chooseAccount:");
		if (KdPermissionUtil.Companion.getPermission().checkPermission(mContext, Manifest.permission.GET_ACCOUNTS)) {
			LogU.i("YoutubeSingleton","chooseAccount --11:");
			// A name kept by YoutubeSingleton is reused without showing the picker, and the
			// recursive call then passes the account check.
			String accountName = YoutubeSingleton.getInstance().getForeverUserName();
			if (!TextUtils.isEmpty(accountName)) {
				LogU.i("YoutubeSingleton","chooseAccount --33:");
				mCredential.setSelectedAccountName(accountName);
				getResultsFromApi();
			} else {
				LogU.i("YoutubeSingleton","chooseAccount --22:");
				((Activity) mContext).startActivityForResult(
						mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			}
		} else {
			LogU.i("YoutubeSingleton","chooseAccount --44:");
			// If GET_ACCOUNTS is granted the flow restarts from the top; if denied,
			// GET_GOOGLE_ACCOUNT_AUTHORITY_FAIL is reported.
			KdPermissionUtil.Companion.getPermission().requestPermission(mContext,
					Manifest.permission.GET_ACCOUNTS,
					new KdOnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissionGranted, boolean isThirdGranted) {
							getResultsFromApi();
						}

						@Override
						public void onDenied(List<String> permissionDenied, boolean isThirdDenied) {
							showErrorMsg(GET_GOOGLE_ACCOUNT_AUTHORITY_FAIL);
						}
					});
		}
	}


	/**
	 * Check that Google Play services APK is installed and up to date.
	 *
	 * @return true if Google Play Services is available and up to
	 * date on this device; false otherwise.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
		// Any status other than SUCCESS, including an outdated or disabled install, counts as
		// unavailable.
		return connectionStatusCode == ConnectionResult.SUCCESS;
	}


	/**
	 * Attempt to resolve a missing, out-of-date, invalid or disabled Google
	 * Play Services installation via a user dialog, if possible.
	 */
	private void acquireGooglePlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
		// A status the user cannot resolve gets neither a dialog nor an error, so the binding
		// timeout is left to report it.
		if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			// The error is posted right away while the dialog is still open; the dialog's own
			// result later comes back through REQUEST_GOOGLE_PLAY_SERVICES.
			showErrorMsg(GOOGLE_SERVICE_FAIL);
		}
	}


	/**
	 * Checks whether the device currently has a network connection.
	 *
	 * @return true if the device has a network connection, false otherwise.
	 */
	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Display an error dialog showing that Google Play Services is missing
	 * or out of date.
	 *
	 * @param connectionStatusCode code describing the presence (or lack of)
	 *                             Google Play Services on this device.
	 */
	private void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// REQUEST_GOOGLE_PLAY_SERVICES ties the dialog's result to the first case in
		// onActivityResult.
		Dialog dialog = apiAvailability.getErrorDialog((Activity) mContext, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
		dialog.show();
	}

	private void showErrorMsg(int code) {
		// Removing the timeout stops a second, network-error report from following this one.
		if (mHandler.hasMessages(BINDING_TIMEOUT)) {
			mHandler.removeMessages(BINDING_TIMEOUT);
		}

		Message msg = mHandler.obtainMessage(SHOW_ERROR_INFO);
		msg.arg1 = code;
		// Posting through the handler moves the listener call onto the handler's thread even when
		// called from Graph or AsyncTask callbacks.
		mHandler.sendMessage(msg);
	}

	private void showErrorMsg(String content) {
		// Same timeout removal as the int version, then the text goes out as SHOW_ERROR_MESSAGE.
		if (mHandler.hasMessages(BINDING_TIMEOUT)) {
			mHandler.removeMessages(BINDING_TIMEOUT);
		}
		Message msg = mHandler.obtainMessage(SHOW_ERROR_MESSAGE);
		msg.obj = content;
		mHandler.sendMessage(msg);
	}
// ----------------------------------------YOUTOBE直播-------------------------------------------------
}

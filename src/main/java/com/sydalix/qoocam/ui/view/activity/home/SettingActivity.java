/*
 * Runs the settings tab. A camera-settings list is filled from the presenter's items, and the
 * activity serves as the SettingCallBack that SettingPresenter drives to open sub-screens, show
 * waiting, progress and notice feedback, and run the firmware download flow. The bottom-bar
 * buttons swap to the album, template or tutorial screens by starting them without animation and
 * finishing this one. A firmware-update EventBus event asks the presenter to look for a package,
 * which leads to the download prompt, then the downloading progress dialog, then the failed or
 * finish path. A run of quick taps on the title opens a password prompt that changes hidden global
 * settings.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.streetview.GoogleServiceManager;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.presenter.activity.setting.SettingPresenter;
import com.sydalix.qoocam.ui.presenter.callback.SettingCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.thirdparty.TrdPartyAccountsViewActivity;
import com.sydalix.qoocam.ui.view.adapter.AlbumAdapterFactory;
import com.sydalix.qoocam.ui.view.adapter.CameraSettingAdapter;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity<SettingCallBack, SettingPresenter>
		implements SettingCallBack {

	public static final String ARRY_DATA = "arry_data";
	/**
	 * Interval passed to TimeTools.isFastIntervalClick when counting taps on the settings title.
	 */
	public static final int CLICK_INTERVAL_TIME = 500;
	public static final String CURRENT_SELECT_INDEX = "current_select_index";
	public static final String ITEM_INDEX = "item_index";
	public static final String ITEM_TITLE = "item_title";
	/**
	 * Number of consecutive counted quick taps on the title that opens the password prompt.
	 */
	public static final int SETTING_CLICK_COUNT = 5;

	private ListView mLvCameraList = null; 
	private CameraSettingAdapter mAdapter = null;
	private Button mBtnAlbum = null;
	private Button mBtnSetting = null;
	private Button mBtnTempalte = null;
	private Button mBtnTutorails = null;
	private ImageButton mImgBtnCameraList = null;
	/**
	 * Album type handed back to AlbumActivity. It is read from the launching intent and falls back
	 * to the phone album when the camera disconnects without the user asking.
	 */
	private int mCurAlbumType = AlbumAdapterFactory.PHONE_ALBUM;

	/**
	 * Gates showLossConnectDialog. initData sets it to true, and setLossConnectDialogInvisible
	 * overwrites it.
	 */
	private boolean lossConnectDialogVisible = true;
	/**
	 * Set by setLossConnectDialogInvisible. Once true, the camera-list button is ignored and
	 * disConnectedCamera leaves the list adapter as it is.
	 */
	private boolean IsUserDisConnected = false;
	private WaitingDialog mWaitingDialog = null;
	private StyleDialog mChooseFormatSdDialog = null;
	private NoticeViewManager mNoticeViewManager = null;
	private TextView mTvSettingTitle = null;
	/**
	 * Counts consecutive quick taps on the title and resets to 0 on a slow tap or when the prompt
	 * opens.
	 */
	private int mClickSettingCount = 0;
	/**
	 * Request code used when opening SecondSettingActivity for a result.
	 */
	private static final int SECOND_SETING_ACTIVITY_CALL_BACK = 10;
	private ProgressDialog mProgressDialog = null;
	private StyleDialog mDownloadFirmwareDialog;
	private ShareStateDialog mDownloadFirmwareFailedDialog;
	private ShareStateDialog mDownloadFirmwareFinishDialog;
	private ProgressDialog mDownloadingFirmwareDialog;
	private StyleDialog disconnectDialog;

	@Override
	protected void initView() {
		mLvCameraList = (ListView) findViewById(R.id.camera_setting);
		mBtnAlbum = (Button) findViewById(R.id.btn_album);
		mImgBtnCameraList = (ImageButton) findViewById(R.id.img_camera_list);
		mBtnSetting = (Button) findViewById(R.id.btn_album_settings);
		mTvSettingTitle = (TextView) findViewById(R.id.setting_title);
		mBtnTempalte = (Button) findViewById(R.id.btn_sample);
		mBtnTutorails = (Button)findViewById(R.id.btn_tutorial);
		mBtnSetting.setSelected(true);

		// The tutorial tab icon uses the red variant when the template manager reports updated
		// tutorial content.
		Drawable drawable = null;
		if(TemplateSampleManager.getInstance().isTutorialUpdated()) {
			drawable = Util.getDrawableById(R.drawable.btn_tutorial_red_nor);
		} else {
			drawable = Util.getDrawableById(R.drawable.btn_tutorial_nor);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
		// first or the icon would not appear at its natural size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mBtnTutorails.setCompoundDrawables( null, drawable, null, null );
	}

	@Override
	protected void onResume() {
		// The presenter refreshes first and the adapter redraws afterwards, so values changed on
		// sub-screens show when the user returns.
		mPresenter.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Closes the waiting dialog so it does not stay up while the activity is hidden.
		dismissWaitDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dismissAllDialog();
		mPresenter.onDestroy();
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		mNoticeViewManager = new NoticeViewManager(this, (ListView)findViewById(R.id.lv_noticetion));
		lossConnectDialogVisible = true;
		// Defaults to the phone album when the launching intent has no AlbumType extra.
		mCurAlbumType = getIntent().getIntExtra("AlbumType", AlbumAdapterFactory.PHONE_ALBUM);

		// The adapter is built from the presenter's current items, and later notifyDataSetChanged
		// calls redraw from that same adapter.
		mAdapter = new CameraSettingAdapter(this, mPresenter.getListSettingItems());
		mLvCameraList.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mTvSettingTitle.setOnClickListener(view -> {
			// A quick tap increments the count and a slow tap resets it to 0. With quick taps the
			// count goes 1, 2, 3, 4, 5; at 5 it resets and the prompt opens.
			if (TimeTools.isFastIntervalClick(CLICK_INTERVAL_TIME)) {
				mClickSettingCount++;
			}else {
				mClickSettingCount = 0;
			}
			if (mClickSettingCount == SETTING_CLICK_COUNT) {
				mClickSettingCount = 0;
				showInputPasswordDiglog();
			}
		});
		mLvCameraList.setOnItemClickListener((parent, view, position, id) -> {
			// Only the row position goes to the presenter, which decides what happens next, for
			// example calling startSecondParamsSettingActivity or showChooseFormatSdDialog.
			mPresenter.setSelected(position);
		});

		//接下来是底部状态栏的点击事件
		mBtnAlbum.setOnClickListener(view -> {
			// The current album type is forwarded so the album screen opens on the same source.
			// The zero transition and finish make this a tab swap with no animation and no
			// back-stack entry.
			Intent it = new Intent(SettingActivity.this, AlbumActivity.class);
			it.putExtra("AlbumType", mCurAlbumType);
			startActivity(it);
			overridePendingTransition(0, 0);
			finish();
		});

		mImgBtnCameraList.setOnClickListener(view -> {
			// After a user-requested disconnect, taps on the camera-list button do nothing.
			if(IsUserDisConnected){return;}
			StartCameraPreview startCameraPreview = new StartCameraPreview(SettingActivity.this);
			startCameraPreview.startPreview();
		});

		mBtnTempalte.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, TemplateActivity.class);
			// TemplateActivity serves both tabs; true opens it on templates and false, below, on
			// tutorials.
			intent.putExtra("is_template_activity", true);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		});

		mBtnTutorails.setOnClickListener(view -> {
			Intent intent = new Intent(SettingActivity.this, TemplateActivity.class);
			intent.putExtra("is_template_activity", false);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		});
	}

	@Override
	public void disConnectedCamera() {
		// The icon change is posted to the UI thread because this callback may arrive on another
		// thread.
		runOnUiThread(() -> {
			changeSettingIcon(false);
		});

		// Only for a disconnect the user did not request: the list is rebuilt from the presenter's
		// items and the album type falls back to the phone album.
		if(!IsUserDisConnected) {
			mAdapter = new CameraSettingAdapter(SettingActivity.this, mPresenter.getListSettingItems());
			runOnUiThread(() -> {
				mLvCameraList.setAdapter(mAdapter);
			});
			mCurAlbumType = AlbumAdapterFactory.PHONE_ALBUM;
		}
	}

	@Override
	public void startRemoteControlSetting() {
		Intent it = new Intent(this, RemoteControlSettingActivity.class);
		startActivity(it);
	}

	@Override
	public void startThirdPartyAccountsActivity() {
		Intent it = new Intent(this, TrdPartyAccountsViewActivity.class);
		startActivity(it);
	}

	@Override
	public void startLoginKandaoAccountActivity() {
		// A logged-in user goes to the profile screen; otherwise the account screen opens so they
		// can sign in.
		if (KDAccountSingleton.getInstance().isLogin()) {
			Intent it = new Intent(this, UserInfoActivity.class);
			startActivity(it);
		} else {
			Intent it = new Intent(this, AccountActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected SettingPresenter createPresenter() {
		return new SettingPresenter(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startCameraListActivity() {
		Intent it = new Intent(SettingActivity.this, SelectWifiActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void setLossConnectDialogInvisible(boolean visible) {
		// Stores the passed value exactly as given and also marks the disconnect as
		// user-requested.
		lossConnectDialogVisible = visible;
		IsUserDisConnected = true;
	}

	private void dismissAllDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

	@SuppressWarnings("unused") 
	private void showConnectingDialog() {
		showWaitDialog(getResources().getString(R.string.status_connecting));
	}

	@Override
	public void showWaitDialog(String pMsg) {
		// The dialog is created once and reused; only its title text changes on each call.
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(this);
			mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
				// Only key-down events are handled. Back is forwarded to the activity's
				// onBackPressed and consumed, and every other key falls through to the dialog.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
					return true;
				}
				return false;
			});
		}
		mWaitingDialog.setTitleText(pMsg);
		mWaitingDialog.show();
	}

	@Override
	public void dismissWaitDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	@Override
	public void showFormatState(boolean result, String msg) {
		if (result) {
			mNoticeViewManager.showSuccess(msg);
		}else {
			mNoticeViewManager.showError(msg);
		}
	}

	@Override
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitleText(getResources().getString(R.string.clear_cache));
			mProgressDialog.setProgress(0);
		}
		// The dialog is reused, so progress resets to 0 on every show.
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void clearCacheProgress(float ratio) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// ratio is expected as a fraction and scaled to a percentage, so 0.37 becomes 37.
			// Updates are ignored while the dialog is not showing.
			mProgressDialog.setProgress((int) (ratio * 100));
		}
	}

	@Override
	public void startAboutKandaoActivity() {
		Intent it = new Intent(this, AboutKandaoActivity.class);
		startActivity(it);
	}

	@Override
	public void changeSettingIcon(boolean hasUpdate) {
		// Uses the reminder icon when the presenter reports an available update, and the plain
		// setting icon otherwise.
		if (hasUpdate) {
			Drawable drawable = getResources().getDrawable(R.drawable.btn_setting_remind_sel);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mBtnSetting.setCompoundDrawables( null, drawable, null, null );
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.btn_setting);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mBtnSetting.setCompoundDrawables( null, drawable, null, null );
		}
	}

	@Override
	public void startSecondParamsSettingActivity(int index, String title) {
		Intent intent = new Intent(SettingActivity.this, SecondSettingActivity.class);
		Bundle data = new Bundle();
		// The row index and title go under ITEM_INDEX and ITEM_TITLE so the second-level screen
		// knows which setting to edit.
		data.putInt(ITEM_INDEX, index);
		data.putString(ITEM_TITLE, title);
		intent.putExtras(data);
		startActivityForResult(intent, SECOND_SETING_ACTIVITY_CALL_BACK);
	}

	@Override
	public void notifyDataSetChanged() {
		// Posted to the UI thread because the presenter may call this from a worker thread.
		runOnUiThread(() -> mAdapter.notifyDataSetChanged());
	}

	@Override
	public void showChooseFormatSdDialog() {
		// Built once and reused. Confirming hands the format job to the presenter, which reports
		// the outcome through showFormatState.
		if (mChooseFormatSdDialog == null) {
			mChooseFormatSdDialog = new StyleDialog(this, true);
			String content = String.format(Util.getStringById(R.string.str_choose_format_sd),
					Util.getStringById(R.string.str_format_sdcrad));
			mChooseFormatSdDialog.setMsg(content);
			mChooseFormatSdDialog.setAlertTitle(Util
					.getStringById(R.string.str_warning));
			mChooseFormatSdDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					mPresenter.formatSd();
				}

				@Override
				public void onClickCancel() {

				}
			});
		}
		mChooseFormatSdDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void showLossConnectDialog() {
		// Only delegates to the base dialog while the flag allows it.
		if (lossConnectDialogVisible) {
			super.showLossConnectDialog();
		}
	}

	private void showInputPasswordDiglog() {
		final EditText editText = new EditText(this);
		// Masked text input, so the entered value is not echoed on screen.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(Util.getStringById(R.string.str_input_password)).setView(
				editText).setPositiveButton(Util.getStringById(R.string.str_ok),
				(dialog, which) -> {
					if (editText == null) {
						return;
					}
					String password = editText.getText().toString();
					if (password == null) {
						mNoticeViewManager.showError(Util.getStringById(R.string.str_input_password_fail));
					} else {
						// One recognized entry enables QR-code generation, one turns on template
						// editing, and one signs out of Google. Three switch the API id and clear
						// cached template data, two of which also store a web base address under
						// api_h5_id. Any other entry shows the failure notice.
						switch (password) {
						case "sharephoto":
							GlobalSetting.getInstance().setGenerateQrCode(true);
							mNoticeViewManager.showSuccess(Util.getStringById(R.string.str_input_password_success));
							break;
						case "template":
							Constants.EDIT_TEMPLATE_FILE = true;
							mNoticeViewManager.showSuccess("已成功打开模板编辑开关");
							break;

						case "google":
							mNoticeViewManager.showSuccess("Google 账户已退出");
							GoogleServiceManager googleServiceManager = new GoogleServiceManager(this);
							googleServiceManager.googleSignOut();
							break;

						case "apiprd":
							GlobalSetting.getInstance().setApiId(Constants.API_URL_ID);
							SPUtils.getInstance().put("api_h5_id", "https://call.api-prod.example/");
							TemplateSampleManager.getInstance().clearTemplateData();
							mNoticeViewManager.showSuccess("已成功切换到正式线");
							break;

						case "apitest":
							GlobalSetting.getInstance().setApiId(Constants.API_PRE_TEST_ID);
							SPUtils.getInstance().put("api_h5_id", "https://pre.api-prod.example/");
							TemplateSampleManager.getInstance().clearTemplateData();
							mNoticeViewManager.showSuccess("已成功切换到预发布线");
							break;

						case "testapi":
							GlobalSetting.getInstance().setApiId(Constants.API_TEST_ID);
							TemplateSampleManager.getInstance().clearTemplateData();
							mNoticeViewManager.showSuccess("已成功切换到测试线");
							break;

						default:
							mNoticeViewManager.showError(Util.getStringById(R.string.str_input_password_fail));
							break;
						}
					}
		}).setNegativeButton(Util.getStringById(R.string.cancel), null).setCancelable(false).show();
	}

	@Override
	public void showDisconnectDialog() {
		// Built once and reused. Confirming asks the presenter to disconnect the camera.
		if (disconnectDialog == null) {
			disconnectDialog = new StyleDialog(this, true);
			disconnectDialog.setAlertTitle(getResources().getString(R.string.str_warning));
			disconnectDialog.setOkMsg(getResources().getString(R.string.disconnect_confirm));
			disconnectDialog.setCancelMsg(getResources().getString(R.string.disconnect_cancel));
			disconnectDialog.setMsg(getResources().getString(R.string.sure_disconnect));
			disconnectDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					mPresenter.disconnectCamera();
				}

				@Override
				public void onClickCancel() {

				}
			});
		}
		disconnectDialog.show();
	}

	@Override
	public void startTemperatureActivity() {
		Intent intent = new Intent(this, SettingTemperatureActivity.class);
		startActivity(intent);
	}

	@Override
	public void startAntiShakeActivity() {
		Intent intent = new Intent(this, SettingAntiShakeActivity.class);
		startActivity(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscribeFirmwareUpdate(EventBusUtil.ObjectEvent event) {
		String eventName = event.event;
		// Proceeds only when the event name matches the firmware-update name exactly, the event
		// carries a payload, and that payload is Boolean true. The cast requires the payload to be
		// a Boolean.
		if (eventName.isEmpty() || !eventName.equals("bus_event_firmware_update")||event.isEmpty()||!((Boolean) event.obj)){return;}
		mPresenter.detectAvailablePackage();
	}

	@Override
	public void showDownloadFirmware(int remoteVersion, int localVersion, String totalSize, String remoteVersionString) {
		// equipment type 3 skips the prompt when this version was already handled
		if(GlobalSetting.getInstance().getCommonEquipmentType()==3 && SettingSharedPreferences.getLastQoocamEgoVersionCode() >= remoteVersion){
			return;
		}
		// Built only on the first call, so the style and message from that call stay; later calls
		// just show it again.
		if (mDownloadFirmwareDialog == null) {
			// For equipment type 3 with a local version below 11603, a reminder-style dialog that
			// cannot be cancelled is used; otherwise the standard dialog is used.
			if(GlobalSetting.getInstance().getCommonEquipmentType()==3 && localVersion < 11603) {
				mDownloadFirmwareDialog = new StyleDialog(this, false,StyleDialog.REMINDER_STYLE,true);
				mDownloadFirmwareDialog.setCancelable(false);
			} else {
				mDownloadFirmwareDialog = new StyleDialog(this, true);
			}

			String str = String.format(Util.getStringById(R.string.download_firmware_content), ""+remoteVersionString, totalSize);
			mDownloadFirmwareDialog.setAlertTitle(Util.getStringById(R.string.download_firmware_title));
			mDownloadFirmwareDialog.setOkMsg(Util.getStringById(R.string.str_download));
			mDownloadFirmwareDialog.setMsg(str);
			mDownloadFirmwareDialog.setMoveScroll();
			mDownloadFirmwareDialog.setContentLeftDirection();
			mDownloadFirmwareDialog.setCallBack(new StyleDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					// Starts the download and swaps the prompt for the progress dialog.
					mPresenter.downloadfirmware();
					showDownloadingFirmwareDialog();
				}

				@Override
				public void onClickCancel() {

				}
			});
		}
		// Prevents a repeat call from showing the dialog a second time.
		if (!mDownloadFirmwareDialog.isShowing()) {
			mDownloadFirmwareDialog.show();
		}
	}

	private void showDownloadingFirmwareDialog() {
		// Closes the prompt and any earlier progress dialog so only one download dialog is
		// visible, then shows it again from 0.
		if (mDownloadFirmwareDialog != null) {
			mDownloadFirmwareDialog.dismiss();
		}
		if (mDownloadingFirmwareDialog != null) {
			mDownloadingFirmwareDialog.dismiss();
		}
		if (mDownloadingFirmwareDialog == null) {
			mDownloadingFirmwareDialog = new ProgressDialog(this);
			mDownloadingFirmwareDialog.setTitleText(getResources().getString(R.string.downloading));
			// Whether the cancel button is hidden is decided only when the dialog is first
			// created.
			if(mPresenter.isForceUpdate()){
				mDownloadingFirmwareDialog.hideCancelButton();
			}
			mDownloadingFirmwareDialog.setProgress(0);
			// The dialog's button cancels the download through the presenter.
			mDownloadingFirmwareDialog.setButtonListener(() -> mPresenter.cancelDownload());
		}
		mDownloadingFirmwareDialog.setProgress(0);
		mDownloadingFirmwareDialog.show();
	}

	@Override
	public void showDownloadFirmwareFailed() {
		// The progress dialog closes first. Retry follows the same path as the prompt's OK:
		// restart the download and show progress.
		if (mDownloadingFirmwareDialog != null) {
			mDownloadingFirmwareDialog.dismiss();
		}
		if (mDownloadFirmwareFailedDialog == null) {
			mDownloadFirmwareFailedDialog = new ShareStateDialog(this, 108,true);
			mDownloadFirmwareFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
			mDownloadFirmwareFailedDialog.setDialogMsg(Util.getStringById(R.string.download_faile_content));
			mDownloadFirmwareFailedDialog.setDialogTitle(Util.getStringById(R.string.download_fail));
			mDownloadFirmwareFailedDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
			mDownloadFirmwareFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {

				@Override
				public void onClickOk() {
					mPresenter.downloadfirmware();
					showDownloadingFirmwareDialog();
				}

				@Override
				public void onClickCancel() {

				}
			});
		}
		if (!mDownloadFirmwareFailedDialog.isShowing()) {
			mDownloadFirmwareFailedDialog.show();
		}
	}

	@Override
	public void showDownloadFirmwareProgress(int progress) {
		if (mDownloadingFirmwareDialog != null) {
			// The value is passed through unchanged. Nothing happens before the progress dialog
			// has been created.
			mDownloadingFirmwareDialog.setProgress(progress);
		}
	}

	@Override
	public void showDownloadFirmwareFinish(int remoteVersion) {
		// Closes the progress dialog, then hands off to the presenter's firmware update step.
		if (mDownloadingFirmwareDialog != null) {
			mDownloadingFirmwareDialog.dismiss();
		}
		if (mDownloadFirmwareFinishDialog == null) {
			mDownloadFirmwareFinishDialog = new ShareStateDialog(this, 107);
			String msg = String.format(Util.getStringById(R.string.download_firware_finish), ""+remoteVersion);
			mDownloadFirmwareFinishDialog.setDialogMsg(msg);
			mDownloadFirmwareFinishDialog.setDialogTitle(Util.getStringById(R.string.download_successfully));
		}
		mPresenter.updateFirmware();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration happens before super.onCreate, and the isRegistered check avoids EventBus's
		// error when a subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void startCalibrationActivity() {
		Intent intent = new Intent(this, CalibrationActivity.class);
		startActivity(intent);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_setting;
	}

	@Override
	protected View getLayoutView() {
		return null;
	}
}

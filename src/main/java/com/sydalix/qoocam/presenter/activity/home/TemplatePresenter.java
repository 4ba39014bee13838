/*
 * Presenter for a home screen that shows either shooting templates with an advertising banner or
 * camera tutorials, depending on mIsTemplate. Pages of data are pulled through the shared
 * TemplateSampleManager, and its callbacks append each new group to this presenter's lists before
 * telling the view to redraw, passing 100, 101 or 102 for success, error or no more data.
 * refresh() resets the manager and raises mIsRefresh so the next successful pull replaces the list
 * instead of extending it. It also turns pending firmware and app updates into prompts and drives
 * the firmware download through UpdateManager.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.content.Context;
import android.net.Uri;

import com.sydalix.qoocam.module.bean.AdvertisingBean;
import com.sydalix.qoocam.module.bean.CameraTutorialBean;
import com.sydalix.qoocam.module.bean.TemplateBean;
import com.sydalix.qoocam.module.file.DownloadTemplateManager;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.update.UpdateManager;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.TemplateAcitivityCallback;
import com.sydalix.qoocam.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplatePresenter extends BasePresenter<TemplateAcitivityCallback> {
	private Context mContext = null;

	private List<TemplateBean> mTemplateData = null;
	private	List<CameraTutorialBean> mTutorialData = null;
	private List<AdvertisingBean> mAdvertisingData = null;//广告数据列表
	private TemplateAcitivityCallback mCallBack = null;
	private TemplateSampleManager mTemplateManager = null;
	/**
	 * Callbacks read this when results arrive, so a page that lands after the user switched modes
	 * is dropped.
	 */
	private boolean mIsTemplate = false;

	private DownloadTemplateManager mDownloadTemplateManager = null;//下载管理器

	/**
	 * Set by refresh() and cleared by the first successful load, which empties the list just
	 * before appending.
	 */
	private boolean mIsRefresh = false;
	private CheckUpdate mCheckUpdate = null;
	/**
	 * Lets cancelDownload leave a finished firmware file in place.
	 */
	private boolean mDownloadComplete = false;
	private UpdateManager mUpdateManager = null;
	/**
	 * Compared with each template's mTemplateVersion; the constructor replaces this default with
	 * the real version.
	 */
	private int mCurAppVersionNumber = 20;

	public TemplatePresenter(Context context,TemplateAcitivityCallback callBack,boolean isTemplate) {
		mIsTemplate = isTemplate;
		mCallBack = callBack;
		mContext = context;
		mIsRefresh = false;
		mCurAppVersionNumber = Util.getAppVersionNumber();
		mTemplateManager = TemplateSampleManager.getInstance();
		mCheckUpdate = CheckUpdate.getInstance(mContext);
		// The manager instance is shared, so it is reset before this presenter makes its first
		// pull.
		mTemplateManager.resetData();

		// Only the active mode's list is created; the other stays null until changeViewType
		// creates it.
		if (mIsTemplate) {
			initTemplateData();//模板数据
			initAdvertisingData();
		} else {

			initTutorialData();//拍摄教程
		}

		
	}

	private void initTutorialData() {
		mTutorialData =  new ArrayList<CameraTutorialBean>();
		loadTurorails();
	}

	private void initTemplateData() {

		mTemplateData = new ArrayList<TemplateBean>();

		loadTemplate();
	}
	private void initAdvertisingData() {

		mAdvertisingData = new ArrayList<AdvertisingBean>();
		loadAdvertising();
	}

	public List<TemplateBean> getTemplateData() {
		return mTemplateData;
	}

	public List<CameraTutorialBean> getTutorialData() {
		return mTutorialData;
	}

	public List<AdvertisingBean> getAdvertisingData() {
		return mAdvertisingData;
	}
	public void learnToShoot(int position) {

		String url = mTemplateData.get(position).mGuideUrl;
		// A template needing a newer app is blocked, e.g. template version 25 against app version
		// 20 shows the tip and selects nothing.
		if (mTemplateData.get(position).mTemplateVersion > mCurAppVersionNumber) {
			getView().showLowVersionTip();
		}else {
			mTemplateManager.setCurSelectTemplate(mTemplateData.get(position));
			mCallBack.startTempalteDetailsActivity(url);
		}
	}
	public void playTutorails(int position) {
		mCallBack.startTutorailsPlayActivity(mTutorialData.get(position).mTutorialVideoUrl);
	}

	public void loadTurorails() {
		mTemplateManager.pullNextGroupTutorail(new TemplateSampleManager.NetDataCallBack() {

			@Override
			public void onSuccess() {
				// Results for tutorials are ignored while the template mode is active.
				if (!mIsTemplate) {
					if (mIsRefresh) {
						mIsRefresh = false;
						// The list is cleared only once new data arrives, so old items stay
						// visible during the refresh.
						mTutorialData.clear();
					}
					// A null group leaves the list and view unchanged.
					if (mTemplateManager.getListTutorial() !=null) {
						mTutorialData.addAll(mTemplateManager.getListTutorial());
						mCallBack.notityTutorial();
						mCallBack.loadMoreTutorialsState(100);
					}
				}

			}

			@Override
			public void onError() {
				if (!mIsTemplate && mCallBack != null) {
					mCallBack.loadMoreTutorialsState(101);
					mCallBack.networkError();
				}
			}


			@Override
			public void noMore() {
				// Reported without checking the mode or a null callback.
				mCallBack.loadMoreTutorialsState(102);
			}
		});
	}
	public void loadAdvertising() {

		// Only success is handled; an error or end of data leaves the banner as it is.
		mTemplateManager.pullNextGroupAdvertising(new TemplateSampleManager.NetDataCallBack() {

			@Override
			public void onSuccess() {
				if (mIsTemplate) {
					if (mTemplateManager.getListAdvertising() !=null) {
						mAdvertisingData.addAll(mTemplateManager.getListAdvertising());
						mCallBack.notityAdvertising();
					}
				}

			}

			@Override
			public void onError() {

			}


			@Override
			public void noMore() {

			}
		});
	}
	/**
	 * Besides appending, each successful page queues that page's mDotUrl entries for background
	 * download.
	 */
	public void loadTemplate() {
		mTemplateManager.pullNextGroupTempalte(new TemplateSampleManager.NetDataCallBack() {

			@Override
			public void onSuccess() {
				if (mIsTemplate) {
					if (mIsRefresh) {
						mIsRefresh = false;
						mTemplateData.clear();
					}

					if (mTemplateManager.getListTemplate() !=null) {
						mTemplateData.addAll(mTemplateManager.getListTemplate());
						mCallBack.notifyTemplate();
						mCallBack.loadMoreTempalteState(100);
						if (mDownloadTemplateManager == null) {
							mDownloadTemplateManager = DownloadTemplateManager.getInstance();
						}
						// Iterates the group just pulled, not the accumulated list, so earlier
						// pages are not queued again.
						for (int i=0;i< mTemplateManager.getListTemplate().size();i++) {
							mDownloadTemplateManager.submitWorker(mTemplateManager.getListTemplate().get(i).mDotUrl);
						}
						mDownloadTemplateManager.startDownload();
					}

				}

			}

			@Override
			public void onError() {
				if (mIsTemplate && mCallBack != null) {
					mCallBack.loadMoreTempalteState(101);
					mCallBack.networkError();
				}
			}


			@Override
			public void noMore() {
				mCallBack.loadMoreTempalteState(102);
			}
		});
	}
	/**
	 * Load-more entry point: pulls the next group for whichever mode is active.
	 */
	public void loadMode() {
		if (mIsTemplate) {
			loadTemplate();
		} else {
			loadTurorails();
		}
	}
	/**
	 * Resetting the manager first makes the next pull start over, and mIsRefresh makes its success
	 * replace the list.
	 */
	public void refresh() {
		mTemplateManager.resetData();
		mIsRefresh = true;

		if (mIsTemplate) {
			loadTemplate();
			//刷新的时候重新加载广告栏
			if (mAdvertisingData == null || mAdvertisingData.size() <= 0) {
				// loadAdvertising appends without clearing, so it reruns only when the banner is
				// empty to avoid repeating ads.
				loadAdvertising();
			}
		} else {
			loadTurorails();
		}
	}
	/**
	 * Switching modes keeps existing data; a list is created or reloaded only when it is empty.
	 */
	public void changeViewType(boolean isTemplate) {
		mCallBack.changeNodataUI(false);
		mIsTemplate = isTemplate;
		// Cleared so a pending refresh does not wipe the list of the mode being switched to.
		mIsRefresh = false;
		if (mIsTemplate) {
			if (mTemplateData == null || mTemplateData.size() <= 0) {
				if (mCallBack != null){
					mCallBack.refreshList();
				}
				// A null list means this mode was never initialised, so init creates the list and
				// starts the first load.
				if (mTemplateData != null) {
					loadTemplate();
				} else {
					initTemplateData();
				}
			}
			if (mAdvertisingData != null && mAdvertisingData.size() > 0) {
				//刷新广告栏Banner图
				mCallBack.notityAdvertising();
			} else if (mAdvertisingData != null){
				loadAdvertising();
			} else {
				initAdvertisingData();
			}
		} else {
			if (mTutorialData == null || mTutorialData.size() <= 0) {
				if (mCallBack != null){
					mCallBack.refreshList();
				}
				if (mTutorialData == null) {
					initTutorialData();
				} else {
					loadTurorails();
				}
			}
		}
	}
	public void openAdvertisingByPostion(int position) {
		String url = mAdvertisingData.get(position).mPopularizeUrl;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("name",mAdvertisingData.get(position).mName);
		// The click is logged with the ad name before any URL check, so ads without a usable link
		// are counted too.
		MobclickAgent.onEvent(mContext,"click_advertising_event",map);
		// URLs of six characters or fewer are not opened.
		if (url != null && url.length() > 6) {
			Uri uri = Uri.parse(url);
			mCallBack.openUrl(uri);
		}
	}

	/**
	 * Tells the view whether the active mode's list is null or empty so it can show the no-data
	 * state.
	 */
	public void checkDataState() {
		boolean isNoData = false;
		if (mIsTemplate) {
			if (mTemplateData == null || mTemplateData.size() <= 0) {
				isNoData = true;
			}
		} else {
			if (mTutorialData == null || mTutorialData.size() <= 0) {
				isNoData = true;
			}
		}
		if (mCallBack != null) {
			mCallBack.changeNodataUI(isNoData);
		}
	}

	/**
	 * 检测有无可更新的新固件包和app包，提示升级
	 */
	public void detectAvailablePackage() {
		if (mCheckUpdate.isFirmwareUpdateState()) {
			getView().showDownloadFirmware(mCheckUpdate.getSeviceUpdateCode(),
					mCheckUpdate.getDescription());
			// Each flag is cleared once shown, so a detected update prompts only once.
			mCheckUpdate.setFirmwareUpdateState(false);
		}
		if (mCheckUpdate.isAppUpdateState()) {
			getView().showDownloadApp(mCheckUpdate.getAppVersionName(),"");
			mCheckUpdate.setAppUpdateState(false);
		}
	}

	/**
	 * 下载固件包
	 */
	public void downloadfirmware() {
		// Reset so a cancel during this new download still deletes the partial file.
		mDownloadComplete = false;
		if (mUpdateManager == null){
			mUpdateManager = new UpdateManager(mContext);
		}
		mUpdateManager.setCurUpdateMode(2);
		mUpdateManager.setCallBack(new UpdateManager.updateCallBack() {

			@Override
			public void updatePrograss(final int prograss) {
				// Progress is posted to the UI thread before the view is touched.
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getView().showDownloadFirwareProgress(prograss);
					}
				});
			}

			@Override
			public void updatecomplete() {
				FileManager.getInstance().saveDownloadfirmwareVersion(mCheckUpdate.getSeviceUpdateCode());
				FileManager.getInstance().delFirmwareUselessFiles();
				FileManager.getInstance().saveUpgradeInfo(mCheckUpdate.getDescription());
				// Set only after the version, cleanup and upgrade info are saved, just before the
				// view is told.
				mDownloadComplete = true;
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getView().showDownloadFirwareFinish(mCheckUpdate.getSeviceUpdateCode());
					}
				});
			}

			@Override
			public void updateFailure(String errorMsg) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getView().showDownloadFirwareFailed();
					}
				});
			}
		});
		// The mode is set again here, so this later value is the one in effect when downloadFile
		// runs.
		mUpdateManager.setCurUpdateMode(3);
		mUpdateManager.setDownLoadUrl(mCheckUpdate.getDownloadUrl());
		// The file name embeds the server update code, e.g. code 105 gives XEME_105_.bin;
		// cancelDownload rebuilds the same name to delete it.
		mUpdateManager.downloadFile(String.format("XEME_%d_.bin",mCheckUpdate.getSeviceUpdateCode()));
	}

	/**
	 * 中途终止下载固件包，和删除已下载的固件包
	 */
	public void cancelDownload() {
		// Requires an earlier downloadfirmware call, since mUpdateManager is created there; after
		// completion the file is kept.
		if (!mDownloadComplete){
			mUpdateManager.stopDownLoad();
			FileUtils.delFilebyName(FileUtils.UPGRADE_FIRMWARE_DIR + String.format("XEME_%d_.bin",mCheckUpdate.getSeviceUpdateCode()));
		}
	}
}

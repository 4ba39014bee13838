/*
 * Runs the screen where the user picks a live-streaming platform, binds or unbinds its account,
 * enters a description or push URL, picks a Kwai cover image and edits live parameters. Tab
 * clicks, text edits and button taps are forwarded to LiveDeploymentPresenter. The presenter
 * answers through the LiveDeploymentCallBack methods below, which show notices, dialogs and
 * account names. The shared field mLivePlatformIndex holds the platform index: 0 Facebook, 1
 * YouTube, 2 Douyin, 3 Kwai, 4 other. That index, not the tab position, decides which controls
 * changeBindingUi shows and which account bind and unbind act on.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.live.LiveAddressManage;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.ui.presenter.activity.home.LiveDeploymentPresenter;
import com.sydalix.qoocam.ui.presenter.callback.LiveDeploymentCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.adapter.CameraSettingAdapter;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.io.File;

/**
 * Also listens for Douyin errors: it is registered with DouyinSingleton in onCreate and
 * unregistered in onDestroy, so errors reach only a live instance.
 */
public class LiveDeploymentActivity
    extends BaseActivity<LiveDeploymentCallBack, LiveDeploymentPresenter>
    implements LiveDeploymentCallBack, DouyinSingleton.ErrorListener {

  /**
   * The keys below name the Bundle extras that startCameraParamsSettingActivity passes to
   * LiveParamsSettingActivity.
   */
  public static final String CURRENT_SELECT_INDEX = "current_select_index";

  public static final String ARRY_DATA = "arry_data";
  public static final String ITEM_TITLE = "item_title";
  public static final String ITEM_INDEX = "item_index";

  /**
   * Request code for the gallery picker. onActivityResult handles it here and sends every other
   * request code to the presenter.
   */
  private static final int RC_CHOOSE_PHOTO = 256;

  private static final String TAG = LiveDeploymentActivity.class.getName();
  private Button mBtnBack = null;
  private TabLayout mPlatformTabLayout = null;
  private EditText mEtDescription = null;
  private View mLayoutGoShoot = null;
  private ImageView mTvDindingPlatform = null;
  /**
   * Platform index, not tab position. It is set from the presenter's saved platform in initLayout
   * and from each tab selection, after the presenter maps the position.
   */
  private int mLivePlatformIndex = 0;
  private Button mBtnLiveDone = null;
  private TextView mTvBinding;
  private WaitingDialog mWaitingDialog = null;
  private NoticeViewManager mNoticeViewManager = null;

  private ListView mLvLiveParameter = null;
  private CameraSettingAdapter mAdapter = null;
  private Button mBtnUnbind;
  private ImageView mImgOpenRight = null;
  /**
   * Built on first use and then reused, so repeated unbind taps share one dialog.
   */
  private StyleDialog mUnbindConfirmDialog = null;
  private ConstraintLayout mClKwaiBind;
  private ImageView mIvCover;
  private TextView mTvKwaiBind;
  private Button mBtnKwaiUnbind;

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_live_deployment;
  }

  @Override
  protected View getLayoutView() {
    return null;
  }

  @Override
  protected void processRhinoCameraConnected(boolean isConnected) {
    // The orientation is forced only on connect. A disconnect leaves the current orientation in
    // place.
    if (isConnected) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }
  }

  @Override
  protected void initView() {
    mBtnBack = findViewById(R.id.set_title_back);
    mEtDescription = findViewById(R.id.live_description);
    mPlatformTabLayout = findViewById(R.id.live_platform_tab);
    mLayoutGoShoot = findViewById(R.id.view_go_binding);
    mTvDindingPlatform = findViewById(R.id.dinding_platform);
    mBtnLiveDone = findViewById(R.id.live_done);
    mTvBinding = findViewById(R.id.binding);
    mLvLiveParameter = findViewById(R.id.live_parameter_setting);
    mBtnUnbind = findViewById(R.id.btn_unbind);
    mImgOpenRight = findViewById(R.id.btn_open_right);
    mClKwaiBind = findViewById(R.id.cl_kwai_bind);
    mIvCover = findViewById(R.id.iv_cover);
    // A saved Kwai cover on disk is decoded after the first global layout pass. The listener
    // removes itself first, so the load runs once per activity creation.
    final File coverFile = new File(KwaiSocialSingleton.LIVE_COVER_PATH);
    if (coverFile.exists()) {
      mIvCover.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
              mIvCover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              Bitmap bmp = BitmapTools.getBmpByPath(coverFile.getAbsolutePath(), 720, 1280);
              mIvCover.setImageBitmap(bmp);
              // The presenter gets the same bitmap the view shows, so the cover it uses matches
              // the screen.
              mPresenter.setCoverBmp(bmp);
            }
          });
    }
    mTvKwaiBind = findViewById(R.id.tv_kwai_binding);
    mBtnKwaiUnbind = findViewById(R.id.btn_kwai_unbind);
  }

  @Override protected void onResume() {
    super.onResume();
    // Lets the presenter refresh its state each time the screen returns to the foreground.
    mPresenter.onResume();
  }

  @Override
  protected void setListener() {
    mBtnKwaiUnbind.setOnClickListener(view -> showUnbindConfirmDialog());
    mIvCover.setOnClickListener(view -> {
      // Opens the system image picker on external storage. The chosen image comes back in
      // onActivityResult with RC_CHOOSE_PHOTO.
      Intent intent = new Intent(Intent.ACTION_PICK, null);
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      startActivityForResult(intent, RC_CHOOSE_PHOTO);
    });
    mBtnBack.setOnClickListener(v -> LiveDeploymentActivity.this.finish());

    mLayoutGoShoot.setOnClickListener(view -> {
      // The general "go binding" row passes true as the second argument. The Kwai row at the end
      // of setListener passes false for the same platform index.
      mPresenter.bind(mLivePlatformIndex, true);
    });

    mPlatformTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tabUI) {
        // getPosition gives -1 for a tab not attached to a layout, and the check below skips that
        // case.
        int tabIndex = tabUI.getPosition();
        if (tabIndex >= 0) {
          // LiveManager stores the raw tab position. The presenter then turns it into a platform
          // index, because the Douyin tab may be absent. Without it the tabs are Facebook 0,
          // YouTube 1, Kwai 2, Other 3, while changeBindingUi expects 3 and 4 for the last two.
          LiveManager.getInstance().setCurTabPlatform(tabIndex);
          mLivePlatformIndex = mPresenter.adapterChinaOrForeign(tabIndex);
          mPresenter.setCurLivePlatform(mLivePlatformIndex);
          changeBindingUi();
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    mEtDescription.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit sends the full text to the presenter. For platform 4 the same field holds the
        // push URL that getOtherPlatformPushUrl reads.
        mPresenter.setLiveDescription(s.toString());
      }
    });

    mBtnLiveDone.setOnClickListener(v -> {
      // Rapid repeat taps are dropped, so one press triggers a single parameter update.
      if (TimeTools.isFastClick()) return;
      mPresenter.updateLiveParameter();
    });

    mLvLiveParameter.setOnItemClickListener((parent, view, position, id) -> {
      // The presenter decides what a row does. It may call back startCameraParamsSettingActivity
      // to open the value picker.
      mPresenter.setSelected(position);
    });

    mBtnUnbind.setOnClickListener((view) -> {
      showUnbindConfirmDialog();
    });
    mClKwaiBind.setOnClickListener((view) -> {
      mPresenter.bind(mLivePlatformIndex,false);
    });
  }

  /**
   * Shared by the general and the Kwai unbind buttons. OK reads mLivePlatformIndex when clicked,
   * not when the dialog was built, so it unbinds whichever platform is current at that moment.
   */
  private void showUnbindConfirmDialog() {
    if (null == mUnbindConfirmDialog) {
      mUnbindConfirmDialog = new StyleDialog(this, true);
      mUnbindConfirmDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
      mUnbindConfirmDialog.setMsg(getResources().getString(R.string.str_unbind_content));
      mUnbindConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
        @Override
        public void onClickOk() {
          LogU.i("FacebookSingleton", "livePlatform 00=");
          mPresenter.unBind(mLivePlatformIndex);
        }

        @Override
        public void onClickCancel() {

        }
      });
    }
    mUnbindConfirmDialog.show();
  }


  @Override
  protected LiveDeploymentPresenter createPresenter() {
    Intent intent = this.getIntent();
    // Missing extras fall back to mode 0 and no forced Facebook binding.
    int buttonStateValue = intent.getIntExtra("live_mode_value", 0);
    boolean needBindFacebook = intent.getBooleanExtra("need_bind_facebook", false);

    return new LiveDeploymentPresenter(LiveDeploymentActivity.this, buttonStateValue,
        needBindFacebook);
  }

  @Override
  protected void initData() {
    initLayout();
  }

  @Override
  public void initLayout() {
    // The notice list gives every success and error message in this screen.
    mNoticeViewManager =
        new NoticeViewManager(this, (ListView) this.findViewById(R.id.lv_noticetion));
    mPlatformTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    mPlatformTabLayout.setSelectedTabIndicatorHeight(Util.dp2px((float) (1.5)));
    mPlatformTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.xeme_green_light));
    ViewCompat.setElevation(mPlatformTabLayout,   10.0f);

    // Facebook, YouTube, Kwai and Other tabs are always created. Douyin gets a tab only when
    // LiveManager reports it available.
    TabLayout.Tab tabFB = mPlatformTabLayout.newTab();
    tabFB.setText(R.string.str_facebook);
    TabLayout.Tab tabYoutube = mPlatformTabLayout.newTab();
    tabYoutube.setText(R.string.str_youtube);

    boolean isInChina = LiveManager.getInstance().isPlatformAvailable("douyin");
    TabLayout.Tab tabDouyin = null;
    if (isInChina) {
      tabDouyin = mPlatformTabLayout.newTab();
      tabDouyin.setText(R.string.str_douyin);
    }
    TabLayout.Tab tabKwai = mPlatformTabLayout.newTab();
    tabKwai.setText(R.string.str_kwai);
    TabLayout.Tab tabOther = mPlatformTabLayout.newTab();
    tabOther.setText(R.string.str_other);

    tabFB.select();
    // Adding a tab to an empty TabLayout selects it, so Facebook stays selected unless the switch
    // below picks another.
    mPlatformTabLayout.addTab(tabFB);
    mPlatformTabLayout.addTab(tabYoutube);
    if (isInChina) {
      mPlatformTabLayout.addTab(tabDouyin);
    }
    mPlatformTabLayout.addTab(tabKwai);
    mPlatformTabLayout.addTab(tabOther);

    // Restores the platform the presenter last saved. An unknown index, or 2 when no Douyin tab
    // exists, leaves the current selection as it is.
    mLivePlatformIndex = mPresenter.getCurLivePlatform();
    LogU.d(TAG,
        "resume Tab mLivePlatformIndex:" + mLivePlatformIndex + ", isInChina:" + isInChina);
    switch (mLivePlatformIndex) {
      case 0: // Facebook
        tabFB.select();
        break;
      case 1: // YouTube
        tabYoutube.select();
        break;
      case 2: // Douyin
        if (tabDouyin != null) tabDouyin.select();
        break;
      case 3: // Kwai
        tabKwai.select();
        break;
      case 4: // other push URL
        tabOther.select();
        break;
      default:
        break;
    }
    // Stores the real selected position, as the tab listener does, so LiveManager matches the
    // shown tab.
    LiveManager.getInstance().setCurTabPlatform(mPlatformTabLayout.getSelectedTabPosition());
    changeBindingUi();
    mAdapter = new CameraSettingAdapter(this, mPresenter.getListSettingItems(), 1);
    mLvLiveParameter.setAdapter(mAdapter);
    // Gives the presenter the bundled default Kwai cover. A cover picked from the gallery or
    // loaded from disk replaces it.
    mPresenter.setCoverBmp(BitmapFactory.decodeResource(getResources(), R.drawable.kwai_default_live));
    mPresenter.setCurLivePlatform(mLivePlatformIndex);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DouyinSingleton.INSTANCE.registerErrorListener(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    mPresenter.onDestroy();
    DouyinSingleton.INSTANCE.unregisterErrorListener(this);
  }

  /**
   * Code 4019002 alone starts a fresh Douyin bind with platform index 2. Every other code is shown
   * as the code followed by its description.
   */
  @Override public void onError(int ec, String errorDescription) {
    if (ec == 4019002) {
      // rebind Douyin
      mPresenter.bind(2, true);
    } else {
      mNoticeViewManager.showError(ec + " " + errorDescription);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogU.i("YoutubeSingleton",
        "onActivityResult-112 requestCode=" + requestCode + "  ,resultCode=" + resultCode);
    // Only a gallery pick with result data is handled here. A cancelled pick with null data, and
    // every other request such as 111 from the parameter screen, goes to the presenter.
    if (requestCode == RC_CHOOSE_PHOTO && data != null) {
      Uri uri = data.getData();
      if (uri != null) {
        // The URI is resolved to a file path before decoding. The bitmap goes to both the image
        // view and the presenter.
        Bitmap bmp = BitmapTools.getBmpByPath(FileUtil.getFilePathByUri(this, uri), 720, 1280);
        mIvCover.setImageBitmap(bmp);
        mPresenter.setCoverBmp(bmp);
      }
    } else {
      mPresenter.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * The dialog is created once. The back key on it is forwarded to onBackPressed and consumed.
   * Showing is skipped while the activity is finishing or the dialog is already visible, so it is
   * never shown twice or on a closing screen.
   */
  @Override public void showWaitDialog() {
    if (mWaitingDialog == null) {
      mWaitingDialog = new WaitingDialog(this, true);
      mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              onBackPressed();
              return true;
            default:
              break;
          }
        }

        return false;
      });
    }
    if (!isFinishing()) {
      if (mWaitingDialog != null && !mWaitingDialog.isShowing()) {
        mWaitingDialog.show();
      }
    }
  }

  @Override public void dismissWaitDialog() {
    // Dismissal is skipped while the activity is finishing, mirroring the check in showWaitDialog.
    if (mWaitingDialog != null && !isFinishing()) {
      mWaitingDialog.dismiss();
    }
  }

  @Override public void showLiveDescription(String description) {
    LogU.d(description);
    mEtDescription.setText(description);
  }

  @Override public void refreshLiveConfig(String description, String userName) {
    LogU.d(description);
    LogU.d(userName);
    mEtDescription.setText(description);
    // Puts the cursor after the restored text. A null description skips this step.
    if (description != null) {
      mEtDescription.setSelection(description.length());
    }
    // The account label comes from userName first. changeBindingUi then runs and may overwrite it
    // for the current platform.
    changeBindUIByAccountName(userName);
    changeBindingUi();
  }

  /**
   * A null name, or one equal to the fixed default name below, counts as unbound: the label shows
   * the binding prompt, Unbind is hidden and the arrow is shown. Any other name is displayed with
   * Unbind visible.
   */
  private void changeBindUIByAccountName(String userName) {
    LogU.i(TAG,
        "changeBindUIByAccountName --11--userName=" + userName + " ,mLivePlatformIndex="
            + mLivePlatformIndex);
    if (userName != null && !userName.equals("QooCamUser")) {
      mTvBinding.setText(userName);
      mBtnUnbind.setVisibility(View.VISIBLE);
      mImgOpenRight.setVisibility(View.GONE);
    } else {
      mTvBinding.setText(Util.getStringById(R.string.go_binding));
      mBtnUnbind.setVisibility(View.GONE);
      mImgOpenRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Acts only on YouTube and only when the singleton reports the 30-day limit passed. Otherwise
   * the label is left as it is.
   */
  private void youtubeOverTimeShow() {
    if (mLivePlatformIndex == 1
        && YoutubeSingleton.getInstance().isOver30Day()) {
      mTvBinding.setText(Util.getStringById(R.string.go_binding));
      mBtnUnbind.setVisibility(View.GONE);
      mImgOpenRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Acts only on Douyin when it is not bound. changeBindingUi then applies the stored Douyin name
   * right after this.
   */
  private void douyinExpiredShow() {
    if (mLivePlatformIndex == 2
        && !DouyinSingleton.INSTANCE.isBound()) {
      mTvBinding.setText(Util.getStringById(R.string.go_binding));
      mBtnUnbind.setVisibility(View.GONE);
      mImgOpenRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called after a successful unbind. It resets the label only when YouTube is current and no
   * longer bound.
   */
  private void youtubeHideUnbind() {
    LogU.i(TAG, "youtubeHideUnbind isBind=" + YoutubeSingleton.getInstance().isBound());
    if (mLivePlatformIndex == 1
        && !YoutubeSingleton.getInstance().isBound()) {
      mTvBinding.setText(Util.getStringById(R.string.go_binding));
      mBtnUnbind.setVisibility(View.GONE);
      mImgOpenRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Maps known Kwai and address error codes to localized messages. Any other code shows the
   * generic binding error.
   */
  @Override
  public void getLivePathError(int error) {
    String errorMessage = "";
    switch (error) {
      case KwaiSocialSingleton.KWAI_ERR_NO_APP:
        errorMessage = Util.getStringById(R.string.no_app);
        break;
      case KwaiSocialSingleton.KWAI_ERR_LIVE_CAPTION_TOO_LONG:
        errorMessage = Util.getStringById(R.string.caption_too_long);
        break;
      case LiveAddressManage.NETWORK_IS_QOOCAM:
        errorMessage = Util.getStringById(R.string.make_sure_connect_internet);
        break;
      case LiveAddressManage.NETWORK_ERROR_CODE:
        errorMessage = Util.getStringById(R.string.live_network_error);
        break;
      case KwaiSocialSingleton.KWAI_ERR_NO_LIVE_SCOPE:
        errorMessage = Util.getStringById(R.string.no_kwai_live_scope);
        break;
      case LiveAddressManage.LIVE_STREAMING_NOT_ENABLED_CODE:
        errorMessage = Util.getStringById(R.string.account_no_live);
        break;
      case LiveAddressManage.GOOGLE_SERVICE_FAIL:
        errorMessage = Util.getStringById(R.string.google_services_not_installed);
        break;
      default:
        errorMessage = Util.getStringById(R.string.bind_error);
        break;
    }
    mNoticeViewManager.showError(errorMessage);
  }

  /**
   * Returns the label of the selected tab, not its index. With no selected tab, getTabAt returns
   * null, the exception is swallowed and an empty string is returned.
   */
  @Override
  public String getSelectedPlatform() {
    TabLayout.Tab currentTab =
        mPlatformTabLayout.getTabAt(mPlatformTabLayout.getSelectedTabPosition());
    String platform = "";
    try {
      platform = currentTab.getText().toString();
    } catch (Exception e) {

    }
    return platform;
  }

  /**
   * The description field doubles as the push URL entry for the "other" platform.
   */
  @Override
  public String getOtherPlatformPushUrl() {
    return mEtDescription.getText().toString();
  }

  @Override
  public void getLivePathErrorMessage(String errorMessage) {
    mNoticeViewManager.showError(errorMessage);
  }

  @Override
  public void getLiveUserNameSuccess(String userName) {
    if (mTvBinding != null) {
      mTvBinding.setText(userName);
      // changeBindUIByAccountName sets the same text again and also toggles the Unbind button and
      // the arrow.
      changeBindUIByAccountName(userName);
    }
    changeBindingUi();
    mNoticeViewManager.showSuccess(Util.getStringById(R.string.bind_successfully));
  }

  @Override
  public void saveLiveParameterState(boolean saveSuccess) {
    // On success the screen closes right after the notice is queued. On failure it stays open so
    // the user can retry.
    if (saveSuccess) {
      mNoticeViewManager.showSuccess(Util.getStringById(R.string.bind_successfully));
      finish();
    } else {
      mNoticeViewManager.showError(Util.getStringById(R.string.save_live_parameter_fail));
    }
  }

  @Override
  public void showNotBind() {
    mNoticeViewManager.showError(getString(R.string.plz_bind_account_first));
  }

  @Override
  public void faceBookNotBind() {
    mNoticeViewManager.showError(getString(R.string.facebook_not_bind));
  }

  @Override
  public void startCameraParamsSettingActivity(int itemIndex, String itemTitle,
      int currentSelectIndex, String[] arryData) {
    Intent intent = new Intent(this, LiveParamsSettingActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt(ITEM_INDEX, itemIndex);
    bundle.putString(ITEM_TITLE, itemTitle);
    bundle.putInt(CURRENT_SELECT_INDEX, currentSelectIndex);
    // The option array travels as a Serializable extra. The result comes back with request code
    // 111, which onActivityResult forwards to the presenter.
    bundle.putSerializable(ARRY_DATA, arryData);
    intent.putExtras(bundle);
    startActivityForResult(intent, 111);
  }

  @Override
  public void notifyDataSetChanged() {
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void unBindSuccess(boolean isSuccess) {
    // After unbinding Kwai only the image view goes back to the default cover, and the presenter's
    // cover bitmap is not changed here. Of the account labels, only YouTube's is reset in this
    // method.
    if (isSuccess) {
      mNoticeViewManager.showSuccess(Util.getStringById(R.string.str_unbind_success));
      if (mLivePlatformIndex == 3) {
        mIvCover.setImageResource(R.drawable.kwai_default_live);
      }
      youtubeHideUnbind();
    } else {
      mNoticeViewManager.showError(Util.getStringById(R.string.str_unbind_fail));
    }
  }

  /**
   * Shows the controls for the current platform index. Facebook and Douyin refresh the label from
   * their stored account names. YouTube only resets the label once past the 30-day limit. Kwai
   * uses its own bind row and the cover image. "Other" reuses the description field with a
   * push-URL hint. An unknown index changes nothing.
   */
  private void changeBindingUi() {
    switch (mLivePlatformIndex) {
      case 0: // Facebook
        mEtDescription.setVisibility(View.VISIBLE);
        mEtDescription.setHint(Util.getStringById(R.string.str_input_live_description));
        mLayoutGoShoot.setVisibility(View.VISIBLE);
        mTvDindingPlatform.setImageResource(R.drawable.btn_facebook);
        mIvCover.setVisibility(View.GONE);
        mClKwaiBind.setVisibility(View.GONE);
        changeBindUIByAccountName(FacebookSingleton.getInstance().getUserName());
        break;
      case 1: // YouTube
        mEtDescription.setVisibility(View.GONE);
        mEtDescription.setHint(Util.getStringById(R.string.str_input_live_description));
        mLayoutGoShoot.setVisibility(View.VISIBLE);
        mTvDindingPlatform.setImageResource(R.drawable.btn_youtube_live);
        mIvCover.setVisibility(View.GONE);
        mClKwaiBind.setVisibility(View.GONE);
        youtubeOverTimeShow();
        break;
      case 3: // Kwai
        mEtDescription.setVisibility(View.VISIBLE);
        mEtDescription.setHint(Util.getStringById(R.string.str_input_live_description));
        mLayoutGoShoot.setVisibility(View.GONE);
        mIvCover.setVisibility(View.VISIBLE);
        mClKwaiBind.setVisibility(View.VISIBLE);
        // The Kwai bind row has its own label and unbind button, set directly from the singleton's
        // bound state instead of through changeBindUIByAccountName.
        if (KwaiSocialSingleton.getInstance().isBound()) {
          mTvKwaiBind.setText(KwaiSocialSingleton.getInstance().getUserName());
          mBtnKwaiUnbind.setVisibility(View.VISIBLE);
        } else {
          mBtnKwaiUnbind.setVisibility(View.GONE);
          mTvKwaiBind.setText(R.string.go_binding);
        }
        break;
      case 4: // other push URL
        mEtDescription.setVisibility(View.VISIBLE);
        // Only this platform swaps the hint. The other cases reset it to the description hint, so
        // switching back from "other" restores it.
        mEtDescription.setHint(Util.getStringById(R.string.str_input_live_path));
        mLayoutGoShoot.setVisibility(View.GONE);
        mIvCover.setVisibility(View.GONE);
        mClKwaiBind.setVisibility(View.GONE);
        break;
      case 2: // Douyin
        mEtDescription.setVisibility(View.GONE);
        mEtDescription.setHint(Util.getStringById(R.string.str_input_live_description));
        mLayoutGoShoot.setVisibility(View.VISIBLE);
        mTvDindingPlatform.setImageResource(R.drawable.btn_douyin_live);
        mIvCover.setVisibility(View.GONE);
        mClKwaiBind.setVisibility(View.GONE);
        douyinExpiredShow();
        changeBindUIByAccountName(DouyinSingleton.INSTANCE.getUserName());
        break;
      default:
        break;
    }
  }
}

/*
 * Lets the user pick album media for a template edit and then hands off to the next editing
 * screen. The presenter decides which kind of template is in use. Multi-video and space-cross
 * templates accept a range of selections and are continued through presenter calls; other
 * templates accept a single selection and go to enterTemplateEdit. The presenter reports back
 * through the SelectMaterialCallBack methods here, which show conversion progress and open
 * LoadTemplateActivity, Load2DTemplateActivity, EditSpaceCrossActivity or PanoramaActivity before
 * finishing this screen. mStartedLoadTemplate keeps a template screen from being launched twice
 * until onResume clears it.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.ui.presenter.activity.home.SelectMaterialPresenter;
import com.sydalix.qoocam.ui.presenter.callback.SelectMaterialCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.edit.EditSpaceCrossActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Load2DTemplateActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.adapter.AlbumAdapterFactory;
import com.sydalix.qoocam.ui.view.adapter.PhoneAlbumAdapter;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SelectMaterialActivity extends BaseActivity<SelectMaterialCallBack, SelectMaterialPresenter> implements SelectMaterialCallBack {
    private Button mBtnBack = null;
    private TextView mTvTitle = null;
    private TextView mTvNext = null;
    private StickyGridHeadersGridView mGridView = null;
    private PhoneAlbumAdapter mAdapter = null;
    private NoticeViewManager mNoticeViewManager = null;
    /**
     * Read from the REPLACE_MATERIAL extra; it only changes the exit animation when leaving for a
     * template screen.
     */
    private boolean mReplaceMaterial = false;
    private StyleDialog mQuitConfirmDialog = null;
    private ProgressDialog mPTVprogressDialog = null;
    public static final String REPLACE_MATERIAL = "replace_material";
    /**
     * Guards startLoadTemplateActivity and startLoad2DTemplateActivity so that repeated completion
     * calls launch at most one screen; onResume resets it.
     */
    private boolean mStartedLoadTemplate = false;
    private WaitingDialog mWaitingDialog = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_select_material;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        mBtnBack = (Button) findViewById(R.id.select_title_back);
        mTvTitle = (TextView) findViewById(R.id.select_title);
        mTvNext = (TextView) findViewById(R.id.select_next);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.select_grid_album);
    }

    @Override
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.title_black, false);
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        mReplaceMaterial = it.getBooleanExtra(REPLACE_MATERIAL, false);
        ThumbnailManager.getInstance().initLruCache();
        mAdapter = new PhoneAlbumAdapter(this, AlbumAdapterFactory.SELECT_ALBUM);
        // The presenter's filter condition limits which album items the adapter loads.
        mAdapter.setFilterCondition(mPresenter.getFilterCondition());
        ThumbnailManager.getInstance().setItemCountPerPage(15);
        // loadData returns the number of items loaded; zero or less switches the opening prompt to
        // the no-material warning below.
        int loadCount = mAdapter.loadData();
        mAdapter.setEditAble(true);
        mGridView.setAdapter(mAdapter);
        // Starts the grid with nothing selected, so Next only appears after a tap that the adapter
        // accepts.
        mAdapter.deselect();
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_select_noticetion));
        if (loadCount <= 0) {
            showNotification(Util.getStringById(R.string.no_use_material));
        } else {
            showNotification(Util.getStringById(R.string.select_video_edit));
        }
    }

    @Override
    protected void onResume() {
        // Cleared before the base onResume so that returning to this screen can launch a template
        // screen again.
        mStartedLoadTemplate = false;
        super.onResume();
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen finishes first; the analytics event then records the name of the
                // currently selected media, or an empty string when nothing is selected.
                finish();
                HashMap<String, String> map = new HashMap<String, String>();
                Media curSelectMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
                map.put("video", curSelectMedia != null ? curSelectMedia.getName() : "");
                MobclickAgent
                    .onEvent(getApplicationContext(), "select_material_close", map);

            }
        });
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("launch LoadTemplateActivity next click ");
                // Multi-video templates show a processing dialog while the presenter prepares the
                // clips; showMoreSelfComplete later opens PanoramaActivity, which dismisses that
                // dialog.
                if (mPresenter.isMoreVideoTemplate()) {
                    showWaitDialog(Util.getStringById(R.string.processing));
                    mPresenter.startMoreVideo();
                } else if (mPresenter.isSpaceCrossTemplate()) {
                    mPresenter.enterSpaceCrossTemplateEdit();
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Media curSelectMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
                    map.put("video", curSelectMedia != null ? curSelectMedia.getName() : "");
                    MobclickAgent
                        .onEvent(getApplicationContext(), "select_material_done", map);
                    mPresenter.enterTemplateEdit();
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative positions are ignored.
                if (position < 0) {
                    return;
                }
                if (mPresenter.isMoreVideoTemplate() || mPresenter.isSpaceCrossTemplate()) {
                    int maxSelectCount = 5;//combine two template's limit
                    int minSelectCount = 2;
                    // So a space-cross template needs 3 to 6 picks and any other multi-clip
                    // template 2 to 5; Next is shown only while limitedSelected accepts the tap
                    // with those bounds and is hidden otherwise.
                    if (mPresenter.isSpaceCrossTemplate()) {
                        minSelectCount = 3;//cross template limit
                        maxSelectCount = 6;
                    }
                    if (mAdapter.limitedSelected(position, minSelectCount, 10, maxSelectCount)) {
                        mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.select_video_edit));
                        mTvNext.setVisibility(View.VISIBLE);
                    } else {
                        mTvNext.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // For single-clip templates, Next appears once onlySelected accepts the tap
                    // and the presenter is told a media item is chosen; a rejected tap changes
                    // nothing here.
                    if (mAdapter.onlySelected(position)) {
                        mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.select_video_edit));
                        mTvNext.setVisibility(View.VISIBLE);
                        mPresenter.setHasSelectMedia(true);
                    }
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnails are requested on every scroll-state change, including when scrolling
                // stops.
                ThumbnailManager.getInstance().loadThumbnail();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected SelectMaterialPresenter createPresenter() {
        return new SelectMaterialPresenter(this, this);
    }

    /**
     * 进入剪辑模板界面
     */
    @Override
    public void startLoadTemplateActivity() {
        // Finishing right after startActivity removes this screen from the back stack; in the
        // replace-material flow, a fade-in and slide-out animation replaces the default
        // transition.
        if (!mStartedLoadTemplate) {
            mStartedLoadTemplate = true;
            startActivity(new Intent(this, LoadTemplateActivity.class));
            SelectMaterialActivity.this.finish();
            if (mReplaceMaterial) {
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_bottom_out);
            }
        }
    }

    /**
     * 展示通知
     */
    @Override
    public void showNotification(String content) {
        if (mNoticeViewManager != null) {
            mNoticeViewManager.showWarning(content);
        }
    }

    @Override
    public void showPTVProgressDialog() {
        if (mPTVprogressDialog == null) {
            mPTVprogressDialog = new ProgressDialog(this);
            mPTVprogressDialog.setTitleText(Util.getStringById(R.string.processing));
            mPTVprogressDialog.hideCancelButton();
        }
        // The dialog instance is reused, so its progress is reset to 0 on every show.
        mPTVprogressDialog.setProgress(0);
        mPTVprogressDialog.show();
    }

    @Override
    public void changeProgressDialog(int progress) {
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.setProgress(progress);
        }

    }

    @Override
    public void photoToVideoComplete(boolean success) {
        // The progress dialog closes in both outcomes; only success moves on to the template
        // screen, and failure shows the conversion error notice.
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.dismiss();
        }
        if (success) {
            startLoadTemplateActivity();
        } else {
            mNoticeViewManager.showError(Util.getStringById(R.string.conversion_fail));
        }
    }

    @Override
    public void showMoreSelfComplete() {
        startPanoramaActivity();
    }

    @Override
    public void startLoad2DTemplateActivity() {
        if (!mStartedLoadTemplate) {
            mStartedLoadTemplate = true;
            startActivity(new Intent(this, Load2DTemplateActivity.class));
            SelectMaterialActivity.this.finish();
            if (mReplaceMaterial) {
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_bottom_out);
            }
        }
    }

    @Override
    public void startSpaceCrossActivity() {
        Intent intent = new Intent(this, EditSpaceCrossActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void startPanoramaActivity() {
        final Intent intent = new Intent(this, PanoramaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Closes the processing dialog that the Next click opened before this screen finishes.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
        finish();
    }

    /**
     * Same pattern as elsewhere: the dialog is created once, and a back key press while it shows
     * goes to onBackPressed.
     */
    public void showWaitDialog(String msg) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;// 只监听按键按下
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听系统后退键
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

            });
        }
        mWaitingDialog.setTitleText(msg);
        mWaitingDialog.show();
    }

}

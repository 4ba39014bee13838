/*
 * Lets the user pick photos or videos from the phone album in a sticky-header grid, then hands the
 * selection on to template editing. The presenter's isMoreVideoTemplate chooses between two modes.
 * In the multi-select mode, limitedSelected governs the Next button, and Next starts
 * startMoreVideo behind a waiting dialog; showMoreSelfComplete then opens PanoramaActivity.
 * Otherwise one item is selected, and Next records an analytics event and calls enterTemplateEdit.
 * The presenter answers through callbacks that open a template loader or run a photo-to-video
 * conversion with its own progress dialog. mStartedLoadTemplate keeps the loader launches from
 * happening twice until the screen resumes.
 */
package com.sydalix.qoocam.view.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.home.SelectMaterialPresenter;
import com.sydalix.qoocam.presenter.callback.SelectMaterialCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.edit.Load2DTemplateActivity;
import com.sydalix.qoocam.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.view.adapter.PhoneAlbumAdapter;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.WaitingDialog;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 选择素材界面：图片可转成视频，选定后进入模板编辑
 */
public class SelectMaterialActivity extends BaseActivity<SelectMaterialCallBack, SelectMaterialPresenter> implements SelectMaterialCallBack {

    /**
     * Intent extra key; when true, the hand-off to a template loader plays the alpha-in and
     * bottom-out transition.
     */
    public static final String REPLACE_MATERIAL = "replace_material";


    private Button mBtnBack = null;
    private TextView mTvTitle = null;
    private TextView mTvNext = null;

    private StickyGridHeadersGridView mGridView = null;
    private PhoneAlbumAdapter mAdapter = null; // 素材视频数据源Adapter
    private NoticeViewManager mNoticeViewManager = null;
    private boolean mReplaceMaterial = false; // 替换素材为新加入的图片视频
    private StyleDialog mQuitConfirmDialog = null;//退出确认提示框
    private ProgressDialog mPTVprogressDialog = null;//转成视频的progress dialog
    /**
     * Set by the first of startLoadTemplateActivity or startLoad2DTemplateActivity so repeat calls
     * launch nothing more; cleared again in onResume.
     */
    private boolean mStartedLoadTemplate = false;
    private WaitingDialog mWaitingDialog = null;



    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_select_material;
    }

    @Override
    protected void initView() {
        mBtnBack = (Button)findViewById(R.id.select_title_back);
        mTvTitle = (TextView)findViewById(R.id.select_title);
        mTvNext = (TextView)findViewById(R.id.select_next);
        mGridView = (StickyGridHeadersGridView)findViewById(R.id.select_grid_album);
    }

    @Override
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.title_black, false);
    }

    @Override
    protected void initData() {
        Intent tmpIntent = getIntent();
        mReplaceMaterial = tmpIntent.getBooleanExtra(REPLACE_MATERIAL, false);
        // The thumbnail cache is set up, and its page size fixed at 15, before the adapter loads
        // data and is bound to the grid.
        ThumbnailManager.getInstance().initLruCache();
        mAdapter = new PhoneAlbumAdapter(this, 3);//每行3个
        mAdapter.setFilterCondition(mPresenter.getFilterCondition());
        ThumbnailManager.getInstance().setItemCountPerPage(15);
        // loadData returns the number of local items; zero or less selects the "no usable
        // material" notice instead of the selection prompt.
        int localCount = mAdapter.loadData();
        mAdapter.setEditAble(true);
        mGridView.setAdapter(mAdapter);
        // Clears any selection before the user starts tapping.
        mAdapter.deselect();
        ListView listView = (ListView) findViewById(R.id.lv_select_noticetion);
        // The notice manager is created only here, so showNotification calls made earlier are
        // dropped by its null check.
        mNoticeViewManager = new NoticeViewManager(this, listView);
        if (localCount <= 0) {
            showNotification(Util.getStringById(R.string.no_use_material));
        } else {
            showNotification(Util.getStringById(R.string.select_video_edit));
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so that, after returning to this screen, a template loader
        // can be launched again.
        mStartedLoadTemplate = false;
        super.onResume();
    }

    @Override
    protected void setListener() {
        //返回键点击
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish does not stop the rest of this handler, so the analytics event below is
                // still sent; the "video" key holds the selected media name, or "" when none is
                // selected.
                SelectMaterialActivity.this.finish();
                // 友盟统计
                HashMap<String, String> tmpMap = new HashMap<String, String>();
                Media tmpMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
                tmpMap.put("video", (tmpMedia != null ? tmpMedia.getName() : ""));
                MobclickAgent.onEvent(getApplicationContext(), "select_material_close", tmpMap);
            }
        });

        //下一步按钮点击
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogU.d("launch LoadTemplateActivity next click ");
                // Only this branch shows the waiting dialog, which startPanoramaActivity later
                // dismisses.
                if (mPresenter.isMoreVideoTemplate()) {
                    //再拍视频模板
                    showWaitDialog(Util.getStringById(R.string.processing));//显示等待窗口
                    mPresenter.startMoreVideo();
                } else {
                    //其他模板进入下一个界面
                    // 友盟统计
                    HashMap<String, String> tmpMap = new HashMap<String, String>();
                    Media tmpMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
                    tmpMap.put("video", (tmpMedia != null ? tmpMedia.getName() : ""));
                    MobclickAgent.onEvent(getApplicationContext(), "select_material_done", tmpMap);
                    mPresenter.enterTemplateEdit();
                }
            }
        });

        //GridView中Item点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0) {
                    return;
                }
                if (mPresenter.isMoreVideoTemplate()){
                    // Next is visible only while limitedSelected returns true for the latest tap,
                    // so a later tap can hide it again.
                    if (mAdapter.limitedSelected(position, 2, 10)) {
                        mNoticeViewManager.removeViewByTitileName(Util.getStringById(R.string.select_video_edit));
                        mTvNext.setVisibility(View.VISIBLE);
                    } else {
                        mTvNext.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // When onlySelected returns false nothing changes, so Next and the presenter's
                    // selected flag keep their previous state.
                    if (mAdapter.onlySelected(position)) {
                        mNoticeViewManager.removeViewByTitileName(Util.getStringById(R.string.select_video_edit));
                        mTvNext.setVisibility(View.VISIBLE);
                        mPresenter.setHasSelectMedia(true);
                    }
                }
            }
        });

        //GridView中滚动监听
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnails are requested on each scroll state change, not on every onScroll
                // frame.
                ThumbnailManager.getInstance().loadThumbnail();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected SelectMaterialPresenter createPresenter() {
        return new SelectMaterialPresenter(this,this);
    }

    @Override
    public void startLoadTemplateActivity() {
        // The guard turns repeated calls, for example a conversion finishing after Next was
        // already handled, into no-ops until onResume clears the flag.
        if (!mStartedLoadTemplate) {
            mStartedLoadTemplate = true;
            startActivity(new Intent(this, LoadTemplateActivity.class));
            // This activity finishes right after starting the loader, and TemplateDetailsActivity
            // is closed through its static instance when one is set, so neither stays behind the
            // editor.
            finish();
            if (mReplaceMaterial) {
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_bottom_out);
            }
            if (TemplateDetailsActivity.instance != null) {
                TemplateDetailsActivity.instance.finish();
            }
        }
    }

    @Override
    public void showNotification(String str) {
        if (mNoticeViewManager != null) {
            mNoticeViewManager.showWarning(str);
        }
    }

    @Override
    public void showPTVProgressDialog() {
        if (mPTVprogressDialog == null) {
            mPTVprogressDialog = new ProgressDialog(this);
            mPTVprogressDialog.setTitleText(Util.getStringById(R.string.processing));
            mPTVprogressDialog.hideCancelButton();
        }
        // Progress restarts at 0 on every show, and the dialog offers no cancel button, so it
        // closes only through photoToVideoComplete.
        mPTVprogressDialog.setProgress(0);
        mPTVprogressDialog.show();
    }

    @Override
    public void changeProgressDialog(int newProgress) {
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.setProgress(newProgress);
        }
    }

    @Override
    public void photoToVideoComplete(boolean isSuccessed) {
        // The dialog closes on both outcomes; success goes on to the 3D loader through
        // startLoadTemplateActivity, while failure shows an error notice and stays here.
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.dismiss();
        }
        if (isSuccessed){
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
            finish();
            if (mReplaceMaterial) {
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_bottom_out);
            }
            if (TemplateDetailsActivity.instance != null) {
                TemplateDetailsActivity.instance.finish();
            }
        }
    }

    private void startPanoramaActivity() {
        Intent tmpIntent = new Intent(this, PanoramaActivity.class);
        // setFlags replaces any existing flags, leaving FLAG_ACTIVITY_CLEAR_TASK as the only one.
        tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(tmpIntent);
        // The waiting dialog shown by the Next button is dismissed before finish so it does not
        // outlive this activity.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
        finish();
    }

    public void showWaitDialog(String message) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            // The listener is attached once and reacts only to ACTION_DOWN of the back key,
            // forwarding it to onBackPressed and consuming it; all other keys are passed on.
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // The dialog is reused, so its title is refreshed on every call.
        mWaitingDialog.setTitleText(message);
        mWaitingDialog.show();
    }
}

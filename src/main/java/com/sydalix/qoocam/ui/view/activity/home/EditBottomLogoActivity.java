/*
 * Lets the user choose a bottom logo for a panorama preview, either one of the bundled asset
 * images or a custom image picked from the gallery and cropped. The logo can then have its scale
 * adjusted before applying it. The preview is drawn continuously on a GL surface by the
 * presenter's renderer, and touch gestures are forwarded to that renderer. Two bottom popups take
 * turns on screen, a two-tab logo picker and a scale adjuster, with mState recording which one is
 * active so that the apply and back actions behave differently. Selection is shared by both picker
 * tabs through mCurrentSelectedLogo and mNoneBottomLogo. Every change is pushed to the presenter
 * and then redrawn in both adapters.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityBottomLogoSettingBinding;
import com.sydalix.qoocam.databinding.LayoutItemBottomLogoBinding;
import com.sydalix.qoocam.databinding.LayoutPopupMultipleSeekbarBinding;
import com.sydalix.qoocam.databinding.LayoutPopupSeekbarItemBinding;
import com.sydalix.qoocam.databinding.LayoutPopupSelectBottomLogoBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.presenter.activity.home.EditBottomLogoPresenter;
import com.sydalix.qoocam.ui.presenter.callback.EditBottomLogoCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.edit.CropCircleLogoActivity;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditBottomLogoActivity extends BaseActivity<EditBottomLogoCallback, EditBottomLogoPresenter> implements EditBottomLogoCallback {
    private static final String TAG = EditBottomLogoActivity.class.getName();

    public static final String LOGO_APPLY_TYPE = "logo_apply_type";

    /**
     * Drag distance that equals one full turn in onRotate. For example, a horizontal drag of 1000
     * adds 1000 / 4000 * 360 = 90 degrees.
     */
    private static final int mFactor = 4000;

    private static final int RC_CHOOSE_IMG = 100; // 系统相册
    private static final int RC_CROP_IMG = 101;

    /**
     * Which popup is showing. It decides whether back returns to the picker or finishes, and
     * whether the apply button is visible.
     */
    private static final int STATE_SELECT_LOGO = 1;
    private static final int STATE_ADJUST_LOGO = 2;

    private static final int LOGO_ATTR_SIZE = 1;
    /**
     * Slots in mSeekBarAttrs. The array has one slot, so only the zoom slot is ever filled.
     */
    private static final int LOGO_ATTR_ZOOM_INDEX = 0;
    private static final int LOGO_ATTR_SPIN_INDEX = 1;
    private static final int LOGO_ATTR_ALPHA_INDEX = 2;

    /**
     * Slots in mCurrentSelectedLogo: the first holds a BottomLogoAdapter type (1 = default, 2 =
     * custom), the second an adapter position where 0 is the None item.
     */
    private static final int LOGO_TYPE_INDEX = 0;
    private static final int LOGO_POS_INDEX = 1;

    private int mState = STATE_SELECT_LOGO;
    private ActivityBottomLogoSettingBinding mBinding;
    private LayoutPopupSelectBottomLogoBinding mSelectBottomLogoBinding;
    private LayoutPopupMultipleSeekbarBinding mAdjustLogoBinding;
    private PopupWindow mPopWindowSelectLogo;
    private PopupWindow mPopWindowAdjustLogo;
    private BottomLogoAdapter mCustomBottomAdapter;

    /**
     * One adjuster row: icon, displayed range and unit, plus the raw seek-bar progress. The seek
     * bar runs from 0 to max minus min, and calValue turns that progress into the number shown
     * beside it.
     */
    public abstract static class SeekBarAttr {
        public int mDrawableRes;
        public int mProgress;
        public int mMinValue;
        public int mMaxValue;
        public String mUnit;

        public SeekBarAttr(int drawableRes, int minValue, int maxValue, String unit) {
            mDrawableRes = drawableRes;
            mMinValue = minValue;
            mMaxValue = maxValue;
            mUnit = unit;
            mProgress = 50;
        }

        public abstract int calValue();
    }

    /**
     * Sized to one, so the adjust popup shows a single row, the zoom row.
     */
    private final SeekBarAttr[] mSeekBarAttrs = new SeekBarAttr[1];
    /**
     * Starts as the default tab with position 0, the None item. The type doubles as the pager
     * page, shown at index type - 1.
     */
    private final int[] mCurrentSelectedLogo = new int[]{1, 0};
    /**
     * Both picker adapters, in tab order. They are refreshed together because picking in one tab
     * must clear the highlight in the other.
     */
    private final List<BottomLogoAdapter> mBottomLogoAdapters = new ArrayList<>();

    /**
     * File i here is shown at custom adapter position i + 1, because position 0 is None. It is
     * reloaded whenever the custom folder changes so that indices stay aligned.
     */
    private List<File> mCustomLogoFileList = new ArrayList<>();

    private StyleDialog mDeleteWarningDialog;
    private WaitingDialog mWaitingDialog = null;

    /**
     * Passes the launch extra (0 if absent) to the presenter and sets up the title bar. The picker
     * popup is deferred until the first global layout, because showAtLocation needs the root view
     * laid out. The listener removes itself so the popup opens once.
     */
    @Override
    protected void initView() {

        int logoApplyType = getIntent().getIntExtra(LOGO_APPLY_TYPE, 0);
        mPresenter.setLogoApplyType(logoApplyType);

        mBinding = ActivityBottomLogoSettingBinding.bind(getRootView());
        Util.changeStatusBar(this, R.color.black, false);
        mBinding.titleBar.tvTitle.setText(R.string.vr_watermark_switch);
        mBinding.titleBar.tvBtnRight.setText(getString(R.string.apply));

        mBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBinding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                showPopupWindowSelectLogo();
            }
        });

        mDeleteWarningDialog = new StyleDialog(this, StyleDialog.DEFAULT_STYLE, true);
        mDeleteWarningDialog.setAlertTitle(getString(R.string.delete_custom_logo));
        mDeleteWarningDialog.setMsg(getString(R.string.warning_delete_custom_logo));
        mDeleteWarningDialog.setTextGravity(Gravity.CENTER);
        // The buttons are swapped: the red cancel button is labeled delete and the OK button is
        // labeled cancel. The deletion therefore runs in onClickCancel.
        mDeleteWarningDialog.setCancelMsg(getString(R.string.delete));
        mDeleteWarningDialog.setCancelTextColor(Color.RED);
        mDeleteWarningDialog.setOkMsg(getString(R.string.cancel));
        mDeleteWarningDialog.setCancelable(false);
    }

    /**
     * Runs after initView. The presenter's renderer redraws every frame, and gestures go through
     * mGestureListener.
     */
    @Override
    protected void initData() {
        mBinding.glSurfaceView.setRenderer(mPresenter.getRenderer());
        mBinding.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mBinding.glSurfaceView.setGestureListener(mGestureListener);
    }

    @Override
    protected void setListener() {
        mBinding.titleBar.titleBack.setOnClickListener(view -> onBackPressed());

        // The apply button is only visible in the adjust state, so the adjust popup exists when
        // this runs. After applying, the picker is shown again.
        mBinding.titleBar.tvBtnRight.setOnClickListener(view -> {
            mPresenter.applyBottomLogo();
            mPopWindowAdjustLogo.dismiss();
            showPopupWindowSelectLogo();
        });
    }

    /**
     * In the adjust state, back returns to the picker and asks the presenter to undo the unapplied
     * adjustment. Otherwise it closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mState == STATE_ADJUST_LOGO) {
            mPopWindowAdjustLogo.dismiss();
            showPopupWindowSelectLogo();
            mPresenter.cancelBottomLogoAdjust();
        } else {
            finish();
        }
    }

    @Override
    protected EditBottomLogoPresenter createPresenter() {
        return new EditBottomLogoPresenter(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_bottom_logo_setting;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }


    /**
     * Builds the picker once and reuses it on later calls. Later changes to the custom list reach
     * it through updateCustomLogo rather than a rebuild. Each tab is a horizontal RecyclerView
     * whose tag string becomes its tab title.
     */
    private void showPopupWindowSelectLogo() {
        mState = STATE_SELECT_LOGO;
        mBinding.titleBar.tvBtnRight.setVisibility(View.GONE);

        if (mPopWindowSelectLogo != null) {
            mPopWindowSelectLogo.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.layout_popup_select_bottom_logo, null, false);
        mSelectBottomLogoBinding = LayoutPopupSelectBottomLogoBinding.bind(view);
        mPopWindowSelectLogo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopWindowSelectLogo.setOutsideTouchable(false);
        mPopWindowSelectLogo.setBackgroundDrawable(null);
        // The first show uses a large negative y offset. The layout listener below shows it at the
        // bottom with zero offset once the pager has a height.
        mPopWindowSelectLogo.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, -50000);

        mSelectBottomLogoBinding.viewPagerBottomLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the pager still measures zero high, another layout is requested and the
                // listener stays registered.
                if (mSelectBottomLogoBinding.viewPagerBottomLogo.getHeight() == 0) {
                    mSelectBottomLogoBinding.viewPagerBottomLogo.requestLayout();
                    return;
                }

                mPopWindowSelectLogo.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);
                mSelectBottomLogoBinding.viewPagerBottomLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final int[] titleIdArray = {R.string.str_default, R.string.str_custom};
        List<View> viewList = new ArrayList<>();

        int defaultIndex = -1;
        int customIndex = -1;
        for (int titleId : titleIdArray) {
            RecyclerView recyclerView = new RecyclerView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recyclerView.setPadding(Util.dp2px(10), 0, Util.dp2px(10), 0);
            recyclerView.setLayoutParams(params);
            recyclerView.setTag(getString(titleId));
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // Name of the logo the presenter currently applies. It is matched against asset names
            // and custom file names to restore the highlight.
            String strBottomLogoName = mPresenter.getCurApplyLogoName();

            switch (titleId) {
                case R.string.str_default: {
                    List<Bitmap> bitmapList = new ArrayList<>();
                    String[] defaultLogoNameArray = mPresenter.getDefaultBottomLogoName();
                    for (int i = 0; i < defaultLogoNameArray.length; i++) {
                        if (strBottomLogoName != null && strBottomLogoName.equals(defaultLogoNameArray[i])) {
                            defaultIndex = i;
                        }

                        try {
                            // An asset that fails to open is logged and skipped, so it gets no
                            // bitmap.
                            Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(defaultLogoNameArray[i]));
                            bitmapList.add(bmp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A match at index i selects position i + 1. For example, the third asset
                    // gives position 3.
                    if (defaultIndex >= 0) {
                        setCurrentLogoType(BottomLogoAdapter.TYPE_DEFAULT);
                        setCurrentLogoPos(defaultIndex + 1); // the first item is "None"
                    }
                    LogU.i(TAG, "showPopupWindowSelectLogo logo size=" + bitmapList.size());
                    BottomLogoAdapter adapter = new BottomLogoAdapter(bitmapList, BottomLogoAdapter.TYPE_DEFAULT);
                    recyclerView.setAdapter(adapter);
                    mBottomLogoAdapters.add(adapter);
                    break;
                }
                case R.string.str_custom: {
                    // Custom files are matched after defaults, so if both match, the custom
                    // selection overwrites the default one.
                    mCustomLogoFileList = mPresenter.loadCustomLogoFileList();
                    List<Bitmap> bitmapList = new ArrayList<>();
                    LogU.i(TAG, "showPopupWindowSelectLogo mCustomLogoFileList size=" + mCustomLogoFileList.size());
                    for (int i = 0; i < mCustomLogoFileList.size(); i++) {
                        File file = mCustomLogoFileList.get(i);
                        if (strBottomLogoName != null && strBottomLogoName.equals(file.getName())) {
                            customIndex = i;
                        }
                        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmapList.add(bmp);
                    }

                    LogU.i(TAG, "showPopupWindowSelectLogo bitmapList size=" + bitmapList.size());

                    BottomLogoAdapter adapter = new BottomLogoAdapter(bitmapList, BottomLogoAdapter.TYPE_CUSTOM);
                    recyclerView.setAdapter(adapter);
                    if (customIndex >= 0) {
                        setCurrentLogoType(BottomLogoAdapter.TYPE_CUSTOM);
                        setCurrentLogoPos(customIndex + 1); // the first item is "None"
                    }
                    // Kept so updateCustomLogo can replace this tab's bitmaps in place.
                    mCustomBottomAdapter = adapter;
                    mBottomLogoAdapters.add(adapter);
                    break;
                }
                default:
                    break;
            }

            viewList.add(recyclerView);
        }

        // With no match in either tab, the None item is highlighted.
        if (customIndex < 0 && defaultIndex < 0) {
            mNoneBottomLogo = true;
        } else {
            mNoneBottomLogo = false;
        }

        mSelectBottomLogoBinding.viewPagerBottomLogo.setAdapter(new PopupWindowPagerAdapter(viewList));
        mSelectBottomLogoBinding.tabLayout.setupWithViewPager(mSelectBottomLogoBinding.viewPagerBottomLogo);
        // Type 1 opens the Default page (index 0) and type 2 the Custom page (index 1).
        mSelectBottomLogoBinding.viewPagerBottomLogo.setCurrentItem(getCurrentLogoType() - 1);
    }

    /**
     * Creates the dialog lazily and reuses it, changing only the title. Back on the dialog is
     * consumed and routed to onBackPressed. Unlike dismissWaitDialog, this does not post to the UI
     * thread, so callers must already be on it.
     */
    @Override
    public void showWaitDialog(String title) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            });
        }
        mWaitingDialog.setTitleText(title);
        mWaitingDialog.show();
    }

    /**
     * Posted to the UI thread so it can be called from any thread. It does nothing if the dialog
     * was never created.
     */
    @Override
    public void dismissWaitDialog() {
        runOnUiThread(() -> {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        });
    }

    /**
     * Builds the adjuster once, filling mSeekBarAttrs. On every call it reloads the zoom progress
     * from the presenter's scale and rebinds the rows before showing.
     */
    private void showPopupWindowAdjustLogo() {
        mState = STATE_ADJUST_LOGO;
        mBinding.titleBar.tvBtnRight.setVisibility(View.VISIBLE);

        if (mPopWindowAdjustLogo == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_popup_multiple_seekbar, null, false);
            mAdjustLogoBinding = LayoutPopupMultipleSeekbarBinding.bind(view);
            mAdjustLogoBinding.tvTitle.setText(R.string.adjust_logo_hint);
            mPopWindowAdjustLogo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopWindowAdjustLogo.setOutsideTouchable(false);
            mPopWindowAdjustLogo.setBackgroundDrawable(null);

            // Same wait-for-height step as the picker popup, so the popup is shown at the bottom
            // only after the list has laid out.
            mAdjustLogoBinding.rvSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mAdjustLogoBinding.rvSeekBar.getHeight() == 0) {
                        mAdjustLogoBinding.rvSeekBar.requestLayout();
                        return;
                    }

                    mPopWindowAdjustLogo.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);
                    mAdjustLogoBinding.rvSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            mAdjustLogoBinding.rvSeekBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            for (int i = 0; i < mSeekBarAttrs.length; i++) {
                switch (i) {
                    case LOGO_ATTR_ZOOM_INDEX:
                        // Zoom shows 50% to 200% across a seek bar of 0 to 150. The value is
                        // progress + 50, so the default progress of 50 shows 100%.
                        mSeekBarAttrs[i] = new SeekBarAttr(R.drawable.icon_bottom_logo_zoom, 50, 200, "%") {
                            @Override
                            public int calValue() {
                                return mProgress + 50;
                            }
                        };
                        break;
                    case LOGO_ATTR_SPIN_INDEX:
                        // Spin maps progress to degrees around the midpoint 50. For example,
                        // progress 25 gives (0.5 - 1) * 180 = -90, and progress 75 gives 0.5 * 180
                        // = 90.
                        mSeekBarAttrs[i] = new SeekBarAttr(R.drawable.icon_bottom_logo_spin, -180, 180, "°") {
                            @Override
                            public int calValue() {
                                int result = 0;
                                if (mProgress < 50) {
                                    result = (int) ((mProgress / 50.0f - 1) * 180);
                                } else {
                                    result = (int) (((mProgress - 50) / 50.0f) * 180);
                                }
                                return result;
                            }
                        };
                        break;
                    case LOGO_ATTR_ALPHA_INDEX:
                        // Alpha shows the progress unchanged as a percentage.
                        mSeekBarAttrs[i] = new SeekBarAttr(R.drawable.icon_bottom_logo_alpha, 0, 100, "%") {
                            @Override
                            public int calValue() {
                                return mProgress;
                            }
                        };
                        break;
                    default:
                        break;
                }
            }

            mAdjustLogoBinding.rvSeekBar.setAdapter(new AdjustLogoAdapter());
        }
        // The scale is kept as progress / 150. For example, a scale of 0.5 gives progress 75,
        // shown as 125%.
        mSeekBarAttrs[LOGO_ATTR_ZOOM_INDEX].mProgress = (int) (mPresenter.getCurLogoScale() * 150);
        mAdjustLogoBinding.rvSeekBar.getAdapter().notifyDataSetChanged();
        mPopWindowAdjustLogo.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result is only resolved to a file path and handed to the crop screen. A null
        // intent or URI, as from a cancelled pick, does nothing.
        if (requestCode == RC_CHOOSE_IMG) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String strSrcPath = FileUtil.getFilePathByUri(this, uri);
                    Intent intent = new Intent(this, CropCircleLogoActivity.class);
                    intent.putExtra("extra_file_path", strSrcPath);
                    startActivityForResult(intent, RC_CROP_IMG);
                }
            }
        } else if (requestCode == RC_CROP_IMG) {
            // After a successful crop, the custom list is reloaded and its last file is taken as
            // the new logo. Position size is the last logo item. For example, with 3 files,
            // position 3 maps to file index 2, and position 4 is the Add item.
            if (resultCode == Activity.RESULT_OK) {

                setCurrentLogoType(BottomLogoAdapter.TYPE_CUSTOM);
                updateCustomLogo();
                if (mCustomLogoFileList.size() > 0) {
                    mNoneBottomLogo = false;
                    setCurrentLogoPos(mCustomLogoFileList.size());
                    File file = mCustomLogoFileList.get(mCustomLogoFileList.size() - 1);
                    String strDstPath = file.getAbsolutePath();
                    LogU.i("bottomLogo  ---------------------------------------------------------------------");
                    LogU.i("bottomLogo  strSrcPath22=" + strDstPath);
                    mPresenter.setBottomLogo(strDstPath);
                    notifyAllBottomLogoAdapters();
                }
            }
        }
    }

    /**
     * When true, each adapter highlights only position 0, so both tabs show None as chosen,
     * whatever the stored position.
     */
    private boolean mNoneBottomLogo = true;

    /**
     * Lays out the bitmaps as: None at 0 (a null bitmap), then one item per logo. The custom tab
     * also ends with an Add item. Clicks update the shared selection and push the chosen path, or
     * null for None, to the presenter.
     */
    private class BottomLogoAdapter extends RecyclerView.Adapter<BottomLogoAdapter.BottomLogoVH> {
        private static final int VIEW_TYPE_NONE = 1;
        private static final int VIEW_TYPE_LOGO = 2;
        private static final int VIEW_TYPE_ADD = 3;

        public static final int TYPE_DEFAULT = 1;
        public static final int TYPE_CUSTOM = 2;

        List<Bitmap> mLogoBmpList;
        int mType = TYPE_DEFAULT;

        /**
         * Changes the caller's list in place by adding the None and, for custom, the Add entries.
         */
        BottomLogoAdapter(List<Bitmap> bitmapList, int type) {
            mType = type;
            if (type == TYPE_DEFAULT) {
                bitmapList.add(0, null); // for UI presentation of none
            } else {
                bitmapList.add(0, null); // for UI presentation of none
                // 添加 Add 按钮图片
                bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_custom_bottom_logo));
            }
            mLogoBmpList = bitmapList;
        }

        /**
         * Takes a list of logo bitmaps only. It adds the None and Add entries again before
         * redrawing, so callers must not include them.
         */
        void setLogoBmpList(List<Bitmap> logoBmpList) {
            if (mType == TYPE_DEFAULT) {
                logoBmpList.add(0, null); // for UI presentation of none
            } else {
                logoBmpList.add(0, null); // for UI presentation of none
                // 添加 Add 按钮图片
                logoBmpList.add(BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_custom_bottom_logo));
            }
            mLogoBmpList = logoBmpList;
            notifyDataSetChanged();
        }

        /**
         * In the custom tab, the last position is always Add. For example, 2 files give 4 items:
         * None at 0, logos at 1 and 2, and Add at 3.
         */
        @Override
        public int getItemViewType(int position) {
            if (mType == TYPE_DEFAULT) {
                return position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_LOGO;
            } else {
                return getItemCount() == 1 || position == getItemCount() - 1 ? VIEW_TYPE_ADD :
                        (position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_LOGO) ;
            }
        }

        @Override
        public BottomLogoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_item_bottom_logo, parent, false);
            // The view type is stored in the holder, and RecyclerView reuses a holder only for the
            // same type, so mViewType always matches the bound position.
            return new BottomLogoVH(LayoutItemBottomLogoBinding.bind(view), viewType);
        }

        @Override
        public void onBindViewHolder(BottomLogoVH holder, int position) {
            if (holder.mViewType == VIEW_TYPE_NONE) {
                holder.mBinding.tvNone.setVisibility(View.VISIBLE);
            } else {
                holder.mBinding.tvNone.setVisibility(View.GONE);
            }
            Bitmap bitmap = mLogoBmpList.get(position);
            holder.mBinding.ivBottomLogo.setImageBitmap(bitmap);

            // Only the Add item gets here. It is never highlighted and opens the system image
            // picker, whose result comes back in onActivityResult.
            if (holder.mViewType != VIEW_TYPE_NONE && holder.mViewType != VIEW_TYPE_LOGO) {
                holder.mBinding.ivBottomLogo.setSelected(false);
                holder.mBinding.ivBottomLogo.setShowText(false);
                holder.mBinding.getRoot().setOnClickListener(view -> {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, RC_CHOOSE_IMG);
                });
            } else {
                holder.mBinding.getRoot().setOnClickListener(view -> {
                    // Tapping the item that is already selected opens the adjuster if it is a
                    // logo. Tapping None again does nothing.
                    if (getCurrentLogoType() == mType && getCurrentLogoPosition() == position) {
                        if (holder.mViewType == VIEW_TYPE_LOGO) {
                            mPopWindowSelectLogo.dismiss();
                            showPopupWindowAdjustLogo();
                        }
                        return;
                    }

                    setCurrentLogoType(mType);
                    setCurrentLogoPos(position);

                    if (holder.mViewType == VIEW_TYPE_LOGO) {
                        String strSrcPath = null;
                        if (mType == BottomLogoAdapter.TYPE_CUSTOM) {
                            // Position p maps to entry p - 1 of the file list or the default
                            // names, because position 0 is None.
                            strSrcPath = mCustomLogoFileList.get(position - 1).getAbsolutePath();
                        } else {
                            strSrcPath = mPresenter.getDefaultLogoFilePathByIndex(position - 1);
                        }
                        mNoneBottomLogo = false;
                        LogU.i("bottomLogo  ---------------------------------------------------------------------");
                        LogU.i("bottomLogo  strSrcPath11=" + strSrcPath);
                        notifyAllBottomLogoAdapters();
                        mPresenter.setBottomLogo(strSrcPath);
                    } else {
                        LogU.i("bottomLogo  mNoneBottomLogo11=");
                        mNoneBottomLogo = true;
                        notifyAllBottomLogoAdapters();
                        mPresenter.setBottomLogo(null);
                    }
                });

                // The label is shown only on logo items, not on None.
                holder.mBinding.ivBottomLogo.setShowText(holder.mViewType == VIEW_TYPE_LOGO);

                if (mNoneBottomLogo) {
                    if (position == 0) {
                        holder.mBinding.ivBottomLogo.setSelected(true);
                    } else {
                        holder.mBinding.ivBottomLogo.setSelected(false);
                    }
                } else {
                    holder.mBinding.ivBottomLogo.setSelected(getCurrentLogoType() == mType && getCurrentLogoPosition() == position);
                }
            }

            // The delete button appears only on the highlighted custom logo. The position captured
            // here picks the file, and a rebind recaptures it after the list changes.
            if (holder.mBinding.ivBottomLogo.isSelected() && holder.mViewType == VIEW_TYPE_LOGO && mType == TYPE_CUSTOM) {
                holder.mBinding.btnDeleteLogo.setVisibility(View.VISIBLE);
                holder.mBinding.btnDeleteLogo.setOnClickListener(view -> {
                    mDeleteWarningDialog.setCallBack(new StyleDialog.DialogCallBack() {
                        @Override
                        public void onClickOk() {
                        }

                        @Override
                        public void onClickCancel() {
                            // If deletion fails, nothing changes. On success, the list is reloaded
                            // and the selection falls back to None, keeping the custom type.
                            boolean sucess = mCustomLogoFileList.get(position - 1).delete();
                            if (sucess) {
                                updateCustomLogo();
                                setCurrentLogoPos(0);
                                mNoneBottomLogo = true;
                                LogU.i("bottomLogo  mNoneBottomLogo22=");
                                mPresenter.setBottomLogo(null);
                                notifyAllBottomLogoAdapters();
                            }
                        }
                    });
                    mDeleteWarningDialog.show();
                });
            } else {
                holder.mBinding.btnDeleteLogo.setVisibility(View.INVISIBLE);
                holder.mBinding.btnDeleteLogo.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mLogoBmpList.size();
        }

        class BottomLogoVH extends RecyclerView.ViewHolder {
            LayoutItemBottomLogoBinding mBinding;
            int mViewType;

            public BottomLogoVH(LayoutItemBottomLogoBinding binding, int viewType) {
                super(binding.getRoot());
                mBinding = binding;
                mViewType = viewType;
            }
        }
    }

    /**
     * One row per SeekBarAttr. It is bound only after showPopupWindowAdjustLogo has filled the
     * array.
     */
    private class AdjustLogoAdapter extends RecyclerView.Adapter<AdjustLogoAdapter.AdjustLogoVH> {
        @Override
        public AdjustLogoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_popup_seekbar_item, parent, false);
            return new AdjustLogoVH(LayoutPopupSeekbarItemBinding.bind(view));
        }

        @Override
        public void onBindViewHolder(AdjustLogoVH holder, int position) {
            final SeekBarAttr seekBarAttr = mSeekBarAttrs[position];
            holder.mBinding.ivIcon.setImageResource(seekBarAttr.mDrawableRes);
            // For example, zoom's range of 50 to 200 gives a seek bar of 0 to 150.
            holder.mBinding.seekBar.setMax(seekBarAttr.mMaxValue - seekBarAttr.mMinValue);
            holder.mBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (mPresenter != null) {
                            // User drags set the presenter's scale to progress / 150. The stored
                            // progress is then read back from the presenter's scale, so the label
                            // shows the value it actually kept. For example, dragging to 90 sends
                            // 0.6 and, if kept, shows 140%.
                            mPresenter.setLogoFov(progress / 150.0f);
                            seekBarAttr.mProgress = (int) (mPresenter.getCurLogoScale() * 150);
                        }
                    }
                    holder.mBinding.tvNum.setText(seekBarAttr.calValue() + seekBarAttr.mUnit);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The listener is attached before this call, so a progress change made here also
            // refreshes the label.
            holder.mBinding.seekBar.setProgress(seekBarAttr.mProgress);
        }

        @Override
        public int getItemCount() {
            return mSeekBarAttrs.length;
        }

        class AdjustLogoVH extends RecyclerView.ViewHolder {
            LayoutPopupSeekbarItemBinding mBinding;

            public AdjustLogoVH(LayoutPopupSeekbarItemBinding binding) {
                super(binding.getRoot());
                mBinding = binding;
            }
        }
    }

    /**
     * 更新自定义的logo列表
     * Update customized logo list
     */
    private void updateCustomLogo() {
        // Does nothing until the picker has been built. Otherwise it reloads the files, decodes
        // them in the same order, and lets setLogoBmpList add None and Add, keeping file indices
        // aligned with positions.
        if (mCustomBottomAdapter != null) {
            mCustomLogoFileList = mPresenter.loadCustomLogoFileList();
            List<Bitmap> bitmapList = new ArrayList<>();
            for (File file : mCustomLogoFileList) {
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                bitmapList.add(bmp);
            }
            mCustomBottomAdapter.setLogoBmpList(bitmapList);
        }
    }

    /**
     * Passes touch gestures to the presenter's renderer, which must be a StitchRenderer for the
     * casts to succeed.
     */
    private final GestureListener mGestureListener = new GestureListener() {
        @Override
        public void onDown() {
            ((StitchRenderer) mPresenter.getRenderer()).onDown();
        }

        @Override
        public void onSingleTapUp(float x, float y) {
            ((StitchRenderer) mPresenter.getRenderer()).onSingleTapUp(x, y);
        }

        @Override
        public float onScale(float x, float y) {
            StitchRenderer renderer = (StitchRenderer) mPresenter.getRenderer();
            // Zoom is applied while the renderer's scale field of view is under 160, or when y is
            // greater than 1. Otherwise the gesture is ignored. The return value is always 0.
            boolean bChangeFov = renderer.getScaleFov() < 160;
            if (bChangeFov || y > 1)
                renderer.onScale(x, y);

            return 0;
        }

        @Override
        public void onRotate(float x, float y, float lastX, float lastY) {
            StitchRenderer renderer = (StitchRenderer) mPresenter.getRenderer();
            float[] rotation = renderer.getRotation();
            // Adds the drag converted to degrees to the renderer's current rotation. For example,
            // x = 200 adds 200 / 4000 * 360 = 18 degrees to the first axis.
            float rotateX = rotation[0] + (x / mFactor * 360);
            float rotateY = rotation[1] + (y / mFactor * 360);
            renderer.onRotate(x, y, rotateX, rotateY);
        }

        @Override
        public void onRotateRoll(float x) {
            ((StitchRenderer) mPresenter.getRenderer()).onRotateRoll(x);
        }

        @Override
        public void onRotateEnd(MotionEvent event) {
        }
    };


    /**
     * Serves the prebuilt tab views. Each page title is the tag string set on its RecyclerView,
     * and pages are added and removed by identity.
     */
    private static class PopupWindowPagerAdapter extends PagerAdapter {
        List<View> mViewList;

        PopupWindowPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mViewList.get(position).getTag().toString();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 获取当前logo的类型
     *
     * @return 类型
     */
    private int getCurrentLogoType() {
        return mCurrentSelectedLogo[LOGO_TYPE_INDEX];
    }

    /**
     * 获取当前logo的位置
     *
     * @return 位置
     */
    private int getCurrentLogoPosition() {
        return mCurrentSelectedLogo[LOGO_POS_INDEX];
    }

    private void setCurrentLogoType(int curLogoType) {
        mCurrentSelectedLogo[LOGO_TYPE_INDEX] = curLogoType;
    }

    private void setCurrentLogoPos(int curLogoPos) {
        mCurrentSelectedLogo[LOGO_POS_INDEX] = curLogoPos;
    }

    /**
     * Moves only the position back to None and redraws. The type and mNoneBottomLogo are left as
     * they are.
     */
    private void setCancelCurrentLogo() {
        mCurrentSelectedLogo[LOGO_POS_INDEX] = 0;
        notifyAllBottomLogoAdapters();
    }

    /**
     * Rebinds every item in both tabs so highlights, labels and delete buttons follow the shared
     * selection.
     */
    private void notifyAllBottomLogoAdapters() {
        for (BottomLogoAdapter adapter : mBottomLogoAdapters) {
            adapter.notifyDataSetChanged();
        }
    }
}

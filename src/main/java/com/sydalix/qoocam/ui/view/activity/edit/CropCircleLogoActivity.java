/*
 * Loads an image from the path in the intent, downsampled to fit a memory limit, and shows it in a
 * crop view that the user drags to move. After the first layout, a bottom popup shows two seek
 * bars, zoom and rotate. Each bar maps its 0–100 progress through SeekBarAttr.calValue to a scale
 * or a degree and pushes it to the crop view. mSeekBarAttrs is filled while the popup is set up
 * and read by the adapter by position. The next-step button gives the cropped bitmap to the
 * presenter, sets RESULT_OK and finishes.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityCropBottomLogoBinding;
import com.sydalix.qoocam.databinding.LayoutPopupMultipleSeekbarBinding;
import com.sydalix.qoocam.databinding.LayoutPopupSeekbarItemBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.presenter.activity.edit.CropCircleLogoPresenter;
import com.sydalix.qoocam.ui.presenter.callback.CropCircleLogoCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.EditBottomLogoActivity;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

public class CropCircleLogoActivity extends BaseActivity<CropCircleLogoCallback, CropCircleLogoPresenter> implements CropCircleLogoCallback {
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    private ActivityCropBottomLogoBinding mBinding;
    private Bitmap mBmp;
    /**
     * The limit is in bytes, 40 × 1024 × 1024 = 41,943,040. It is compared against width × height
     * × 4, one 4-byte pixel each.
     */
    private static final int LIMITED_IMGAE_SIZE = 40 * 1024 * 1024;//限制图片的最大尺寸 40M

    private PopupWindow mPopupWindow;
    /**
     * mX and mY hold the last touch point, so each move translates by the step since the previous
     * event rather than since the press.
     */
    private float mX;
    private float mY;
    private static final int SEEK_ZOOM_INDEX = 0;
    private static final int SEEK_ROTATE_INDEX = 1;
    private static final int SEEK_BAR_SIZE = 2;
    /**
     * Indexed by SEEK_ZOOM_INDEX and SEEK_ROTATE_INDEX, and filled in showPopupWindow before the
     * adapter is set.
     */
    private final EditBottomLogoActivity.SeekBarAttr[] mSeekBarAttrs = new EditBottomLogoActivity.SeekBarAttr[SEEK_BAR_SIZE];

    private NoticeViewManager mNoticeViewManager = null; // 通知
    @Override
    protected void initView() {
        Util.changeStatusBar(this,R.color.black,false);
        mBinding = ActivityCropBottomLogoBinding.bind(getRootView());
        mBinding.titleBar.tvTitle.setText(R.string.adjust_img);
        mBinding.titleBar.tvBtnRight.setText(R.string.next_step);
        mBinding.titleBar.tvBtnRight.setVisibility(View.VISIBLE);
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // With no path extra nothing is set on the crop view. BitmapFactory returns null for a
        // file it cannot decode, and that null is passed on.
        if (filePath != null) {
            mBmp = getInputBitmapByPath(filePath);
            mBinding.cropLogoView.setBitmap(mBmp);
        }
        mBinding.cropLogoView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX = event.getX();
                    mY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - mX;
                    float dy = event.getY() - mY;
                    mBinding.cropLogoView.translate(dx, dy);
                    mX = event.getX();
                    mY = event.getY();
                    break;
            }
            // Every event is consumed so the view keeps getting MOVE events after DOWN.
            return true;
        });
        mBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the popup is shown once, not on every later
                // layout pass.
                mBinding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                showPopupWindow();
            }
        });
    }

    @Override
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
    }

    @Override
    protected void setListener() {
        mBinding.titleBar.titleBack.setOnClickListener(v -> onBackPressed());
        mBinding.titleBar.tvBtnRight.setOnClickListener(v -> {
            LogU.i("tag140","saveCropBottomLogoBmp");
            // RESULT_OK is set and the screen finishes right after the save call, whatever the
            // presenter does with the bitmap.
            mPresenter.saveCropBottomLogoBmp(mBinding.cropLogoView.getCropBmp());
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_crop_bottom_logo;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected CropCircleLogoPresenter createPresenter() {
        return new CropCircleLogoPresenter();
    }

    private Bitmap getInputBitmapByPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        // The sample size is chosen from the bounds read above, before the real decode.
        options.inSampleSize = getBitmapSampleSize(options);
        return BitmapFactory.decodeFile(filePath, options);
    }

    private int getBitmapSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        // Example: an 8000×6000 image needs 192,000,000 bytes. At sample 2 it needs 48,000,000,
        // still over the limit. At sample 4 it needs 12,000,000, so 4 is returned. The size
        // doubles each round because the decoder works in powers of two.
        while (options.outWidth * options.outHeight / sampleSize / sampleSize * 4 > LIMITED_IMGAE_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 是否显示，否则弹出
     */
    private void showPopupWindow() {
        // Later calls reuse the popup built on the first call and just show it again.
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);
            return;
        }
        View popupView = getLayoutInflater().inflate(R.layout.layout_popup_multiple_seekbar, null, false);

        LayoutPopupMultipleSeekbarBinding binding = LayoutPopupMultipleSeekbarBinding.bind(popupView);
        binding.tvTitle.setText(R.string.settings);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(null);
        // The popup is first shown far off screen so its list can be measured before the user sees
        // it.
        mPopupWindow.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, -50000);//先把popup展示到屏幕外，然后测量高度，然后再显示
        binding.rvSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = binding.rvSeekBar.getHeight();
                // A height of 0 means the list is not laid out yet, so another layout is requested
                // and the next pass is awaited.
                if (height == 0) {
                    binding.rvSeekBar.requestLayout();
                    return;
                }
                // Once there is a height, the listener is removed so this runs only once, and
                // showAtLocation is called again at the bottom with no offset.
                binding.rvSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mPopupWindow.showAtLocation(mBinding.getRoot(), Gravity.BOTTOM, 0, 0);//重新显示
            }
        });

        binding.rvSeekBar.setLayoutManager(new LinearLayoutManager(this));

        for (int i = 0; i < mSeekBarAttrs.length; i++) {
            switch (i) {
                case SEEK_ZOOM_INDEX:
                    // Zoom is shown as a percent. Progress 0–50 maps linearly to 50–100; above 50
                    // each step adds 2, so progress 75 gives 150 and progress 100 gives 200.
                    mSeekBarAttrs[i] = new EditBottomLogoActivity.SeekBarAttr(R.drawable.icon_bottom_logo_zoom, 50, 200, "%") {
                        @Override
                        public int calValue() {
                            return mProgress <= 50 ? mProgress + 50 : (int) (100 + ((float) mProgress - 50) / 50f * 100f);
                        }
                    };
                    break;

                case SEEK_ROTATE_INDEX:
                    // Rotation in degrees. Progress below 50 gives (p/50 − 1) × 180, so 0 gives
                    // −180 and 25 gives −90. From 50 up it gives (p − 50)/50 × 180, so 50 gives 0
                    // and 75 gives 90.
                    mSeekBarAttrs[i] = new EditBottomLogoActivity.SeekBarAttr(R.drawable.icon_bottom_logo_spin, -180, 180, "°") {
                        @Override
                        public int calValue() {
                            return (int) ((mProgress < 50 ? mProgress / 50f - 1f : (float) (mProgress - 50) / 50f) * 180);
                        }
                    };
                    break;
            }
        }

        // The adapter is set only after the array is filled, since binding reads mSeekBarAttrs by
        // position.
        binding.rvSeekBar.setAdapter(new SeekBarAdapter());
    }

    class SeekBarAdapter extends RecyclerView.Adapter<SeekBarAdapter.SeekBarVH> {

        @NonNull
        @Override
        public SeekBarVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_popup_seekbar_item, parent, false);
            return new SeekBarVH(LayoutPopupSeekbarItemBinding.bind(view));
        }

        @Override
        public void onBindViewHolder(@NonNull SeekBarVH holder, int position) {
            // Adapter position doubles as the index into mSeekBarAttrs and into the switch below,
            // so item order must match the index constants.
            EditBottomLogoActivity.SeekBarAttr seekBarAttr = mSeekBarAttrs[position];
            holder.mBinding.ivIcon.setImageResource(seekBarAttr.mDrawableRes);
            // The max of 100 matches the 0–100 progress that both calValue formulas expect.
            holder.mBinding.seekBar.setMax(100);
            holder.mBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves are stored in mProgress. Changes from the setProgress call
                    // below still update the label and the crop view.
                    if (fromUser) {
                        seekBarAttr.mProgress = progress;
                    }
                    holder.mBinding.tvNum.setText(seekBarAttr.calValue() + seekBarAttr.mUnit);
                    switch (position) {
                        case SEEK_ZOOM_INDEX:
                            // The percent becomes a scale factor, so 150 % gives 1.5.
                            mBinding.cropLogoView.setScale((float)seekBarAttr.calValue() / 100f);
                            break;

                        case SEEK_ROTATE_INDEX:
                            mBinding.cropLogoView.setRotateDegree(seekBarAttr.calValue());
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The listener is attached first so that restoring the stored progress goes through it
            // and applies the value.
            holder.mBinding.seekBar.setProgress(seekBarAttr.mProgress);
        }

        @Override
        public int getItemCount() {
            return mSeekBarAttrs.length;
        }

        class SeekBarVH extends RecyclerView.ViewHolder{
            LayoutPopupSeekbarItemBinding mBinding;

            public SeekBarVH(@NonNull LayoutPopupSeekbarItemBinding binding) {
                super(binding.getRoot());
                mBinding = binding;
            }
        }
    }

}

/*
 * Lets the user move and zoom a picture, taken from the intent's data URI, inside a square crop
 * frame using uCrop's GestureCropImageView. Rotation is off. On save, the crop is written as a
 * JPEG at quality 90 to a new file in the app cache directory, and its file path is returned under
 * EXTRA_FILE_PATH with RESULT_OK. A load failure, an exception while setting the image, or a crop
 * failure all show the same unsupported-picture toast and close the screen. In those cases no
 * result is set, so the caller gets Android's default RESULT_CANCELED. initView must run before
 * initData and setListener, since both use mBinding and mGestureCropImageView.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityCropAndChangeAvatarBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.presenter.activity.home.ChangeAvatarPresenter;
import com.sydalix.qoocam.ui.presenter.callback.ChangeAvatarCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;

import java.io.File;

public class CropAndChangeAvatarActivity extends BaseActivity<ChangeAvatarCallback, ChangeAvatarPresenter>
        implements ChangeAvatarCallback {
    /**
     * Key under which the cropped file's path is returned to the caller.
     */
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    private ActivityCropAndChangeAvatarBinding mBinding;
    private GestureCropImageView mGestureCropImageView;
    private OverlayView mOverlayView;

    /**
     * Copied from the defaults and passed to cropAndSaveImage, so changing these fields changes
     * the saved file's format and quality.
     */
    private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
    private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;

    private final TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            // Once the image has decoded, this fades the crop view to full opacity over 300 ms.
            mBinding.ucrop.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(Exception e) {
            Toast.makeText(CropAndChangeAvatarActivity.this, getString(R.string.unsupported_pictures), Toast.LENGTH_SHORT).show();
            finish();
        }

    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_crop_and_change_avatar;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        mBinding = ActivityCropAndChangeAvatarBinding.bind(getRootView());

        Util.changeStatusBar(this, android.R.color.white, true);
        mBinding.titleBar.tvBtnRight.setVisibility(View.VISIBLE);
        mBinding.titleBar.tvBtnRight.setTextColor(getColorStateList(R.color.selector_color_user_info_edit_sava));
        mBinding.titleBar.tvBtnRight.setText(R.string.save);
        mBinding.titleBar.tvTitle.setText(R.string.move_and_zoom);

        mGestureCropImageView = mBinding.ucrop.getCropImageView();
        mOverlayView = mBinding.ucrop.getOverlayView();

        mGestureCropImageView.setTransformImageListener(mImageListener);
        // An aspect ratio of 1 makes the crop frame square.
        mGestureCropImageView.setTargetAspectRatio(1);
        mGestureCropImageView.setRotateEnabled(false);
        mGestureCropImageView.setMaxBitmapSize(0);
        // Zoom is limited to 10 times the scale at which the image first fits the frame.
        mGestureCropImageView.setMaxScaleMultiplier(10);
        // After a gesture leaves a gap inside the frame, the image animates back over 500 ms to
        // cover it.
        mGestureCropImageView.setImageToWrapCropBoundsAnimDuration(500);
        // Larger crops are scaled down, so a 2000×2000 crop is saved as 512×512; smaller crops
        // keep their size.
        mGestureCropImageView.setMaxResultImageSizeX(512);
        mGestureCropImageView.setMaxResultImageSizeY(512);
    }

    @Override
    protected void initData() {
        try {
            // The current time in the file name gives each run a new output file, such as avatar_
            // followed by the millisecond timestamp.
            mGestureCropImageView.setImageUri(getIntent().getData(), android.net.Uri.fromFile(new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg")));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.unsupported_pictures), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void setListener() {
        mBinding.titleBar.titleBack.setOnClickListener(v -> onBackPressed());
        mBinding.titleBar.tvBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cropping and saving happen asynchronously, and the activity stays open until one
                // of the two callbacks fires.
                mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(android.net.Uri resultUri, int imageWidth, int imageHeight) {
                        // resultUri points to the cache file named in initData, so getPath gives a
                        // plain file path for the caller.
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, resultUri.getPath()));
                        finish();
                    }

                    @Override
                    public void onCropFailure(Throwable t) {
                        Toast.makeText(CropAndChangeAvatarActivity.this, getString(R.string.unsupported_pictures), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected ChangeAvatarPresenter createPresenter() {
        return new ChangeAvatarPresenter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers the case where initView never ran, so the crop view was never
        // looked up.
        if (mGestureCropImageView != null) {
            mGestureCropImageView.cancelAllAnimations();
        }
    }

}

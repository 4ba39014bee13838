/*
 * Stacks a thumbnail ImageView over an AutoVideoView and sets its own height from its width and an
 * aspect ratio. Hooks registered on the AutoVideoView hide the thumbnail and show it again.
 * Corners are clipped to a rounded outline unless styleable index 0 turns this off.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydalix.qoocam.R;

public class VideoImageView extends FrameLayout {

	private AutoVideoView mAutoVideoView = null;
	private ImageView mImgVideoThumbnail = null;
	private boolean isRoundedType = true;

	/**
	 * Width divided by height; 0 leaves the height to the parent's spec.
	 */
	private float mRatio = 16 / 9f;

	public VideoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public void setRatio(float aspectRatio) {
		mRatio = aspectRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (mRatio != 0f) {
			// A width of 1080 at 16/9 gives 607.5, which truncates to 607 and is forced as an
			// exact height.
			int height = (int) ((width / mRatio));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public AutoVideoView getAutoVideoView() {
		return mAutoVideoView;
	}

	public ImageView getImageView() {
		return mImgVideoThumbnail;
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VideoImageView);
			// If the attribute is absent, rounded clipping stays on.
			isRoundedType = ta.getBoolean(0, true);
		}

		mAutoVideoView = new AutoVideoView(getContext());
		mImgVideoThumbnail = new ImageView(getContext());
		mImgVideoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImgVideoThumbnail.setImageResource(R.drawable.default_thumbnail);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mAutoVideoView, videoParams);
		// Added second, so the thumbnail is drawn above the video and, with FrameLayout's default
		// params, fills the frame.
		addView(mImgVideoThumbnail);
		if (isRoundedType) {
			setViewOutlineProvider();
		}
		setCallable();
	}

	private void setCallable() {
		mAutoVideoView.setMyFuncIn(() -> {
			// INVISIBLE reveals the video underneath while keeping the thumbnail's layout.
			mImgVideoThumbnail.setVisibility(View.INVISIBLE);

			return null;
		});

		mAutoVideoView.setShowThumb(() -> {
			mImgVideoThumbnail.setVisibility(View.VISIBLE);
			return null;
		});
	}

	public void setViewOutlineProvider() {
		// The 30f outline clips both children, so the video and the thumbnail share the same
		// rounded corners.
		setOutlineProvider(new TextureVideoViewOutlineProvider(30f));
		setClipToOutline(true);
	}
}

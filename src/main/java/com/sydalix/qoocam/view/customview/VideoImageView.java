/*
 * Stacks a thumbnail image over an AutoVideoView in a frame whose height follows its width at a
 * 16:9 ratio. The video view is handed two callables that hide and show the thumbnail, so it can
 * reveal the video or fall back to the image. An XML flag chooses whether the frame is clipped to
 * a rounded outline.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydalix.qoocam.R;

import java.util.concurrent.Callable;

public class VideoImageView extends FrameLayout {
	private AutoVideoView mAutoVideoView = null;
	private ImageView mImgVideoThumbnail = null;
	private boolean isRoundedType = true;
	private float mRatio = 16f / 9f;	//Aspect ratio of the image view

	public VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public VideoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	// derive the height from the width so that the view keeps the fixed aspect ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMeasureSpecNew = heightMeasureSpec;
		if (mRatio != 0) {
			// A 1600 px wide spec forces the height to exactly 900 px, whatever height the parent
			// offered.
			int heightSize = (int) (widthSize / mRatio);
			heightMeasureSpecNew = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpecNew);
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
			// Index 0 defaults to true, and without attributes the field also stays true, so
			// rounding is on unless it is turned off.
			isRoundedType = ta.getBoolean(0, true);
		}

		mAutoVideoView = new AutoVideoView(getContext());
		mImgVideoThumbnail = new ImageView(getContext());
		mImgVideoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImgVideoThumbnail.setImageResource(R.drawable.default_thumbnail);

		addView(mAutoVideoView);
		// Because it is added last, the thumbnail draws above the video and covers it until it is
		// made invisible.
		addView(mImgVideoThumbnail);

		if(isRoundedType){
			setViewOutlineProvider();
		}
		setCallable();
	}

	/**
	 * Hides the thumbnail when the video view calls in, shows it again when asked to.
	 */
	private void setCallable() {
		mAutoVideoView.setMyFuncIn(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				mImgVideoThumbnail.setVisibility(View.INVISIBLE);
				return null;
			}
		});

		mAutoVideoView.setShowThumb(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				mImgVideoThumbnail.setVisibility(View.VISIBLE);
				return null;
			}
		});
	}

	public void setViewOutlineProvider() {
		setOutlineProvider(new TextureVideoViewOutlineProvider(30f));
		// Clipping to the outline also cuts the video and thumbnail children to its shape.
		setClipToOutline(true);
	}
}

/*
 * Shows a bottom-anchored, full-screen dialog where the user picks between a screen shot (type
 * 200) and a VR media item (type 201) to export to a named platform, with a preview of the
 * matching bitmap. The two UnderlineTextView tabs set mCurExportType through their click and focus
 * callbacks, and each focus gain calls setPreview. setPreview shows the cached bitmap for the
 * current type, or asks the PlatformExportCallBack for one through getSharePreview when none is
 * cached. The caller then hands the bitmap back through setScreenShotBitmap or setVrMediaBitmap,
 * which runs setPreview again. The export text passes the platform name and current type to
 * exportMedia. Views are built in the constructor, so every setter works before show().
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.customview.UnderlineTextView;

import uk.co.senab.photoview.PhotoView;

public class PlatformShareDialog extends Dialog {

    /**
     * Holds the last value given to setShareVrMediaType; it only picks the tab labels and plays no
     * part in the export type.
     */
    private int mShareVrMediaType = 0;
    private Context mContext;

    /**
     * Values accepted by setShareVrMediaType; any value other than these four blanks both tab
     * titles.
     */
    public static final int VIDEO_360 = 0;
    public static final int VIDEO_3D = 1;
    public static final int PHOTO_360 = 2;
    public static final int PHOTO_3D = 4;

    private UnderlineTextView mTvScreenShot = null;
    private UnderlineTextView mTvVrMedia = null;
    private Button mBtBack = null;
    private TextView mTvExportMedia = null;
    private TextView mTvPlatformTitle = null;
    private PlatformExportCallBack mExportCallBack = null;
    // 200: screen shot, 201: vr media
    private int mCurExportType = 200;
    /**
     * Starts empty, so the title bar shows an empty string until setCurPlatformName is called.
     */
    private String mCurPlatformName = "";
    private boolean isOnlyShare2DMedia = false;
    private boolean isOnlyShare360Media = false;
    private PhotoView mPhotoPreview = null;
    private Bitmap mScreenShotBitmap = null;
    private Bitmap mVrMediaBitmap = null;
    private ListView mLvNoticetion = null;

    public PlatformShareDialog(@NonNull Context context) {
        this(context, R.style.Share_Dialog);
    }

    /**
     * initView must run first because initData and setListener dereference the views it finds;
     * setListener comes last, so the initial requestFocus in initView fires no focus callback.
     */
    public PlatformShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
        initData();
        setListener();
    }

    /**
     * Views already exist from the constructor, so the title updates at once; the same name is
     * later passed to exportMedia.
     */
    public void setCurPlatformName(String name) {
        mCurPlatformName = name;
        if (mTvPlatformTitle != null) {
            mTvPlatformTitle.setText(mCurPlatformName);
        }
    }

    /**
     * A null argument only clears the cache and leaves the shown image alone. A non-null one
     * refreshes the preview for the current type, not for this bitmap's type. If the VR tab is
     * current and has no bitmap, setting a screen shot asks the callback for type 201 again.
     */
    public void setScreenShotBitmap(Bitmap bitmap) {
        mScreenShotBitmap = bitmap;
        if (mScreenShotBitmap != null) {
            setPreview();
        }
    }

    public void setVrMediaBitmap(Bitmap bitmap) {
        mVrMediaBitmap = bitmap;
        if (mVrMediaBitmap != null) {
            setPreview();
        }
    }

    /**
     * Only share 2d photo
     *
     * @param isOnly2Dshare true 2D
     */
    public void setOnlyShare2DMedia(boolean isOnly2Dshare) {
        // Hiding the VR tab forces type 200 but does not refresh the preview; the screen shot
        // stays the one shown only if it was already current.
        isOnlyShare2DMedia = isOnly2Dshare;
        if (mTvVrMedia != null) {
            if (isOnlyShare2DMedia) {
                mTvVrMedia.setVisibility(View.GONE);
                mCurExportType = 200;
            } else {
                mTvVrMedia.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches to type 201 and moves focus to the VR tab, whose focus callback also refreshes the
     * preview. The explicit setPreview still covers the case where that tab already had focus and
     * no focus change fires.
     */
    public void setOnlyShare360Media(boolean isOnly360Share) {
        isOnlyShare360Media = isOnly360Share;
        if (mTvScreenShot != null) {
            if (isOnlyShare360Media) {
                mTvScreenShot.setVisibility(View.GONE);
                mCurExportType = 201;
                if (mTvVrMedia != null) {
                    mTvVrMedia.requestFocus();
                }
                setPreview();
            } else {
                mTvScreenShot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * set share vr media type
     *
     * @param shareVrMediaType one of {@link #VIDEO_360}, {@link #VIDEO_3D}, {@link #PHOTO_360}, {@link #PHOTO_3D}
     */
    public void setShareVrMediaType(int shareVrMediaType) {
        // Example: PHOTO_360 (2) labels the tabs photo_360 and screen_shot, while VIDEO_3D (1)
        // labels them video_3d and screen_shot_video. Only the labels change here, not the current
        // export type.
        mShareVrMediaType = shareVrMediaType;
        if (mTvVrMedia != null) {
            String vrMediaString = "";
            String screenShotString = "";
            switch (mShareVrMediaType) {
                case VIDEO_360:
                    vrMediaString = Util.getStringById(R.string.video_360);
                    screenShotString = Util.getStringById(R.string.screen_shot_video);
                    break;
                case VIDEO_3D:
                    vrMediaString = Util.getStringById(R.string.video_3d);
                    screenShotString = Util.getStringById(R.string.screen_shot_video);
                    break;
                case PHOTO_360:
                    vrMediaString = Util.getStringById(R.string.photo_360);
                    screenShotString = Util.getStringById(R.string.screen_shot);
                    break;
                case PHOTO_3D:
                    vrMediaString = Util.getStringById(R.string.photo_3d);
                    screenShotString = Util.getStringById(R.string.screen_shot);
                    break;
                // Leaves both strings empty, so both titles are set to "".
                default:
                    break;
            }
            mTvVrMedia.setTitleText(vrMediaString);
            if (mTvScreenShot != null) {
                mTvScreenShot.setTitleText(screenShotString);
            }
        }
    }

    /**
     * Only drops the cached references; the PhotoView keeps its last image until the next
     * setPreview, which then finds null and asks the callback for a fresh bitmap.
     */
    public void resetPreview() {
        mScreenShotBitmap = null;
        mVrMediaBitmap = null;
    }

    private void initView() {
        View mainView = this.getLayoutInflater().inflate(R.layout.dialog_platform_share, null);
        this.addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        mTvExportMedia = (TextView) mainView.findViewById(R.id.tv_right_text);
        mTvScreenShot = (UnderlineTextView) mainView.findViewById(R.id.tv_screen_shot);
        mTvVrMedia = (UnderlineTextView) mainView.findViewById(R.id.tv_vr_media);
        mBtBack = (Button) mainView.findViewById(R.id.title_text_back);
        mTvPlatformTitle = (TextView) mainView.findViewById(R.id.title_text_value);
        mPhotoPreview = (PhotoView) mainView.findViewById(R.id.share_preview_photo);
        mLvNoticetion = (ListView) mainView.findViewById(R.id.lv_noticetion);
        this.setContentView(mainView);
        // Initial state is the screen-shot tab with type 200; no preview is requested until a
        // bitmap or callback arrives.
        mTvScreenShot.requestFocus();
        mCurExportType = 200;
    }

    private void initData() {
        mTvPlatformTitle.setText(mCurPlatformName);
    }

    /**
     * Calls setPreview right away, so a missing bitmap for the current type is requested as soon
     * as a callback exists.
     */
    public void setPlatformExportCallback(PlatformExportCallBack callBack) {
        mExportCallBack = callBack;
        setPreview();
    }

    private void setListener() {
        mTvScreenShot.setClickCallBack(new UnderlineTextView.ClickCallback() {
            @Override
            public void onClick() {
                // Focus is requested as well as the type being set, so the focus callback below
                // also runs setPreview for the newly chosen type.
                mTvScreenShot.requestFocus();
                mCurExportType = 200;
            }
        });
        mTvVrMedia.setClickCallBack(new UnderlineTextView.ClickCallback() {
            @Override
            public void onClick() {
                mCurExportType = 201;
                mTvVrMedia.requestFocus();
            }
        });
        mTvScreenShot.setFocusChangedCallBack(new UnderlineTextView.FocusChangedCallback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    mCurExportType = 200;
                    setPreview();
                }
            }
        });
        mTvVrMedia.setFocusChangedCallBack(new UnderlineTextView.FocusChangedCallback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    mCurExportType = 201;
                    setPreview();
                }
            }
        });

        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvExportMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExportCallBack != null) {
                    // Export is skipped only when the VR type is chosen and no VR bitmap has
                    // arrived yet; a screen-shot export goes through even with no screen-shot
                    // bitmap cached.
                    if (mCurExportType != 201 || mVrMediaBitmap != null) {
                        mExportCallBack.exportMedia(mCurPlatformName, mCurExportType);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the bottom and stretches it to MATCH_PARENT in both directions;
        // the display-width value is overwritten by MATCH_PARENT before setAttributes.
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        p.x = 0;
        p.y = 0;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
    }

    /**
     * @see #setScreenShotBitmap(Bitmap)
     * @see #setVrMediaBitmap(Bitmap)
     * @see #setPlatformExportCallback(PlatformExportCallBack)
     */
    private void setPreview() {
        // Example: with type 201 and mVrMediaBitmap null, getSharePreview(201) is called and
        // nothing is shown until setVrMediaBitmap supplies a bitmap; with no callback set, nothing
        // happens.
        if (mCurExportType == 200) {
            if (mScreenShotBitmap == null) {
                if (mExportCallBack != null) {
                    //reCreate screen shot bitmap
                    mExportCallBack.getSharePreview(200);
                }

            } else {
                mPhotoPreview.setImageBitmap(mScreenShotBitmap);
            }
        } else {
            if (mVrMediaBitmap == null) {
                if (mExportCallBack != null) {
                    //reCreate vr media bitmap
                    mExportCallBack.getSharePreview(201);
                }

            } else {
                mPhotoPreview.setImageBitmap(mVrMediaBitmap);
            }
        }
    }

    /**
     * exportMedia receives 200 or 201 from the export text; getSharePreview receives the type
     * whose bitmap is missing, and the preview stays unchanged until the matching setter is
     * called.
     */
    public interface PlatformExportCallBack {
        void exportMedia(String platformName, int exportType);
        void getSharePreview(int exportType);
    }

    /**
     * Hands the notice list to the caller, which fills it; the dialog itself never touches it
     * after lookup.
     */
    public ListView getNoticeView(){
        return mLvNoticetion;
    }

}

/*
 * Prepares the media chosen for a video template and hands off to the template editor. For
 * single-media templates, enterTemplateEdit proceeds directly unless a photo-to-video template has
 * no converted file yet. In that case the photo is encoded into a 3840x1920 video, and
 * non-equirectangular input then waits for QooCamStitcher to inject a gravity correction matrix
 * before finishing on the UI thread. For multi-video templates, startMoreVideo queues conversions
 * of type 1 media through P2VManager and opens the 2D template screen when the workers end.
 * checkPhotoToVideoTemplate sets the path and equi fields that the later conversion steps read.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.content.Context;
import android.util.Size;

import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.bean.PhotosynthBean;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.P2VManager;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.ImageToVideoEncoder;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.SelectMaterialCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.PhoneAlbumAdapter;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.io.File;
import java.util.List;

public class SelectMaterialPresenter extends BasePresenter<SelectMaterialCallBack> {
    private Context mContext = null;
    private SelectMaterialCallBack mCallBack = null;
    private TemplateSampleManager mTemplateSampleManager = null;
    private String mCurPhotoPath = null;
    private String mPhotoToVideoFilePath = null;
    private QooCamStitcher mQooCamStitcher = null;
    /**
     * True when the photo's warping is equi_360x180_sphere_mono; the encoded video then skips
     * stabilisation and gravity injection.
     */
    private boolean mIsInputEqui = false;
    private boolean mHasSelectMedia = false;
    /**
     * Fixed at construction from the selected template type; enterTemplateEdit does nothing when
     * it is true.
     */
    private boolean mMoreVideoTemplate = false;
    private PhotosynthBean mPhotosynthBean = null;

    public SelectMaterialPresenter(Context context, SelectMaterialCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        initData();
    }

    private void initData() {
        // template type 5: multi-video template
        if (TemplateSampleManager.getInstance()
                        .getSelectTemplateType() == 5) {
            mMoreVideoTemplate = true;
        }
        mTemplateSampleManager = TemplateSampleManager.getInstance();
    }

    public PhoneAlbumAdapter.FilterCondition getFilterCondition() {
        PhoneAlbumAdapter.FilterCondition condition = new PhoneAlbumAdapter.FilterCondition();
        VideoTemplate curSelectVideoTemplate = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        // With no template selected the condition keeps its default field values.
        if (curSelectVideoTemplate != null) {
            condition.type = curSelectVideoTemplate.getType();
            // getDurationus is divided by 1000 and truncated to int, so 15,500,000 becomes 15500.
            condition.minTime =
                    (int) (TemplateSampleManager.getInstance().getCurSelectVideoTemplate().getDurationus() / 1000L);
        }
        return condition;
    }

    public void enterTemplateEdit() {
        if (!mMoreVideoTemplate) {
            // Both a selected media in TemplateSampleManager and the flag from setHasSelectMedia
            // are required.
            if (mTemplateSampleManager.getCurSelectMedia() != null && mHasSelectMedia) {
                // checkPhotoToVideoTemplate must run first: it fills mCurPhotoPath,
                // mPhotoToVideoFilePath and mIsInputEqui, which changePhotoToVideo and
                // setupQooCamStitcher read.
                if (checkPhotoToVideoTemplate()) {
                    mCallBack.startLoadTemplateActivity();
                } else {
                    getView().showPTVProgressDialog();
                    changePhotoToVideo();
                }
            } else {
                mCallBack.showNotification(Util.getStringById(R.string.select_video_edit));
            }
        }
    }

    public void setHasSelectMedia(boolean hasSelect) {
        mHasSelectMedia = hasSelect;
    }

    private void changePhotoToVideo() {
        ImageToVideoEncoder ptv = new ImageToVideoEncoder();
        // Output size is fixed at 3840x1920 whatever the photo's size.
        ptv.setVideoSize(new Size(3840, 1920));
        ptv.setOutputVideoPath(mPhotoToVideoFilePath);
        ptv.setInputPhotoPath(mCurPhotoPath);
        ptv.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {
            @Override public void onProgressChange(float progress) {
                if (getView() != null) {
                    // Progress is scaled by 100 and truncated, so 0.427 shows as 42.
                    getView().changeProgressDialog((int) (progress * 100));
                }
            }

            @Override public void onComplete(String videoPath) {

                // Goes on to stabilisation or straight to completion, depending on mIsInputEqui.
                setupQooCamStitcher(videoPath);
            }

            @Override public void onError(String msg) {
                if (getView() != null) {
                    getView().photoToVideoComplete(false);
                }
            }
        });
        ptv.setPhotoToVideoFlag(true);
        ptv.start();
    }

    private void injectGravityCorrectionMatrixToVideo(String videoPath) {
        // The injected copy is written beside the video and renamed over it; if no _post file
        // appears, the unmodified video is kept and completion still proceeds.
        String videoPathPost = videoPath + "_post";
        mQooCamStitcher.injectGravityCorrectionMatrixToVideo(videoPath, videoPathPost);
        File postFile = new File(videoPathPost);
        if (postFile.exists()) {
            postFile.renameTo(new File(videoPath));
        }
        pTvComplate(videoPath);
    }

    private void pTvComplate(final String videoPath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Points the selected media at the encoded video, then notifies the view and
                // FileManager, all on the UI thread.
                mTemplateSampleManager.getCurSelectMedia().setUri(videoPath);
                if (getView() != null) {
                    getView().photoToVideoComplete(true);
                }
                FileManager.getInstance().changeFileList(videoPath, 103);
            }
        });
    }

    private void setupQooCamStitcher(final String videoPath) {
        LogU.d("setupQooCamStitcher ");
        if (mIsInputEqui) {
            pTvComplate(videoPath);
        } else {
            // The metadata path is the source photo, not the encoded video; only videoPath is
            // filled and the numeric fields are -1.
            VideoMetaData data = new VideoMetaData(null, -1, -1, -1L);
            mQooCamStitcher = new QooCamStitcher();
            data.videoPath = mCurPhotoPath;
            // The listener is set before prepareStablization is called, so it is in place if
            // readiness is reported during that call.
            mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
                @Override public void stabilizationPrepared() {
                    injectGravityCorrectionMatrixToVideo(videoPath);
                }
            });
            mQooCamStitcher.prepareStablization(data);
        }

    }

    private boolean checkPhotoToVideoTemplate() {
        // Returns true when the template is not type 3, or when a converted video already exists,
        // in which case the media's URI is switched to it. Returns false when conversion is still
        // needed, leaving the URI on the photo.
        boolean exist = true;

        // template type 3: photo-to-video template
        if (mTemplateSampleManager.getCurSelectVideoTemplate()
                .getType() == 3) {
            Media media = mTemplateSampleManager.getCurSelectMedia();
            if (media.getWarping().equals("equi_360x180_sphere_mono")) {
                mIsInputEqui = true;
            } else {
                mIsInputEqui = false;
            }
            mCurPhotoPath = media.getUri();
            mPhotoToVideoFilePath = FileUtils.getPhotoToVideoFileName(mCurPhotoPath);
            File file = new File(mPhotoToVideoFilePath);
            if (!file.exists()) {
                return false;
            }
            media.setUri(mPhotoToVideoFilePath);
        }
        return exist;
    }

    public void startMoreVideo() {
        List<Media> mLists = FileManager.getInstance().getlistMoreVideo();
        P2VManager ptvManager = P2VManager.getInstance();
        ptvManager.setPtvCallback(new P2VManager.PTVworkerCallBack() {
            @Override
            public void onePtvComplete(int position, Media one) {
                // Positions are checked against the current list size, since the list is re-read
                // from FileManager on each callback.
                if (position < FileManager.getInstance().getlistMoreVideo().size()) {
                    FileManager.getInstance().getlistMoreVideo().set(position, one);
                }
            }

            @Override
            public void ptvWorkstart() {
            }

            @Override
            public void ptvWorkend() {
                if (getView() != null) {
                    // The 2D template screen opens only after the manager reports that all work
                    // has ended.
                    getView().startLoad2DTemplateActivity();
                }
            }
        });
        if (mLists != null) {
            for (int i = 0; i < mLists.size(); i++) {
                Media media = mLists.get(i);
                if (media.getMediaType() == 1) {
                    ptvManager.submitWorker(
                            FileUtils.CACHE_DIR + "/" + FileUtils.getFileNameFromPath(media.getUri()) + ".mp4",
                            media.getUri(), i);
                }
            }
        }
        // startWorker is called even when the list is null or nothing was queued.
        ptvManager.startWorker();
    }

    public boolean isMoreVideoTemplate() {
        return mMoreVideoTemplate;
    }

}

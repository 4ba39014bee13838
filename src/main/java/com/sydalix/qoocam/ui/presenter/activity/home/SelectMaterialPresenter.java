/*
 * Drives the material-selection step after a template is chosen. At construction it reads the
 * selected template type from the shared TemplateSampleManager, and it builds album filter rules
 * from the current template. For a single pick, enterTemplateEdit opens the template loader
 * directly, unless a type-3 template needs its photo turned into a 3840x1920 video first. In that
 * case checkPhotoToVideoTemplate reuses an already converted file, or changePhotoToVideo encodes
 * one and pTvComplate repoints the selected media on the UI thread. The view must call
 * setHasSelectMedia(true) before enterTemplateEdit will proceed, while startMoreVideo and
 * enterSpaceCrossTemplateEdit serve the multi-clip modes through FileManager lists.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;
import android.util.Size;

import com.sydalix.common.util.ThreadUtils;
import com.sydalix.meidacore.converter.ImageToVideoEncoder;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.P2VManager;
import com.sydalix.qoocam.model.template.PhotosynthBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.SelectMaterialCallBack;
import com.sydalix.qoocam.ui.view.adapter.PhoneAlbumAdapter;

import java.io.File;
import java.util.List;

public class SelectMaterialPresenter extends BasePresenter<SelectMaterialCallBack> {
    private TemplateSampleManager mTemplateSampleManager = null;
    private Context mContext;
    /**
     * Source and output paths are written by checkPhotoToVideoTemplate and read by
     * changePhotoToVideo, so the check must run before any conversion starts.
     */
    private String mCurPhotoPath = null;
    private SelectMaterialCallBack mCallBack;
    private String mPhotoToVideoFilePath = null;
    private QooCamStitcher mQooCamStitcher = null;
    /**
     * Set by checkPhotoToVideoTemplate from the media's warping tag; it picks the encoder mode in
     * changePhotoToVideo.
     */
    private boolean mIsInputEqui = false;
    private boolean mHasSelectMedia = false;//是否有素材被选中
    private boolean mMoreVideoTemplate = false;//是否是合拍
    private boolean isSpaceCrossMode = false;
    private PhotosynthBean mPhotosynthBean = null;

    public SelectMaterialPresenter(Context context, SelectMaterialCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        initData();
    }

    private void initData() {
        // The type is read only once, so both mode flags keep the selection made at construction
        // even if the manager's selection changes later.
        if (TemplateSampleManager.getInstance().getSelectTemplateType() == 5) {//合拍模式
            mMoreVideoTemplate = true;
        }

        if (TemplateSampleManager.getInstance().getSelectTemplateType() == 6) {//时空穿梭模式
            isSpaceCrossMode = true;
        }
        mTemplateSampleManager = TemplateSampleManager.getInstance();
    }

    /**
     * 获取根据剧本过滤素材的条件
     */
    public PhoneAlbumAdapter.FilterCondition getFilterCondition() {
        PhoneAlbumAdapter.FilterCondition filterCondition = new PhoneAlbumAdapter.FilterCondition();
        VideoTemplate videoTemplate = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        if (videoTemplate != null)
            filterCondition.type = videoTemplate.getType();
        if (videoTemplate != null)
            filterCondition.minTime = (int) (TemplateSampleManager.getInstance().getCurSelectVideoTemplate().getDurationus() / 1000L);
        return filterCondition;
    }

    public void enterTemplateEdit() {
        //合拍模式下不处理
        if (!mMoreVideoTemplate) {
            // Needs both a media stored in the manager and the view's selection flag; if either is
            // missing, only a prompt is shown.
            if (mTemplateSampleManager.getCurSelectMedia() != null && mHasSelectMedia) {
                // True means no encoding is needed: either the template is not type 3, or a
                // converted file already exists and the media has been repointed to it.
                if (checkPhotoToVideoTemplate()) {
                    mCallBack.startLoadTemplateActivity();
                } else {
                    // The dialog is shown before the encoder starts, so the progress callbacks
                    // have something to update.
                    getView().showPTVProgressDialog();
                    changePhotoToVideo();
                }
            } else {
                mCallBack.showNotification(Util.getStringById(R.string.select_video_edit));
            }
        }
    }

    public void enterSpaceCrossTemplateEdit() {
        // Only the first space-cross clip becomes the current media. The activity opens even when
        // the list is null or empty, and the previous selection then stays in place.
        List<Media> mediaList = FileManager.getInstance().getlistSpaceCrossVideo();
        if (mediaList != null && mediaList.size() > 0) {
            mTemplateSampleManager.setCurSelectMedia(mediaList.get(0));
        }
        getView().startSpaceCrossActivity();
    }

    public void setHasSelectMedia(boolean hasSelectMedia) {
        mHasSelectMedia = hasSelectMedia;
    }

    /**
     * 改变照片成视频
     */
    private void changePhotoToVideo() {
        ImageToVideoEncoder imageToVideoEncoder = new ImageToVideoEncoder();
        // The output frame is fixed at 3840x1920, a 2:1 frame, whatever the input photo's size.
        imageToVideoEncoder.setVideoSize(new Size(3840, 1920));
        imageToVideoEncoder.setOutputVideoPath(mPhotoToVideoFilePath);
        imageToVideoEncoder.setInputPhotoPath(mCurPhotoPath);

        imageToVideoEncoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {

            @Override
            public void onProgressChange(float percent) {
                if (getView() != null) {
                    // Scales the reported fraction by 100 and truncates it, so 0.456 shows as 45.
                    getView().changeProgressDialog((int) (percent * 100));
                }
            }

            @Override
            public void onComplete(String path) {
                // Completion is passed to pTvComplate, which moves to the UI thread before
                // touching the media and the view.
                pTvComplate(path);
            }

            @Override
            public void onError(String error) {
                if (getView() != null) {
                    getView().photoToVideoComplete(false);
                }
            }
        });


        // The mode depends only on whether the source media carried the equi_360x180_sphere_mono
        // warping tag when it was checked.
        if (mIsInputEqui) {
            imageToVideoEncoder.setEncodeMode(101);
        } else {
            imageToVideoEncoder.setEncodeMode(102);
        }
        imageToVideoEncoder.start();
    }

    private void pTvComplate(final String mPhotoToVideoFilePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // After a fresh conversion the media is always tagged equi_360x180_sphere_mono,
                // whatever its source warping was, and it points at the path the encoder reported.
                mTemplateSampleManager.getCurSelectMedia().setWarping("equi_360x180_sphere_mono");
                mTemplateSampleManager.getCurSelectMedia().setUri(mPhotoToVideoFilePath);
                if (getView() != null) {
                    getView().photoToVideoComplete(true);
                }

                FileManager.getInstance().changeFileList(mPhotoToVideoFilePath, 100);
            }
        });

    }


    /**
     * 检查照片转视频的问题，如果存在转换好的视频文件就不需要转换
     */
    private boolean checkPhotoToVideoTemplate() {
        Media media;
        // Only type-3 templates go through conversion; any other type returns true at once, so the
        // caller opens the loader.
        if (mTemplateSampleManager.getCurSelectVideoTemplate().getType() == 3) {
            media = mTemplateSampleManager.getCurSelectMedia();
        } else {
            return true;
        }

        if (media.getWarping().equals("equi_360x180_sphere_mono")) {
            mIsInputEqui = true;
        } else {
            mIsInputEqui = false;
        }
        mCurPhotoPath = media.getUri();
        // FileUtils derives the output name from the photo path, so the same photo maps to the
        // same file, and a later call can find and reuse it.
        mPhotoToVideoFilePath = FileUtils.getPhotoToVideoFileName(mCurPhotoPath);
        File file = new File(mPhotoToVideoFilePath);
        if (file.exists()) {
            String fileName = file.getName();
            // On reuse, the warping comes from the converted file's name instead of the fixed tag
            // that pTvComplate sets.
            media.setWarping(FileUtils.getWarpingByFileName(fileName));
            media.setUri(mPhotoToVideoFilePath);
            return true;
        } else {
            return false;
        }
    }

    public void startMoreVideo() {
        List<Media> list = FileManager.getInstance().getlistMoreVideo();
        P2VManager p2VManager = P2VManager.getInstance();
        // Setting the callback replaces whatever callback the shared P2VManager held before.
        p2VManager.setPtvCallback(new P2VManager.PTVworkerCallBack() {
            @Override
            public void ptvWorkstart() {

            }

            @Override
            public void onePtvComplete(int index, Media media) {
                // Results are written back by submission index, so clip order is kept. The bounds
                // check skips an index that no longer exists if the list shrank meanwhile.
                if (index < FileManager.getInstance().getlistMoreVideo().size()) {
                    FileManager.getInstance().getlistMoreVideo().set(index, media);
                }
            }

            @Override
            public void ptvWorkend() {
                // The next screen is opened only if the view is still attached when all workers
                // finish.
                if (getView() != null) {
                    getView().startLoad2DTemplateActivity();
                }
            }
        });
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Media media = list.get(i);
                // Only media of type 1 is submitted; other entries stay as they are. Each job
                // writes into the cache directory under the source file name plus ".mp4", and it
                // carries its list position i.
                if (media.getMediaType() == 1) {
                    p2VManager.submitWorker(
                            FileUtils.CACHE_DIR + "/" + FileUtils.getFileNameFromPath(
                                    media.getUri()) + ".mp4",
                            media.getUri(), i);
                }
            }
        }
        p2VManager.startWorker();
    }


    public boolean isMoreVideoTemplate() {
        return mMoreVideoTemplate;
    }

    public boolean isSpaceCrossTemplate() {
        return isSpaceCrossMode;
    }
}

/*
 * Backs the template details screen. At construction it caches the selected TemplateBean and
 * parses its script file from the template directory, or queues a download when the file is
 * missing. The getters expose the bean's text fields and a proxied guide URL. startExperience
 * retries the parse, and once a VideoTemplate is loaded it routes either to material selection or,
 * for an outside launch, straight to the loader, converting a photo first for type-3 templates.
 * downloadData fetches the filter mask with progress, requests the next music group and fetches
 * the default audio.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import com.sydalix.common.util.ThreadUtils;
import com.sydalix.meidacore.converter.ImageToVideoEncoder;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.DownloadTemplateManager;
import com.sydalix.qoocam.model.template.TemplateBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.ui.XemeApplication;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.TemplateDetailsCallBack;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public class TemplateDetailsPresenter extends BasePresenter<TemplateDetailsCallBack> {
    private TemplateSampleManager mTemplateSampleManager = null;
    private Context mContext;
    private TemplateDetailsCallBack mCallBack;
    /**
     * A snapshot taken at construction; the getters and the audio download read this field, not
     * the manager's current selection.
     */
    private TemplateBean mCurSelectTemplate = null;
    /**
     * Stays null until the script file exists locally and has been parsed; startExperience,
     * goShoot and the type checks all test it for null.
     */
    private VideoTemplate mCurTemplate = null;
    private boolean mIsInputEqui = false;
    private String mCurPhotoPath = null;
    private String mPhotoToVideoFilePath = null;

    public TemplateDetailsPresenter(Context context, TemplateDetailsCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
        mTemplateSampleManager = TemplateSampleManager.getInstance();
        mCurSelectTemplate = mTemplateSampleManager.getCurSelectTemplate();
        initData();
    }

    private void initData() {
        setCurVideoTemplate();
    }

    private void setCurVideoTemplate() {
        // Reads the manager again, not the cached bean, so a retry from startExperience uses
        // whatever selection is current then.
        TemplateBean templateBean = TemplateSampleManager.getInstance().getCurSelectTemplate();
        if (templateBean != null) {
            String dotUrl = templateBean.mDotUrl;
            String dotFileName = FileUtils.getFileName(dotUrl);
            String fullName = FileUtils.TEMPLATE_DIR + dotFileName;
            File dotFile = new File(fullName);
            //本地没有剧本，就下载剧本
            if (dotFile.exists()) {
                // The parsed template is also stored in the manager, which is where material
                // selection reads it for album filtering.
                mCurTemplate = VideoTemplate.parseFrom(fullName);
                TemplateSampleManager.getInstance().setCurSelectVideoTemplate(mCurTemplate);
            } else {
                // The download runs on its own, so mCurTemplate stays null here and only a later
                // setCurVideoTemplate call can pick up the file.
                DownloadTemplateManager.getInstance().submitWorker(dotUrl);
                DownloadTemplateManager.getInstance().startDownload();
            }
        }
    }

    public String getShootEquipment() {
        // Returns "" when no template was selected; if a bean exists, its field is returned as is.
        return mCurSelectTemplate != null ? mCurSelectTemplate.mShootEquipment : "";
    }

    public String getShootScene() {
        return mCurSelectTemplate != null ? mCurSelectTemplate.mShootScene : "";
    }

    public String getTemplateTitle() {
        return mCurSelectTemplate != null ? mCurSelectTemplate.mTemplateName : "";
    }

    public String getShootMethod() {
        return mCurSelectTemplate != null ? mCurSelectTemplate.mShootMethod : "";
    }

    public Uri getGuideUrl() {
        String url = mCurSelectTemplate != null ? mCurSelectTemplate.mGuideUrl : "";
        // A null URL or one of 6 characters or fewer yields null; e.g. "" returns null, while
        // longer URLs are routed through the application's proxy.
        if (url != null && url.length() > 6) {
            return Uri.parse(XemeApplication.getProxy(mContext).getProxyUrl(url));
        } else {
            return null;
        }
    }

    public void startExperience() {
        // If the script is still missing after the retry, nothing happens and the user gets no
        // message.
        if (mCurTemplate != null) {
            startNextAcitivity();
        } else {
            setCurVideoTemplate();
            if (mCurTemplate != null) {
                startNextAcitivity();
            }
        }
    }

    private void startNextAcitivity() {
        // Only a launch from outside goes straight to the loader; the normal path goes through
        // material selection first.
        if (GlobalSetting.getInstance().isFormOutside()) {
            if (mCurTemplate.getType() == 3) {
                if (checkPhotoToVideoTemplate()) {
                    mCallBack.startLoadTemplateAcitivity();
                } else {
                    getView().showPTVProgressDialog();
                    changePhotoToVideo();
                }
            } else {
                mCallBack.startLoadTemplateAcitivity();
            }
        } else {
            mCallBack.startSelectMaterialActivity();
        }
    }

    public boolean isMoreSelfTemplate() {
        // Both type checks return false when no template is loaded.
        if (mCurTemplate != null && mCurTemplate.getType() == 4) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMoreVideoCompound() {
        if (mCurTemplate != null && mCurTemplate.getType() == 5) {
            return true;
        } else {
            return false;
        }
    }

    public boolean goShoot() {
        // The empty branches mean that only a loaded template not of type 5 sets the shoot flag
        // and turns off the live and vlog modes. The return value only reports whether a template
        // is loaded, so type 5 returns true with no state change.
        if (mCurTemplate == null) {

        } else if (mCurTemplate.getType() == 5) {
        } else {
            TemplateSampleManager.getInstance()
                    .setToShoot(true);
            GlobalSetting.getInstance().setLiveModeOn(false);
            GlobalSetting.getInstance().setVlogModeOn(false);
        }
        return mCurTemplate != null ? true : false;
    }

    public void downloadData() {

        //首先下载最重要的资源（模板特效文件）
        if (mCurTemplate != null && mCurTemplate.getFilter() != null) {
            // The mask is fetched only when the template has a filter and the file is not already
            // in TEMPLATE_MASK_DIR.
            String url = mCurTemplate.getFilter().mask_url;
            String maskFileName = FileUtils.getFileName(url);
            String filePath = FileUtils.TEMPLATE_MASK_DIR + maskFileName;
            File maskFile = new File(filePath);
            if (!maskFile.exists()) {
                getView().showDownloadingDialog();
                // Tagging with this presenter lets OkGo cancel these requests by tag.
                OkGo.<File>get(url)
                        .tag(this)
                        .execute(new FileCallback(FileUtils.TEMPLATE_MASK_DIR, maskFileName) {
                            // A per-request flag: onFinish runs after either outcome, and this
                            // keeps it from reporting success after onError.
                            private boolean mFailed = false;

                            @Override
                            public void onSuccess(Response<File> response) {
                                // onFinish reports success too, unless an error was reported.
                                getView().showDownloadState(true);
                            }

                            @Override
                            public void onError(Response<File> response) {
                                mFailed = true;
                                getView().showDownloadState(false);
                                super.onError(response);
                            }

                            @Override
                            public void onFinish() {
                                if (!mFailed) {
                                    getView().showDownloadState(true);
                                }
                                super.onFinish();
                            }

                            @Override
                            public void downloadProgress(Progress progress) {
                                // Converts the fraction to a whole percent, e.g. 0.5 shows as 50.
                                getView().showDownLoadProgress((int) (progress.fraction * 100.0F));
                                super.downloadProgress(progress);
                            }
                        });
            }
        }


        //最后下载下一组音乐
        TemplateSampleManager.getInstance().pullNextGroupMusic(new TemplateSampleManager.NetDataCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void noMore() {

            }
        });
        //下载模板的默认音乐
        downloadTemplateDefaultMusic();
    }

    /**
     * 下载模板默认音乐
     */
    private void downloadTemplateDefaultMusic() {
        // The audio is saved to TEMPLATE_DIR under the URL's file name and skipped if present; its
        // callbacks report nothing to the view.
        if (mCurSelectTemplate != null && mCurSelectTemplate.mAudioUrl != null) {
            String fileName = FileUtils.getFileName(mCurSelectTemplate.mAudioUrl);
            String fullName = FileUtils.TEMPLATE_DIR + fileName;
            if (!new File(fullName).exists()) {
                OkGo.<File>get(mCurSelectTemplate.mAudioUrl)
                        .tag(this)
                        .execute(new FileCallback(FileUtils.TEMPLATE_DIR, fileName) {
                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                            }

                            @Override
                            public void onSuccess(Response<File> response) {
                            }

                            @Override
                            public void onFinish() {

                                super.onFinish();

                            }
                        });
            }
        }
    }

    /**
     * 检查照片转视频的问题，如果存在转换好的视频文件就不需要转换
     */
    private boolean checkPhotoToVideoTemplate() {
        // The caller has already checked for type 3; this needs a current media to be set in the
        // manager.
        Media media = mTemplateSampleManager.getCurSelectMedia();
        if (media.getWarping().equals("equi_360x180_sphere_mono")) {
            mIsInputEqui = true;
        } else {
            mIsInputEqui = false;
        }
        mCurPhotoPath = media.getUri();
        // The output sits beside the photo with ".mp4" appended, e.g. /x/a.jpg becomes
        // /x/a.jpg.mp4.
        mPhotoToVideoFilePath = mCurPhotoPath + ".mp4";
        File file = new File(mPhotoToVideoFilePath);
        if (file.exists()) {
            // On reuse, the warping comes from the converted file's name instead of the fixed tag
            // that pTvComplate applies.
            media.setWarping(FileUtils.getWarpingByFileName(file.getName()));
            media.setUri(mPhotoToVideoFilePath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 改变照片成视频
     */
    private void changePhotoToVideo() {
        ImageToVideoEncoder imageToVideoEncoder = new ImageToVideoEncoder();
        // The output frame is fixed at 3840x1920 for every photo.
        imageToVideoEncoder.setVideoSize(new Size(3840, 1920));
        imageToVideoEncoder.setOutputVideoPath(mPhotoToVideoFilePath);
        imageToVideoEncoder.setInputPhotoPath(mCurPhotoPath);

        imageToVideoEncoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {

            @Override
            public void onProgressChange(float percent) {
                if (getView() != null) {
                    getView().changeProgressDialog((int) (percent * 100.0F));
                }
            }

            @Override
            public void onComplete(String path) {
                pTvComplate(path);
            }

            @Override
            public void onError(String error) {
                if (getView() != null) {
                    getView().photoToVideoComplete(false);
                }
            }
        });


        // The mode follows the source warping tag recorded by checkPhotoToVideoTemplate.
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

                // After a fresh conversion the media is always tagged equi_360x180_sphere_mono and
                // points at the encoder's output path.
                mTemplateSampleManager.getCurSelectMedia().setWarping("equi_360x180_sphere_mono");
                mTemplateSampleManager.getCurSelectMedia().setUri(mPhotoToVideoFilePath);
                if (getView() != null) {
                    getView().photoToVideoComplete(true);
                    // This path opens the loader itself, because startNextAcitivity returned
                    // without opening it, and it does so only while a view is attached.
                    getView().startLoadTemplateAcitivity();
                }
                // The new file is registered with FileManager even if the view has detached.
                FileManager.getInstance().changeFileList(mPhotoToVideoFilePath, 100);
            }
        });

    }
}

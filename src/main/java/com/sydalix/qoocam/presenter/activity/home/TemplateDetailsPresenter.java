/*
 * Prepares the template currently selected in TemplateSampleManager for its details screen. The
 * local template file path is built from the file name in the template's URL. If that file exists,
 * it is parsed and stored back in the manager as the current video template; if not, a download is
 * queued. The getters expose the selected bean's text fields, falling back to empty strings.
 * startExperience retries the parse before navigating, and downloadMask fetches the parsed
 * template's mask file with OkGo, reporting progress and the result to the view.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.content.Context;
import android.net.Uri;

import com.sydalix.qoocam.module.bean.TemplateBean;
import com.sydalix.qoocam.module.file.DownloadTemplateManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.TemplateDetailsCallBack;
import com.sydalix.qoocam.view.XemeApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public class TemplateDetailsPresenter extends BasePresenter<TemplateDetailsCallBack> {

    private Context mContext=null;
    /**
     * The callback passed to the constructor. startExperience uses it, while download feedback
     * goes through getView().
     */
    private TemplateDetailsCallBack mCallBack=null;
    private TemplateSampleManager mTemplateSampleManager = null;
    /**
     * Captured once in the constructor for the getters. setCurVideoTemplate reads the current
     * selection again on each call.
     */
    private TemplateBean mCurSelectTemplate = null;
    /**
     * The parsed template. It stays null until the template file exists locally.
     */
    private VideoTemplate mCurTemplate = null;

    public TemplateDetailsPresenter(Context context, TemplateDetailsCallBack callback) {
        this.mContext = context;
        this.mCallBack = callback;
        mTemplateSampleManager = TemplateSampleManager.getInstance();
        mCurSelectTemplate = mTemplateSampleManager.getCurSelectTemplate();
        initData();
    }

    private void initData() {
        setCurVideoTemplate();
    }

    /**
     * Parse the local template file, or start downloading it when missing.
     */
    private void setCurVideoTemplate() {
        TemplateBean currentTemplateBean = TemplateSampleManager.getInstance().getCurSelectTemplate();
        if (currentTemplateBean != null) {
            // 拿到当前模板的Url
            String dotUrl = currentTemplateBean.mDotUrl;
            // 生成当前模板的文件名
            String templateName = FileUtils.getFileName(dotUrl);
            // 拿到模板的本地路径
            String templatePath = FileUtils.TEMPLATE_DIR + templateName;
            // 下载文件路径
            File file = new File(templatePath);
            // When the file is missing, a download is queued and mCurTemplate stays null until
            // startExperience calls this again.
            if (file.exists()) {
                mCurTemplate = VideoTemplate.parseFrom(templatePath);
                // 设置当前模板
                TemplateSampleManager.getInstance().setCurSelectVideoTemplate(mCurTemplate);
            } else {
                DownloadTemplateManager.getInstance().submitWorker(dotUrl);
                DownloadTemplateManager.getInstance().startDownload();
            }
        }
    }

    public String getShootEquipment() {
        // Each text getter returns an empty string when no template is selected.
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
        String guideUrl = "";
        if (mCurSelectTemplate != null) {
            guideUrl = mCurSelectTemplate.mGuideUrl;
        }
        // A null URL, or one of six characters or fewer, gives no guide. Otherwise the URL goes
        // through the application's proxy before parsing.
        if (guideUrl != null && guideUrl.length() > 6) {
            return Uri.parse(XemeApplication.getProxy(mContext).getProxyUrl(guideUrl));
        } else {
            return null;
        }
    }

    /**
     * Retries the parse if the earlier attempt found no file. If the file is still missing, this
     * only queues another download and does not navigate.
     */
    public void startExperience() {
        if (mCurTemplate != null) {
            mCallBack.startSelectMaterialActivity();
        } else {
            setCurVideoTemplate();
            if (mCurTemplate != null) {
                mCallBack.startSelectMaterialActivity();
            }
        }
    }

    public boolean isMoreSelfTemplate(){
        // True only when a template is parsed and its type code is 4. With no template it returns
        // false.
        if (mCurTemplate != null && mCurTemplate.getType() == 4) {
            return true;
        }
        return false;
    }
    public boolean isMoreVideoCompound(){
        if (mCurTemplate != null && mCurTemplate.getType() == 5) {
            return true;
        }
        return false;
    }

    public void goShoot() {
        // Requires a parsed template. A template with type 5 leaves the shoot flag unset.
        if (mCurTemplate.getType() != 5) {
            TemplateSampleManager.getInstance().setToShoot(true);
        }
    }

    /**
     * Skips the download when the mask file already exists. onFinish runs after both success and
     * error and reports true only when no error occurred.
     */
    public void downloadMask() {
        if (mCurTemplate == null || mCurTemplate.getFilter() == null) {
            return;
        }
        // The mask is saved under TEMPLATE_MASK_DIR, named after its URL's file name. That is the
        // same path checked below, so a finished download is found on the next call.
        String maskUrl = mCurTemplate.getFilter().mask_url;
        String maskName = FileUtils.getFileName(maskUrl);
        String maskPath = FileUtils.TEMPLATE_MASK_DIR + maskName;
        File file = new File(maskPath);
        if (!file.exists()) {
            getView().showDownloadingDialog();
            OkGo.<File>get(maskUrl)
                    .tag(this)
                    .execute(new FileCallback(FileUtils.TEMPLATE_MASK_DIR, maskName) {
                        // A flag for this one request, set in onError so that onFinish can tell
                        // success from failure.
                        private boolean mFailed = false;

                        @Override
                        public void onSuccess(Response<File> response) {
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
                            // fraction runs from 0 to 1 and is cut to a whole percentage, so 0.437
                            // becomes 43.
                            getView().showDownLoadProgress((int) (progress.fraction * 100));
                            super.downloadProgress(progress);
                        }
                    });
        }
    }
}

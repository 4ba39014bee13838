/*
 * Caches what the app fetches from the template server (template, tutorial and advertising pages
 * and the music list) along with the user's current selections of template, video template, media,
 * vlog template and downloaded file. Each pull method sends the next page number through
 * mHttpManager. On reply it replaces the cached set, recomputes the page count from the set's
 * total and advances that kind's counter before calling the NetDataCallBack. Only the latest page
 * is held, so the list getters return just that page, or null before any reply. resetData rewinds
 * all counters; clearTemplateData also drops the cached sets.
 */
package com.sydalix.qoocam.model.template;

import com.sydalix.common.io.ResultCallBack;
import com.sydalix.file.IFile;
import com.sydalix.qoocam.model.advertisement.AdvertisingBean;
import com.sydalix.qoocam.model.advertisement.AdvertisingSet;
import com.sydalix.qoocam.model.backend.HttpManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.tutorial.CameraTutorialBean;
import com.sydalix.qoocam.model.tutorial.CameraTutorialSet;

import java.util.List;

public class TemplateSampleManager {
    /**
     * Created on the first getInstance call and kept for the process, so cached lists and
     * selections are shared by every caller.
     */
    private static TemplateSampleManager mInstance;

    /**
     * Holds only the most recent template page; each successful pull replaces it rather than
     * appending.
     */
    private TemplateSet mTempalteSet = null;

    private CameraTutorialSet mCameraTutorialSet = null;

    private AdvertisingSet mAdvertisingSet = null;

    private TemplateBean mCurSelectTemplate = null;

    private Media mCurSelectMedia = null;

    private VideoTemplate mCurSelectVideoTemplate = null;

    private MusicSet mMusicSet = null;

    private VlogTemplate mVlogTemplate = null;

    /**
     * The camera file just shot for a template or vlog, downloaded afterwards.
     */
    private IFile mCurDownloadFile = null;

    private HttpManager mHttpManager = null;

    /**
     * Each kind keeps the next page to request and the last known page count. Both start at 1, so
     * the first pull always sends a request.
     */
    private int mCurTemplatePage = 1;
    private int mTemplateTotalPage = 1;

    private int mCurTutorialPage = 1;
    private int mTutorialTotalPage = 1;

    private int mCurAdvertisingPage = 1;
    private int mAdvertisingTotalPage = 1;

    private boolean mToShoot = false;

    private TemplateSampleManager() {
        mHttpManager = HttpManager.getInstance();
    }

    public static TemplateSampleManager getInstance() {
        if (mInstance == null) {
            mInstance = new TemplateSampleManager();
        }
        return mInstance;
    }

    /**
     * Requests the next advertising page only while the counter has not passed the total. When it
     * has, nothing is sent and dataCallBack is never called. A failed request reaches only the
     * ResultCallBack default onError, which does nothing, so dataCallBack is not told either.
     */
    public void pullNextGroupAdvertising(final NetDataCallBack dataCallBack) {
        if (mCurAdvertisingPage <= mAdvertisingTotalPage) {
            mHttpManager.getAdvertisingData(mCurAdvertisingPage, new ResultCallBack<AdvertisingSet>() {
                @Override
                public void onSuccess(AdvertisingSet object) {
                    mAdvertisingSet = object;
                    if (mAdvertisingSet != null) {
                        // Page count is the total divided by the page size of 10, rounded up: 25
                        // items give 2, then 3 after the remainder check.
                        mAdvertisingTotalPage = mAdvertisingSet.mCountTotal / 10;
                        if (mAdvertisingSet.mCountTotal % 10 != 0) {
                            mAdvertisingTotalPage++;
                        }
                        // The counter moves only when a set was parsed; a null reply keeps the
                        // same page for the next pull but still reports success.
                        mCurAdvertisingPage++;
                    }

                    dataCallBack.onSuccess();
                }
            });
        }
    }

    /**
     * Same paging as advertising, but failures are passed to dataCallBack.onError and a call past
     * the last page gets noMore. The current camera code goes with the request.
     */
    public void pullNextGroupTempalte(final NetDataCallBack dataCallBack) {

        if (mCurTemplatePage <= mTemplateTotalPage) {
            mHttpManager.getTempalteData(mCurTemplatePage, new ResultCallBack<TemplateSet>() {
                @Override
                public void onSuccess(TemplateSet object) {
                    mTempalteSet = object;
                    if (mTempalteSet != null) {
                        mTemplateTotalPage = mTempalteSet.mCountTotal / 10;
                        if (mTempalteSet.mCountTotal % 10 != 0) {
                            mTemplateTotalPage++;
                        }
                        mCurTemplatePage++;
                    }

                    dataCallBack.onSuccess();
                }

                @Override
                public void onError() {
                    super.onError();
                    dataCallBack.onError();
                }
            }, GlobalSetting.getInstance().getCurCameraCode());
        } else {
            // Reached once the counter exceeds the total, e.g. after page 3 of 3 succeeded;
            // resetData makes pulls possible again.
            dataCallBack.noMore();
        }
    }

    /**
     * The music list comes in one reply (the request has no page), so each call fetches it
     * again. The callback may be null when the caller only wants the list cached.
     */
    public void pullNextGroupMusic(final NetDataCallBack dataCallBack) {
        mHttpManager.getMusicData(new ResultCallBack<MusicSet>() {
            @Override
            public void onSuccess(MusicSet object) {
                // A null reply clears the cached list, so getListMusic then returns null.
                mMusicSet = object;
                if (dataCallBack != null) {
                    dataCallBack.onSuccess();
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (dataCallBack != null) {
                    dataCallBack.onError();
                }
            }
        });
    }

    public List<MusicBean> getListMusic() {
        return (mMusicSet != null) ? mMusicSet.mListMusic : null;
    }

    public boolean isToShoot() {
        return mToShoot;
    }

    public void setToShoot(boolean toShoot) {
        mToShoot = toShoot;
    }

    public int getSelectTemplateType() {
        // -1 when no video template is selected.
        return mCurSelectVideoTemplate != null ? mCurSelectVideoTemplate.getType() : -1;
    }

    public int getTemplateTime() {
        // Duration in microseconds truncated to whole seconds: 15,800,000 gives 15. Yields 0
        // unless both a template and a video template are selected.
        return mCurSelectTemplate != null && mCurSelectVideoTemplate != null ? (int) (mCurSelectVideoTemplate.getDurationus() / 1000000) : 0;
    }

    public void pullNextGroupTutorail(final NetDataCallBack dataCallBack) {
        if (mCurTutorialPage <= mTutorialTotalPage) {
            mHttpManager.getCameraTutorialData(mCurTutorialPage, new ResultCallBack<CameraTutorialSet>() {
                @Override
                public void onSuccess(CameraTutorialSet object) {
                    mCameraTutorialSet = object;
                    if (mCameraTutorialSet != null) {
                        // The counter is advanced before the total is recomputed; the order has no
                        // effect since neither value is read in between.
                        mCurTutorialPage++;
                        mTutorialTotalPage = mCameraTutorialSet.mCountTotal / 10;
                        if (mCameraTutorialSet.mCountTotal % 10 != 0) {
                            mTutorialTotalPage++;
                        }
                    }

                    dataCallBack.onSuccess();
                }

                @Override
                public void onError() {
                    super.onError();
                    dataCallBack.onError();
                }
            }, GlobalSetting.getInstance().getCurCameraCode());
        } else {
            dataCallBack.noMore();
        }
    }

    /**
     * True when the server lists more tutorials than the user has seen.
     */
    public boolean isTutorialUpdated() {
        // Call before getListTutorial, which records the current total as seen and makes this
        // false until the server total grows.
        return mCameraTutorialSet != null
                && mCameraTutorialSet.mCountTotal > SettingSharedPreferences.getTutorialTotalCount();
    }

    public List<TemplateBean> getListTemplate() {
        // Null before the first successful template pull or after clearTemplateData.
        return (mTempalteSet != null) ? mTempalteSet.mListTemplate : null;
    }

    /**
     * Reading the list means the tutorials are shown, so their count is stored as seen.
     */
    public List<CameraTutorialBean> getListTutorial() {
        if (mCameraTutorialSet != null) {
            SettingSharedPreferences.setTutorialTotalCount(mCameraTutorialSet.mCountTotal);
        }
        return (mCameraTutorialSet != null) ? mCameraTutorialSet.mCameraTutorialList : null;
    }

    public List<AdvertisingBean> getListAdvertising() {
        return (mAdvertisingSet != null) ? mAdvertisingSet.mListAdvertisingData : null;
    }

    /**
     * Rewinds paging only; cached sets stay until the next successful pull replaces them. Music
     * has no page counters.
     */
    public void resetData() {
        mCurTemplatePage = 1;
        mTemplateTotalPage = 1;

        mCurTutorialPage = 1;
        mTutorialTotalPage = 1;

        mCurAdvertisingPage = 1;
        mAdvertisingTotalPage = 1;
    }

    /**
     * Drops every cached list, e.g. after switching to another server.
     */
    public void clearTemplateData() {
        mTempalteSet = null;
        mCameraTutorialSet = null;
        mAdvertisingSet = null;
        mMusicSet = null;
        // Paging is rewound as well, so the next pulls start again from page 1.
        resetData();
    }

    public TemplateBean getCurSelectTemplate() {
        return mCurSelectTemplate;
    }

    public void setCurSelectTemplate(TemplateBean curSelectTemplate) {
        mCurSelectTemplate = curSelectTemplate;
    }

    public Media getCurSelectMedia() {
        return mCurSelectMedia;
    }

    public void setCurSelectMedia(Media curSelectMedia) {
        mCurSelectMedia = curSelectMedia;
    }

    /**
     * 0 video, 1 photo, -1 when nothing is selected.
     */
    public int getCurSelectMeidaType() {
        return mCurSelectMedia != null ? mCurSelectMedia.getMediaType() : -1;
    }

    public IFile getCurDownloadFile() {
        return mCurDownloadFile;
    }

    public void setCurDownloadFile(IFile curDownloadFile) {
        mCurDownloadFile = curDownloadFile;
    }

    public VlogTemplate getVlogTemplate() {
        return mVlogTemplate;
    }

    public void setVlogTemplate(VlogTemplate vlogTemplate) {
        mVlogTemplate = vlogTemplate;
    }

    public VideoTemplate getCurSelectVideoTemplate() {
        return mCurSelectVideoTemplate;
    }

    public void setCurSelectVideoTemplate(VideoTemplate curSelectVideoTemplate) {
        mCurSelectVideoTemplate = curSelectVideoTemplate;
    }

    /**
     * Reports the outcome of a pull. onSuccess also fires when the reply parsed to null; noMore
     * comes only from the template and tutorial pulls.
     */
    public interface NetDataCallBack {
        public void onSuccess();

        void onError();

        void noMore();
    }

}

/*
 * Turns a chosen special effect into a local mp4 path for the view. loadEffectSource records the
 * position. Position 0 means no effect and gets an empty path at once. For other positions, the
 * remote list of effect links is fetched once through AccountApi and cached in mp4EffectList,
 * whose index 0 is an empty placeholder. A file already in the effect directory is reused if its
 * duration is positive; otherwise it is downloaded with OkDownload. When the remote list cannot be
 * used, a fixed file name for positions 1 to 3 is looked up in the local directory. Most failures
 * end in setLoading(false) followed by loadingFail.
 */
package com.sydalix.qoocam.ui.presenter.fragment;

import android.text.TextUtils;

import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.media.manage.DefaultDownloadListener;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.SpecialEffectChoiceCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecialEffectChoicePresenter extends BasePresenter<SpecialEffectChoiceCallback> {
    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Holds the list request and the local scan subscriptions and is disposed in detachView, so
     * their callbacks stop after detach; anything added after that is disposed at once.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Ends with a separator so a file name can be appended directly, as selectedEffectOrDownload
     * does.
     */
    public final String specialEffectDir = FileUtils.getSpecialEffectDir() + File.separator;
    /**
     * Position of the latest request; the asynchronous list and local-scan callbacks read it, so a
     * later call changes which effect they resolve.
     */
    private int selectedPosition;
    /**
     * Remote effect links by position, with index 0 as the empty no-effect entry once filled;
     * empty means not loaded yet, or the response had no entries.
     */
    private final List<String> mp4EffectList = new ArrayList<>();

    @Override
    public void attachView(SpecialEffectChoiceCallback view) {
        super.attachView(view);

    }

    @Override
    public void detachView() {
        compositeDisposable.dispose();
        super.detachView();
    }

    public void loadEffectSource(int position) {
        selectedPosition = position;
        if (getView() != null) {
            getView().setLoading(true);
        }
        // Position 0 is the no-effect choice and needs neither the list nor a file.
        if (position == 0) {
            if (getView() != null) {
                getView().effectSelected("", position);
            }
        } else {
            // The first non-zero request fetches the list; loadMp4Effect then resolves
            // selectedPosition itself.
            if (mp4EffectList.isEmpty()) {
                loadMp4Effect();
            } else {
                selectedEffectOrDownload(position);
            }
        }
    }

    private void selectedEffectOrDownload(final int position) {
        // Out-of-range positions and null links produce no view callback at all.
        if (position >= 0 && position < mp4EffectList.size()) {
            String url = mp4EffectList.get(position);
            if (url != null) {
                if (url.equals("")) {
                    //无效果
                    if (getView() != null) {
                        getView().effectSelected(url, position);
                    }
                } else {
                    // Only the last path segment of the link names the local file; for example, a
                    // link ending in /fx/Whale.mp4 maps to specialEffectDir plus Whale.mp4.
                    File file = new File(url);
                    //判断文件是否存在且有效
                    String effectPath = specialEffectDir + file.getName();
                    if (isValid(effectPath)) {
                        if (getView() != null) {
                            getView().effectSelected(effectPath, position);
                        }
                    } else {
                        //文件不存在则去下载
                        downloadEffect(url, position);
                    }
                }
            }
        }
    }

    /**
     * A file counts as valid only if it exists and FileUtils reports a positive duration; an
     * existing file that fails is deleted, so the next request downloads it again.
     */
    private boolean isValid(String path) {
        File file = new File(path);
        if (file.exists()) {
            long duration = FileUtils.getSpecialEffectDuration(path);
            if (duration > 0) {
                return true;
            } else {
                //文件无效则删除
                file.delete();
            }
        }
        return false;
    }

    private void downloadEffect(final String url, final int position) {
        // The folder is set on the shared OkDownload instance before each request so the file
        // lands in specialEffectDir.
        OkDownload.getInstance().setFolder(specialEffectDir);
        // The link serves as both the task tag and the source, and the saved file name matches the
        // one selectedEffectOrDownload checks, so a finished download is found on the next
        // request.
        OkDownload.request(url, OkGo.get(url))
                .register(new DefaultDownloadListener(url) {
                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {
                        //删除文件
                        if (!TextUtils.isEmpty(progress.filePath)) {
                            File file = new File(progress.filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        if (getView() != null) {
                            getView().setLoading(false);
                            getView().loadingFail();
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        // The downloaded file is handed over as is; the duration check runs the
                        // next time this position is requested.
                        if (getView() != null) {
                            getView().effectSelected(file.getPath(), position);
                        }
                    }

                })
                .fileName(new File(url).getName())
                .save()
                .start();
    }

    /**
     * 加载文件(mp4)的资源路径
     */
    private void loadMp4Effect() {
        // Only a 200 code with a parseable result skips the local fallback; other codes, parse
        // exceptions and request errors all go to loadMp4EffectFromLocal.
        compositeDisposable.add(mAccountApi.loadMp4Effect().subscribe(defaultResp -> {
                    if (defaultResp.getCode() == 200) {
                        //network ok
                        try {
                            mp4EffectList.clear();
                            // The cast is unchecked: a result that is not a list, or whose entries
                            // or links have other types, throws inside the try and falls back to
                            // the local directory.
                            List<Map<String, String>> mapList = (List<Map<String, String>>) defaultResp.getResult();
                            if (mapList != null && !mapList.isEmpty()) {
                                // The placeholder keeps list indexes in line with view positions;
                                // with three remote entries the list becomes "", a, b, c, and
                                // position 2 maps to b.
                                mp4EffectList.add("");//add position 0 for default effect
                                Map<String, String> mapTmp;
                                String link;
                                for (int i = 0; i < mapList.size(); i++) {
                                    mapTmp = mapList.get(i);
                                    // Null entries are skipped rather than added, which moves
                                    // later links down one position; a missing link key adds null,
                                    // which selectedEffectOrDownload ignores.
                                    if (mapTmp != null) {
                                        //获取链接
                                        link = mapTmp.get("link");
                                        mp4EffectList.add(link);
                                    }
                                }
                            }

                            // Empty only when the result had no entries, since the placeholder is
                            // added only together with them.
                            if (!mp4EffectList.isEmpty()) {
                                // Uses the stored position rather than a parameter, so the most
                                // recent loadEffectSource call decides what is resolved.
                                selectedEffectOrDownload(selectedPosition);
                            } else {
                                loadMp4EffectFromLocal();
                            }
                            // Returning here keeps a successful parse from also running the local
                            // fallback below.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //load effect from local file,if not exist,return failed
                    loadMp4EffectFromLocal();
                }
                , throwable -> loadMp4EffectFromLocal()));
    }

    /**
     * Fallback that lists specialEffectDir on an io thread and handles the result on the main
     * thread; an empty or missing directory ends in loadingFail.
     */
    private void loadMp4EffectFromLocal() {
        compositeDisposable.add(Observable.just(specialEffectDir)
                .map(path -> {
                    File file = new File(path);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            return files;
                        }
                    }
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && result.length > 0) {
                        String name = null;
                        // Only positions 1 to 3 have a fixed local name; any other position fails
                        // even if files exist.
                        if (selectedPosition == 1) {
                            name = "Whale.mp4";
                        } else if (selectedPosition == 2) {
                            name = "JellyFish.mp4";
                        } else if (selectedPosition == 3) {
                            name = "Heart.mp4";
                        }

                        if (name != null) {
                            String filePath = null;
                            for (int i = 0; i < result.length; i++) {
                                // Names match without regard to case, so whale.mp4 also serves
                                // position 1.
                                if (result[i] != null && name.equalsIgnoreCase(result[i].getName())) {
                                    filePath = result[i].getAbsolutePath();
                                    break;
                                }
                            }
                            // A file that is found must still pass isValid, which deletes it if
                            // its duration is not positive.
                            if (filePath != null && isValid(filePath)) {
                                if (getView() != null) {
                                    getView().effectSelected(filePath, selectedPosition);
                                }
                            } else {
                                loadingFail();
                            }
                        } else {
                            loadingFail();
                        }
                    } else {
                        loadingFail();
                    }
                }, throwable -> loadingFail()));
    }

    /**
     * Turns loading off before reporting failure to the view.
     */
    private void loadingFail() {
        if (getView() != null) {
            getView().setLoading(false);
            getView().loadingFail();
        }
    }
}

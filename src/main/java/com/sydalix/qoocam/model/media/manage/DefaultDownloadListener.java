/*
 * OkDownload listener base that passes its tag to the parent and ignores start and remove events,
 * so subclasses handle only progress, error and finish.
 */
package com.sydalix.qoocam.model.media.manage;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

public abstract class DefaultDownloadListener extends DownloadListener {

    public DefaultDownloadListener(Object tag) {
        super(tag);
    }

    @Override
    public void onStart(Progress progress) {

    }

    @Override
    public void onRemove(Progress progress) {

    }
}

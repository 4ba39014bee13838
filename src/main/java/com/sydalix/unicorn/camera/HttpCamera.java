/*
 * Camera variant that sends commands through the shared HttpCommandManager singleton and previews
 * through PreviewIjk with no remote address. Firmware upgrade and stop do nothing, the firmware
 * version code reads as 0, and no playback player is returned.
 */
package com.sydalix.unicorn.camera;

import android.content.Context;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.unicorn.http.HttpCommandManager;
import com.sydalix.unicorn.osc.preview.PreviewIjk;

/**
 * 使用Http的相机实现
 *
 */
public class HttpCamera extends Camera {

    public HttpCamera(Context context) {
        super(context, "");
        // getInstance returns one shared manager, so every HttpCamera sends through the same
        // instance.
        mCommandManager = HttpCommandManager.getInstance();
        mPreview = new PreviewIjk(context, null);
    }

    @Override
    public void upgradeFirmware(String fileUrl, int sizeByte, boolean isVerify,
                                String version, IUpgradeCallBack upgradeCallBack) {

    }

    @Override
    public void stopUpgradeFirmware(ICommandCallBack commandCallBack) {

    }

    @Override
    public int getFirmwareVersionCode() {
        return 0;
    }

    @Override
    public IMediaPlayer getPlayBackPlayer(IFile file) {
        return null;
    }
}

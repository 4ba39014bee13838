/*
 * Specializes the socket camera for one model. It swaps in an IJK-based preview and runs its own
 * connection sequence, which requests a fixed set of option and support-list keys and names the
 * camera by serial number. Thumbnail and USB downloads go to model-specific file-manager commands.
 * Option writes pass through setOptionValue, which refetches the focus support lists after a
 * successful write with code 55337, and light-frequency writes refetch the shutter-speed limit
 * lists. Both refreshes feed PresetTable.initSupportList, while media-size and stabilization
 * queries are queued straight on the command manager.
 */
package com.sydalix.unicorn.camera;

import android.content.Context;

import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.unicorn.adapter.PresetTable;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.osc.file.FileEntity;
import com.sydalix.unicorn.osc.preview.PreviewIjk;

import java.util.ArrayList;
import java.util.List;

/**
 * Ego相机的实现，基于Tcp连接
 *
 */
public class EgoCamera extends TcpCamera {

    public EgoCamera(Context context, String remoteIp, int mode) {
        super(context, remoteIp, mode);
        // Replaces the inherited preview with a PreviewIjk bound to remoteIp.
        mPreview = new PreviewIjk(context, remoteIp);
    }

    @Override
    public void connect(ICameraConnectCallBack callBack) {
        // This override starts the connection itself instead of calling super.connect, so storing
        // the callback here is what lets TcpCamera.onConnectFailed still report failures.
        mCameraConnectCallBack = callBack;
        this.mConnectCamera = new ConnectEgoCamera(mCameraConnectCallBack);
        this.mConnectCamera.connect();
    }

    private class ConnectEgoCamera extends ConnectCamera {
        ConnectEgoCamera(ICameraConnectCallBack callBack) {
            super(callBack);
        }

        @Override
        protected void getAllSupportList() {
            // Keys come in option/support pairs, for example exposureProgram with
            // exposureProgramSupport, so each value arrives together with its allowed choices;
            // _lensData is requested alone.
            getAllSupportList(new String[]{"exposureProgram", "exposureProgramSupport", "exposureCompensation",
                    "exposureCompensationSupport", "fileFormat", "fileFormatSupport", "exposureDelay",
                    "exposureDelaySupport", "_focusType", "_focusTypeSupport", "_shutterSpeedMaxLimit",
                    "_shutterSpeedMaxLimitSupport", "_lightFrequency", "_lightFrequencySupport", "_lensData"});

        }

        @Override
        protected void setCameraName() {
            // The serial number from getInfo() becomes the camera name.
            String name = getInfo().getSerialNumber();
            setName(name);
        }
    }

    @Override
    protected Command getDownloadThumbnailCommand(FileEntity file, String path) {
        return mFileManager.downloadEgoThumbnail(file, path);
    }

    @Override
    protected Command getDownloadFileUsbCommand(FileEntity file, String storeFilePath) {
        return mFileManager.downloadEgoFileUsb(file, storeFilePath);
    }

    @Override
    public void setLightFrequency(int lightFrequency, final ICommandCallBack commandCallBack) {
        // Maps the index to the string sent to the camera: 1 gives 60Hz, 2 gives Auto, 3 gives
        // Off, and 0 or any other value, such as 5, falls back to 50Hz.
        String value = "50Hz";
        if (lightFrequency == 1) {
            value = "60Hz";
        } else if (lightFrequency == 2) {
            value = "Auto";
        } else if (lightFrequency == 3) {
            value = "Off";
        }

        setOptionValue(KDPropertyId.SET_LIGHT_FREQUENCY, value, new ICommandCallBack() {
            @Override
            public void onResult(int code, float version, Object msg) {
                // The caller gets a non-negative result first, and then the shutter speed limit
                // lists are refetched, since the allowed limit follows the light frequency.
                if (code >= 0) {
                    commandCallBack.onResult(code, version, msg);
                    updateShutterSpeedMaxLimit();
                }
            }
        });
    }

    @Override
    public void setOptionValue(int optionCode, Object value, ICommandCallBack commandCallBack) {
        // Wraps the caller's callback so the refresh check runs before it. A null callback is
        // allowed, and then only the refresh happens.
        super.setOptionValue(optionCode, value, (code, version, msg) -> {
            // 对焦模式设置成功后刷新支持列表
            if (optionCode == 55337 && code >= 0) {
                updateFocusType();
            }
            if (commandCallBack != null) {
                commandCallBack.onResult(code, version, msg);
            }
        });
    }

    /**
     * 根据光源频率设置设置快门速度范围
     */
    private void updateShutterSpeedMaxLimit() {
        getSupportList((code, version, msg) -> {
            // The list is applied only when the request succeeds and returns an ArrayList, and the
            // cast assumes its elements are strings.
            if (code >= 0 && msg instanceof ArrayList) {
                ArrayList<String> supportList = (ArrayList<String>) msg;
                PresetTable.initSupportList(supportList);
            }
        }, "_shutterSpeedMaxLimit", "_shutterSpeedMaxLimitSupport");
    }

    /**
     * 更新设置对焦模式
     */
    private void updateFocusType() {
        getSupportList((code, version, msg) -> {
            if (code >= 0 && msg instanceof ArrayList) {
                ArrayList<String> supportList = (ArrayList<String>) msg;
                PresetTable.initSupportList(supportList);
            }
        }, "_focusType", "_focusTypeSupport");
    }

    /**
     * 获取所有文件的长宽高
     *
     * @param urls             文件URL
     * @param commandCallBack callback
     */
    public void loadMediasSize(List<String> urls, ICommandCallBack commandCallBack) {
        Command command = mFileManager.getMediasSize(urls);
        // The callback is attached before queueing so that the queued command's result is
        // delivered to it.
        command.setCommandCallBack(commandCallBack);
        mCommandManager.queueCommand(command);
    }

    /**
     * 获取文件的防抖和矫正信息
     *
     * @param url             文件URL
     * @param commandCallBack callback
     */
    public void loadAntiShakenAndCorrected(String url, ICommandCallBack commandCallBack) {
        Command command = mFileManager.getAntiShakenAndCorrected(url);
        command.setCommandCallBack(commandCallBack);
        mCommandManager.queueCommand(command);
    }

}

/*
 * Uploads a file to the device through an UploadFile and, when the transfer completes, queues the
 * upgrade command for it. Each stage is relayed to the caller's IUpgradeCallBack. The parameters
 * map from setParameters is read only when that command is built, so it must be set before the
 * upload finishes.
 */
package com.sydalix.unicorn.upgrade;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.osc.upgrade.Upgrade;

import java.util.Map;

public class UpgradeImpl {

    private IUpgradeCallBack mExternalUpgradeCallBack = null;
    private ICommandManager mCommandManager = null;
    private UploadFile mUploadFile = null;
    private Upgrade mUpgrade = null;
    /**
     * This is passed unchanged to Upgrade.startUpgrade and stays null unless setParameters is
     * called.
     */
    private Map<String, Object> parameters;

    public UpgradeImpl(ICommandManager cmgr,
                       IUpgradeCallBack upgradeCallBack) {
        mCommandManager = cmgr;
        mExternalUpgradeCallBack = upgradeCallBack;
        mUpgrade = new Upgrade();
        // mUploadFileCallBack is a field initializer, so it already exists when the constructor
        // body runs.
        mUploadFile = new UploadFile(mCommandManager, mUploadFileCallBack);
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * 启动文件上传
     *
     * @param srcPath 上传文件的源路径，如： /sdcard/unicorn
     */
    public void startUploadFile(String srcPath, String destination) {
        mUploadFile.startUploadFile(srcPath, destination);
    }

    /**
     * 停止文件上传
     */
    public void stopUploadFile() {
        mUploadFile.stopUploadFile();
    }

    private IUploadFileCallBack mUploadFileCallBack = new IUploadFileCallBack() {

        @Override
        public void uploadComplete(final String fileName) {
            // The upgrade starts before the caller is told the transfer finished, so upgrading()
            // comes before transferComplete().
            startUpgrade(fileName);
            mExternalUpgradeCallBack.transferComplete();
        }

        @Override
        public void uploadFailure(final String reason) {
            mExternalUpgradeCallBack.transferFailure(reason);
        }

        @Override
        public void uploadProgress(final int progress) {
            // Transfer percentage goes out through upgradeProgress rather than through a
            // transfer-specific callback.
            mExternalUpgradeCallBack.upgradeProgress(progress);
        }
    };

    /**
     * 启动文件升级
     *
     * @param fileName 上传文件名
     */
    private void startUpgrade(final String fileName) {
        mExternalUpgradeCallBack.upgrading();
        Command cmd = mUpgrade.startUpgrade(fileName, parameters);
        cmd.setCommandCallBack(new ICommandCallBack() {
            @Override
            public void onResult(int statusCode, float fps, Object message) {
                // Any non-negative status counts as success, and a negative one reports failure
                // with an empty reason.
                if (statusCode >= 0) {
                    mExternalUpgradeCallBack.upgradSuccessed();
                } else {
                    mExternalUpgradeCallBack.upgradeFailed("");
                }
            }
        });
        mCommandManager.queueCommand(cmd);
    }

}

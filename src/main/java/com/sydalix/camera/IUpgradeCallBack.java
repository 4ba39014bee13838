package com.sydalix.camera;

/**
 * Firmware upgrade callback.
 */
public interface IUpgradeCallBack {
    /**
     * The camera is getting ready to be update.
     */
    void upgrading();

    /**
     * Transfer of files are in progress.
     */
    void upgradeProgress(int progress);

    /**
     * The transmission is compeleted.
     */
    void transferComplete();

    /**
     * The file transfer failed.
     */
    void transferFailure(String msg);

    /**
     * The firmware upgrade was successful.
     */
    void upgradSuccessed();

    /**
     * The firmware upgrade failed.
     */
    void upgradeFailed(String msg);
}

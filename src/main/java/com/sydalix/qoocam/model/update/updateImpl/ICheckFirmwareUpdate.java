/*
 * Contract for per-camera firmware update checks: querying the server, reading the returned
 * version data, and saving or locating the downloaded package and its notes.
 */
package com.sydalix.qoocam.model.update.updateImpl;

public interface ICheckFirmwareUpdate {
    //调用获取固件版本的接口,获取固件信息,看是否有新的固件需要更新
    void checkFirmwareAvailable();

    //是否需要提醒固件有更新
    boolean isFirmwareUpdateState();

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void setServerFileName(String serverFileName) {

    }

    //获取当前相机固件版本信息
    int getLocalFirmwareVersionCode();

    //获取服务器上固件版本信息
    int getSeviceUpdateCode();

    //跟据getDownloadUrl()来下载获取固件信息
    String getDownloadUrl();

    //获取当前版本的固件的描述信息
    String getDescription();

    //新的固件下载后保存到本地的路径
    String getFirmwareSavePath();

    //保存新的固件更新信息
    void savefirmwareInfo();

    //返回当前本地固件的路径
    String getFirmwareLocalpath();

    //返回当前本地的固件信息
    String getLocalUpgradeInfo();

    /**
     * The burn flag and minimum version are read from preferences; the save methods persist the
     * values from the last server reply.
     */
    boolean isBurn();

    int getMinFirmwareVersion();

    void saveMinFirmwareVersion();

    void saveBurn();

    String getVersionName();

    void checkUpgradeRemind(int sdkVersion);

    boolean isUpgradeRemind();
}

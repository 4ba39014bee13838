/*
 * Declares the full command surface an app uses to drive one camera: connecting and handshaking,
 * reading device info and state, setting or reading options keyed by integer property ids,
 * capturing, recording, live streaming, previewing onto a Surface, and listing, downloading,
 * deleting or uploading files. Outcomes travel through callback interfaces rather than return
 * values: ICameraConnectCallBack for connect, IUpgradeCallBack for firmware upgrade,
 * IUploadFileCallBack for uploads and ICommandCallBack for most other commands. Camera events that
 * arrive unasked go to the ICameraEventCallBack registered with setEventCallBack. A few methods
 * return data directly instead, such as getInfo, getThumbnail, getSupportFunctionList and
 * getConfig.
 */
package com.sydalix.camera;

import android.graphics.Bitmap;
import android.view.Surface;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.bean.StateItem;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.media.IMediaPlayer;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * getOptionValue takes the callback first and the property ids as a trailing varargs list, so one
 * call can request several ids, or none at all. setOptionValue takes a single id with an untyped
 * Object value, which leaves the value's expected type to the implementation. getState both
 * returns a StateItem and takes a callback, so a result can come back both ways.
 */
public interface ICamera {

    /**
     * 连接相机
     */
    void connect(ICameraConnectCallBack callBack);

    /***
     * 检测握手
     */
    void handShake(ICommandCallBack callBack);

    /**
     * 退出相机
     */
    void disConnect();

    /**
     * 是否已连接
     */
    boolean isConnect();

    /**
     * 获取信息
     */
    DeviceInfoItem getInfo();

    /**
     * 获取固件版本号
     */
    int getFirmwareVersionCode();

    /**
     * 获取状态
     */
    StateItem getState(ICommandCallBack callBack);

    /**
     * 设置名字
     */
    void setName(String name);

    /**
     * 获取名字
     */
    String getName();

    /**
     * 设置参数
     */
    void setOptionValue(int propertyId, Object value, ICommandCallBack callBack);

    /**
     * 获取参数
     */
    void getOptionValue(ICommandCallBack callBack, int... propertyIds);

    /**
     * 转换模式
     */
    void changeCameraWifiMode(String modeId, ICommandCallBack callBack);

    /**
     * 拍照
     */
    void capture(ICommandCallBack callBack);

    /**
     * 录像
     */
    void startRecord(ICommandCallBack callBack);

    /**
     * 停止录像
     */
    void stopRecord(ICommandCallBack callBack);

    /**
     * 开始直播
     */
    void startLive(ICommandCallBack callBack);

    /**
     * 停止直播
     */
    void stopLive(ICommandCallBack callBack);

    /**
     * 格式化存储设备
     */
    void formatStorage(String value, ICommandCallBack callBack);
    
    /**
     * 设置wifi代理模式
     */
    void enterSTAMode(String ssid, String passWord, ICommandCallBack callBack);

    /**
     * 升级固件
     */
    void upgradeFirmware(String packagePath, int upgradeFilePartSize, boolean
            isError, String md5Value, IUpgradeCallBack callBack);
    
    /**
     * 停止固件升级
     */
    void stopUpgradeFirmware(ICommandCallBack callBack);

    /**
     * 拍摄超级 HDR
     */
    void captureSuperHdr(ICommandCallBack callBack);

    /**
     * 删除文件
     */
    void deleteFile(List<IFile> files, ICommandCallBack callBack);

    /**
     * 获取预览
     */
    IPreview getPreview();

    /**
     * 开始预览
     */
    void startPreview(Surface surface, int mode, ICommandCallBack callBack);

    /**
     * 停止预览
     */
    void stopPreview(ICommandCallBack callBack);

    /**
     * 设置 GPS
     */
    void setGps(double latitude, double longitude, ICommandCallBack callBack);

    /**
     * 下载文件
     */
    void downloadFile(IFile file, String path, ICommandCallBack callBack);

    /**
     * 停止下载
     */
    void stopDownloadFile(ICommandCallBack callBack);

    /**
     * capture Dng8
     */
    void captureDng8(ICommandCallBack callBack);

    /**
     * getPlayBackPlayer
     */
    IMediaPlayer getPlayBackPlayer(IFile ifile);

    /*
     * 获取缩略图
     */
    Bitmap getThumbnail(IFile file, int width, int height);

    /*
     * setFileInfoConverter
     */
    void setFileInfoConverter(IFileInfoConverter fileInfoConverter);

    /*
     * getFileInfoConverter
     */
    IFileInfoConverter getFileInfoConverter();

    /*
     * startTimeLapse
     */
    void startTimeLapse(ICommandCallBack callBack);

    /*
     * 停止 timeLapse
     */
    void stopTimeLapse(ICommandCallBack callBack);

    /*
     * getParameterListByPropertyId
     */
    List<ItemParameterInfo> getParameterListByPropertyId(int propertyId);

    /*
     * 设置事件监听
     */
    void setEventCallBack(ICameraEventCallBack eventCallBack);

    /*
     * 列文件
     */
    void listFiles(String path, int startIndex, int count, ICommandCallBack callback);

    /**
     * 进入手机 wifi 回放模式
     */
    void enterPlaybackNetMode(ICommandCallBack callBack);

    /*
     * 上传文件
     */
    void startUploadFile(String localFilePath, String
            remoteFilePath, IUploadFileCallBack callBack);

    /*
     * 停止上传文件
     */
    void stopUploadFile(IUploadFileCallBack callBack);

    /**
     * Set the camera screen status
     */
    void controlCameraScreen(boolean on);

    /**
     * switch between 50Hz and 60Hz frequency;
     */
    void setLightFrequency(int frequency, ICommandCallBack callBack);

    /**
     * get if the camera support 50Hz or 60Hz frequency
     */
    void getLightFrequency(ICommandCallBack callBack);

    /**
     * 修改支持列表
     */
    void changeShutterSupportList(int index, String shutterSupportList);

    /**
     * 获取相机卡依赖的 function
     */
    Set<String> getSupportFunctionList();

    /**
     * 获取镜片参数
     */
    public String getLensParams(int index, boolean isRegular);

    /**
     * 获取 IMU 数据
     */
    public byte[] getImuDataByPts(long pts);

    /**
     * 开始 IMU 校准
     */
    void startImuCalibrate(ICommandCallBack callBack);

    /**
     * 获取标定模式
     */
    int getCalibrationMode();

    /**
     * 根据 key 获取配置
     *
     * @param key 配置 key
     */
    Object getConfig(String key);

    /**
     * 更新支持列表数据
     */
    default void updateSupportListData() {}

    /**
     * Takes a zip archive path plus the name of a logo, and reports the outcome through the
     * command callback like the other setters here.
     */
    void setBottomLogo(String zipPath, String logoName, ICommandCallBack callBack);

    /**
     * 列出 ego 文件
     */
    void listEgoFiles(String deviceId, int typeMask, int pageIndex, ICommandCallBack
            iCommandCallBack);

    /**
     *设置直播运营平台实例信息
     */
    void setLivePlatformParameter(JSONObject p, ICommandCallBack callBack);

    /**
     * 获取直播运营平台实例信息
     */
    void getLivePlatformParameter(ICommandCallBack callBack);

    /**
     * 获取事件监听
     */
    default ICameraEventCallBack getEventCallBack() {
        // The default returns null. An interface cannot hold the listener given to
        // setEventCallBack, so only an implementation that overrides this method can return it,
        // and callers must handle null. updateSupportListData above is likewise a default that
        // does nothing unless it is overridden.
        return null;
    }
}

/*
 * Keeps one shared TCP session to the camera, sends it a heartbeat command every two seconds and
 * turns each reply into stored camera state and listener callbacks. connectService builds the
 * TcpClient once and connects; onConnect stores the transceiver and starts the heartbeat loop.
 * Each received string passes through receiveData to handleHeartMessages and then to every
 * registered listener, and onDisconnect notifies the listeners and marks the camera disconnected.
 * The loop and the send threads share mSendFailedNum; five failures in a row close the socket.
 * stopSendCmd ends the loop.
 */
package com.sydalix.qoocam.util;

import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.util.LogU;

import java.util.ArrayList;
import java.util.List;

public class CameraMessenger {

    private String mHostIP = "192.168.1.1";
    private int mPort = 9300;
    private TcpClient mClient = null;
    private SocketTransceiver mTransceiver;
    /**
     * Consecutive failed heartbeat sends: reset to 0 on any success, and set to MAX_TRY_COUNT by
     * onDisconnect.
     */
    private int mSendFailedNum = 0;
    private static final int MAX_TRY_COUNT = 5;
    /**
     * Listeners are called in registration order on whichever thread delivers the event.
     */
    private List<HeartbeatListener> mHeartbeatListenerList = new ArrayList<>();

    /**
     * Created on first use by getInstance; releaseInstance clears it so the next getInstance
     * builds a new object, without disconnecting the old one.
     */
    private static CameraMessenger instance;

    private String CameraStatus;
    private String CameraPose;
    private String SDCardFormatStatus;
    private int PowerStatus;
    private Boolean isSDCard = true;
    /**
     * Stays -1 until a heartbeat's battery field parses.
     */
    private int BatteryNum = -1;
    private int SDRemainB = 0;
    private float SDRemainG = 0f;
    /**
     * Holds BatteryNum / 20 so that onBatteryLeaveChange fires only when this level changes; it
     * starts at -1, so the first parsed value always fires.
     */
    private int BatteryLeave = -1;
    private Boolean isBatteryCharging = false;
    private boolean isSocketConnect = false;
    /**
     * Guard for the heartbeat loop: set true on every connect and false only by stopSendCmd.
     */
    private boolean mCanSendCmd = true;

    public interface HeartbeatListener {
        void disConnected();
        void received(String msg);

        void onSDCardStatusChange(Boolean isSDCard);
        void onBatteryStatusChange(Boolean isCharging);
        void onBatteryLeaveChange(int level);
        void onSDRemainChange(Float remain);
    }

    private FirstGetMessage mFirstGetListener = null;
    public void setFirstGetListener(FirstGetMessage listener){
        mFirstGetListener = listener;
    }
    public interface FirstGetMessage{
        void firstGetMessage();
    }


    private CameraMessenger(String ip, int port) {
        LogU.d("CameraMessenger: ");
        this.mHostIP = ip;
        this.mPort = port;
    }

    /**
     * Returns the same object on every call until releaseInstance is called.
     */
    public static CameraMessenger getInstance() {
        if (instance == null) {
            instance = new CameraMessenger();
        }
        return instance;
    }

    public void releaseInstance() {
        instance = null;
    }

    private CameraMessenger() {
        this("192.168.1.1", 9300);

    }

    /**
     * Can be called again to reconnect: the TcpClient is built on the first call only and then
     * reused. isSDCard and isFirstFlag are reset on each call, so a first heartbeat that reports
     * no card raises onSDCardStatusChange and firstGetMessage fires again for the new session.
     */
    public void connectService() {
        LogU.d("connectService");
        isSDCard =true; // default sd card exist
        isFirstFlag = true;
        if (mClient == null) {
            LogU.d("connectService: first ");
            mClient = new TcpClient() {
                @Override
                public void onReceive(SocketTransceiver st, String s) {
                    receiveData(s);
                }

                @Override
                public void onDisconnect(SocketTransceiver st) {
                    CheckUpdate.getInstance(Util.getContext()).setUpgradeRemind(false);
                    for (HeartbeatListener listener : mHeartbeatListenerList) {
                        listener.disConnected();
                    }
                    LogU.d("==socket===onDisconnect====");
                    CameraConnect.getInstance().setCameraConnected(false);
                    isSocketConnect = false;
                    mSendFailedNum = MAX_TRY_COUNT;
                }

                @Override
                public void onConnect(SocketTransceiver st) {
                    mCanSendCmd = true;
                    mTransceiver = st;
                    isSocketConnect = true;
                    // Each connect starts a new loop thread running runnable.
                    new Thread(runnable).start();
                }

                @Override
                public void onConnectFailed() {
                    LogU.d("=====onConnectFailed=======");
                }
            };
        }
        mClient.connect(mHostIP, mPort);
    }

    private void receiveData(String s) {
        // Listeners get the string after Util.parseRevData, and only after handleHeartMessages has
        // updated the fields, so the getters already reflect this message.
        s = Util.parseRevData(s);
        handleHeartMessages(s);
        for (HeartbeatListener listener : mHeartbeatListenerList) {
            listener.received(s);
        }
    }

    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Stops when stopSendCmd clears mCanSendCmd or the failure count goes above
                // MAX_TRY_COUNT. sendMsg returns at once because it sends on its own thread, so
                // ticks are spaced by the 2000 ms sleep, not by send completion.
                while (mCanSendCmd && (mSendFailedNum <= MAX_TRY_COUNT)) {
                    sendMsg();
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing until onConnect has set mTransceiver. Each call sends command 48 on a new
     * thread; after a failure it waits 800 ms and calls itself again, so one tick can keep
     * retrying up to the fifth consecutive failure.
     */
    public void sendMsg() {
        if (mTransceiver != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // heartbeat command
                    String msg = Util.FormatSendMsg(48, null);
                    Boolean f = mTransceiver.send(msg);
                    if (f) {
                        mSendFailedNum = 0;
                    } else {
                        mSendFailedNum++;
                        // On the fifth consecutive failure it closes the socket if still
                        // connected, which leads to onDisconnect, then waits 5 s and tells
                        // CameraConnect the camera is gone.
                        if (mSendFailedNum >= MAX_TRY_COUNT) {
                            if (isSocketConnect) {
                                disconnect();
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CameraConnect.getInstance().disConnectCamera(false);
                        } else {
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendMsg();
                        }

                    }
                }
            }).start();
        }
    }

    public void disconnect() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    /**
     * Duplicates are not checked; a listener added twice gets each callback twice.
     */
    public void registerHeartbeatListener(HeartbeatListener listener) {
        mHeartbeatListenerList.add(listener);
    }

    /**
     * List.remove drops only the first occurrence of a listener that was added more than once.
     */
    public void unRegisterHeartbeatListener(HeartbeatListener listener) {
        if (mHeartbeatListenerList.contains(listener)) {
            mHeartbeatListenerList.remove(listener);
        }
    }

    private boolean isFirstFlag = true;
    /**
     * Messages with fewer than 6 comma-separated fields are ignored entirely, including for the
     * first-message callback. Fields 4, 5 and 14 are parsed as hex. A parse exception skips the
     * rest of the fields, but fields already stored keep their new values and the first-message
     * callback still fires.
     */
    private void handleHeartMessages(String msg) {
        String parts[] = msg.split(",");
        int size = 0;
        if(parts != null){
            size = parts.length;
        }
        if(size >= 6){
            // 0：1表示有SD卡，0表示无SD卡
            try {
                // Listeners hear only a change; a value other than "1" or "0" leaves the SD flag
                // as it was.
                if (parts[0].equals("1") && !isSDCard) {
                    isSDCard = true;
                    for (HeartbeatListener listener : mHeartbeatListenerList) {
                        listener.onSDCardStatusChange(isSDCard);
                    }
                } else if (parts[0].equals("0") && isSDCard) {
                    isSDCard = false;
                    for (HeartbeatListener listener : mHeartbeatListenerList) {
                        listener.onSDCardStatusChange(isSDCard);
                    }

                }
                // 1:0为正常模式(停止)
                // 1:1为预览模式模式
                // 1:2为录像状态
                // 1:3为拍照后处理数据状态
                // 1:4为录像查询状态
                // 1:5为恢复出厂化设置
                CameraStatus = parts[1];
                // 2:0为竖屏，0度
                // 2:1位竖屏，180度
                // 2:2为横屏 0度
                // 2:3为横屏，180度
                CameraPose = parts[2];
                // 3:00正在格式化
                // 3:01格式化成功
                // 3:02格式化失败
                SDCardFormatStatus = parts[3];
                // 4:0为不充电
                // 4:1为充电
                if(PowerStatus != Integer.parseInt(parts[4], 16)){
                    PowerStatus = Integer.parseInt(parts[4], 16);
                }
                // Only power values 1 and 0 change the charging flag; any other value is stored in
                // PowerStatus but leaves the flag unchanged.
                if (PowerStatus == 1 && !isBatteryCharging) {
                    isBatteryCharging = true;
                    for (HeartbeatListener listener : mHeartbeatListenerList) {
                        listener.onBatteryStatusChange(isBatteryCharging);
                    }
                } else if (PowerStatus == 0 && isBatteryCharging) {
                    isBatteryCharging = false;
                    for (HeartbeatListener listener : mHeartbeatListenerList) {
                        listener.onBatteryStatusChange(isBatteryCharging);
                    }
                }
                // 5:18
                // 换算电量十进制余额BatteryNum
                BatteryNum = Integer.parseInt(parts[5], 16);
                // For example, field "50" is 80 decimal and gives level 80 / 20 = 4, while "64"
                // (100) gives 5.
                if(BatteryLeave != (BatteryNum/20)){
                    BatteryLeave = BatteryNum/20;
                    for(HeartbeatListener listener : mHeartbeatListenerList){
                        listener.onBatteryLeaveChange(BatteryLeave);
                    }
                }
                // Field 14 exists only when there are at least 15 fields.
                if(size > 14){
                    // 14:xx xx xx xx： sd卡剩余空间，十六进制
                    SDRemainB = Integer.parseInt(parts[14], 16);
                    // Divides by 1024 * 1024 and rounds to two decimals: hex "180000" is 1572864,
                    // which gives 1.5. A value above 7FFFFFFF makes parseInt throw, and the catch
                    // below absorbs it.
                    float temp = Math.round((SDRemainB / (1024f * 1024f)) * 100) / 100f;
                    if(SDRemainG != temp){
                        SDRemainG = temp;
                        for(HeartbeatListener listener : mHeartbeatListenerList){
                            listener.onSDRemainChange(SDRemainG);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Fires once per connectService call, after the first message with at least 6 fields,
            // even if parsing that message threw.
            if(isFirstFlag){
                isFirstFlag = false;
                if(mFirstGetListener != null){
                    mFirstGetListener.firstGetMessage();
                }
            }
        }

    }

    /**
     * The next heartbeat is compared against this value, so a heartbeat that disagrees with it
     * notifies the listeners.
     */
    public void setSdCardState(boolean sdCardState) {
        this.isSDCard = sdCardState;
    }

    public Boolean isSDCard() {
        return isSDCard;
    }

    public String getCameraStatus() {
        return CameraStatus;
    }

    public String getCameraPose() {
        return CameraPose;
    }

    public String getSDCardFormatStatus() {
        return SDCardFormatStatus;
    }

    public int getPowerStatus() {
        return PowerStatus;
    }

    public int getBatteryNum() {
        return BatteryNum;
    }

    public int getBatteryLeave() {
        return BatteryLeave;
    }

    public Boolean isBatteryCharging() {
        return isBatteryCharging;
    }

    /**
     * The loop ends after its current sleep; the next onConnect sets the flag back to true.
     */
    public void stopSendCmd(){
        mCanSendCmd = false;
    }

    public float getSDRemain() {
        return SDRemainG;
    }
}

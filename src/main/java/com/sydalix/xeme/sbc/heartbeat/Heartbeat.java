/*
 * Keeps a TCP link to the gateway on port 9300 alive by sending a heartbeat every two seconds,
 * parses each reply into one shared StateItem and forwards state changes and SDK events to the
 * ICameraEventCallBack. startHeartBeat connects and registers SbcEvent listeners; the connect
 * callback starts a sender thread whose loop hands each send to a thread pool. A failed send is
 * retried after 800 ms until the fifth consecutive failure, which disconnects and reports event
 * 22. stopHeartBeat clears the send flag, disconnects and unregisters the listeners.
 */
package com.sydalix.xeme.sbc.heartbeat;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.Utils;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.xeme.network.SocketTransceiver;
import com.sydalix.xeme.network.TcpClient;
import com.sydalix.xeme.sbc.action.Action;
import com.sydalix.xeme.util.XEMEMessageUtil;

public class Heartbeat {

    private TcpClient mClient = null;
    private SocketTransceiver mTransceiver;
    private Action mAction = null;
    private ICameraEventCallBack mEventCallBack = null;

    /**
     * The fifth consecutive failed send ends the 800 ms retries, while the sender loop keeps
     * running as long as the count is at most this value.
     */
    private static final int MAX_TRY_COUNT = 5; //最大重发数
    /**
     * Resolved once, when the object is constructed, so a later gateway change is not picked up.
     */
    private String mHostIP = NetworkUtil.getGatewayIp(Utils.getApp());
    private int mPort = 9300;
    /**
     * Checked by the sender loop before every send; a later onConnect sets it again.
     */
    private boolean mCanSendCmd = true;//是否允许发心跳;
    private boolean isSocketConnect = false;
    /**
     * Written by pool tasks and the disconnect callback, and read by the sender thread's loop
     * condition.
     */
    private int mSendFailedNum = 0;
    /**
     * getCameraState returns this same instance, which is updated in place, so callers see later
     * changes through it.
     */
    private StateItem mStateItem = new StateItem();
    private Thread mHeartThread = null;

    public Heartbeat(Action action, ICameraEventCallBack eventCallBack) {
        mAction = action;
        mEventCallBack = eventCallBack;
    }//Heartbeat

    public StateItem getCameraState(){
        return mStateItem;
    }//getCameraState

    public void startHeartBeat() {
        // The connection result arrives later through the TcpClient callbacks, so the listeners
        // are registered before any connect outcome.
        connectService();
        addEventListener();
    }//startHeartBeat

    public void stopHeartBeat() {
        mCanSendCmd = false;
        disconnect();
        deleteEventListener();
    }//stopHeartBeat

    private void connectService() {
        LogU.d("connectService");
        // The client and its callbacks are built once; later starts only call connect on the same
        // object again.
        if (mClient == null) {
            LogU.d("connectService: first ");
            mClient = new TcpClient() {

                @Override
                public void onReceive(SocketTransceiver transceiver, String s) {
                    receiveData(s);
                }//onReceive

                @Override
                public void onDisconnect(SocketTransceiver transceiver) {
                    LogU.d("==socket===onDisconnect====");
                    eventNotify(22, "主动断开");
                    isSocketConnect = false;
                    // With the count already at the limit, the next failed send goes straight to
                    // the disconnect branch and skips the 800 ms retries.
                    mSendFailedNum = MAX_TRY_COUNT;
                }//onDisconnect

                @Override
                public void onConnect(SocketTransceiver transceiver) {
                    // Sending is allowed again on every connect, which undoes stopHeartBeat. Each
                    // connect ends any previous heartbeat thread and starts a new one.
                    mCanSendCmd = true;
                    mTransceiver = transceiver;
                    isSocketConnect = true;
                    if (mHeartThread != null) {
                        mHeartThread.interrupt();
                    }//if
                    mHeartThread = new Thread(runnable);
                    mHeartThread.start();
                }//onConnect

                @Override
                public void onConnectFailed() {
                    LogU.d("=====onConnectFailed=======");
                }//onConnectFailed
            };
        }//if
        mClient.connect(mHostIP, mPort);
    }//connectService

    //线程进行发心跳
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends run asynchronously, so a failure raises the count only after its pool task
                // finishes. An interrupt from a new onConnect ends the sleep and, through the
                // catch, the thread.
                while (mCanSendCmd && mSendFailedNum <= MAX_TRY_COUNT) {//每 2 秒发一次心跳
                    sendMsg();
                    Thread.sleep(2000L);
                }//while
            } catch (InterruptedException e) {
                e.printStackTrace();
            }//catch
        }//run
    };//runnable

    //发送心跳
    public void sendMsg() {
            // Nothing is sent until the first onConnect has stored a transceiver.
            if (mTransceiver != null) {
                ThreadPoolManager.executeTaskInThread(HeartRunnable);
            }//if
    }//sendMsg

    private Runnable HeartRunnable = new Runnable() {
        @Override
        public void run() {
            // Heartbeat is message type 48 with no payload.
            String message = XEMEMessageUtil.FormatSendMsg(48, null);
            Boolean sendSuccess = mTransceiver.send(message);
            if (sendSuccess) {
                mSendFailedNum = 0;
            } else {
                // For example, failures one to four each wait 800 ms and queue another send. The
                // fifth failure disconnects if still connected, waits 5 s and reports event 22.
                // The two-second loop keeps sending alongside these retries.
                if (++mSendFailedNum >= MAX_TRY_COUNT) {
                    if (isSocketConnect) {
                        disconnect();
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    eventNotify(22, "连接超时");
                } else {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendMsg();
                }//if - else
            }//if - else
        }
    };


    //断开socket
    private void disconnect() {

        if (mClient != null) {
            mClient.disconnect();
        }// if

    }// disconnect

    //解析接收到的数据
    private void receiveData(String s) {
        String result = XEMEMessageUtil.parseRevData(s);
        handleHeartMessages(result);
    }//receiveData

    //从心跳数据中获取相机状态
    private void handleHeartMessages(String msg) {
        // The reply is comma separated, and fewer than six fields are ignored. Field 0 holds SD
        // presence, fields 4 and 5 charging and battery as hex, and field 14 SD space.
        String[] mString = msg.split(",");
        int len = 0 ;
        if(mString != null){
            len = mString.length;
        }
        if(len < 6){
            return;
        }//if
        //格式化数据
        try{
            //TF卡是否存在
            if (mString[0].equals("1") && !mStateItem.existSDCard) {//no===>yes
                mStateItem.existSDCard = true;
                eventNotify(17, false);
            } else if (mString[0].equals("0") && mStateItem.existSDCard){//yes===>no
                mStateItem.existSDCard = false;
            }//if - else

            //电池充电状态
            int charge = Integer.parseInt(mString[4], 16);
            if(charge == 1 && !mStateItem.batteryCharging){//no ===> yes
                mStateItem.batteryCharging = true;
                eventNotify(25, mStateItem.batteryCharging);
            }else if(charge == 0 && mStateItem.batteryCharging){//yes ===> no
                mStateItem.batteryCharging = false;
                eventNotify(25, mStateItem.batteryCharging);
            }//if - else

            //电池电量
            int battreyStatus = Integer.parseInt(mString[5], 16);
            if(mStateItem.batteryRemainCapacity != battreyStatus){//update
                mStateItem.batteryRemainCapacity = battreyStatus;
                eventNotify(0,
                        mStateItem.batteryRemainCapacity);
            }//if

            //SD卡空间
            if(len > 14){
                int data = Integer.parseInt(mString[14], 16);
                // For example, 0x200000 is 2097152, which divided by 1048576 gives 2.0. The
                // division is rounded to two decimals.
                double sdCry = Math.round(data / 1048576.0 * 100.0) / 100.0;//除以 1048576，保留两位小数
                // Compares against the stored total capacity, which this class never writes, while
                // the remaining capacity is updated below.
                if(sdCry > 0.2  && mStateItem.sdcardTotalCapacity < 0.2){//no ===> yes
                    eventNotify(17, true);
                }//if

                if(sdCry != mStateItem.sdcardRemainCapacity){
                    mStateItem.sdcardRemainCapacity = sdCry;
                    eventNotify(26,
                            mStateItem.sdcardRemainCapacity);
                }//if
            }//if

        }catch (Exception e){
            e.printStackTrace();
        }//try - catch
    }//handleHeartMessages

    //sdk 事件监听
    private int[] aICatchEventID = {
            36,
            74,
            65,
            14081,
            19,
            17,
            96,

            82,
            35,
            33,
            34,
            80,
            81,
    };


    private void deleteEventListener(){
        // Does nothing if listeners were never added; the SbcEvent instance is kept, so a later
        // start reuses it.
        if(sdkEvent == null){
            return;
        }//if
        try {
            for (int i = 0; i < aICatchEventID.length; i++) {
                sdkEvent.delEventListener(aICatchEventID[i]);
            }//for
        } catch (Exception e) {
            e.printStackTrace();
        }//try - catch
    }//deleteEventListener


    private void addEventListener() {
        if (sdkEvent == null) {
            // SbcEvent delivers SDK events as messages to mHandler below.
            sdkEvent = new SbcEvent(mAction, mHandler);
        }//if
        try {
            for (int i = 0; i < aICatchEventID.length; i++) {
                // Registers each listed id; an exception stops registering the ids after it.
                sdkEvent.addEventListener(aICatchEventID[i]);
            }//for
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** SDK 事件 */
    private SbcEvent sdkEvent = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs Heartbeat, so
     * construction needs a thread with a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Most codes are forwarded as the same event id with an empty string or a fixed
            // boolean; code 8 becomes event 22, and code 10 is only logged.
            switch (msg.what) {
                case 1:
                    eventNotify(1, "");
                    break;
                case 3:
                    eventNotify(3, "");
                    break;
                case 4:
                    eventNotify(4, true);
                    break;
                case 5://视频关闭
                    LogU.d("EVENT_VIDEO_OFF");
                    eventNotify(5, "");
                    break;
                case 6:
                    eventNotify(6, "");
                    break;
                case 8://连接失败
                    LogU.d("SbcEvent- EVENT_CONNECTION_FAILURE");
                    eventNotify(22, "主动断开");
                break;
                case 9:
                    eventNotify(9, "");
                    break;
                case 10:
                    LogU.d("SbcEvent.EVENT_SERVER_STREAM_ERROR");
                break;
                case 16:
                    eventNotify(16, true);
                break;
                case 17:
                    eventNotify(17, false);
                break;
                case 18://相机状态改变
                    //只记录 0~2 的相机状态
                    if(msg.arg1 <= 2){
                        mStateItem.cameraPose = msg.arg1;
                    }//if
                    eventNotify(18, msg.arg1);
                    break;
                default:
                    break;
            }//switch
        }//handleMessage
    };//mHandler

    /**
     *  事件通知
     * @param eventId
     * @param object
     */
    private void eventNotify(int eventId, Object object ){
        // Runs on whichever thread raised the event: pool, sender, handler or socket callback
        // thread.
        mEventCallBack.eventNotify(eventId, object);
    }//eventNotify
}//Heartbeat

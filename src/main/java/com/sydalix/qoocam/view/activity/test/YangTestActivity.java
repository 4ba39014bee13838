/*
 * Test console for a connected camera: it reads and writes camera properties by hexadecimal ID,
 * shows heartbeat messages and displays SDK events. onCreate binds views, gets the shared
 * CameraMessenger, creates an SDKEvent that reports to mHandler, then wires the buttons. Each
 * onResume connects to the camera and, on success, registers event IDs with SDKEvent; onPause
 * removes them. Events arrive in mHandler and heartbeat data in the listener registered in
 * onResume, and both are written to text views with a timestamp prefix.
 */
package com.sydalix.qoocam.view.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotix.sbcapp.AppDialog.AppToast;
import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.CameraMessenger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YangTestActivity extends Activity {
    private final String TAG = "YangTestActivity";

    /**
     * Shared singleton used by both property buttons.
     */
    private CameraProperties cameraProperties = CameraProperties.getInstance();

    private Button btnConnect = null;
    private Button btnGet = null;
    private CameraMessenger mCameraMessenger = null;
    /**
     * Created in initData with mHandler, so the events it delivers arrive as Messages in
     * handleMessage; it must exist before onResume registers listeners.
     */
    private SDKEvent sdkEvent;

    private EditText setID = null;
    private EditText setValue = null;
    private EditText getID = null;

    private Button btnSetMsg = null;
    private Button btnGetMsg = null;
    private TextView txtGetMsg = null;

    private TextView txtMsgListen = null;
    private TextView txtMsgHeart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_yangzhipeng);

        // Order matters: setListener uses the views bound in initView, and onResume needs the
        // messenger and SDKEvent from initData.
        initView();

        initData();

        setListener();
    }


    private void initView() {
        setID = (EditText) findViewById(R.id.set_id);
        setValue = (EditText) findViewById(R.id.set_value);
        getID = (EditText) findViewById(R.id.get_id);

        btnSetMsg = (Button) findViewById(R.id.btn_set_mes);
        btnGetMsg = (Button) findViewById(R.id.btn_get_mes);

        txtGetMsg = (TextView) findViewById(R.id.tx_msg_get);

        txtMsgListen = (TextView) findViewById(R.id.msg_listen);

        txtMsgHeart = (TextView) findViewById(R.id.heart_msg);

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnGet = (Button) findViewById(R.id.btn_get);
    }

    private void initData() {
        mCameraMessenger = CameraMessenger.getInstance();
        sdkEvent = new SDKEvent(mHandler);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. A callback type of 0 counts as success, and only then are events
        // added, so a failed connect leaves none registered.
        CameraConnect.getInstance().ConnectCamera(new CameraConnect.CallBack() {
            @Override
            public void handleMsg(int type, String sessionID) {
                if (type == 0) {
                    Log.d(TAG, "connect success ");
                    addEventListener();
                } else {
                    Log.e(TAG, "connect failed");
                }

            }
        });

        // A new heartbeat listener is registered on every resume.
        mCameraMessenger.registerHeartbeatListener(new CameraMessenger.HeartbeatListener() {
            String msg = null;

            @Override
            public void received(String data) {
                // The data is stored in a field so the runnable can read it; the text view is
                // updated through runOnUiThread.
                msg = data;
                YangTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtMsgHeart.setText(getCurrentTime() + " " + msg);
                    }
                });
            }

            @Override
            public void disConnected() {
                YangTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtMsgHeart.setText(getCurrentTime() + " 相机失联");
                    }
                });
            }

            @Override
            public void onSDRemainChange(Float value){

            }

            @Override
            public void onBatteryLeaveChange(int value){

            }

            @Override
            public void onSDCardStatusChange(Boolean status){

            }

            @Override
            public void onBatteryStatusChange(Boolean isCritical){

            }
        });
    }

    @Override
    protected void onPause() {
        // Event listeners are removed before the superclass pause runs.
        deleteEventListener();
        super.onPause();
    }

    private void setListener() {
        btnSetMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textID = setID.getText().toString();
                LogU.d("TextID: " + textID);
                // ID is parsed as hexadecimal, so "d801" gives 55297; an empty or non-hex entry
                // is ignored.
                int id;
                try {
                    id = Integer.parseInt(textID, 16);
                } catch (NumberFormatException e) {
                    return;
                }

                String value = setValue.getText().toString();
                LogU.d("btnSetMsg: " + id);
                // The raw text is sent as the value with no parsing; only the ID is converted.
                cameraProperties.setStringPropertyValue(id, value);
            }
        });

        btnGetMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textID = getID.getText().toString();
                // Same hex parsing as the set button, with the same handling of empty or bad input.
                int id;
                try {
                    id = Integer.parseInt(textID, 16);
                } catch (NumberFormatException e) {
                    return;
                }
                LogU.d("btnGetMsg: " + id);
                // Reads the current value for that ID; the same string is logged and shown.
                String getValue = cameraProperties.getCurrentStringPropertyValue(id);
                LogU.d("getValue: " + getValue);
                txtGetMsg.setText(getValue);

            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("btnConnect: ");
                // Reconnects by tearing down the messenger link first, then starting the service
                // again.
                mCameraMessenger.disconnect();
                mCameraMessenger.connectService();

            }
        });
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("btnGet: ");
                mCameraMessenger.sendMsg();

            }
        });
    }


    /**
     * Removes the custom event and the event IDs. An exception is only printed, and any removals
     * after the failing call are skipped.
     */
    private void deleteEventListener() {
        try {
            sdkEvent.delCustomizeEventListener(14081);

            sdkEvent.delEventListener(19);
            sdkEvent.delEventListener(96);
            sdkEvent.delEventListener(36);
            sdkEvent.delEventListener(82);
            sdkEvent.delEventListener(35);
            sdkEvent.delEventListener(33);
            sdkEvent.delEventListener(34);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only after a successful connect. Registers the custom event first, then the standard
     * IDs; an exception stops the remaining registrations and is only printed.
     */
    private void addEventListener() {
        try {
            sdkEvent.addCustomizeEvent(14081);
            sdkEvent.addEventListener(17);
            sdkEvent.addEventListener(19);
            sdkEvent.addEventListener(96);
            sdkEvent.addEventListener(36);
            sdkEvent.addEventListener(82);
            sdkEvent.addEventListener(35);
            sdkEvent.addEventListener(33);
            sdkEvent.addEventListener(34);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showToast(String msg) {
        AppToast.show(YangTestActivity.this, msg, Toast.LENGTH_LONG);
    }

    /**
     * 回传消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int eventType = msg.what;
            switch (eventType) {
                case 4: // SD card full
                    LogU.i("SDKEvent.EVENT_SD_CARD_FULL: " + msg.arg1);
                    txtMsgListen.setText(getCurrentTime() + "SD卡FULL反馈：" + msg.arg1);
                    break;
                case 18: // firmware update check
                    LogU.i("SDKEvent.EVENT_FW_UPDATE_CHECK: " + msg.arg1);

                    txtMsgListen.setText(getCurrentTime() + "姿态改变反馈：" + msg.arg1);
                    break;
                case 17: // SD card inserted
                    LogU.i("SDKEvent.EVENT_SDCARD_INSERT: " + msg.arg1);

                    txtMsgListen.setText(getCurrentTime() + "SD卡插入反馈：" + msg.arg1);
                    break;
                case 16: // SD card removed
                    LogU.i("SDKEvent.EVENT_SDCARD_REMOVED: " + msg.arg1);

                    txtMsgListen.setText(getCurrentTime() + "SD卡拔出反馈：" + msg.arg1);
                    break;


                case 6: // recording started
                    LogU.d("EVENT_VIDEO_ON");

                    txtMsgListen.setText(getCurrentTime() + "开始录像：" + msg.arg1);
                    break;
                case 5: // recording stopped
                    LogU.d("EVENT_VIDEO_OFF");

                    txtMsgListen.setText(getCurrentTime() + "结束录像：" + msg.arg1);
                    break;
            }
        }
    };


    /**
     * Formats the current wall-clock time in 24-hour hours, minutes and seconds followed by four
     * dashes, for example 14:05:09----, as a prefix for status text.
     */
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss----");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = sdf.format(curDate);
        return str;
    }


}

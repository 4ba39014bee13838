/*
 * Provides a test screen that connects to the camera and then writes or reads camera properties by
 * numeric code. The connect button goes through CameraConnect, and its callback reports the
 * outcome. The other buttons act on CameraProperties, so the on-screen messages expect a
 * successful connect first. The command buttons turn the hex text in the edit field into a code
 * with str2hex and pass it to an AsyncTask. Each task does the property call in doInBackground and
 * writes the outcome to the shared status TextView in onPostExecute.
 */
package com.sydalix.qoocam.view.activity.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.CameraConnect;

public class BurnActivity extends Activity {

    private final String TAG = "BurnActivity";

    /**
     * Status view shared by every click handler and both tasks; it is assigned in onCreate before
     * any listener can fire.
     */
    private TextView textView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn);
        textView = (TextView) findViewById(R.id.text_info);

        Button btnConnect = (Button) findViewById(R.id.btn_connect_cam);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraConnect.getInstance().ConnectCamera(new CameraConnect.CallBack() {
                    @Override
                    public void handleMsg(int code, String err) {
                        // A code of 0 is the only success case; any other code is shown as a
                        // failure and asks the user to reconnect.
                        if (code == 0) {
                            Log.d(TAG, "connect success ");
                            textView.setText("connect success, click 'SET LENS PARAMS' Button");
                        } else {
                            Log.e(TAG, "connect failed");
                            textView.setText("connect failed, reconnect please!");
                        }
                    }
                });
            }
        });

        Button btnSetLens = (Button) findViewById(R.id.btn_set_lens_params);
        btnSetLens.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the command buttons, this call runs directly on the UI thread with a
                // constant code rather than a parsed one.
                boolean res = CameraProperties.getInstance().setStringPropertyValue(55298, "3");
                Log.d(TAG, "set lens 1   " + res);
                if (res)
                    textView.setText("set success");
                else
                    textView.setText("set failed, promise connect success!");
            }
        });

        // Declared final so the anonymous listeners can capture it; its text is read again at each
        // click, so the code used is whatever is typed at that moment.
        final EditText mEdit = (EditText) findViewById(R.id.edit_cmd);
        mEdit.setText("D809");
        Button btnSetcmd = (Button) findViewById(R.id.btn_set_cmd);
        btnSetcmd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "edit string " + mEdit.getText().toString());
                int x = str2hex(mEdit.getText().toString());
                new SetCmdAsyncTask().execute(x);
            }
        });

        Button btnGetcmd = (Button) findViewById(R.id.btn_get_cmd);
        btnGetcmd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int x = str2hex(mEdit.getText().toString());
                new GetCmdAsyncTask().execute(x);
            }
        });
    }

    /**
     * Writes the string "3" to the property whose code is the first parameter, then reports true
     * or false in the status view.
     */
    private class SetCmdAsyncTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            Integer p = params[0];
            return CameraProperties.getInstance().setStringPropertyValue(p, "3");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result)
                textView.setText("set success");
            else
                textView.setText("set failed");
        }
    }

    /**
     * Reads the current string value of the property given by the first parameter; a null result
     * is treated as failure.
     */
    private class GetCmdAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            Integer p = params[0];
            return CameraProperties.getInstance().getCurrentStringPropertyValue(p);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                textView.setText(result);
            else
                textView.setText("set failed");
        }
    }

    // Parses a hexadecimal string (without prefix) into an int property code
    private int str2hex(String str) {
        // A null or empty string skips the loop and yields 0.
        int ret = 0;
        if (str != null && str.length() > 0) {
            int i = 0;
            while (i < str.length()) {
                int x = Character.digit(str.charAt(i), 16);

                Log.d(TAG, "hex " + x + " i " + i);
                // Shifts the total one hex digit left before adding the next digit, so "1A" gives
                // 1, then 1*16+10 = 26.
                ret *= 16;
                ret += x;
                i++;
            }
            Log.d(TAG, "ret " + ret);
        }
        return ret;
    }

}

/*
 * Shows a dialog without a title that asks for the Wi-Fi password of the network whose SSID is
 * passed to newInstance and shown as the title. The connect button is enabled only while the text
 * is at least 8 characters long. Pressing it dismisses the dialog and posts the password as a
 * Message (what 2, arg1 2) to the Handler given through setHandler. The cancel button only
 * dismisses.
 */
package com.sydalix.qoocam.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class Wifipasswdinputfrag extends DialogFragment {

    private Handler mHandler;

    private EditText mEtPasswd;

    private Button mBtnConnect;

    public Wifipasswdinputfrag() {
    }

    /**
     * Each call builds a new fragment. The SSID travels in the arguments Bundle, so it is still
     * there if the system recreates the fragment.
     */
    public static Wifipasswdinputfrag newInstance(String ssid) {
        Wifipasswdinputfrag singleton = new Wifipasswdinputfrag();
        //参数通过bundle传入
        Bundle bundle = new Bundle();
        bundle.putString("SSID", ssid);
        singleton.setArguments(bundle);
        return singleton;
    }

    /**
     * The Handler is kept only in a field, not in the arguments; when it is null, connect just
     * closes the dialog.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //设置无标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击周围的空间是否取消dialog
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wifi_passwd_link, container, false);
        Bundle b = getArguments();
        TextView tvDialogTitle = (TextView) root.findViewById(R.id.tvDialogTitle);
        mEtPasswd = (EditText) root.findViewById(R.id.etPasswd);
        Button ibUndo = (Button) root.findViewById(R.id.ibUndo);
        mBtnConnect = (Button) root.findViewById(R.id.ibConnect);


        ibUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mEtPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Eight characters is the WPA passphrase minimum: "abcdefg" (7) disables connect,
                // "abcdefgh" (8) enables it. Until the first edit the button keeps whatever state
                // the layout gives it.
                if (s.length() < 8) {
                    mBtnConnect.setEnabled(false);
                } else {
                    mBtnConnect.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mHandler == null) {
                    return;
                } else {
                    Message m = mHandler.obtainMessage();
                    m.what = 2;
                    m.arg1 = 2;
                    // The receiver finds the typed password as a String in obj.
                    m.obj = mEtPasswd.getText().toString();
                    mHandler.sendMessage(m);
                }
            }
        });
        //设标题
        tvDialogTitle.setText(b.getString("SSID"));
        return root;
    }
}

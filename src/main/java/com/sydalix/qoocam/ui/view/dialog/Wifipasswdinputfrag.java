/*
 * Asks for a Wi-Fi password for the network named in the arguments and hands it to a
 * caller-supplied Handler. newInstance stores the network name under the "SSID" key, and
 * onCreateView shows it as the title. The Connect button is enabled only once the input reaches 8
 * characters. Connect dismisses the fragment and posts a Message carrying the password string;
 * Cancel only dismisses.
 */
package com.sydalix.qoocam.ui.view.dialog;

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
    private EditText mEtPasswd;
    private Button mBtnConnect;
    private Handler mHandler;

    public Wifipasswdinputfrag() {
    }

    /**
     * The title lives in the arguments bundle, which the framework keeps when it re-creates the
     * fragment. mHandler is a plain field, so setHandler has to be called on each new instance.
     */
    public static Wifipasswdinputfrag newInstance(String title) {
        Wifipasswdinputfrag frag = new Wifipasswdinputfrag();
        Bundle args = new Bundle();
        args.putString("SSID", title);
        frag.setArguments(args);
        return frag;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title bar; the layout's own title view shows the network name
        // instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_passwd_link, container, false);
        Bundle args = getArguments();
        TextView tvTitle = view.findViewById(R.id.tvDialogTitle);
        mEtPasswd = view.findViewById(R.id.etPasswd);
        Button ibCancel = view.findViewById(R.id.ibUndo);
        mBtnConnect = view.findViewById(R.id.ibConnect);
        ibCancel.setOnClickListener(v -> dismiss());
        mEtPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every edit, including deletions. For example, 7 characters
                // keeps Connect disabled and 8 enables it.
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
        mBtnConnect.setOnClickListener(v -> {
            // The fragment dismisses even when no handler was set, in which case the password is
            // dropped.
            dismiss();
            if (mHandler == null) {
                return;
            }

            final Message msg = mHandler.obtainMessage();
            // Receivers recognise this message by what 2 and arg1 2; obj holds the password as a
            // String.
            msg.what = 2;
            msg.arg1 = 2;
            msg.obj = mEtPasswd.getText().toString();
            mHandler.sendMessage(msg);
        });

        // Needs the bundle from newInstance; a fragment made with the bare constructor has null
        // args, and this line then throws.
        String title = args.getString("SSID");
        tvTitle.setText(title);
        return view;
    }
}

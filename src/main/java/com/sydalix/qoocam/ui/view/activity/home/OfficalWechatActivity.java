/*
 * Shows a fixed layout whose only behavior is a back button that closes the screen, setting no
 * result for the caller.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.sydalix.qoocam.R;

public class OfficalWechatActivity extends Activity {

    private Button mbtnBack=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offical_wechat_layout);

        mbtnBack = findViewById(R.id.offical_wechat_back);
        mbtnBack.setOnClickListener(view -> {
            finish();
        });
    }
}

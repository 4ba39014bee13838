/*
 * Displays either the user agreement or the privacy policy from one bundled HTML page inside a
 * WebView. onCreate sets the layout and a white status bar, looks up the views, wires the back
 * button, and only then configures and loads the WebView. The intent extra and the device language
 * choose the page, and both are encoded into the query string of the same asset URL. Back walks
 * the WebView's history before it closes the activity.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

/**
 * Privacy agreement page<BR>
 * 用户协议或隐私政策界面<BR>
 *
 */
public class PrivacyActivity extends Activity {

    /**
     * Log tag
     */
    private static final String TAG = PrivacyActivity.class.getCanonicalName();
    /**
     * Key identifier that points to the privacy policy or user agreement page
     * when jumping from another activity
     */
    public static final String PRIVACY_AGREEMENT = "privacy_agreement";
    /**
     * Users agreement identification from another activity intent
     */
    public static final int USER_AGREEMENT = 100;
    /**
     * Privacy policy identification from another activity intent
     */
    public static final int PRIVACY_POLICY = 101;


    private Button mBtnTitleBack = null;
    private TextView mTvTitleValue = null;

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_privacy_agreement);
        Util.changeStatusBar(this, android.R.color.white, true);
        initView();
        setListener();
        initWebView();
    }


    private void initView() {
        mBtnTitleBack = findViewById(R.id.set_title_back);
        mTvTitleValue = findViewById(R.id.set_title_value);
        // The title text is the same for both page types; only the loaded tab differs.
        mTvTitleValue.setText(R.string.str_privacy_service);
        webView = findViewById(R.id.webView);
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once a page finishes loading, the WebView is animated to full opacity, so any
                // lower starting alpha keeps a half-rendered page out of sight.
                webView.animate().alpha(1).start();
            }
        });

        // JavaScript is enabled before any URL is loaded; if no settings object is returned, the
        // page loads without it.
        if(webView.getSettings() != null)
            webView.getSettings().setJavaScriptEnabled(true);

        // A missing extra defaults to USER_AGREEMENT (tab=1). Any other value, not only
        // PRIVACY_POLICY, takes the else branch and loads tab=2; for example, 101 on a non-Chinese
        // device loads language=en&tab=2.
        int type = getIntent().getIntExtra(PRIVACY_AGREEMENT,USER_AGREEMENT);

        if(type == USER_AGREEMENT)
        {
            if(Util.isChineseEnvironment())
            {
                webView.loadUrl("file:///android_asset/privacy_policy/index.html?language=zh&tab=1");
            }
            else
            {
                webView.loadUrl("file:///android_asset/privacy_policy/index.html?language=en&tab=1");
            }
        }
        else
        {
            if(Util.isChineseEnvironment())
            {
                webView.loadUrl("file:///android_asset/privacy_policy/index.html?language=zh&tab=2");
            }
            else
            {
                webView.loadUrl("file:///android_asset/privacy_policy/index.html?language=en&tab=2");
            }
        }

    }

    private void setListener() {
        mBtnTitleBack.setOnClickListener(view -> {
            // If the user followed a link inside the page, back first returns to the earlier page;
            // the activity closes only when the WebView has no history left.
            if(webView.canGoBack())
                webView.goBack();
            else
                finish();
        });
    }


}

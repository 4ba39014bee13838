/*
 * Connection guide with two tabs, Wi-Fi and USB, each backed by a fixed inflated page in a
 * ViewPager. Selecting a tab jumps the pager to the page at the same index without animation. The
 * back button and the right-hand button behave the same way. When the screen was started with
 * FORM_GUIDE true, they open SelectWifiActivity before finishing; otherwise they only finish.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

import java.util.ArrayList;
import java.util.List;

public class ConnectUnicornGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_unicorn_connect);
        initView();
        initData();
        setListener();
    }

    private static final String TAG_WIFI = "wifi";
    private static final String TAG_USB = "usb";
    /**
     * Boolean intent extra key; when it is true, leaving this screen opens SelectWifiActivity
     * instead of only returning.
     */
    public static final String FORM_GUIDE = "FORM_GUIDE";
    private Button mBtnBack = null;
    private TextView mTvHeadText = null;
    private Button mBtnRight = null;
    private TabLayout mTabLayout = null;
    private ViewPager mViewPager = null;
    private List<View> mListPagerView = null;
    /**
     * These fields sit below onCreate but are initialized at construction, before onCreate calls
     * initView.
     */
    private boolean mFormGuide = false;

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvHeadText = (TextView) findViewById(R.id.text_header_title);
        mBtnRight = (Button) findViewById(R.id.btn_right);
        mTabLayout = (TabLayout) findViewById(R.id.unicorn_connect_tab);
        mViewPager = (ViewPager) findViewById(R.id.unicorn_guide_viewpager);
    }

    private void initData() {
        mBtnRight.setText(R.string.str_completed);
        Intent intent = getIntent();
        // A missing extra reads as false.
        mFormGuide = intent.getBooleanExtra(FORM_GUIDE, false);
        mTvHeadText.setText(R.string.connect_cam);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setSelectedTabIndicatorHeight(Util.dp2px(1.5f));
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.xeme_green_light));
        ViewCompat.setElevation(mTabLayout, 10);

        TabLayout.Tab tabWifi = mTabLayout.newTab();
        tabWifi.setText(R.string.wifi_connect);
        tabWifi.setTag(TAG_WIFI);

        TabLayout.Tab tabUsb = mTabLayout.newTab();
        tabUsb.setText(R.string.usb_connect_mode);
        tabUsb.setTag(TAG_USB);
        // The Wi-Fi tab is added first, so it sits at position 0, matching the Wi-Fi page at pager
        // index 0.
        tabWifi.select();
        mTabLayout.addTab(tabWifi);
        mTabLayout.addTab(tabUsb);

        View wifiItemView = LayoutInflater.from(this).inflate(R.layout.unicorn_wifi_connect, null);
        View usbItemView = LayoutInflater.from(this).inflate(R.layout.unicorn_usb_connect, null);
        mListPagerView = new ArrayList<>();
        // Page order must match tab order, because the tab listener uses the tab position as the
        // pager index.
        mListPagerView.add(wifiItemView);
        mListPagerView.add(usbItemView);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListPagerView.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same prebuilt view is added each time and returned as the page key, which is
                // why isViewFromObject compares by identity.
                container.addView(mListPagerView.get(position));
                return mListPagerView.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view is removed from the container but kept in the list, so it can be added
                // again when the page comes back.
                container.removeView(mListPagerView.get(position));
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        // Added after the tabs, so the initial selection does not trigger it; the pager starts at
        // index 0 anyway.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false jumps straight to the page without the smooth-scroll animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setListener() {
        // The back and right-hand buttons share the same logic and differ only in which view they
        // are attached to.
        mBtnBack.setOnClickListener(v -> {
            if (mFormGuide) {
                startActivity(new Intent(this, SelectWifiActivity.class));
                finish();
            } else {
                finish();
            }
        });
        mBtnRight.setOnClickListener(v -> {
            if (mFormGuide) {
                startActivity(new Intent(this, SelectWifiActivity.class));
                finish();
            } else {
                finish();
            }
        });
    }
}

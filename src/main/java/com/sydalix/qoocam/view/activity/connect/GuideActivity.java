/*
 * Shows a swipeable intro of four fragments in a ViewPager: three GuideVideoFragment pages built
 * with the arguments 1, 0 and 2, then a GuidePhotoFragment. Three indicator dots follow the first
 * three pages. The page-change listener marks the matching dot as selected and hides the whole row
 * of dots on the fourth page.
 */
package com.sydalix.qoocam.view.activity.connect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.view.adapter.GuideFragmentPagerAdapter;
import com.sydalix.qoocam.view.fragment.GuidePhotoFragment;
import com.sydalix.qoocam.view.fragment.GuideVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    /**
     * Pager positions, counted from 0, as onPageSelected receives them.
     */
    private static final int PAGE_ONE = 0;
    private static final int PAGE_TWO = 1;
    private static final int PAGE_THREE = 2;
    private static final int PAGE_FOUR = 3;

    GuideVideoFragment Pager1 = null;
    GuideVideoFragment Pager2 = null;
    GuideVideoFragment Pager3 = null;
    GuidePhotoFragment Pager4 = null;

    private ViewPager mViewPager = null;
    private LinearLayout mPoints = null;
    private ImageView mPager1Point = null;
    private ImageView mPager2Point = null;
    private ImageView mPager3Point = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initView();
        initData();
        setlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //控件初始化
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mPoints = (LinearLayout) findViewById(R.id.icon_points);
        mPager1Point = (ImageView) findViewById(R.id.icon_guide_page_1);
        mPager2Point = (ImageView) findViewById(R.id.icon_guide_page_2);
        mPager3Point = (ImageView) findViewById(R.id.icon_guide_page_3);
        // The first dot is selected here because the page-change listener is attached only after
        // the first page is set, so no callback marks it.
        mPager1Point.setSelected(true);
    }
    //数据处理:将数据放入页面中
    private void initData() {
        Pager1 = GuideVideoFragment.newInstance(1);
        Pager2 = GuideVideoFragment.newInstance(0);
        Pager3 = GuideVideoFragment.newInstance(2);
        Pager4 = new GuidePhotoFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(Pager1);
        fragments.add(Pager2);
        fragments.add(Pager3);
        fragments.add(Pager4);
        // With four pages, a limit of 3 keeps every page alive: from page 0, pages 1 to 3 all lie
        // within 3 of it, so swiping back and forth does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);

    }

    //页面切换时更新指示点
    private void setlistener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int CurrentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case PAGE_ONE:
                        mPoints.setVisibility(View.VISIBLE);
                        mPager1Point.setSelected(true);
                        mPager2Point.setSelected(false);
                        mPager3Point.setSelected(false);
                        break;
                    case PAGE_TWO:
                        mPoints.setVisibility(View.VISIBLE);
                        mPager1Point.setSelected(false);
                        mPager2Point.setSelected(true);
                        mPager3Point.setSelected(false);
                        break;
                    case PAGE_THREE:
                        mPoints.setVisibility(View.VISIBLE);
                        mPager1Point.setSelected(false);
                        mPager2Point.setSelected(false);
                        mPager3Point.setSelected(true);
                        break;
                    // INVISIBLE keeps the row's space in the layout, and the dot selection is left
                    // as it was. Swiping back to the third page makes the row visible again and
                    // reselects the third dot.
                    case PAGE_FOUR:
                        mPoints.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}

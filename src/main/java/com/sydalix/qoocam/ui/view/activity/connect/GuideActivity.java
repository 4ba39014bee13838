/*
 * An onboarding pager of eight fragments: six feature videos, then a camera-selection page, then a
 * photo guide. The page constants serve both as pager indices and as the argument given to
 * GuideVideoFragment.newInstance. Six indicator dots track only the six video pages. The
 * experience button jumps to camera selection. Once that page is selected, the dots and the button
 * are hidden and swiping is blocked. The camera choice is stored in GlobalSetting. Type 2 leaves
 * for TemplateActivity, and any other type advances to the photo guide.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.adapter.GuideFragmentPagerAdapter;
import com.sydalix.qoocam.ui.view.fragment.GuidePhotoFragment;
import com.sydalix.qoocam.ui.view.fragment.GuideVideoFragment;
import com.sydalix.qoocam.ui.view.fragment.SelectCameraFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    /**
     * Each constant must equal the position of its fragment in fragmentList in initData;
     * reordering one without the other shows the wrong page.
     */
    private static final int PAGE_ANTI_SHAK = 0;

    private static final int PAGE_4K_120FPS = 1;

    private static final int PAGE_DRONE = 2;

    private static final int PAGE_INVISIBLE_SELFILE = 3;

    private static final int PAGE_SUPERVLOG = 4;

    private static final int PAGE_SMARTCLIP = 5;

    private static final int PAGE_SELECT_CAMERA = 6;

    private static final int PAGE_GUIDE_PHOTO = 7;


    GuideVideoFragment mPagerAntiShak = null;

    GuideVideoFragment mPager4K_120fps = null;

    GuideVideoFragment mPagerDrone = null;

    GuideVideoFragment mPagerInvisibleSelfile = null;

    GuideVideoFragment mPagerSupervlog = null;

    GuideVideoFragment mPagerSmartclip = null;

    SelectCameraFragment mPagerSelectCamera = null;

    GuidePhotoFragment mPagerGuidePhoto = null;

    private ViewPager mViewPager = null;

    private LinearLayout mPoints = null;

    private List<ImageView> mListPagerPoints = null;

    /**
     * 选择相机页面禁止横向翻页；
     */
    private boolean isScroll = true;

    private Button mBtnExperience = null;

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

    /**
     * 初始化组件
     */
    private void initView() {

        mViewPager = findViewById(R.id.guide_viewpager);

        mPoints = findViewById(R.id.icon_points);
        mBtnExperience = findViewById(R.id.btn_experience);
        mListPagerPoints = new ArrayList<>();
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_1));
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_2));
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_3));
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_4));
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_5));
        mListPagerPoints.add((ImageView) findViewById(R.id.icon_guide_page_6));

        // Highlights the first dot before the pager exists, matching the initial item set in
        // initData.
        setSelectedPostion(PAGE_ANTI_SHAK);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        mPagerAntiShak = GuideVideoFragment.newInstance(PAGE_ANTI_SHAK);
        mPager4K_120fps = GuideVideoFragment.newInstance(PAGE_4K_120FPS);
        mPagerDrone = GuideVideoFragment.newInstance(PAGE_DRONE);
        mPagerInvisibleSelfile = GuideVideoFragment.newInstance(PAGE_INVISIBLE_SELFILE);
        mPagerSupervlog = GuideVideoFragment.newInstance(PAGE_SUPERVLOG);
        mPagerSmartclip = GuideVideoFragment.newInstance(PAGE_SMARTCLIP);
        mPagerSelectCamera  = new SelectCameraFragment();
        mPagerGuidePhoto  = new GuidePhotoFragment();
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(mPagerAntiShak);
        fragmentList.add(mPager4K_120fps);
        fragmentList.add(mPagerDrone);
        fragmentList.add(mPagerInvisibleSelfile);
        fragmentList.add(mPagerSupervlog);
        fragmentList.add(mPagerSmartclip);
        fragmentList.add(mPagerSelectCamera);
        fragmentList.add(mPagerGuidePhoto);

        // Keeps up to four pages on each side of the current one alive instead of destroying their
        // fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(PAGE_ANTI_SHAK);

    }


    /**
     * 设置监听
     */
    private void setlistener() {

        mPagerSelectCamera.setSelectCameraCallback(qoocamType -> {

            GlobalSetting.getInstance().setCommonEquipmentType(qoocamType);
            // setCurrentItem still works while swiping is blocked, because the touch listener only
            // stops user gestures.
            if (qoocamType == 2) {
                startActivity(new Intent(this, TemplateActivity.class));
                finish();
            } else {
                mViewPager.setCurrentItem(PAGE_GUIDE_PHOTO);
                if (mPagerGuidePhoto != null) {
                    mPagerGuidePhoto.setCameraBackground();
                }
            }
        });

        // Returning true consumes the touch, so the ViewPager never sees a drag while isScroll is
        // false.
        mViewPager.setOnTouchListener((v, event) -> !isScroll);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                setSelectedPostion(position);

                // Nothing here shows the dots and button again, so they also stay hidden on the
                // photo page that follows.
                if (position == PAGE_SELECT_CAMERA) {
                    mPoints.setVisibility(View.INVISIBLE);
                    mBtnExperience.setVisibility(View.INVISIBLE);
                    isScroll = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mBtnExperience.setOnClickListener(view -> mViewPager.setCurrentItem(PAGE_SELECT_CAMERA));

    }


    /**
     * 设置底部展示的点
     */
    private void setSelectedPostion(int position) {

        // Positions 6 and 7 have no dot. The guard leaves the last highlighted dot unchanged
        // instead of clearing all of them.
        if (position < mListPagerPoints.size()) {

            for (int i = 0; i < mListPagerPoints.size(); i++) {
                ImageView icon = mListPagerPoints.get(i);
                if (i == position) {
                    icon.setSelected(true);
                } else {
                    icon.setSelected(false);
                }
            }
        }
    }


}

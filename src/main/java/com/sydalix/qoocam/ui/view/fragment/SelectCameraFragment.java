/*
 * Lets the user pick a camera model by swiping a pager of four device cards, then reports the
 * chosen device id through ISelectCameraCallback. onCreateView binds the views, fills the device
 * list and pager in initData and then attaches the listeners. Each page change moves the highlight
 * among four dot images. The list order differs from the id values, so a page index is mapped to
 * an id through mListDevices: page 0 reports QOOCAM_EGO_DEVICE, 3.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.GuideViewPagerAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.DeviceBean;
import com.sydalix.qoocam.ui.view.customview.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectCameraFragment extends Fragment {
    /**
     * Ids stored in each DeviceBean and reported to the callback; they do not follow page order.
     */
    private static final int QOOCAM_DEVICE = 0;
    private static final int UNICORN_DEVICE = 1;
    private static final int RHINO_DEVICE = 2;
    private static final int QOOCAM_EGO_DEVICE = 3;

    private View mView;

    private ChildViewPager mViewPager = null;
    private GuideViewPagerAdapter mPagerAdater = null;
    private ImageView mImgPoint1 = null;
    private ImageView mImgPoint2 = null;
    private ImageView mImgPoint3 = null;
    private ImageView mImgPoint4 = null;
    private Button mBtnSelected = null;

    /**
     * Null until setSelectCameraCallback is called; the button does nothing while it is null.
     */
    private ISelectCameraCallback mSelectCameraCallback = null;

    List<DeviceBean> mListDevices = new ArrayList<>();
    /**
     * Starts at QOOCAM_DEVICE and changes only in onPageSelected; the button reads the pager
     * directly.
     */
    private int mCurDeivceId = QOOCAM_DEVICE;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_select_camera, container, false);
        mViewPager = mView.findViewById(R.id.guide_select_media_viewpager);
        mImgPoint1 = mView.findViewById(R.id.icon_guide_page_1);
        mImgPoint2 = mView.findViewById(R.id.icon_guide_page_2);
        mImgPoint3 = mView.findViewById(R.id.icon_guide_page_3);
        mImgPoint4 = mView.findViewById(R.id.icon_guide_page_4);
        mBtnSelected = mView.findViewById(R.id.btn_selected);

        // initData runs before setListener, so no page change is reported for the first page and
        // its dot is set by hand.
        initData();
        setListener();

        return mView;
    }

    private void initData() {
        DeviceBean qoocamInfo = new DeviceBean(R.drawable.logo_qoocam, R.drawable.img_qoocam, QOOCAM_DEVICE);
        DeviceBean unicornInfo = new DeviceBean(R.drawable.logo_8k, R.drawable.img_qoocam_8k, UNICORN_DEVICE);
        DeviceBean rhinoInfo = new DeviceBean(R.drawable.logo_fun, R.drawable.img_qoocam_fun, RHINO_DEVICE);
        DeviceBean egoInfo = new DeviceBean(R.drawable.logo_qoocamego, R.drawable.img_qoocamego, QOOCAM_EGO_DEVICE);
        // Cleared first because onCreateView can run again on the same fragment when its view is
        // recreated, which would otherwise add the four devices twice.
        mListDevices.clear();
        mListDevices.add(egoInfo);
        mListDevices.add(unicornInfo);
        mListDevices.add(rhinoInfo);
        mListDevices.add(qoocamInfo);

        mPagerAdater = new GuideViewPagerAdapter(getContext(), mListDevices);
        mViewPager.setAdapter(mPagerAdater);
        mViewPager.setCurrentItem(0);

        mImgPoint1.setSelected(true);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps any page number onto the list, e.g. page 5 with four devices
                // gives entry 1; the four cases match the four dots, so adding a device needs a
                // new dot and case.
                switch (position % mListDevices.size()) {
                    case 0:
                        mImgPoint1.setSelected(true);
                        mImgPoint2.setSelected(false);
                        mImgPoint3.setSelected(false);
                        mImgPoint4.setSelected(false);
                        break;
                    case 1:
                        mImgPoint1.setSelected(false);
                        mImgPoint2.setSelected(true);
                        mImgPoint3.setSelected(false);
                        mImgPoint4.setSelected(false);
                        break;
                    case 2:
                        mImgPoint1.setSelected(false);
                        mImgPoint2.setSelected(false);
                        mImgPoint3.setSelected(true);
                        mImgPoint4.setSelected(false);
                        break;
                    case 3:
                        mImgPoint1.setSelected(false);
                        mImgPoint2.setSelected(false);
                        mImgPoint3.setSelected(false);
                        mImgPoint4.setSelected(true);
                        break;
                }

                // Looked up through the list, so page 1 gives UNICORN_DEVICE, 1, and page 3 gives
                // QOOCAM_DEVICE, 0.
                mCurDeivceId = mListDevices.get(position % mListDevices.size()).mCameraId;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBtnSelected.setOnClickListener(v -> {
            if (mSelectCameraCallback != null) {
                // Reads the current page rather than mCurDeivceId, with the same modulo, so the
                // reported id is the one for the page shown.
                mSelectCameraCallback.cameraSelected(mListDevices.get(mViewPager.getCurrentItem() % mListDevices.size()).mCameraId);
            }
        });
    }

    /**
     * Must be set before the button is tapped for a choice to be reported.
     */
    public void setSelectCameraCallback(ISelectCameraCallback callback) {
        mSelectCameraCallback = callback;
    }

    public interface ISelectCameraCallback {
        void cameraSelected(int cameraId);
    }
}

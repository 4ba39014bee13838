/*
 * Pages through one view per device in a ViewPager that seems endless. All views are inflated in
 * the constructor. A huge page count, with positions wrapped by modulo, lets swiping continue in
 * either direction over the same views. Pages are never destroyed, so each view is moved between
 * positions rather than rebuilt.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.adapter.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;// 用来装适配器的View
    private List<DeviceBean> mListDevice = null;
    private LayoutInflater layoutInflater;

    public GuideViewPagerAdapter(Context context, List<DeviceBean> data) {
        mViews = new ArrayList<>();
        this.mListDevice = data;
        layoutInflater = LayoutInflater.from(context);
        View item;
        // Needs at least one device, since changePosition takes the page position modulo the view
        // count.
        for (DeviceBean deviceBean : mListDevice) {
            item = layoutInflater.inflate(R.layout.item_camera_device, null);
            ((ImageView) item.findViewById(R.id.device_camera_icon)).setImageResource(deviceBean.mCameraIconResId);
            ((ImageView) item.findViewById(R.id.device_camera_photo)).setImageResource(deviceBean.mCameraPhotoResId);
            mViews.add(item);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 重写该方法，干掉super，因为现在要无限循环，所以不能进行destroy操作了
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //对Viewpager页号求摸取出View，实现循环
        int newPosition = changePosition(position);
        View child = mViews.get(newPosition);
        ViewParent parent = child.getParent();

        if (parent != null) {
            ((ViewGroup) parent).removeView(child);
        }
        container.addView(child);
        return child;
    }

    // 获取当前属于整个ViewPager的第几项
    private int changePosition(int position) {
        // Three views and position 7 give view 1; if the remainder is negative, the size is added
        // back.
        int newPosition = position % mViews.size();
        if (newPosition < 0) {
            newPosition = newPosition + mViews.size();
        }
        return newPosition;
    }

    @Override
    public int getCount() {
        // An effectively unbounded count lets the user keep swiping past the last device back to
        // the first.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity is enough to match a page to
        // its view.
        return arg0 == arg1;
    }

}

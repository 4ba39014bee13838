/*
 * A guide page with two exits: a connect button that opens a connection screen chosen by the
 * equipment type held in GlobalSetting, and a home button that opens TemplateActivity.
 * onCreateView inflates the layout, caches its views and registers the fragment itself as the
 * click listener for both buttons. setCameraBackground swaps the background picture using the same
 * equipment type. Each exit starts the next screen and then finishes the host activity.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.activity.connect.ConnectUnicornGuideActivity;
import com.sydalix.qoocam.ui.view.activity.connect.ConnectionGuideActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;

public class GuidePhotoFragment extends Fragment implements View.OnClickListener {

    private View mView;

    private Button mBtnConnect = null;
    private Button mBtnHome = null;
    private ImageView mImgBackgound = null;
    private ImageView mImgLogo = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.guide_pager_photo, container, false);//关联布局

        mBtnConnect = (Button) mView.findViewById(R.id.btn_connect);
        mBtnHome = (Button) mView.findViewById(R.id.btn_home);
        mImgBackgound = (ImageView) mView.findViewById(R.id.image_backgound);
        mImgLogo = (ImageView) mView.findViewById(R.id.img_logo);

        mBtnConnect.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);

        return mView;
    }

    /**
     * Must run after onCreateView, since mImgBackgound is only assigned there. Type 1 shows bg_8k,
     * type 3 shows qoocamego, and any other value, including 0, falls through to bg_qoocam.
     */
    public void setCameraBackground() {

        if (GlobalSetting.getInstance().getCommonEquipmentType() == 1) {
            mImgBackgound.setBackgroundResource(R.drawable.bg_8k);
        } else if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
            mImgBackgound.setBackgroundResource(R.drawable.qoocamego);
        } else {
            mImgBackgound.setBackgroundResource(R.drawable.bg_qoocam);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                Intent intent;

                // This chain tests types 0 and 3, while setCameraBackground tests 1 and 3, so type
                // 1 and any unknown type both land in the final branch here.
                if (GlobalSetting.getInstance().getCommonEquipmentType() == 0) {
                    intent = new Intent(getActivity(), ConnectionGuideActivity.class);
                } else if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
                    intent = new Intent(getActivity(), SelectWifiActivity.class);
                } else {
                    intent = new Intent(getActivity(), ConnectUnicornGuideActivity.class);
                    // Only this branch adds the FORM_GUIDE extra, so the other two screens receive
                    // no such flag.
                    intent.putExtra("FORM_GUIDE", true);
                }

                startActivity(intent);
                // Finishing the host activity keeps the guide off the back stack, so Back from the
                // next screen does not return here.
                getActivity().finish();

                break;

            case R.id.btn_home:
                intent = new Intent(getActivity(), TemplateActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}

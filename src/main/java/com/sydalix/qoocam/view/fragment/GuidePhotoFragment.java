/*
 * Provides the last guide page, with two buttons: one opens the camera connection guide, the other
 * opens the template home screen. Either way the hosting activity is finished right after, so
 * pressing Back does not return to the guide.
 */
package com.sydalix.qoocam.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.view.activity.connect.ConnectionGuideActivity;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;

public class GuidePhotoFragment extends Fragment implements View.OnClickListener{

    private View mView;
    private Button mBtnConnect = null;
    private Button mBtnHome = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.guide_pager_photo, container, false);

        mBtnConnect = (Button) mView.findViewById(R.id.btn_connect);
        mBtnHome = (Button) mView.findViewById(R.id.btn_home);

        mBtnConnect.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View view) {
        LogU.d();
        // Branches on the clicked view's id; clicks from any other view fall through to default
        // and are ignored.
        switch (view.getId()){
            case R.id.btn_connect:
                startActivity(new Intent(getActivity(), ConnectionGuideActivity.class));
                getActivity().finish();
                break;
            case R.id.btn_home:
                startActivity(new Intent(getActivity(), TemplateActivity.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows a scroll picker of four shooting modes and reports the chosen position to a registered
 * listener. The factory stores the starting position in the arguments, onCreate reads it back, and
 * onCreateView fills the picker, selects that position and hooks up the listener. The picker is
 * created in onCreateView, so setDisallowTouch, setPosition and getPosition work only once the
 * view exists. setDisallowTouch switches the picker's touch state together with its colours and
 * the point image.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.customview.ScrollPickerView;
import com.sydalix.qoocam.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link ShootModeFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class ShootModeFragment extends Fragment {
    private final String TAG = "ShootModeFragment";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Starting picker position read from the arguments; stays 0 when the fragment was created
     * without arguments.
     */
    private int mParam1;

    private OnShootModeListener mListener;
    private StringScrollPicker mStringScrollPicker=null;
    private ImageView mImagePoint = null;

    public ShootModeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ShootModeFragment.
     */
    public static ShootModeFragment newInstance(int param1) {
        // Keeping the value in the argument Bundle rather than a field lets Android hand it back
        // when it recreates the fragment.
        ShootModeFragment fragment = new ShootModeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_shoot_mode, container, false);
        mStringScrollPicker = (StringScrollPicker)v.findViewById(R.id.picker_shoot_mode);
        // The order of this list fixes the indexes the listener receives: 0 photo, 1 video, 2
        // time-lapse, 3 DNG8.
        mStringScrollPicker.setData(new ArrayList<String>(Arrays.asList(
                Util.getStringById(R.string.photo_mode), Util.getStringById(R.string.video_mode),
                Util.getStringById(R.string.timelapse_mode),
                Util.getStringById(R.string.dng8_mode))));

        mImagePoint = (ImageView)v.findViewById(R.id.point);

        // Set after setData so the position refers to the list just loaded; a position past index
        // 3 has no matching entry.
        mStringScrollPicker.setSelectedPosition(mParam1);
        mStringScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position, boolean isClick) {
                Log.d(TAG, "mStringScrollPicker onSelected position= " + position);
                // Selections made before setListener is called are only logged.
                if (mListener != null) {
                    mListener.onShootModeChanged(position, isClick);
                }
            }
        });
        // The picker starts with touch blocked until a caller enables it through setDisallowTouch.
        mStringScrollPicker.setDisallowTouch(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setListener(OnShootModeListener listener){
        mListener = listener;
    }

    /**
     * While TemplateSampleManager reports isToShoot, both flags are forced to true, so the picker
     * is blocked and greyed whatever the caller passed. Otherwise disallow is unboxed and must be
     * non-null, and isDisable is read only when disallow is true.
     */
    public void setDisallowTouch(Boolean disallow, Boolean isDisable){
        if(TemplateSampleManager.getInstance().isToShoot()){  // press to shoot
            disallow = true;
            isDisable = true;
        }
        mStringScrollPicker.setDisallowTouch(disallow);
        if(disallow){
            if(isDisable) {
                mStringScrollPicker.setColor(getResources().getColor(R.color.disallow_touch_color)
                        , getResources().getColor(R.color.disallow_touch_color));
                mImagePoint.setImageResource(R.drawable.pic_point_dis);
            }else{
                // Blocked but not disabled: both colours are set to -1 and the point image is left
                // unchanged.
                mStringScrollPicker.setColor(-1, -1);
            }
        }else{
            // Enabled: the first colour becomes the light green and the point shows its selected
            // image.
            mStringScrollPicker.setColor(getResources().getColor(R.color.xeme_green_light), -1);
            mImagePoint.setImageResource(R.drawable.pic_point_sel);
        }
    }

    public void setPosition(int pos){
        mStringScrollPicker.setSelectedPosition(pos);
    }

    public int getPosition(){
        return mStringScrollPicker.getSelectedPosition();
    }

    public interface OnShootModeListener {
        public void onShootModeChanged(int index, boolean isClick);
    }

}

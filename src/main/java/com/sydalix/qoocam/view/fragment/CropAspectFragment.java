/*
 * A crop aspect ratio picker with free, 1:1, 16:9 and 4:3 buttons. The initial ratio type comes
 * from the fragment arguments. Button clicks and external calls both pass through setAspectRatio,
 * which stores the type and marks the matching button through setAspectRatioUI. When that
 * succeeds, setAspectRatio reports the type and its numeric ratio to the listener.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

public class CropAspectFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "default_ratio";
    public static final String TAG = "CropAspectFragment";
    /**
     * Holds one of the RATIO_ constants; it survives before the view exists and is applied in
     * onCreateView.
     */
    private int mRatioType;
    private Button mBtnFree = null;
    private Button mBtnAspect1x1 = null;
    private Button mBtnAspect16x9 = null;
    private Button mBtnAspect4x3 = null;

    private IAspectSelectListener mIAspectSelectListener = null;

    public static final int RATIO_FREE = 0;
    public static final int RATIO_1x1 = 1;
    public static final int RATIO_16x9 = 2;
    public static final int RATIO_4x3 = 3;

    /**
     * ratio is width over height, with 0 meaning free cropping.
     */
    public interface IAspectSelectListener{
        void onCropAspectRatioChanged(int type,float ratio);

    }
    /**
     * The ratio type is stored in the arguments and read back in onCreate.
     */
    public static CropAspectFragment newInstance(int ratioType) {
        CropAspectFragment fragment = new CropAspectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, ratioType);
        fragment.setArguments(args);
        return fragment;
    }

    public CropAspectFragment() {
        LogU.d("CropAspectFragment ");
        // Set here so that getInt in onCreate falls back to free when the argument is missing.
        mRatioType = RATIO_FREE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogU.d("onCreate ");
        if (getArguments() != null) {
            mRatioType = getArguments().getInt(ARG_PARAM1, mRatioType);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_mask, container, false);
        // Buttons must be bound first, since setAspectRatioUI returns -1 while any of them is
        // null.
        setAspectRatioView(view);
        LogU.d("onCreateView "+mRatioType+" fragment "+this);
        setAspectRatioUI(mRatioType);

        return view;
    }
    private void setAspectRatioView(View view){
       mBtnFree = (Button)view.findViewById(R.id.btn_free);
       mBtnFree.setOnClickListener(mAspectClickListener);
       mBtnAspect1x1 = (Button)view.findViewById(R.id.btn_aspect_1_1);
       mBtnAspect1x1.setOnClickListener(mAspectClickListener);
       mBtnAspect16x9 = (Button)view.findViewById(R.id.btn_aspect_16_9);
       mBtnAspect16x9.setOnClickListener(mAspectClickListener);
       mBtnAspect4x3 = (Button)view.findViewById(R.id.btn_aspect_4_3);
       mBtnAspect4x3.setOnClickListener(mAspectClickListener);
       // This default is replaced at once by setAspectRatioUI in onCreateView.
       mBtnFree.setSelected(true);
    }
    private View.OnClickListener mAspectClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Any ID not listed falls through to free.
            int key = v.getId();
            switch (key){
                case R.id.btn_aspect_16_9:
                    mRatioType = RATIO_16x9;
                    break;
                case R.id.btn_aspect_4_3:
                    mRatioType = RATIO_4x3;
                    break;
                case R.id.btn_aspect_1_1:
                    mRatioType = RATIO_1x1;
                    break;
                case R.id.btn_free:
                default:
                    mRatioType = RATIO_FREE;
            }
            // Routing through setAspectRatio notifies the listener, unlike the call in
            // onCreateView.
            setAspectRatio(mRatioType);
        }
    };
    /**
     * Clears all four buttons, then selects the one matching type. Returns 16/9 ≈ 1.7777778, 4/3 ≈
     * 1.3333334, 1 for square, 0 for free, or -1 before the views are bound. An unknown type
     * leaves every button cleared and returns 1.0.
     */
    private float setAspectRatioUI(int type) {
        float ratio = 1.0f;
        if(mBtnAspect16x9 != null && mBtnAspect4x3!= null
                && mBtnAspect1x1!= null && mBtnFree != null){
            mBtnAspect16x9.setSelected(false);
            mBtnAspect4x3.setSelected(false);
            mBtnAspect1x1.setSelected(false);
            mBtnFree.setSelected(false);
        }else {
            LogU.e("view not init");
            return -1;
        }

        switch (type){
            case RATIO_16x9:
                ratio = 1.7777778f;
                mBtnAspect16x9.setSelected(true);
                break;
            case RATIO_4x3:
                ratio = 1.3333334f;
                mBtnAspect4x3.setSelected(true);
                break;
            case RATIO_1x1:
                ratio = 1.0f;
                mBtnAspect1x1.setSelected(true);
                break;
            case RATIO_FREE:
                ratio = 0.0f;
                mBtnFree.setSelected(true);
                break;
            default:
        }

        return ratio;
    }
    /**
     * Example: called before onCreateView with RATIO_4x3, the type is stored, setAspectRatioUI
     * returns -1 and no listener call is made. onCreateView later shows 4:3 selected.
     */
    public void setAspectRatio(int type){
        LogU.d("setAspectRatio "+type+" fragment "+this);
        mRatioType = type;
        float ratio = setAspectRatioUI(type);
        // ratio >= 0 skips the -1 that setAspectRatioUI returns before its buttons are bound.
        if(mIAspectSelectListener != null && ratio >= 0){
            mIAspectSelectListener.onCropAspectRatioChanged(type,ratio);
        }
    }
    public void setAspectListener(IAspectSelectListener listener){
        mIAspectSelectListener = listener;
    }
}

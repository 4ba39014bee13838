/*
 * A fragment shows four crop aspect buttons (free, 1:1, 16:9, 4:3), keeps exactly one selected and
 * reports the chosen type and its numeric ratio to one listener. newInstance puts the starting
 * type in the arguments, onCreate reads it and onCreateView applies it once the buttons are bound.
 * Each click maps the button id to a type and goes through setAspectRatio, which stores the type,
 * updates the selection through setAspectRatioUI and then notifies the listener.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class CropAspectFragment extends Fragment {

    public static final String TAG = "CropAspectFragment";
    private static final String ARG_PARAM1 = "default_ratio";


    /**
     * Type codes kept in mRatioType, passed in the arguments bundle and handed to the listener.
     */
    public static final int RATIO_FREE = 0;
    public static final int RATIO_1x1 = 1;
    public static final int RATIO_16x9 = 2;
    public static final int RATIO_4x3 = 3;

    private int mRatioType;
    private Button mBtnFree = null;
    private Button mBtnAspect1x1 = null;
    private Button mBtnAspect16x9 = null;
    private Button mBtnAspect4x3 = null;


    private View.OnClickListener mAspectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sel = v.getId();
            // btn_free shares the default branch, so any id not listed also falls back to free.
            switch (sel) {
                case R.id.btn_free:
                default:
                    mRatioType = RATIO_FREE;
                    break;
                case R.id.btn_aspect_4_3:
                    mRatioType = RATIO_4x3;
                    break;
                case R.id.btn_aspect_1_1:
                    mRatioType = RATIO_1x1;
                    break;
                case R.id.btn_aspect_16_9:
                    mRatioType = RATIO_16x9;
                    break;

            }
            // Clicks go through the same path as calls from outside, so the listener hears about
            // both.
            setAspectRatio(mRatioType);
        }
    };


    private IAspectSelectListener mIAspectSelectListener = null;

    public CropAspectFragment() {
        LogU.d("CropAspectFragment ");
        // Used when no arguments are given, and also the fallback for a missing key in onCreate.
        mRatioType = RATIO_FREE;
    }

    public static CropAspectFragment newInstance(int ratioType) {
        CropAspectFragment fragment = new CropAspectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, ratioType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRatioType = getArguments().getInt(ARG_PARAM1, mRatioType);
        }
        LogU.d("onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_mask, container, false);
        // The buttons must be bound before setAspectRatioUI runs; otherwise it returns -1 and
        // selects nothing.
        setAspectRatioView(view);
        LogU.d("onCreateView " + this.mRatioType+" fragment " + this);
        // Called directly rather than through setAspectRatio, so restoring the starting type never
        // notifies the listener.
        setAspectRatioUI(mRatioType);
        return view;
    }

    private void setAspectRatioView(View v) {
        mBtnFree = (Button) v.findViewById(R.id.btn_free);
        mBtnFree.setOnClickListener(mAspectClickListener);
        mBtnAspect1x1 = (Button) v.findViewById(R.id.btn_aspect_1_1);
        mBtnAspect1x1.setOnClickListener(mAspectClickListener);
        mBtnAspect16x9 = (Button) v.findViewById(R.id.btn_aspect_16_9);
        mBtnAspect16x9.setOnClickListener(mAspectClickListener);
        mBtnAspect4x3 = (Button) v.findViewById(R.id.btn_aspect_4_3);
        mBtnAspect4x3.setOnClickListener(mAspectClickListener);
        // Immediately overwritten by setAspectRatioUI in onCreateView, which selects the stored
        // type.
        mBtnFree.setSelected(true);

    }

    /**
     * Returns width over height for the chosen type: 16:9 gives 16/9 ≈ 1.778, 4:3 ≈ 1.333, 1:1 and
     * unknown types 1.0, free 0.0. It returns -1 when the buttons are not bound yet.
     */
    private float setAspectRatioUI(int ratioType) {

        float ratio = 1.0f;

        if (this.mBtnAspect16x9 == null
                || this.mBtnAspect4x3 == null
                || this.mBtnAspect1x1 == null
                || this.mBtnFree == null) {
            LogU.e("view not init");
            return -1.0f;
        }

        // Clears every button first so only the one chosen below ends up selected.
        this.mBtnAspect16x9.setSelected(false);
        this.mBtnAspect4x3.setSelected(false);
        this.mBtnAspect1x1.setSelected(false);
        this.mBtnFree.setSelected(false);

        switch (ratioType) {
            case RATIO_FREE:
                this.mBtnFree.setSelected(true);
                ratio = 0.0f;
                break;

            case RATIO_1x1:
                this.mBtnAspect1x1.setSelected(true);
                break;
            case RATIO_4x3:
                this.mBtnAspect4x3.setSelected(true);
                ratio = 4.0f / 3;
                break;
            case RATIO_16x9:
                this.mBtnAspect16x9.setSelected(true);
                ratio = 16.0f / 9;
                break;
            default:
                // unknown type: nothing selected, ratio stays 1.0
                break;
        }
        return ratio;
    }

    public void setAspectRatio(int ratioType) {
        LogU.d("setAspectRatio " + ratioType + " fragment " + this);
        this.mRatioType = ratioType;
        float ratio = setAspectRatioUI(ratioType);
        // The ratio >= 0 check drops the -1 result, so a call made before the view exists only
        // stores the type; onCreateView applies it later.
        if (mIAspectSelectListener != null && ratio >= 0.0f) {
            this.mIAspectSelectListener.onCropAspectRatioChanged(ratioType, ratio);
        }
    }

    /**
     * Holds a single listener; a new call replaces the old one and null stops notifications.
     */
    public void setAspectListener(IAspectSelectListener l) {
        this.mIAspectSelectListener = l;
    }

    public interface IAspectSelectListener {
        void onCropAspectRatioChanged(int ratioType, float ratio);

    }
}

/*
 * A media playback control bar fragment that exposes play, download, edit and delete buttons, a
 * seek bar and two time labels to its subclasses. Subclasses supply the layout and must call
 * initView(View) to bind the widgets. Button clicks are forwarded to an
 * OnFragmentInteractionListener. The host then drives the display through the public setters and
 * through initView(int, ...), which shows or hides buttons by download state, media type and
 * warping string.
 */
package com.sydalix.qoocam.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BaseMediaControlsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BaseMediaControlsFragment extends Fragment implements View.OnClickListener{
    /**
     * Receives all four button clicks; onClick calls it without a null check, so it must be set
     * before any button can be pressed, and onDetach clears it.
     */
    private OnFragmentInteractionListener mOnClickListener;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private int mOrientation = 0;
    /**
     * Held so a listener given before the views exist can still be attached later in
     * initView(View).
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = null;

    protected Button btnPlay = null;
    protected Button btnDownload = null;
    protected Button btnEdit = null ;
    protected Button btnDelete = null;
    protected LinearLayout mLayoutControlbar = null;
    protected TextView mTextCurrentTime = null;
    protected TextView mTextDurationTime = null;
    protected SeekBar mSeekBar = null;
    /**
     * Download state codes accepted by initView(int, ...); DOWNLOADING has no case there, so it
     * leaves the buttons as they were.
     */
    public static final int DOWNLOAD       = 0;
    public static final int DOWNLOADING       = 1;
    public static final int DOWNLOADED       = 2;
    public static final int EDITED   = 3;

    public BaseMediaControlsFragment() {
        // Required empty public constructor
    }
    public interface OnFragmentInteractionListener {
        void onClickPlay(Boolean status);
        void onClickEdit();
        void onClickDownload();
        void onClickDelete();
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaseMediaControlsFragment.
     */
    public static BaseMediaControlsFragment newInstance(String param1, String param2) {
        BaseMediaControlsFragment fragment = new BaseMediaControlsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor rather than
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Binds every widget field; the public setters dereference these fields, so this must run
     * before them.
     */
    protected void initView(View view){
        LogU.d("initView");
        btnPlay = (Button) view.findViewById(R.id.btn_play);
        btnDownload = (Button)view.findViewById(R.id.btn_download);
        btnEdit = (Button)view.findViewById(R.id.btn_edit);
        btnDelete = (Button)view.findViewById(R.id.btn_delete);
        mLayoutControlbar = (LinearLayout)view.findViewById(R.id.layout_control_bar);
        mTextCurrentTime = (TextView)view.findViewById(R.id.text_current_time);
        mTextDurationTime = (TextView)view.findViewById(R.id.text_duration);
        mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
        // Applies a seek bar listener that was stored before the views existed.
        if(mOnSeekBarChangeListener!=null){
            mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        }
        btnPlay.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }
    /**
     * Example: DOWNLOADED with IsEdit true, mediaType 0 and "_180x180_sphere_lr" hides both
     * download and edit; the same with mediaType 1 shows edit but hides the control bar and play
     * button. strWarping must be non-null, because equals is called on it.
     */
    @SuppressLint("ResourceAsColor")
    public void initView(int downloadstatus,Boolean IsEdit,int mediaType,String strWarping){
        LogU.d("DownloadStatus: "+downloadstatus+"  MediaType: "+mediaType+" strWarping: "+strWarping);
        Drawable drawable;
        switch(downloadstatus){
            case DOWNLOAD:
                btnDownload.setClickable(true);
                drawable = getResources().getDrawable(R.drawable.selector_download_bg);
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                btnDownload.setCompoundDrawables(null, drawable, null, null);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setTextColor(getResources()
                        .getColorStateList(R.color.selector_color));
                btnEdit.setVisibility(View.GONE);
                break;
            case DOWNLOADED:
                if(IsEdit){
                    btnDownload.setVisibility(View.GONE);

                    if(mediaType == 0 && "_180x180_sphere_lr".equals(strWarping)){
                        btnEdit.setVisibility(View.GONE);
                    }else{
                        btnEdit.setVisibility(View.VISIBLE);
                    }
                }else{
                    // The download button stays visible but becomes unclickable and greyed.
                    btnDownload.setClickable(false);
                    drawable = getResources().getDrawable(R.drawable.btn_play_download_dis);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    btnDownload.setCompoundDrawables(null, drawable, null, null);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setTextColor(Util.getColorById(R.color.gray2));
                    btnEdit.setVisibility(View.GONE);
                }
                break;
            case EDITED:
                btnEdit.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
                break;
            default:
                break;

        }

        // mediaType 1 hides the seek bar area and the play button; any other value shows them.
        if(mediaType == 1){
            mLayoutControlbar.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
        }else{
            mLayoutControlbar.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
        }
        if(strWarping.equals("_180x180_sphere_lr") ){

        }

    }
    /**
     * The value is passed straight to setProgress, so its meaning as a percentage depends on the
     * seek bar's max.
     */
    public void SeekTo(int percent){
        mSeekBar.setProgress(percent);
    }
    public void setCurrentTime(String time){
        mTextCurrentTime.setText(time);
    }
    /**
     * true shows the pause icon and label, false shows the play icon and label.
     */
    public void setBtnPlay(Boolean isPlay){
        Drawable drawable;
        if(isPlay){
            drawable = getResources().getDrawable(R.drawable.icon_pause);
            btnPlay.setText(R.string.pause);
        }else {
            drawable = getResources().getDrawable(R.drawable.icon_play);
            btnPlay.setText(R.string.play);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        btnPlay.setCompoundDrawables(null, drawable, null, null);
    }
    public void setDuration(String durationTime){
        mTextDurationTime.setText(durationTime);
    }
    @Override
    public void onClick(View v) {
        LogU.d("onClick "+mOnClickListener);
        switch (v.getId()) {
            case R.id.btn_play:

                // Always reports true, whatever the button currently shows.
                mOnClickListener.onClickPlay(true);
                break;

            case R.id.btn_edit:
                //play activity------>start edit , need open edit fragment .
                LogU.d("play-edit, onClickEdit");
                mOnClickListener.onClickEdit();
                break;

            case R.id.btn_delete:
                mOnClickListener.onClickDelete();
                break;

            case R.id.btn_download:
                mOnClickListener.onClickDownload();
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setOnClickListener(OnFragmentInteractionListener listener){
        LogU.d("setOnClickListener "+listener);
        mOnClickListener = listener;
    }
    /**
     * Attaches the listener at once if the seek bar is already bound; otherwise initView(View)
     * attaches it later.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        LogU.d("setOnSeekBarChangeListener: "+mSeekBar+"   "+listener);
        mOnSeekBarChangeListener = listener;
        if(mSeekBar != null){
            mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        }
    }
    @Override
    public void onDetach() {
        LogU.d("onDetach");
        super.onDetach();
        mOnClickListener = null;
    }

    /**
     * Returns no view; a subclass must override this to inflate its layout and call
     * initView(View).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


}

/*
 * Media control bar with play, download, edit, delete and share buttons, a seek bar and
 * current-time and duration labels. Subclasses inflate a layout and must call `initView(View)`
 * before any setter that touches a widget, because those fields stay null until then. The owner
 * sets an `OnFragmentInteractionListener`, which receives the button clicks through `onClick`, and
 * can then call the status overload of `initView` to show or hide buttons by download state and
 * media type. A seek-bar listener may be set before or after the views exist, since it is stored
 * and applied by whichever of the two runs second.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BaseMediaControlsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BaseMediaControlsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Download-status codes switched on in `initView(int, Boolean, int, String)`.
     */
    public static final int DOWNLOAD = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int EDITED = 3;

    private String mParam1;
    private String mParam2;
    /**
     * Receives every button click; it is cleared in `onDetach`, so it must be set again after the
     * fragment is reattached.
     */
    private OnFragmentInteractionListener mOnClickListener;

    private int mOrientation = 0;
    protected Button btnPlay = null;
    protected Button btnDownload = null;
    protected Button btnEdit = null;
    protected Button btnDelete = null;
    protected Button btnShare = null;
    protected LinearLayout mLayoutControlbar = null;
    protected TextView mTextCurrentTime = null;
    protected TextView mTextDurationTime = null;
    protected SeekBar mSeekBar = null;

    /**
     * Kept so that `initView(View)` can attach a listener that was set before the seek bar
     * existed.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = null;


    public BaseMediaControlsFragment() {
        // Required empty public constructor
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
        // Both strings are read back into `mParam1` and `mParam2` in `onCreate`.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         return null;
    }

    protected void initView(View view) {
        LogU.d("initView");

        btnPlay = (Button) view.findViewById(R.id.btn_play);
        btnDownload = (Button) view.findViewById(R.id.btn_download);
        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btnShare = (Button) view.findViewById(R.id.btn_share);

        mLayoutControlbar = (LinearLayout) view.findViewById(R.id.layout_control_bar);
        mTextCurrentTime = (TextView) view.findViewById(R.id.text_current_time);
        mTextDurationTime = (TextView) view.findViewById(R.id.text_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Covers the case where `setOnSeekBarChangeListener` ran before the views were found. The
        // setter handles the reverse order itself.
        if (mOnSeekBarChangeListener != null) {
            mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        }

        // All five buttons share `onClick`, which routes by view id.
        btnPlay.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    public void setBtnDeleteVisibility(int visibility) {
        btnDelete.setVisibility(visibility);
    }

    public void setBtnShareVisibility(int visibility) {
        btnShare.setVisibility(visibility);
    }

    //MediaType: 0 为视频，1 为图片
    public void initView (int DownloadStatus, Boolean isLocalMedia, int MediaType, String strWarping) {
        // Buttons this switch does not touch keep whatever state an earlier call gave them. A
        // status other than the four codes changes nothing here.
        LogU.d("DownloadStatus: " + DownloadStatus + "  MediaType: " + MediaType + " strWarping: " + strWarping);

        switch (DownloadStatus) {
            case DOWNLOADED:
                if (isLocalMedia) {
                    btnDownload.setVisibility(View.GONE);
                    // Edit is hidden only for a video (`MediaType` 0) whose warping string equals
                    // "_180x180_sphere_lr" exactly. A photo with the same string, or a video with
                    // any other string, shows Edit.
                    if (MediaType == 0 && "_180x180_sphere_lr".equals(strWarping)) {
                        btnEdit.setVisibility(View.GONE);
                    } else {
                        btnEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A downloaded item that is not local still shows the download button, but
                    // grayed out and unclickable, with Edit hidden.
                    btnDownload.setClickable(false);
                    Drawable icon = getResources().getDrawable(R.drawable.btn_play_download_dis);
                    // `setCompoundDrawables` draws with the drawable's own bounds, so they are set
                    // to its minimum size first, or the icon would not show.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    btnDownload.setCompoundDrawables(null, icon, null, null);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setTextColor(Util.getColorById(R.color.gray2));
                    btnEdit.setVisibility(View.GONE);
                }
                break;

            case EDITED:
                btnEdit.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
                break;

            // Leaves the button states unchanged while a download is in progress.
            case DOWNLOADING:
                break;

            case DOWNLOAD:
                // Restores what the non-local DOWNLOADED case changed: clickable, selector icon
                // and selector text colour.
                btnDownload.setClickable(true);
                Drawable icon = getResources().getDrawable(R.drawable.selector_download_bg);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                btnDownload.setCompoundDrawables(null, icon, null, null);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setTextColor(getResources().getColorStateList(R.color.selector_color));
                btnEdit.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Only `MediaType` 1 hides the seek bar row and the play button. Every other value shows
        // them.
        if (MediaType == 1) {
            mLayoutControlbar.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
        } else {
            mLayoutControlbar.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
        }
        "_180x180_sphere_lr".equals(strWarping);
    }

    public void SeekTo(int iProgress) {
        mSeekBar.setProgress(iProgress);
    }

    public void setCurrentTime(String str) {
        mTextCurrentTime.setText(str);
    }

    public void setBtnPlay(Boolean isPlaying) {
        // `getResources` needs the fragment to be attached, so the call is ignored when there is
        // no context.
        if (getContext() == null) {
            return;
        }
        Drawable icon;
        if (isPlaying) {
            icon = getResources().getDrawable(R.drawable.icon_pause);
            btnPlay.setText(R.string.pause);
        } else {
            icon = getResources().getDrawable(R.drawable.icon_play);
            btnPlay.setText(R.string.play);
        }
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        btnPlay.setCompoundDrawables(null, icon, null, null);
    }

    public void setDuration(String str) {
        mTextDurationTime.setText(str);
    }

    @Override
    public void onClick(View v) {
        LogU.d("onClick " + mOnClickListener);
        // Play always reports `true`; the listener decides whether that means play or pause. A
        // listener must be set before the buttons are clicked.
        switch (v.getId()) {
            case R.id.btn_download:
                mOnClickListener.onClickDownload();
                break;
            case R.id.btn_play:
                mOnClickListener.onClickPlay(true);
                break;
            case R.id.btn_edit:
                LogU.d("play-edit, onClickEdit");
                mOnClickListener.onClickEdit();
                break;
            case R.id.btn_delete:
                mOnClickListener.onClickDelete();
                break;
            case R.id.btn_share:
                mOnClickListener.onClickShare();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    public void setOnClickListener(OnFragmentInteractionListener onClickListener) {
        LogU.d("setOnClickListener " + onClickListener);
        this.mOnClickListener = onClickListener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        LogU.d("setOnSeekBarChangeListener: " + mSeekBar + "   " + onSeekBarChangeListener);
        mOnSeekBarChangeListener = onSeekBarChangeListener;
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }
    }

    @Override
    public void onDetach() {
        LogU.d("onDetach");
        super.onDetach();
        mOnClickListener = null;
    }

    public void setShareEnabled(boolean enabled) {
        // Swaps the share icon between the normal and the disabled drawable and sets clickability
        // to match.
        Drawable icon = getResources().getDrawable(enabled ? R.drawable.btn_share : R.drawable.btn_share_disable);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        btnShare.setCompoundDrawables(null, icon, null, null);
        btnShare.setEnabled(enabled);
    }

    /**
     * Receives clicks on the media control buttons of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onClickPlay(Boolean bPlay);
        void onClickDownload();
        void onClickEdit();
        void onClickDelete();
        void onClickShare();
    }

}

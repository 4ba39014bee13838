/*
 * Shows and hides a set of NoticeTextView banners inside the fragment_notices layout, for another
 * screen to drive. onCreateView looks up the seven banners and at once arms an auto-hide on the
 * low-preview banner. Each public show method then sets one banner VISIBLE or GONE. Showing the
 * battery, SD-full, no-SD or disconnected banner also schedules hideVide, which removes that
 * banner after 2000 ms unless the view reports isWarning(). The show methods use fields assigned
 * in onCreateView, so they may only be called once the view exists.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

public class NoticesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnClickLinkListener mListener;

    private NoticeTextView mNotsPhoto = null;
    private NoticeTextView mNotsVideo = null;
    private NoticeTextView mNotsPreviewLow = null;
    private NoticeTextView mNotsBatteryLow = null;
    private NoticeTextView mNotsSDFull = null;
    private NoticeTextView mNotsNoSD = null;
    private NoticeTextView mNotsDisconnected = null;

    public NoticesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticesFragment.
     */
    public static NoticesFragment newInstance(String param1, String param2) {
        // Both strings go into the argument Bundle, which the framework keeps when it recreates
        // the fragment; onCreate reads them back under the same keys.
        NoticesFragment fragment = new NoticesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the public constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notices, container, false);
        mNotsPhoto = (NoticeTextView) view.findViewById(R.id.notice_photo);
        mNotsVideo = (NoticeTextView) view.findViewById(R.id.notice_video);
        mNotsPreviewLow = (NoticeTextView) view.findViewById(R.id.notice_low_preview);
        mNotsBatteryLow = (NoticeTextView) view.findViewById(R.id.notice_battery_low);
        mNotsSDFull = (NoticeTextView) view.findViewById(R.id.notice_SD_full);
        mNotsNoSD = (NoticeTextView) view.findViewById(R.id.notice_no_SD);
        mNotsDisconnected = (NoticeTextView) view.findViewById(R.id.notice_disconnected);

        // The low-preview banner goes on the same 2000 ms timer right after inflation, so a
        // visible, non-warning preview banner disappears two seconds after the view is created.
        hideVide(mNotsPreviewLow);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void showSwitchingPhoto(Boolean b) {
        // A null Boolean throws NullPointerException when it is unboxed in this test, and the same
        // holds for each show method taking a Boolean. The photo and video banners get no
        // auto-hide, so they stay until called again with false.
        if (b) {
            mNotsPhoto.setVisibility(View.VISIBLE);
        } else {
            mNotsPhoto.setVisibility(View.GONE);
        }
    }

    public void showSwitchingVideo(Boolean b) {
        if (b) {
            mNotsVideo.setVisibility(View.VISIBLE);
        } else {
            mNotsVideo.setVisibility(View.GONE);
        }
    }

    public void showBatteryLow(Boolean b) {
        if (b) {
            mNotsBatteryLow.setVisibility(View.VISIBLE);
            // Each call posts a fresh timer and never cancels earlier ones. For example, shown at
            // 0 s, hidden, then shown again at 1.5 s, the banner is removed by the first timer at
            // 2 s, half a second after it reappeared.
            hideVide(mNotsBatteryLow);
        } else {
            mNotsBatteryLow.setVisibility(View.GONE);
        }
    }

    public void showSDFull(Boolean b) {
        if (b) {
            mNotsSDFull.setVisibility(View.VISIBLE);
            hideVide(mNotsSDFull);
        } else {
            mNotsSDFull.setVisibility(View.GONE);
        }
    }

    public void showNoSD(Boolean b) {
        if (b) {
            mNotsNoSD.setVisibility(View.VISIBLE);
            hideVide(mNotsNoSD);
        } else {
            mNotsNoSD.setVisibility(View.GONE);
        }
    }

    /**
     * This only ever shows the banner, after attaching the given listener first. A battery-low
     * banner visible at that moment is hidden.
     */
    public void showDisconnected(NoticeTextView.linkListener listener) {
        mNotsDisconnected.setLinkListener(listener);
        mNotsDisconnected.setVisibility(View.VISIBLE);
        if (mNotsBatteryLow.getVisibility() == View.VISIBLE) {
            mNotsBatteryLow.setVisibility(View.GONE);
        }
        hideVide(mNotsDisconnected);
    }

    /**
     * Same delayed hide as hideVide, but for the preview banner only and without the isWarning
     * check.
     */
    private void hidePreviewLow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNotsPreviewLow.setVisibility(View.GONE);
                    }
                });
            }
        }, 2000);
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the calling thread's Looper,
     * and construction throws on a thread that has none. After 2000 ms the hide is handed to
     * ThreadUtils.runOnUiThread. Null targets and views whose isWarning() is true get no timer and
     * stay visible.
     */
    private void hideVide(final NoticeTextView targetNoticeTextView) {
        if (targetNoticeTextView != null && !targetNoticeTextView.isWarning()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (targetNoticeTextView != null) {
                                targetNoticeTextView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    public interface OnClickLinkListener {
        void OnClick();
    }
}

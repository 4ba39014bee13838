/*
 * Shows the text of the please_send_email_to_service string one line at a time, with styling
 * applied per line. The line at index 1 is drawn green and underlined, and the other lines are
 * drawn black. Empty lines are dropped, and every kept line ends with a newline.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentExplainDetailBinding;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;

public class ExplainDetailFragment extends BaseFragment<FragmentExplainDetailBinding, FragmentCallback, FragmentPresenter> implements FragmentCallback {
    @Override
    protected FragmentExplainDetailBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentExplainDetailBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        String detailText = getString(R.string.please_send_email_to_service);
        String[] splitText = detailText.split("\n");
        // String.split removes trailing empty strings, so a resource made only of newlines gives
        // an empty array and reaches the else branch, which sets the plain text.
        if (splitText != null && splitText.length > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (int i = 0; i < splitText.length; i++) {
                String text = splitText[i];
                if (!TextUtils.isEmpty(text)) {
                    SpannableString ss = new SpannableString(text);
                    Context context = mBinding.getRoot().getContext();
                    // i counts positions in the split array, including empty lines that are
                    // skipped. For "A\n\nB", index 1 is the empty line, so no line is coloured
                    // green.
                    if (i == 1) {
                        ss.setSpan(new ForegroundColorSpan(context.getColor(R.color.xeme_green_light)), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(new ForegroundColorSpan(context.getColor(R.color.black)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // A newline is also appended after the last kept line, so the title always
                    // ends with one.
                    ssb.append(ss).append("\n");
                }
            }
            mBinding.tvTitle.setText(ssb);
        } else {
            mBinding.tvTitle.setText(detailText);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }
}

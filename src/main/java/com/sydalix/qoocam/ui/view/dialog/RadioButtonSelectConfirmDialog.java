/*
 * Lets the user pick one entry from a list of radio buttons built at runtime inside a centered
 * dialog laid out by dialog_radiobutton_selecte. The dialog can also show a validity period view
 * and a create-password switch. setData fills the group, setSelectIndex chooses which entry starts
 * checked, show checks that entry again just before display, and getSelectedPosition reads the
 * choice back as a zero-based index. Each button carries its list position as its tag and that
 * position plus one as its id, which is how the preselection and the readback find it.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.sydalix.qoocam.R;

/**
 * 单选列表确认对话框
 *
 */
public class RadioButtonSelectConfirmDialog extends BaseCenterRoundDialog<RadioGroup> {

    /**
     * Zero-based list position to preselect; it only takes effect in a later setData or show.
     */
    private int mSelectIndex = 0;
    private View tvValidityPeriod; // 有效期视图

    private boolean isShowValidityPeriod = true;
    private LinearLayout mllCreatePassword;
    private Switch mSwitch;

    public RadioButtonSelectConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Stores the flag for initHandleView and applies it at once if the view was already found;
     * only this method can make the view visible again.
     */
    public void setShowValidityPeriod(boolean showValidityPeriod) {
        isShowValidityPeriod = showValidityPeriod;
        // 设置是否显示有效期
        if (tvValidityPeriod != null) {
            tvValidityPeriod.setVisibility(showValidityPeriod ? View.VISIBLE : View.GONE);
        }
    }

    public void setSelectIndex(int selectIndex) {
        mSelectIndex = selectIndex;
    }

    @Override
    protected RadioGroup initHandleView(View view) {
        tvValidityPeriod = view.findViewById(R.id.tv_validity_period);
        if (!isShowValidityPeriod) {
            tvValidityPeriod.setVisibility(View.GONE);
        }
        return view.findViewById(R.id.radio_group);
    }

    public void setData(CharSequence... cmds) {
        handleView.clearCheck();
        handleView.removeAllViews();

        // 加入按钮
        if (cmds != null && cmds.length > 0) {
            int index = 0;
            for (CharSequence cmd : cmds) {
                // 添加分隔线
                ImageView line = new ImageView(getContext());
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(0.5f)));
                line.setBackgroundResource(R.color.gray2);
                handleView.addView(line);

                // 添加按钮
                RadioButton button = new RadioButton(getContext());
                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Removes the standard radio circle; the checked state is drawn by the selector on
                // the right instead.
                button.setButtonDrawable(null);
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.selector_radiobutton_drawable), null);
                button.setPadding(dip2px(15), dip2px(10), dip2px(15), dip2px(10));
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                button.setTextColor(Color.BLACK);
                button.setText(cmd);
                button.setTag(index);
                button.setId(index + 1);
                if (index == mSelectIndex) {
                    button.setChecked(true);
                }
                handleView.addView(button);
                index++;
            }
        }
    }

    @Override
    public void show() {
        // 选中当前索引对应的按钮
        if (handleView.getChildAt(1) instanceof RadioButton) {
            handleView.check(mSelectIndex + 1);
        }
        super.show();
    }

    public int getSelectedPosition() {
        // A checked id is the index plus one, and its tag gives back the zero-based index; when
        // nothing is checked the lookup is not a RadioButton and -1 is returned.
        View button = handleView.findViewById(handleView.getCheckedRadioButtonId());
        if (button instanceof RadioButton) {
            return (int) button.getTag();
        }
        return -1;
    }

    @Override
    protected int getCenterLayoutResource() {
        return R.layout.dialog_radiobutton_selecte;
    }

    /**
     * Looks the switch up again on every call, while setSwitchCheck reuses a switch it has already
     * found.
     */
    public boolean getCreatePassWord() {
        mSwitch = findViewById(R.id.sw_create_pass_word);
        return mSwitch.isChecked();
    }

    public void setSwitchCheck(boolean isCheck) {
        if (mSwitch == null) {
            mSwitch = findViewById(R.id.sw_create_pass_word);
        }
        mSwitch.setChecked(isCheck);
    }

    public void setShowPassWordView(boolean isShow) {
        mllCreatePassword = findViewById(R.id.ll_create_pass_word);
        mllCreatePassword.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}

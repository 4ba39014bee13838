/*
 * Base for centred dialogs with a title, an OK button, a Cancel button and a body that the
 * subclass supplies. The constructor inflates the shared frame and wires both buttons. It then
 * inflates the subclass's layout into a ViewStub and hands the inflated root to initHandleView(),
 * whose result becomes handleView. onCreate() sizes the window to three quarters of the screen
 * width and centres it. Both buttons dismiss the dialog first and then call the optional listener
 * set through setOkClickListener() or setCancelClickListener().
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.sydalix.qoocam.R;

/**
 * 基类，圆角dialog，
 */
public abstract class BaseCenterRoundDialog<T extends View> extends Dialog {
    private Button btOk;
    private Button btCancel;
    private TextView tvTitle;
    protected T handleView;
    private View dividingLine;
    private View.OnClickListener mOkClickListener;
    private View.OnClickListener mCancelClickListener;

    public BaseCenterRoundDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public BaseCenterRoundDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        initView(context);
    }

    /**
     * 初始化布局
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_base_center_round, null);
        setContentView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        btOk = view.findViewById(R.id.bt_ok);
        btCancel = view.findViewById(R.id.bt_cancel);
        dividingLine = view.findViewById(R.id.dividing_line);
        // The listener sees the dialog already dismissed. Listeners are read at click time, so
        // setting them after construction still takes effect.
        btCancel.setOnClickListener((v) -> {
            dismiss();
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(v);
            }
        });
        btOk.setOnClickListener((v) -> {
            dismiss();
            if (mOkClickListener != null) {
                mOkClickListener.onClick(v);
            }
        });
        ViewStub viewStub = view.findViewById(R.id.view_stub);
        // getCenterLayoutResource() is called from the constructor, before subclass field
        // initialisers run, so an override should return a constant rather than read subclass
        // fields.
        viewStub.setLayoutResource(getCenterLayoutResource());
        //获取到居中的主体布局
        View inflate = viewStub.inflate();
        // handleView stays null when inflation yields nothing or when initHandleView() is not
        // overridden.
        if (inflate != null) {
            handleView = initHandleView(inflate);
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest value, e.g. 9 dp at density 2.75 gives 24.75 +
     * 0.5 = 25.25, cast to 25. It returns 0 without a context.
     */
    protected int dip2px(float dpValue) {
        if ( getContext() != null ) {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);//四舍五入
        }
        return 0;
    }

    /**
     * 主体布局资源layoutId
     */
    @LayoutRes
    protected abstract int getCenterLayoutResource();

    /**
     * 初始化控制控制view
     */
    protected T initHandleView(View view) {
        // The default yields no handle view. Subclasses override it to cast or find the view that
        // handleView() should expose.
        return null;
    }

    @CallSuper
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Draw the system bar backgrounds and set the navigation bar color
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow()
                .setNavigationBarColor(Color.WHITE);
        getWindow().setGravity(Gravity.CENTER);
        // The width is three quarters of the display, e.g. 1080 px wide gives 810 px, and the
        // height follows the content.
        getWindow().setLayout((int) (displayMetrics.widthPixels * 3.0f / 4.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOkClickListener(View.OnClickListener mOkClickListener) {
        this.mOkClickListener = mOkClickListener;
    }

    public void setCancelClickListener(View.OnClickListener mCancelClickListener) {
        this.mCancelClickListener = mCancelClickListener;
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setOkMsg(CharSequence okMsg) {
        btOk.setText(okMsg);
    }
    public void setCancelMsg(CharSequence cancelMsg){
        btCancel.setText(cancelMsg);
    }

    /**
     * The dividing line is toggled together with the Cancel button, so no separator is left over
     * when only OK shows.
     */
    public void setShowCancel(boolean isShowCancel) {
        if (isShowCancel) {
            btCancel.setVisibility(View.VISIBLE);
            dividingLine.setVisibility(View.VISIBLE);
        } else {
            btCancel.setVisibility(View.GONE);
            dividingLine.setVisibility(View.GONE);
        }
    }

    public void setShowTitle(boolean isShowTitle) {
        if (isShowTitle) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public T handleView() {
        return handleView;
    }
}

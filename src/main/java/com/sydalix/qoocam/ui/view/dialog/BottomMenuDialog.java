/*
 * Bottom sheet that lists caller-supplied menu items as buttons under a fixed header, with a
 * separate Cancel button. The constructor inflates the sheet, rounds its corners through an
 * outline and attaches a BaseQuickAdapter-backed list; setData() replaces the items shown. Each
 * row button dismisses the sheet and then runs its item's onClick(), so callers subclass MenuItem
 * to give each entry its behaviour. onCreate() anchors the window to the bottom of the screen at
 * full width.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydalix.qoocam.R;

import java.util.List;

public class BottomMenuDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Caches the row button once per view, so convert() can rebind it without another lookup.
     */
    private static class MyViewHolder extends BaseViewHolder {
        private final Button itemBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemBtn = itemView.findViewById(R.id.bt_menu_item);
        }
    }

    public static class MenuItem {
        protected final String title;


        public MenuItem(String title) {
            this.title = title;
        }

        /**
         * Empty by default. Override it to act on selection; it is called after the sheet is
         * dismissed.
         */
        public void onClick() {

        }
    }

    private class MenuListAdapter extends BaseQuickAdapter<MenuItem, MyViewHolder> {

        public MenuListAdapter(@LayoutRes int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert( MyViewHolder helper, MenuItem item) {
            // A null entry leaves its row button with whatever text and listener it held from
            // earlier binding.
            if ( item != null ) {
                helper.itemBtn.setText(item.title);
                helper.itemBtn.setOnClickListener(v->{
                    dismiss();
                    item.onClick();
                });
            }
        }
    }

    private MenuListAdapter mAdapter;

    public BottomMenuDialog(@NonNull Context context) {
        this(context, R.style.ActionSheetDialogStyle);
    }

    public BottomMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        if (getWindow() == null) {
            return;
        }
        // Draw the system bar backgrounds and set the navigation bar color
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow()
                .setNavigationBarColor(Color.WHITE);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_menu, null);
        setContentView(view);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The corner radius is 9 dp converted with dip2px(). With the clipping enabled
                // below, the children are cut to the rounded shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dip2px(context, 9.0f));
            }
        });
        view.setClipToOutline(true);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        RecyclerView menuListView = view.findViewById(R.id.rv_menu_list);
        menuListView.setLayoutManager(new LinearLayoutManager(context));
        menuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new MenuListAdapter(R.layout.item_button);
        // The adapter places the header before all items, so the menu rows sit below it.
        mAdapter.addHeaderView(LayoutInflater.from(context).inflate(R.layout.dialog_bottom_head, null));
        menuListView.setAdapter(mAdapter);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 9 dp at density 3.0 gives 27.5, truncated to 27.
        return (int) (dpValue * scale + 0.5f);//四舍五入
    }

    public void setData(List<MenuItem> menuItems) {
        if (mAdapter != null) {
            // Replaces the whole list; a later call does not append to the earlier items.
            mAdapter.setNewData(menuItems);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Cancel button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.bt_cancel) {
            dismiss();
        }
    }
}

/*
 * Backs a ListView of camera settings that mixes three row layouts, chosen per item by
 * ItemSettingBean.ViewType: 1 is a section title, 2 is an on/off switch row, and any other value
 * is a name/value row with click and upgrade indicators. getView creates or reuses a view holder
 * for that type and then fills it from the bean.
 */
package com.sydalix.qoocam.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.view.adapter.bean.ItemSettingBean;

import java.util.ArrayList;
import java.util.List;

public class CameraSettingAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Replaced by the list passed to the constructor, which the adapter reads directly without
     * copying, so the caller's changes show after notifyDataSetChanged.
     */
    private List<ItemSettingBean> mData = new ArrayList<ItemSettingBean>();

    public CameraSettingAdapter(Context context, List<ItemSettingBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type both selects the layout and tells which holder class is stored in the view's
        // tag.
        int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        // New views get a holder for their type stored as the tag; ListView recycles by type, so a
        // reused view's tag matches the cast below.
        if (convertView == null) {
            switch (type) {
                case 1:
                    holder3 = new ViewHolder3();
                    convertView = View.inflate(mContext, R.layout.layout_list_title, null);
                    holder3.ItemTitle = (TextView) convertView.findViewById(R.id.list_title);
                    convertView.setTag(holder3);
                    break;
                case 2:
                    holder2 = new ViewHolder2();
                    convertView = View.inflate(mContext, R.layout.layout_switch_item, null);
                    holder2.itemName = (TextView) convertView.findViewById(R.id.switch_name);
                    holder2.itemSwitchIcon = (ImageView) convertView
                            .findViewById(R.id.btn_checkIcon);
                    convertView.setTag(holder2);
                    break;
                default:
                    // Every type other than 1 and 2 uses the name/value layout.
                    holder1 = new ViewHolder1();
                    convertView = View.inflate(mContext, R.layout.item_setting, null);
                    holder1.itemName = (TextView) convertView.findViewById(R.id.item_name);
                    holder1.itemValue = (TextView) convertView.findViewById(R.id.item_value);
                    holder1.itemClickIcon = (ImageView) convertView.findViewById(R.id.btn_clickIcon);
                    holder1.itemCanUpdateIcon = (ImageView) convertView.findViewById(R.id.can_update_fireware_icon);
                    convertView.setTag(holder1);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                default:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
            }
        }
        ItemSettingBean item = mData.get(position);
        switch (type) {
            case 1:
                holder3.ItemTitle.setText(item.ItemName);
                break;
            case 2:
                holder2.itemName.setText(item.ItemName);
                // The switch row has no real toggle widget; its state is shown only by swapping
                // the on and off drawables.
                if (item.SwitchState) {
                    holder2.itemSwitchIcon.setImageResource(R.drawable.btn_switch_on);
                } else {
                    holder2.itemSwitchIcon.setImageResource(R.drawable.btn_switch_off);
                }
                break;
            default:
                holder1.itemName.setText(item.ItemName);
                holder1.itemValue.setText(item.ItemValue);
                // The upgrade icon is GONE when hidden, so it takes no space in the row.
                if (item.isCanUpgrade) {
                    holder1.itemCanUpdateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder1.itemCanUpdateIcon.setVisibility(View.GONE);
                }
                if (item.isCanClick) {
                    holder1.itemClickIcon.setVisibility(View.VISIBLE);
                } else {
                    // The click arrow is INVISIBLE rather than GONE, so its space is kept and
                    // value columns stay aligned on every row.
                    holder1.itemClickIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // With getViewTypeCount at 3, ListView expects each ViewType to be 0, 1 or 2; the default
        // branch in getView therefore serves rows of type 0.
        return mData.get(position).ViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public class ViewHolder1 {
        public TextView itemName;
        public TextView itemValue;
        public ImageView itemClickIcon;
        public ImageView itemCanUpdateIcon;
    }

    public class ViewHolder2 {
        public TextView itemName;
        public TextView itemValue;
        public ImageView itemSwitchIcon;
    }

    public class ViewHolder3 {
        public TextView ItemTitle;
    }
}

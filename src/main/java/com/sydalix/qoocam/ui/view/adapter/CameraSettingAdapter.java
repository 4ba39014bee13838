/*
 * Binds a list of ItemSettingBean rows to a settings ListView, choosing one of four row layouts
 * from each bean's view type. The first time a row is built, getView inflates a layout and keeps
 * its views in a tag object. For recycled rows it reuses that tag, then fills text, switch images
 * and icons from the bean. The account row reads the current login from KDAccountSingleton.
 * Live-parameter rows read the chosen platform's LiveParamV45 from LiveManager, with
 * getLiveParamV45 mapping the current tab index to a platform name. The color theme is fixed at
 * construction and only changes colors when a row is first inflated.
 */
package com.sydalix.qoocam.ui.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.LayoutLoginKandaoAccountBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.account.thirdparty.LiveParamV45;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * list item 1) text title 2) switch on/off 3) account login 4) live stream
 * parameter; any other type: plain setting item
 *
 *
 */
public class CameraSettingAdapter extends BaseAdapter {

    /**
     * Theme value used by the two-argument constructor; it leaves layout colors as inflated.
     */
    public static final int COLOR_THEME_DEFAULT = 0;
    /**
     * Theme that makes name and value text white and the row background title_black on newly
     * inflated switch and plain rows.
     */
    public static final int COLOR_BLACK_THEME_DEFAULT = 1;

    /**
     * The constructor replaces this list with the caller's own list reference, so the caller's
     * later edits appear after notifyDataSetChanged.
     */
    private List<ItemSettingBean> mData = new ArrayList<ItemSettingBean>();
    private Context mContext;
    private int mCurColorTheme;

    public CameraSettingAdapter(Context context, List<ItemSettingBean> data) {
        this(context, data, COLOR_THEME_DEFAULT);
    }

    public CameraSettingAdapter(Context context, List<ItemSettingBean> data, int colorTheme) {
        this.mContext = context;
        this.mData = data;
        this.mCurColorTheme = colorTheme;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemSettingBean.VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView recycles rows per type, so every bean's mViewType must lie between 0 and
        // VIEW_TYPE_COUNT minus one; a matching type is what lets the reuse branch below cast the
        // recycled view's tag to the right holder class.
        return mData.get(position).mViewType;
    }

    public View getView(int position, View itemView, ViewGroup parent) {

        ViewHolder1 holder = null;
        ViewHolder2 switchHolder = null;
        ViewHolder3 titleHolder = null;
        int type = getItemViewType(position);
        // show the list item view
        if (itemView == null) {
            // create a new list item view
            if (type == ItemSettingBean.TITLE_STYLE) { // title
                titleHolder = new ViewHolder3();
                itemView = View.inflate(mContext, R.layout.layout_list_title, null);
                titleHolder.ItemTitle = (TextView) itemView.findViewById(R.id.list_title);
                itemView.setTag(titleHolder);
            } else if (type == ItemSettingBean.SWITCH_STYLE) { // switch
                switchHolder = new ViewHolder2();
                itemView = View.inflate(mContext, R.layout.layout_switch_item, null);
                switchHolder.itemName = (TextView) itemView.findViewById(R.id.switch_name);
                switchHolder.itemSwitchIcon = (ImageView) itemView.findViewById(R.id.btn_checkIcon);
                itemView.setTag(switchHolder);
                if (mCurColorTheme == COLOR_BLACK_THEME_DEFAULT) {
                    switchHolder.itemName.setTextColor(Util.getColorById(R.color.white));
                    itemView.setBackgroundColor(Util.getColorById(R.color.title_black));
                }
            } else if (type == ItemSettingBean.ACCOUNT_STYLE) { // login kandao account
                // The account row keeps its generated binding as the tag instead of a holder,
                // which is why the reuse branch reads nothing for this type and the refresh step
                // casts the tag itself.
                LayoutLoginKandaoAccountBinding binding = LayoutLoginKandaoAccountBinding.inflate(
                        LayoutInflater.from(mContext), parent, false);
                itemView = binding.getRoot();
                itemView.setTag(binding);
            } else {
                holder = new ViewHolder1();
                itemView = View.inflate(mContext, R.layout.item_setting, null);
                holder.itemName = (TextView) itemView.findViewById(R.id.item_name);
                holder.itemValue = (TextView) itemView.findViewById(R.id.item_value);
                holder.itemClickIcon = (ImageView) itemView.findViewById(R.id.btn_clickIcon);
                holder.itemCanUpdateIcon = (ImageView) itemView.findViewById(R.id.can_update_fireware_icon);
                if (mCurColorTheme == COLOR_BLACK_THEME_DEFAULT) {
                    holder.itemName.setTextColor(Util.getColorById(R.color.white));
                    holder.itemValue.setTextColor(Util.getColorById(R.color.white));
                    itemView.setBackgroundColor(Util.getColorById(R.color.title_black));
                }
                itemView.setTag(holder);
            }
        } else {
            // use old view
            if (type == ItemSettingBean.TITLE_STYLE) {
                // Reused rows already carry the theme colors set at inflation, so only the holder
                // needs fetching here.
                titleHolder = (ViewHolder3) itemView.getTag();
            } else if (type == ItemSettingBean.SWITCH_STYLE) {
                switchHolder = (ViewHolder2) itemView.getTag();
            } else if (type != ItemSettingBean.ACCOUNT_STYLE) {
                holder = (ViewHolder1) itemView.getTag();
            }
        }
        // refresh list item info
        ItemSettingBean data = mData.get(position);
        if (type == ItemSettingBean.TITLE_STYLE) {
            titleHolder.ItemTitle.setText(data.mItemName);
        } else if (type == ItemSettingBean.SWITCH_STYLE) {
            switchHolder.itemName.setText(data.mItemName);
            if (data.mSwitchState) {
                switchHolder.itemSwitchIcon.setImageResource(R.drawable.btn_switch_on);
            } else {
                switchHolder.itemSwitchIcon.setImageResource(R.drawable.btn_switch_off);
            }
        } else if (type == ItemSettingBean.ACCOUNT_STYLE) {
            LayoutLoginKandaoAccountBinding binding = (LayoutLoginKandaoAccountBinding) itemView.getTag();
            // Login state is read on each bind, so calling notifyDataSetChanged after a login or
            // logout updates the row.
            if (KDAccountSingleton.getInstance().isLogin()) {
                String name = KDAccountSingleton.getInstance().getUsername();
                // An empty username falls back to getSecretAccount, so a logged-in row still shows
                // an account label.
                if (TextUtils.isEmpty(name)) {
                    binding.tvUserName.setText(KDAccountSingleton.getInstance().getSecretAccount());
                } else {
                    binding.tvUserName.setText(name);
                }
                if (!TextUtils.isEmpty(KDAccountSingleton.getInstance().getAvatar())) {
                    Uri uri = Uri.parse(KDAccountSingleton.getInstance().getAvatar());
                    // An avatar value without a scheme is treated as a local path, for example
                    // "/sdcard/a.png" becomes a file uri, while values with a scheme load as they
                    // are; if loading fails Picasso shows icon_user.
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(uri.getPath()));
                    }
                    Picasso.with(binding.ivIcon.getContext())
                            .load(uri)
                            .error(R.drawable.icon_user)
                            .into(binding.ivIcon);
                }
            } else {
                binding.ivIcon.setImageResource(R.drawable.icon_user);
                binding.tvUserName.setText(R.string.login_or_register);
            }
        } else {
            // Cleared below when a live parameter has at most one choice, or when the item name
            // matches none of the three known labels, which hides the arrow since there is nothing
            // to pick.
            boolean showItemClickIcon = true;
            switch (type) {
                case ItemSettingBean.LIVE_PARAM_ITEM_STYLE:// live stream parameters
                    // A null result, when the tab index matches no platform, sends the row through
                    // the same rendering as a plain setting item.
                    LiveParamV45 liveParamV45 = getLiveParamV45();
                    if (liveParamV45 != null) {
                        holder.itemCanUpdateIcon.setVisibility(View.GONE);
                        holder.itemName.setText(data.mItemName);
                        // Rows are told apart by comparing their display name with localized
                        // strings, so the bean name must come from the same string resources.
                        if (data.mItemName.equals(StringUtils.getString(R.string.live_resolution))) {
                            List<String> list = liveParamV45.getResolutionNFpses();
                            // The chosen index picks the shown value; see safeGetItem for an empty
                            // list or an index outside the list.
                            holder.itemValue.setText(safeGetItem(list, liveParamV45.getResolutionNFpsChosenIndex()));
                            if (list.size() <= 1)
                                showItemClickIcon = false;
                        } else if (data.mItemName.equals(StringUtils.getString(R.string.live_bitrate))) {
                            List<String> list = liveParamV45.getMbpses();
                            holder.itemValue.setText(safeGetItem(list, liveParamV45.getMbpsChosenIndex()));
                            if (list.size() <= 1)
                                showItemClickIcon = false;
                        } else if (data.mItemName.equals(StringUtils.getString(R.string.live_encoding_format))) {
                            List<String> list = liveParamV45.getEncoders();
                            holder.itemValue.setText(safeGetItem(list, liveParamV45.getEncoderChosenIndex()));
                            if (list.size() <= 1)
                                showItemClickIcon = false;
                        } else {
                            showItemClickIcon = false;
                        }
                        //handle show item click icon
                        if (showItemClickIcon) {
                            holder.itemClickIcon.setVisibility(View.VISIBLE);
                        } else {
                            // GONE frees the arrow's space, whereas plain rows below use
                            // INVISIBLE, which keeps it.
                            holder.itemClickIcon.setVisibility(View.GONE);

                        }
                    } else {
                        holder.itemName.setText(data.mItemName);
                        holder.itemValue.setText(data.itemValue());
                        if (data.isCanUpgrade) {
                            holder.itemCanUpdateIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemCanUpdateIcon.setVisibility(View.GONE);
                        }
                        // The arrow shows for clickable items and, whenever
                        // LiveManager.is8kEnterprise() is true, for every item taking this path.
                        if (data.isCanClick || LiveManager.getInstance().is8kEnterprise()
                                ) {
                            holder.itemClickIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemClickIcon.setVisibility(View.INVISIBLE);
                        }
                    }

                    break;
                // Plain setting rows: value text comes from itemValue(), the upgrade badge follows
                // isCanUpgrade, and the arrow follows the same rule as the fallback branch above.
                default:
                    holder.itemName.setText(data.mItemName);
                    holder.itemValue.setText(data.itemValue());
                    if (data.isCanUpgrade) {
                        holder.itemCanUpdateIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemCanUpdateIcon.setVisibility(View.GONE);
                    }
                    if (data.isCanClick || LiveManager.getInstance().is8kEnterprise()
                            ) {
                        holder.itemClickIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemClickIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
        return itemView;
    }

    /**
     * Returns null for a null or empty list, the element at index when it is in range, and
     * otherwise the first element; for example, with three entries an index of 5 or -1 both give
     * entry 0, so a stale chosen index still shows a value.
     */
    private static String safeGetItem(List<String> list, int index) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return list.get(0);
    }


    /**
     * Maps the current platform tab to a platform name and asks LiveManager for its operating
     * LiveParamV45; any tab index outside the listed cases leaves the result null.
     */
    private LiveParamV45 getLiveParamV45() {
        int curTabPlatform = LiveManager.getInstance().getCurTabPlatform();
        LiveParamV45 liveParamV45 = null;
        // tab indexes shift when the douyin tab is not available
        if (LiveManager.getInstance().isPlatformAvailable("douyin")) {
            // With douyin available there are five tabs, 0 facebook through 4 other, with douyin
            // at 2.
            switch (curTabPlatform) {
                case 0:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_facebook));
                    break;
                case 1:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_youtube));
                    break;
                case 2:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin));
                    break;
                case 3:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai));
                    break;
                case 4:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_other));
                    break;
            }
        } else {
            // Without douyin the tabs after youtube move down by one, so index 2 means kwai, 3
            // means other, and 4 gives null.
            switch (curTabPlatform) {
                case 0:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_facebook));
                    break;
                case 1:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_youtube));
                    break;
                case 2:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai));
                    break;
                case 3:
                    liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_other));
                    break;
            }
        }
        return liveParamV45;
    }

    /**
     * Views of a plain setting row, including the arrow and the upgrade badge.
     */
    public static class ViewHolder1 {
        public TextView itemName;
        public TextView itemValue;
        public ImageView itemClickIcon;
        public ImageView itemCanUpdateIcon;
    }

    /**
     * Views of a switch row; its on or off image is swapped on each bind from mSwitchState.
     */
    public static class ViewHolder2 {
        public TextView itemName;
        public TextView itemValue;
        public ImageView itemSwitchIcon;
    }

    /**
     * Holds the single text view of a section title row.
     */
    public static class ViewHolder3 {
        public TextView ItemTitle;
    }
}

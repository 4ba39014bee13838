/*
 * Lists one level of a region tree, lets the user pick an entry and can fill the levels from the
 * device's location. addressArray holds one node per level, whose name is the choice at that level
 * and whose getData() is its list of options. addressPosition picks the level shown, and the
 * matching child is kept in mSelectedBean by name and row and drawn in green by the inner adapter.
 * Callers pass the tree with setCurrAddress and call notifyDataSetChanged once the view exists;
 * taps go to a parent fragment that implements SelectedAddressCallback. At level 0 the callback's
 * Location is reverse-geocoded off the UI thread into names in locationAddressArray, which a tap
 * on the location row copies into addressArray.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentSelectedAddressBinding;
import com.sydalix.qoocam.databinding.LayoutSelectAddressItemBinding;
import com.sydalix.qoocam.model.account.kandao.AccountAddress;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SelectAddressFragment extends BaseFragment<FragmentSelectedAddressBinding, UserInfoEditCallback, UserInfoEditPresenter> {
    /**
     * Bundle keys for the selection and the geocoded names; initView(Bundle) reads them back.
     */
    private static final String KEY_SELECTED_ADDRESS = "selected_address";
    private static final String KEY_SELECTED_POSITION = "selected_position";
    private static final String KEY_LOCATION_ADDRESS = "location_address";

    /**
     * Level shown; 0 is the top level and the only one that shows the location row.
     */
    private int addressPosition = 0;
    /**
     * Held by reference, so names written by the location row click change the caller's array too.
     */
    private AccountAddress[] addressArray;
    /**
     * Up to three nodes that carry only names, built from the geocoded text; null until a lookup
     * succeeds and again after onLocationFailed.
     */
    private AccountAddress[] locationAddressArray;

    private AccountAddressAdapter mAddressAdapter;
    private SelectedAddressCallback mCallback;
    /**
     * Shared with the adapter, which compares each row's name with it.
     */
    private final SelectedBean mSelectedBean = new SelectedBean();

    private Context mContext;


    /**
     * Only the selection is recomputed here; the list itself changes in notifyDataSetChanged or
     * when the view is created.
     */
    public void setCurrAddress(AccountAddress[] addressArray, int addressPosition) {
        this.addressArray = addressArray;
        this.addressPosition = addressPosition;
        initSelected();
    }

    /**
     * Does nothing before the view exists; the first call with children creates the adapter and
     * later ones swap its list. addressPosition must be a valid index into addressArray.
     */
    public void notifyDataSetChanged() {
        initSelected();
        if (addressArray == null || mBinding == null) {
            return;
        }
        AccountAddress address = addressArray[addressPosition];
        if (address == null) {
            return;
        }
        if (address.getData() != null) {
            if (mAddressAdapter == null) {
                mAddressAdapter = new AccountAddressAdapter(address.getData());
                mBinding.rvList.setAdapter(mAddressAdapter);
            } else {
                mAddressAdapter.setNewData(address.getData());
            }
        }
    }

    private void initSelected() {
        if (addressArray == null) {
            return;
        }
        AccountAddress address = addressArray[addressPosition];
        if (address == null || TextUtils.isEmpty(address.getName())) {
            return;
        }
        if (address.getData() == null) {
            return;
        }

        // The first child whose name equals the node's name becomes the selection: a node named B
        // with children [A, B, C] gives ("B", 1). With no match the earlier selection is kept.
        for (int i = 0; i < address.getData().size(); i++) {
            AccountAddress child = address.getData().get(i);
            if (address.getName().equals(child.getName())) {
                mSelectedBean.setSelected(child.getName(), i);
                break;
            }
        }
    }

    public AccountAddress[] getAddressArray() {
        return addressArray;
    }

    public int getAddressPosition() {
        return addressPosition;
    }

    @Override
    protected FragmentSelectedAddressBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentSelectedAddressBinding.inflate(inflater, container, false);
    }

    @Override
    protected UserInfoEditPresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView(Bundle) uses mBinding, so it runs after the superclass has built the view.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        initView(savedInstanceState);
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_SELECTED_ADDRESS, mSelectedBean.address);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedBean.position);
        // Only the selection and the geocoded names go into the bundle.
        outState.putParcelableArray(KEY_LOCATION_ADDRESS, locationAddressArray);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // If the parent does not implement the interface, mCallback stays null and taps, location
        // updates and the location message are skipped.
        Fragment fragment = getParentFragment();
        if (fragment instanceof SelectedAddressCallback) {
            mCallback = (SelectedAddressCallback) fragment;
        }
        // Kept for the geocoder, which runs later off the UI thread.
        mContext = mBinding.getRoot().getContext();
    }

    private void initView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSelectedBean.address = savedInstanceState.getString(KEY_SELECTED_ADDRESS);
            mSelectedBean.position = savedInstanceState.getInt(KEY_SELECTED_POSITION);
            Parcelable[] savedLocation = savedInstanceState.getParcelableArray(KEY_LOCATION_ADDRESS);
            // getParcelableArray returns a Parcelable[], which cannot be cast to AccountAddress[];
            // copyOf builds an array of the right type and throws ArrayStoreException if an
            // element is not an AccountAddress.
            locationAddressArray = savedLocation == null ? null
                    : Arrays.copyOf(savedLocation, savedLocation.length, AccountAddress[].class);
        }
        Context context = mBinding.rvList.getContext();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mBinding.rvList.setLayoutManager(mLayoutManager);

        // Below the top level the location section is hidden; at level 0, or before any tree is
        // set, the callback's message is shown and a lookup of its current location starts.
        if (addressArray != null && addressPosition > 0) {
            mBinding.tvLabel1.setVisibility(View.GONE);
            mBinding.line1.setVisibility(View.GONE);
            mBinding.layoutLocation.setVisibility(View.GONE);
            mBinding.line2.setVisibility(View.GONE);
        } else if (mCallback != null) {
            //获取地址信息
            String msg = mCallback.getLocationMsg();
            mBinding.tvLocation.setText(msg);
            initLocation(mCallback.getLocation());
        }

        if (addressArray == null) {
            return;
        }
        // Same adapter setup as notifyDataSetChanged, run once the view exists.
        AccountAddress address = addressArray[addressPosition];
        if (address == null) {
            return;
        }

        if (address.getData() != null) {
            mAddressAdapter = new AccountAddressAdapter(address.getData());
            mBinding.rvList.setAdapter(mAddressAdapter);
        }
    }

    private boolean isRoot() {
        // A null array is not a root, so location updates are ignored until setCurrAddress has
        // run.
        return addressArray != null && addressPosition == 0;
    }

    public void onLocationChanged() {
        if (isRoot() && mCallback != null) {
            Location loc = mCallback.getLocation();
            initLocation(loc);
        }
    }

    public void onLocationFailed() {
        // This runs at every level; only level 0 updates the text.
        locationAddressArray = null; //清除上一回合的location
        if (isRoot() && mCallback != null) {
            //获取地址信息
            String msg = mCallback.getLocationMsg();
            if (mBinding != null && mBinding.tvLocation != null)
                mBinding.tvLocation.setText(msg);
        }
    }

    private void initLocation(Location location) {
        // Nothing happens without a location or without the context stored by initView.
        if (location == null || mContext == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The geocoder may ask a server, so it runs on an io thread; the address is shown on the
        // UI thread.
        Observable.fromCallable(() -> getAddress(mContext, latitude, longitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> {
                    // An empty result, from no match, missing fields or an IOException, leaves the
                    // text and locationAddressArray as they were.
                    if (TextUtils.isEmpty(address)) {
                        return;
                    }

                    // The binding is checked again because this runs later, once the lookup
                    // finishes.
                    if (mBinding != null && mBinding.tvLocation != null)
                        mBinding.tvLocation.setText(address);

                    initLocationAddress(address);
                });
    }

    private String getAddress(Context context, double latitude, double longitude) {
        if (context == null) {
            return "";
        }

        String address = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Only the best match is requested.
            List<Address> lstAddress = geocoder.getFromLocation(latitude, longitude, 1);
            if (lstAddress != null && lstAddress.size() > 0) {
                StringBuilder builder = new StringBuilder();
                Address addressInfo = lstAddress.get(0);
                String country = addressInfo.getCountryName();   // 国家
                String city = addressInfo.getAdminArea();        // 省
                String area = addressInfo.getSubAdminArea();     // 区县
                String street = addressInfo.getLocality();       // 城市
                // When a sub-locality exists the locality is used, otherwise the sub-admin area.
                String name = addressInfo.getSubLocality() != null && !TextUtils.isEmpty(addressInfo.getSubLocality()) ? street : area;
                // An address without an admin area or that name gives no location, as no result
                // does.
                if (city == null || name == null) {
                    return address;
                }

                // replace drops every 省 in the admin area and every 市 in the name, not only a
                // trailing one.
                city = city.replace("省", "");
                name = name.replace("市", "");

                // Parts are joined by single spaces, which initLocationAddress splits on; a null
                // country is appended as the text null.
                address = builder.append(country).append(" ").append(city).append(" ").append(name).toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    private void initLocationAddress(String locationAddress) {
        if (TextUtils.isEmpty(locationAddress)) {
            return;
        }
        // Each space-separated word fills one level: "A B C" gives three nodes, "A B C D" drops D
        // and "A B" leaves the third slot null; a name that holds a space takes two slots.
        String[] strArray = locationAddress.split(" ");
        locationAddressArray = new AccountAddress[3];
        // A string of only spaces splits into an empty array, so no node is made.
        if (strArray.length > 0) {
            locationAddressArray[0] = new AccountAddress();
            locationAddressArray[0].setName(strArray[0]);
            for (int i = 1; i < strArray.length; i++) {
                if (i < locationAddressArray.length) {
                    locationAddressArray[i] = new AccountAddress();
                    locationAddressArray[i].setName(strArray[i]);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        mBinding.layoutLocation.setOnClickListener(v -> {
            if (locationAddressArray != null && addressArray != null) {
                // Copies as many levels as both arrays hold, creating nodes that are null; the
                // option lists of existing nodes are kept.
                for (int i = 0; i < locationAddressArray.length; i++) {
                    if (i < addressArray.length) {
                        if (addressArray[i] == null) {
                            addressArray[i] = new AccountAddress();
                        }
                        addressArray[i].setName(locationAddressArray[i].getName());
                    }
                }
            }
            if (locationAddressArray != null && addressArray != null && mAddressAdapter != null) {
                // Highlights the first row whose name equals the new name at the shown level, if
                // there is one.
                for (int i = 0; i < mAddressAdapter.getItemCount(); i++) {
                    AccountAddress item = mAddressAdapter.getItem(i);
                    AccountAddress curr = addressArray[addressPosition];
                    if (item == null || TextUtils.isEmpty(item.getName())
                            || curr == null || !item.getName().equals(curr.getName())) {
                        continue;
                    }
                    mAddressAdapter.notifySelectItemChanged(item, i);
                    break;
                }
            }
            // The callback is told only when a lookup has produced names.
            if (mCallback != null && locationAddressArray != null) {
                mCallback.onSelectedLocation();
            }
        });
    }


    /**
     * Rows for the children of the shown node; the list is held by reference and read on each
     * bind.
     */
    private class AccountAddressAdapter extends RecyclerView.Adapter<AccountAddressAdapter.MViewHolder> {
        private List<AccountAddress> addressList;

        public AccountAddressAdapter(List<AccountAddress> addressList) {
            this.addressList = addressList;
        }

        public void setNewData(List<AccountAddress> addressList) {
            this.addressList = addressList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_address_item, parent, false);
            return new MViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder holder, int position) {
            // Null entries are left unbound.
            AccountAddress address = addressList.get(position);
            if (address == null) {
                return;
            }

            Context context = holder.binding.getRoot().getContext();
            holder.binding.tvTitle.setText(address.getName());
            // The arrow marks nodes that have children of their own.
            if (address.getData() == null) {
                holder.binding.ivArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.binding.ivArrow.setVisibility(View.VISIBLE);
            }
            // Rows match the selection by name, so two rows with the same name are both
            // highlighted.
            if (mSelectedBean.address == null || TextUtils.isEmpty(address.getName()) || !address.getName().equals(mSelectedBean.address)) {
                holder.binding.tvTitle.setTextColor(context.getColor(R.color.black));
                holder.binding.tvLabel.setText("");
                holder.binding.ivSell.setVisibility(View.GONE);
            } else {
                holder.binding.tvTitle.setTextColor(context.getColor(R.color.xeme_green_light));
                // ivSell is shown only for a selected row without children.
                if (address.getData() == null) {
                    holder.binding.ivSell.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.ivSell.setVisibility(View.GONE);
                }

                AccountAddress nextNode = null;
                // The label appears when the level after the shown one already has a named node,
                // e.g. addressPosition 0 with addressArray[1] named.
                if (addressPosition + 1 < addressArray.length) {
                    nextNode = addressArray[addressPosition + 1];
                }
                if (addressArray[addressPosition] == null || nextNode == null || TextUtils.isEmpty(nextNode.getName())) {
                    holder.binding.tvLabel.setText("");
                } else {
                    holder.binding.tvLabel.setText(R.string.selected_region);
                }
            }

            holder.itemView.setOnClickListener(v ->{
                // position is the one bound here and stays fixed until the row is bound again.
                notifySelectItemChanged(address, position);

                if (mCallback != null){
                    mCallback.onSelected(address);
                }
            });
        }

        /**
         * Redraws the previous and the new row; the old one is skipped while nothing was selected
         * (-1).
         */
        public void notifySelectItemChanged(AccountAddress address, int position) {
            int oldPos = mSelectedBean.position;
            mSelectedBean.setSelected(address.getName(), position);
            if (oldPos >= 0) {
                notifyItemChanged(oldPos);
            }
            notifyItemChanged(position);
        }


        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            if (addressList != null) {
                return addressList.size();
            }
            return 0;
        }

        /**
         * position must be within the list; null comes only when there is no list.
         */
        @Nullable
        public AccountAddress getItem(int position) {
            if (addressList != null) {
                return addressList.get(position);
            }
            return null;
        }

        private class MViewHolder extends RecyclerView.ViewHolder {
            LayoutSelectAddressItemBinding binding;

            public MViewHolder(@NonNull View itemView) {
                super(itemView);
                binding = LayoutSelectAddressItemBinding.bind(itemView);
            }
        }
    }

    private static class SelectedBean {
        private String address;
        /**
         * -1 until something is selected.
         */
        private int position = -1;

        public void setSelected(String address, int position) {
            this.address = address;
            this.position = position;
        }
    }


    /**
     * Implemented by the parent fragment; getLocation may return null, which initLocation ignores.
     */
    public interface SelectedAddressCallback {
        void onSelected(AccountAddress address);

        void onSelectedLocation();

        Location getLocation();

        String getLocationMsg();
    }
}

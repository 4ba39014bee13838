/*
 * Lets the user edit a three-level address (country, then admin area, then sub-admin area) one
 * level at a time, hosting one SelectAddressFragment per level in the child container fl_content.
 * The shared addressArray and addressPosition hold the whole edit: onSelected fills the current
 * level and moves forward, onBackPressed steps back, and each swap builds a new child fragment
 * handed the same array. The starting names come from the account's space-separated address
 * string, then an asynchronous load attaches the option lists, while a device location request
 * runs alongside and is exposed through getLocation and getLocationMsg. The host's enableSave is
 * switched off when the edit becomes incomplete and on when a leaf or the located address is
 * chosen.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentChangeAddressBinding;
import com.sydalix.qoocam.model.account.kandao.AccountAddress;
import com.sydalix.qoocam.model.account.kandao.AccountAddressManager;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.util.AccountLocationManager;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements SelectedAddressCallback so the child list reports picks here and reads the location
 * state from here.
 */
public class ChangeAddressFragment
    extends
    BaseFragment<FragmentChangeAddressBinding, UserInfoEditCallback, UserInfoEditPresenter>
    implements SelectAddressFragment.SelectedAddressCallback {

  private static final String TAG = "ChangeAddress";

  /**
   * Bundle keys for the state kept across recreation.
   */
  private static final String KEY_LANGUAGE = "Language";
  private static final String KEY_LOCATION = "Location";
  private static final String KEY_LOCATION_MSG = "LocationMsg";
  private static final String KEY_SELECTED_ADDRESS = "selected_address";
  private static final String KEY_SELECTED_POSITION = "selected_position";

  private FragmentActivity mContext;
  private FragmentManager mFragmentManager;

  private UserInfoEditCallback userInfoEditCallback;
  /**
   * One entry per level, indexed by the ADDRESS_ constants; each entry carries a name, a code and
   * that level's option list, and deeper entries stay null until reached or after a parent change
   * clears them.
   */
  private AccountAddress[] addressArray = new AccountAddress[3];
  public static final int ADDRESS_COUNTRY = 0;
  public static final int ADDRESS_ADMIN = 1;
  public static final int ADDRESS_SUB_ADMIN = 2;
  /**
   * Index of the level currently shown, from 0 to MAX_ADDRESS_LENGTH - 1.
   */
  private int addressPosition = 0;
  public static final int MAX_ADDRESS_LENGTH = 3;
  private Disposable mAccountAddressDisposable;
  private Location mLocation;
  /**
   * Status text for the location row: the pending message at start, the failure message after
   * denial or error.
   */
  private String mLocationMsg;
  private AccountLocationManager locationManager;
  private SelectAddressFragment mCurrSelectAddressFragment;
  private String mLanguage;

  public static final int REQUEST_LOCATION = 1;

  @Override
  protected FragmentChangeAddressBinding getViewBinding(LayoutInflater inflater,
                                                        ViewGroup viewGroup) {
    return FragmentChangeAddressBinding.inflate(inflater, viewGroup, false);
  }

  @Override
  protected UserInfoEditPresenter createPresenter() {
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base view is created first so mBinding exists before initView(Bundle) reads it;
    // initView(Bundle) also needs mContext and mFragmentManager to be set already.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initView(savedInstanceState);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The language is saved so a restore under a different locale is treated as a fresh start.
    outState.putString(KEY_LANGUAGE, mLanguage);
    outState.putParcelable(KEY_LOCATION, mLocation);
    outState.putString(KEY_LOCATION_MSG, mLocationMsg);
    outState.putParcelableArray(KEY_SELECTED_ADDRESS, addressArray);
    outState.putInt(KEY_SELECTED_POSITION, addressPosition);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initView() {
    // The host must be a FragmentActivity or this cast throws; the edit callback is optional and
    // every enableSave call is skipped when it is absent.
    Context context = mBinding.getRoot().getContext();
    mContext = (FragmentActivity) context;

    if (context instanceof UserInfoEditCallback) {
      this.userInfoEditCallback = (UserInfoEditCallback) context;
    }

    locationManager = new AccountLocationManager();
    // The child manager keeps the per-level fragments inside this fragment, so the current one can
    // be found again by container id after recreation.
    mFragmentManager = getChildFragmentManager();
  }

  private void initView(Bundle savedInstanceState) {

    mLanguage = Locale.getDefault().getLanguage();

    if (savedInstanceState != null) {
      String saveLanguage = savedInstanceState.getString(KEY_LANGUAGE);
      // Saved state is reused only when the saved language is non-empty and equals the current
      // one; otherwise save is disabled and editing restarts from the account address.
      if (!TextUtils.isEmpty(saveLanguage) && saveLanguage.equals(mLanguage)) {
        // Reuses the child fragment the manager restored in fl_content instead of adding a new
        // one.
        mCurrSelectAddressFragment =
            (SelectAddressFragment) mFragmentManager.findFragmentById(R.id.fl_content);
        Parcelable[] savedAddress = savedInstanceState.getParcelableArray(KEY_SELECTED_ADDRESS);
        // The bundle returns a Parcelable[], so it is copied into a typed AccountAddress[]; a
        // missing array is rebuilt from the account address.
        addressArray = savedAddress == null ? null
            : Arrays.copyOf(savedAddress, savedAddress.length, AccountAddress[].class);
        if (addressArray == null) {
          addressArray = new AccountAddress[MAX_ADDRESS_LENGTH];
          initAddressArray();
        }
        addressPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION, 0);
        mCurrSelectAddressFragment.setCurrAddress(addressArray, addressPosition);
        mLocationMsg = savedInstanceState.getString(KEY_LOCATION_MSG);
        mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        if (mLocation == null) {
          // No location survived recreation, so it is requested again.
          checkAndRequestLocation();
        }
      } else {
        if (userInfoEditCallback != null) {
          userInfoEditCallback.enableSave(false);
        }
        initFirstFragment();
      }
    } else {
      initFirstFragment();
    }
    // Runs on every path so option lists are attached whether the array was rebuilt or restored.
    initAddressArrayData();
  }

  private void initFirstFragment() {
    // Placeholder text until the location callback reports success or failure.
    mLocationMsg = mContext.getString(R.string.getting_location);
    initAddressArray();
    mCurrSelectAddressFragment = new SelectAddressFragment();
    mCurrSelectAddressFragment.setCurrAddress(addressArray, addressPosition);
    // commitAllowingStateLoss keeps the replace from throwing if state has already been saved.
    mFragmentManager.beginTransaction().replace(R.id.fl_content, mCurrSelectAddressFragment).commitAllowingStateLoss();
    checkAndRequestLocation();
  }

  /**
   * Splits the account address on single spaces: the first token names the current slot and tokens
   * from index 1 fill the later slots up to the array length, so "A B C D" gives A, B, C and D is
   * dropped. Only names are set, never codes.
   */
  private void initAddressArray() {
    String address = KDAccountSingleton.getInstance().getAddress();
    addressArray[addressPosition] = new AccountAddress();
    if (!TextUtils.isEmpty(address)) {
      String[] addressArr = address.split(" ");
      if (addressArr.length > 0) {
        addressArray[addressPosition].setName(addressArr[0]);
        for (int i = 1; i < addressArr.length && i < addressArray.length; i++) {
          addressArray[i] = new AccountAddress();
          addressArray[i].setName(addressArr[i]);
        }
      }
    }
  }

  private void initAddressArrayData() {
    // Attaches lists level by level: all countries to level 0, then the children of the country
    // whose code equals level 0's code to level 1, then the same for level 2. Entries built from
    // the address string have no code, so for them only the country list is attached.
    mAccountAddressDisposable = AccountAddressManager.getInstance().startLoad()
        .subscribe(bean -> {
          if (bean != null && addressArray != null) {
            List<AccountAddress> countryList = bean.getCountryList();
            if (countryList != null && countryList.size() > 0) {
              // Relies on the level 0 entry existing; level 1 and 2 are checked for null.
              AccountAddress firstAddress = addressArray[ADDRESS_COUNTRY];
              firstAddress.setData(countryList);
              AccountAddress secondAddress = addressArray[ADDRESS_ADMIN];
              if (secondAddress != null && !TextUtils.isEmpty(firstAddress.getCode())) {
                // The loop does not stop at a match, so with duplicate codes the last match
                // supplies the data.
                for (AccountAddress address : countryList) {
                  if (firstAddress.getCode().equals(address.getCode())) {
                    List<AccountAddress> data = address.getData();
                    secondAddress.setData(data);
                  }
                }
                // If no country matched, level 1 keeps whatever list it already had, which decides
                // whether level 2 is filled.
                List<AccountAddress> data = secondAddress.getData();
                if (data != null && data.size() > 0) {
                  AccountAddress thirdAddress = addressArray[ADDRESS_SUB_ADMIN];
                  if (thirdAddress != null && !TextUtils.isEmpty(secondAddress.getCode())) {
                    for (AccountAddress address : data) {
                      if (secondAddress.getCode().equals(address.getCode())) {
                        List<AccountAddress> newData = address.getData();
                        thirdAddress.setData(newData);
                      }
                    }
                  }
                }
              }
              // Refreshes the visible list once data is attached.
              if (mCurrSelectAddressFragment != null) {
                mCurrSelectAddressFragment.notifyDataSetChanged();
              }
            }
          }
        }, throwable -> {
          // Load errors are only logged; the lists stay as they were.
          Log.e(TAG, "initAddressArrayData throwable: " + throwable.getMessage());
        });
  }

  private void checkAndRequestLocation() {
    // With location permission the fix starts at once; otherwise it starts only if every requested
    // permission is granted, and a denial marks the location as failed.
    if (KdPermissionUtil.Companion.getPermission().checkPermission(getActivity(),
        KdPermissionUtil.Companion.getPERMISSIONS_LOCATION())) {
      locationManager.startLoad(mContext, addressCallback);
    } else {
      KdPermissionUtil.Companion.getPermission().requestPermission(getActivity(),
          KdPermissionUtil.Companion.getPERMISSIONS_LOCATION(), new KdOnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean isAllGranted) {
              if (isAllGranted) {
                locationManager.startLoad(mContext, addressCallback);
              }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
              updateLocationFailed();
            }
          });
    }
  }

  /**
   * Clears any earlier fix and switches the message so the child shows the failure state.
   */
  private void updateLocationFailed() {
    mLocation = null;
    mLocationMsg = mContext.getString(R.string.unable_get_location);
    if (mCurrSelectAddressFragment != null) {
      mCurrSelectAddressFragment.onLocationFailed();
    }
  }

  /**
   * Kept as one field so the same instance is passed to every startLoad and can be detached by
   * clearAddressCallback in onDestroyView.
   */
  private final AccountLocationManager.AddressCallback addressCallback =
      new AccountLocationManager.AddressCallback() {
        @Override
        public void onGetLocation(Location location) {
          mLocation = location;
          if (mCurrSelectAddressFragment != null) {
            mCurrSelectAddressFragment.onLocationChanged();
          }
        }

        @Override
        public void onFailed() {
          updateLocationFailed();
        }
      };

  @Override
  protected void setListener() {

  }

  @Override
  public void onDestroyView() {
    // Detaches the location callback and disposes the address load before the view goes away, so
    // neither reaches the child fragment afterwards.
    locationManager.clearAddressCallback();
    if (mAccountAddressDisposable != null) {
      mAccountAddressDisposable.dispose();
    }
    super.onDestroyView();
  }

  /**
   * 获取当前编辑的地址
   *
   * @return 地址
   */
  public String getAddress() {
    // Joins level names with single spaces from level 0 and stops at the first null or empty
    // level, so [X, Y, null] gives "X Y"; an empty level 0 gives "".
    if (addressArray == null || addressArray.length == 0) return "";
    StringBuilder stringBuilder = new StringBuilder();

    if (addressArray[ADDRESS_COUNTRY] != null &&
        !TextUtils.isEmpty(addressArray[ADDRESS_COUNTRY].getName())) {
      stringBuilder.append(addressArray[ADDRESS_COUNTRY].getName());
      for (int i = 1; i < addressArray.length; i++) {
        if (addressArray[i] != null && !TextUtils.isEmpty(addressArray[i].getName())) {
          stringBuilder.append(" ");
          stringBuilder.append(addressArray[i].getName());
        } else {
          return stringBuilder.toString();
        }
      }
    }

    return stringBuilder.toString();
  }

  /**
   * Shows the parent level with a slide-right animation; the new child gets the same array, so
   * choices made deeper are still there.
   */
  private void onBackPre() {
    mCurrSelectAddressFragment = new SelectAddressFragment();
    mCurrSelectAddressFragment.setCurrAddress(addressArray, addressPosition);
    mFragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        .replace(R.id.fl_content, mCurrSelectAddressFragment)
        .commitAllowingStateLoss();
  }

  /**
   * Shows the next level with a slide-left animation, mirroring onBackPre.
   */
  private void onToNext() {
    mCurrSelectAddressFragment = new SelectAddressFragment();
    mCurrSelectAddressFragment.setCurrAddress(addressArray, addressPosition);
    mFragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
        .replace(R.id.fl_content, mCurrSelectAddressFragment)
        .commitAllowingStateLoss();
  }

  /**
   * 处理返回键：不在第一级时回退一级地址
   *
   * @return false 已回退一级
   * true 已在第一级，未做处理
   */
  public boolean onBackPressed() {
    // The position is lowered before the swap so the new child shows the parent level; deeper
    // choices are kept unless a different parent is picked.
    if (addressArray != null && addressPosition > 0) {
      addressPosition--;
      onBackPre();
      return false;
    }

    return true;
  }

  @Override
  public void onSelected(AccountAddress item) {
    // Ignores the pick when the current slot is missing or the picked name is empty.
    if (addressArray[addressPosition] == null || TextUtils.isEmpty(item.getName())) return;
    //修改了上级地址，需要清空下级地址
    if (addressArray[addressPosition] != null &&
        !item.getName().equals(addressArray[addressPosition].getName())) {
      if (userInfoEditCallback != null) {
        userInfoEditCallback.enableSave(false);
      }
      for (int i = addressPosition + 1; i < addressArray.length; i++) {
        addressArray[i] = null;
      }
    }
    addressArray[addressPosition].setName(item.getName());
    addressArray[addressPosition].setCode(item.getCode());
    // An item with children opens the next level, creating its slot and giving it the item's list;
    // at the last level the position stays and onToNext shows that level again. An item without
    // children completes the address and enables save.
    if (item.getData() != null) {
      if (addressPosition + 1 < addressArray.length) {
        addressPosition += 1;
        if (addressArray[addressPosition] == null) {
          addressArray[addressPosition] = new AccountAddress();
        }
        addressArray[addressPosition].setData(item.getData());
      }
      onToNext();
    } else {
      if (userInfoEditCallback != null) {
        userInfoEditCallback.enableSave(true);
      }
    }
  }

  /**
   * 选中定位地址时触发，允许保存
   */
  @Override
  public void onSelectedLocation() {
    if (userInfoEditCallback != null) {
      userInfoEditCallback.enableSave(true);
    }
  }

  @Override
  public Location getLocation() {
    // Null until a fix arrives, and again after a failure.
    return mLocation;
  }

  @Override
  public String getLocationMsg() {
    return mLocationMsg;
  }
}

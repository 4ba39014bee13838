/*
 * Concrete binding for activity_routing_mode that keeps two EditTexts in two-way sync with the
 * view model's mWifiSSID and mWifiPassWord MutableLiveData. Pending work is tracked as bits in
 * mDirtyFlags: LiveData changes, setViewModel and invalidateAll set bits and request a rebind.
 * executeBindings then clears the flags under the lock and pushes only the affected values into
 * the views. In the other direction, text watchers installed on the first pass call the inverse
 * listeners, which write edited text back into the LiveData when the model and that LiveData are
 * both non-null.
 */
package com.sydalix.qoocam.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.sydalix.qoocam.R;

public class ActivityRoutingModeBindingImpl extends ActivityRoutingModeBinding {

  /**
   * Null because the layout includes no other binding layouts.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps view ids to slots in the bindings array that mapBindings fills; slots 0 to 2 (root,
    // SSID field, password field) are absent here and are found by mapBindings without an id
    // entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.routing_back, 3);
    sViewsWithIds.put(R.id.second_set_title_value, 4);
    sViewsWithIds.put(R.id.tv_add_hot_pot, 5);
    sViewsWithIds.put(R.id.split_line_one, 6);
    sViewsWithIds.put(R.id.wifi_name, 7);
    sViewsWithIds.put(R.id.wifi_split_line, 8);
    sViewsWithIds.put(R.id.wifi_password, 9);
    sViewsWithIds.put(R.id.split_line_two, 10);
    sViewsWithIds.put(R.id.btn_add_new_hot_spot, 11);
    sViewsWithIds.put(R.id.tv_phone_hot_pot, 12);
    sViewsWithIds.put(R.id.split_line_three, 13);
    sViewsWithIds.put(R.id.btn_my_phone, 14);
    sViewsWithIds.put(R.id.split_line_four, 15);
    sViewsWithIds.put(R.id.tv_saved_hot_pot, 16);
    sViewsWithIds.put(R.id.split_line_five, 17);
    sViewsWithIds.put(R.id.lv_saved_wifi, 18);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * The password EditText has no public field in the base class, so the implementation keeps it
   * privately from slot 2 for reading and writing its text.
   */
  @NonNull
  private final EditText mboundView2;

  // Inverse Binding Event Handlers
  private InverseBindingListener etInputSsidandroidTextAttrChanged = new InverseBindingListener() {
      // Pushes the typed SSID text into viewModel.mWifiSSID; if the model or its LiveData is null
      // the edit is not stored anywhere.
      @Override
      public void onChange() {
          // Inverse of viewModel.mWifiSSID.getValue()
          String viewModelMWifiSSIDGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etInputSsid);
          // viewModel != null
          boolean viewModelJavaLangObjectNull = false;
          // viewModel
          com.sydalix.qoocam.ui.viewmodel.RoutingModeModel viewModel = mViewModel;
          // viewModel.mWifiSSID
          androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMWifiSSID = null;
          // viewModel.mWifiSSID != null
          boolean viewModelMWifiSSIDJavaLangObjectNull = false;

          viewModelJavaLangObjectNull = (viewModel) != (null);
          if (viewModelJavaLangObjectNull) {

              viewModelMWifiSSID = viewModel.mWifiSSID;
              viewModelMWifiSSIDJavaLangObjectNull = (viewModelMWifiSSID) != (null);
              if (viewModelMWifiSSIDJavaLangObjectNull) {

                  viewModelMWifiSSID.setValue(((java.lang.String) (viewModelMWifiSSIDGetValue)));
              }
          }
      }
  };
  private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
      // Same write-back as the SSID listener, but from mboundView2 into viewModel.mWifiPassWord,
      // with the same null checks.
      @Override
      public void onChange() {
          // Inverse of viewModel.mWifiPassWord.getValue()
          String viewModelMWifiPassWordGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
          // viewModel != null
          boolean viewModelJavaLangObjectNull = false;
          // viewModel
          com.sydalix.qoocam.ui.viewmodel.RoutingModeModel viewModel = mViewModel;
          // viewModel.mWifiPassWord != null
          boolean viewModelMWifiPassWordJavaLangObjectNull = false;
          // viewModel.mWifiPassWord
          androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMWifiPassWord = null;

          viewModelJavaLangObjectNull = (viewModel) != (null);
          if (viewModelJavaLangObjectNull) {

              viewModelMWifiPassWord = viewModel.mWifiPassWord;
              viewModelMWifiPassWordJavaLangObjectNull = (viewModelMWifiPassWord) != (null);
              if (viewModelMWifiPassWordJavaLangObjectNull) {

                  viewModelMWifiPassWord.setValue(((java.lang.String) (viewModelMWifiPassWordGetValue)));
              }
          }
      }
  };
  /**
   * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before any
   * binding runs.
   */
  private long mDirtyFlags = -1L;
  public ActivityRoutingModeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 19 is the number of slots in the bindings array, indexes 0 through 18, matching the highest
    // slot used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  private ActivityRoutingModeBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 2 local fields: slot 0 observes the password LiveData and slot 1 the SSID LiveData, the ids
    // used by updateLiveDataRegistration and onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.Button) bindings[11]
        , (android.widget.Button) bindings[14]
        , (android.widget.EditText) bindings[1]
        , (android.widget.ListView) bindings[18]
        , (android.widget.Button) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.view.View) bindings[17]
        , (android.view.View) bindings[15]
        , (android.view.View) bindings[6]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[10]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[9]
        , (android.view.View) bindings[8]
        );
    // Clearing the tags that mapBindings used to locate these views leaves them free for
    // application use.
    this.etInputSsid.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (android.widget.EditText) bindings[2];
    this.mboundView2.setTag(null);
    // Stores this binding on the root view so a later bind call on the same root can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x8 is contained in both masks 0xd and 0xe, so one full pass
        // refreshes both texts and also installs the text watchers.
        mDirtyFlags = 0x8L;
    }
    // Only schedules executeBindings; the views are updated later, not inside this call.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero bit means executeBindings still has work, so the view text may not yet match
        // the model.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for any id other than 1 so callers can tell the variable does not belong to
    // this layout.
    boolean variableSet = true;
      // 1 is the id of the viewModel variable
      if (1 == variableId) {
          setViewModel((com.sydalix.qoocam.ui.viewmodel.RoutingModeModel) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.sydalix.qoocam.ui.viewmodel.RoutingModeModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 0x4 is in both masks 0xd and 0xe, so replacing the model refreshes both fields and
        // re-registers both LiveData observers.
        mDirtyFlags |= 0x4L;
    }
    // Id 1 is the viewModel property, the same id that setVariable accepts.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId matches the slot passed to updateLiveDataRegistration: 0 for the password
    // LiveData and 1 for the SSID LiveData.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModelMWifiPassWord((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 1 :
            return onChangeViewModelMWifiSSID((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelMWifiPassWord(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelMWifiPassWord, int fieldId) {
      // LiveData changes arrive with fieldId 0; only then is the password bit set and true
      // returned so a rebind follows.
      if (fieldId == 0) {
          synchronized(this) {
                  mDirtyFlags |= 0x1L;
          }
          return true;
      }
      return false;
  }
  private boolean onChangeViewModelMWifiSSID(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelMWifiSSID, int fieldId) {
      // Same as the password handler, but it sets bit 0x2 for the SSID LiveData.
      if (fieldId == 0) {
          synchronized(this) {
                  mDirtyFlags |= 0x2L;
          }
          return true;
      }
      return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reading and zeroing the flags under the lock means a change arriving during this pass
        // sets fresh bits and causes another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String viewModelMWifiSSIDGetValue = null;
    com.sydalix.qoocam.ui.viewmodel.RoutingModeModel viewModel = mViewModel;
    java.lang.String viewModelMWifiPassWordGetValue = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMWifiSSID = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMWifiPassWord = null;

    // 0xf covers all four flags; with none set, no LiveData is read or re-registered.
    if ((dirtyFlags & 0xfL) != 0) {

        // 0xd is 0x1 | 0x4 | 0x8: the password LiveData changed, the model was replaced, or
        // everything was invalidated.
        if ((dirtyFlags & 0xdL) != 0) {

            if (viewModel != null) {
                // read viewModel.mWifiPassWord
                viewModelMWifiPassWord = viewModel.mWifiPassWord;
            }
            // Moves observer slot 0 to the current LiveData, or drops it when the model or its
            // LiveData is null, so later changes to the new LiveData set bit 0x1.
            updateLiveDataRegistration(0, viewModelMWifiPassWord);

            if (viewModelMWifiPassWord != null) {
                // read viewModel.mWifiPassWord.getValue()
                viewModelMWifiPassWordGetValue = viewModelMWifiPassWord.getValue();
            }
        }
        // 0xe is 0x2 | 0x4 | 0x8, the SSID counterpart of the password mask.
        if ((dirtyFlags & 0xeL) != 0) {

            if (viewModel != null) {
                // read viewModel.mWifiSSID
                viewModelMWifiSSID = viewModel.mWifiSSID;
            }
            updateLiveDataRegistration(1, viewModelMWifiSSID);

            if (viewModelMWifiSSID != null) {
                // read viewModel.mWifiSSID.getValue()
                viewModelMWifiSSIDGetValue = viewModelMWifiSSID.getValue();
            }
        }
    }
    // Example: if only the SSID LiveData changed, dirtyFlags is 0x2; 0x2 & 0xe is nonzero, so the
    // SSID field updates, while 0x2 & 0xd is 0, so the password field is left alone.
    if ((dirtyFlags & 0xeL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etInputSsid, viewModelMWifiSSIDGetValue);
    }
    // Only a full invalidation sets 0x8, so the watchers are installed on the first pass and not
    // again on every model change.
    if ((dirtyFlags & 0x8L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etInputSsid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etInputSsidandroidTextAttrChanged);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
    }
    if ((dirtyFlags & 0xdL) != 0) {

        // When the model or its LiveData is null the value is null and the field is set to that;
        // the adapter skips unchanged text, so the watcher does not echo the value straight back.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelMWifiPassWordGetValue);
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel.mWifiPassWord
      flag 1 (0x2L): viewModel.mWifiSSID
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
  flag mapping end*/
}

/*
 * Declares the abstract data binding for the activity_routing_mode layout: it exposes the layout's
 * buttons, text fields, list and divider views as final fields, plus a bindable RoutingModeModel
 * variable. The generated subclass, such as ActivityRoutingModeBindingImpl, implements
 * setViewModel and the logic that moves values between the model and the views. The static inflate
 * and bind overloads go through ViewDataBinding, and the shorter forms supply DataBindingUtil's
 * default binding component. The overloads that take an explicit component are deprecated.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.viewmodel.RoutingModeModel;

public abstract class ActivityRoutingModeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAddNewHotSpot;

  @NonNull
  public final Button btnMyPhone;

  @NonNull
  public final EditText etInputSsid;

  @NonNull
  public final ListView lvSavedWifi;

  @NonNull
  public final Button routingBack;

  @NonNull
  public final TextView secondSetTitleValue;

  @NonNull
  public final View splitLineFive;

  @NonNull
  public final View splitLineFour;

  @NonNull
  public final View splitLineOne;

  @NonNull
  public final View splitLineThree;

  @NonNull
  public final View splitLineTwo;

  @NonNull
  public final TextView tvAddHotPot;

  @NonNull
  public final TextView tvPhoneHotPot;

  @NonNull
  public final TextView tvSavedHotPot;

  @NonNull
  public final TextView wifiName;

  @NonNull
  public final TextView wifiPassword;

  @NonNull
  public final View wifiSplitLine;

  /**
   * Written by the subclass's setViewModel and read by its bindings and inverse listeners; it
   * stays null until a model is set.
   */
  @Bindable
  protected RoutingModeModel mViewModel;

  protected ActivityRoutingModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddNewHotSpot, Button btnMyPhone, EditText etInputSsid, ListView lvSavedWifi,
      Button routingBack, TextView secondSetTitleValue, View splitLineFive, View splitLineFour,
      View splitLineOne, View splitLineThree, View splitLineTwo, TextView tvAddHotPot,
      TextView tvPhoneHotPot, TextView tvSavedHotPot, TextView wifiName, TextView wifiPassword,
      View wifiSplitLine) {
    // _localFieldCount is how many observable values the binding can watch at once; the generated
    // implementation passes 2, one for the SSID LiveData and one for the password LiveData.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddNewHotSpot = btnAddNewHotSpot;
    this.btnMyPhone = btnMyPhone;
    this.etInputSsid = etInputSsid;
    this.lvSavedWifi = lvSavedWifi;
    this.routingBack = routingBack;
    this.secondSetTitleValue = secondSetTitleValue;
    this.splitLineFive = splitLineFive;
    this.splitLineFour = splitLineFour;
    this.splitLineOne = splitLineOne;
    this.splitLineThree = splitLineThree;
    this.splitLineTwo = splitLineTwo;
    this.tvAddHotPot = tvAddHotPot;
    this.tvPhoneHotPot = tvPhoneHotPot;
    this.tvSavedHotPot = tvSavedHotPot;
    this.wifiName = wifiName;
    this.wifiPassword = wifiPassword;
    this.wifiSplitLine = wifiSplitLine;
  }

  /**
   * Left abstract so the implementation can store the model, mark its dirty flags and schedule a
   * rebind in one step.
   */
  public abstract void setViewModel(@Nullable RoutingModeModel viewModel);

  @Nullable
  public RoutingModeModel getViewModel() {
    // Returns null until setViewModel has been called, and again after it is called with null.
    return mViewModel;
  }

  @NonNull
  public static ActivityRoutingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the process-wide default component, so the
    // one-argument and four-argument forms inflate the same way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRoutingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by its resource id and creates the matching generated
    // binding for the resulting views.
    return ViewDataBinding.<ActivityRoutingModeBinding>inflateInternal(inflater, R.layout.activity_routing_mode, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRoutingModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRoutingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add getRoot to a container or
    // set it as content.
    return ViewDataBinding.<ActivityRoutingModeBinding>inflateInternal(inflater, R.layout.activity_routing_mode, null, false, component);
  }

  public static ActivityRoutingModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRoutingModeBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the inherited static lookup for this layout id and casts the result; a view from a
    // different layout would not produce this binding type.
    return (ActivityRoutingModeBinding)bind(component, view, R.layout.activity_routing_mode);
  }
}

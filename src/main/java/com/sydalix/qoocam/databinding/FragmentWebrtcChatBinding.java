/*
 * Declares the data-binding class for the WebRTC chat layout: eight final view fields and a view
 * model slot, with the wiring left to a concrete subclass. Every inflate and bind overload ends in
 * the data binding library, which receives R.layout.fragment_webrtc_chat and returns a binding
 * that is then typed as this class. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent(), and those that take one are marked deprecated. The view
 * model is written only through the abstract setViewModel and read back with getViewModel.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.viewmodel.p2p.P2PViewModel;
import com.sydalix.webrtc.view.DrawFrameLayout;

public abstract class FragmentWebrtcChatBinding extends ViewDataBinding {
  @NonNull
  public final ImageView mP2pCancleIv;

  @NonNull
  public final LinearLayout mP2pCancleLl;

  @NonNull
  public final TextView mP2pCancleTv;

  @NonNull
  public final ImageView mP2pMuteIv;

  @NonNull
  public final DrawFrameLayout mP2pRemoteView;

  @NonNull
  public final Chronometer mP2pTimeCt;

  @NonNull
  public final LinearLayout mP2pTimeLl;

  @NonNull
  public final TextView mP2pWaitConnectTv;

  /**
   * Stays null until a subclass's setViewModel stores a value, so getViewModel may return null
   * before that.
   */
  @Bindable
  protected P2PViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable objects to track. The view arguments
   * arrive already resolved and are stored unchanged.
   */
  protected FragmentWebrtcChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView mP2pCancleIv, LinearLayout mP2pCancleLl, TextView mP2pCancleTv, ImageView mP2pMuteIv,
      DrawFrameLayout mP2pRemoteView, Chronometer mP2pTimeCt, LinearLayout mP2pTimeLl,
      TextView mP2pWaitConnectTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mP2pCancleIv = mP2pCancleIv;
    this.mP2pCancleLl = mP2pCancleLl;
    this.mP2pCancleTv = mP2pCancleTv;
    this.mP2pMuteIv = mP2pMuteIv;
    this.mP2pRemoteView = mP2pRemoteView;
    this.mP2pTimeCt = mP2pTimeCt;
    this.mP2pTimeLl = mP2pTimeLl;
    this.mP2pWaitConnectTv = mP2pWaitConnectTv;
  }

  /**
   * Abstract so the concrete binding decides what storing the view model does, including whether a
   * rebind follows.
   */
  public abstract void setViewModel(@Nullable P2PViewModel viewModel);

  @Nullable
  public P2PViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentWebrtcChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebrtcChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout with the given root and attach flag and uses the
    // component when building the binding.
    return ViewDataBinding.<FragmentWebrtcChatBinding>inflateInternal(inflater, R.layout.fragment_webrtc_chat, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWebrtcChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebrtcChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same route as above but with no root and no attach, so the returned root view has no parent.
    return ViewDataBinding.<FragmentWebrtcChatBinding>inflateInternal(inflater, R.layout.fragment_webrtc_chat, null, false, component);
  }

  @NonNull
  public static FragmentWebrtcChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebrtcChatBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding to build for view; the result is cast to
    // this type.
    return (FragmentWebrtcChatBinding)bind(component, view, R.layout.fragment_webrtc_chat);
  }
}

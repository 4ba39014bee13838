/*
 * Turns a layout resource id and a tagged root view into the binding object for the two layouts
 * registered here, and maps layout tags and property ids back to ids and names. getDataBinder
 * translates the resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks
 * the root's tag, then constructs the binding. getLayoutId and convertBrIdToString read the two
 * nested lookup tables. collectDependencies hands the caller one further mapper to consult for
 * other layouts.
 */
package com.sydalix.qoocam;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sydalix.qoocam.databinding.ActivityRoutingModeBindingImpl;
import com.sydalix.qoocam.databinding.FragmentWebrtcChatBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means
   * the layout is not registered here.
   */
  private static final int LAYOUT_ACTIVITYROUTINGMODE = 1;

  private static final int LAYOUT_FRAGMENTWEBRTCCHAT = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.sydalix.qoocam.R.layout.activity_routing_mode, LAYOUT_ACTIVITYROUTINGMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.sydalix.qoocam.R.layout.fragment_webrtc_chat, LAYOUT_FRAGMENTWEBRTCCHAT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYROUTINGMODE: {
          // Only this exact tag string is accepted; any other tag throws IllegalArgumentException
          // naming the received tag.
          if("layout/activity_routing_mode_0".equals(tag)) {
            return new ActivityRoutingModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_routing_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBRTCCHAT: {
          if("layout/fragment_webrtc_chat_0".equals(tag)) {
            return new FragmentWebrtcChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webrtc_chat is invalid. Received: " + tag);
        }
      }
    }
    // Unregistered layout ids skip the tag check and yield null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw returns null, including a registered layout whose first view
    // has a tag.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the stored id; an unknown tag gives 0, the same as a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key: 1 gives "viewModel", 2 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Keys and names must match the constants in BR, since ids are looked up here by value.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_routing_mode_0", com.sydalix.qoocam.R.layout.activity_routing_mode);
      sKeys.put("layout/fragment_webrtc_chat_0", com.sydalix.qoocam.R.layout.fragment_webrtc_chat);
    }
  }
}

/*
 * Integer ids for bindable properties, mapped back to names by DataBinderMapperImpl.
 */
package com.sydalix.qoocam;

public class BR {
  public static final int viewModel = 1;

  public static final int _all = 0;
}

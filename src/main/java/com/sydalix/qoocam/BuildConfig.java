/*
 * Written by hand: the Android build normally generates this class from the build flavour.
 * Only the field the program reads is here. IS_GOOGLE is false: this is the build that offers
 * app updates itself instead of through the Play store.
 */
package com.sydalix.qoocam;

public final class BuildConfig {
  public static final boolean IS_GOOGLE = false;
}

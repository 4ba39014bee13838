/*
 * Declares no methods, so any class can implement it without adding code; it serves only as a
 * type.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface ChangeAvatarCallback {
}

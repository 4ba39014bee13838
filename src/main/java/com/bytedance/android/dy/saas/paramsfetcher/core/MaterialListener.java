/*
 * Callback interface through which a Material object is delivered to callers.
 */
package com.bytedance.android.dy.saas.paramsfetcher.core;

public interface MaterialListener {
    void onMaterialGet(Material item);
}

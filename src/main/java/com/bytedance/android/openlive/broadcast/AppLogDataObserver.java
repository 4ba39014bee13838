/*
 * Listens for AppLog identity events and passes the install ID to DouyinLiveApi.onRegisterSuccess,
 * which configures LiveApiClient. It does this both when IDs load locally and when the remote IDs
 * update; the config, A/B and vids events are ignored.
 */
package com.bytedance.android.openlive.broadcast;

import com.bytedance.applog.IDataObserver;

import org.json.JSONObject;

final class AppLogDataObserver implements IDataObserver {
    @Override
    public void onIdLoaded(String did, String iid, String ssId) {
        DouyinLiveApi.onRegisterSuccess(iid);
    }

    @Override
    public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
        DouyinLiveApi.onRegisterSuccess(newIid);
    }

    @Override
    public void onRemoteConfigGet(boolean changed, JSONObject config) {

    }

    @Override
    public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {

    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {

    }

}

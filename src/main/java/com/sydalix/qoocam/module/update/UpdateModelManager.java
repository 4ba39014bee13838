/*
 * Fetches update metadata as JSON from a check URL through the inherited fetchData, records the
 * values in the CheckUpdate singleton and decides whether the remote version is newer than the
 * local version code passed to the constructor.
 */
package com.sydalix.qoocam.module.update;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

public class UpdateModelManager extends BaseModelManager{
    private int mCheckMode = 0;
    private Context mContext = null;
    /**
     * Replaced by the constructor argument, so this initial value is never compared.
     */
    private int mLocalVersionCode = 1000000;
    public UpdateModelManager(Context context,int checkmode,int localVersionCode) {
        super(context);
        mContext = context;
        this.mLocalVersionCode = localVersionCode;
        mCheckMode = checkmode;
    }

    /**
     * Returns (remote version_code > local, release_uri); for example remote 1000005 against local
     * 1000000 gives true. A null response leaves version_code 0 and release_uri empty, giving
     * false. Check mode 2 stores the code, description and name, and any other mode stores only
     * the version name.
     */
    public Pair<Boolean, String> ifUpdate(String check_url) throws ServiceException {
        String release_uri = "";
        int version_code = 0;String description = "";String version_name = "";
        JSONObject localupdateinfo = fetchData(check_url, null);
        if (localupdateinfo != null) {
            version_code = localupdateinfo.optInt("version_code");
            release_uri = localupdateinfo.optString("release_uri");
            description = localupdateinfo.optString("description");
            version_name = localupdateinfo.optString("version_name");
            if(mCheckMode == 2){
                CheckUpdate.getInstance(mContext).setSeviceUpdateCode(version_code);
                CheckUpdate.getInstance(mContext).setDescription(description);
                CheckUpdate.getInstance(mContext).setVersionName(version_name);
            } else{
                CheckUpdate.getInstance(mContext).setAppVersionName(version_name);
            }
        }
        return new Pair<Boolean, String>(version_code > mLocalVersionCode, release_uri);
    }

}

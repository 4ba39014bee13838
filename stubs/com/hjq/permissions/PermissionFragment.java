/* Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not on Maven Central): the
 * headless fragment that receives the system's answer to a permission request or the return
 * from the settings page. */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    interface ResultListener {
        void onResult(List<String> granted, List<String> denied);
    }

    private static final int REQUEST_CODE = 0x5850;

    private List<String> mPermissions;
    private ResultListener mListener;
    private Intent mSettingsIntent;
    private Runnable mSettingsReturn;

    static void request(Activity activity, List<String> permissions, ResultListener listener) {
        PermissionFragment f = new PermissionFragment();
        f.mPermissions = permissions;
        f.mListener = listener;
        activity.getFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    static void openSettings(Activity activity, Intent intent, Runnable onReturn) {
        PermissionFragment f = new PermissionFragment();
        f.mSettingsIntent = intent;
        f.mSettingsReturn = onReturn;
        activity.getFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mPermissions != null) {
            // Asks for every listed permission in one runtime request as soon as the fragment
            // attaches, whereas the real XXPermissions fragment sends special permissions to their
            // settings pages.
            requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
        } else if (mSettingsIntent != null) {
            startActivityForResult(mSettingsIntent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        detach();
        if (mListener != null) {
            mListener.onResult(granted, denied);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        detach();
        if (mSettingsReturn != null) {
            mSettingsReturn.run();
        }
    }

    private void detach() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

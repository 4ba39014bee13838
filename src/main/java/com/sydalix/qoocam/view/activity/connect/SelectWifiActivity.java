/*
 * Lists the Wi-Fi networks held by SelectWifiPresenter, lets the user pick one, and reacts to how
 * the connection turns out. The activity passes lifecycle events and list clicks to the presenter.
 * The presenter calls back through SelectWifiCallBack to show or close the waiting dialog, ask for
 * a password, refresh the list, open the preview or show a failure dialog. The list adapter wraps
 * the presenter's own SSID list, so the presenter's changes show only after notifyDataSetChanged.
 * On setup the activity also asks for location permission and may prompt the user to turn on
 * location services or change Wi-Fi settings.
 */
package com.sydalix.qoocam.view.activity.connect;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.presenter.activity.connect.SelectWifiPresenter;
import com.sydalix.qoocam.presenter.callback.SelectWifiCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.util.Wifipasswdinputfrag;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.view.activity.player.PreviewActivity;
import com.sydalix.qoocam.view.adapter.WifiListAdapter;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.WaitingDialog;

public class SelectWifiActivity extends
        BaseActivity<SelectWifiCallBack, SelectWifiPresenter> implements
        SelectWifiCallBack {
    private static final int OPEN_GPS_REQUSTCODE = 100;
    /**
     * Passed as the second StyleDialog constructor argument by both connection-failure dialogs.
     */
    private static final int COLOSE_POORNETWORKAVOIDANCE_ENABLED = 101;

    private ListView mListview = null;
    private Button mBtnBack = null;
    private TextView mTextTitle = null;
    private TextView mTextConnectGuide = null;
    private Button mBtnSkip = null;

    /**
     * Built in initData over the list object returned by getListSSID, so the presenter and the
     * adapter share that list.
     */
    private WifiListAdapter mAdapter = null;
    /**
     * Created lazily by showWaitDialog and reused while non-null; closeWaitDialog sets it back to
     * null, so the next show builds a fresh dialog.
     */
    private WaitingDialog mProgressdlg = null;

    private Wifipasswdinputfrag mWifi_passwdInput = null;
    /**
     * Built on the first location denial and reused for later denials.
     */
    private StyleDialog mLocationDenied= null;
    
    @Override
    protected void onResume() {
        mPresenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void initView() {
        // Asks for location access through Util; a coarse-location denial comes back under request
        // code 2 in onRequestPermissionsResult.
        Util.requestLocation(this);
        mListview = (ListView) findViewById(R.id.list_wifi);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnSkip = (Button) findViewById(R.id.btn_right);
        // Paint.setFlags replaces the whole flag set, so underline becomes the only paint flag on
        // this button.
        mBtnSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // INVISIBLE keeps the button's space in the header while hiding it.
        mBtnSkip.setVisibility(View.INVISIBLE);
        mTextTitle = (TextView) findViewById(R.id.text_header_title);
        mTextConnectGuide = (TextView) findViewById(R.id.btn_connect_guide);
        mTextConnectGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @Override
    protected void initData() {
        mAdapter = new WifiListAdapter(this, mPresenter.getListSSID());
        mListview.setAdapter(mAdapter);
        // If location services are off, shows a dialog that can open the location settings screen.
        if (false == Util.isGpsOPen(this))
            openGPS();
        // Both checks run in turn, so both dialogs can appear one over the other.
        if (Util.isPoorNetworkAvoidanceEnabled(this)) {
            colsePoorNetworkAvoidanceEnabled();
        }
    }

    /**
     * The settings screens are started with request code 0; their result gets no handling beyond
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Android passes empty arrays when the permission request is interrupted, so indexing [0]
        // below is only done when both arrays have entries.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        switch (requestCode) {
            // Storage request: FileManager is initialised only when storage access is granted, but
            // location is requested afterwards in either case, so the two prompts come one after
            // the other.
            case 1:
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileManager.getInstance().init();
                    }
                }
                Util.requestLocation(this);
                break;
            case 2:
                // Only the first entry is checked; for example, a denial of coarse location opens
                // the warning dialog.
                if(permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showDenyLocationDialog();
                    }
                }
                break;
            default:
                    break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The OK button asks for location again; Cancel only dismisses the dialog.
     */
    private void showDenyLocationDialog() {
        if(mLocationDenied==null) {
            mLocationDenied= new StyleDialog(this, false);
            mLocationDenied.setMsg(getResources().getString(R.string.warning_deny_location));
            mLocationDenied.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    Util.requestLocation(SelectWifiActivity.this);
                }

                @Override
                public void onclickCancel() {

                }
            });
        }
        mLocationDenied.show();
    }

    /**
     * The OK button opens the system Wi-Fi IP settings screen by its action string; Cancel only
     * dismisses the dialog.
     */
    public void colsePoorNetworkAvoidanceEnabled() {
        AlertDialog.Builder multiBtnDialog = new AlertDialog.Builder(this);
        multiBtnDialog.setTitle(Util.getStringById(R.string.str_warning));
        multiBtnDialog.setMessage(Util
                .getStringById(R.string.wifi_ip_settings));
        multiBtnDialog.setPositiveButton(Util.getStringById(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                "android.settings.WIFI_IP_SETTINGS");
                        startActivityForResult(intent, 0);
                    }
                });
        multiBtnDialog.setNegativeButton(
                Util.getStringById(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        multiBtnDialog.create().show();
    }

    
    /**
     * The OK button opens the system location settings; Cancel leaves location services off and
     * the activity carries on.
     */
    public void openGPS() {
        AlertDialog.Builder multiBtnDialog = new AlertDialog.Builder(this);
        multiBtnDialog.setTitle(Util.getStringById(R.string.str_warning));
        multiBtnDialog.setMessage(Util.getStringById(R.string.gps_content));
        multiBtnDialog.setPositiveButton(Util.getStringById(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                "android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivityForResult(intent, 0);
                    }
                });
        multiBtnDialog.setNegativeButton(
                Util.getStringById(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        multiBtnDialog.create().show();
    }

    @Override
    protected void setListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row position is passed unchanged, so it indexes the same list the adapter
                // shows.
                mPresenter.connectSelectedWifi(position);

            }
        });
        // The back and skip buttons do the same thing: open TemplateActivity and finish this
        // screen.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectWifiActivity.this, TemplateActivity.class));
                finish();
            }
        });
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectWifiActivity.this, TemplateActivity.class));
                finish();
            }
        });
        mTextConnectGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectWifiActivity.this,
                                ConnectionGuideActivity.class));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also leads to TemplateActivity; super.onKeyDown still runs
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(SelectWifiActivity.this, TemplateActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeWaitDialog() {
        // Dismisses only while the activity is not finishing; otherwise the dialog reference is
        // left as it is.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Order: the wait dialog is closed first, then the framework teardown runs, then the
        // presenter is destroyed last.
        closeWaitDialog();
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void startPreview() {
        startActivity(new Intent(SelectWifiActivity.this, PreviewActivity.class));
        // Finishing means back from the preview does not return to this list.
        finish();
    }

    @Override
    public void WifiConnectFail() {
        // Unlike CameraConnectFail, this dialog has a title and passes true as its third argument.
        StyleDialog dialog = new StyleDialog(this, COLOSE_POORNETWORKAVOIDANCE_ENABLED, true);
        dialog.setAlertTitle(getResources().getString(R.string.connecting_failed));
        dialog.setMsg(getResources().getString(R.string.connect_failed_reason));
        dialog.show();
    }

    @Override
    public void CameraConnectFail() {
        StyleDialog dialog = new StyleDialog(this, COLOSE_POORNETWORKAVOIDANCE_ENABLED, false);
        dialog.setMsg(getResources().getString(R.string.connection_failed));
        dialog.show();
    }


    @Override
    public void showInputPassword(String name) {
        // A new fragment is made for each request and given the presenter's handler, so it can
        // post back to the presenter.
        mWifi_passwdInput = Wifipasswdinputfrag.newInstance(name);
        mWifi_passwdInput.setHandler(mPresenter.getHandler());
        mWifi_passwdInput.show(getFragmentManager(), null);

    }

    @Override
    public void showWaitDialog() {
        if (mProgressdlg == null) {
            mProgressdlg = new WaitingDialog(this);
            mProgressdlg.setTitleText(getResources().getString(R.string.Connecting));
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Back pressed while the wait dialog is up is consumed here and passed to
                    // onBackPressed; other keys fall through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }

            });
        }
        mProgressdlg.show();

    }
    
    @Override
    public void disConnectedCamera() {
    }

    @Override
    protected View getLayoutView() {

        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_select_wifi;
    }

    @Override
    protected SelectWifiPresenter createPresenter() {
        // The presenter gets this activity as its SelectWifiCallBack.
        return new SelectWifiPresenter(this);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reads the SSID being connected from the presenter before redrawing, so the marked row
        // matches the presenter's state.
        String name = mPresenter.getConnectingSSID();
        mAdapter.setConnectWifiName(name);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void initConnectWifiName(String name) {
        // Sets the name without redrawing; it shows up on the adapter's next refresh.
        mAdapter.setConnectWifiName(name);
    }

}

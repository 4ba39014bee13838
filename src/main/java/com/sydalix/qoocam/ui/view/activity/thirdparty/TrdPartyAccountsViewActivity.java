/*
 * Screen that lists third-party accounts, one row per ThirdPartyUtil.ThirdParty value, each with a
 * bind or unbind action. initView binds the layout, the notice bar and the list's layout manager;
 * initData then calls initLayout, which attaches the adapter. Because initLayout uses mBinding,
 * initView has to run first. When a row is tapped, the network is checked, then either the
 * presenter is asked to bind or a confirmation dialog offers an unbind. The presenter reports back
 * through the callback methods for loading, notices, warnings and list refresh, and it receives
 * every activity result. DouyinSingleton errors reach onError while the screen is registered, from
 * onCreate until onDestroy.
 */
package com.sydalix.qoocam.ui.view.activity.thirdparty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalix.common.dialog.TipsDialog;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityThirdPartyAccountsBinding;
import com.sydalix.qoocam.databinding.LayoutThirdPartyAccountItemBinding;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.ThirdPartyUtil;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.ui.presenter.callback.TrdPartyAccountsViewCallback;
import com.sydalix.qoocam.ui.presenter.thirdparty.TrdPartyAccountsPresenter;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.util.ArrayList;
import java.util.List;

public class TrdPartyAccountsViewActivity extends BaseActivity<TrdPartyAccountsViewCallback, TrdPartyAccountsPresenter>
        implements TrdPartyAccountsViewCallback, DouyinSingleton.ErrorListener {

    private static final String TAG = "ThirdPartyAccountsActivity";

    /**
     * Assigned in initView; every list access below depends on it.
     */
    private ActivityThirdPartyAccountsBinding mBinding;
    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private SaveDialog mLoadingDialog;
    private NoticeViewManager mNoticeViewManager;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_third_party_accounts;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void setListener() {
    }

    /**
     * Adapter over a fixed array. The bound state is read again on every bind, so
     * notifyDataSetChanged is enough to refresh the labels after a bind or unbind.
     */
    private class ThirdPartyAdapter extends RecyclerView.Adapter<ThirdPartyAdapter.ThirdPartyVH> {

        private ThirdPartyUtil.ThirdParty[] thirdParties;

        public ThirdPartyAdapter(ThirdPartyUtil.ThirdParty[] data) {
            thirdParties = data;
        }

        @Override
        public ThirdPartyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = getLayoutInflater()
                    .inflate(R.layout.layout_third_party_account_item, parent, false);
            LayoutThirdPartyAccountItemBinding binding = LayoutThirdPartyAccountItemBinding.bind(convertView);
            return new ThirdPartyVH(convertView, binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ThirdPartyVH vh, int position) {
            ThirdPartyUtil.ThirdParty thirdParty = thirdParties[position];
            vh.binding.tvPlatformName.setText(thirdParty.strRes);
            // isBound is captured when the row is bound, so a tap chooses bind or unbind from the
            // state at the last bind, not at tap time.
            boolean isBound = ThirdPartyUtil.isThirdPartyBound(thirdParty);
            // null clears the account name on unbound rows, so a recycled holder cannot keep
            // showing an earlier account's name.
            vh.binding.tvAccountName.setText(isBound ? thirdParty.absThirdParty.getUserName() : null);
            vh.binding.tvBindingStatus.setText(isBound ? R.string.str_unbind : R.string.bind);
            vh.binding.getRoot().setOnClickListener(v -> {
                // Without a network, the tap shows a message and stops before any bind or unbind.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    mNoticeViewManager.showSuccess(
                            getResources().getString(R.string.bind_account_network_error));
                    return;
                }
                if (isBound) {
                    showUnbindDialog(thirdParty);
                } else {
                    mPresenter.bindThirdParty(thirdParty);
                }
            });
        }

        @Override
        public int getItemCount() {
            return thirdParties.length;
        }

        private class ThirdPartyVH extends RecyclerView.ViewHolder {
            LayoutThirdPartyAccountItemBinding binding;
            public ThirdPartyVH(@NonNull View itemView, LayoutThirdPartyAccountItemBinding binding) {
                super(itemView);
                this.binding = binding;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so the singleton holds this listener only while
        // the activity exists.
        DouyinSingleton.INSTANCE.registerErrorListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DouyinSingleton.INSTANCE.unregisterErrorListener(this);
    }

    @Override
    public void initLayout() {
        // When the platform is available, every enum value is listed in declaration order.
        if (LiveManager.getInstance().isPlatformAvailable("douyin")) {
            mBinding.rvAccounts.setAdapter(new ThirdPartyAdapter(ThirdPartyUtil.ThirdParty.values()));
        } else {
            ThirdPartyUtil.ThirdParty[] parties = ThirdPartyUtil.ThirdParty.values();
            List<ThirdPartyUtil.ThirdParty> partyList = new ArrayList<>();
            // Holds the position of the Douyin constant and stays -1 if it is absent. For example,
            // with values A, Douyin, B it becomes 1, and the list shrinks to A, B.
            int dropIndex = -1;
            for (int i = 0; i < parties.length; i++) {
                ThirdPartyUtil.ThirdParty t = parties[i];
                if (t == ThirdPartyUtil.ThirdParty.Douyin) {
                    dropIndex = i;
                }
                partyList.add(t);
            }
            if (dropIndex >= 0) {
                // dropIndex is an int, so this calls remove(int) and removes by position, not by
                // object.
                partyList.remove(dropIndex);
            }

            // The zero-length array lets toArray allocate an array of the right size.
            ThirdPartyUtil.ThirdParty[] dropedParties = partyList.toArray(new ThirdPartyUtil.ThirdParty[0]);
            mBinding.rvAccounts.setAdapter(new ThirdPartyAdapter(dropedParties));
        }
    }

    @Override
    public void initLayoutFail() {
        // Both buttons call finish, so the screen closes whichever button is pressed.
        TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setContentText(getString(R.string.err_network_error_again_later));
        tipsDialog.setConfirmText(getString(R.string.str_ok));
        tipsDialog.setCancelText(getString(R.string.cancel));
        tipsDialog.setButtonListener(
                new TipsDialog.ButtonClickListener() {
                    @Override
                    public void confirmClick() {
                        finish();
                    }

                    @Override
                    public void cancelClick() {
                        finish();
                    }
                });
        tipsDialog.show();
    }

    @Override
    public void onError(int errorCode, String descript) {
        // Shows the code and the description together; for example, code 5 with "denied" appears
        // as "5 denied".
        mNoticeViewManager.showError(errorCode + " " + descript);
    }

    @Override
    protected TrdPartyAccountsPresenter createPresenter() {
        return new TrdPartyAccountsPresenter();
    }

    @Override
    protected void initView() {
        mBinding = ActivityThirdPartyAccountsBinding.bind(getRootView());
        mNoticeViewManager = new NoticeViewManager(this, findViewById(R.id.lv_noticetion));
        mBinding.rvAccounts.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        initLayout();
    }

    @Override
    public void showLoadingDialog(String tips) {
        if (mLoadingDialog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            mLoadingDialog = builder.create();
            // The listener consumes every key, including back, so the user cannot dismiss the
            // loading dialog.
            mLoadingDialog.setOnKeyListener((dialog, keyCode, event) -> true);
        }
        mLoadingDialog.setMessage(tips);
        mLoadingDialog.show();
    }

    @Override
    public void showNotice(String message, int type) {
        // Any type other than 1, 2 or 3 shows nothing.
        switch (type) {
            // Info
            case 1:
                mNoticeViewManager.showMessage(message);
                break;
            // Error
            case 2:
                mNoticeViewManager.showError(message);
                break;
            // Success
            case 3:
                mNoticeViewManager.showSuccess(message);
                break;
        }
    }

    @Override
    public void showWarningDialog(String tips) {
        final StyleDialog alertDialog = new StyleDialog(this, false, StyleDialog.WARNING_REMINDER_STYLE, true);
        alertDialog.setAlertTitle(getString(R.string.str_warning));
        alertDialog.setMsg(tips);
        // Only OK dismisses the dialog; cancel does nothing here.
        alertDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                alertDialog.dismiss();
            }

            @Override
            public void onClickCancel() { }
        });
        alertDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing if no loading dialog was ever created or if it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void notifyAccountsDataChanged() {
        // Requires initLayout to have set an adapter on the list.
        mBinding.rvAccounts.getAdapter().notifyDataSetChanged();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the presenter unfiltered, after the base handling.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    private void showUnbindDialog(ThirdPartyUtil.ThirdParty thirdParty) {
        final StyleDialog alertDialog = new StyleDialog(this, true);
        alertDialog.setAlertTitle(getString(R.string.str_unbind) + " " + getString(thirdParty.strRes));
        alertDialog.setMsg(getString(R.string.str_unbind_content));
        alertDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                // The list refresh and the success notice follow at once after unbindThirdParty
                // returns, without waiting for any result from the presenter.
                mPresenter.unbindThirdParty(thirdParty);
                mBinding.rvAccounts.getAdapter().notifyDataSetChanged();
                alertDialog.dismiss();
                showNotice(getString(R.string.str_unbind_success), 3);
            }

            @Override
            public void onClickCancel() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}

/*
 * Shows the signed-in account's profile as one list that switches between a personal-info view and
 * a linked-accounts view, and lets the user change the avatar, log out or delete the account. Both
 * views share one InfoAdapter whose list is swapped, and mState records which one is shown; it is
 * saved across recreation and restored in initData. Each row is an anonymous UserInfoBean whose
 * text is read from KDAccountSingleton when the row is bound, so notifyDataSetChanged on resume or
 * after a presenter callback shows the current values. An avatar change runs bottom menu, then
 * permission, then album or camera, then onActivityResult, then the crop screen, then presenter
 * upload, then unloadImageSuccess refreshing row 0.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.AppUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityUserInfoBinding;
import com.sydalix.qoocam.databinding.LayoutPersonalInfoItemBinding;
import com.sydalix.qoocam.databinding.LayoutSettingBlankBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.BottomMenuDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity<UserInfoCallback, UserInfoPresenter> implements UserInfoCallback {
    /**
     * Intent extra; when true and no password has been set yet, initData opens SetPwdActivity on
     * top of this screen.
     */
    public static final String KEY_FROM_LOGIN = "key_from_login";

    /**
     * Request codes for startActivityForResult and permission results; each must stay distinct so
     * onActivityResult can tell camera, album and crop results apart.
     */
    private static final int REQUEST_CODE_PERMISSION = 257;
    private static final int REQUEST_CODE_CAMERA = 258;
    private static final int REQUEST_CODE_ALBUM = 259;
    private static final int REQUEST_CODE_CROP_IMG = 260;

    private static final String KEY_STATE = "state";
    /**
     * Values of mState: STATE_INFO shows mInfoList with the logout and delete buttons,
     * STATE_ACCOUNT shows mAccountList without them.
     */
    private static final int STATE_INFO = 0;
    private static final int STATE_ACCOUNT = 1;
    private ActivityUserInfoBinding mBinding;
    private InfoAdapter mInfoAdapter;
    private List<UserInfoBean> mInfoList;
    private List<UserInfoBean> mAccountList;

    private PermissionCallback mPermissionCallback;
    private BottomMenuDialog mBottomMenuDialog;
    private Uri imageUri;
    private int mState = STATE_INFO;
    private WaitingDialog mWaitingDialog;
    private StyleDialog mStyleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the shown list lets a recreated activity (for example after rotation) reopen on
        // the same view in initData.
        outState.putInt(KEY_STATE, mState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * Setup is done in initData(Bundle), called from onCreate, because it needs the saved instance
     * state.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // mBinding is assigned only here, and initData(Bundle), setListener and the row callbacks
        // all use it, so this must have run before any of them.
        mBinding = ActivityUserInfoBinding.bind(getRootView());
        Util.changeStatusBar(this, android.R.color.white, true);
        // One StyleDialog is reused for every confirmation; each caller resets message, button
        // texts and callback before show, so only the latest callback is active.
        mStyleDialog = new StyleDialog(this, false);
        mStyleDialog.setOkTextColor(getColor(R.color.xeme_green_light));
        mStyleDialog.setCancelTextColor(Color.BLACK);
    }

    private void initData(Bundle savedInstanceState) {
        // Runs before loadUserInfo so the error-message table is ready before any account request.
        AccountErrorCodeManager.getInstance().initErrMessages();
        // Both lists are built up front so switching views later only swaps the adapter data.
        initRvInfo();
        initRvAccount();
        if (savedInstanceState != null) {
            // Falls back to STATE_INFO if the key is missing.
            mState = savedInstanceState.getInt(KEY_STATE, STATE_INFO);
        }
        // Title and button visibility must match the chosen list; the same three updates are
        // repeated in the linking-account row's onClick and in onBackPressed.
        if (mState == STATE_INFO) {
            mInfoAdapter = new InfoAdapter(mInfoList);
            mBinding.titleBar.tvTitle.setText(getString(R.string.personal_info));
            mBinding.tvBtnDeleteUser.setVisibility(View.VISIBLE);
            mBinding.tvBtnLogout.setVisibility(View.VISIBLE);
        } else {
            mInfoAdapter = new InfoAdapter(mAccountList);
            mBinding.titleBar.tvTitle.setText(getString(R.string.linking_account));
            mBinding.tvBtnDeleteUser.setVisibility(View.GONE);
            mBinding.tvBtnLogout.setVisibility(View.GONE);
        }

        mBinding.rvUserInfo.setLayoutManager(new LinearLayoutManager(this));

        mBinding.rvUserInfo.setAdapter(mInfoAdapter);
        // The result arrives through onLoadUserInfoSuccessful, which refreshes all rows.
        mPresenter.loadUserInfo();

        if (getIntent().getBooleanExtra(KEY_FROM_LOGIN, false)) {
            boolean isSetPwd = KDAccountSingleton.getInstance().hasBeenSetPwd();
            if (!isSetPwd) {
                Intent intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("key_from", UserInfoActivity.class.getName());
                startActivity(intent);
            }
        }
    }

    private void initRvAccount() {
        mAccountList = new ArrayList<>();
        // The phone row is added only when AppUtil.isCountryCN returns true, so the account list
        // has two rows there and only the email row otherwise.
        if (AppUtil.isCountryCN(this)) {
            mAccountList.add(new UserInfoBean(getString(R.string.phone)) {
                @Override
                void onClick() {
                    String phoneNum = KDAccountSingleton.getInstance().getCellphone();
                    if (TextUtils.isEmpty(phoneNum)) {
                        // Purpose codes passed to AccountActivity: 1 from the phone row, 4 from
                        // the email row, 3 from the password row.
                        gotoAccountActivity(1);
                    } else {
                        // When a phone is bound, changing it goes through a confirmation whose
                        // subtitle shows the masked number from getSecretAccount.
                        String secretPhoneNum = KDAccountSingleton.getInstance().getSecretAccount(phoneNum);
                        SpannableString dialogTitle = new SpannableString(getString(R.string.be_sure_to_change_phone));
                        SpannableString dialogSubTitle = new SpannableString(getString(R.string.current_phone_is) + secretPhoneNum);
                        // The subtitle alone is set to 13 dip so it reads smaller than the title
                        // above the blank line.
                        dialogSubTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, dialogSubTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder dialogBuilder = new SpannableStringBuilder(dialogTitle);
                        dialogBuilder.append("\n\n");
                        dialogBuilder.append(dialogSubTitle);

                        // The title and content colors set here stay on the shared dialog for
                        // later uses.
                        mStyleDialog.setTitleTextColor(getColor(R.color.black_03));
                        mStyleDialog.setContentTextColor(getColor(R.color.black_03));
                        mStyleDialog.setMsg(dialogBuilder);
                        mStyleDialog.setCancelMsg(getString(R.string.cancel));
                        mStyleDialog.setOkMsg(getString(R.string.change));
                        mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
                            @Override
                            public void onClickOk() {
                                gotoAccountActivity(1);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                        mStyleDialog.show();
                    }
                }

                @Override
                CharSequence getContent() {
                    String phone = KDAccountSingleton.getInstance().getCellphone();
                    // A phone shorter than 8 characters counts as unbound, e.g. "1234567" (7
                    // chars) shows the bind prompt instead of a masked number.
                    if (TextUtils.isEmpty(phone) || phone.length() < 8) {
                        return getString(R.string.bind);
                    }
                    return KDAccountSingleton.getInstance().getSecretAccount(phone);
                }
            });
        }
        mAccountList.add(new UserInfoBean(getString(R.string.email)) {
            @Override
            void onClick() {
                String email = KDAccountSingleton.getInstance().getEmail();

                if (TextUtils.isEmpty(email)) {
                    gotoAccountActivity(4);
                } else {
                    // Same flow as the phone row: unbound goes straight to AccountActivity, bound
                    // asks for confirmation showing the masked email.
                    String secretEmail = KDAccountSingleton.getInstance().getSecretEmail(email);
                    SpannableString dialogTitle = new SpannableString(getString(R.string.be_sure_to_change_email));
                    SpannableString dialogSubTitle = new SpannableString(getString(R.string.current_email_is) + secretEmail);
                    dialogSubTitle.setSpan(new AbsoluteSizeSpan(13, true), 0, dialogSubTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder dialogBuilder = new SpannableStringBuilder(dialogTitle);
                    dialogBuilder.append("\n\n");
                    dialogBuilder.append(dialogSubTitle);
                    mStyleDialog.setMsg(dialogBuilder);
                    mStyleDialog.setCancelMsg(getString(R.string.cancel));
                    mStyleDialog.setOkMsg(getString(R.string.change));
                    mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
                        @Override
                        public void onClickOk() {
                            gotoAccountActivity(4);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    mStyleDialog.show();
                }

            }

            @Override
            CharSequence getContent() {
                String email = KDAccountSingleton.getInstance().getEmail();
                // Unlike the dialog, the row shows the email unmasked.
                if (TextUtils.isEmpty(email)) {
                    return getString(R.string.bind);
                }
                return email;
            }
        });
    }

    private void initRvInfo() {
        mInfoList = new ArrayList<>();
        // The avatar row must stay at index 0, because unloadImageSuccess refreshes only position
        // 0 after an upload.
        mInfoList.add(new UserInfoBean(getString(R.string.head_icon)) {
            @Override
            CharSequence getContent() {
                return "";
            }

            @Override
            String getIconUrl() {
                return KDAccountSingleton.getInstance().getAvatar();
            }

            @Override
            boolean isShowImage() {
                return true;
            }

            @Override
            void onClick() {
                // The menu dialog and its items are created on the first tap and reused
                // afterwards.
                if (mBottomMenuDialog == null) {
                    mBottomMenuDialog = new BottomMenuDialog(UserInfoActivity.this);
                    mBottomMenuDialog.setData(getAvatarMenuItems());
                }
                mBottomMenuDialog.show();
            }
        });
        mInfoList.add(new UserInfoBean(getString(R.string.nickname)) {
            @Override
            CharSequence getContent() {
                String userName = KDAccountSingleton.getInstance().getUsername();
                if (TextUtils.isEmpty(userName)) {
                    return getString(R.string.plz_input_nick_name);
                }
                return userName;
            }

            @Override
            void onClick() {
                gotoUserInfoEditActivity(1);
            }
        });
        mInfoList.add(new UserInfoBean(getString(R.string.sex)) {
            @Override
            CharSequence getContent() {
                String gender = KDAccountSingleton.getInstance().getGender();
                // Any gender value other than "M", "U" or "F" falls to the prompt asking the user
                // to choose.
                switch (gender) {
                    case "M":
                        return getString(R.string.man);
                    case "U":
                        return getString(R.string.secrecy);
                    case "F":
                        return getString(R.string.female);
                    default:
                        return getString(R.string.plz_select_your_gender);
                }

            }

            @Override
            void onClick() {
                gotoUserInfoEditActivity(2);
            }
        });
        mInfoList.add(new UserInfoBean(getString(R.string.area)) {
            @Override
            CharSequence getContent() {
                String address = KDAccountSingleton.getInstance().getAddress();
                if (TextUtils.isEmpty(address)) {
                    return getString(R.string.plz_select_your_address);
                }
                return address;
            }

            @Override
            void onClick() {
                gotoUserInfoEditActivity(3);
            }
        });
        // VIEW_BLANK rows are spacers; onBindViewHolder binds nothing to them and gives them no
        // click listener.
        mInfoList.add(new UserInfoBean("", UserInfoBean.VIEW_BLANK));
        mInfoList.add(new UserInfoBean(getString(R.string.linking_account)) {
            @Override
            CharSequence getContent() {
                return "";
            }

            @Override
            void onClick() {
                // Switches to the linked-accounts list inside the same activity; onBackPressed
                // reverses exactly these steps.
                mState = STATE_ACCOUNT;
                mBinding.titleBar.tvTitle.setText(getString(R.string.linking_account));
                mBinding.tvBtnDeleteUser.setVisibility(View.GONE);
                mBinding.tvBtnLogout.setVisibility(View.GONE);
                mInfoAdapter.setData(mAccountList);
            }
        });
        mInfoList.add(new UserInfoBean("", UserInfoBean.VIEW_BLANK));
        // Purpose code 3 opens AccountActivity for the password; the text shows whether one has
        // already been set.
        mInfoList.add(new UserInfoBean(getString(R.string.account_pwd)) {
            @Override
            CharSequence getContent() {
                boolean isSetPwd = KDAccountSingleton.getInstance().hasBeenSetPwd();
                if (!isSetPwd) {
                    return getString(R.string.no_set);
                } else {
                    return getString(R.string.already_set);
                }
            }

            @Override
            void onClick() {
                gotoAccountActivity(3);
            }
        });

    }

    /**
     * Two entries: the album entry asks for WRITE_EXTERNAL_STORAGE, the capture entry for CAMERA;
     * on denial neither does anything.
     */
    private List<BottomMenuDialog.MenuItem> getAvatarMenuItems() {
        List<BottomMenuDialog.MenuItem> data = new ArrayList<>();
        data.add(new BottomMenuDialog.MenuItem(getString(R.string.str_album)) {
            @Override
            public void onClick() {
                KdPermissionUtil.Companion.getPermission().requestPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new KdOnPermissionCallback() {

                    @Override
                    public void onGranted(@NotNull List<String> list, boolean b) {
                        openAlbum();
                    }

                    @Override
                    public void onDenied(@NotNull List<String> list, boolean b) {

                    }
                });
            }
        });
        data.add(new BottomMenuDialog.MenuItem(getString(R.string.str_capture)) {
            @Override
            public void onClick() {
                KdPermissionUtil.Companion.getPermission().requestPermission(UserInfoActivity.this, Manifest.permission.CAMERA, new KdOnPermissionCallback() {
                    @Override
                    public void onGranted(@NotNull List<String> list, boolean b) {
                        openCamera();
                    }

                    @Override
                    public void onDenied(@NotNull List<String> list, boolean b) {

                    }
                });
            }
        });
        return data;
    }

    private void openCamera() {
        // A fixed file in the external cache dir receives the photo; it is deleted first so a
        // leftover image from an earlier capture is not sent to cropping if the new capture writes
        // nothing.
        File outputImage = new File(getExternalCacheDir(),
                "camera_output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,
                    "com.sydalix.xeme.qoocam.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // imageUri is stored in a field because the camera result usually carries no Uri, and
        // onActivityResult falls back to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // If no app can handle the capture intent, nothing is started and the tap has no effect.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    private void openAlbum() {
        // ACTION_PICK over external images returns the chosen image's Uri in the result intent's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    private void gotoUserInfoEditActivity(int forPurpose) {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        intent.putExtra("extra_purpose", forPurpose);
        startActivity(intent);
    }

    private void gotoAccountActivity(int forPurpose) {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("extra_purpose", forPurpose);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_CODE_PERMISSION is handled here; success needs every entry granted, e.g.
        // [GRANTED, DENIED] gives false, and an empty array calls neither callback.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults != null && grantResults.length > 0) {
                boolean success = true;
                for (int r : grantResults) {
                    success = success && (r == PackageManager.PERMISSION_GRANTED);
                }

                if (mPermissionCallback != null) {
                    if (success) {
                        mPermissionCallback.onRequestSuccess();
                    } else {
                        mPermissionCallback.onRequestFailed();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera results both lead to cropping; a cancelled result (not RESULT_OK) does
        // nothing.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA)) {
            // If data is non-null but has no Uri, the earlier imageUri is kept, so a camera
            // capture still reaches cropping.
            Uri inputImageUri = imageUri;
            // The album returns its Uri here; a camera capture written to EXTRA_OUTPUT often
            // returns null data, so imageUri is used instead.
            if (data != null && data.getData() != null) {
                inputImageUri = data.getData();
            }
            // With no Uri from either source, cropping is skipped.
            if (inputImageUri != null) {
                Intent cropIntent = new Intent(this, CropAndChangeAvatarActivity.class);
                cropIntent.setData(inputImageUri);
                startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMG);
            }
        } else if (data != null && resultCode == RESULT_OK && requestCode == REQUEST_CODE_CROP_IMG) {
            String extraFilePath = data.getStringExtra("extra_file_path");
            if (!TextUtils.isEmpty(extraFilePath)) {
                mPresenter.uploadAvatarImg(extraFilePath);
            }
        }
    }

    @Override
    protected void setListener() {
        // Back in the title bar goes through onBackPressed, so in the account view it returns to
        // the info list rather than closing.
        mBinding.titleBar.titleBack.setOnClickListener(view -> onBackPressed());
        mBinding.tvBtnLogout.setOnClickListener(view -> {
            // The confirmation names the user by username, or by the masked account when the
            // username is empty.
            String name = KDAccountSingleton.getInstance().getUsername();
            if (TextUtils.isEmpty(name)) {
                name = KDAccountSingleton.getInstance().getSecretAccount();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.be_sure_logout)).append(" @").append(name);
            mStyleDialog.setMsg(stringBuilder.toString());
            mStyleDialog.setCancelMsg(getString(R.string.cancel));
            mStyleDialog.setOkMsg(getString(R.string.log_out));
            mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    // On success the presenter calls logoutSuccess, which finishes this activity.
                    mPresenter.logout();
                }

                @Override
                public void onClickCancel() {

                }
            });
            mStyleDialog.show();
        });
        mBinding.tvBtnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                // The message stacks title, masked account and warning on separate lines.
                stringBuilder.append(getString(R.string.tips_delete_user_title))
                        .append("\n").append(KDAccountSingleton.getInstance().getSecretAccount())
                        .append("\n")
                        .append(getString(R.string.tips_delete_user_msg));
                mStyleDialog.setMsg(stringBuilder.toString());
                mStyleDialog.setCancelMsg(getString(R.string.cancel));
                mStyleDialog.setOkMsg(getString(R.string.logout));
                mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
                    @Override
                    public void onClickOk() {
                        mPresenter.deleteUser();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                mStyleDialog.show();
            }
        });
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The waiting dialog is created on first use and reused; hiding before it ever exists does
        // nothing.
        if (isLoading) {
            if (mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog(this, true);
            }
            mWaitingDialog.show();
        } else if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows read KDAccountSingleton at bind time, so refreshing here shows changes made in the
        // edit and account screens without a new load.
        notifyUserInfo();
    }

    @Override
    public void onBackPressed() {
        // In the account view back returns to the info list and restores its title and buttons;
        // only in the info view does it close the activity.
        if (mState == STATE_ACCOUNT) {
            mState = STATE_INFO;
            mBinding.titleBar.tvTitle.setText(getString(R.string.personal_info));
            mBinding.tvBtnDeleteUser.setVisibility(View.VISIBLE);
            mBinding.tvBtnLogout.setVisibility(View.VISIBLE);
            mInfoAdapter.setData(mInfoList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void notifyUserInfo() {
        // Rebinds every row so each bean recomputes its text from KDAccountSingleton.
        mInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String errMsg) {
        NewToast.showCenterToast(this, errMsg);
    }

    @Override
    public void logoutSuccess() {
        finish();
    }

    @Override
    public void onLoadUserInfoSuccessful() {
        // Guards against the load callback arriving before initData has created the adapter.
        if (mInfoAdapter != null) {
            mInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void unloadImageSuccess() {
        // Position 0 is the avatar row, so only its image is reloaded from the new avatar value.
        mInfoAdapter.notifyItemChanged(0);
    }

    /**
     * Meant to be called from onRequestPermissionsResult with the combined grant result for
     * REQUEST_CODE_PERMISSION.
     */
    private interface PermissionCallback {

        /**
         * 获取成功的回调
         * 需要在结果PERMISSION_GRANTED才返回成功
         */
        void onRequestSuccess();

        /**
         * 获取权限失败的回调
         * 如果用户不允许权限的话会返回失败
         */
        void onRequestFailed();
    }

    /**
     * One list row; the base returns empty text, no image and no click action, and rows override
     * only what they need; viewType defaults to VIEW_SETTING.
     */
    private static class UserInfoBean {
        static final int VIEW_SETTING = 0;
        static final int VIEW_BLANK = 1;
        final String mTitle;
        int viewType = VIEW_SETTING;

        UserInfoBean(String title) {
            this.mTitle = title;
        }


        UserInfoBean(String title, int viewType) {
            this(title);
            this.viewType = viewType;
        }

        void onClick() {
        }

        CharSequence getContent() {
            return "";
        }

        String getIconUrl() {
            return "";
        }

        boolean isShowImage() {
            return false;
        }

    }

    /**
     * Holds a reference to the given list rather than a copy, so it always shows whichever list of
     * beans setData last supplied.
     */
    private static class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoVH> {
        List<UserInfoBean> mData;

        InfoAdapter(List<UserInfoBean> data) {
            this.mData = data;
        }

        /**
         * Swapping the list needs a full refresh because the two lists differ in length and
         * content.
         */
        public void setData(List<UserInfoBean> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public InfoVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // VIEW_SETTING inflates the info row layout; any other type, i.e. VIEW_BLANK, gets the
            // blank spacer layout.
            if (viewType == UserInfoBean.VIEW_SETTING) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_personal_info_item, parent, false);
                LayoutPersonalInfoItemBinding binding = LayoutPersonalInfoItemBinding.bind(itemView);
                return new InfoVH(binding);
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_setting_blank, parent, false);
            LayoutSettingBlankBinding binding = LayoutSettingBlankBinding.bind(itemView);
            return new InfoVH(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull InfoVH holder, int position) {
            final UserInfoBean bean = mData.get(position);
            if (bean.viewType == UserInfoBean.VIEW_SETTING) {
                // The cast holds because getItemViewType returns the same bean's viewType that
                // chose this holder's layout in onCreateViewHolder.
                LayoutPersonalInfoItemBinding binding = (LayoutPersonalInfoItemBinding) holder.mBinding;
                binding.tvDesc.setText(bean.mTitle);
                binding.tvInfo.setText(bean.getContent());
                if (bean.isShowImage()) {
                    binding.ivHeadIcon.setVisibility(View.VISIBLE);
                    // With an empty icon URL nothing is loaded, so the image view keeps whatever
                    // it showed before.
                    if (!TextUtils.isEmpty(bean.getIconUrl())) {
                        Uri uri = Uri.parse(bean.getIconUrl());
                        if(uri.getScheme() == null){
                            uri = Uri.fromFile(new File(uri.getPath()));
                        }
                        // On a load failure Picasso shows the default user icon.
                        Picasso.with(binding.ivHeadIcon.getContext()).load(uri).error(R.drawable.icon_user).into(binding.ivHeadIcon);
                    }
                } else {
                    binding.ivHeadIcon.setVisibility(View.GONE);
                }

                // The listener is set again on each bind so a recycled view calls the bean now at
                // this position.
                binding.getRoot().setOnClickListener(view -> bean.onClick());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull InfoVH holder, int position, @NonNull List<Object> payloads) {
            // Payloads are ignored; the base implementation falls through to the two-argument
            // bind, which redraws the whole row.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the bean, so mixed setting and blank rows can share one
            // list.
            return mData.get(position).viewType;
        }

        /**
         * Holds the binding as a plain ViewBinding because it may be either of the two row
         * layouts; onBindViewHolder casts it by view type.
         */
        private static class InfoVH extends RecyclerView.ViewHolder {
            ViewBinding mBinding;

            public InfoVH(ViewBinding binding) {
                super(binding.getRoot());
                mBinding = binding;
            }
        }
    }
}

/*
 * Maps numeric account API error codes to localized messages for the user. One lazily created
 * instance fills a SparseArray from string resources at construction, using the context from Util.
 * getErrorByCode looks a code up and falls back to a generic network-error message for unknown
 * codes. If no context exists when the instance is built, the table stays empty and every lookup
 * uses the fallback. Because initErrMessages is public, calling it again once a context exists
 * fills the table.
 */
package com.sydalix.qoocam.model.api.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public final class AccountErrorCodeManager {

    private final SparseArray<String> mErrMessages;

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches SingletonHolder, and
     * class initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        static AccountErrorCodeManager INSTANCE = new AccountErrorCodeManager();
    }

    private AccountErrorCodeManager() {
        mErrMessages = new SparseArray<>();

        // Messages are read when the instance is built, so they follow the context and locale
        // present at the first getInstance call.
        initErrMessages();
    }

    public static AccountErrorCodeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing when Util.getContext() returns null; SparseArray.put replaces existing entries,
     * so repeated calls refresh the same keys instead of adding duplicates.
     */
    public void initErrMessages() {

        Context context = Util.getContext();
        if (context != null) {
            // Many codes share the generic network-error text (10001, 90005, 90010 and others), so
            // those errors look the same to the user. Codes absent from this table, such as 90008,
            // 90009, 90017 and 90028, get the fallback in getErrorByCode.
            mErrMessages.put(10001, context.getString(R.string.err_network_error_again_later));

            mErrMessages.put(90002, context.getString(R.string.account_not_exist));
            mErrMessages.put(90003, context.getString(R.string.err_pwd_incorrect));
            mErrMessages.put(90004, context.getString(R.string.account_is_forbidden_to_login));
            mErrMessages.put(90005, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90006, context.getString(R.string.err_capt_send_failed));
            mErrMessages.put(90007, context.getString(R.string.err_pwd_new_old_must_diff));

            mErrMessages.put(90010, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90011, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90012, context.getString(R.string.err_pwd_been_changed));

            mErrMessages.put(90013, context.getString(R.string.err_user_already_register));
            mErrMessages.put(90014, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90015, context.getString(R.string.err_phone_bound_others));
            mErrMessages.put(90016, context.getString(R.string.err_network_error_again_later));

            mErrMessages.put(90018, context.getString(R.string.err_capt_error_re_enter));
            mErrMessages.put(90019, context.getString(R.string.err_username_empty));
            mErrMessages.put(90020, context.getString(R.string.err_network_error_again_later));

            mErrMessages.put(90021, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90022, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90023, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90024, context.getString(R.string.err_email_bound_other));
            mErrMessages.put(90025, context.getString(R.string.err_phone_capt_empty));
            mErrMessages.put(90026, context.getString(R.string.err_email_capt_empty));
            mErrMessages.put(90027, context.getString(R.string.err_network_error_again_later));
            mErrMessages.put(90029, context.getString(R.string.please_10m_again_pwd_max_error));

            // The 31xxx codes sit in the same table as the 9xxxx account codes, so one lookup
            // serves both ranges.
            mErrMessages.put(31005, context.getString(R.string.resource_has_already_upload));

            mErrMessages.put(31006, context.getString(R.string.error_insufficient));
            mErrMessages.put(90030, context.getString(R.string.error_no_authorization));

        }

    }

    /**
     * An unmapped code makes SparseArray.get return null, which TextUtils.isEmpty treats as empty.
     * The result is then the network-error text when a context exists, or "" when none does, so
     * this method never returns null. For example, 90003 gives the incorrect-password string, and
     * 12345 gives the network-error string.
     */
    public String getErrorByCode(int errCode) {
        String errDesc = mErrMessages.get(errCode);

        Context context = Util.getContext();
        if (TextUtils.isEmpty(errDesc) && context != null) {
            errDesc = context.getString(R.string.err_network_error_again_later);
        } else if (TextUtils.isEmpty(errDesc)) {
            errDesc = "";
        }

        return errDesc;
    }
}

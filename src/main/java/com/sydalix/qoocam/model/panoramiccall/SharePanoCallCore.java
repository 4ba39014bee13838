/*
 * Sends a link, with its title, text and thumbnail, to WeChat, QQ, Messenger, WhatsApp, or to a
 * system chooser of selected apps, and reports the outcome through ISharePanoramicCallResult.
 * ShareFactory.createShare returns an anonymous AbsSharePanoramicCall whose doShare holds the
 * logic for that platform. share stores its arguments so that reShare can replay them. The static
 * initializer creates the WeChat and QQ SDK handles once, when the class loads. The chooser path
 * keeps one static receiver registered to learn when the user picks a target.
 */
package com.sydalix.qoocam.model.panoramiccall;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.CallbackManager;
import com.sydalix.common.util.AppToast;
import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share the content of the link(url) through WeChat, QQ and other social media.
 * <p>
 * <p>
 * Step 1: Create the share for a platform:
 * <br/>{@link ShareFactory#createShare(Activity, Platform)}
 * <p>
 * <p>
 * Step 2: Share content：call {@link AbsSharePanoramicCall#share(String,
 * String, String, String, ISharePanoramicCallResult)}
 * <br/>
 * The sharing results are reported through {@link ISharePanoramicCallResult}
 */
public class SharePanoCallCore {

    private static final String TAG = SharePanoCallCore.class.getName();

    // The share receiver still waiting for a chooser pick; each share gets a new sharer object.
    private static BroadcastReceiver sShareReceiver;

    /**
     * Passed to onFailed when the user cancels the QQ share, apart from the SDK's own error codes.
     */
    public static final int ERR_CANCEL = -1;

    /**
     * Created once in the static block and shared by every sharer: the WeChat sharer checks
     * install state and sends through WECHAT_API, and the QQ sharer through TENCENT_API.
     */
    public static IWXAPI WECHAT_API;
    public static Tencent TENCENT_API;
    public static CallbackManager FACEBOOK_CALLBACK_MANAGER;

    private static final String LOGO_URL = "https://assets.example/resource/img_share_pano_call_logo.jpg";

    // 分享的平台
    public enum Platform {

        /**
         * Each constant pairs a display name with a logo drawable; textRes also fills the
         * not-installed toast. createShare handles WE_CHAT through its default branch.
         */
        WE_CHAT(R.string.str_wechat, R.drawable.logo_color_wechat),
        QQ(R.string.str_qq, R.drawable.logo_color_qq),
        MESSENGER(R.string.str_messenger, R.drawable.logo_color_messenger),
        WHATS_APP(R.string.str_whatsapp, R.drawable.logo_color_whatsapp),
        OTHER(R.string.platform_other, R.drawable.logo_color_other);

        public final int textRes;
        public final int imgRes;

        Platform(int textRes, int resId) {
            this.textRes = textRes;
            this.imgRes = resId;
        }
    }

    static {
        // Runs on first use of the class, so Util.getContext() must already return a usable
        // context at that point.
        WECHAT_API = WXAPIFactory.createWXAPI(Util.getContext(), "WECHAT_APP_ID", false);
        WECHAT_API.registerApp("WECHAT_APP_ID");
        TENCENT_API = Tencent.createInstance("QQ_APP_ID", Util.getContext());
        FACEBOOK_CALLBACK_MANAGER = CallbackManager.Factory.create();
    }


    /**
     * Keeps the arguments of the last share call and hands the platform-specific work to doShare.
     */
    public static abstract class AbsSharePanoramicCall {
        private final Platform mPlatform;
        private String url;
        private String title;
        private String content;
        private String thumbnailPath;
        private ISharePanoramicCallResult result;

        public AbsSharePanoramicCall(Platform platform) {
            mPlatform = platform;
        }

        public final void share(
                String url,
                String title,
                String content,
                String thumbnailPath,
                ISharePanoramicCallResult result) {
            // Arguments are stored before doShare runs, so reShare can replay them even if the
            // first attempt showed the not-installed toast.
            this.url = url;
            this.title = title;
            this.content = content;
            this.thumbnailPath = thumbnailPath;
            this.result = result;

            doShare(url, title, content, thumbnailPath, result);
        }

        /**
         * Shares again with the arguments of the last {@link #share} call, if url, title, content
         * and thumbnail path are all set.
         */
        public final void reShare() {
            // A null or empty value in any of the four strings makes reShare do nothing; for
            // example, a share with an empty thumbnail path can never be replayed.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(thumbnailPath)) {
                doShare(url, title, content, thumbnailPath, result);
            }
        }

        abstract void doShare(
                String url,
                String title,
                String content,
                String thumbnailPath,
                ISharePanoramicCallResult result);

        /**
         * Formats the not_install_app_hint string with this platform's display name; no result
         * callback is sent on this path.
         */
        void showNotInstallToast(Context context) {
            AppToast.show(context, context.getString(R.string.not_install_app_hint, context.getString(mPlatform.textRes)), 0);
        }

    }

    public static class ShareFactory {

        public static AbsSharePanoramicCall createShare(Activity activity, Platform platform) {
            // Any platform without its own case, which here means WE_CHAT, falls to the default
            // WeChat sharer.
            switch (platform) {
                case QQ:
                    return new AbsSharePanoramicCall(Platform.QQ) {
                        @Override
                        public void doShare(
                                String url,
                                String title,
                                String content,
                                String thumbnailPath,
                                ISharePanoramicCallResult result) {
                            // QQ分享
                            final Bundle params = new Bundle();
                            // The default QQ share type carries a title, a summary, a target URL
                            // and an image.
                            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);

                            // The thumbnail path is passed to QQ as the image URL exactly as it is
                            // given, while the WeChat branch reads the same value as a local file.
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumbnailPath);
                            LogU.i(TAG, "UiError thumbnailPath" + ":" + thumbnailPath);
                            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
                            // When QQ is not installed, only the toast is shown and result gets no
                            // callback.
                            if (TENCENT_API.isQQInstalled(activity)) {
                                TENCENT_API.shareToQQ(activity, params, new IUiListener() {
                                    @Override
                                    public void onComplete(Object response) {
                                        result.onSuccess();
                                    }

                                    @Override
                                    public void onError(UiError e) {
                                        LogU.i(TAG, "UiError onError:" + e.errorDetail + "  ,code=" + e.errorCode);
                                        // The SDK's error code is forwarded to the caller
                                        // unchanged.
                                        result.onFailed(e.errorCode);
                                    }

                                    @Override
                                    public void onCancel() {
                                        LogU.i(TAG, "UiError onCancel:");
                                        result.onFailed(ERR_CANCEL);
                                    }

                                    @Override
                                    public void onWarning(int arg0) {

                                    }
                                });
                            } else {
                                showNotInstallToast(activity);
                            }
                        }
                    };
                case MESSENGER:
                    return new AbsSharePanoramicCall(Platform.MESSENGER) {
                        @Override
                        void doShare(
                                String url,
                                String title,
                                String content,
                                String thumbnailPath,
                                ISharePanoramicCallResult result) {
                            //以intent形式拉起facebook
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // Binding the intent to one package makes startActivity throw
                            // ActivityNotFoundException when that app is missing, and that case
                            // shows the toast. Only content and url are sent, joined by a newline:
                            // content "Join" and url "u" give "Join\nu". The title and thumbnail
                            // are not used.
                            intent.setPackage("com.facebook.orca");
                            intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
                            intent.setType("text/plain");
                            try {
                                activity.startActivity(intent);
                                // Success is reported as soon as the activity starts, not when a
                                // message is actually sent.
                                result.onSuccess();
                            } catch (ActivityNotFoundException e) {
                                showNotInstallToast(activity);
                            }
                        }
                    };
                case WHATS_APP:
                    return new AbsSharePanoramicCall(Platform.WHATS_APP) {
                        @Override
                        void doShare(
                                String url,
                                String title,
                                String content,
                                String thumbnailPath,
                                ISharePanoramicCallResult result) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // Same package-bound ACTION_SEND pattern as Messenger, with the same
                            // text and the same success rule.
                            intent.setPackage("com.whatsapp");
                            intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
                            intent.setType("text/plain");
                            try {
                                activity.startActivity(intent);
                                result.onSuccess();
                            } catch (ActivityNotFoundException e) {
                                showNotInstallToast(activity);
                            }
                        }
                    };
                case OTHER:
                    return new AbsSharePanoramicCall(Platform.OTHER) {
                        @Override
                        public void doShare(
                                String url,
                                String title,
                                String content,
                                String thumbnailPath,
                                ISharePanoramicCallResult result) {

                            // Collects every launcher activity on the device; the loop keeps only
                            // the packages it knows how to target.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            final PackageManager pm = activity.getPackageManager();
                            List<ResolveInfo> launchables = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                            // With no launcher activities, the method returns without a toast or a
                            // result callback.
                            if (launchables.isEmpty()) {
                                return;
                            }
                            // Sorting by display label decides which matching app becomes the
                            // chooser's main target.
                            launchables.sort(new ResolveInfo.DisplayNameComparator(pm));

                            List<Intent> targetIntents = new ArrayList<>();

                            String packageName;

                            // Used as a set, so a package with several launcher activities adds
                            // only one entry.
                            Map<String, String> targetPackages = new HashMap<>();
                            for (ResolveInfo resolveInfo : launchables) {
                                // Inside the loop, this local hides the Activity parameter. After
                                // the loop, activity again means the calling Activity.
                                ActivityInfo activity = resolveInfo.activityInfo;

                                LogU.i(TAG, "share sourcePackage=" + activity.packageName + " ,入口类=" + activity.name + " ,nonLocalizedLabel=" + resolveInfo.loadLabel(pm));
                                packageName = activity.packageName;
                                String text = content + "\n" + url;
                                LogU.i(TAG, "分享的链接内容以及地址:" + content + " ," + url);
                                // Skype gets an explicit-component ACTION_SEND carrying the joined
                                // text.
                                if (packageName.equals("com.skype.raider") || packageName.equals("com.skype.rover")) {
                                    //skype
                                    Intent intentSkype = new Intent();
                                    intentSkype.setAction(Intent.ACTION_SEND);
                                    intentSkype.putExtra(Intent.EXTRA_TEXT, text);
                                    intentSkype.setType("text/plain");
                                    intentSkype.setComponent(new ComponentName(packageName, activity.name));
                                    if (!targetPackages.containsKey(packageName)) {
                                        LabeledIntent labeledIntent = new LabeledIntent(intentSkype, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                                        targetIntents.add(labeledIntent);
                                        targetPackages.put(packageName, packageName);
                                    }
                                }
                                if (packageName.equals("jp.naver.line.android")) {//支持LINE格式
                                    try {
                                        Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(text, "UTF-8"));
                                        Intent lineIntent = new Intent();
                                        lineIntent.setAction(Intent.ACTION_VIEW);
                                        lineIntent.setData(uri);
                                        if (!targetPackages.containsKey(packageName)) {
                                            LabeledIntent labeledIntent = new LabeledIntent(lineIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                                            targetIntents.add(labeledIntent);
                                            targetPackages.put(packageName, packageName);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // When neither Skype nor LINE is present, the toast is formatted with
                            // an empty platform name and no result callback is sent.
                            if (targetIntents.size() == 0) {
                                ToastUtils.showShort(activity.getString(R.string.not_install_app_hint, ""));
                                return;
                            }
                            // Fires once: it unregisters itself and clears the static slot only if
                            // the slot still points to it, so a newer share's receiver is not
                            // dropped.
                            BroadcastReceiver shareReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    context.unregisterReceiver(this); //不取消注册，会引起Receiver泄漏
                                    if (sShareReceiver == this) {
                                        sShareReceiver = null;
                                    }
                                    result.onSuccess();
                                }
                            };
                            // The chooser sends this broadcast through the PendingIntent's
                            // IntentSender when the user picks a target.
                            Intent i = new Intent("com.kandao.sharepano");
                            PendingIntent sender;
                            // From Android 12, a PendingIntent must declare its mutability, so
                            // FLAG_IMMUTABLE is set there; older versions pass no flags.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                sender = PendingIntent.getBroadcast(activity, 0,
                                        i, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                sender = PendingIntent.getBroadcast(activity, 0,
                                        i, 0);
                            }
                            // The first sorted target becomes the chooser's main intent and the
                            // rest go in as initial intents. For example, with both LINE and Skype
                            // installed, the entry whose label sorts first is the main one.
                            Intent target = targetIntents.remove(0);
                            Intent chooserIntent = Intent.createChooser(target, null, sender.getIntentSender());
                            if (chooserIntent == null) {
                                return;
                            }
                            //广播的action必须和当前代码的一致
                            if (sShareReceiver != null) {
                                activity.getApplicationContext().unregisterReceiver(sShareReceiver);
                            }
                            sShareReceiver = shareReceiver;
                            // Registered on the application context, so it can outlive the calling
                            // Activity until the chooser pick arrives.
                            activity.getApplicationContext().registerReceiver(shareReceiver, new IntentFilter("com.kandao.sharepano"));
                            LogU.i(TAG, "share targetIntents=" + targetIntents.size());
                            chooserIntent.putExtra(
                                    Intent.EXTRA_INITIAL_INTENTS,
                                    targetIntents.toArray(new LabeledIntent[0]));
                            // Success comes only from the receiver, after the user picks a target;
                            // dismissing the chooser sends no callback.
                            activity.startActivity(chooserIntent);
                        }
                    };
                default:
                    return new AbsSharePanoramicCall(Platform.WE_CHAT) {
                        @Override
                        public void doShare(
                                String url,
                                String title,
                                String content,
                                String thumbnailPath,
                                ISharePanoramicCallResult result) {
                            //微信
                            //判断是否安装
                            if (WECHAT_API.isWXAppInstalled()) {
                                // WeChat gets a webpage message: url as the link, title and
                                // content as its text, and a thumbnail decoded from the local file
                                // at thumbnailPath.
                                WXWebpageObject webpageObject = new WXWebpageObject();
                                webpageObject.webpageUrl = url;
                                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                                msg.title = title;
                                msg.description = content;
                                Bitmap thumb = BitmapFactory.decodeFile(thumbnailPath);
                                msg.thumbData = BitmapTools.bitmapToByteArray(thumb);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "wechat_transaction_panoramic_call";
                                // WXSceneSession sends the message to a chat instead of posting it
                                // to the timeline.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                req.message = msg;
                                WECHAT_API.sendReq(req);
                                // Success is reported right after sendReq, without waiting for any
                                // reply from WeChat.
                                result.onSuccess();
                            } else {
                                showNotInstallToast(activity);
                            }

                        }
                    };
            }
        }

    }

    /**
     * Callback for share outcomes. In this code only the QQ sharer calls onFailed, with the SDK's
     * error code or ERR_CANCEL.
     */
    public interface ISharePanoramicCallResult {
        void onSuccess();

        void onFailed(int errCode);
    }
}

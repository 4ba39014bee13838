/*
 * Full-screen sheet that previews a saved image and lists share targets built from ShareDialog's
 * parallel static arrays. Tapping a target copies the image into the public DCIM folder, asks the
 * album to refresh, then opens the gallery or launches the target app. The image path comes from
 * the KEY_SOURCE argument set in newInstance, and falls back to the screenshot cache path. Window
 * settings (dim, gravity, full-screen size) are applied in onStart, once the dialog window exists.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareCardDialogFragment extends DialogFragment {
    private static final String KEY_SOURCE = "key_source";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_PIN = "key_pin";
    private static final String KEY_DURATION = "key_duration";

    // 相册（保存至sdcard）
    private static final String ALBUM_PACKAGE = "album";

    private GridView mGridView;
    private ImageView mIvPreview;
    private String mOutPath;

    private float mDimAmount = 1.0f;// 取值0~1，如果为0.5则意味着50%透明度
    /**
     * Each row holds an icon and a label under the keys the SimpleAdapter binds. The click
     * listener reads this same list, so grid positions match its indices.
     */
    private final List<HashMap<String, Object>> mShareItemList = new ArrayList<>();

    public static ShareCardDialogFragment newInstance(String source) {
        ShareCardDialogFragment fragment = new ShareCardDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the style in onCreate takes effect before onCreateView and the dialog are
        // created.
        setStyle(STYLE_NO_TITLE, R.style.fullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_share_card, container, false);
        root.findViewById(R.id.ivBack).setOnClickListener(view -> dismiss());
        mGridView = (GridView) root.findViewById(R.id.gv_share);
        mIvPreview = (ImageView) root.findViewById(R.id.iv_preview);
        // The grid and preview views must be found first, since these init steps use them.
        initShareItemData();
        initPreview();
        initListener();
        return root;
    }

    private void initShareItemData() {
        mShareItemList.clear();
        for (int i = 0; i < ShareDialog.name.length; i++) {
            // A target is listed if its package entry is the literal "no need" or the app was
            // found installed, and it is not excluded by filterSharePlatform.
            boolean isShare = ShareDialog.PackageName[i].equals("no need") || ShareDialog.InstalledApp[i];
            if (isShare && !filterSharePlatform(ShareDialog.name[i])) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("shareitem_icon", ShareDialog.image[i]);
                map.put("shareitem_text", ShareDialog.name[i]);
                if (ShareItem.Text.ALBUM.equals(ShareDialog.name[i])) {
                    // The album entry is inserted at index 0, so it always shows first whatever
                    // its array position.
                    mShareItemList.add(0, map);
                } else {
                    mShareItemList.add(map);
                }
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(mGridView.getContext(), mShareItemList, R.layout.item_dialog_share,
                new String[]{"shareitem_icon", "shareitem_text"}, new int[]{R.id.iv_icon, R.id.tv_from});
        mGridView.setAdapter(adapter);
    }

    /**
     * 筛选要处理的分享平台
     *
     * @param name 分享名称
     * @return true表示要过滤掉
     */
    private boolean filterSharePlatform(String name) {
        return name.equals(ShareItem.Text.GENERATE_QRCODE)
                || name.equals(ShareItem.Text.PHOTO_3D)
                || name.equals(ShareItem.Text.VEEK)
                || name.equals(ShareItem.Text.GOOGLE_STREET_VIEW)
                || name.equals(ShareItem.Text.YUN_720)
                || name.equals(ShareItem.Text.YOUTUBE);
    }

    private void initPreview() {
        mOutPath = Constants.SCREENSHOT_CACHE_DIR;
        // An empty or missing argument keeps the default path.
        if (getArguments() != null) {
            String str = getArguments().getString(KEY_SOURCE);
            if (!TextUtils.isEmpty(str)) {
                mOutPath = str;
            }
        }

        // Posting defers decoding until the view is laid out, so getWidth returns the real width.
        mIvPreview.post(() -> {
            int width = mIvPreview.getWidth();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first decode reads only the image size into outWidth, without loading pixels.
            BitmapFactory.decodeFile(mOutPath, options);
            options.inJustDecodeBounds = false;
            // The subsample factor is image width divided by view width by integer division; a
            // 4000 px image in a 1080 px view gives 3.
            options.inSampleSize = options.outWidth / width;
            Bitmap bitmap = BitmapFactory.decodeFile(mOutPath, options);
            mIvPreview.setImageBitmap(bitmap);
        });
    }

    private void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is bounds-checked against the list, since the listener reads the
                // row directly.
                if (position >= 0 && position < mShareItemList.size()) {
                    HashMap<String, Object> map = mShareItemList.get(position);
                    if (map == null) {
                        return;
                    }
                    String shareName = (String) map.get("shareitem_text");
                    Context context = mGridView.getContext();
                    // Each known platform label maps to a package name; a label with no match does
                    // nothing. Every branch saves the image before launching.
                    if (ShareItem.Text.WECHAT.equals(shareName)) {
                        saveMediaToGallery(context, "com.tencent.mm");
                    } else if (ShareItem.Text.QQ.equals(shareName)) {
                        saveMediaToGallery(context, "com.tencent.mobileqq");
                    } else if (ShareItem.Text.SINAWEIBO.equals(shareName)) {
                        saveMediaToGallery(context, "com.sina.weibo");
                    } else if (ShareItem.Text.FACEBOOK.equals(shareName)) {
                        saveMediaToGallery(context, "com.facebook.katana");
                    } else if (ShareItem.Text.INSTARGAM.equals(shareName)) {
                        saveMediaToGallery(context, "com.instagram.android");
                    } else if (ShareItem.Text.WHATSAPP.equals(shareName)) {
                        saveMediaToGallery(context, "com.whatsapp");
                    } else if (ShareItem.Text.MOMENTS.equals(shareName)) {
                        saveMediaToGallery(context, "com.tencent.mm");
                    } else if (ShareItem.Text.ALBUM.equals(shareName)) {
                        saveMediaToGallery(context, ALBUM_PACKAGE);
                    } else if (ShareItem.Text.YOUTUBE.equals(shareName)) {
                        saveMediaToGallery(context, "com.google.android.youtube");
                    } else if (ShareItem.Text.DOUYIN.equals(shareName)) {
                        saveMediaToGallery(context, "com.ss.android.ugc.aweme");
                    } else if (ShareItem.Text.YUN_720.equals(shareName)) {
                        saveMediaToGallery(context, "com.seven.two.zero.yun");
                    } else if (ShareItem.Text.KWAI.equals(shareName)) {
                        saveMediaToGallery(context, "com.smile.gifmaker");
                    } else if (ShareItem.Text.BILIBILI.equals(shareName)) {
                        saveMediaToGallery(context, "tv.danmaku.bili");
                    }
                }
            }
        });
    }

    private void saveMediaToGallery(Context context, String packageName) {
        // The copy is named with the current time in milliseconds, so repeated saves do not
        // overwrite each other.
        MediaStoreUtils.saveMediaSourceToDCIM(
                16,
                mOutPath,
                FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis() + ".jpg",
                false
        );
        File file = new File(mOutPath);
        // The album refresh is requested for the source path, and only when that file exists.
        if (file.exists()) {
            Util.refreshAlbum(mOutPath);
        }
        startActivityByPackage(context, packageName);
    }

    public void startActivityByPackage(Context context, String packageName) {
        Intent intent = new Intent();
        // The album target opens the gallery intent from AppUtil. Any other package uses its
        // launch intent, and nothing starts when the PackageManager returns none.
        if (packageName != null && packageName.equals(ALBUM_PACKAGE)) {
            intent = AppUtil.getGalleryIntent(context);
            context.startActivity(intent);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because getDialog() and its window exist only after
        // creation.
        initParams();
    }

    private void initParams() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            // 允许返回键取消
            dialog.setCancelable(true);
            // 点击窗口外部不消失
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // 设置背景昏暗度
                lp.dimAmount = mDimAmount;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                // Width and height both fill the parent, so the bottom gravity only matters if the
                // layout is changed to something smaller.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

}

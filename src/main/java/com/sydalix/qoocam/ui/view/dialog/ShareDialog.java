/*
 * Builds a bottom-anchored share sheet whose grid lists share targets drawn from four static
 * parallel arrays: names, icons, package names and install flags. initApp fills the install flags
 * on a background thread. Each setShareMode call then clears and rebuilds the adapter's backing
 * list. An entry is kept only if its app counts as installed and every filter passes it; the
 * filters depend on media type, share mode, dialog style and the mode flags. The dialog style,
 * fixed at construction, picks the layout in init and the window size and animation in onCreate,
 * while grid clicks reach the caller through setGridViewOnItemClickListener.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.model.share.ShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * * 封装分享界面  * 对应ShareDialog 样式
 * * 提供了初始化，分享item 点击回调事件的设置。
 * * 此外提供了已安装app 的匹配方式。
 */
public class ShareDialog extends Dialog {

    /**
     * Values for the dialog style: init uses the full-screen layout only for FULL_SCREEN_STYLE and
     * the default layout for any other value, and onCreate sizes the window per style.
     */
    public static final int DEFAULT_STYLE = 100;
    public static final int FULL_SCREEN_STYLE = 101;
    public static final int PLATFORM_INDEPENDENCE_STYLE = 102;
    /**
     * Map keys that the SimpleAdapter binds to each grid cell's icon view and label view.
     */
    private static final String SHAREITEM_ICON = "shareitem_icon";
    public static final String SHAREITEM_TEXT = "shareitem_text";
    /**
     * 分享窗口风格
     */
    public int mDialogStyle = DEFAULT_STYLE;
    /**
     * 分享列表
     */
    public static String[] name = new String[]{
            ShareItem.Text.FACEBOOK, ShareItem.Text.INSTARGAM,
            ShareItem.Text.WHATSAPP, ShareItem.Text.WECHAT,
            ShareItem.Text.MOMENTS, ShareItem.Text.SINAWEIBO,
            ShareItem.Text.QQ,
            ShareItem.Text.YOUTUBE, ShareItem.Text.DOUYIN,
            ShareItem.Text.VEEK,
            ShareItem.Text.GENERATE_QRCODE, ShareItem.Text.PHOTO_3D,
            ShareItem.Text.GOOGLE_STREET_VIEW, ShareItem.Text.ALBUM
    };
    /**
     * Parallel to name: icon i belongs to name[i], so insertions and removals must be made at the
     * same index in name, image, PackageName and InstalledApp.
     */
    public static int[] image={
            R.drawable.logo_share_facebook, R.drawable.logo_share_instargam,
            R.drawable.logo_share_whatsapp, R.drawable.logo_share_wechat,
            R.drawable.logo_share_moments,R.drawable.logo_share_weibo,
            R.drawable.logo_share_qq,
            R.drawable.logo_share_youtube, R.drawable.logo_share_douyin,
            R.drawable.logo_share_veer,
            R.drawable.btn_qr_nor, R.drawable.logo_3d_photo,
            R.drawable.btn_qr_nor, R.drawable.logo_share_album
    };

    /**
    * 此处存储包名字符串"no need" 不需要匹配，"GOOGLE_STREET_VIEW" 不做应用匹配，始终视为未安装。
    * */
    public static String[] PackageName = {
            "com.facebook.katana", "com.instagram.android",
            "com.whatsapp", "com.tencent.mm",
            "com.tencent.mm", "com.sina.weibo",
            "com.tencent.mobileqq",
            "com.google.android.youtube", "com.ss.android.ugc.aweme",
            "no need",
            "no need", "no need",
            "GOOGLE_STREET_VIEW", "no need"
    };
    /**
     * 保存通过匹配系统应用的结果
     */
    public static boolean[] InstalledApp = {
            true, true,
            true, true,
            true, true,
            true,
            true, true,
            true,
            true, true,
            false, true
    };

    /**
     * 分享列表，具体 item 有上面的列表决定。
     */
    private GridView mGridView;
    /**
     * Backing list handed to the SimpleAdapter in init; initShareItemData clears and refills this
     * same list and then notifies the adapter, so it must be changed in place rather than
     * replaced.
     */
    private List<HashMap<String, Object>> mShareItemList;
    /**
     * 全屏样式的返回按钮
     */
    private Button mImageBtnBack = null;
    /**
     * Set only for FULL_SCREEN_STYLE and left null for the other styles, which getNoticeView then
     * returns.
     */
    private ListView mLvNoticeView = null;
    /**
     * dialog 回调接口
     */
    private ShareDialogCallBack mDialogCallBack = null;
    private SimpleAdapter mAdapter = null;
    /**
     * Default Style 设置显示title
     */
    private TextView mTvShareTitle = null;
    /**
     * 分享类型
     */
    private int mShareMode = ShareHelper.SHARE_PICTURE_MODE;
    /**
     * 普通相册内分享区分 全景还是全景视
     */
    private boolean isVR360Mode = true;
    /**
     * 多我(MoreSelf)拼贴图分享: 不提供3D照片和二维码
     */
    private boolean isMoreSelfMode = false;
    /**
     * 是否列出 EGO 平台(导出到相机)，只在相机已连接时列出
     */
    private boolean isShareEgoPlatform = false;
    private boolean isEgoConnect = false;
    /**
     * 分享媒体类型
     */
    private int mMediaType = 0;
    private Map<Integer, String> mListPactketName = new HashMap<Integer,String>();
    /**
     * 视频分享过滤，过滤不需要展示分类
     */
    private String[] aVideoPlatformFilter = new String[] {
            ShareItem.Text.MOMENTS,
            ShareItem.Text.PHOTO_3D,
            ShareItem.Text.GENERATE_QRCODE};
    private String[] aTemplateVideoPlatformFilter = new String[] {
            ShareItem.Text.MOMENTS,
            ShareItem.Text.PHOTO_3D,
            ShareItem.Text.GENERATE_QRCODE,
            ShareItem.Text.ALBUM};
    /**
     * 图片分享过滤，过滤不需要展示分类
     */
    private String[] aPhotoPlatformFilter = new String[] {
            ShareItem.Text.DOUYIN,
            ShareItem.Text.YOUTUBE,
            ShareItem.Text.GENERATE_QRCODE};

    /**
     * 开启一个线程，异步匹配是否存在改包名的手机应用。
     */
    public static void initApp() {
        // The check runs off the UI thread, writing InstalledApp without synchronization, so
        // readers may see old values until it completes.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Entries marked "no need" are skipped and keep their initial flag, the
                // GOOGLE_STREET_VIEW marker is forced to false, and every other entry is checked
                // by its package name.
                int packageLength = PackageName.length;
                for (int i=0; i<packageLength; i++) {
                    if (!PackageName[i].equals("no need")) {
                        if (PackageName[i].equals("GOOGLE_STREET_VIEW")) {
                            InstalledApp[i] = false;
                        } else {
                            InstalledApp[i] = Util.isAppInstalled(PackageName[i]);
                        }
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Like the other mode setters and setMediaType, this only stores a value; it takes effect at
     * the next setShareMode call, which rebuilds the list.
     */
    public void setVR360Mode(boolean isVR360Mode) {
        this.isVR360Mode = isVR360Mode;
    }

    public void setMoreSelfMode(boolean isMoreSelfMode) {
        this.isMoreSelfMode = isMoreSelfMode;
    }

    public void setIsShareEgoPlatform(boolean isShareEgo, boolean isConnect) {
        this.isShareEgoPlatform = isShareEgo;
        this.isEgoConnect = isConnect;
    }

    /**
     * Layout and adapter are built here, but the grid stays empty until setShareMode is called,
     * because that is the only path into initShareItemData.
     */
    public ShareDialog(Context context, int style, int mDialogStyle) {
        super(context, style);
        this.mDialogStyle = mDialogStyle;
        init(context);
    }

    public void setDialogCallBack(ShareDialogCallBack mDialogCallBack) {
        this.mDialogCallBack = mDialogCallBack;
    }

    /**
     * 设置Default Style 分享title 根据不同类型的分享设置相应的title
     *
     * @param title 标题
     */
    public void setShareTitle(String title) {
        // mTvShareTitle is found only in the default layout, so in full-screen style this call
        // does nothing.
        if (mTvShareTitle != null) {
            mTvShareTitle.setText(title);
        }
    }

    public void setShareMode(int mode) {
        mShareMode = mode;
        initShareItemData();
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public ShareDialog(Context context, int dialogStyle) {
        this(context, R.style.Share_Dialog, dialogStyle);
    }

    public ShareDialog(Context context) {
        this(context, R.style.Share_Dialog, DEFAULT_STYLE);
    }

    private void init(Context context) {
        mShareItemList = new ArrayList<HashMap<String, Object>>();
        View mView;
        // Full-screen content fills the window and ignores outside touches; the back button in its
        // title bar dismisses the dialog.
        if (mDialogStyle == FULL_SCREEN_STYLE) {
            mView = this.getLayoutInflater().inflate(
                    R.layout.dialog_share_content, null);
            addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // title返回设置
            mImageBtnBack = (Button) mView
                    .findViewById(R.id.title_share_back);
            mLvNoticeView = (ListView) mView
                    .findViewById(R.id.lv_noticetion);
            mImageBtnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(mView);
            setCanceledOnTouchOutside(false);
        } else {
            mView = this.getLayoutInflater().inflate(
                    R.layout.dialog_share_defalut, null);
            mTvShareTitle = (TextView) mView
                    .findViewById(R.id.share_title_defalut);
            addContentView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The default-layout sheet does not dim what lies behind it and closes on a touch
            // outside.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setCanceledOnTouchOutside(true);
        }

        // Both layouts must contain gv_share, since the grid is looked up the same way whichever
        // branch ran.
        mGridView = (GridView) mView.findViewById(R.id.gv_share);
        mAdapter = new SimpleAdapter(context,
                mShareItemList, R.layout.item_dialog_share,
                new String[]{SHAREITEM_ICON, SHAREITEM_TEXT}, new int[]{
                R.id.iv_icon, R.id.tv_from});
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 初始化分享平台数据
    private void initShareItemData() {
        mShareItemList.clear();
        // The export-to-camera entry goes first and only when both flags are set; it skips the
        // install check and every filter, and it shifts all later grid positions by one.
        if (isShareEgoPlatform && isEgoConnect) {
            HashMap<String, Object> ego = new HashMap<String, Object>();
            ego.put(SHAREITEM_ICON, ShareItem.Image.EGO);
            ego.put(SHAREITEM_TEXT, ShareItem.Text.EGO);
            mShareItemList.add(ego);
        }
        for (int i = 0; i < name.length; i++) {
            boolean isInstallApp;
            if (PackageName[i].equals("no need")) {
                isInstallApp = true;
            } else {
                // The flag is read at the moment of the rebuild, so a rebuild that runs before
                // initApp's thread finishes uses the array's initial values.
                isInstallApp = InstalledApp[i];
            }
            // An item is listed only if its app is installed and no filter rejects it. For
            // example, WhatsApp with InstalledApp false is dropped even for video.
            if (isInstallApp && !fiterSharePlatform(name[i])) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(SHAREITEM_ICON, image[i]);
                map.put(SHAREITEM_TEXT, name[i]);
                mShareItemList.add(map);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Media type 1 uses the picture filter, 0 the video filter, and any other value no media
     * filter; the more-self and default-style rules below can only add filtering, never lift it.
     * For example, a video in DEFAULT_STYLE hides MOMENTS, PHOTO_3D, GENERATE_QRCODE and VEEK.
     */
    private boolean fiterSharePlatform(String name) {
        boolean isFilter = false;
        if (mMediaType == 1) {
            isFilter = filtrePicturePlatform(name);

        } else if (mMediaType == 0) {
            isFilter = filterVideoPlatform(name);
        }

        if (isMoreSelfMode && (name.equals(ShareItem.Text.PHOTO_3D)
                || name.equals(ShareItem.Text.GENERATE_QRCODE))) {
            return true;
        }
        if (mDialogStyle == DEFAULT_STYLE &&
                name.equals(ShareItem.Text.VEEK)) {
            return true;
        }
        return isFilter;
    }

    /**
     * 过滤视频分享平台
     *
     * @return true 为过滤，false 不过滤
     */
    private boolean filterVideoPlatform(String name) {
        boolean isFilter;
        // ALBUM returns early and is hidden only in SHARE_SMALL_VIDEO_MODE, so it is listed for
        // any other share mode.
        if (name.equals(ShareItem.Text.ALBUM)) {
            isFilter = (mShareMode == ShareHelper.SHARE_SMALL_VIDEO_MODE);
            return isFilter;
        }
        isFilter = false;
        // The loop keeps scanning after a match; the result is the same, true if the name appears
        // anywhere in the filter array.
        for (int i = 0; i < aVideoPlatformFilter.length; i++) {
            if (name.equals(aVideoPlatformFilter[i]) == true) {
                isFilter = true;
            }
        }
        return isFilter;
    }

    /**
     * 过滤图片分享平台
     *
     * @return true 为过滤，false 不过滤
     */
    private boolean filtrePicturePlatform(String name) {
        boolean isFilter = false;
        for (int i = 0; i < aPhotoPlatformFilter.length; i++) {
            if (name.equals(aPhotoPlatformFilter[i]) == true) {
                isFilter = true;
            }
        }

        // GENERATE_QRCODE, though in the photo filter, is listed again when the global QR setting
        // is on, the style is not DEFAULT_STYLE and VR360 mode is on; for example, full-screen
        // style with VR360 and the setting on shows it.
        if (GlobalSetting.getInstance().isGenerateQrCode() &&
                name.equals(ShareItem.Text.GENERATE_QRCODE) &&
                mDialogStyle != DEFAULT_STYLE &&
                isVR360Mode) {
            isFilter = false;
        }
        // PHOTO_3D is hidden whenever VR360 mode is on; otherwise it is listed for pictures unless
        // more-self mode removes it afterwards.
        if (name.equals(ShareItem.Text.PHOTO_3D)) {
            if (isVR360Mode) {
                isFilter = true;
            }
        }
        return isFilter;
    }

    public void setShareFileUrl(String url) {
    }

    /**
     * Gridview item点击事件设置接口。
     *
     * @param listener item的监听listener
     */
    public void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Callable right after construction because init runs in the constructor. Positions passed
        // to the listener index the filtered list, not name, so read the item's name from the
        // clicked row's map under SHAREITEM_TEXT.
        mGridView.setOnItemClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM); // 显示在底部
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mWindowParams = getWindow().getAttributes();
        // Width starts at the display width and is replaced by the switch for the three known
        // styles; any other style value, such as 103, keeps the full display width.
        mWindowParams.width = display.getWidth();
        mWindowParams.x = 0;
        mWindowParams.y = 0;
        switch (mDialogStyle) {
            case DEFAULT_STYLE:
                mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                break;
            case FULL_SCREEN_STYLE:
                mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                break;
            case PLATFORM_INDEPENDENCE_STYLE:
                mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                break;
            default:
                break;

        }

        getWindow().setAttributes(mWindowParams);
        if (mDialogStyle == DEFAULT_STYLE
                || mDialogStyle == PLATFORM_INDEPENDENCE_STYLE) {
            // ActionSheetDialogAnimation is applied only to the two sheet styles; full screen
            // opens without it.
            getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        }

    }

    /**
     * 全屏样式返回所拥有的通知 Listview
     *
     * @return 通知 Listview
     */
    public ListView getNoticeView() {
        return mLvNoticeView;
    }

    /**
     * Callback contract for album, dismiss and 3D-photo actions, registered through
     * setDialogCallBack.
     */
    public interface ShareDialogCallBack {

        void gotoAppAlbum();

        void dismissDialog();

        void share3DPhoto();

    }

}

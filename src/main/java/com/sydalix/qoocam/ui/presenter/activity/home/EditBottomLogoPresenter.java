/*
 * Lets the user pick a bottom logo (a PNG placed at the bottom of the sphere), preview it on an
 * equirectangular example image and save it for photo or live use. The constructor loads the
 * example image and creates the renderer; once the renderer initializes, setUpPlayer reloads the
 * logo saved last time. setBottomLogo chooses or clears a logo. setLogoFov and
 * cancelBottomLogoAdjust change only the preview size, and applyBottomLogo regenerates the equi
 * file at the chosen FOV. mLogoApplyType selects which GlobalSetting entries are read and written,
 * and only type 1 also pushes the logo to a connected camera.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.Surface;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.EditBottomLogoCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditBottomLogoPresenter extends BasePresenter<EditBottomLogoCallback> {

    private static final String TAG = "EditBottomLogoPresenter";

    //切出来的底图高口是240
    private static final int DEFAULT_LOGO_HEIGHT = 240;

    /**
     * FOV for a logo whose equi file is 240 pixels high; changeBottomLogo scales it linearly, so a
     * 360-pixel-high file gives 30.
     */
    private static final int DEFAULT_LOGO_FOV = 20;

    //底图支持的最大，最小的高口
    private static final int MIN_LOGO_FOV = 10;
    /**
     * The MIN..MAX range of 10..40 is what setLogoFov and getCurLogoScale map to a 0..1 scale.
     */
    private static final int MAX_LOGO_FOV = 40;

    private String[] mDefaultBottomLogoName = new String[] {
            "default_bottom_logo1.png",
            "default_bottom_logo2.png"
    };

    /**
     * Recycled in onSurfaceCreated once its texture is uploaded, so detachView checks isRecycled
     * before recycling it again.
     */
    private Bitmap mBgBmp;

    //进入整个adjust界面的initial出的bottom fov
    private int mCurLogoFov = DEFAULT_LOGO_FOV;

    //进入adjust界面mInitialLogoFov的initial fov,用于取消操作时的恢复
    private int mInitialLogoFov = DEFAULT_LOGO_FOV;

    private MonoRender mMonoRenderer;

    private final Context mContext;

    private QooCamStitcher mQooCamStitcher;

    /***
     *  当前选中的原图路径
     */
    private String mCurInputSource = null;

    /***
     * 当前选中图片名称: 做的最终底图
     */
    private String mCurOutputSource = null;

    //录影的logo还是拍照的logo 0拍照的logo，1为录像的logo
    private int mLogoApplyType = 0;

    private GlobalSetting mGlobalSetting = null;

    public EditBottomLogoPresenter(Context context) {
        // The order matters: the bitmap must exist before initRenderer, which reads its size.
        mContext = context;

        mBgBmp = BitmapFactory.decodeFile(FileUtils.EXAMPLE_EQUI_FILE_PATH);

        mGlobalSetting = GlobalSetting.getInstance();
        initRenderer();
        initQoocamStitcher();
    }

    private void initRenderer() {
        if (mBgBmp == null) {
            mBgBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.example_equi);
        }

        // The renderer gets the larger side as width whatever the orientation, so a 1000x2000
        // image gives a 2000x1000 renderer.
        int width = Math.max(mBgBmp.getWidth(), mBgBmp.getHeight());
        int height = Math.min(mBgBmp.getWidth(), mBgBmp.getHeight());

        mMonoRenderer = new MonoRender(mContext, width, height);
        mMonoRenderer.setInputEqui(true);

        mMonoRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onInitialize() {
                // Runs only when the renderer reports it is initialized, so the saved logo is
                // loaded against a ready renderer.
                setUpPlayer();
            }

            @Override
            public void onSurfaceCreated(Surface surface) {
                int texture2D = GLUtil.loadTexture(mContext, mBgBmp);

                if (null != mBgBmp) {
                    mBgBmp.recycle();
                }

                mMonoRenderer.setTexture(texture2D, GLES20.GL_TEXTURE_2D);
            }
        });

        mMonoRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {

            @Override
            public void onFBOTextureAvailable(int texId) {

            }

            @Override
            public void onVideoFrameAvailable() {
                // The example image is a still texture, so the first frame callback is enough to
                // mark the media ready.
                mMonoRenderer.setMediaReady();
            }
        });
    }

    private void initQoocamStitcher() {
        mQooCamStitcher = new QooCamStitcher();
    }

    public Renderer getRenderer() {
        return mMonoRenderer;
    }

    /**
     * 按照index拿到底图的png图片的名称,这些是默认底图的名称跟拍照无关的
     * default_bottom_logo1.png
     * default_bottom_logo2.png
     */
    public String getDefaultLogoFilePathByIndex(int logoIndex) {
        if (logoIndex < 0 || logoIndex >= mDefaultBottomLogoName.length) {
            return null;
        }

        StringBuilder filePath = new StringBuilder(FileUtils.BOTTOM_LOGO_DIR);
        filePath.append(File.separator);
        filePath.append(mDefaultBottomLogoName[logoIndex]);

        return filePath.toString();
    }

    /**
     * 传入png图片的路劲名称 得到这张图片变成equi的最终底图的图片名称
     */
    private String getEquiFileNameBySource(String source) {
        if (mLogoApplyType == 0) {
            return FileUtils.getFileNameNoEx(source) + "equi.png";
        } else {
            return FileUtils.getFileNameNoEx(source) + "live_equi.png";
        }
    }

    private void setUpPlayer() {
        mMonoRenderer.setOutputType(4);

        mMonoRenderer.setFov(Util.caculateFovy(0.5625f, 140.0f));
        mMonoRenderer.setGlobeCenterShift(1.0f);

        mMonoRenderer.onRotate(0, 0, 0, 0.1f * 1000);

        if (mMonoRenderer.isInitialized()) {
            mMonoRenderer.onNewFrame();
        }

        //在设置界面进入底图界面
        setLastSetBottomLogo();
    }

    /**
     * 如果上次设置过底图,我们就载入这张底图
     */
    private void setLastSetBottomLogo() {
        String logoEquiName = null;
        String logoSourceFileName = null;

        if (mLogoApplyType == 0) {
            logoEquiName = mGlobalSetting.getBottomLogoEqui();
            logoSourceFileName = mGlobalSetting.getBottomLogoSource();
        } else {
            logoEquiName = mGlobalSetting.getLiveBottomLogoEqui();
            logoSourceFileName = mGlobalSetting.getLiveBottomLogoSource();
        }

        // Loads nothing when no equi name is saved or its file is gone; both current sources are
        // set so applyBottomLogo can work on the restored logo.
        if (logoEquiName != null) {
            String logoEquiPath = FileUtils.BOTTOM_LOGO_DIR + File.separator + logoEquiName;
            String curInputLogoSource = FileUtils.BOTTOM_LOGO_DIR + File.separator + logoSourceFileName;

            File logoFile = new File(logoEquiPath);
            if (logoFile.exists()) {
                mCurInputSource = curInputLogoSource;
                mCurOutputSource = logoEquiPath;
                changeBottomLogo(logoEquiPath);
            }
        }
    }

    /**
     * @param type:用于区分拍照还是录影 ， 0： 拍照，1：录影
     ****/
    public void setLogoApplyType(int type) {
        mLogoApplyType = type;
    }

    public String getCurApplyLogoName() {
        if (mLogoApplyType == 0) {
            return mGlobalSetting.getBottomLogoSource();
        } else {
            return mGlobalSetting.getLiveBottomLogoSource();
        }
    }

    public String[] getDefaultBottomLogoName() {
        return mDefaultBottomLogoName;
    }

    /**
     * Keeps only regular files whose names start with "bottom_logo", do not end in "equi.png", and
     * split on '.' into exactly two parts ending in PNG, in any case. So "bottom_logo3.png" is
     * kept, while "bottom_logo.3.png" and "bottom_logo3equi.png" are not. The list is sorted by
     * creation time only when it holds more than two files.
     */
    public List<File> loadCustomLogoFileList() {
        List<File> customLogoList = new ArrayList<>();
        File logoDir = new File(FileUtils.BOTTOM_LOGO_DIR);

        LogU.i(TAG, "loadCustomLogoFileList -00-");
        if (!logoDir.exists()) {
            return customLogoList;
        }

        LogU.i(TAG, "loadCustomLogoFileList -11-");
        File[] files = logoDir.listFiles();
        LogU.i(TAG, "loadCustomLogoFileList -22-");

        for (int i = 0; i < files.length; i++) {
            String  filePath = files[i].getName();
            LogU.i(TAG, "loadCustomLogoFileList -33-" + "=" + filePath);
            if (files[i].isFile() && filePath.startsWith("bottom_logo")
                    && !filePath.endsWith("equi.png")) {
                //PNG图
                if (files[i].getName().split("[.]").length == 2
                        && files[i].getName().split("[.]")[1].toUpperCase().equals("PNG")) {
                    LogU.i(TAG, "loadCustomLogoFileList -44-" + "=" + filePath);
                    customLogoList.add(files[i]);
                }
            }
        }

        if (customLogoList.size() > 2) {
            Collections.sort(customLogoList, FileUtils.comparatorByCreateTime);
        }
        return customLogoList;
    }

    @Override
    public void detachView() {
        super.detachView();
        if (mMonoRenderer != null) {
            mMonoRenderer.destroy();
        }
        if (mBgBmp != null && !mBgBmp.isRecycled()) {
            mBgBmp.recycle();
        }
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
        }
    }

    /**
     * @param filePath 表示原图的路径
     */
    public void setBottomLogo(String filePath) {
        //change bottom logo
        if (filePath != null) {
            LogU.i("bottomLogo" + " " + " setBottomLogo filePath=" + filePath);
            mCurInputSource = filePath;
            // The output name follows from the input and the apply type, so the same source gives
            // different equi files for photo and live.
            mCurOutputSource = getEquiFileNameBySource(mCurInputSource);
            LogU.i("bottomLogo" + " " + " setBottomLogo mCurOutputSource=" + mCurOutputSource);

            //如果已经出过该图片的logo equi图,我们不用再次出equi图
            File file = new File(mCurOutputSource);
            // The equi file is generated at DEFAULT_LOGO_FOV only when it does not exist yet. A
            // file resized earlier by applyBottomLogo is therefore reused at its stored size.
            if(!file.exists()){
                LogU.i("bottomLogo" + " " + " setBottomLogo mCurOutputSource文件存在=");
                mQooCamStitcher.translateLogo(
                        DEFAULT_LOGO_FOV,
                        mCurInputSource,
                        mCurOutputSource,
                        true);
            }

            setBottomLogoForCamera();

            LogU.i("bottomLogo" + " " + " saveBottomLogoConfig FileUtils.getFileName(mCurInputSource)="+FileUtils.getFileName(mCurInputSource)+"  ,FileUtils.getFileName(mCurOutputSource)="+FileUtils.getFileName(mCurOutputSource));
            // Only file names are saved, not full paths; setLastSetBottomLogo rebuilds the paths
            // under BOTTOM_LOGO_DIR.
            saveBottomLogoConfig(FileUtils.getFileName(mCurInputSource),
                    FileUtils.getFileName(mCurOutputSource));
            changeBottomLogo(mCurOutputSource);
        } else {
            LogU.i("bottomLogo" + " " + " deleteWatermarkTextur");
            mMonoRenderer.deleteWatermarkTexture();
            saveBottomLogoConfig(null, null);
            setCancelBottomLogoForCamera();
        }
    }

    /**
     * 保存底图的配置
     */
    private void saveBottomLogoConfig(String sourceLogoFile, String equiLogoFile) {
        if (mLogoApplyType == 0) {
            mGlobalSetting.setBottomLogoFileName(sourceLogoFile, equiLogoFile);
        } else {
            mGlobalSetting.setLiveBottomLogoFileName(sourceLogoFile, equiLogoFile);
        }
    }

    /**
     * 更改底图
     */
    private void changeBottomLogo(String outPath) {
        // Nothing changes if the file cannot be decoded, and the current and initial FOV stay as
        // they were.
        final Bitmap bmp = BitmapFactory.decodeFile(outPath);
        if (bmp != null) {
            //修改成宽度正好填满,高口除以实际高口240
            mInitialLogoFov = (int) (bmp.getHeight() * DEFAULT_LOGO_FOV / 240f);
            mCurLogoFov = mInitialLogoFov;
            mMonoRenderer.setLogoHeight(bmp.getHeight());
            mMonoRenderer.setIsNewLogo(true);
            mMonoRenderer.setBottomLogoBmp(bmp);
            mMonoRenderer.onNewFrame();

            LogU.i("bottomLogo" + " " + " changeBottomLogo outPath=" + outPath);
            // Marks the logo as new for exactly one rendered frame. The listener then clears the
            // flag, removes itself and asks for one more frame.
            mMonoRenderer.setFrameRenderListener(new Renderer.IFrameRenderListener() {
                @Override
                public void onFrameRenderFinish() {
                    mMonoRenderer.setIsNewLogo(false);
                    mMonoRenderer.setFrameRenderListener(null);
                    mMonoRenderer.onNewFrame();
                }

                @Override
                public void onUpdateTexImageCompleted() {

                }
            });
        }
    }

    /**
     * 取消调整,恢复初始fov
     */
    public void cancelBottomLogoAdjust() {
        mCurLogoFov = mInitialLogoFov;

        if (mMonoRenderer != null) {
            // 4320 / 360 gives 12 pixels per degree, so the default FOV of 20 restores a height of
            // 240.
            int logoHeight = mCurLogoFov * 4320 / 360;
            if (mMonoRenderer != null) {
                mMonoRenderer.setLogoHeight(logoHeight);
            }
        }
    }

    /**
     * 应用这个底图
     */
    public void applyBottomLogo() {
        if (mCurInputSource != null && mCurOutputSource != null) {
            mQooCamStitcher.translateLogo(
                    mCurLogoFov,
                    mCurInputSource,
                    mCurOutputSource,
                    true);

            //保存下来
            saveBottomLogoConfig(
                    FileUtils.getFileName(mCurInputSource),
                    FileUtils.getFileName(mCurOutputSource));

            mInitialLogoFov = mCurLogoFov;
            setBottomLogoForCamera();
        }
    }

    /**
     * Runs only for the live type, with a connected camera that reports support for
     * "set_live_bottom_logo". The wait dialog is shown only after all three checks pass, so each
     * dialog is matched by the dismiss in the result callback.
     */
    private void setBottomLogoForCamera() {
        if(mLogoApplyType != 1){
            return;
        }
        if(!CameraManager.getInstance().checkCameraConnect()){
            return;
        }

        if(!GlobalCameraParameter.getInstance().checkSupportByKey("set_live_bottom_logo")){
            return;
        }

        getView().showWaitDialog(Util.getStringById(R.string.processing));

        // Writes a separate equi file at the camera path with the last flag false, and then sends
        // it to the camera together with the source path.
        mQooCamStitcher.translateLogo(
                mCurLogoFov,
                mCurInputSource,
                FileUtils.EQUI_FILE_PATH_FOR_CAMERA,
                false);
        LogU.i("bottomLogo" + " " + " setBottomLogoForCamera mCurInputSource=" + mCurInputSource + "  ,FileUtils.EQUI_FILE_PATH_FOR_CAMERA=" + FileUtils.EQUI_FILE_PATH_FOR_CAMERA);
        CameraManager.getInstance().getCamera().setBottomLogo(mCurInputSource,FileUtils.EQUI_FILE_PATH_FOR_CAMERA,
                (resultCode, value, data) -> {
                    // The dialog is dismissed whatever result code the camera returns.
                    getView().dismissWaitDialog();
                });
    }

    private void setCancelBottomLogoForCamera() {
        if(mLogoApplyType != 1){
            return;
        }
        if(!CameraManager.getInstance().checkCameraConnect()){
            return;
        }

        if(!GlobalCameraParameter.getInstance().checkSupportByKey("set_live_bottom_logo")){
            return;
        }

        getView().showWaitDialog(Util.getStringById(R.string.processing));

        LogU.i("bottomLogo" + " " + " setCancelBottomLogoForCamera ture");
        // Uses the same checks and dialog pairing as setBottomLogoForCamera, turning the camera
        // option off instead of sending a file.
        CameraManager.getInstance().getCamera().setOptionValue(4416,"off",new ICommandCallBack() {
            @Override
            public void onResult(int code, float value, Object obj) {
                getView().dismissWaitDialog();
            }
        });
    }

    /**
     * Maps the FOV back to 0..1; the default of 20 gives (20 - 10) / 30 = 0.333.
     */
    public float getCurLogoScale() {
        return 1.0f * (mCurLogoFov- MIN_LOGO_FOV) / (MAX_LOGO_FOV - MIN_LOGO_FOV);
    }

    /**
     * @param scale 传入的底图的scale
     */
    public void setLogoFov(float scale) {
        // The cast truncates: a scale of 0.5 gives 25 and 0.99 gives 39. The preview height is
        // then 25 * 12 = 300 pixels. Only the preview changes until applyBottomLogo.
        mCurLogoFov = (int)(MIN_LOGO_FOV + scale * (MAX_LOGO_FOV - MIN_LOGO_FOV));

        int logoHeight = mCurLogoFov * 4320 / 360;
        if (mMonoRenderer != null) {
            mMonoRenderer.setLogoHeight(logoHeight);
        }
    }
}

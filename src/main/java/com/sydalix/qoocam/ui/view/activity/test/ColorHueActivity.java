/*
 * Previews colour adjustments on a sample image and saves the result as a video template filter.
 * The hue, saturation and lightness seek bars, a gray toggle and an RGB offset each update their
 * own ColorMatrix. setColorFilter chains these into colorMatrix and applies the result to the
 * ImageView. The save button copies colorMatrix into a VideoFilter on the template currently
 * selected in TemplateSampleManager and closes the screen. onCreate binds the views before
 * initData and setListener, which both use them.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoFilter;
import com.sydalix.qoocam.model.template.VideoTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ColorHueActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    ImageView imageView;

    SeekBar seekBarHue;
    SeekBar seekBarSaturation;
    SeekBar seekBarLightness;
    private TextView mTextValues = null;
    private Button mBtnSave = null;
    private Button mBtnGray;
    private Button mBtnGrayCancel;
    private Button mBtnAddColor;
    private Button mBtnRmColor;

    private EditText mEditRed;
    private EditText mEditGreen;
    private EditText mEditBlue;


    ColorMatrix colorMatrix = new ColorMatrix();
    ColorMatrix mHueMatrix = new ColorMatrix();
    ColorMatrix mSaturationMatrix = new ColorMatrix();
    ColorMatrix mLightnessMatrix = new ColorMatrix();

    /**
     * Identity colour matrix, used as the neutral value for the gray and offset stages.
     */
    float[] identify = {1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    /**
     * Every colour row uses the same weights, so red, green and blue all get the same weighted sum
     * and the image turns gray; alpha passes through unchanged.
     */
    float[] grayArray = {0.3086F, 0.6094F, 0.082F, 0, 0,
            0.3086F, 0.6094F, 0.082F, 0, 0,
            0.3086F, 0.6094F, 0.082F, 0, 0,
            0, 0, 0, 1, 0};

    //颜色矫正
    float[] constantColorArray = {1, 0, 0, 0, 109,
            0, 1, 0, 0, 162,
            0, 0, 1, 0, 186,
            0, 0, 0, 1, 0};


    /**
     * Both stages start as identity, so they have no effect until their buttons are pressed.
     */
    ColorMatrix mGrayMatrix = new ColorMatrix(identify);
    ColorMatrix mOffsetCorlorMatrix = new ColorMatrix(identify);

    /**
     * Neutral defaults of no hue rotation and unit saturation and lightness, matching seek-bar
     * progress 128.
     */
    float mHueValue = 0;
    float mSaturationValue = 1f;
    float mLightnessValue = 1f;

    private String mPicPath = AppConstant.ROOT_DIR_QOOCAM_PRIVATE + "/filter_test.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_hue); imageView = findViewById(R.id.imageView);
        mTextValues = (TextView) findViewById(R.id.text_values);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnGray = (Button) findViewById(R.id.btn_gray);
        mBtnGrayCancel = (Button) findViewById(R.id.btn_gray_cancle);
        mBtnAddColor = (Button) findViewById(R.id.btn_add_color);
        mBtnRmColor = (Button) findViewById(R.id.btn_rm_color);

        seekBarHue = findViewById(R.id.bar_hue);
        seekBarSaturation = findViewById(R.id.bar_saturation);
        seekBarLightness = findViewById(R.id.bar_lightness);
        mEditRed = (EditText) findViewById(R.id.edit_constant_color_r);
        mEditGreen = (EditText) findViewById(R.id.edit_constant_color_g);
        mEditBlue = (EditText) findViewById(R.id.edit_constant_color_b);

        initData();
        setListener();
    }

    private void initData() {
        File file = new File(mPicPath);
        // The fallback takes the first entry of the thumbnail directory, if it holds any file.
        if (!file.exists()) {
            file = new File(FileUtils.THUMBNAIL_DIR);
            final File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                mPicPath = files[0].getAbsolutePath();
            }
        }
        LogU.d("initData mPicPath " + mPicPath);

        // decodeFile returns null if nothing readable is found at the path, which leaves the image
        // view empty.
        Bitmap bmp = BitmapFactory.decodeFile(mPicPath);
        imageView.setImageBitmap(bmp);
    }


    private void setListener() {
        seekBarHue.setOnSeekBarChangeListener(this);
        seekBarSaturation.setOnSeekBarChangeListener(this);
        seekBarLightness.setOnSeekBarChangeListener(this);
        mBtnGray.setOnClickListener(v -> {
            // Applies gray with the current values, then resets all three bars to 128. Each
            // setProgress that changes a bar fires onProgressChanged, which recomputes neutral
            // values and reapplies the filter.
            mGrayMatrix = new ColorMatrix(grayArray);
            setColorFilter(mHueValue, mSaturationValue, mLightnessValue);
            seekBarHue.setProgress(128);
            seekBarLightness.setProgress(128);
            seekBarSaturation.setProgress(128);
        });
        mBtnGrayCancel.setOnClickListener(v -> {
            mGrayMatrix = new ColorMatrix(identify);
            setColorFilter(mHueValue, mSaturationValue, mLightnessValue);
        });
        mBtnAddColor.setOnClickListener(v -> {
            // parseInt throws on empty or non-numeric text, so nothing changes unless all three
            // fields hold a whole number.
            int r;
            int g;
            int b;
            try {
                r = Integer.parseInt(mEditRed.getText().toString());
                g = Integer.parseInt(mEditGreen.getText().toString());
                b = Integer.parseInt(mEditBlue.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }

            // Out-of-range channels fall back to 0 rather than being clamped, so 300 becomes 0,
            // not 255.
            if (r < 0 || r > 255) {
                r = 0;
            }
            if (g < 0 || g > 255) {
                g = 0;
            }
            if (b < 0 || b > 255) {
                b = 0;
            }

            float[] src = new float[20];
            System.arraycopy(identify, 0, src, 0, 20);

            // Indices 4, 9 and 14 are the additive terms of the red, green and blue rows, in the 0
            // to 255 scale the preview uses.
            src[4] = r;
            src[9] = g;
            src[14] = b;

            mOffsetCorlorMatrix = new ColorMatrix(src);
            setColorFilter(mHueValue, mSaturationValue, mLightnessValue);
        });
        mBtnRmColor.setOnClickListener(v -> {
            mEditBlue.setText("0");
            mEditRed.setText("0");
            mEditGreen.setText("0");

            // Resets the offset stage to identity, matching the zeroed fields.
            mOffsetCorlorMatrix = new ColorMatrix(identify);
            setColorFilter(mHueValue, mSaturationValue, mLightnessValue);
        });
        mBtnSave.setOnClickListener(v -> {
            // Dumps the combined matrix to standard output before saving.
            float array[] = colorMatrix.getArray();
            System.out.println("colorMatrix start ");
            for (int j = 0; j < array.length; j++) {
                System.out.print(array[j] + ", ");
            }
            System.out.println();
            System.out.println("colorMatrix end ");
            VideoTemplate videoTemplate =
                    TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
            VideoFilter filter = new VideoFilter();

            float[] filterMatrix = new float[20];
            System.arraycopy(colorMatrix.getArray(), 0, filterMatrix, 0, 20);

            // The template stores colour offsets divided by 256, so a preview offset of 128 is
            // saved as 0.5.
            filterMatrix[4] = filterMatrix[4] * 1.0f / 256;
            filterMatrix[9] = filterMatrix[9] * 1.0f / 256;
            filterMatrix[14] = filterMatrix[14] * 1.0f / 256;
            filter.setColorMatrix(filterMatrix);
            videoTemplate.setFilter(filter);

            finish();
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // All three values are recomputed from current progress whichever bar moved, with 128
        // neutral for each. Hue spans -180 to +180 degrees around 128, so progress 0 gives -180
        // and 192 gives 90. Saturation and lightness are progress / 128, so 64 gives 0.5 and 256
        // gives 2.0.
        mHueValue = (seekBarHue.getProgress() - 128f) * 1.0f / 128f * 180.0f;
        mSaturationValue = seekBarSaturation.getProgress() / 128f;
        mLightnessValue = seekBarLightness.getProgress() / 128f;

        Log.d("ColorHueActivity", "mHueValue " + mHueValue + " mSaturationValue " + mSaturationValue
                + " mLightnessValue " + mLightnessValue);
        String str = String.format(Locale.getDefault(), "h=%f s=%f l=%s", mHueValue,
                mSaturationValue, mLightnessValue);
        mTextValues.setText(str);

        setColorFilter(mHueValue, mSaturationValue, mLightnessValue);
    }

    private void setColorFilter(float hueValue, float saturationValue, float lightnessValue){
        // Every stage is rebuilt from the passed values, so repeated calls do not accumulate.
        mHueMatrix.reset();
        mHueMatrix.setRotate(0, hueValue);
        mHueMatrix.setRotate(1, hueValue);
        mHueMatrix.setRotate(2, hueValue);

        mSaturationMatrix.reset();
        mSaturationMatrix.setSaturation(saturationValue);

        mLightnessMatrix.reset();
        mLightnessMatrix.setScale(lightnessValue, lightnessValue, lightnessValue, 1);

        // postConcat applies each matrix after those already chained, so pixels go gray first,
        // then through lightness scaling, saturation, hue rotation and finally the RGB offset.
        colorMatrix.reset();

        colorMatrix.postConcat(mGrayMatrix);
        colorMatrix.postConcat(mLightnessMatrix);
        colorMatrix.postConcat(mSaturationMatrix);
        colorMatrix.postConcat(mHueMatrix);
        colorMatrix.postConcat(mOffsetCorlorMatrix);

        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }


    public static void saveImage(Bitmap bitmap, String file) throws IOException {
        // A null bitmap is only logged, and no file is created.
        if (bitmap == null) {
            Log.e("ColorHueActivity", " bitmap is null !!");
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes JPEG at quality 100; the stream is closed in finally and any IOException is
            // passed to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    private void transformImage() {
        // Renders the source through the current colorMatrix into a same-size ARGB_8888 bitmap,
        // writes it under the private test directory, then recycles the decoded source.
        Bitmap bmp = BitmapFactory.decodeFile(mPicPath);
        //新建一个和你原始bitmap大小一模一样的bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        //将原图画上去
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        try {
            saveImage(outputBitmap, AppConstant.ROOT_DIR_QOOCAM_TEST_PRIVATE +
                    "/Output_Q360_20190417_122909_000002.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        bmp.recycle();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

/*
 * Saves a cropped bottom-logo bitmap as a timestamped PNG in the custom logo folder, creating the
 * folder first if it is missing.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.graphics.Bitmap;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.CropCircleLogoCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CropCircleLogoPresenter extends BasePresenter<CropCircleLogoCallback> {
    private static final String CUSTOM_LOGO_FOLDER_DIR = FileUtils.BOTTOM_LOGO_DIR;

    public void saveCropBottomLogoBmp(Bitmap bitmap) {
        // The timestamp has one-second resolution, so two saves in the same second target the same
        // file name.
        String path = CUSTOM_LOGO_FOLDER_DIR + File.separator + "bottom_logo_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis())) + ".png";
        File file = new File(path);
        // mkdirs also creates any missing ancestors.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // A failed save is only logged, not rethrown, so the method returns normally either
            // way.
            FileUtils.savePNGImage(bitmap, file.getAbsolutePath(), false);
        } catch (IOException e) {
            LogU.e(e);
        }
    }

}

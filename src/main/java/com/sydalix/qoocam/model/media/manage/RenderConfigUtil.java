/*
 * Builds RenderConfig objects from GlobalSetting and a Media's properties. getConfig fills the
 * shared fields. getEquiConfig and getPlaneConfig then set the output type and drop the plane
 * watermark or the panorama logo. A null media gets only the global settings and the default
 * watermark logo.
 */
package com.sydalix.qoocam.model.media.manage;

import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;

import java.io.File;

public class RenderConfigUtil {

    /**
     * flowEnable is off for any time-lapse mode. The input is marked equirectangular only for
     * warping "equi_360x180_sphere_mono". Both fields are left at their defaults when media is
     * null.
     */
    private static RenderConfig getConfig(Media media) {
        RenderConfig renderConfig = new RenderConfig();
        String waterMarkRes = GlobalSetting.getInstance().getBottomLogoEqui();
        // The panorama logo path is set only when a bottom logo is chosen in settings.
        if (waterMarkRes != null) {
            renderConfig.panoramaLogoPath = FileUtils.BOTTOM_LOGO_DIR + File.separator + waterMarkRes;
        }
        renderConfig.planeWatermark = GlobalSetting.getInstance().isPlaneWatermarkSwitch();
        renderConfig.colorCorrection = GlobalSetting.getInstance().isAWBSwitch();
        renderConfig.stablization = GlobalSetting.getInstance().isStablizationSwitch();
        renderConfig.waterMarkLogo = getWaterMarkLogoFormPath(media != null ? media.getUri() : null);

        if (media != null) {
            if (media.getTimeLapseMode() != Media.NON_TIMELAPSE_MODE) {
                renderConfig.flowEnable = false;
            } else {
                renderConfig.flowEnable = true;
            }

            renderConfig.isInputEquirectangular = false;
            if ("equi_360x180_sphere_mono".equals(media.getWarping())) {
                renderConfig.isInputEquirectangular = true;
            } else {
                renderConfig.isInputEquirectangular = false;
            }
        }
        return renderConfig;
    }

    /**
     * The first match wins: "QS" or "QE" is checked before "QF" or "Rhino". Example: a uri
     * containing both "QS" and "QF" gets watermark_8k. A null uri, or one with no match, gets
     * bt_video_logo.
     */
    private static String getWaterMarkLogoFormPath( String mUrl) {
        String logo = "bt_video_logo";
        if (mUrl != null) {
            if (mUrl.contains("QS") || mUrl.contains("QE")) {
                logo = "watermark_8k";
            } else if (mUrl.contains("QF") || mUrl.contains("Rhino")) {
                logo = "watermark_qoocamfun";
            }
        }
        return logo;
    }

    public static RenderConfig getEquiConfig(Media media) {
        RenderConfig renderConfig = getConfig(media);
        renderConfig.planeWatermark = false;//全景图不需要水印
        // Warping "_180x180_sphere_lr" selects type 6; every other case, including null media,
        // selects 1.
        if (media != null && "_180x180_sphere_lr".equals(media.getWarping())) {
            renderConfig.projectionOutputType = 6;
        } else {
            renderConfig.projectionOutputType = 1;
        }
        return renderConfig;
    }

    public static RenderConfig getPlaneConfig(Media media) {
        RenderConfig renderConfig = getConfig(media);
        // Plane output never carries the panorama logo, even when settings chose one.
        renderConfig.panoramaLogoPath = null;
        if (media != null && "_180x180_sphere_lr".equals(media.getWarping())) {
            renderConfig.flowEnable = false;
            renderConfig.projectionOutputType = 11;
        } else {
            // Null media, or a non-time-lapse media, gets flow enabled.
            renderConfig.flowEnable = media == null || media.getTimeLapseMode() == Media.NON_TIMELAPSE_MODE;
            renderConfig.projectionOutputType = 4;
        }
        return renderConfig;
    }
}

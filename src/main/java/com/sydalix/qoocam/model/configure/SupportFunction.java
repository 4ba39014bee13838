/*
 * Holds one boolean per optional camera feature, each starting as false. The fields are public and
 * mutable, so callers set them directly. reset() writes false back to the flags it names, and
 * toString() renders the flags it lists as one line for logging.
 */
package com.sydalix.qoocam.model.configure;

public class SupportFunction {

    /**
     * 白平衡放到可调参数中&调节滤镜
     */
    public boolean supportWbAndTone = false;

    //支持RUNNING_MAN 运动模式
    public boolean supportSportMode = false;

    /**
     * Starts false like every flag, so a feature counts as unsupported unless a caller sets it to
     * true.
     */
    public boolean supportReportStatus = false;

    /**
     * 区分 fast dng 06 \和 fast dng 8
     */
    public boolean supportFastDng8 = false;

    public boolean supportDng8Delay = false;

    //支持GPS
    public boolean supportGPS = false;

    public boolean suportNoTimeLapse2S = false;

    public boolean supportCutresolution = false;

    public boolean supportLiveFunction = false;

    public boolean supportTimeLapseVideo = false;

    /**
     * Starts false; the same default holds for the vlog and HDR flags below.
     */
    public boolean supportLightFrequency = false;

    public boolean supportVlogMode = false;

    public boolean supportHdrMode = false;

    /**
     * Assigns false field by field, so a flag added to the class stays as it was unless it is also
     * listed here.
     */
    public void reset() {
        supportWbAndTone = false;
        supportSportMode = false;
        supportReportStatus = false;
        supportFastDng8 = false;
        supportDng8Delay = false;
        supportGPS = false;
        suportNoTimeLapse2S = false;
        supportCutresolution = false;
        supportLiveFunction = false;
        supportTimeLapseVideo = false;
        supportVlogMode = false;
        supportHdrMode = false;
    }

    /**
     * The label for supportCutresolution appears as supportCutresolutionCutexposure in the output.
     */
    @Override
    public String toString() {
        return "SupportFunction{" +
                "supportWbAndTone=" + supportWbAndTone +
                ", supportSportMode=" + supportSportMode +
                ", supportReportStatus=" + supportReportStatus +
                ", supportFastDng8=" + supportFastDng8 +
                ", supportDng8Delay=" + supportDng8Delay +
                ", supportGPS=" + supportGPS +
                ", suportNoTimeLapse2S=" + suportNoTimeLapse2S +
                ", supportCutresolutionCutexposure=" + supportCutresolution +
                ", supportLiveFunction=" + supportLiveFunction +
                ", supportTimeLapseVideo=" + supportTimeLapseVideo +
                '}';
    }
}

/*
 * Holds one editing template (source file, creation time, start and end times, key points,
 * duration, adjustment steps and an optional filter) and moves it to and from JSON with Gson.
 * createTemplate fills in the file, points and timestamp, and saveFile writes the object.
 * parseFrom and parsFromAssets each open a stream, which parseFromStream reads whole and hands to
 * Gson. Gson maps JSON keys to these field names, so renaming a field changes the file format.
 * Keys missing from a file keep the initializer values, because Gson runs the no-argument
 * constructor.
 */
package com.sydalix.qoocam.model.template;

import android.content.Context;

import com.google.gson.Gson;
import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoTemplate {
    /**
     * New objects carry this value. A parsed file keeps whatever version it stored, since Gson
     * overwrites the field.
     */
    public static final String LATEST_VERSION = "1.2";
    private String             name           = "default";
    private String             author         = "Studio";
    private int                type           = 1;
    private String             file;
    private String             createtime;
    private String             version        = LATEST_VERSION;
    private int                resolution_ratio;
    /**
     * Both stay -1 when no setter runs or when the JSON lacks the key.
     */
    private long               start_timeus    = -1;
    private long               end_timeus      = -1;
    private List<TimePoint>    points;

    private long               durationus     = -1;
    private List<TemplateAdjustment> steps          = new ArrayList<>();
    private VideoFilter        filter=null;

    public void setCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // Formats the time to the second, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        createtime = format.format(date);
    }

    /**
     * The points list is stored as given, not copied, so later changes by the caller show up in
     * the template.
     */
    public static VideoTemplate createTemplate(String file, List<TimePoint> points) {
        VideoTemplate vt = new VideoTemplate();
        vt.file = file;
        vt.points = points;
        vt.setCurrentTime();
        return vt;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getVersion() {
        return version;
    }

    public int getResolutionRatio() {
        return resolution_ratio;
    }

    public void setResolutionRatio(int resolutionRatio) {
        resolution_ratio = resolutionRatio;
    }

    public long getStartTimeus() {
        return start_timeus;
    }

    public void setStartTimeus(long startTimeus) {
        start_timeus = startTimeus;
    }

    public long getEndTimeus() {
        return end_timeus;
    }

    public void setEndTimeus(long endTimeus) {
        end_timeus = endTimeus;
    }

    public List<TimePoint> getPoints() {
        return points;
    }

    /**
     * Replaces the key points, e.g. after a leading point was added.
     */
    public void resetPoints(List<TimePoint> points) {
        this.points = points;
    }

    /**
     * The field is named steps, so the JSON key is "steps" even though the accessors speak of
     * adjustments.
     */
    public List<TemplateAdjustment> getAdjustments() {
        return steps;
    }

    public void setAdjustments(List<TemplateAdjustment> adjustments) {
        steps = adjustments;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDurationus(long durationus) {
        this.durationus = durationus;
    }

    /**
     * filter starts null, and Gson leaves null fields out by default, so saved JSON has no filter
     * key until one is set.
     */
    public void setFilter(VideoFilter filter){this.filter = filter;}

    public VideoFilter getFilter(){return filter;}

    public long getDurationus() {
        return durationus;
    }

    /**
     * Serializes every non-null field, including the nested filter and each adjustment.
     */
    public static void saveFile(VideoTemplate template, String targetPath) {
        FileUtil.writeStringToFile(targetPath, new Gson().toJson(template));
    }

    /**
     * Any failure, whether a missing file or malformed JSON, is printed and gives null.
     */
    public static VideoTemplate parseFrom(String path) {
        VideoTemplate template = null;
        try {
            template = parseFromStream(new FileInputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }
    /**
     * Catches only IOException. A JSON syntax error from Gson is unchecked and reaches the caller.
     */
    public static VideoTemplate parsFromAssets(Context context,String path){
        VideoTemplate template = null;
        try {
            template = parseFromStream(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return template;
    }
    private static VideoTemplate parseFromStream(InputStream in)
    {
        // Lines are joined without separators, which JSON tolerates because raw newlines can only
        // be whitespace there. A null stream or empty content gives null, and a read error keeps
        // whatever text was read before it.
        String result = "";
        if (null != in) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufreader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufreader.readLine()) != null)
                    result += line;
                in.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return (!result.equals("") ? new Gson().fromJson(result, VideoTemplate.class) : null);
    }

    @Override
    public String toString() {
        return "VideoTemplate{" +
                "name='" + name + '\'' +
                ", author='" + author + '\'' +
                ", type=" + type +
                ", file='" + file + '\'' +
                ", createtime='" + createtime + '\'' +
                ", version='" + version + '\'' +
                ", resolution_ratio=" + resolution_ratio +
                ", start_timeus=" + start_timeus +
                ", end_timeus=" + end_timeus +
                ", points=" + points +
                ", durationus=" + durationus +
                ", steps=" + steps +
                ", filter=" + filter +
                '}';
    }
}

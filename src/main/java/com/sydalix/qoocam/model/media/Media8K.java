/*
 * Persists a few download-related attributes of one media file as a JSON sidecar next to it.
 * saveMeida8kToFile serializes the object with Gson and writes it to the given path with ".info"
 * appended. parseMedia8kByFile appends the same suffix, reads the text back and deserializes it.
 * Both calls need the same base path; for example, "/dcim/a.mp4" maps to "/dcim/a.mp4.info".
 */
package com.sydalix.qoocam.model.media;

import com.google.gson.Gson;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Media8K   {

    /**
     * Gson builds instances through the implicit no-arg constructor, so keys missing from a
     * sidecar keep these defaults: empty strings, zeros and 8 bits.
     */
    private String url = "";
    private long size = 0;
    private int bits = 8;
    private long duration  = 0;
    private String name = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "Media8K{" +
                "url='" + url + '\'' +
                ", size=" + size +
                ", bits=" + bits +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Does nothing when either argument is null. Otherwise the whole object is written as Gson's
     * default single-line JSON.
     */
    public static void saveMeida8kToFile(Media8K media8K , String path){

        if(media8K!=null && path!=null){
            path = path + ".info";
            Gson gson = new Gson();
            String jsonInString = gson.toJson(media8K);
            LogU.i("download11 saveMeida8kToFile jsonInString="+jsonInString+"  ,path="+path);
            FileUtil.writeStringToFile(path,jsonInString);

        }
    }

    /**
     * Returns null for a null path or when nothing was read. That covers a missing or unreadable
     * sidecar, because the exception is only printed. Lines are joined without separators, which
     * loses nothing for the single-line files written by saveMeida8kToFile. Malformed JSON makes
     * fromJson throw.
     */
    public static Media8K parseMedia8kByFile(String path){

        if(path!=null){
            String content = "";
            try {
                path = path+".info";
                InputStream is = new FileInputStream(path);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    content += line;
                }
                is.close();
            } catch (Exception e) {
                    e.printStackTrace();
            }
            if(!content.equals("")){
                Gson gson = new Gson();

                LogU.i("download11 parseMedia8kByFile jsonInString="+content.toString()+"  ,path="+path);

                return  gson.fromJson(content, Media8K.class);
            }
        }
        return null;
    }
}

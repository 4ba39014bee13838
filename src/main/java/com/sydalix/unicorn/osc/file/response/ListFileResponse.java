/*
 * Turns a file-listing JSON reply into a list of FileEntity and hands it to the command's callback
 * with code 0. The entry array is taken from "entries", then "results.entries", then "medias".
 * Each element is either an object or a plain URL string; a string is wrapped as name plus
 * fileUrl. A top-level "fileUrl" adds one more entry. Entities marked invalid are dropped.
 */
package com.sydalix.unicorn.osc.file.response;

import android.text.TextUtils;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.osc.file.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list文件，并匹配实体
 */
public class ListFileResponse implements IResponseProcessor {

    @Override
    public boolean handleResponse(Object response, Command command) {
        if (response instanceof JSONObject) {
            JSONObject jObj = (JSONObject) response;
            JSONArray entries = jObj.optJSONArray("entries");
            // The fallback is used only when there is no top-level "entries" array.
            if (entries == null && jObj.has("results")) {
                JSONObject results = jObj.optJSONObject("results");
                if (results != null) {
                    entries = results.optJSONArray("entries");
                }
            }
            if (entries == null) {
                entries = jObj.optJSONArray("medias");
            }
            ArrayList<FileEntity> infoList = new ArrayList<>();
            if (entries != null) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject jsonObject = entries.optJSONObject(i);
                    if (jsonObject != null) {
                        //解析FileDetails.
                        FileEntity fileEntity = parseFileDetails(jsonObject);
                        //添加到文件信息列表
                        addToList(fileEntity, infoList);

                    } else {
                        // Example: "/DCIM/a.mp4" gives the name "a.mp4" and keeps the full string
                        // as fileUrl.
                        JSONObject sub = new JSONObject();
                        try {
                            sub.put("name", new File(entries.optString(i)).getName());
                            sub.put("fileUrl", entries.optString(i));
                            //解析FileDetails.
                            FileEntity fileEntity = parseFileDetails(sub);
                            //添加到文件信息列表
                            addToList(fileEntity, infoList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                // Runs even when entries were found, so a top-level fileUrl is added alongside
                // them.
                String fileUrl = ((JSONObject) response).optString("fileUrl");
                if (!TextUtils.isEmpty(fileUrl)) { //单个文件的JSON处理
                    JSONObject sub = new JSONObject();
                    sub.put("name", new File(fileUrl).getName());
                    sub.put("fileUrl", fileUrl);
                    //解析FileDetails.
                    FileEntity fileEntity = parseFileDetails(sub);
                    //添加到文件信息列表
                    addToList(fileEntity, infoList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback gets the list even when it is empty.
            if (command.getCommandCallBack() != null)
                command.getCommandCallBack().onResult(0, 0, infoList);
        }
        return false;
    }

    private void addToList(FileEntity fileEntity, List<FileEntity> infoList) {
        // Only entities whose valid flag is set are kept.
        if (fileEntity.isValid()) {
            infoList.add(fileEntity);
        }
    }

    /**
     * 将JsonObject解析为FileEntity
     */
    public FileEntity parseFileDetails(JSONObject jsonObject) {
        FileEntity fileEntity = new FileEntity();

        fileEntity.setName(jsonObject.optString("name"));
        fileEntity.setFileUrl(jsonObject.optString("fileUrl"));
        fileEntity.setSize(jsonObject.optLong("size"));
        fileEntity.setDateTimeZone(jsonObject.optString("dateTimeZone"));
        fileEntity.setLat(jsonObject.optDouble("lat"));
        fileEntity.setLng(jsonObject.optDouble("lng"));
        fileEntity.setHeight(jsonObject.optInt("height"));
        fileEntity.setWidth(jsonObject.optInt("width"));
        fileEntity.setBits(jsonObject.optInt("bits"));
        fileEntity.setFramerate(jsonObject.optInt("framerate"));
        fileEntity.setThumbnail(jsonObject.optString("thumbnail"));
        fileEntity.setProcessed(jsonObject.optBoolean("isProcessed"));
        fileEntity.setPreviewUrl(jsonObject.optString("previewUrl"));
        // "_duration" takes precedence over "duration" whenever it is present.
        if (jsonObject.has("_duration")) {
            fileEntity.setDuration(jsonObject.optInt("_duration"));
        } else {
            fileEntity.setDuration(jsonObject.optInt("duration"));
        }
        // Validity defaults to true when "_isValid" is absent.
        fileEntity.setValid(jsonObject.optBoolean("_isValid", true));
        // A "production" key whose string value is empty marks the entity invalid, whatever
        // "_isValid" says.
        if ((jsonObject.has("production") && TextUtils.isEmpty(jsonObject.optString("production")))) {
            fileEntity.setValid(false);
        }
        fileEntity.setAntiShake(jsonObject.optBoolean("_isAntiShake"));
        fileEntity.setRectified(jsonObject.optBoolean("_isRectified"));

        return fileEntity;
    }
}

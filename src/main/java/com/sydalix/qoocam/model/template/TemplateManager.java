/*
 * Keeps the list of built-in video templates behind a singleton that is created on the first
 * getInstance call. installDefaultTemplate clears the list, then parses six template assets in a
 * fixed order through VideoTemplate.parsFromAssets and appends each result. getTemplateMap returns
 * that same list object, so callers see any later reinstall and share one list.
 */
package com.sydalix.qoocam.model.template;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.Util;

import java.util.ArrayList;
import java.util.List;

public class TemplateManager {

    private static TemplateManager instance = null;
    private List<VideoTemplate> mTemplateList = new ArrayList<>();

    private TemplateManager() {

    }

    public static TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    public void installDefaultTemplate() {
        // Clearing first means a repeat call replaces the six entries instead of appending a
        // second set.
        mTemplateList.clear();

        LogU.d("installDefaultTemplate walking_planet");
        // Each parsed result is added as returned, so list positions follow the order of these
        // calls.
        VideoTemplate walkingPlanetTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "walking_planet.template");
        mTemplateList.add(walkingPlanetTemplate);

        LogU.d("installDefaultTemplate rabbit_hole");
        VideoTemplate rabbitHoleTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "rabbit_hole.template");
        mTemplateList.add(rabbitHoleTemplate);

        LogU.d("installDefaultTemplate inception");
        VideoTemplate inceptionTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "inception.template");
        mTemplateList.add(inceptionTemplate);

        LogU.d("installDefaultTemplate kaleidoscope");
        VideoTemplate kaleidoscopeTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "kaleidoscope.template");
        mTemplateList.add(kaleidoscopeTemplate);

        LogU.d("installDefaultTemplate drone_zooming");
        VideoTemplate droneZoomingTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "drone_zooming.template");
        mTemplateList.add(droneZoomingTemplate);

        LogU.d("installDefaultTemplate animate_photo");
        VideoTemplate animatePhotoTemplate = VideoTemplate.parsFromAssets(Util.getContext(), "animate_photo.template");
        mTemplateList.add(animatePhotoTemplate);

    }

    /**
     * Returns the live list field itself, not a map and not a copy.
     */
    public final List<VideoTemplate> getTemplateMap() {
        return mTemplateList;
    }

    private void loadTemplatesFromLocalCache() {

    }

}

/*
 * Describes one template step by name, with a changeable list of allowed action names and an
 * optional description; only the name is fixed at construction.
 */
package com.sydalix.qoocam.model.template;

import com.sydalix.meidacore.transform.timepoint.Description;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a video template: the edit actions the user may take in it ("trim", "play",
 * "track", "drag", ...) and the tip shown for it. Gson stores it inside VideoTemplate's "steps",
 * so the field names are the JSON keys.
 */
public class TemplateAdjustment {
    private String name;
    /**
     * Starts empty, and the getter returns this same list, so changes made through it are what
     * gets stored.
     */
    private List<String> actions = new ArrayList<>();
    /**
     * Null until setDescription is called, and left out of toString.
     */
    private Description description;

    public TemplateAdjustment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list: callers add and remove actions on it.
     */
    public List<String> getActions() {
        return actions;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "TemplateAdjustment{" +
                "name='" + name + '\'' +
                ", actions=" + actions +
                '}';
    }
}

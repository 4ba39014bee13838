/*
 * Two public strings, null until set; nothing here pairs or checks them.
 */
package com.sydalix.bean;

/**
 * One choice of a camera parameter: the value the camera takes and the text the preview shows.
 */
public class ItemParameterInfo {
    public String parameterInSetting;
    public String uiStringInPreview;
}

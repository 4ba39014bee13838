package com.sydalix.qoocam.module.bean;

/**
 * 转场效果
 */
public class TransitionEffect {
    //            无淡入淡出效果
    public static final int NONE = 0;
    //            淡入淡出效果
    public static final int DISSOLVE = 1;
    //            光圈打开效果
    public static final int IRIS_IN = 2;
}

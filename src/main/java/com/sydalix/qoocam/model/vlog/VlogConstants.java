/*
 * Table of projection mode codes; a position in it is the projection index used by VlogManager.
 */
package com.sydalix.qoocam.model.vlog;

public class VlogConstants {

    public static int[] PROJECTION_ARRAY = {0, 3, 2, 5};
}

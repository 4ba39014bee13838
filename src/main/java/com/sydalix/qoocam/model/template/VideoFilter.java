/*
 * Holds a named colour matrix and mask settings, and prints them all through toString.
 */
package com.sydalix.qoocam.model.template;

import java.util.Arrays;

public class VideoFilter {
    public String         name         = "default";
    public float[]        color_matrix = new float[20];
    public String         mask_url     = "http://assets.example/image/%E8%92%99%E7%89%88%E5%9B%BE.png";
    public String         mask_type    = "photo";

    /**
     * The ones at 0, 6, 12 and 18 form the diagonal of a 4-by-5 row-major grid, so a new filter
     * starts as the identity.
     */
    public VideoFilter() {
        color_matrix[0] = 1f;
        color_matrix[6] = 1f;
        color_matrix[12] = 1f;
        color_matrix[18] = 1f;
    }

    public void setColorMatrix(float[] colorMatrix) {
        // Copies colorMatrix.length entries. A shorter array leaves the remaining entries
        // unchanged, and one longer than 20 throws.
        System.arraycopy(colorMatrix, 0, color_matrix, 0, colorMatrix.length);
    }

    @Override
    public String toString() {
        return "VideoFilter{" +
                "name='" + name + '\'' +
                ", color_matrix=" + Arrays.toString(color_matrix) +
                ", mask_url='" + mask_url + '\'' +
                ", mask_type='" + mask_type + '\'' +
                '}';
    }
}

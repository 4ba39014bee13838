/*
 * Holds two string arrays behind getters and setters. The setters keep the caller's array itself,
 * so later changes to that array show through the getters. Both arrays start null.
 */
package com.sydalix.bean;

/**
 * The calibration strings of the two lenses, for the 4K and the 8K resolution.
 */
public class LensParams {
    private String[] lensParams_4K;
    private String[] lensParams_8k;

    public String[] getLensParams_4K() {
        return lensParams_4K;
    }

    public void setLensParams_4K(String[] lensParams) {
        lensParams_4K = lensParams;
    }

    public String[] getLensParams_8k() {
        return lensParams_8k;
    }

    public void setLensParams_8k(String[] lensParams) {
        lensParams_8k = lensParams;
    }
}

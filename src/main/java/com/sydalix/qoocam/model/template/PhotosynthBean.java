/*
 * Public-field holder for a child count defaulting to 4, a PlanetPosture and a save path.
 */
package com.sydalix.qoocam.model.template;

import com.sydalix.meidacore.transform.PlanetPosture;

/**
 * 球面照片数据
 */
public class PhotosynthBean {
    public int mTotalChilds = 4;
    public PlanetPosture mPosture = null;
    public String mSavePath = null;
}

/*
 * Holds what the app knows about one camera: the name and address learned from discovery, one
 * lens-parameter string for each of three lenses, and the current image-warping string. The
 * constructor fills all three lens slots with built-in defaults, which later calls can overwrite
 * one slot at a time.
 */
package com.sydalix.qoocam.module.camera;

import java.util.ArrayList;
import java.util.List;

public class Camera {

    private float totalMemery;
    private float availableMemery;
    private int power;
    private final int LENS_COUNT = 3;
    /**
     * Holds exactly three entries once the constructor has run, and each entry's position equals
     * its lens index.
     */
    private List<String> lensParamsList = new ArrayList<>();
    private String name;//for multicast
    private String IP;//for multicast
    /**
     * Stays null until setCurrentImageWarping is called.
     */
    private String currentImageWarping = null;

    public Camera(){
        setLensParams(0, "14b614e44614f43406d455261e0313200000f0000800700000b49f543d1a43445204c6e44c784b83d27d9eabc000000000000000000008025000080bf06adc7a40000803f000080a506adc72406adc7a406adc7a40000803f10ca012510ca01a56666a6bfd200000000000000ffffffff53");
        setLensParams(1, "24b614e44614f43406d455261e0313201000f000080070000ebe2f343359b6f44aed27044c784b83d27d9eabc00000000000000000a8f26bb0df27fbfb5b9a73cc6ff7fbfb8ad253b39bb32baec1f253a32bda7bc3ff27fbfc245bbbffec53c3b2f45aabfd200000001000000ffffffff0a");
        setLensParams(2, "34b614e44614f43406d455261e0313202000f000080070000d261f443e6093445e0e06f44c784b83d27d9eabc0000000000000000f071db3af3f17f3f0a13a9bcd2ff7f3fbad4dfba8c35d2baa3c8d6ba4a0da9bcf5f17fbf7e0761c0f6f27d3b4e259dbfd200000000000000ffffffff07");
    }

    public void setIP(String IP){
        this.IP = IP;
    }

    public String getIP(){
        return IP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the entry at localIndex. add() shifts the old entry one place right, and once the
     * list grows past three that shifted entry is removed. Example: with three entries,
     * setLensParams(1, s) gives size four with the old index-1 value at index 2, which is then
     * dropped, leaving s at index 1. While the constructor fills the empty list the size never
     * exceeds three, so nothing is removed. localIndex must lie in 0..2.
     */
    public void setLensParams(int localIndex, String lens){

        lensParamsList.add(localIndex, lens);
        if (lensParamsList.size() > LENS_COUNT){
            lensParamsList.remove(localIndex + 1);
        }

    }
    /**
     * Returns null for an index past the end instead of throwing; a negative index still reaches
     * get() and throws.
     */
    public String getLensParams(int localIndex) {
        if (localIndex >= lensParamsList.size()) {
            return null;
        } else {
            return lensParamsList.get(localIndex);
        }
    }

    public void setCurrentImageWarping(String warping){
        this.currentImageWarping = warping;
    }
    public String getCurrentImageWarping() {
        return currentImageWarping;
    }
}

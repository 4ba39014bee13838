/*
 * Holds a camera's name and a list of per-lens parameter strings, one slot per lens, capped at
 * three. The constructor fills the three slots from built-in hex strings. setLensParams later
 * replaces a slot in place while keeping the list at three entries.
 */
package com.sydalix.qoocam.model.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * A model for the connected camera
 *
 */
public class Camera {

	private String name;
	public static final String TEST_XEME_LENS1_PARAM = "14b614e44614f43406d455261e0313200001e0000000f0000060789445f0ef3446122f144399d843da302a7bc0000000000000000000000000000803f00000000000080bf000000000000000000000000000000000000803f000000800000008091edbcbfc800000001000000ffffffff03";
	public static final String TEST_XEME_LENS2_PARAM = "24b614e44614f43406d455261e0313201001e0000000f0000c75389444f05b54551a4f044399d843da302a7bc00000000000000000858abbb2ee27fbf834ff33c9b8f7fbf70b4e33b87156e3d46d26ebd0667f0bc36747fbf8690333dc4b4af3d6a86bcbfc800000001000000ffffffff0d";
	public static final String TEST_XEME_LENS3_PARAM = "34b614e44614f43406d455261e0313202000f000080070000d261f443e6093445e0e06f44c784b83d27d9eabc0000000000000000f071db3af3f17f3f0a13a9bcd2ff7f3fbad4dfba8c35d2baa3c8d6ba4a0da9bcf5f17fbf7e0761c0f6f27d3b4e259dbfd200000000000000ffffffff07";

	/**
	 * Upper bound on the lensParamsList size, enforced by setLensParams.
	 */
	private final int LENS_COUNT = 3;

	private List<String> lensParamsList = new ArrayList<>();

	/**
	 * Slots must be filled in the order 0, 1, 2, because List.add at an index beyond the current
	 * size throws IndexOutOfBoundsException.
	 */
	public Camera() {
		setLensParams(0, "14b614e44614f43406d455261e0313200001e0000000f000041e88a4471f0f3446b71ed44e526ea3c47e43b3cceff2bbcb22c983a000080250000803f06adc724000080bf000080a506adc72406adc72406adc7a40000803f5d5c13a55d5c13a591edbcbfc800000001000000ffffffff0a");
		setLensParams(1, "24b614e44614f43406d455261e0313201001e0000000f0000e00f8a442976b4455c58ee44e526ea3c47e43b3cceff2bbcb22c983ab9b6c53bcefe7fbffcc188b9c6fe7fbf71b4c5bb1b3087baabfa863a99048c39f7ff7fbfc2dac9b98f89c7ba8aedbcbfc800000001000000ffffffff04");
		setLensParams(2, TEST_XEME_LENS3_PARAM);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置镜头参数
	 */
	public void setLensParams(int index, String lensParams) {

		// Insert-then-remove acts as a replace once the list is full. With three entries,
		// setLensParams(1, p) grows the list to four, then removes the old entry now shifted to
		// index 2, leaving p at 1. While the list holds fewer than three entries, the call inserts
		// instead.
		lensParamsList.add(index, lensParams);
		if (lensParamsList.size() > LENS_COUNT) {
			lensParamsList.remove(index + 1);
		}
	}

	public String getLensParams(int index) {

		// An index past the end gives null; a negative index still throws from get.
		if (index >= lensParamsList.size()) {
			return null;
		}
		return lensParamsList.get(index);
	}
}

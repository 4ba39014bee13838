package com.sydalix.apollo.sdk.bean;

/**
 * Frame rate is kept as a fraction fpsNum / fpsDen.
 */
public class VideoMetaData {
	// the video path that the media meta data is for
	public String videoPath;

	// the numerator of the frame rate
	public int fpsNum;

	// the denominator of the frame rate
	public int fpsDen;

	// the duration of the video, in microsecond
	public long durationUs;

	// the frame count of the video
	public int nbFrames;

	public VideoMetaData(String path, int fpsNumerator, int fpsDenominator,
			long durUs) {
		fpsNum = fpsNumerator;
		fpsDen = fpsDenominator;
		durationUs = durUs;
		videoPath = path;
		if (fpsDenominator != 0) {
			// For example 10 s at 30000/1001 gives 10000000 * 30000 / 1001 / 1000000 = 299 frames.
			// When the denominator is 0, nbFrames stays 0.
			nbFrames = (int) (durUs * fpsNumerator / fpsDenominator / 1000000);
		}
	}
}

/*
 * Stores a video's path, its frame rate as a numerator and denominator, and its duration in
 * microseconds, and derives a frame count from them.
 */
package com.sydalix.meidacore.bean;

public class VideoMetaData {
	public int fpsNum, fpsDen, nbFrames;
	public long durationUs;
	public String videoPath;
	public VideoMetaData(String path, int numerator, int denominator, long duration) {
		fpsNum = numerator;
		fpsDen = denominator;
		durationUs = duration;
		videoPath = path; 
				
		if (denominator != 0) {
			// Frames = seconds × fps, computed in long and truncated. For example, 10 000 000 µs
			// at 30000/1001 gives 299. With a zero denominator, nbFrames stays 0.
			nbFrames = (int) (duration * numerator / denominator / 1000000);
		}
	}

	public String toString() {
		return "VideoMetaData{" +
				"fpsNum=" + fpsNum +
				", fpsDen=" + fpsDen +
				", nbFrames=" + nbFrames +
				", videoPath='" + videoPath + '\'' +
				", durationUs=" + durationUs +
				'}';
	}
}

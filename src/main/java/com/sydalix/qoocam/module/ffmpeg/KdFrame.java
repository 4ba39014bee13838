/*
 * Holds one frame's bytes, its valid length, and its presentation and decode times.
 */
package com.sydalix.qoocam.module.ffmpeg;

public class KdFrame {
	
	private byte[] buffer;
	private int frameSize;
	private long presentationTime;
	private long decodeTime;
	
	public void setBuffer(byte[] buff) {
		// Copies the whole array, so later changes to the caller's array do not reach this frame.
		// frameSize is set separately and may be less than the buffer length.
		buffer = new byte[buff.length];
		System.arraycopy(buff, 0, buffer, 0, buff.length);
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public long getPresentationTime() {
		return presentationTime;
	}

	public void setPresentationTime(long presentationTime) {
		this.presentationTime = presentationTime;
	}

	public long getDecodeTime() {
		return decodeTime;
	}

	public void setDecodeTime(long decodeTime) {
		this.decodeTime = decodeTime;
	}

}

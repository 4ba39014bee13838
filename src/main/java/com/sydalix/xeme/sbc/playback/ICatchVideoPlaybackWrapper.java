/*
 * Thin pass-through over an ICatchWificamVideoPlayback handle that the caller supplies on every
 * call, so the class keeps no state beyond its log tag. Each method forwards one SDK call, logs
 * before and after, and turns the caught SDK exceptions into a neutral result, printing the stack
 * trace: false for boolean calls, 0 for the duration and null for the format getters. A caller
 * therefore cannot tell a failed call from a genuine false answer. A stream-not-running exception
 * is caught by pause, resume, seek, the frame reads and the format queries, so these return their
 * neutral value until a stream has been started.
 */
package com.sydalix.xeme.sbc.playback;

import android.util.Log;

import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchAudioStreamClosedException;
import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchNoSuchFileException;
import com.lannotix.wificam.customer.exception.IchPauseFailedException;
import com.lannotix.wificam.customer.exception.IchPbStreamPausedException;
import com.lannotix.wificam.customer.exception.IchResumeFailedException;
import com.lannotix.wificam.customer.exception.IchSeekFailedException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

/**
 * Class to playback video from camera.
 * 
 */
public class ICatchVideoPlaybackWrapper {
	private final String TAG = "ICatchVideoPlayback";

	public ICatchVideoPlaybackWrapper() {
	}

	/**
	 * Only this method checks for a null playback. A null handle counts as already stopped and
	 * returns true without logging the result; the other methods call the handle directly.
	 */
	public boolean stopPlaybackStream(ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "start stopPlaybackStream ");
		boolean retValue = false;
		if (mVideoPlayback != null) {
			try {
				retValue = mVideoPlayback.stop();
			} catch (IchSocketException e) {
				e.printStackTrace();
			} catch (IchCameraModeException e) {
				e.printStackTrace();
			} catch (IchInvalidSessionException e) {
				e.printStackTrace();
			}
		} else {
			return true;
		}
		Log.i(TAG, "stopPlaybackStream =" + retValue);
		return retValue;
	}

	/**
	 * flag is handed unchanged to play, and its meaning is defined by the SDK. A missing file
	 * (IchNoSuchFileException) returns false like any other failure.
	 */
	public boolean startPlaybackStream(
			ICatchWificamVideoPlayback mVideoPlayback, ICatchFile file,
			boolean flag) {
		Log.i(TAG, "begin startPlaybackStreamretValue file=" + file);
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.play(file, flag);
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchNoSuchFileException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "-----------end startPlaybackStream retValue =" + retValue);
		return retValue;
	}
	
	public boolean startPlaybackStream(ICatchWificamVideoPlayback mVideoPlayback, String filePath,
			boolean flag) {
		// Wraps the path in an ICatchFile whose handle, file name and size are fixed values
		// written here, so only the path comes from the caller.
		ICatchFile file=new ICatchFile(12,ICatchFileType.ICH_TYPE_VIDEO,filePath,"Q360_20191107_182105_000000.MOV",38401918L);
		Log.d(TAG, "begin startPlaybackStream file=" + file);
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.play(file, flag);
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchNoSuchFileException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "-----------end startPlaybackStream retValue =" + retValue);
		return retValue;
	}

	/**
	 * A pause failure or a stream that is not running is reported as false, the same as socket or
	 * session errors.
	 */
	public boolean pausePlayback(ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin pausePlayback");
		boolean ret = false;
		try {
			ret = mVideoPlayback.pause();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchPauseFailedException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end pausePlayback =" + ret);
		return ret;
	}

	/**
	 * Mirrors pausePlayback: any caught SDK failure, including a resume failure, becomes false.
	 */
	public boolean resumePlayback(ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin resumePlayback");
		boolean ret = false;
		try {
			ret = mVideoPlayback.resume();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchResumeFailedException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end resumePlayback retValue=" + ret);
		return ret;
	}

	public long getVideoDuration(ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin getVideoDuration");
		long length = 0;
		double temp = 0;
		try {
			temp = mVideoPlayback.getLength();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		// Scales the SDK length by 1,000,000 and truncates, so 2.5 becomes 2500000 and 0.0000015
		// becomes 1. If getLength threw, temp is still 0 and the duration returned is 0.
		length = (long) (temp * 1000 * 1000);
		Log.i(TAG, "end getVideoDuration temp =" + temp);
		Log.i(TAG, "end getVideoDuration length =" + length);
		return length;
	}

	/**
	 * position is passed to seek unchanged, so it is in whatever unit the SDK's seek takes. A
	 * failed seek or a stream that is not running returns false.
	 */
	public boolean videoSeek(ICatchWificamVideoPlayback mVideoPlayback,
			double position) {
		Log.i(TAG, "begin videoSeek position = " + position);
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.seek(position);
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchSeekFailedException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end videoSeek retValue=" + retValue);
		return retValue;
	}

	/**
	 * Fills the caller's buffer with the next video frame. Buffer too small, try again, paused
	 * stream and closed stream all collapse into false. A caller looping on frames therefore
	 * cannot tell a retryable case from the end of the stream by the return value alone.
	 */
	public boolean getNextVideoFrame(ICatchWificamVideoPlayback mVideoPlayback,
			ICatchFrameBuffer buffer) {
		Log.i(TAG, "begin getNextVideoFrame");
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.getNextVideoFrame(buffer);
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		} catch (IchBufferTooSmallException e) {
			e.printStackTrace();
		} catch (IchTryAgainException e) {
			e.printStackTrace();
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		} catch (IchVideoStreamClosedException e) {
			e.printStackTrace();
		} catch (IchPbStreamPausedException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end getNextVideoFrame  retValue= " + retValue);
		return retValue;
	}

	/**
	 * Same contract as getNextVideoFrame, but for audio, with an audio-stream-closed exception in
	 * place of the video one.
	 */
	public boolean getNextAudioFrame(ICatchWificamVideoPlayback mVideoPlayback,
			ICatchFrameBuffer buffer) {
		Log.i(TAG, "begin getNextAudioFrame");
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.getNextAudioFrame(buffer);
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		} catch (IchBufferTooSmallException e) {
			e.printStackTrace();
		} catch (IchTryAgainException e) {
			e.printStackTrace();
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		} catch (IchAudioStreamClosedException e) {
			e.printStackTrace();
		} catch (IchPbStreamPausedException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end getNextAudioFrame  retValue= " + retValue);
		return retValue;
	}

	/**
	 * false can mean either that there is no audio track or that the query failed.
	 */
	public boolean containsAudioStream(
			ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin containsAudioStream");
		boolean retValue = false;
		try {
			retValue = mVideoPlayback.containsAudioStream();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end containsAudioStream  retValue= " + retValue);
		return retValue;
	}

	/**
	 * Returns null on any caught failure, so callers need a null check before reading the format.
	 */
	public ICatchAudioFormat getAudioFormat(
			ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin getAudioFormat");
		ICatchAudioFormat retValue = null;
		try {
			retValue = mVideoPlayback.getAudioFormat();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "end getAudioFormat  retValue= " + retValue);
		return retValue;
	}

	/**
	 * Returns the SDK value directly from inside the try block and reaches the final null only
	 * when one of the caught exceptions is thrown. Unlike the other methods it logs nothing at the
	 * end.
	 */
	public ICatchVideoFormat getVideoFormat(
			ICatchWificamVideoPlayback mVideoPlayback) {
		Log.i(TAG, "begin getVideoFormat");
		try {
			return mVideoPlayback.getVideoFormat();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchStreamNotRunningException e) {
			e.printStackTrace();
		}
		return null;
	}
}

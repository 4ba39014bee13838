/*
 * Appends the contents of a second file to the end of an MP4 file, after first walking and logging
 * the MP4's top-level boxes. The walk reads each box header, a 4-byte big-endian size and then a
 * 4-byte type, through byteArrayToInt. It records each header as a Box together with its start
 * offset. The append then reopens the MP4, seeks to its end and writes the other file's bytes in
 * one block. bytesToHexString is Box's fallback when its type bytes cannot be formatted.
 */
package com.sydalix.unicorn.download;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Mp4 util class, use for util class
 */
public class Mp4Util {

	private static String TAG = Mp4Util.class.getSimpleName();

	/**
	 * Add kandao box to mp4 file
	 * @param mp4FilePath exit Mp4 file path
	 * @param kandaoBoxPath kandao box file path
	 * @return is success add kandao box
     */
	public static boolean addKandaoBox(String mp4FilePath, String kandaoBoxPath){
		RandomAccessFile rmp4File = null;
		long fileLen = 0;
		try {
			// Opened in "rw" mode, which creates the file if it does not exist, so a missing path
			// gives length 0 and the walk below does nothing.
			rmp4File = new RandomAccessFile(mp4FilePath, "rw");
			fileLen = rmp4File.length();
			Log.d(TAG, "fileLen " + fileLen);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		RandomAccessFile kandaoBoxFile = null;
		try {
			kandaoBoxFile = new RandomAccessFile(kandaoBoxPath, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// walk the top level boxes of the mp4 file
		List<Box> boxs = new ArrayList<Box>();
		byte[] data = new byte[4];

		// i is the absolute offset of the current box header, and each step jumps by the box's
		// declared size: a box of size 24 at offset 0 puts the next header at 24.
		long i = 0;
		while (i < fileLen) {
			try {
				rmp4File.seek(i);
				rmp4File.read(data);
				int len = byteArrayToInt(data);

				rmp4File.read(data);
				Box box = new Box(len, data);
				box.start_pos = i;
				boxs.add(box);
				i += len;
				Log.d(TAG, " box " + box);
				// A size of 0, or one whose top byte is 0x80 or higher and so reads as negative,
				// would stop i from advancing, so the walk ends there.
				if (len <= 0) {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}

		try {
			rmp4File.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// append the kandao box to the end of the mp4 file
		RandomAccessFile rAddKandaoBoxTofile = null;
		byte[] kandaoBoxBytes = null;
		try {
			// The MP4 is reopened after the walk closed it, and seeking to its current length
			// makes the write an append.
			rAddKandaoBoxTofile = new RandomAccessFile(mp4FilePath, "rw");
			long mp4FileLen =  rAddKandaoBoxTofile.length();
			rAddKandaoBoxTofile.seek(mp4FileLen);

			// The whole second file is read into one array, so its length must fit in an int.
			int kandaoBoxLen = (int) kandaoBoxFile.length();
			Log.d(TAG, "mp4File " + mp4FileLen + " kandaoBoxLen= " + kandaoBoxLen);
			kandaoBoxBytes = new byte[kandaoBoxLen];
			kandaoBoxFile.read(kandaoBoxBytes);
			rAddKandaoBoxTofile.write(kandaoBoxBytes);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			rAddKandaoBoxTofile.close();
			kandaoBoxFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "add kandao box success");
		return true;
	}

	/**
	 * Byte array to hex
	 * @param bytes hex array
	 * @return hex string
     */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; ++i) {
				// Masking with 0xFF turns a signed byte such as -1 into 255 before formatting, so
				// 0x0A becomes " 0xa" and 0xFF becomes " 0xff", with no zero padding.
				int val = bytes[i] & 0xFF;
				String hex = " 0x" + Integer.toHexString(val);
				if (hex.length() < 2) {
					builder.append(0);
				}
				builder.append(hex);
			}
			return builder.toString();
		}
		// A null or empty array gives null, not an empty string.
		return null;
	}

	/**
	 * Byte array convert to integer
	 * @param b hex byte array
	 * @return integer
     */
	private static int byteArrayToInt(byte[] b) {
		// Combines the first four bytes as a big-endian value, so {0x00, 0x00, 0x01, 0x00} gives
		// 256; the array must hold at least four bytes.
		int t1 = ((((int) b[0]) & 0xff) << 24);
		int t2 = ((((int) b[1]) & 0xff) << 16);
		int t3 = ((((int) b[2]) & 0xff) << 8);
		int t4 = ((((int) b[3]) & 0xff));

		return t1 | t2 | t3 | t4;
	}

	/**
	 * Header of one MP4 box: its declared size, four type bytes and its offset in the file.
	 */
	static class Box {
		int len;
		byte[] type;
		long start_pos;
		long end_pos;

		/**
		 * Construct a box with b len and b type
		 * @param len item len
		 * @param type item type
         */
		public Box(int len, byte[] type) {
			this.type = new byte[type.length];
			this.len = len;
			// Exactly four bytes are copied, so the type array passed in must hold at least four.
			System.arraycopy(type, 0, this.type, 0, 4);
		}

		public String getBoxTypeString() {
			String typeString = null;
			if (type != null) {
				try {
					// Each type byte is printed as a character with %c, so the bytes
					// 'f','t','y','p' give "ftyp"; if formatting fails, the hex form is used
					// instead.
					typeString = String.format("%c%c%c%c", type[0], type[1],
							type[2], type[3]);
				} catch (Exception e) {
					e.printStackTrace();
					typeString = bytesToHexString(type);
				}
			}

			return typeString;
		}

		@Override
		public String toString() {
			return " len= " + len + " type= [" + getBoxTypeString()
					+ "] start_pos= " + start_pos + " end_pos= " + end_pos;
		}
	}
}

/*
 * Builds grayscale weight maps that fall off with distance from sample points laid out on a grid,
 * and wraps horizontally so the left and right edges meet. It also packs these maps into PNG
 * images on external storage. mapForPoint produces one quantized map plus its min and range scale.
 * generate calls it for each grid point, packs the maps three per RGBA block, logs every map's
 * scale as hex, and writes map.png. The hex helpers and extractParams turn doubles into 8-byte
 * big-endian groups and back.
 */
package com.sydalix.apollo.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WeightedMap {

    /**
     * Sample points sit at (x+1)*rowStep across the width and (y+1)*colStep down the height. Maps
     * with the same y are stacked in one band of rows, and maps with the same x/3 share a
     * horizontal block of width pixels.
     */
    public static void generate(int width, int height, int rows, int cols) {
        // With width=120 and rows=3, rowStep=30 and the points fall at 30, 60 and 90.
        int rowStep = width / (rows + 1);
        int colStep = height / (cols + 1);

        // This is the output width in pixels, one block of width pixels per three maps. For
        // example, width=120 and rows=3 gives w=120.
        int w = width * rows / 3;   //pad 3 to 4

	    // For width=120, height=60, rows=3 and cols=2 this is 57600 bytes, which is exactly
	    // w*(height*cols)*4.
	    byte[] pixels = new byte[width * height * rows * cols / 3 * 4];

	    double[] params = new double[rows * cols * 2];

        int ti = 0;
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
	            Map map = WeightedMap.mapForPoint(width, height, (x + 1) * rowStep, (y + 1) * colStep);

	            params[ti++] = map.min;
	            params[ti++] = map.range;

	            // every three maps share one column of RGBA pixels, one map per color channel
	            int offset = (x / 3) * width * 4;

	            for (int px = 0; px < width; px++) {
		            for (int py = 0; py < height; py++) {
			            int k = py + y * height;
			            // The 4 bytes of a pixel sit at index (row*w + column)*4, and x%3 selects
			            // which of the first three bytes this map fills.
			            int i = k * w * 4 + offset + px * 4 + x % 3;
			            pixels[i] = map.data[py * width + px];

			            // The fourth byte is set to opaque only when the third map of a group is
			            // written.
			            if (x % 3 == 2) {
				            i++;
				            pixels[i] = (byte)0xff;
			            }
		            }
	            }
            }
        }

	    String paramString = "";
	    for (int i = 0; i < params.length; i++) {
		    // Each double adds 16 hex characters, min before range, in loop order. extractParams
		    // reads them back in that order.
		    paramString += doubleToHex(params[i]);
	    }
	    Log.d("WeightedMap", "params = " + paramString);

	    // The buffer is copied in raw, so its byte layout must match the bitmap's native ARGB_8888
	    // storage.
	    Bitmap bitmap = Bitmap.createBitmap(w, height * cols, Bitmap.Config.ARGB_8888);
	    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));

	    try {
		    saveImage(bitmap, Environment.getExternalStorageDirectory() + "/Apollo/map.png");
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
    }

	/**
	 * Writes the same map byte into the first three bytes of each pixel, which gives a gray pixel,
	 * and sets the fourth byte opaque.
	 */
	public static void saveMap(Map map, int width, int height, int index) {
		byte[] pixels = new byte[width * height * 4];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width * 4 + x * 4;
				pixels[i] = map.data[y * width + x];
				pixels[i + 1] = map.data[y * width + x];
				pixels[i + 2] = map.data[y * width + x];
				pixels[i + 3] = (byte)0xff;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));

		try {
			saveImage(bitmap, Environment.getExternalStorageDirectory() + "/Apollo/map" + index + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A trailing group shorter than 8 bytes is dropped by the integer division when result is
	 * sized.
	 */
	public static double[] extractParams(String paramString) {
	    byte[] bytes = ConvertUtil.hexStringToByteArray(paramString);

	    byte[] buff = new byte[8];

	    double[] result = new double[bytes.length / 8];

	    for (int i = 0; i < bytes.length; i += 8) {
		    System.arraycopy(bytes, i, buff, 0, 8);
		    double param = ConvertUtil.toDouble(buff);
		    result[i / 8] = param;
	    }

	    return result;
	}

	/**
	 * data holds one quantized byte per pixel. A byte b stands for the normalized weight
	 * b/255*range+min.
	 */
	public static class Map {
		public byte[] data;
		public double min;
		public double range;
	}

	public static String doubleToHex(double d) {
		return bytesToHex(fromDouble(d));
	}

	/**
	 * ByteBuffer is big-endian by default, so the most significant byte comes first.
	 */
	public static byte[] fromDouble(double x) {
		return ByteBuffer.allocate(8).putDouble(x).array();
	}

	public static double toDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}

	static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two uppercase digits, high nibble first, so (byte)0xAB gives "AB" and -1
	 * gives "FF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Reads the string two characters at a time. An odd length makes charAt(i+1) throw.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
				+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Weight is exp(-d/width), where d is the distance to (x,y) taken as the shortest of three
	 * horizontal shifts by width.
	 */
	public static Map mapForPoint(int width, int height, int x, int y) {
		double[] pixels = new double[width * height];

		double sum = 0;
		double min = 1e6, max = 0;

		for (int k = 0; k < height; k++) {
			for (int j = 0; j < width; j++) {
				//handle 360 degree azimuth
				double d0 = Math.sqrt((x - j) * (x - j) + (y - k) * (y - k));
				// With width=100, x=5 and pixel j=95, d0 is 90 but d1 is 10, so the pixel counts
				// as close across the seam.
				double d1 = Math.sqrt((x + width - j) * (x + width - j) + (y - k) * (y - k));
				double d2 = Math.sqrt((x - width - j) * (x - width - j) + (y - k) * (y - k));

				double d = d0 < d1 ? d0 : d1;
				d = d < d2 ? d : d2;

				double w = Math.exp(-d / width);

				pixels[k * width + j] = w;
				sum += w;

				min = Math.min(min, w);
				max = Math.max(max, w);
			}
		}

		byte[] weights = new byte[width * height];

		double range = max - min;

		double w;
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				w = pixels[j * height + k];
				// The weight is stretched so min maps to 0 and max maps to 255.
				weights[j * height + k] = (byte) ((int) ((w - min) / range * 255) & 0xff);
			}
		}

		// Dividing by the sum rescales the decoded weights so that over the whole map they add up
		// to about 1. The logged v checks this.
		min /= sum;
		range /= sum;

		Map map = new Map();
		map.data = weights;
		map.min = min;
		map.range = range;

		double v = 0;
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				v += ((weights[j * height + k] & 0xff) / 255.0 * range + min);
			}
		}

		Log.d("result","summ " + x + ", " + y + ", = " + min + ", " + range + ", " + v);

		return map;
	}

	/**
	 * PNG is lossless, so the quality argument is ignored. The stream is closed in finally, and
	 * errors from writing or closing propagate.
	 */
	public static void saveImage(Bitmap finalBitmap, String path) throws IOException {

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(path);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * Decodes map.jpg into a 7680-byte direct buffer and logs its first 16 rows of 48 bytes as a
	 * dump.
	 */
	public static void loadImage() {
		Bitmap bitmap = loadImage(Environment.getExternalStorageDirectory() + "/Apollo/map.jpg");

		ByteBuffer buffer = ByteBuffer.allocateDirect(6 * 8 * 8 * 20);
		bitmap.copyPixelsToBuffer(buffer);
		buffer.position(0);
		for (int i = 0; i < 8 * 2; i++) {
			String line = "";
			for (int j = 0; j < 8 * 6; j++) {
				line += buffer.get(i * 8 * 6 + j) + ", ";
			}

			Log.d("test", "line = " + line);
		}
	}

	/**
	 * Returns null when the file is missing or decoding throws. decodeFile itself also returns
	 * null for data it cannot decode.
	 */
	public static Bitmap loadImage(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) { return null; }

			Bitmap bitmap = BitmapFactory.decodeFile(path);

			return bitmap;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


}

/*
 * Turns hex-encoded lens parameter strings into a mode or version number plus a float array, and
 * provides byte-to-number, byte-to-hex and rotation-matrix helpers. Both parsers decode through
 * hexStringToByteArray, then read 4-byte groups with ByteBuffer, which is big-endian by default;
 * the XEME parser reverses each group first, so its values are stored little-endian.
 * convertToPortrait extracts Euler angles the same way convertHeadViewToEulerAngles does, then
 * rebuilds a matrix from them with transform.
 */
package com.sydalix.meidacore.util;

import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;

public class ConvertUtil {
    private static final String TAG = "ConvertUtil";

    /**
     * Requires exactly 144 decoded bytes: byte 1 is the mapping mode, and 35 big-endian floats
     * follow from byte 2, the last ending at byte 141. Any other length returns null.
     */
    public static Pair<Integer, float[]> lensParamsHex(String lensParams) {
        byte[] bytes = hexStringToByteArray(lensParams);
        if (bytes.length != 36 * 4) {
            Log.e(TAG, "Invalid params: " + lensParams);
            return null;
        }

        int mappingMode = bytes[1];
        float[] params = new float[35];
        for (int i = 0; i < params.length; i++) {
            params[i] = toFloat(new byte[] {bytes[2 + 4 * i],
                    bytes[2 + 4 * i + 1], bytes[2 + 4 * i + 2],
                    bytes[2 + 4 * i + 3]});
        }
        return new Pair<Integer, float[]>(mappingMode, params);
    }

    public static Pair<Integer, float[]> XemeLensParamasHex(String xemeLensparam){
        byte[] bytes = hexStringToByteArray(xemeLensparam);
        printHexString(bytes);
        if (bytes.length < 15) {
            Log.e(TAG, "Invalid params: " + xemeLensparam);
            return null;
        }

        float[] params;
        // Bytes 13 and 14 are treated as ASCII digits: '1','1' (0x31, 0x31) gives 1*100 + 1 = 101.
        int version = (bytes[13]-0x30)*100 + (bytes[14]-0x30);

        Log.d(TAG," [13] "+bytes[13]+" [14] "+bytes[14]+ " version = "+ version);
        // Version 101 has 22 values and any other version has 23, both starting at byte 16.
        // Indices 2 to 20 are floats; the others (0, 1 and 21, plus 22 when present) are ints
        // stored as float.
        if(version == 101){
            params = new float[22];
            final int skipBytes =   16;
            // Needs 16 + 4*22 = 104 bytes here, or 16 + 4*23 = 108 bytes for other versions; fewer
            // returns null.
            if (bytes.length < skipBytes + 4 * params.length) {
                Log.e(TAG, "Invalid params: " + xemeLensparam);
                return null;
            }
            for (int i = 0; i < params.length; i++) {
                final int offset = skipBytes + 4 * i;
                // Each group is reversed before the big-endian read, so the bytes in the file are
                // little-endian.
                if(i>=2&&i<=20) {
                    params[i] = toFloat(new byte[]{ bytes[offset+3], bytes[offset + 2],
                            bytes[offset + 1], bytes[offset]});
                }
                else
                {
                    params[i] = toInt(new byte[]{ bytes[offset+3], bytes[offset + 2],
                            bytes[offset + 1], bytes[offset]});
                }
            }
        }
        else {
            params = new float[23];
            Log.d(TAG,"params.length "+params.length);
            final int skipBytes =   16;
            if (bytes.length < skipBytes + 4 * params.length) {
                Log.e(TAG, "Invalid params: " + xemeLensparam);
                return null;
            }
            for (int i = 0; i < params.length; i++) {
                final int offset = skipBytes + 4 * i;
                if(i>=2&&i<=20) {
                    params[i] = toFloat(new byte[]{bytes[offset + 3], bytes[offset + 2],
                            bytes[offset + 1], bytes[offset]});
                }
                else {
                    params[i] = toInt(new byte[]{bytes[offset + 3], bytes[offset + 2],
                            bytes[offset + 1], bytes[offset]});

                    Log.d(TAG,"i "+ i + " value "+ params[i]);
                }

            }
        }
        return new Pair(version, params);
    }

    public static byte[] hexStringToByteArray(String hex)
    {
        int l = hex.length();
        // The output length is hex.length()/2, rounded down.
        byte[] data = new byte[l / 2];
        for (int i = 1; i < l - 1; i+=2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Encodes only the first length bytes as upper-case hex, two characters each; a length beyond
     * bytes.length throws ArrayIndexOutOfBoundsException.
     */
    public static String bytesToHex(byte[] bytes, int length) {
        char[] hexChars = new char[length * 2];
        for ( int j = 0; j < length; j++ ) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it encodes as FF
            // instead of giving a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static final float toFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    /**
     * Returns the int as a float, so magnitudes above 16,777,216 (2^24) may be rounded.
     */
    public static final float toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static final double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    /**
     * Pitch comes from asin(matrix[6]). The other two angles come from atan2 of entries 2 and 10
     * and of entries 4 and 5, or, near ±90 degrees of pitch, from 0 and atan2 of entries 1 and 0.
     * Angle 0 is the negated pitch, and angles 1 and 2 are negated before transform runs.
     */
    public static final float[] convertToPortrait(float[] matrix) {
        float[] angles = new float[3];

        float pitch = (float) Math.asin(matrix[6]);
        float rxx = -pitch;
        float ryx, rzx;
        float rxy, rxz, rzy, rzz;

         // cos falls below 0.01 once |matrix[6]| exceeds about 0.99995, that is, with pitch within
         // about 0.57 degrees of ±90, where the first branch's atan2 inputs approach zero.
         double cos = Math.sqrt(1.0 - matrix[6] * matrix[6]);
        if (cos >= 0.01) {
            ryx = -matrix[2];
            rzx = matrix[10];
            rxy = -matrix[4];
            rxz = matrix[5];
            angles[1] = (float) Math.atan2(ryx, rzx);
            angles[2] = (float) Math.atan2(rxy, rxz);
        } else {
            rzy = matrix[1];
            rzz = matrix[0];
            angles[1] = 0.0f;
            angles[2] = (float) Math.atan2(rzy, rzz);
        }

        angles[0] = rxx;
        angles[1] = -angles[1];
        angles[2] = -angles[2];
        return transform(angles);
    }

    /**
     * Builds a 4x4 rotation with out[15] = 1 and entries 3, 7 and 11 to 14 left at 0. The third
     * angle is shifted by pi/2 before its sine and cosine are taken.
     */
    private static float[] transform(float[] result) {

        float cx = (float) Math.sin(result[0]);
        float sx = (float) Math.cos(result[0]);

        float cy = (float) Math.sin(result[2] + Math.PI / 2);
        float sy = (float) Math.cos(result[2] + Math.PI / 2);

        float cz = (float) Math.sin(result[1]);
        float sz = (float) Math.cos(result[1]);

        float[] out = new float[16];
        for (int k = 0; k < 16; ++k) {
            out[k] = 0;
        }
        out[15] = 1;
        out[0] = cz * cx * cy + sz * sy;
        out[1] = sy * cz * cx - cy * sz;
        out[2] = sx * cz;

        out[4] = sx * cy;
        out[5] = sy * sx;
        out[6] = -cx;

        out[8] = cy * sz * cx - sy * cz;
        out[9] = cz * cy + sz * sy * cx;
        out[10] = sx * sz;

        return out;
    }

    /**
     * Uses the same extraction as convertToPortrait but returns the three angles in radians
     * instead of a matrix; unlike the rest of the class, it is an instance method.
     */
    public float[] convertHeadViewToEulerAngles(float[] headView) {
        float[] angles = new float[3];

        float pitch = (float)Math.asin(headView[6]);
        float rxx = -pitch;
        float ryx, rzx;
        float rxy, rxz, rzy, rzz;
        double cos = Math.sqrt(1.0f - headView[6] * headView[6]);
        if (cos >= 0.01f) {
            ryx = -headView[2];
            rzx = headView[10];
            rxy = -headView[4];
            rxz = headView[5];
            angles[1] = (float) Math.atan2(ryx, rzx);
            angles[2] = (float) Math.atan2(rxy, rxz);
        } else {
            rzy = headView[1];
            rzz = headView[0];
            angles[1] = 0.0f;
            angles[2] = (float) Math.atan2(rzy, rzz);
        }

        angles[0] = rxx;
        angles[1] = -angles[1];
        angles[2] = -angles[2];

        return angles;
    }


    /**
     * Only the start marker goes to the log; the bytes go to System.out as space-separated
     * upper-case pairs, so 10 and -1 print as 0A FF.
     */
    public static void printHexString(byte[] bt) {
         Log.d(TAG,"=============printHexString start ===");
        for (int i = 0; i < bt.length; i++) {
            int v = bt[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hv = "0" + hv;
            }
            System.out.print(hv.toUpperCase() + " ");
        }
        System.out.println();
    }

}

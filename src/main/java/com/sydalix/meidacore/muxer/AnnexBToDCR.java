/*
 * Base for building a decoder configuration record from codec-specific data, plus a shared Annex B
 * start-code scan.
 */
package com.sydalix.meidacore.muxer;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
* Avcc or Hvcc may have different format
*/

public abstract class AnnexBToDCR {

  public abstract int getDecoderConfigurationRecordLen();

  public abstract ByteBuffer getDecodeConfigRecord(MediaFormat format);

  public static int findNalStart(byte[] ba, int searchIndex) {
    // Matches only four-byte 00 00 00 01 codes; -1 means none was found.
    for (int i = searchIndex; i < ba.length - 4; i ++) {
      if (ba[i] == 0 && ba[i + 1] == 0 && ba[i + 2] == 0 && ba[i + 3] == 1) {
        return i;
      }
    }
    return -1;
  }
}

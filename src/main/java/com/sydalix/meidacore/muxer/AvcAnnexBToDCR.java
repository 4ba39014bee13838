/*
 * Builds an AVC decoder configuration record from the SPS in csd-0 and the PPS in csd-1 of a
 * MediaFormat, and keeps its serialized length for getDecoderConfigurationRecordLen, which returns
 * 0 until getDecodeConfigRecord has run.
 */
package com.sydalix.meidacore.muxer;

import android.media.MediaFormat;

import com.mp4parser.iso14496.part15.AvcDecoderConfigurationRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AvcAnnexBToDCR extends AnnexBToDCR {

  private int mAvccLen;

  @Override
  public ByteBuffer getDecodeConfigRecord(MediaFormat format) {
    AvcDecoderConfigurationRecord dcr = new AvcDecoderConfigurationRecord();

    dcr.configurationVersion = 1;
    ByteBuffer bytebufferCSD0 = format.getByteBuffer("csd-0");
    ByteBuffer bytebufferCSD1 = format.getByteBuffer("csd-1");
    // trim the header 0000000 169c6e17  the headerLen = 4
    final int headerLen = 4;
    // Each csd buffer is taken to begin with a four-byte start code, which is skipped; array()
    // needs array-backed buffers.
    int len0 = bytebufferCSD0.limit() - headerLen;
    byte[] sps = new byte[ len0 ];
    System.arraycopy(bytebufferCSD0.array(), headerLen, sps, 0, len0);
    dcr.sequenceParameterSets.add(sps);

    int len1 = bytebufferCSD1.limit() - headerLen;
    byte[] pps = new byte[ len1];
    System.arraycopy(bytebufferCSD1.array(), headerLen, pps, 0, len1);
    dcr.pictureParameterSets.add(pps);
    // sps[0] is the NAL header, so bytes 1 to 3 hold the profile, compatibility and level.
    dcr.avcProfileIndication = sps[1];
    dcr.profileCompatibility = sps[2];
    dcr.avcLevelIndication = sps[3];

    // 3 means NAL units are prefixed by four-byte lengths.
    dcr.lengthSizeMinusOne = 3;

    ByteBuffer bb = ByteBuffer.allocateDirect(200);
    bb.order(ByteOrder.nativeOrder());
    dcr.getContent(bb);
    // Rewind so callers read the record from its start.
    bb.position(0);

    mAvccLen = (int) dcr.getContentSize();
    return bb;
  }

  @Override
  public int getDecoderConfigurationRecordLen() {
    return mAvccLen;
  }
}

/*
 * Builds an HEVC decoder configuration record from csd-0, which holds several parameter-set NAL
 * units back to back, each behind a start code. It first collects every start-code offset, then
 * wraps each NAL unit in its own array entry typed from its header byte. It then sets fixed header
 * fields, serializes into a 200-byte direct buffer and keeps the size for
 * getDecoderConfigurationRecordLen.
 */
package com.sydalix.meidacore.muxer;

import android.media.MediaFormat;

import com.sydalix.common.util.LogU;
import com.mp4parser.iso14496.part15.HevcDecoderConfigurationRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class HevcAnnexBToDCR extends AnnexBToDCR {
	private int hvccLen;

	@Override
	public ByteBuffer getDecodeConfigRecord(MediaFormat outputFormat) {
		ByteBuffer csd0 = outputFormat.getByteBuffer("csd-0");
		LogU.d(" csd-0 " + csd0.limit());
		final int size = 200;
		ByteBuffer hvccBytebuffer = ByteBuffer.allocateDirect(size);
		hvccBytebuffer.order(ByteOrder.BIG_ENDIAN);

		HevcDecoderConfigurationRecord hevcDecoderConfigurationRecord = new HevcDecoderConfigurationRecord();
		List<HevcDecoderConfigurationRecord.Array> arrays = new ArrayList<>();
		List<Integer> startIndexes = new ArrayList<Integer>();
		int index = 0;
		while (true) {
			// find the nal_unit_type index. we do that since each CSD hvcc data
			// has different length
			index = findNalStart(csd0.array(), index);
			LogU.d(" start index " + index);
			if (index < 0) {
				break;
			} else {
				startIndexes.add(index);
				// Skip past the found start code so the next scan finds the following one.
				index += 4;
			}
		}
		LogU.d(" nal size " + startIndexes.size());
		// We need implemented  the  Array packets.
		for (int i = 0; i < startIndexes.size(); i++) {
			HevcDecoderConfigurationRecord.Array hevcDecoderConfigurationRecordArray = new HevcDecoderConfigurationRecord.Array();

			// The first byte after the start code is the NAL header.
			byte b = csd0.get(startIndexes.get(i) + 4);
			// The type is bits 1 to 6: a header of 0x40 gives (0x40 & 0x7e) >> 1 = 32.
			hevcDecoderConfigurationRecordArray.nal_unit_type = (b & 0x7e) >> 1;

			hevcDecoderConfigurationRecordArray.array_completeness = false;
			hevcDecoderConfigurationRecordArray.reserved = false;
			hevcDecoderConfigurationRecordArray.nalUnits = new ArrayList<>();
			int len;
			// The last unit runs to the end of the backing array; the others end at the next start
			// code.
			if (i == startIndexes.size() - 1) {  // the last one
				len = csd0.array().length - startIndexes.get(i);
			} else {
				len = startIndexes.get(i + 1) - startIndexes.get(i);
			}

			// length of the 00 00 00 01 start code
			int startLen = 4;
			int nalLen = len - startLen;
			LogU.d(" nal len " + nalLen + " b= " + b + " nal type= " + hevcDecoderConfigurationRecordArray.nal_unit_type);
			byte[] nal = new byte[nalLen];

			// Copy the unit without its start code.
			System.arraycopy(csd0.array(), startIndexes.get(i) + 4, nal, 0, nalLen);
			hevcDecoderConfigurationRecordArray.nalUnits.add(nal);
			arrays.add(hevcDecoderConfigurationRecordArray);
		}

		hevcDecoderConfigurationRecord.setArrays(arrays);
		hevcDecoderConfigurationRecord.setConfigurationVersion(1);
		hevcDecoderConfigurationRecord.setGeneral_level_idc(1);
		hevcDecoderConfigurationRecord.setGeneral_profile_compatibility_flags(1610612736L); // 0x60000000
		hevcDecoderConfigurationRecord.setFrame_only_constraint_flag(true);
		// This later call leaves general_level_idc at 153.
		hevcDecoderConfigurationRecord.setGeneral_level_idc(153);
		hevcDecoderConfigurationRecord.setChromaFormat(1);
		hevcDecoderConfigurationRecord.setLengthSizeMinusOne(3 + 12);
		LogU.d("hvcc bytebufer " + hvccBytebuffer);

		hevcDecoderConfigurationRecord.write(hvccBytebuffer);
		int position = hvccBytebuffer.position();
		// The size comes from the record itself, not from the buffer position.
		hvccLen = hevcDecoderConfigurationRecord.getSize();

		LogU.d(" hvcc len " + position + " size " + hvccLen);
		// Rewind so callers read from the start.
		hvccBytebuffer.position(0);

		return hvccBytebuffer;
	}

	@Override
	public int getDecoderConfigurationRecordLen() {
		return hvccLen;
	}
}

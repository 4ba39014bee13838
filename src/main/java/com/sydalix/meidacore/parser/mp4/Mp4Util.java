/*
 * Repairs and reads MP4 files through random-access I/O. modifyMdatBoxLen finds the moov box by
 * scanning backward from the end in 5 MB chunks, then reads the 4-byte big-endian length stored
 * just before it. It writes that length into the first four bytes of the mdat region the length
 * measures, and removes the stored field by shifting the tail and cutting the file by four bytes.
 * readTagData walks top-level boxes to a named box, then walks its tag records, each sized by
 * parseTagData as a type width from getTypeSize times a count. Both methods use byteArrayToInt for
 * box sizes.
 */
package com.sydalix.meidacore.parser.mp4;

import android.util.Log;

import com.sydalix.meidacore.parser.mp4.kdbox.KdTagBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class Mp4Util {
    private static String TAG = "Mp4Util";
    /**
     * Gates only the Log.d tracing; errors are logged with Log.e regardless.
     */
    private static boolean debug = false;

    public static boolean modifyMdatBoxLen(String filePath) {
        try {
            byte[] buffer = new byte[5 * 1024 * 1024];
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            long fileLength = raf.length();
            if (debug) {
                Log.d(TAG, "fileLength " + fileLength);
            }
            long moovOffset = -1;
            int seekStep = 0;
            do {
                seekStep++;
                if (debug) {
                    Log.d(TAG, "seekStep " + seekStep);
                }
                // Each pass reads the 5 MB window one step nearer the file start. Example for a 12
                // MB file: pass 1 starts at 7 MB, pass 2 at 2 MB, pass 3 at -3 MB, which is
                // clamped to 0, and pass 4 at -8 MB, which ends the search.
                long searchStarter = fileLength - 5L * 1024 * 1024 * seekStep;
                if (searchStarter < 0) {
                    if (searchStarter <= -5L * 1024 * 1024) {
                        Log.e(TAG, "searchStart " + searchStarter);
                        break;
                    }
                    searchStarter = 0;
                }
                raf.seek(searchStarter);
                int readLen = raf.read(buffer);
                //Search moov string
                for (int i = 0; i < readLen - 3; i++) {
                    if (buffer[i] == 'm' && buffer[i + 1] == 'o' && buffer[i + 2] == 'o' && buffer[i + 3] == 'v') {
                        // Backs up 4 bytes from the 'm' so moovOffset points at the moov box's own
                        // size field, not its type.
                        moovOffset = searchStarter + i - 4;
                        break;
                    }
                }
                // Only a positive offset counts as found, so the search keeps going back until a
                // match or the start of the file.
                if (moovOffset > 0) {
                    if (debug) {
                        Log.d(TAG, " find moov");
                    }
                    break;
                }
            } while (true);
            if (moovOffset > 0) {
                // The four bytes right before the moov box hold the mdat length that this method
                // relocates.
                long strMdatLenstart = moovOffset - 4;
                raf.seek(strMdatLenstart);
                byte[] strMdatLen = new byte[4];
                raf.read(strMdatLen);
                // Used only for the debug log below.
                String temp = String.format("0x%x 0x%x 0x%x 0x%x ",
                        strMdatLen[0], strMdatLen[1], strMdatLen[2], strMdatLen[3]);
                if (debug) {
                    Log.d(TAG, "strMdatLen hex = " + temp);
                }
                int MdatLen = byteArrayToInt(strMdatLen);
                if (debug) {
                    Log.d(TAG, " mdatLen " + MdatLen);
                }
                long endOfMdat = moovOffset - 4;
                // Masking treats the length as unsigned, so bytes 0x80 00 00 00 give 2147483648
                // rather than a negative int, keeping mdatStartPosition before the length field.
                long mdatStartPosition = endOfMdat - (MdatLen & 0xFFFFFFFFL);

                raf.seek(mdatStartPosition);

                FileChannel fc = raf.getChannel();
                //New file start 0 ~ 3, put the original mdat tail box length
                MappedByteBuffer bindexBuff = fc.map(FileChannel.MapMode.READ_WRITE, mdatStartPosition, 4);
                for (int k = 0; k < 4; k++) {
                    bindexBuff.put(k, strMdatLen[k]);
                }
                bindexBuff.force();
                bindexBuff.clear();

                //Shift the rest of the file 4 bytes back, dropping the length field before moov
                int len = (int) (fileLength - strMdatLenstart);
                MappedByteBuffer bfile = fc.map(FileChannel.MapMode.READ_WRITE, strMdatLenstart, len);
                // Copying forward is sound because every byte moves to a lower index, so no source
                // byte is overwritten before it is read.
                for (int j = 0; j < len - 4; j++) {
                    bfile.put(j, bfile.get(j + 4));
                }
                bfile.force();
                bfile.clear();

                // The last four bytes are now duplicates after the shift, so the file is cut to
                // fileLength - 4.
                raf.seek(fileLength - 4);
                raf.setLength(raf.getFilePointer());
                fc.close();
                raf.close();
                if (debug) {
                    Log.d(TAG, "fix success ");
                }
            } else {
                raf.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decodes four bytes as a big-endian int, e.g. {0x00, 0x00, 0x01, 0x00} gives 256.
     */
    private static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    /**
     * 读取指定KD盒中的TAG字段内容
     *
     * @param boxTitle 要读取的kd box类型
     * @param tagTitle 要读取的KD TAG类型
     * @param fileName 要读取的MP4文件名称
     * @return 不是KD box或KD TAG返回null，成功返回byte[]类型
     */
    public static byte[] readTagData(String boxTitle, String tagTitle, String fileName) {
        byte[] data = null;
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "r");
            byte[] boxSizeBuf = new byte[4];
            byte[] boxTitleBuf = new byte[4];
            long offset = 0;
            long allLen = raf.length();
            int boxSize = 0;
            String tagString = null;
            boolean bFind = false;
            Charset charset = Charset.forName("utf-8");
            //检索所有KandaoVR box
            while (offset < allLen) {
                raf.seek(offset);
                raf.read(boxSizeBuf);
                boxSize = byteArrayToInt(boxSizeBuf);
                raf.read(boxTitleBuf);
                tagString = charset.decode(ByteBuffer.wrap(boxTitleBuf)).toString();
                // The title is tested before the size check, so a matching box is found even when
                // its size field is below 8.
                if ((tagString != null) && tagString.equals(boxTitle)) {
                    bFind = true;
                    break;
                }
                // Sizes under 8 cannot cover their own header and would stall or loop the walk, so
                // scanning stops there.
                if (boxSize < 8) {
                    break;
                }
                offset += boxSize;
            }

            //跳过头部长度和KD标签，只过滤box中的TAG数据
            if (bFind) {
                // Clamps the box end to the file length so a size past EOF does not send the tag
                // walk past the data.
                long moovEnd = (offset + boxSize) > allLen ? allLen : (offset + boxSize);
                // Skips the 8-byte box header plus 4 more bytes before the first tag record.
                offset += 12;

                while (offset < moovEnd) {
                    raf.seek(offset);
                    byte[] buffer = new byte[KdTagBean.TAG_HEAD_SIZE];
                    raf.read(buffer, 0, KdTagBean.TAG_HEAD_SIZE);
                    KdTagBean tagBean = parseTagData(buffer);
                    // Stops on a length too small to hold its own head, e.g. from a negative count
                    // or int overflow, or on one running past the file.
                    if (tagBean.tagLen < KdTagBean.TAG_HEAD_SIZE || tagBean.tagLen > allLen - offset) {
                        break;
                    }
                    // startsWith rather than equals, because the 32-byte name field keeps its
                    // padding after decoding.
                    if (tagBean.tagName != null && tagBean.tagName.startsWith(tagTitle)) {
                        int bufLen = tagBean.tagLen - KdTagBean.TAG_HEAD_SIZE;
                        data = new byte[bufLen];

                        offset += KdTagBean.TAG_HEAD_SIZE;
                        raf.seek(offset);
                        // data is null unless a matching tag is reached; any IOException also
                        // leaves null.
                        raf.read(data, 0, bufLen);
                        break;
                    }
                    offset += tagBean.tagLen;
                }
            }

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析KandaoVR相关TAG的信息
     */
    private static KdTagBean parseTagData(byte[] buffer) {
        // Unlike box sizes, tag heads are read in the platform's native byte order.
        ByteOrder order = ByteOrder.nativeOrder();
        ByteBuffer bb = ByteBuffer.wrap(buffer).order(order);
        bb.remaining();

        byte[] nameBuffer = new byte[32];
        // Reads 32 + 8 + 4 = 44 bytes, so TAG_HEAD_SIZE must be at least 44 or a
        // BufferUnderflowException escapes readTagData.
        bb.get(nameBuffer, 0, 32);
        Charset charset = Charset.forName("utf-8");
        String tagName = charset.decode(ByteBuffer.wrap(nameBuffer)).toString();

        byte[] typeBuffer = new byte[8];
        bb.get(typeBuffer, 0, 8);
        String tagType = charset.decode(ByteBuffer.wrap(typeBuffer)).toString();

        int typeCount = bb.getInt();
        // Example: type "FLOAT" with count 3 gives 4 * 3 + TAG_HEAD_SIZE.
        int tagLen = getTypeSize(tagType) * typeCount + KdTagBean.TAG_HEAD_SIZE;
        return new KdTagBean(tagName, tagType, tagLen);

    }

    /**
     * 根据TAG type获取其数据类型大小值
     */
    private static int getTypeSize(String type) {
        if (type != null) {
            // Prefix matching tolerates the padding in the 8-byte type field.
            if (type.startsWith("U32") ||
                    type.startsWith("FLOAT") ||
                    type.startsWith("S32")) {
                return 4;
            } else if (type.startsWith("U16") ||
                    type.startsWith("S16")) {
                return 2;
            } else if (type.startsWith("U64") ||
                    type.startsWith("S64") ||
                    type.startsWith("DOUBLE")) {
                return 8;
            }
        }
        // Any other type, or null, counts as one byte per element.
        return 1;
    }
}

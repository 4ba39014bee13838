/*
 * Computes a CRC-32 checksum over the whole contents of a file, given by path, or of an input
 * stream. Both overloads read 1024-byte chunks into java.util.zip.CRC32. Both print problems and
 * return 0 instead of throwing, so a result of 0 may mean the input could not be read.
 */
package com.sydalix.qoocam.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRCUtil {
    /**
     * Returns 0 for a null path, for a path that does not exist (after printing a message) or for
     * a read error; otherwise returns the CRC-32 of every byte in the file, opening and closing
     * the file itself.
     */
    public static long CalCRC(String filePath) {
        long retCRC = 0;
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                System.out.println("文件：" + filePath + "不存在！");
                return 0;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] bBuf = new byte[1024];
                CRC32 objCrc = new CRC32();
                int len;
                // read returns -1 at end of stream, which ends the loop; a zero-length read is not
                // passed to update because of the len > 0 check.
                do {
                    len = fis.read(bBuf);
                    if (len > 0) {
                        objCrc.update(bBuf, 0, len);
                    }
                } while (len != -1);
                retCRC = objCrc.getValue();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fis != null){
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retCRC;
    }

    /**
     * Reads the stream to its end and closes it in the finally block, also on error, so the caller
     * must not use it afterwards; a null stream gives 0.
     */
    public static long CalCRC(InputStream in) {
        if (in != null) {
            try {
                byte[] bBuf = new byte[1024];
                CRC32 objCrc = new CRC32();
                int len;
                do {
                    len = in.read(bBuf);
                    if (len > 0) {
                        objCrc.update(bBuf, 0, len);
                    }
                } while (len != -1);
                // The finally block still runs after this return, so the stream is closed before
                // the value reaches the caller.
                return objCrc.getValue();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(in != null){
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}

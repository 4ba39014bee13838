/*
 * Computes a CRC-32 checksum with java.util.zip.CRC32, either of a file named by a path or of an
 * open stream. Both overloads feed the data to the checksum in 1024-byte chunks and return
 * CRC32.getValue(), a value from 0 to 2^32-1. On failure they print the stack trace and return 0L
 * instead of throwing.
 */
package com.sydalix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRCUtil {
    /**
     * Returns 0L without touching the disk when the path is null, and prints a notice and returns
     * 0L when no file exists at that path.
     */
    public static long CalCRC(String filepath)
    {
        long ncode=0L;
        if(filepath==null)
            return ncode;

        File file=new File(filepath);
        if(!file.exists()){
            System.out.println("文件："+filepath+"不存在！");
            return ncode;
        }
        // Declared outside the try so the finally block can close the stream even when reading
        // throws.
        FileInputStream inputStream=null;
        try {
            inputStream= new FileInputStream(file);
            byte[] buffer= new byte[1024];
            CRC32 crc32data=new CRC32();
            int nlength;

            do{
                // read returns the number of bytes placed in the buffer, or -1 at end of file, so
                // only a positive count is fed to the checksum.
                nlength=inputStream.read(buffer);
                if(nlength>0){
                    crc32data.update(buffer,0,nlength);
                }


            }while (nlength>=1024);
            ncode=crc32data.getValue();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ncode;
    }

    /**
     * Closes the given stream on every exit, including errors, so the caller must not use it
     * afterwards; returns 0L for a null stream or an IOException.
     */
    public static long CalCRC(InputStream inputStream){
        if(inputStream==null)
            return 0L;

        try {
            byte[] buffer= new byte[1024];
            CRC32 crc32data=new CRC32();
            int nlength;

            // Reads until the stream reports end of data (-1); a short read does not end the loop.
            do{
                nlength=inputStream.read(buffer);
                if(nlength>0){
                    crc32data.update(buffer,0,nlength);
                }
                    
            }while (nlength!=-1);
            return crc32data.getValue();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception was caught, since the try block returns on success.
        return 0L;
    }
}

/*
 * Splits a media file name made of a product, a date-time stamp, an index with an optional mode
 * letter, and an extension into a FileNameInfo, working backwards from the last '.' and the last
 * '_'. Each stage catches its own exceptions, so a malformed name yields null fields or -1 instead
 * of throwing. Only a null name, or one shorter than 26 characters, returns null.
 */
package com.sydalix.meidacore.parser.filename;

import com.sydalix.common.util.LogU;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameParser {
    public static FileNameInfo parser(String fileName){
        LogU.d(" fileName " + fileName);
        if(fileName == null || fileName.length() < 26){
            LogU.e("file name invalid ");
            return null;
        }
        int i = 0;
        String extension = null , product = null , dateStr = null ,descriptionStr = null;
        try{
                // Offsets, traced on PROD_yyyyMMdd_HHmmss_0012T.mp4: e is the dot, i is the last
                // underscore, the 15 characters before i are the stamp, and product ends one
                // character before the stamp, which drops the separator. An out-of-range index
                // leaves the remaining fields null.
                int e = fileName.lastIndexOf(".");
                extension = fileName.substring(e + 1);
                i = fileName.lastIndexOf("_");
                descriptionStr = fileName.substring(i + 1 , e );
                int j = i - 15;
                dateStr = fileName.substring(j , i );
                int k = j - 1;
                product = fileName.substring(0 , k );
        }catch (Exception e){
            e.printStackTrace();
        }
        LogU.d(" product= " + product +" strDate= " + dateStr + " description= " + descriptionStr +
                " extension= " +extension);
        SimpleDateFormat  format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date pDate = null;
        try{
            pDate = format.parse(dateStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        String shootMode = null;
        String index  = null;
        // An upper-case last letter is stripped from the index, but only D, T and H set a mode. So
        // 0012T gives index 0012 and timelapse, while 0012X gives 0012 and no mode.
        if(descriptionStr!= null && descriptionStr.length() > 0){
            char lastCharOfIndex = descriptionStr.charAt(descriptionStr.length() - 1);
            LogU.d(" description last char " + lastCharOfIndex);
            if(lastCharOfIndex >= 'A' && lastCharOfIndex <= 'Z'){
                switch (lastCharOfIndex){
                    case 'D' :
                        shootMode = "dng";
                        break;
                    case 'T' :
                        shootMode = "timelapse";
                        break;
                    case 'H' :
                        shootMode = "hyperlapse";
                        break;
                }
                //if the last character is an upper-case mode letter, the index is the part before it
                index = descriptionStr.substring(0,descriptionStr.length() - 1);
            }else{
                index = descriptionStr;
            }
        }

        // Stays -1 when index is null or not numeric; 0012 parses to 12.
        int indexInt = -1;
        try{
            indexInt = Integer.parseInt(index);
        }catch (Exception e){
            e.printStackTrace();
        }
        FileNameInfo fileNameInfo = new FileNameInfo(indexInt , product , pDate , shootMode);
        LogU.d("fileNameInfo= " + fileNameInfo);
        return fileNameInfo;
    }
}

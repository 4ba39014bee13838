/*
 * Builds and unwraps text frames made of "B8C1", a 4-hex-digit length, a 4-hex-digit command, an
 * optional body and a "FFFF" trailer.
 */
package com.sydalix.xeme.util;

public class XEMEMessageUtil {

    /**
     * 格式：B8C1 + 长度(4位十六进制) + 指令(4位十六进制) + 内容 + FFFF
     * @param cmd （int） 指令
     * @param body (String) 指令主要内容 ：如果为null 则不需要
     */

    public static String FormatSendMsg(int cmd,String body){
        if (body != null){
            // Length counts the 16 fixed characters plus the body: cmd 5 with body "AB" gives
            // "B8C100120005ABFFFF", 18 characters.
            return String.format("B8C1%04x%04x%sFFFF",16+body.length(),cmd,body);
        }else {
            return String.format("B8C1%04x%04xFFFF",16,cmd);
        }
    }


    public static String parseRevData(String revMsg){
        if (revMsg != null){
            //跳过前12位头部（起始、长度、指令），截取到结尾FFFF之前的数据
            int msgLen = revMsg.length();


            // The last "FFFF" counts as the trailer, so "B8C100120005ABFFFF" gives "AB"; a frame
            // with an empty body or no trailer gives "".
            int tailLoc =  revMsg.lastIndexOf("FFFF");

            if (msgLen > 12 && tailLoc > 12){
                return revMsg.substring(12,tailLoc);
            }else {
                return "";
            }

        }else {
            return "";
        }
    }
}

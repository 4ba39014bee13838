/*
 * Holds the fields FileNameParser extracts from a media file name. The constructor sets index,
 * product, date and shoot mode, and the getters expose them.
 */
package com.sydalix.meidacore.parser.filename;

import java.util.Date;

public class FileNameInfo {
    int index;
    String product;
    Date date;
    String shootMode;
    /**
     * Not set by the constructor, so getExtension() returns null unless code in this package
     * assigns it.
     */
    String extension;

    public FileNameInfo(int index, String product, Date date , String shootMode) {
        this.index = index;
        this.date = date;
        this.product = product;
        this.shootMode = shootMode;
    }

    public String getProduct(){
        return product;
    }

    public Date getDate(){
        return  date;
    }

    public int getIndex(){
        return index;
    }

    public String getShootMode(){
        return shootMode;
    }

    public String getExtension(){
        return extension;
    }

    @Override
    public String toString() {
        // The string lists index, product, date and shoot mode but leaves out extension.
        StringBuffer sb = new StringBuffer();
        sb.append(" index " + index)
                .append(" product " + product)
                .append(" date " + date)
                .append(" shootMode " + shootMode);
        return  sb.toString();
    }
}

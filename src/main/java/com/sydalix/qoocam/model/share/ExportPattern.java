/*
 * Pairs a display name with an integer export type and makes the pair Parcelable. writeToParcel,
 * readFromParcel and the Parcel constructor all use the same order, string then int, and CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.sydalix.qoocam.model.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportPattern implements Parcelable {
    private String name;
    private int exportType;

    public ExportPattern(String name, int exportType) {
        this.name = name;
        this.exportType = exportType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExportType() {
        return exportType;
    }

    public void setExportType(int exportType) {
        this.exportType = exportType;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The string must come before the int, because both readers take the values in this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.exportType);
    }

    /**
     * Refills an existing instance; with no public no-arg constructor, the object must first come
     * from the two-argument constructor or from CREATOR.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.exportType = source.readInt();
    }

    protected ExportPattern(Parcel in) {
        this.name = in.readString();
        this.exportType = in.readInt();
    }

    public static final Creator<ExportPattern> CREATOR = new Creator<ExportPattern>() {
        public ExportPattern createFromParcel(Parcel source) {
            return new ExportPattern(source);
        }

        public ExportPattern[] newArray(int size) {
            return new ExportPattern[size];
        }
    };
}

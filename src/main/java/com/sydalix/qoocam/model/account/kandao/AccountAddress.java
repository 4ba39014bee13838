/*
 * A node in a location tree: a name and a code read from JSON, plus a child list of the same type,
 * so countries can hold provinces and provinces can hold cities. It can be written to a Parcel and
 * read back. `writeToParcel`, `readFromParcel` and the Parcel constructor must keep the same field
 * order: name, code, then the child list.
 */
package com.sydalix.qoocam.model.account.kandao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountAddress implements Parcelable {
    /**
     * Gson fills this from the JSON key "_Name" rather than the field name; `code` likewise comes
     * from "_Code".
     */
    @SerializedName("_Name")
    protected String name;
    @SerializedName("_Code")
    protected String code;
    /**
     * Child nodes of this level. It is null until it is set or read from a Parcel.
     */
    private List<AccountAddress> data;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public List<AccountAddress> getData() {
        return data;
    }

    public void setData(List<AccountAddress> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AccountAddress{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
        // `writeList` writes each child through this same method, so the whole subtree is written
        // recursively.
        dest.writeList(this.data);
    }

    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.code = source.readString();
        // Starts a fresh list because `readList` appends to the list it is given; the child class
        // loader lets nested nodes be rebuilt.
        this.data = new ArrayList<AccountAddress>();
        source.readList(this.data, AccountAddress.class.getClassLoader());
    }

    public AccountAddress() {
    }

    protected AccountAddress(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.data = new ArrayList<AccountAddress>();
        in.readList(this.data, AccountAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<AccountAddress> CREATOR = new Parcelable.Creator<AccountAddress>() {
        @Override
        public AccountAddress createFromParcel(Parcel source) {
            return new AccountAddress(source);
        }

        @Override
        public AccountAddress[] newArray(int size) {
            return new AccountAddress[size];
        }
    };
}

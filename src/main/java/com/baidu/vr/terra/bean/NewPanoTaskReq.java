/*
 * Mutable request bean for a new task, holding an image URL, a package name and description, a
 * source string, a storage size in bytes and a nested properties object. Every reference field is
 * null until its setter runs, and storageBytes starts at 0.
 */
package com.baidu.vr.terra.bean;

public class NewPanoTaskReq {
    private String imageUrl;
    private String packageDesc;
    private String packageName;
    /**
     * This stays null unless setPackageProperties is called, and even when set it carries no data,
     * because the nested class declares no fields.
     */
    private PackagePropertiesBean packageProperties;
    private String source;
    /**
     * A long holds sizes past the 2 GB limit of an int, for example 3,000,000,000 bytes.
     */
    private long storageBytes;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public String getPackageName() {
        return packageName;
    }

    public PackagePropertiesBean getPackageProperties() {
        return packageProperties;
    }

    public String getSource() {
        return source;
    }

    public long getStorageBytes() {
        return storageBytes;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageProperties(PackagePropertiesBean packageProperties) {
        this.packageProperties = packageProperties;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStorageBytes(long storageBytes) {
        this.storageBytes = storageBytes;
    }

    /**
     * Declares no fields or methods, so every instance is empty.
     */
    public static class PackagePropertiesBean {
        
    }
}

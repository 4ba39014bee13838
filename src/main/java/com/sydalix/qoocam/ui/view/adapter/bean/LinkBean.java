/*
 * Data for one link list entry; isLink false marks plain text rather than a link, and toString
 * prints all three fields.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * 链接列表项的bean
 */
public class LinkBean {
    public boolean isLink;//false is text
    public String linkName;//link description
    public String linkUrl;

    public LinkBean (String name, String url, boolean isLink) {
        linkName = name;
        linkUrl = url;
        this.isLink = isLink;
    }

    public LinkBean (String name, String url) {
        // Defaults isLink to true, so a two-argument entry is always treated as a link.
        this(name, url, true);
    }

    @Override
    public String toString() {
        return "LinkBean{" +
                "linkName='" + linkName + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", isLink=" + isLink +
                '}';
    }
}

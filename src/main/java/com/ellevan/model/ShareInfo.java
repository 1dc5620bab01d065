/*
 * Holds the details of one share: channel, optional group, share id and photo count. The ProGuard
 * keep annotations preserve the class and its public field names.
 */
package com.ellevan.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ShareInfo {

    /**
     * Sample channel values; the constructors accept any string.
     */
    public static String FB = "facebook";
    public static String SELF = "self";

    /**
     * Fields not passed to a constructor stay null, or 0 for photoCount.
     */
    public ShareInfo(String channel) {
        this.channel = channel;
    }

    public ShareInfo(String channel, int photoCount) {
        this.channel = channel;
        this.photoCount = photoCount;
    }

    public ShareInfo(String channel, String shareId) {
        this.channel = channel;
        this.shareId = shareId;
    }

    public ShareInfo(String channel, String group, String shareId) {
        this.channel = channel;
        this.group = group;
        this.shareId = shareId;
    }

    public ShareInfo(String channel, String group, String shareId, int photoCount) {
        this.channel = channel;
        this.group = group;
        this.shareId = shareId;
        this.photoCount = photoCount;
    }

    public String channel;
    public String group;
    public String shareId;
    public int photoCount;
}

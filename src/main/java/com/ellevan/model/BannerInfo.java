/*
 * Pairs a banner action, "show" or "click", with a banner uuid, where "surprise" is a reserved
 * uuid value.
 */
package com.ellevan.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BannerInfo {
	public static final String ACTION_SHOW = "show";
	public static final String ACTION_CLICK = "click";
	public static final String UUID_SURPRISE = "surprise";
	public String action;
	public String uuid;
	public BannerInfo(String action, String uuid) {
		this.action = action;
		this.uuid = uuid;
	}
}

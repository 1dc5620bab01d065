/*
 * Holds one search keyword; the ProGuard keep annotations preserve the class and its members.
 */
package com.ellevan.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SearchInfo {

    public String keyword;

    public SearchInfo(String k) {
        keyword = k;
    }

}

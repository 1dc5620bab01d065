// Stand-in for Simple Facebook's Permission: a Graph permission and its value.
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS("user_photos");

    public final String value;

    Permission(String value) {
        this.value = value;
    }

    public enum Type {
        READ, PUBLISH
    }
}

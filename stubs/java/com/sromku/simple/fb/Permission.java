// Stand-in for Simple Facebook's Permission: a Graph permission and its value J (getValue()).
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS("user_photos");

    public final String J;

    Permission(String value) {
        J = value;
    }

    public enum Type {
        READ, PUBLISH
    }
}

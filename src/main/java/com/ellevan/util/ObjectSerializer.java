/*
 * Round-trips an object through Java serialization and Base64 with no line breaks, and both
 * directions use the same NO_WRAP flag.
 */
package com.ellevan.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization in a string (Base64), for keeping objects in SharedPreferences.
 */
public final class ObjectSerializer {
    private ObjectSerializer() {
    }

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // The stream is closed before its bytes are read, so any buffered output is flushed into
        // them.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A class missing on the reading side surfaces as an IOException, so callers handle a
            // single checked exception.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}

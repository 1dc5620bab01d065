package com.ellevan.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * The platform's EXIF reader and writer, with the image unique id (tag ImageUniqueID, 32 hex
 * digits) as 16 bytes.
 */
public class ExifInterface8 extends ExifInterface {

    public ExifInterface8(String path) throws IOException {
        super(path);
    }

    /**
     * Null when the file has no id.
     */
    public byte[] getImageUid() {
        String hex = getAttribute(TAG_IMAGE_UNIQUE_ID);
        return hex == null ? null : toBytes(hex);
    }

    /**
     * Writes the id into the file. Returns its bytes, or null when the file cannot be written.
     */
    public byte[] setImageUid(String hex) {
        setAttribute(TAG_IMAGE_UNIQUE_ID, hex);
        try {
            saveAttributes();
        } catch (Exception e) {
            return null;
        }
        return toBytes(hex);
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

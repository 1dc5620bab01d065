package com.ellevan.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Hidden strings stay as they are. Only a token that the endpoint settings (assets/endpoints.properties,
 * read from the class path) name is replaced, by the address the settings give it. "{port}" in a value
 * stands for the setting "port", which the system property "endpoints.port" overrides.
 */
public class Encoder8 {
    private static Properties settings;

    public static String decode(String s) {
        String value = setting(s);
        return value != null ? value : s;
    }

    /**
     * Null for a key the settings lack. Never throws: it runs in static initialisers.
     */
    public static synchronized String setting(String key) {
        if (settings == null) {
            settings = new Properties();
            try {
                InputStream in = Encoder8.class.getResourceAsStream("/assets/endpoints.properties");
                if (in != null) {
                    settings.load(in);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String port = System.getProperty("endpoints.port");
            if (port != null) settings.setProperty("port", port);
        }
        String value = key == null ? null : settings.getProperty(key);
        if (value == null) return null;
        return value.replace("{port}", settings.getProperty("port", ""));
    }
}

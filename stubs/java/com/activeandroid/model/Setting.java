// Stand-in for the ActiveAndroid fork's model.Setting: the app's key-value settings, one row each in the Settings
// table, so they survive a restart. A Date is kept as its time in milliseconds; passive(key) marks a one-time step done.
package com.activeandroid.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

@Table(name = "Settings")
public class Setting extends Model {
    @Column(name = "Key", unique = true)
    public String key;

    @Column(name = "Value")
    public String value;

    public static Setting find(String key) {
        return new Select().from(Setting.class).where("Key = ?", key).executeSingle();
    }

    public static String get(String key, String defaultValue) {
        Setting setting = find(key);
        return setting == null ? defaultValue : setting.value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static Date getDate(String key, Date defaultValue) {
        String value = get(key, null);
        return value == null ? defaultValue : new Date(Long.parseLong(value));
    }

    public static void set(String key, Object value) {
        Setting setting = find(key);
        if (setting == null) {
            setting = new Setting();
            setting.key = key;
        }
        setting.value = value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value);
        setting.save();
    }

    public static void passive(String key) {
        set(key, true);
    }
}

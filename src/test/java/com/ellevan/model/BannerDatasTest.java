/*
 * Builds banner JSON in the shape BannerDatas.readValue parses, with the intent's data and extras
 * written by the same Uri and Bundle serializers the app registers. The check confirms that the
 * Intent read back keeps its action, data, extras, component, flags and category. It also checks
 * that truncated JSON makes readValue return null.
 */
package com.ellevan.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellevan.jackson.databind.ser.BundleSerializer;
import com.ellevan.jackson.databind.ser.UriSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Banners as HomeFragment2 reads them: the Intent a tap starts comes back whole from the JSON. */
@RunWith(RobolectricTestRunner.class)
public class BannerDatasTest {
    @Test
    public void bannerIntentIsReadBackWithTheDataAndExtrasThatTheSerializersWrite() throws Exception {
        SimpleModule module = new SimpleModule("ser");
        module.addSerializer(Bundle.class, new BundleSerializer());
        module.addSerializer(Uri.class, new UriSerializer());
        ObjectMapper mapper = new ObjectMapper().registerModule(module);
        Bundle extras = new Bundle();
        extras.putString("media_id", "42");
        // The URI carries a fragment, so the equality check below covers more than scheme,
        // authority and path.
        Uri data = Uri.parse("content://media/external/images/media/7#top");
        // flags 268435456 is 0x10000000, FLAG_ACTIVITY_NEW_TASK, which is asserted below; the
        // component is written as package/class.
        String json = "{\"datas\":[{\"uuid\":\"b1\",\"url\":\"http://127.0.0.1/b1.png\",\"shown\":1,\"intent\":{"
                + "\"action\":\"android.intent.action.VIEW\",\"categories\":[\"android.intent.category.DEFAULT\"],\"flags\":268435456,"
                + "\"component\":\"com.drasavo.android.gallery/com.drasavo.android.gallery8.app.EditMediaActivity\","
                + "\"data\":" + mapper.writeValueAsString(data) + ",\"extras\":" + mapper.writeValueAsString(extras) + "}}]}";

        BannerDatas.BannerData banner = BannerDatas.readValue(json).datas[0];
        assertEquals("http://127.0.0.1/b1.png", banner.url);
        Intent intent = banner.intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getData());
        assertEquals("42", intent.getStringExtra("media_id"));
        assertEquals("com.drasavo.android.gallery8.app.EditMediaActivity", intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));

        // The text stops inside the intent object, and readValue answers with null.
        assertNull(BannerDatas.readValue("{\"datas\":[{\"intent\":"));
    }
}

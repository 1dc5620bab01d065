/*
 * Checks that BundleSerializer and UriSerializer, registered in a Jackson module, write JSON
 * objects that can be read back field by field. A Bundle's keys become fields that keep their
 * string, int and boolean values. A Uri is split into scheme, authority and path fields. Each
 * value is written to a string and parsed again as a tree, so the assertions see the JSON as any
 * reader would.
 */
package com.ellevan.jackson;

import android.net.Uri;
import android.os.Bundle;

import com.ellevan.jackson.databind.ser.BundleSerializer;
import com.ellevan.jackson.databind.ser.UriSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {
    @Test
    public void bundleAndUriBecomeJsonObjects() throws Exception {
        SimpleModule module = new SimpleModule("test");
        module.addSerializer(Bundle.class, new BundleSerializer());
        module.addSerializer(Uri.class, new UriSerializer());
        ObjectMapper mapper = new ObjectMapper().registerModule(module);
        Bundle bundle = new Bundle();
        bundle.putString("media_id", "42");
        bundle.putInt("position", 3);
        bundle.putBoolean("shared", true);
        JsonNode json = mapper.readTree(mapper.writeValueAsString(bundle));
        assertEquals("42", json.get("media_id").asText());
        assertEquals(3, json.get("position").asInt());
        assertEquals(true, json.get("shared").asBoolean());
        json = mapper.readTree(mapper.writeValueAsString(Uri.parse("content://media/external/images/7")));
        assertEquals("content", json.get("scheme").asText());
        assertEquals("media", json.get("authority").asText());
        assertEquals("/external/images/7", json.get("path").asText());
    }
}

/*
 * Serializes an Android Bundle as a JSON object by copying each key and its value into a map,
 * which a separately created ObjectMapper then writes through the caller's generator.
 */
package com.ellevan.jackson.databind.ser;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A custom Jackson serializer for an Android {@link Bundle}.
 */
public class BundleSerializer extends JsonSerializer<Bundle> {

    @Override
    public void serialize(final Bundle value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
        final Set<String> keys = value.keySet();
        // In a HashMap, the JSON field order follows the map's iteration order rather than the
        // Bundle's, and a null value is kept and written as JSON null.
        final Map<String, Object> serializable = new HashMap<String, Object>();
        for (final String key : keys) {
            serializable.put(key, value.get(key));
        }
        // Serialize the Map to JSON.
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The new mapper has default settings, so the values are not written with any
            // serializers registered on the calling mapper or provider.
            objectMapper.writeValue(jgen, serializable);
        } catch (final JsonGenerationException ex) {
            throw ex;
        } catch (final JsonMappingException ex) {
            throw ex;
        } catch (final IOException ex) {
            throw ex;
        }
    }

}

/*
 * Writes an Android Uri as a JSON object with one string field for each component getter, so every
 * Uri yields the same six keys.
 */
package com.ellevan.jackson.databind.ser;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * A custom Jackson serializer for an Android {@link Uri}.
 */
public class UriSerializer extends JsonSerializer<Uri> {

    @Override
    public void serialize(final Uri value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
        try {
            jgen.writeStartObject();

            // Ensure null values are not serialized as 'null' but we
            // instead write the empty string.
            jgen.writeStringField("scheme", null == value.getScheme() ? "" : value.getScheme());
            jgen.writeStringField("opaquePart", null == value.getSchemeSpecificPart() ? "" : value
                    .getSchemeSpecificPart());
            jgen.writeStringField("authority", null == value.getAuthority() ? "" : value.getAuthority());
            jgen.writeStringField("path", null == value.getPath() ? "" : value.getPath());
            jgen.writeStringField("query", null == value.getQuery() ? "" : value.getQuery());
            jgen.writeStringField("fragment", null == value.getFragment() ? "" : value.getFragment());

            jgen.writeEndObject();
        } catch (final JsonGenerationException ex) {
            throw ex;
        } catch (final IOException ex) {
            throw ex;
        }
    }
}

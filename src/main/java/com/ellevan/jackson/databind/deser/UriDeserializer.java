/*
 * Accepts a uri string or an object, and rebuilds a string before parsing either form.
 */
package com.ellevan.jackson.databind.deser;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads back what UriSerializer writes (scheme, opaquePart, fragment and the parts they hold), or a
 * plain uri string.
 */
public class UriDeserializer extends JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        if (node.isTextual()) {
            return Uri.parse(node.asText());
        }
        String scheme = node.path("scheme").asText();
        String fragment = node.path("fragment").asText();
        return Uri.parse((scheme.isEmpty() ? "" : scheme + ":") + node.path("opaquePart").asText()
                + (fragment.isEmpty() ? "" : "#" + fragment));
    }
}

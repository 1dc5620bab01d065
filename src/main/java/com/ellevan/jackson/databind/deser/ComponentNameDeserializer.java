/*
 * Picks how to read the value from the node type: a string is parsed, an object is read by its
 * fields.
 */
package com.ellevan.jackson.databind.deser;

import android.content.ComponentName;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads "package/class" (ComponentName.flattenToString) or {packageName, className}.
 */
public class ComponentNameDeserializer extends JsonDeserializer<ComponentName> {

    @Override
    public ComponentName deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        if (node.isTextual()) {
            // A string with no "/" yields null rather than an exception.
            return ComponentName.unflattenFromString(node.asText());
        }
        // A missing field becomes an empty string through path().asText().
        return new ComponentName(node.path("packageName").asText(), node.path("className").asText());
    }
}

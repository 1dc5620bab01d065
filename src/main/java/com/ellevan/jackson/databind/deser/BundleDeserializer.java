/*
 * Turns a JSON object into a Bundle. Every field becomes a string extra under its key, and JSON
 * null becomes a null string.
 */
package com.ellevan.jackson.databind.deser;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads back what BundleSerializer writes: an object of values, each put as a string.
 */
public class BundleDeserializer extends JsonDeserializer<Bundle> {

    @Override
    public Bundle deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.readValueAsTree();
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            // A number or boolean is kept as text, so {"n": 5} puts "5" under "n". A nested object
            // or array gives an empty string, because asText returns "" for container nodes.
            bundle.putString(field.getKey(), field.getValue().isNull() ? null : field.getValue().asText());
        }
        return bundle;
    }
}

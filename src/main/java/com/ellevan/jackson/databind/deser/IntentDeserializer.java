/*
 * Reads the JSON object as a tree, then sets the intent fields one at a time. Nested values go
 * through the codec, so the Uri, ComponentName and Bundle deserializers registered with it do that
 * work.
 */
package com.ellevan.jackson.databind.deser;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Builds an Intent from {action, data, type, component, categories, flags, extras}; data,
 * component and extras are read by the Uri, ComponentName and Bundle deserializers. Other keys are
 * skipped.
 */
public class IntentDeserializer extends JsonDeserializer<Intent> {

    @Override
    public Intent deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        ObjectCodec codec = jp.getCodec();
        JsonNode node = codec.readTree(jp);
        Intent intent = new Intent();
        if (node.hasNonNull("action")) {
            intent.setAction(node.get("action").asText());
        }
        Uri data = node.hasNonNull("data") ? codec.treeToValue(node.get("data"), Uri.class) : null;
        // This is always called, so a missing data or type leaves both unset together.
        intent.setDataAndType(data, node.hasNonNull("type") ? node.get("type").asText() : null);
        if (node.hasNonNull("component")) {
            intent.setComponent(codec.treeToValue(node.get("component"), ComponentName.class));
        }
        // Missing categories give a node with no elements, and the loop then does nothing.
        for (JsonNode category : node.path("categories")) {
            intent.addCategory(category.asText());
        }
        // Missing flags read as 0. setFlags replaces the flags rather than adding to them.
        intent.setFlags(node.path("flags").asInt());
        if (node.hasNonNull("extras")) {
            // Merges the string-valued Bundle into any extras the intent already has.
            intent.putExtras(codec.treeToValue(node.get("extras"), Bundle.class));
        }
        return intent;
    }
}

/*
 * Parses a JSON banner list, from a string, a URL or a file, into BannerData entries that each
 * carry an Intent, a url and a uuid. All three readers share one lazily built ObjectMapper that
 * has custom handlers for Android types. Each reader prints the stack trace of any parse or I/O
 * failure and returns null, so callers must check for null.
 */
package com.ellevan.model;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.ellevan.jackson.databind.deser.BundleDeserializer;
import com.ellevan.jackson.databind.deser.ComponentNameDeserializer;
import com.ellevan.jackson.databind.deser.IntentDeserializer;
import com.ellevan.jackson.databind.deser.UriDeserializer;
import com.ellevan.jackson.databind.ser.BundleSerializer;
import com.ellevan.jackson.databind.ser.UriSerializer;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class BannerDatas {
	/**
	 * Unknown JSON fields are skipped instead of failing the parse of the whole banner list.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@Keep
	@KeepClassMembers
	public static class BannerData {
		public Intent intent;
		public String url;
		public String uuid;
	}

	/**
	 * Created on the first getMapper call and reused by every readValue afterwards.
	 */
	private static ObjectMapper sMapper;

	private static ObjectMapper getMapper() {
		if (sMapper == null) {
			sMapper = new ObjectMapper();
			// The module teaches Jackson the Android types: Bundle and Uri can be both written and
			// read, while ComponentName and Intent can only be read.
			SimpleModule module = new SimpleModule("IntentModule", new Version(
					1, 0, 0, null));
			module.addSerializer(Bundle.class, new BundleSerializer());
			module.addDeserializer(Bundle.class, new BundleDeserializer());
			module.addDeserializer(ComponentName.class,
					new ComponentNameDeserializer());
			module.addSerializer(Uri.class, new UriSerializer());
			module.addDeserializer(Uri.class, new UriDeserializer());
			module.addDeserializer(Intent.class, new IntentDeserializer());
			sMapper.registerModule(module);
		}
		return sMapper;
	}

	/**
	 * Filled from the JSON key "datas"; stays null when the key is absent.
	 */
	public BannerData[] datas;

	public static BannerDatas readValue(String content) {
		try {
			return getMapper().readValue(content, BannerDatas.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after any caught failure, so null here means bad JSON or an I/O error rather
		// than an empty banner list.
		return null;
	}

	public static BannerDatas readValue(URL url) {
		try {
			return getMapper().readValue(url, BannerDatas.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BannerDatas readValue(File file) {
		try {
			return getMapper().readValue(file, BannerDatas.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

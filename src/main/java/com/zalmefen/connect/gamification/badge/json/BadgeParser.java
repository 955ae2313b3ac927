/*
 * Turns a JSON object into a ReviewsResponse with Gson, through one lazily created shared
 * instance. The registered factory gives Gson a String adapter that reads JSON null as an empty
 * string, so the response's string fields come out as "" rather than null. Every other type falls
 * through to Gson's own adapters.
 */
package com.zalmefen.connect.gamification.badge.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalmefen.connect.gamification.reviews.ReviewsResponse;

import java.io.IOException;

import org.json.JSONObject;

public class BadgeParser {
	private static BadgeParser instance;

	private BadgeParser() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BadgeParser getInstance() {
		if (instance == null) {
			instance = new BadgeParser();
		}
		return instance;
	}

	public ReviewsResponse parseReviews(JSONObject json) {
		Gson gson;
		ReviewsResponse reviewsResponse;

		try {
			// A new Gson is built on each call, and the factory affects only values of type
			// String.
			gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<Object>()).create();
			// The object is written back to text so Gson can parse it. Any failure here, including
			// a null json argument, lands in the catch and makes the method return null.
			reviewsResponse = gson.fromJson(json.toString(), ReviewsResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			reviewsResponse = null;
		}
		return reviewsResponse;
	}

	// Reads JSON nulls as empty strings.
	public static class StringTypeAdapter extends TypeAdapter<String> {

		public String read(JsonReader reader) throws IOException {
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				return "";
			}
			// Numbers are accepted too, because nextString returns a number token as its text.
			return reader.nextString();
		}

		public void write(JsonWriter writer, String value) throws IOException {
			if (value == null) {
				writer.nullValue();
				return;
			}
			writer.value(value);
			return;
		}
	}

	public static class StringTypeAdapterFactory<T> implements TypeAdapterFactory {
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			if (type.getRawType() == String.class) {
				return (TypeAdapter<T>) new StringTypeAdapter();
			} else {
				// Returning null tells Gson this factory does not handle the type, so Gson tries
				// its other factories.
				return null;
			}
		}
	}

}

/*
 * Fetches search-term suggestions for a typed query from Google's suggest service and hands them
 * to a search fragment's listener. A single shared instance, created lazily, issues a GET through
 * the app-wide Volley queue. The XML reply is converted to JSON and normalised so that zero, one
 * or many suggestions all become an array, and each suggestion's data text is collected. The
 * collected list is a field reused across requests, so each reply replaces the previous contents
 * before the listener is called.
 */
package com.pelsavio.drtube.youtube.util;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelsavio.drtube.Global;
import com.pelsavio.drtube.activity.fragment.YoutubeSearchFragment;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeAutocompleteManager {

	public static final String TAG = YoutubeAutocompleteManager.class.getSimpleName();
	private static YoutubeAutocompleteManager sInstance;
	/**
	 * Cleared and refilled on each successful reply, and listeners receive this same list object.
	 */
	private ArrayList<String> mSuggestions = new ArrayList<String>();

	public static YoutubeAutocompleteManager getInstance() {
		if (sInstance == null) {
			sInstance = new YoutubeAutocompleteManager();
		}
		return sInstance;
	}

	public JSONObject getSuggestion(String query, final YoutubeSearchFragment.OnAutoCompleteListener onAutoCompleteListener) {
		// Empty queries send no request.
		if (query.length() == 0) {
			return null;
		}

		// The query is URL-encoded so spaces and symbols survive in the query string.
		String url = "http://suggestqueries.google.com/complete/search?q=" + Uri.encode(query) + "&client=toolbar";

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject obj = toJson(response);
						try {
							// No suggestion leaves toplevel as empty text: read as an empty list.
							JSONObject topLevel = "".equals(obj.opt("toplevel"))
									? new JSONObject().put("CompleteSuggestion", new JSONArray()) : obj.getJSONObject("toplevel");
							JSONArray suggestions = topLevel.optJSONArray("CompleteSuggestion");
							// A single suggestion comes as an object, not as a list.
							if (suggestions == null) suggestions = new JSONArray().put(topLevel.getJSONObject("CompleteSuggestion"));
							mSuggestions.clear();

							for (int i = 0; i < suggestions.length(); i++) {
								String suggestion = ((JSONObject) suggestions
										.get(i))
										.getJSONObject("suggestion").getString("data");
								mSuggestions.add(suggestion);
							}
							// A JSONException before this line skips the callback and only prints
							// the trace.
							onAutoCompleteListener.onAutoComplete(mSuggestions);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged, and the listener is not called.
						Log.d(TAG, "onErrorResponse: error=" + error);
					}
				}
		);
		// Add the request to the Volley queue.
		Global.mVolleyQueue.add(stringRequest);

		// Results arrive only through the listener, and this always returns null.
		return null;
	}

	public static JSONObject toJson(String xml) {
		XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();
		// convert to a JSONObject
		JSONObject jsonObject = xmlToJson.toJson();
		xmlToJson.toString();
		xmlToJson.toFormattedString();
		return jsonObject;
	}

}

/*
 * Parses the "data" array of picture questions into PictureItemInfo objects. Each question's image
 * field is split into up to three full image URLs plus a count. Per-entry values pass through
 * static fields, so this state is held between entries and between calls, and concurrent calls
 * share it.
 */
package com.ixtebex.alat.json;

import android.util.Log;

import com.ixtebex.alat.info.PictureItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureAskListJson {

	/**
	 * Static scratch values for the entry being parsed; they are reset or overwritten per entry,
	 * not per call.
	 */
	static String qt_url1 = null;
	static String qt_url2 = null;
	static String qt_id;
	static String qt_url;
	static String qt_content;
	static String qt_time;
	static String username;
	static int imgnum;
	private static PictureItemInfo t;

	/**
	 * Base prefixed to every image path found.
	 */
	private final static String IMGURL = "http://192.168.31.169:8080/agriculturehelper/";

	public static void getQuestions(String result, List<PictureItemInfo> list,
			int mCurrentPage) {
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Starts at index mCurrentPage, so earlier entries are skipped.
			for (int i = mCurrentPage; i < jsonArray.length(); i++) {
				Log.i("devtag", jsonArray.getJSONObject(i).toString());
				t = new PictureItemInfo();
				// Clearing the URLs first stops a previous entry's images from carrying into an
				// entry with fewer images.
				qt_url1 = null;
				qt_url2 = null;
				qt_url = null;
				JSONObject jo = jsonArray.getJSONObject(i);
				if (jo.has("qt_id")) {
					qt_id = jo.getString("qt_id");
				} else {
					qt_id = "";
					imgnum = 0;
				}
				if (jo.has("qa_url")) {
					// qa_url holds up to three comma-separated image paths
					if (jo.getString("qa_url").indexOf(",") > 0) {
						String[] array = jo.getString("qa_url").split(",");
						switch (array.length) {
						case 3:
							qt_url = jo.getString("qa_url").split(",")[0];
							qt_url1 = jo.getString("qa_url").split(",")[1];
							qt_url2 = jo.getString("qa_url").split(",")[2];
							imgnum = 3;
							break;
						case 2:
							qt_url = jo.getString("qa_url").split(",")[0];
							qt_url1 = jo.getString("qa_url").split(",")[1];
							imgnum = 2;
							break;
						// split drops trailing empty parts, so "a.jpg," yields one part and ends
						// up here, as do four or more parts. In these cases no URL is set.
						default:
							;

						}

					}else {
						qt_url = jo.getString("qa_url");
						imgnum = 1;
						}
					
				} else {
					qt_url = null;
					imgnum = 0;
					
				}
				if (jo.has("qt_content")) {
					qt_content = jo.getString("qt_content");
				} else {
					qt_content = "";
				}
				if (jo.has("qt_time")) {
					qt_time = jo.getString("qt_time");
				} else {
					qt_time = "";
				}
				if (jo.has("username")) {
					username = jo.getString("username");
				} else {
					username = "";
				}
				if (jo.has("qt_time")) {
					qt_time = jo.getString("qt_time");
				}
				// When user_id is present, it replaces username as the displayed name.
				if (jo.has("user_id")) {
					username = jo.getString("user_id");
				}
				
				t.setQt_id(qt_id);
				t.setContent(qt_content);
				t.setTime(qt_time);
				t.setName(username);
				Log.i("devtag",qt_url+" : "+qt_url1+" :  : "+qt_url2);
				// Only URLs that were found get the base prefix; for missing ones, the image
				// setters are never called.
				if (qt_url != null) {
					t.setImg(IMGURL + qt_url);
				}
				if (qt_url1 != null) {

					t.setImg1(IMGURL + qt_url1);
				}
				if (qt_url2 != null) {
					t.setImg2(IMGURL + qt_url2);
				}
				t.setImgnums(imgnum);
				list.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}

/*
 * Helpers for reading org.json values. A Parser subclass turns one JSONObject into a T, and its
 * ToArray and ToDictionary apply that to every object in a JSONArray. The static methods turn
 * arrays into int arrays and a string into a Date.
 */
package jp.brilavia.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public abstract static class Parser<T> {

		public Parser() {
		}

		public abstract T Parse(JSONObject value) throws JSONException;

		public static int[] GetIntArray(JSONObject obj, String key) throws JSONException {
			JSONArray arrayInt = obj.getJSONArray(key);
			int[] result = new int[arrayInt.length()];
			for (int index = 0; index < result.length; index++)
				result[index] = arrayInt.getInt(index);
			return result;
		}

		/**
		 * 未使用の領域を、offsetを指定して抜かす
		 * @param obj
		 * @param key
		 * @param offset
		 * @return
		 * @throws JSONException
		 */
		public static int[] GetIntArray(JSONObject obj, String key, int offset) throws JSONException {
			JSONArray arrayInt = obj.getJSONArray(key);
			// The first offset slots stay zero and the values follow: for [7,8,9] with offset 2
			// the result is {0,0,7,8,9}.
			int[] result = new int[arrayInt.length() + offset];
			for (int index = 0; index < result.length - offset; index++)
				result[index + offset] = arrayInt.getInt(index);
			return result;
		}

		public List<T> ToArray(JSONArray array) throws JSONException {
			List<T> result = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++)
				result.add(Parse(array.getJSONObject(i)));
			return result;
		}

		public Hashtable<String, T> ToDictionary(JSONArray array,
				String keyName) throws JSONException {
			Hashtable<String, T> result = new Hashtable<String, T>(array
					.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Every element must hold keyName as a string. A later element with the same key
				// replaces the earlier one.
				String key = obj.getString(keyName);
				T val = Parse(obj);
				result.put(key, val);
			}
			return result;
		}
	}

	public static int[] ToIntArray(JSONArray arrayColRate) throws JSONException {
		final int[] result = new int[arrayColRate.length()];
		for (int i = 0; i < result.length; i++)
			result[i] = arrayColRate.getInt(i);
		return result;
	}

	// 先頭6文字と末尾3文字を除いた部分をミリ秒として解釈する
	public static Date ParseDate(String jsonDate) {
		// For a string of length 20 the characters at positions 6 to 16 are parsed. A non-numeric
		// middle throws NumberFormatException.
		return new Date(Long.parseLong(jsonDate.substring(6, jsonDate.length()-3)));
	}
}

/*
 * Turns a HashMap tree into a JSON string. Nested HashMaps become JSONObjects and ArrayLists
 * become JSONArrays, both built by mutual recursion between getJSONObject and getJSONArray.
 * Primitive and String arrays found as map values are boxed into lists first.
 */
package com.talribex.bodhirun.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hashon
{
	public Hashon()
	{
		
	}
	//convert hashMap to json string
	public String fromHashMap(HashMap<String,Object> hashmap){
	
		// Any Throwable, including a StackOverflowError from a map that contains itself, leaves
		// this empty string as the result.
		String jsonString = "";
		try {
			JSONObject jObject = getJSONObject(hashmap);
			jsonString = jObject.toString();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return jsonString;
	}
	
	@SuppressWarnings("unchecked")
	private JSONObject getJSONObject(HashMap<String, Object> hashmap) throws JSONException {
		JSONObject jObject = new JSONObject();
		// Key order in the output follows HashMap iteration order, not insertion order.
		for (Map.Entry<String, Object> entry : hashmap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof HashMap) {
				value = getJSONObject((HashMap<String, Object>) value);
			} else if (value instanceof ArrayList) {
				value = getJSONArray((ArrayList<Object>) value);
			} else if(isBasicArray(value)) {
				// isBasicArray has already matched one of arrayToList's branches, so the list
				// passed here is never null. For example, int[]{1,2} becomes the list [1, 2] and
				// then the JSON array [1,2].
				value = getJSONArray(arrayToList(value));
			}
			jObject.put(entry.getKey(), value);
		}
		return jObject;
	}
	
	private boolean isBasicArray(Object obj) {
		return obj instanceof byte[]
		    || obj instanceof short[]
            || obj instanceof int[]
            || obj instanceof long[]
            || obj instanceof float[]
            || obj instanceof double[]
            || obj instanceof char[]
            || obj instanceof boolean[]
            || obj instanceof String[];
	}
	
	private ArrayList<Object> arrayToList(Object obj) {
		// Stays null for any type not listed in isBasicArray.
		ArrayList<Object> tmp = null;
		if (obj instanceof byte[]) {
			tmp = new ArrayList<Object>();
			for (byte n : (byte[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof short[]) {
			tmp = new ArrayList<Object>();
			for (short n : (short[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof int[]) {
			tmp = new ArrayList<Object>();
			for (int n : (int[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof long[]) {
			tmp = new ArrayList<Object>();
			for (long n : (long[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof float[]) {
			tmp = new ArrayList<Object>();
			for (float n : (float[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof double[]) {
			tmp = new ArrayList<Object>();
			for (double n : (double[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof char[]) {
			tmp = new ArrayList<Object>();
			for (char n : (char[]) obj) {
				// Each char is boxed to a Character before it is added.
				tmp.add(n);
			}
		} else if (obj instanceof boolean[]) {
			tmp = new ArrayList<Object>();
			for (boolean n : (boolean[]) obj) {
				tmp.add(n);
			}
		} else if (obj instanceof String[]) {
			tmp = new ArrayList<Object>();
			for (String n : (String[]) obj) {
				tmp.add(n);
			}
		}
		return tmp;
	}
	
	@SuppressWarnings("unchecked")
	public JSONArray getJSONArray(ArrayList<Object> arraylist)
			throws JSONException {
		JSONArray jArray = new JSONArray();
		for (Iterator<Object> iterator = arraylist.iterator(); iterator
				.hasNext();) {
			Object value = iterator.next();
			// Only HashMap and ArrayList elements are converted; every other element goes into the
			// array unchanged.
			if (value instanceof HashMap) {
				value = getJSONObject((HashMap<String, Object>) value);
			} else if (value instanceof ArrayList) {
				value = getJSONArray((ArrayList<Object>) value);
			}
			jArray.put(value);
		}
		return jArray;
	}
}

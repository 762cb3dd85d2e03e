package com.melrenor.sdk.android.promo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractJSONObject {
	/**
	 * Takes every field of the concrete object, inherited ones included, and returns a JSONObject
	 * containing all the fields of the object in JSON format.
	 * @return a JSONObject containing all the fields of the concrete object
	 */
	public final JSONObject toJSON() {
		
		// The fields of the concrete class and of its superclasses below this one are written, so
		// an AndroidOS writes the name and version it keeps in OS. The order of the returned fields
		// is unspecified, so key order in the JSON can vary.
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = this.getClass(); c != AbstractJSONObject.class; c = c.getSuperclass())
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		JSONObject json = new JSONObject();
		
		try {
			for (Field f : fields) { // iterate over all definitions
				f.setAccessible(true);
				
				// if its static field then skip and go on with next one
				if(Modifier.isStatic(f.getModifiers()))
					continue;
				
				Object value = f.get(this);
				// further JSONObject
				if(value instanceof AbstractJSONObject) {
					AbstractJSONObject obj = (AbstractJSONObject) value;
					json.put(f.getName(), obj.toJSON());
				} else if(value instanceof List<?>) { // List
					JSONArray array = new JSONArray();
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) value;
					for(Object o : list)
						array.put(o);
					// An empty list is left out entirely rather than written as an empty array.
					// List elements are put as is, without calling toJSON on them.
					if(array.length() > 0)
						json.put(f.getName(), array);
				} else if(value instanceof Date) { // java.util.Date
					Date date = (Date) value;
					// Dates are written as milliseconds since the epoch; for example, one second
					// after the epoch becomes 1000.
					json.put(f.getName(), date.getTime());
				} else if(value instanceof PromoSize) { // PromoSize
					PromoSize size = (PromoSize) value;
					JSONObject sizejson = new JSONObject();
					sizejson.put("width", size.getWidth());
					sizejson.put("height", size.getHeight());
					json.put(f.getName(), sizejson);
				} else { // everything else is put as is
					// Null fields are skipped, so the key is absent rather than JSON null.
					if(value != null)
						json.put(f.getName(), value);
				}
				f.setAccessible(false);
			}
		} catch(IllegalArgumentException ignore) {
			ignore.printStackTrace();
		} catch(IllegalAccessException ignore) {
			ignore.printStackTrace();
		} catch(JSONException ignore) {
			ignore.printStackTrace();
		}
		return json;
	}
}

package com.melrenor.sdk.android.promo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Used to hold references to objects downloaded from the server. Any map
 * entries that are added must have the given unique uuid key that
 * represents that carrier. This class has methods to remove and get
 * carrier objects.
 *
 */
class MelrenorCarrier {
	
	/** A map of all cached items */
	static final Map<String, Object> refs = new HashMap<String, Object>();

	/**
	 * Removes all objects whose key contains the specified universally
	 * unique identifier. This method is synchronized.
	 *  
	 * @param uuid the name of the carrier
	 */
	static synchronized void removeAll(String uuid) {
		Set<String> keys = refs.keySet();
		// Removing from a copy avoids a ConcurrentModificationException while iterating the keys
		// of refs itself.
		Map<String, Object> copy = new HashMap<String, Object>(refs);
		for(String key : keys) {
			// Matching is by substring, so uuid "ab" also removes a key such as "xaby".
			if(key.contains(uuid))
				copy.remove(key);
		}
		refs.clear();
		refs.putAll(copy);
	}
	
	/**
	 * Gets all the objects held for the specified universal unique identifier.
	 * @param uuid the carrier's name
	 * @return a map of all the objects whose key contains the identifier
	 */
	static Map<String, Object> getRefs(String uuid) {
		// A new map is returned, so adding to or removing from it leaves refs unchanged.
		Map<String, Object> subRefs = new HashMap<String, Object>();
		
		Set<String> keys = refs.keySet();
		for(String key : keys) {
			if(key.contains(uuid))
				subRefs.put(key, refs.get(key));
		}
		
		return subRefs;
	}
}

package com.talvorio.util;

import java.util.HashMap;
import java.util.Map;

/** Stopwatches keyed by any object. */
public class Time {
	private static final Map<Object, Long> STARTS = new HashMap<Object, Long>();

	public static synchronized void start(Object key) {
		STARTS.put(key, System.currentTimeMillis());
	}

	/** Milliseconds since start(key); forgets the key. */
	public static synchronized long stop(Object key) {
		return System.currentTimeMillis() - STARTS.remove(key);
	}
}

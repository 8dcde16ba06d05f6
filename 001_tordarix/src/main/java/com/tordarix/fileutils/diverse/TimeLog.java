/*
 * Sums elapsed milliseconds per section key and reports them in the order in which each key first
 * stopped.
 */
package com.tordarix.fileutils.diverse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times named sections; a section that runs many times adds up. When the section that was started
 * first stops, each section's total is printed.
 */
public class TimeLog {
	private Map<String, Long> mapStart = new HashMap<String, Long>();
	private Map<String, Long> mapTotal = new LinkedHashMap<String, Long>();
	private String first;

	public void start(String key) {
		if (first == null) {
			first = key;
		}
		mapStart.put(key, System.currentTimeMillis());
	}

	public void stop(String key) {
		// Each stop needs a matching earlier start; a second start before the stop overwrites the
		// start time.
		long time = System.currentTimeMillis() - mapStart.remove(key);
		Long total = mapTotal.get(key);
		mapTotal.put(key, total == null ? time : total + time);
		// Totals are never reset, so each later stop of the first key prints the running sums
		// again.
		if (key.equals(first)) {
			for (Map.Entry<String, Long> entry : mapTotal.entrySet()) {
				System.out.println(entry.getKey() + ": " + entry.getValue() + " ms");
			}
		}
	}
}

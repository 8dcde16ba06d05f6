/*
 * Null-tolerant string checks: isEmpty treats null as empty.
 */
package com.tordarix.fileutils.diverse;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}

/*
 * Holds the shared program name, version and site information used by the window title and the
 * About tab.
 */
package com.tordarix.dua;

import com.tordarix.prog.ProgInfo;

public class DUAConst {
	public static final ProgInfo progInfo = new ProgInfo("Disk Usage Analyzer Free", "1.0", "http://progsite.example?from=dua");
}

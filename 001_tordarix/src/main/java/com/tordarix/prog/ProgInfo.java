/*
 * Holds a program's name, version and site address, set once in the constructor; getFullName joins
 * name and version with a space, e.g. "Tool" and "1.2" give "Tool 1.2".
 */
package com.tordarix.prog;

public class ProgInfo {

	private String name, version, siteUrl;

	public ProgInfo(String name, String version, String siteUrl) {
		super();
		this.name = name;
		this.version = version;
		this.siteUrl = siteUrl;
	}

	public String getFullName() {
		return (name + " " + version);
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

}

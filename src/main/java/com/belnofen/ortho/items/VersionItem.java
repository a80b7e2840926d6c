/*
 * Pairs a section name with its version value, both fixed at construction and read back through
 * the getters.
 */
package com.belnofen.ortho.items;

/**
 * A row of the version table: a section name and the version stamp the server last sent for it.
 */
public class VersionItem {
	private String name = "", value = "";

	public VersionItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

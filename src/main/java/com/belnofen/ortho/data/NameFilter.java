/*
 * Filters directory listings down to the names that begin with one fixed prefix.
 */
package com.belnofen.ortho.data;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that start with the given prefix, e.g. "logo_mo" accepts "logo_mo.png".
 */
public class NameFilter implements FilenameFilter {
	private String prefix;

	public NameFilter(String prefix) {
		this.prefix = prefix;
	}

	public boolean accept(File dir, String name) {
		// Case-sensitive, and anything after the prefix is accepted, extension included.
		return name.startsWith(prefix);
	}
}

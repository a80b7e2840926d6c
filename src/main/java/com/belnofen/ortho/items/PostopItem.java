/*
 * Exposes an entry's name, which is assigned only in its declaration.
 */
package com.belnofen.ortho.items;

/**
 * A post-op instruction entry, shown by its name.
 */
public class PostopItem {
	private String name = "";

	public String getName() {
		return name;
	}
}

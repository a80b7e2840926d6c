/*
 * Pairs a name string with a value string, both fixed at construction.
 */
package com.belnofen.ortho.items;

/**
 * A label and its value, e.g. ("Hours", the client's hours).
 */
public class Item {
	private String name = "", value = "";

	public Item(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

/*
 * Exposes a provider's name, city and distance through getters. The class assigns them only in
 * their declarations.
 */
package com.belnofen.ortho.items;

/**
 * An out-of-area provider. A negative distance (the default) means the distance is unknown.
 */
public class OutcareProviderItem {
	private String name = "", city = "";
	private double distance = -1;

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public double getDistance() {
		return distance;
	}
}

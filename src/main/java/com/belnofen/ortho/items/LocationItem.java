/*
 * Holds one office's row values, all set at construction, of which only the id and the name can be
 * read back.
 */
package com.belnofen.ortho.items;

/**
 * A practice office (location table row). Every value is set once by the constructor.
 */
public class LocationItem {
	private int locationID = 0;
	/**
	 * The constructor always overwrites these "" defaults, so a null argument is kept as null.
	 */
	private String name = "", address = "", city = "", state = "", zip = "", content = "", fileExt = "";

	/**
	 * Arguments follow the ClientDB projection: location_id, name, address, city, state, zip,
	 * content, file_ext.
	 */
	public LocationItem(int locationID, String name, String address, String city, String state, String zip,
			String content, String fileExt) {
		this.locationID = locationID;
		this.name = name;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.content = content;
		this.fileExt = fileExt;
	}

	public int getLocationID() {
		return locationID;
	}

	public String getName() {
		return name;
	}
}

package com.belnofen.ortho.items;

/**
 *   Information that is common to all clients for the Android app. Does not contain
 *   clients' user specific account information.
 */
public class ClientItem {
	// client id will correspond with the content db's client table
	private int clientID = 0;
	/**
	 * All strings default to "" and ints to 0. Fields that a constructor leaves out therefore read
	 * as empty, not null.
	 */
	private String name = "", supportEmail = "", emergencyEmail = "",
			aptEmail="", emergencyPhone = "", emergencySms = "";
	private String companyName = "", address = "", city = "", state = "",
			zip = "";
	private String website = "";
	private int updateInterval = 0;
	private String fileExt = "";
	private String hours = ""; // hours of operation
	private String supportPhone = "";
	private String displayName = ""; // display name
	private int typeID = 0; // type of client
	private String newsLetter = ""; // newsletter file name
	
	/**
	 * Sets only the ID; every other getter returns "" or 0.
	 */
	public ClientItem(int id){
		clientID = id;
	}
	
	/**
	 * Constructor with the minimum client information
	 * @param clientID 
	 * @param clientName
	 * @param clientAddress
	 * @param clientCity
	 * @param clientState
	 * @param clientZip
	 * @param fileExt
	 */
	public ClientItem(int clientID, String clientName, String clientAddress,
			String clientCity, String clientState, String clientZip, String fileExt) {
		super();
		this.clientID = clientID;
		name = clientName;
		address = clientAddress;
		city = clientCity;
		zip = clientZip;
		state = clientState;
		this.fileExt = fileExt;
	}

	/**
	 * Arguments map one-to-one, in the same order, onto the fields declared above. Adjacent String
	 * parameters are easy to transpose.
	 */
	public ClientItem(int clientID, String clientName, String supportEmail,
			String emergencyEmail, String aptEmail, String emergencyPhone,
			String emergencySms, String companyName, String address,
			String city, String state, String zip, String website,
			int updateInterval, String fileExt, String hours,
			String supportPhone, String displayName, int typeID,
			String newsLetter) {
		super();
		this.clientID = clientID;
		name = clientName;
		this.supportEmail = supportEmail;
		this.emergencyEmail = emergencyEmail;
		this.aptEmail = aptEmail;
		this.emergencyPhone = emergencyPhone;
		this.emergencySms = emergencySms;
		this.companyName = companyName;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.website = website;
		this.updateInterval = updateInterval;
		this.fileExt = fileExt;
		this.hours = hours;
		this.supportPhone = supportPhone;
		this.displayName = displayName;
		this.typeID = typeID;
		this.newsLetter = newsLetter;
	}

	/**
	 * @return the clientID
	 */
	public int getClientID() {
		return clientID;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the supportEmail
	 */
	public String getSupportEmail() {
		return supportEmail;
	}

	/**
	 * @return the emergencyEmail
	 */
	public String getEmergencyEmail() {
		return emergencyEmail;
	}
	
	/**
	 * Returns aptEmail; there is no other accessor for it.
	 */
	public String getAppointmentEmail(){
		return aptEmail;
	}

	/**
	 * @return the emergencyPhone
	 */
	public String getEmergencyPhone() {
		return emergencyPhone;
	}

	/**
	 * @return the emergencySms
	 */
	public String getEmergencySms() {
		return emergencySms;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the zip
	 */
	public String getZip() {
		return zip;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @return the updateInterval
	 */
	public int getUpdateInterval() {
		return updateInterval;
	}

	/**
	 * @return the fileExt
	 */
	public String getFileExt() {
		return fileExt;
	}

	/**
	 * @return the hours
	 */
	public String getHours() {
		return hours;
	}

	/**
	 * @return the supportPhone
	 */
	public String getSupportPhone() {
		return supportPhone;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the typeID
	 */
	public int getTypeID() {
		return typeID;
	}

	/**
	 * @return the newsLetter
	 */
	public String getNewsLetter() {
		return newsLetter;
	}

}

/*
 * Carries one contact's details for display. It is filled either from a full contact row or from a
 * name, phone and email alone.
 */
package com.belnofen.ortho.items;

/**
 * A practice contact (contact table row) or a phone-book match. Fields the constructor leaves out
 * read as "" or 0; hours has no column and always reads "".
 */
public class ContactItem {
	private int contactID = 0;
	private String name = "", title = "", phone = "", email = "", content = "", fileExt = "", hours = "";

	/**
	 * Arguments follow the ContactDB projection: contact_id, name, title, phone, email, content,
	 * file_ext.
	 */
	public ContactItem(int contactID, String name, String title, String phone, String email, String content,
			String fileExt) {
		this.contactID = contactID;
		this.name = name;
		this.title = title;
		this.phone = phone;
		this.email = email;
		this.content = content;
		this.fileExt = fileExt;
	}

	/**
	 * For a phone-book match: contactID stays 0, and title, content and fileExt keep their ""
	 * defaults. Null arguments are stored as given.
	 */
	public ContactItem(String name, String phone, String email) {
		this.name = name;
		this.phone = phone;
		this.email = email;
	}

	public int getContactID() {
		return contactID;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getContent() {
		return content;
	}

	public String getHours() {
		return hours;
	}
}

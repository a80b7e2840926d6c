/*
 * Holds an e-mail template's subject and body, set once by the constructor and read back through
 * the getters.
 */
package com.belnofen.ortho.items;

/**
 * An e-mail template (email table row): its subject and body.
 */
public class EmailItem {
	private String subject = "", body = "";

	public EmailItem(String subject, String body) {
		this.subject = subject;
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}

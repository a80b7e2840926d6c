/*
 * Cuts a text into SMS parts by character count alone: the slice length is picked once from the
 * whole text's length, then the text is sliced at that fixed width.
 */
package com.belnofen.ortho;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's part: Android splits a text into SMS parts (160 characters, or 153 each when it
 * takes several); Robolectric's telephony says SMS is not supported. The sending is recorded by
 * Robolectric's own shadow.
 */
@Implements(SmsManager.class)
public class ShadowSmsParts extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// For example, a 320-character text gets size 153 and gives parts of 153, 153 and 14
		// characters, while one of exactly 160 stays a single part.
		int size = text.length() <= 160 ? 160 : 153;
		// An empty text skips the loop and returns an empty list, not one empty part.
		for (int i = 0; i < text.length(); i += size) {
			parts.add(text.substring(i, Math.min(text.length(), i + size)));
		}
		return parts;
	}
}

/*
 * Builds a fixed list of seven status strings on first use and caches it.
 */
package com.sydalia.ui.theme;

import java.util.ArrayList;

public class ConnectionStatusList {

	static ArrayList<String> statusTexts;

	public static ArrayList<String> getStatusTexts() {
		if (statusTexts == null) {
			// Positions 4 to 6 repeat "Connected". Every caller gets this same list, so changes
			// made through it are seen by later callers.
			statusTexts = new ArrayList<String>();
			statusTexts.add("Connected");
			statusTexts.add("Disconnected");
			statusTexts.add("Connecting...");
			statusTexts.add("Tearing down...");
			statusTexts.add("Connected");
			statusTexts.add("Connected");
			statusTexts.add("Connected");
		}
		return statusTexts;
	}
}

/*
 * Turns an XML response into WdsEntry records appended to the caller's list. parse pulls the next
 * mac, rate and comment from one shared holder and stops at the first mac that is null or "-".
 */
package com.zennora.set.advance;

import android.util.Log;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResponseHolder;

import java.util.ArrayList;
import java.util.Locale;

public class WdsEntry {
	String mac = "";
	String rate = "";
	String comment = "";
	private static boolean isValid( String str ){
		if( str == null ) return false;
		if( str.equals("-") ) return false;
		return true;
	}
	public static void parse( ArrayList<WdsEntry> entries, String xml ){
		ResponseHolder rh = new ResponseHolder();
		rh.text = xml;
		
		while( true ){
			String mac = UiUtils.extractBetween(rh, "<mac>", "</mac>");
			if( isValid(mac) == false )
				break;
			WdsEntry entry = new WdsEntry();
			// Colons become dashes and letters upper-cased, e.g. "aa:bb:cc:dd:ee:ff" becomes
			// "AA-BB-CC-DD-EE-FF".
			mac = mac.replace(":", "-").toUpperCase(Locale.getDefault());
			entry.mac = mac;
			String rate = UiUtils.extractBetween(rh, "<rate>", "</rate>");
			// A missing rate or comment is stored as "", so an entry is still added.
			if( rate == null ) rate = "";
			entry.rate = rate;
			String comment = UiUtils.extractBetween(rh, "<comment>", "</comment>");
			if( comment == null ) comment = "";
Log.d("ADDC", "comment="+comment);
			entry.comment = comment;
			entries.add(entry);
		} // end of while
		
	} // end of parse
}

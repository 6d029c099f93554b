/*
 * Parses scan results into WifiScanEntry records appended to the caller's list. Each loop reads
 * ssid, mac, ch and sig in that order from one holder. A null or "-" value in any of them ends the
 * whole parse, and the entry being built is dropped.
 */
package com.zennora.set.advance;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResponseHolder;

import java.util.ArrayList;

public class WifiScanEntry{

	public String ssid = "";
	public String mac = "";
	public String channel = "";
	public String signal = "";

	private static boolean isValid( String str ){
		if( str == null ) return false;
		if( str.equals("-") ) return false;
		return true;
	}
	
	public static void parse( ArrayList<WifiScanEntry> entries, String xml ){
		ResponseHolder rh = new ResponseHolder();
		rh.text = xml;
		

		while( true ){
			String ssid = UiUtils.extractBetween(rh, "<ssid>", "</ssid>");
			if( isValid(ssid) == false )
				break;
			WifiScanEntry entry = new WifiScanEntry();
			entry.ssid = ssid;
			
			String mac = UiUtils.extractBetween(rh, "<mac>", "</mac>");
			if( isValid(mac) == false )
				break;
			mac = UiUtils.normalizeMac(mac);
			entry.mac = mac;

			String channel = UiUtils.extractBetween(rh, "<ch>", "</ch>");
			if( isValid(channel) == false )
				break;
			entry.channel = channel;
			
			String signal = UiUtils.extractBetween(rh, "<sig>", "</sig>");
			if( isValid(signal) == false )
				break;
			entry.signal = signal;
			
			entries.add(entry);
		} // end of while
	} // end of parse
}

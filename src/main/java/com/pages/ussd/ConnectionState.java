/*
 * Wraps one integer state; isStateAllowed returns true only for states 0, 2 and 3, and false for a
 * null argument.
 */
package com.pages.ussd;

public class ConnectionState {

	public int state;
	
	public static final boolean isStateAllowed(ConnectionState aState){
		if(aState == null){
			return false;
		}
		
		return aState.state == 0 || aState.state == 2 || aState.state == 3;
	}
}

/*
 * Single-method callback for objects that can be told to update themselves.
 */
package com.sydalia.ui.Main;

public interface Refreshable {
	public void update();
}

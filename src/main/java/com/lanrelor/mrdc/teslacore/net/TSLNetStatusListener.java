/*
 * Listener told when network availability changes, along with a type string.
 */
package com.lanrelor.mrdc.teslacore.net;

public interface TSLNetStatusListener {
	void onStatusChange(boolean isAvailable, String type);
}

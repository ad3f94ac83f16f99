/*
 * Callback that hands a received chat message to the implementer as a raw string.
 */
package com.fenrotix.chaxter.framework;

public interface ChatMessageReceiveListener {
	public void onChatMessageReceive(String strMessage);
}

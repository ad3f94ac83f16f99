/*
 * Wraps one listener given at construction; each calledFromMain call hands its string straight to
 * that listener's onChatMessageReceive.
 */
package com.fenrotix.chaxter;

import com.fenrotix.chaxter.framework.ChatMessageReceiveListener;

/**
 * Forwards messages to a chat message listener.
 */
public class Worker {

	ChatMessageReceiveListener cListener;

	public Worker(ChatMessageReceiveListener cListener) {

		this.cListener = cListener;
	}

	public void calledFromMain(String message) {
		cListener.onChatMessageReceive(message);
	}

}

package com.fenrotix.chaxter.framework;

/**
 * Message of a meme post or comment. It is sent to the server as Gson JSON and read back the
 * same way, so the field names are the stored JSON keys and must not change.
 */
public class Meme {
	private String message;
	private String memeText;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMemeText(String memeText) {
		this.memeText = memeText;
	}
}

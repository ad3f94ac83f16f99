package com.fenrotix.chaxter.framework;

/**
 * One sticker: id (also the image file name without ".png") and name.
 */
public class Sticker {
	private String id;
	private String nm;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}
}

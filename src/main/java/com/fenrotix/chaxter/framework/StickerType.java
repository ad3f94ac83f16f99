package com.fenrotix.chaxter.framework;

/**
 * One sticker category row. StickersXml holds the category's stickers as XML.
 */
public class StickerType {
	private String ID;
	private String Value;
	private String Description;
	private String StickersXml;

	public void setID(String iD) {
		ID = iD;
	}

	public void setValue(String value) {
		Value = value;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getStickersXml() {
		return StickersXml;
	}

	public void setStickersXml(String stickersXml) {
		StickersXml = stickersXml;
	}
}

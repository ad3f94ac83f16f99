package com.fenrotix.chaxter.framework;

/**
 * One interest. Lists of these are stored as Gson JSON in preferences and extras, so the field
 * names are the JSON keys and must stay as they are.
 */
public class Interest {
	private String ID;
	private String Name;
	private String FromAge;
	private String UptoAge;
	private boolean selected;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setFromAge(String fromAge) {
		FromAge = fromAge;
	}

	public void setUptoAge(String uptoAge) {
		UptoAge = uptoAge;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

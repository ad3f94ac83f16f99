package com.fenrotix.chaxter.framework;

/**
 * One user in a "liked by" list. Imageid already carries its file extension.
 */
public class LikeUsers {
	private String Fullname;
	private String Imageid;
	private String UserID;

	public String getFullname() {
		return Fullname;
	}

	public void setFullname(String fullname) {
		Fullname = fullname;
	}

	public String getImageid() {
		return Imageid;
	}

	public void setImageid(String imageid) {
		Imageid = imageid;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}
}

package com.fenrotix.chaxter.framework;

/**
 * One comment on an event. The parser sets ID twice (comment id, then user id), so ID ends up
 * holding the commenting user's id.
 */
public class EventComment {
	private String ID;
	private String Comment;
	private String CreatedBy;
	private String UserImageID;
	private String TimeStamp;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}

	public String getUserImageID() {
		return UserImageID;
	}

	public void setUserImageID(String userImageID) {
		UserImageID = userImageID;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
}

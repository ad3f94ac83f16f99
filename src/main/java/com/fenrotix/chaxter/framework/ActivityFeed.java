/*
 * Holds the fields of one activity-feed entry as plain values, each with a getter and setter and
 * no other logic. Apart from the Applaud flag and the attached Meme, every field is a String,
 * including counts, dates and times, so callers parse them as needed. Unset fields stay null, and
 * Applaud stays false.
 */
package com.fenrotix.chaxter.framework;

public class ActivityFeed {
	private String ID;	
	private String Name;
	private String CreatedBy;
	private String CreatedByName;
	/**
	 * Dates and times are kept as given, with no parsing or format check here.
	 */
	private String CreatedDateTime;	
	private String ActivityFeedType;
	private String Message;
	private String Uploadtype;
	private String Filename;
	private String EventImageID;
	private String ImageID;
	/**
	 * Raw XML text; nothing in this class parses or checks it.
	 */
	private String InterestsXML;
	private String EventStartTime;
	private String EventEndTime;
	private String Location;
	/**
	 * Counts here and in TotalComments and TotalApplauds are text, so a numeric read must handle
	 * null or non-numeric values.
	 */
	private String TotalAttending;	
	/**
	 * Null until setmMeme is called; only the reference is stored.
	 */
	private Meme mMeme;	
	private String PhotoName;
	private String TotalComments;
	private String TotalApplauds;	
	/**
	 * A primitive, so it reads false until it is set.
	 */
	private boolean Applaud;
	private String EventDateStamp;
	/**
	 * Held as one string; this class does not split or join the names.
	 */
	private String FriendNames;
	/**
	 * Held separately from EventStartTime and EventEndTime; this class does not keep the two in
	 * step.
	 */
	private String StartMMDD;
	private String EndMMDD;	
	
	public String getStartMMDD() {
		return StartMMDD;
	}
	public void setStartMMDD(String startMMDD) {
		StartMMDD = startMMDD;
	}
	public String getEndMMDD() {
		return EndMMDD;
	}
	public void setEndMMDD(String endMMDD) {
		EndMMDD = endMMDD;
	}
	public String getFriendNames() {
		return FriendNames;
	}
	public void setFriendNames(String friendNames) {
		FriendNames = friendNames;
	}
	public String getCreatedBy() {
		return CreatedBy;
	}
	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}
	public String getEventImageID() {
		return EventImageID;
	}
	public void setEventImageID(String eventImageID) {
		EventImageID = eventImageID;
	}
	
	public boolean isApplaud() {
		return Applaud;
	}
	public void setApplaud(boolean applaud) {
		Applaud = applaud;
	}
	public String getTotalApplauds() {
		return TotalApplauds;
	}
	public void setTotalApplauds(String totalApplauds) {
		TotalApplauds = totalApplauds;
	}
	public String getTotalComments() {
		return TotalComments;
	}
	public void setTotalComments(String totalComments) {
		TotalComments = totalComments;
	}	
	public String getPhotoName() {
		return PhotoName;
	}
	public void setPhotoName(String photoName) {
		PhotoName = photoName;
	}
	public Meme getmMeme() {
		return mMeme;
	}
	public void setmMeme(Meme mMeme) {
		// Stores the given Meme reference as it is; null is accepted.
		this.mMeme = mMeme;
	}
	public String getTotalAttending() {
		return TotalAttending;
	}
	public void setTotalAttending(String totalAttending) {
		TotalAttending = totalAttending;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getEventEndTime() {
		return EventEndTime;
	}
	public void setEventEndTime(String eventEndTime) {
		EventEndTime = eventEndTime;
	}
	public String getEventStartTime() {
		return EventStartTime;
	}
	public void setEventStartTime(String eventStartTime) {
		EventStartTime = eventStartTime;
	}
	public String getInterestsXML() {
		return InterestsXML;
	}
	public void setInterestsXML(String interestsXML) {
		InterestsXML = interestsXML;
	}	 	
	public String getEventDateStamp() {
		return EventDateStamp;
	}
	public void setEventDateStamp(String eventDateStamp) {
		EventDateStamp = eventDateStamp;
	}	
	public String getImageID() {
		return ImageID;
	}
	public void setImageID(String imageID) {
		ImageID = imageID;
	}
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
	public String getCreatedByName() {
		return CreatedByName;
	}
	public void setCreatedByName(String createdByName) {
		CreatedByName = createdByName;
	}
	public String getCreatedDateTime() {
		return CreatedDateTime;
	}
	public void setCreatedDateTime(String createdDateTime) {
		CreatedDateTime = createdDateTime;
	}
	
	public String getActivityFeedType() {
		return ActivityFeedType;
	}
	public void setActivityFeedType(String activityFeedType) {
		ActivityFeedType = activityFeedType;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getUploadtype() {
		return Uploadtype;
	}
	public void setUploadtype(String uploadtype) {
		Uploadtype = uploadtype;
	}
	public String getFilename() {
		return Filename;
	}
	public void setFilename(String filename) {
		Filename = filename;
	}		
}

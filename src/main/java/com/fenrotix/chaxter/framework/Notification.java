/*
 * Holds one notification entry carrying fields for several shapes of notification: sender and
 * recipient identifiers, message and status-line text, upload and applaud data, an attached Meme,
 * and event details such as name, location, start, end, interests and attendance. There is no
 * constructor, so every String and mMeme start null and Applaud starts false. Nothing here ties
 * which fields are populated to NotificationType, setters store their arguments unchanged, and no
 * field is computed from another.
 */
package com.fenrotix.chaxter.framework;

public class Notification {
    private String Message;
    private String FromUserId;
    private String FromName;
    private String ID;
    private String Fullname;
    private String ImageID;
    /**
     * A free String; no value is checked or enumerated here, so readers compare it as text and
     * must allow for null.
     */
    private String NotificationType;
    private String Filename;
    private String CreatedDateTime;
    /**
     * UserID and FromUserId are separate fields; nothing here relates one to the other.
     */
    private String UserID;

    private String StatusLineText;
    private String StatusLineTime;
    /**
     * Not initialised, unlike in NewsFeed and NewsFeedComment, so getmMeme returns null until
     * setmMeme runs and callers must check for null before using it.
     */
    private Meme mMeme;
    private String Uploadtype;
    private String TotalApplauds;
    /**
     * A boolean flag kept apart from TotalApplauds; changing one never updates the other.
     */
    private boolean Applaud;
    private String TotalComments;
    private String EventName;
    private String Location;
    /**
     * EventDateTime, EventEnd, StartMMDD and EndMMDD are four independent Strings; none is derived
     * from another, so a caller that changes the event times must set each one it relies on.
     */
    private String EventEnd;
    private String EventDateTime;
    /**
     * Spelled InterestsXml here but InterestXml on NewsFeed, so code copying between the two
     * classes must use each class's own accessor.
     */
    private String InterestsXml;
    private String Description;
    private String TimeStampForEvent;
    /**
     * A String count that must be parsed before arithmetic and is null until set.
     */
    private String TotalAttending;
    private String EventImageID;
    private String FriendNames;
    private String EndMMDD;
	private String StartMMDD;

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
	public String getEventImageID() {
        return EventImageID;
    }
    public void setEventImageID(String eventImageID) {
        EventImageID = eventImageID;
    }
    public String getEventName() {
        return EventName;
    }
    public void setEventName(String eventName) {
        EventName = eventName;
    }
    public String getLocation() {
        return Location;
    }
    public void setLocation(String location) {
        Location = location;
    }
    public String getEventEnd() {
        return EventEnd;
    }
    public void setEventEnd(String eventEnd) {
        EventEnd = eventEnd;
    }
    public String getEventDateTime() {
        return EventDateTime;
    }
    public void setEventDateTime(String eventDateTime) {
        EventDateTime = eventDateTime;
    }
    public String getDescription() {
        return Description;
    }
    public void setDescription(String description) {
        Description = description;
    }
    public String getInterestsXml() {
        return InterestsXml;
    }
    public void setInterestsXml(String interestsXml) {
        InterestsXml = interestsXml;
    }
    public String getTimeStampForEvent() {
        return TimeStampForEvent;
    }
    public void setTimeStampForEvent(String timeStampForEvent) {
        TimeStampForEvent = timeStampForEvent;
    }
    public String getTotalAttending() {
        return TotalAttending;
    }
    public void setTotalAttending(String totalAttending) {
        TotalAttending = totalAttending;
    }

    public Meme getmMeme() {
        return mMeme;
    }

    public void setmMeme(Meme mMeme) {
        this.mMeme = mMeme;
    }

    public String getUploadtype() {
        return Uploadtype;
    }

    public void setUploadtype(String uploadtype) {
        Uploadtype = uploadtype;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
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

    /**
     * Returns false both when never set and when set to false; the class cannot distinguish them.
     */
    public boolean isApplaud() {
        return Applaud;
    }

    public void setApplaud(boolean applaud) {
        Applaud = applaud;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getFromUserId() {
        return FromUserId;
    }

    public void setFromUserId(String fromUserId) {
        FromUserId = fromUserId;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getStatusLineText() {
        return StatusLineText;
    }

    public void setStatusLineText(String statusLineText) {
        StatusLineText = statusLineText;
    }

    public String getStatusLineTime() {
        return StatusLineTime;
    }

    public void setStatusLineTime(String statusLineTime) {
        StatusLineTime = statusLineTime;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = fullname;
    }

    public String getImageID() {
        return ImageID;
    }

    public void setImageID(String imageID) {
        ImageID = imageID;
    }

    public String getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(String notificationType) {
        NotificationType = notificationType;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

}

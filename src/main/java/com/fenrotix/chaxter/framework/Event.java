/*
 * Holds one event's details as mutable fields with plain getters and setters, and implements Item
 * as an entry that is never a section. Almost every field is a String, including dates, times,
 * ages, coordinates and the attendance count, so parsing and checking are left to callers. Only
 * Feature, Public and Going are booleans, and they read false until set.
 */
package com.fenrotix.chaxter.framework;

public class Event implements Item {
	private String ID;
	private String Name;
	private String Location;
	private String EventDate;
	private String EventTime;
	private String EventEndDate;
	private String EventEndTime;
	private String Description;
	private String InterestsXML;
	/**
	 * Age bounds are text; nothing checks that either is numeric or that AgeFrom is at most
	 * AgeUpto.
	 */
	private String AgeFrom;
	private String AgeUpto;
	private String AllowedGender;
	private String EventType;
	private String Createdby;
	private String CreatedByName;
	private String EventGroups;
	private String EventGroupsOrder;
	private String EventImageID;
	/**
	 * Stored alongside EventDate and EventTime with no link between them; setting one does not
	 * update the others.
	 */
	private String EventStart;
	private boolean Feature;
	private String BackgroundColor;
	/**
	 * The ad fields are stored independently; this class does not check that an AdType comes with
	 * a photo or URL.
	 */
	private String AdPhoto;
	private String AdURL;
	private String AdType;
	/**
	 * Coordinates are strings, so code that uses them must parse them and handle null or malformed
	 * values.
	 */
	private String Longitude;
	private String Latitude;
	private String Comments;
	private boolean Public;
	private boolean Going;
	/**
	 * Attendance count as text; setGoing does not change it.
	 */
	private String TotalAttending;
	/**
	 * A String rather than a boolean, so tests on it compare text.
	 */
	private String IsTwentyFourHourDifference;
	/**
	 * Stored apart from EventDate and EventEndDate; nothing here derives one from the other.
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
	public String getIsTwentyFourHourDifference() {
		return IsTwentyFourHourDifference;
	}
	public void setIsTwentyFourHourDifference(String isTwentyFourHourDifference) {
		IsTwentyFourHourDifference = isTwentyFourHourDifference;
	}
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String adType) {
		AdType = adType;
	}
	public String getAdURL() {
		return AdURL;
	}
	public void setAdURL(String adURL) {
		AdURL = adURL;
	}
	public String getAdPhoto() {
		return AdPhoto;
	}
	public void setAdPhoto(String adPhoto) {
		AdPhoto = adPhoto;
	}
	public String getBackgroundColor() {
		return BackgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		BackgroundColor = backgroundColor;
	}
	public boolean isFeature() {
		return Feature;
	}
	public void setFeature(boolean feature) {
		Feature = feature;
	}	
	public String getEventImageID() {
		return EventImageID;
	}
	public void setEventImageID(String eventImageID) {
		EventImageID = eventImageID;
	}
	public String getEventStart() {
		return EventStart;
	}
	public void setEventStart(String eventStart) {
		EventStart = eventStart;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public boolean isPublic() {
		return Public;
	}
	/**
	 * The parameter is named isPublic because public is a Java keyword and cannot be used as a
	 * name.
	 */
	public void setPublic(boolean isPublic) {
		Public = isPublic;
	}
	public boolean isGoing() {
		return Going;
	}
	public void setGoing(boolean going) {
		Going = going;
	}	
	public String getTotalAttending() {
		return TotalAttending;
	}
	public void setTotalAttending(String totalAttending) {
		TotalAttending = totalAttending;
	}
	public String getEventType() {
		return EventType;
	}
	public void setEventType(String eventType) {
		EventType = eventType;
	}
	public String getCreatedby() {
		return Createdby;
	}
	public void setCreatedby(String createdby) {
		Createdby = createdby;
	}
	public String getCreatedByName() {
		return CreatedByName;
	}
	public void setCreatedByName(String createdByName) {
		CreatedByName = createdByName;
	}
	public String getEventGroups() {
		return EventGroups;
	}
	public void setEventGroups(String eventGroups) {
		EventGroups = eventGroups;
	}
	public String getEventGroupsOrder() {
		return EventGroupsOrder;
	}
	public void setEventGroupsOrder(String eventGroupsOrder) {
		EventGroupsOrder = eventGroupsOrder;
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
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getEventDate() {
		return EventDate;
	}
	public void setEventDate(String eventDate) {
		EventDate = eventDate;
	}
	public String getEventTime() {
		return EventTime;
	}
	public void setEventTime(String eventTime) {
		EventTime = eventTime;
	}
	public String getEventEndDate() {
		return EventEndDate;
	}
	public void setEventEndDate(String eventEndDate) {
		EventEndDate = eventEndDate;
	}
	public String getEventEndTime() {
		return EventEndTime;
	}
	public void setEventEndTime(String eventEndTime) {
		EventEndTime = eventEndTime;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getInterestsXML() {
		return InterestsXML;
	}
	public void setInterestsXML(String interestsXML) {
		InterestsXML = interestsXML;
	}
	public String getAgeFrom() {
		return AgeFrom;
	}
	public void setAgeFrom(String ageFrom) {
		AgeFrom = ageFrom;
	}
	public String getAgeUpto() {
		return AgeUpto;
	}
	public void setAgeUpto(String ageUpto) {
		AgeUpto = ageUpto;
	}
	public String getAllowedGender() {
		return AllowedGender;
	}
	public void setAllowedGender(String allowedGender) {
		AllowedGender = allowedGender;
	}
	@Override
	public boolean isSection() {
		return false;
	}	
}

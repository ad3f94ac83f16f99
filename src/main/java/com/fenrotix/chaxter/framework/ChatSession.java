/*
 * Holds one chat session's summary as String fields with plain getters and setters and no logic.
 * Counts such as TotalParticipants and states such as OnlineStatus are text as well, so callers
 * that compare or add them must parse them. Every field is null until set.
 */
package com.fenrotix.chaxter.framework;

public class ChatSession {
	private String ID;
	/**
	 * Participant names and their IDs are two separate strings; this class does not keep them
	 * aligned or split either one.
	 */
	private String ChatParticipants;
	private String ChatParticipantsIDs;	
	private String TotalParticipants;
	private String LastMessageText;
	private String LastMessageType;
	private String LastMessageDate;
	private String ImageID;
	/**
	 * Set independently of Initiator and InitiatorName; nothing here keeps the three consistent.
	 */
	private String NewInitiator;
	private String OnlineStatus;	
	private String Initiator;
	private String InitiatorName;
	
	public String getImageID() {
		return ImageID;
	}
	public void setImageID(String imageID) {
		ImageID = imageID;
	}
	public String getLastMessageText() {
		return LastMessageText;
	}
	public void setLastMessageText(String lastMessageText) {
		LastMessageText = lastMessageText;
	}
	public String getLastMessageType() {
		return LastMessageType;
	}
	public void setLastMessageType(String lastMessageType) {
		LastMessageType = lastMessageType;
	}
	public String getLastMessageDate() {
		return LastMessageDate;
	}
	public void setLastMessageDate(String lastMessageDate) {
		LastMessageDate = lastMessageDate;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getChatParticipants() {
		return ChatParticipants;
	}
	public void setChatParticipants(String chatParticipants) {
		ChatParticipants = chatParticipants;
	}
	public String getChatParticipantsIDs() {
		return ChatParticipantsIDs;
	}
	public void setChatParticipantsIDs(String chatParticipantsIDs) {
		ChatParticipantsIDs = chatParticipantsIDs;
	}
	public String getTotalParticipants() {
		return TotalParticipants;
	}
	public void setTotalParticipants(String totalParticipants) {
		TotalParticipants = totalParticipants;
	}
	public String getNewInitiator() {
		return NewInitiator;
	}
	public void setNewInitiator(String newInitiator) {
		NewInitiator = newInitiator;
	}
	public String getOnlineStatus() {
		return OnlineStatus;
	}
	public void setOnlineStatus(String onlineStatus) {
		OnlineStatus = onlineStatus;
	}
	public String getInitiator() {
		return Initiator;
	}
	public void setInitiator(String initiator) {
		Initiator = initiator;
	}
	public String getInitiatorName() {
		return InitiatorName;
	}
	public void setInitiatorName(String initiatorName) {
		InitiatorName = initiatorName;
	}
	
	
}

/*
 * Carries one chat message's fields as strings, plus a liked flag, through plain accessors with no
 * checks. A field named ChatMessage shares the class's name, which Java allows; inside
 * getChatMessage and setChatMessage, the name refers to the field.
 */
package com.fenrotix.chaxter.framework;

public class ChatMessage {
	private String id;
	private String UserID;
	private String ChatMessage;
	private String Dt;
	private String Dt1;
	private String Attach;
	private String Fullname;
	private String ImageID;
	/**
	 * A primitive flag, false until setIsLiked is called; read through isIsLiked.
	 */
	private boolean IsLiked;
	private String ID_Num;
	
	
	public String getID_Num() {
		return ID_Num;
	}
	public void setID_Num(String iD_Num) {
		ID_Num = iD_Num;
	}
	public boolean isIsLiked() {
		return IsLiked;
	}
	public void setIsLiked(boolean isLiked) {
		IsLiked = isLiked;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getChatMessage() {
		return ChatMessage;
	}
	public void setChatMessage(String chatMessage) {
		ChatMessage = chatMessage;
	}
	public String getDt() {
		return Dt;
	}
	public void setDt(String dt) {
		Dt = dt;
	}
	public String getDt1() {
		return Dt1;
	}
	public void setDt1(String dt1) {
		Dt1 = dt1;
	}
	public String getAttach() {
		return Attach;
	}
	public void setAttach(String attach) {
		Attach = attach;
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

}

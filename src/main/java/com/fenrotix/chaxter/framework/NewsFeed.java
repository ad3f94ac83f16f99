/*
 * Holds one news-feed post: author and text, file, image and sticker identifiers, applaud and
 * comment counters, audience XML strings and a Meme. The no-argument constructor is the only one
 * and always creates a fresh Meme, so getmMeme returns non-null unless setmMeme is later handed
 * null. Every other field starts null, false or zero, and setters store their arguments unchanged.
 */
package com.fenrotix.chaxter.framework;

public class NewsFeed {
    private String ID;
    private String UserID;
    private String Message;
    private String Filename;
    /**
     * TotalApplauds and TotalComments are Strings while ReportedCount is an int, so only
     * ReportedCount can be used in arithmetic without parsing.
     */
    private String TotalApplauds;
    private String Createdby;
    private String CreatedDateTime;
    private String Fullname;
    private String TimeStampForBulletin;
    private String Uploadtype;
    /**
     * Kept separately from TotalApplauds; nothing here derives one from the other or updates
     * either when ApplaudsByMe changes.
     */
    private String Applauds;
    /**
     * FriendXml and InterestXml are stored as raw strings; this class never parses them, so
     * callers read any structure from the text themselves.
     */
    private String FriendXml;
    private String InterestXml;
    /**
     * Shares its name with isPublic(); setPublic needs this. because its parameter has the same
     * name.
     */
    private boolean isPublic;
    private boolean ApplaudsByMe;
    private int ReportedCount;
    private String TotalComments;
    private Meme mMeme;
    private String ImageID;
    private boolean TopMemePosition;
    /**
     * A String rather than a boolean, so callers compare it as text and must allow for null when
     * it was never set.
     */
    private String IsFollow;
    private String StickerID;
    private String FriendNames;

	public String getFriendNames() {
		return FriendNames;
	}

	public String getIsFollow() {
        return IsFollow;
    }

    public void setIsFollow(String isFollow) {
        IsFollow = isFollow;
    }

    public void setFriendNames(String friendNames) {
		FriendNames = friendNames;
	}

	public String getImageID() {
		return ImageID;
	}

	public boolean isTopMemePosition() {
        return TopMemePosition;
    }

    public void setTopMemePosition(boolean topMemePosition) {
        TopMemePosition = topMemePosition;
    }

    public void setImageID(String imageID) {
		ImageID = imageID;
	}

	public String getStickerID() {
		return StickerID;
	}

	public void setStickerID(String stickerID) {
		StickerID = stickerID;
	}

	public Meme getmMeme() {
        return mMeme;
    }

    public void setmMeme(Meme mMeme) {
        this.mMeme = mMeme;
    }

    /**
     * Creating the Meme here lets a caller fill it through getmMeme() without first calling
     * setmMeme.
     */
    public NewsFeed() {
        mMeme = new Meme();
    }

    public String getFriendXml() {
        return FriendXml;
    }

    public void setFriendXml(String friendXml) {
        FriendXml = friendXml;
    }

    public String getInterestXml() {
        return InterestXml;
    }

    public void setInterestXml(String interestXml) {
        InterestXml = interestXml;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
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

    public String getCreatedby() {
        return Createdby;
    }

    public void setCreatedby(String createdby) {
        Createdby = createdby;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = fullname;
    }

    public String getTimeStampForBulletin() {
        return TimeStampForBulletin;
    }

    public void setTimeStampForBulletin(String timeStampForBulletin) {
        TimeStampForBulletin = timeStampForBulletin;
    }

    public String getUploadtype() {
        return Uploadtype;
    }

    public void setUploadtype(String uploadtype) {
        Uploadtype = uploadtype;
    }

    public int getReportedCount() {
        return ReportedCount;
    }

    /**
     * Accepts any int, including negative values; no bounds are enforced.
     */
    public void setReportedCount(int reportedCount) {
        ReportedCount = reportedCount;
    }

    public String getApplauds() {
        return Applauds;
    }

    public void setApplauds(String Applauds) {
        this.Applauds = Applauds;
    }

    public String getTotalComments() {
        return TotalComments;
    }

    public void setTotalComments(String totalComments) {
        TotalComments = totalComments;
    }

    public boolean isApplaudsByMe() {
        return ApplaudsByMe;
    }

    public void setApplaudsByMe(boolean ApplaudsByMe) {
        this.ApplaudsByMe = ApplaudsByMe;
    }
}

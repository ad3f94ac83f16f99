/*
 * Holds one comment on a news-feed post: the post it belongs to through BulletinID, its own id,
 * text, type, file, image and sticker identifiers, author, timestamp, applaud data and an attached
 * Meme. mMeme starts as a new Meme at construction and setId replaces it with another new one, so
 * the order of setter calls decides which Meme remains.
 */
package com.fenrotix.chaxter.framework;

public class NewsFeedComment {
    private String BulletinID;
    private String id;
    /**
     * Initialised at declaration, so getmMeme is non-null from the start, unlike the Meme in
     * Notification.
     */
    private Meme mMeme = new Meme();
    private String Comment;
    private String Type;
    private String Filename;
    private String UserID;
    private String TotalApplauds;
    private String Createdby;
    private String CreatedDateTime;
    private String Fullname;
    private String TimeStampForBulletinComments;
    private String ImageID;
    private boolean ApplaudsByMe;
    private String StickerID;
    private boolean TopMemePosition;

	public boolean isTopMemePosition() {
        return TopMemePosition;
    }

    public void setTopMemePosition(boolean topMemePosition) {
        TopMemePosition = topMemePosition;
    }

    /**
     * The only boolean applaud state here; TotalApplauds is a separate String count that this
     * setter does not touch.
     */
    public boolean isApplaudsByMe() {
        return ApplaudsByMe;
    }

    public void setApplaudsByMe(boolean applaudsByMe) {
        ApplaudsByMe = applaudsByMe;
    }

    public String getStickerID() {
		return StickerID;
	}

	public void setStickerID(String stickerID) {
		StickerID = stickerID;
	}

	public String getId() {
        return id;
    }

    public String getBulletinID() {
        return BulletinID;
    }

    public void setBulletinID(String bulletinID) {
        BulletinID = bulletinID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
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

    public String getTimeStampForBulletinComments() {
        return TimeStampForBulletinComments;
    }

    public void setTimeStampForBulletinComments(String timeStampForBulletinComments) {
        TimeStampForBulletinComments = timeStampForBulletinComments;
    }

    public String getImageID() {
        return ImageID;
    }

    public void setImageID(String imageID) {
        ImageID = imageID;
    }

    /**
     * Besides storing id, this discards the current Meme, including one set through setmMeme, and
     * installs a fresh one. Example: setmMeme(m) followed by setId("5") leaves getmMeme()
     * returning a new Meme, not m, so setId must come before setmMeme.
     */
    public void setId(String id) {
        this.id = id;
        this.mMeme = new Meme();
    }

    public Meme getmMeme() {
        return mMeme;
    }

    /**
     * Can replace the Meme with null; a later setId puts a fresh Meme back.
     */
    public void setmMeme(Meme mMeme) {
        this.mMeme = mMeme;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

}

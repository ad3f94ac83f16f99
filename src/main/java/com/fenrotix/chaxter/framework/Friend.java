/*
 * Holds one person's profile record: identity and contact strings, location, account and online
 * status, game data, per-field visibility flags, message and chat permissions, mute flags and a
 * selection flag. It is a plain mutable bean with no constructor, so every String starts null and
 * every boolean starts false until its setter runs. No setter validates, trims or converts its
 * argument, and no field is derived from another, so callers must keep related values consistent
 * themselves.
 */
package com.fenrotix.chaxter.framework;

/**
 * Friend does not override equals or hashCode, so two instances carrying the same ID compare
 * unequal and count as distinct keys in a HashSet or HashMap; match on getID when removing
 * duplicates.
 */
public class Friend
{
	private String ID;
	private String Fullname; 
	private String Country;
	private String State;
	private String City;
	private String AccountStatus;
	private String OnlineStatus;
	/**
	 * Kept as a String like every count in this class, so a caller that needs arithmetic must
	 * parse it and handle null or non-numeric text itself.
	 */
	private String GamePoints;
	private String ScreenName;
	private String AbusedComments;
	private String LastChatSessionID;	
	private String StatusLineText;
	private String FriendImage;
	private String College;
	private String JobTitle;
	private String Company;
	private String Email;
	private String PoBox;
	private String PostalCode;
	private String Street;
	private String PhoneNo;
	/**
	 * CheckProfileUserStatus and IsBlockBulletinFromThisUser are Strings, not booleans; they hold
	 * whatever text the caller stored, and nothing here maps them to true or false.
	 */
	private String CheckProfileUserStatus;
	private String IsBlockBulletinFromThisUser;
	private String GameLevelImage;
	/**
	 * The field shares its name with the accessor isConnect(), which Java allows because fields
	 * and methods have separate namespaces; setConnect needs this. because its parameter has the
	 * same name too.
	 */
	private boolean isConnect;
	/**
	 * The field's name matches the class name; in expressions inside this class the simple name
	 * Friend resolves to this boolean rather than to the type.
	 */
	private boolean Friend;
	/**
	 * Each Visible flag defaults to false, so a freshly built Friend reports every field hidden
	 * until the matching setter is called.
	 */
	private boolean FirstNameVisible;
	private boolean LastNameVisible;
	private boolean CityVisible;
	private boolean StateVisible;
	private boolean CountryVisible;
	private boolean CollegeVisible;
	private boolean JobTitleVisible;
	private boolean CompanyVisible;
	private boolean EmailVisible;	
	/**
	 * Gender is a boolean and GenderName a separate String; setting one never updates the other,
	 * so both must be written when the value changes.
	 */
	private boolean Gender;
	private boolean GenderVisible;
	private boolean BirthDateVisible;
	/**
	 * These two permissions are stored flags only; no method here consults them when anything is
	 * read or set.
	 */
	private boolean AllowMessagesFromFriendsOnly;
	private boolean AllowChatFromFriendsOnly;
	private boolean Block;
	private boolean Event;
	private boolean ShowOnDashboard;
	private boolean MyReportAbuseStatus;
	private boolean RemovedProfile;
	/**
	 * Per-instance state: if the same Friend object sits in several lists, toggling it through one
	 * list shows in all of them.
	 */
	private boolean Selected;
	/**
	 * The six Muted flags are independent and there is no combined setter, so muting everything
	 * takes six separate calls.
	 */
	private boolean ApplaudMuted;
	private boolean NewsFeedUpdateMuted;
	private boolean DashboardUpdateMuted;
	private boolean PrivateMessageMuted;
	private boolean ChatMuted;
	private boolean EventMuted;
	private boolean ShowLocation;
	private boolean GPSEnable;
	private boolean AgeVisible;
	private String GenderName;
	/**
	 * Birthdate and TotalYears are both plain Strings, and TotalYears is never computed from
	 * Birthdate here, so changing one leaves the other as it was.
	 */
	private String Birthdate; 
	private String TotalYears; 
	private String Matches;

    public String getIsBlockBulletinFromThisUser() {
		return IsBlockBulletinFromThisUser;
	}

	public void setIsBlockBulletinFromThisUser(String isBlockBulletinFromThisUser) {
		IsBlockBulletinFromThisUser = isBlockBulletinFromThisUser;
	}

	public String getCheckProfileUserStatus() {
		return CheckProfileUserStatus;
	}

	public void setCheckProfileUserStatus(String checkProfileUserStatus) {
		CheckProfileUserStatus = checkProfileUserStatus;
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPoBox() {
		return PoBox;
	}

	public void setPoBox(String poBox) {
		PoBox = poBox;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public String getPostalCode() {
		return PostalCode;
	}

	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}

	public String getGenderName() {
		return GenderName;
	}

	public void setGenderName(String genderName) {
		GenderName = genderName;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public String getGameLevelImage() {
		return GameLevelImage;
	}

	public void setGameLevelImage(String gameLevelImage) {
		GameLevelImage = gameLevelImage;
	}

	public boolean isEvent() {
		return Event;
	}

	public void setEvent(boolean event) {
		Event = event;
	}

	public String getAbusedComments() {
		return AbusedComments;
	}

	public void setAbusedComments(String abusedComments) {
		AbusedComments = abusedComments;
	}

	public String getLastChatSessionID() {
		return LastChatSessionID;
	}

	public void setLastChatSessionID(String lastChatSessionID) {
		LastChatSessionID = lastChatSessionID;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		Selected = selected;
	}

	public boolean isApplaudMuted() {
		return ApplaudMuted;
	}

	public void setApplaudMuted(boolean applaudMuted) {
		ApplaudMuted = applaudMuted;
	}

	public boolean isShowLocation() {
		return ShowLocation;
	}

	public boolean isNewsFeedUpdateMuted() {
		return NewsFeedUpdateMuted;
	}

	public void setNewsFeedUpdateMuted(boolean newsFeedUpdateMuted) {
		NewsFeedUpdateMuted = newsFeedUpdateMuted;
	}

	public void setShowLocation(boolean showLocation) {
		ShowLocation = showLocation;
	}

	public boolean isDashboardUpdateMuted() {
		return DashboardUpdateMuted;
	}

	public void setDashboardUpdateMuted(boolean dashboardUpdateMuted) {
		DashboardUpdateMuted = dashboardUpdateMuted;
	}

	public boolean isPrivateMessageMuted() {
		return PrivateMessageMuted;
	}

	public void setPrivateMessageMuted(boolean privateMessageMuted) {
		PrivateMessageMuted = privateMessageMuted;
	}

	public boolean isChatMuted() {
		return ChatMuted;
	}

	public void setChatMuted(boolean chatMuted) {
		ChatMuted = chatMuted;
	}

	public boolean isEventMuted() {
		return EventMuted;
	}

	public void setEventMuted(boolean eventMuted) {
		EventMuted = eventMuted;
	}

	public boolean isGPSEnable() {
		return GPSEnable;
	}

	public void setGPSEnable(boolean gPSEnable) {
		GPSEnable = gPSEnable;
	}

	public String getStatusLineText() {
		return StatusLineText;
	}

	public void setStatusLineText(String statusLineText) {
		StatusLineText = statusLineText;
	}

	public String getFriendImage() {
		return FriendImage;
	}

	public void setFriendImage(String friendImage) {
		FriendImage = friendImage;
	}

	/**
	 * Reads the same StateVisible field as isIsStateVisible, so both getters always return the
	 * same value; setStateVisible is the only setter for it.
	 */
	public boolean isStateVisible() {
		return StateVisible;
	}

	public boolean isAgeVisible() {
		return AgeVisible;
	}

	public void setAgeVisible(boolean ageVisible) {
		AgeVisible = ageVisible;
	}

	public boolean isRemovedProfile() {
		return RemovedProfile;
	}

	public void setRemovedProfile(boolean removedProfile) {
		RemovedProfile = removedProfile;
	}

	public String getTotalYears() { 
		return TotalYears;
	}

	public void setTotalYears(String totalYears) {
		TotalYears = totalYears;
	}

	public String getMatches() {
		return Matches;
	}

	public void setMatches(String matches) {
		Matches = matches;
	}
 
	public boolean isFriend() {
		return Friend;
	}

	public void setFriend(boolean friend) {
		Friend = friend;
	}

	/**
	 * Returns null until setID runs; it is the only identifier this class carries, and nothing
	 * here enforces that it is unique.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFullname() { 
		return Fullname;
	}

	public void setFullname(String fullname) { 
		Fullname = fullname;
	}

	public String getScreenName() {
		return ScreenName;
	}

	public void setScreenName(String screenName) {
		ScreenName = screenName;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getCollege() {
		return College;
	}

	public void setCollege(String college) {
		College = college;
	}

	public String getJobTitle() {
		return JobTitle;
	}

	public void setJobTitle(String jobTitle) {
		JobTitle = jobTitle;
	}

	public String getCompany() {
		return Company; 
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getAccountStatus() {
		return AccountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		AccountStatus = accountStatus;
	}

	public String getOnlineStatus() {
		return OnlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		OnlineStatus = onlineStatus;
	}

	public String getGamePoints() {
		return GamePoints;
	}

	public void setGamePoints(String gamePoints) {
		GamePoints = gamePoints;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public boolean isFirstNameVisible() {
		return FirstNameVisible;
	}

	public void setFirstNameVisible(boolean firstNameVisible) {
		FirstNameVisible = firstNameVisible;
	}

	public boolean isLastNameVisible() {
		return LastNameVisible;
	}

	public void setLastNameVisible(boolean lastNameVisible) {
		LastNameVisible = lastNameVisible;
	}

	public boolean isCityVisible() {
		return CityVisible;
	}

	public void setCityVisible(boolean cityVisible) {
		CityVisible = cityVisible;
	}

	/**
	 * A second getter for StateVisible whose result always equals isStateVisible.
	 */
	public boolean isIsStateVisible() {
		return StateVisible;
	}

	/**
	 * The parameter name differs from the field, so the this. prefix is not required; the value
	 * still goes to StateVisible.
	 */
	public void setStateVisible(boolean isStateVisible) {
		this.StateVisible = isStateVisible;
	}

	public boolean isCountryVisible() {
		return CountryVisible;
	}

	public void setCountryVisible(boolean countryVisible) {
		CountryVisible = countryVisible;
	}

	public boolean isCollegeVisible() {
		return CollegeVisible;
	}

	public void setCollegeVisible(boolean collegeVisible) {
		CollegeVisible = collegeVisible;
	}

	public boolean isJobTitleVisible() {
		return JobTitleVisible;
	}

	public void setJobTitleVisible(boolean jobTitleVisible) {
		JobTitleVisible = jobTitleVisible;
	}

	public boolean isCompanyVisible() {
		return CompanyVisible;
	}

	public void setCompanyVisible(boolean companyVisible) {
		CompanyVisible = companyVisible;
	}

	public boolean isEmailVisible() {
		return EmailVisible;
	}

	public void setEmailVisible(boolean emailVisible) {
		EmailVisible = emailVisible;
	}

	public boolean isAllowMessagesFromFriendsOnly() {
		return AllowMessagesFromFriendsOnly;
	}

	public void setAllowMessagesFromFriendsOnly(boolean allowMessagesFromFriendsOnly) {
		AllowMessagesFromFriendsOnly = allowMessagesFromFriendsOnly;
	}

	public boolean isAllowChatFromFriendsOnly() {
		return AllowChatFromFriendsOnly;
	}

	public void setAllowChatFromFriendsOnly(boolean allowChatFromFriendsOnly) {
		AllowChatFromFriendsOnly = allowChatFromFriendsOnly;
	}

	/**
	 * Returns false both when the flag was never set and when it was set to false; the class
	 * cannot tell these two cases apart.
	 */
	public boolean isGender() {
		return Gender;
	}

	public void setGender(boolean gender) {
		Gender = gender;
	}

	public boolean isGenderVisible() {
		return GenderVisible;
	}

	public void setGenderVisible(boolean genderVisible) {
		GenderVisible = genderVisible;
	}

	public boolean isBirthDateVisible() {
		return BirthDateVisible;
	}

	public void setBirthDateVisible(boolean birthDateVisible) {
		BirthDateVisible = birthDateVisible;
	}

	/**
	 * Block is only a stored flag; no getter here checks it, so code that filters blocked users
	 * must read it explicitly.
	 */
	public boolean isBlock() {
		return Block;
	}

	public void setBlock(boolean block) {
		Block = block;
	}

	public boolean isShowOnDashboard() {
		return ShowOnDashboard;
	}

	public void setShowOnDashboard(boolean showOnDashboard) {
		ShowOnDashboard = showOnDashboard;
	}

	public boolean isMyReportAbuseStatus() {
		return MyReportAbuseStatus;
	}

	public void setMyReportAbuseStatus(boolean myReportAbuseStatus) {
		MyReportAbuseStatus = myReportAbuseStatus;
	}
 
	
}

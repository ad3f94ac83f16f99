/*
 * Holds one user's profile as a mutable record: text fields for identity, contact, location, work,
 * online status and game level, and boolean flags for which profile parts are visible and which
 * kinds of updates are muted. A single shared instance is reached through getInstance, which
 * creates it on first use, and setInstance can swap it for another object or clear it. USERID and
 * TOKENID are static, so they belong to the class rather than to any instance and keep their
 * values when the instance is replaced. Every accessor reads or writes exactly one field with no
 * checks, so nulls pass through unchanged and booleans that were never set read as false.
 */
package com.fenrotix.chaxter.framework;

public class User {
	/**
	 * Stays null until getInstance or setInstance runs; getInstance fills it lazily, and
	 * setInstance(null) makes the next getInstance call build a fresh, empty User.
	 */
	private static User instance = null;

	/**
	 * Starts as an empty string rather than null, so callers reading it before login get ""
	 * instead of a NullPointerException. It is public as well as having static accessors, so code
	 * can assign it directly without going through setUSERID.
	 */
	public static String USERID = "";
	public static String TOKENID = "";
	/**
	 * Returns the separately stored DisplayBirthDate; it is not derived from Birthdate, so setting
	 * one leaves the other unchanged.
	 */
	public String getDisplayBirthDate() {
		return DisplayBirthDate;
	}

	public void setDisplayBirthDate(String displayBirthDate) {
		DisplayBirthDate = displayBirthDate;
	}

	/**
	 * Every String field defaults to null until its setter is called; nothing here fills defaults
	 * or trims values.
	 */
	private String UserImage;
	 private String ConfirmPassword;
	private String AccountStatus;
	private String FacebookUsername;
	private String FacebookIdentifier;
	private String Lastname;
	private String Firstname;
	private String EmailAddress;
	private String City;
	private String State;
	private String Country;
	private String Jobtitle;
	private String Company;
	private String College;
	private String OnlineStatus;
	private String Birthdate;
	private String LastChatSessionID;
	private String GameLevel;
	private String GameLevelImage;
	private String UserHostAddress;
	private String StatusLineText;
	/**
	 * Password and ConfirmPassword are two independent fields; this class never compares them, so
	 * any match check happens wherever they are set or read.
	 */
	private String Password;
	private boolean ShowScreenNameOnly;
	private boolean IsApplaudMuted;
	/**
	 * IsNewsFeedUpdateMuted and NewsFeedUpdateMuted are distinct fields with their own accessor
	 * pairs; writing through setIsNewsFeedUpdateMuted does not change what isNewsFeedUpdateMuted
	 * returns, and the reverse is also true.
	 */
	private boolean IsNewsFeedUpdateMuted;
	private String DisplayBirthDate;
	/**
	 * Stored as a boolean; which value stands for which gender is not fixed by this class and
	 * depends on the code that sets and reads it.
	 */
	private boolean Gender;
	private boolean FirstnameVisible;
	private boolean LastnameVisible;
	private boolean AgeVisible;
	private boolean GenderVisible;
	private boolean NewsFeedUpdateMuted;
	private boolean EventMuted;
	private boolean ChatMuted;
	private boolean CityVisible;
	private boolean StateVisible;
	private boolean CountryVisible;
	private boolean CollegeVisible;
	private boolean JobTitleVisible;
	private boolean CompanyVisible;
	private boolean EmailVisible;
	private boolean PrivateMessageMuted;
	private boolean DashboardUpdateMuted;
	private boolean BirthdateVisible;
	private boolean AllowMessagesFromFriendsOnly;
	private boolean AllowChatFromFriendsOnly;
	
	private boolean ShowLocation;
	private boolean GPSEnable;
	private boolean Block;
	
	public boolean isBlock() {
		return Block;
	}

	public void setBlock(boolean block) {
		Block = block;
	}

	public String getAccountStatus() {
		return AccountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		AccountStatus = accountStatus;
	}

	public String getGameLevelImage() {
		return GameLevelImage;
	}

	public void setGameLevelImage(String gameLevelImage) {
		GameLevelImage = gameLevelImage;
	}

	/**
	 * Static accessor, so it needs no instance and returns the same value whichever User object is
	 * current.
	 */
	public static String getUSERID() {
		return USERID;
	}

	public static void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public static String getTOKENID() {
		return TOKENID;
	}

	/**
	 * Replaces the class-wide token; the value persists across setInstance calls because it lives
	 * outside any instance.
	 */
	public static void setTOKENID(String tOKENID) {
		TOKENID = tOKENID;
	}

	/**
	 * Reads NewsFeedUpdateMuted, the field without the Is prefix; isIsNewsFeedUpdateMuted reads
	 * the other flag.
	 */
	public boolean isNewsFeedUpdateMuted() {
		return NewsFeedUpdateMuted;
	}

	public void setNewsFeedUpdateMuted(boolean newsFeedUpdateMuted) {
		NewsFeedUpdateMuted = newsFeedUpdateMuted;
	}

	/**
	 * Swaps the shared object that getInstance returns; the static USERID and TOKENID are left as
	 * they are.
	 */
	public static void setInstance(User instance) {
		User.instance = instance;
	}

	public String getUserImage() {
		return UserImage;
	}

	public void setUserImage(String userImage) {
		UserImage = userImage;
	}

	public String getLastChatSessionID() {
		return LastChatSessionID;
	}

	public void setLastChatSessionID(String lastChatSessionID) {
		LastChatSessionID = lastChatSessionID;
	}

	public boolean isShowLocation() {
		return ShowLocation;
	}

	public void setShowLocation(boolean showLocation) {
		ShowLocation = showLocation;
	}

	public String getStatusLineText() {
		return StatusLineText;
	}

	public void setStatusLineText(String statusLineText) {
		StatusLineText = statusLineText;
	}

	public String getOnlineStatus() {
		return OnlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		OnlineStatus = onlineStatus;
	}

	public String getEmailAddress() {
		return EmailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getConfirmPassword() {
		return ConfirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		ConfirmPassword = confirmPassword;
	}

	public String getFirstname() {
		return Firstname;
	}

	public void setFirstname(String firstname) {
		Firstname = firstname;
	}

	public String getLastname() {
		return Lastname;
	}

	public void setLastname(String lastname) {
		Lastname = lastname;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public String getFacebookIdentifier() {
		return FacebookIdentifier;
	}

	public void setFacebookIdentifier(String facebookIdentifier) {
		FacebookIdentifier = facebookIdentifier;
	}

	public String getFacebookUsername() {
		return FacebookUsername;
	}

	public void setFacebookUsername(String facebookUsername) {
		FacebookUsername = facebookUsername;
	}

	public String getUserHostAddress() {
		return UserHostAddress;
	}

	public void setUserHostAddress(String userHostAddress) {
		UserHostAddress = userHostAddress;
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

	public String getGameLevel() {
		return GameLevel;
	}

	public void setGameLevel(String gameLevel) {
		GameLevel = gameLevel;
	}

	
	
	public String getCollege() {
		return College;
	}

	public void setCollege(String college) {
		College = college;
	}

	public String getJobtitle() {
		return Jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		Jobtitle = jobtitle;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public boolean isShowScreenNameOnly() {
		return ShowScreenNameOnly;
	}

	public void setShowScreenNameOnly(boolean showScreenNameOnly) {
		ShowScreenNameOnly = showScreenNameOnly;
	}

	public boolean isGender() {
		return Gender;
	}

	public void setGender(boolean gender) {
		Gender = gender;
	}

	public boolean isLastnameVisible() {
		return LastnameVisible;
	}

	public void setLastnameVisible(boolean lastnameVisible) {
		LastnameVisible = lastnameVisible;
	}

	public boolean isFirstnameVisible() {
		return FirstnameVisible;
	}

	public void setFirstnameVisible(boolean firstnameVisible) {
		FirstnameVisible = firstnameVisible;
	}

	public boolean isCityVisible() {
		return CityVisible;
	}

	public void setCityVisible(boolean cityVisible) {
		CityVisible = cityVisible;
	}

	public boolean isStateVisible() {
		return StateVisible;
	}

	public void setStateVisible(boolean stateVisible) {
		StateVisible = stateVisible;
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

	public boolean isGPSEnable() {
		return GPSEnable;
	}

	public void setGPSEnable(boolean gPSEnable) {
		GPSEnable = gPSEnable;
	}

	
	
	public boolean isAgeVisible() {
		return AgeVisible;
	}

	public void setAgeVisible(boolean ageVisible) {
		AgeVisible = ageVisible;
	}

	public boolean isGenderVisible() {
		return GenderVisible;
	}

	public void setGenderVisible(boolean genderVisible) {
		GenderVisible = genderVisible;
	}

	public boolean isEventMuted() {
		return EventMuted;
	}

	public void setEventMuted(boolean eventMuted) {
		EventMuted = eventMuted;
	}

	public boolean isChatMuted() {
		return ChatMuted;
	}

	public void setChatMuted(boolean chatMuted) {
		ChatMuted = chatMuted;
	}

	public boolean isPrivateMessageMuted() {
		return PrivateMessageMuted;
	}

	public void setPrivateMessageMuted(boolean privateMessageMuted) {
		PrivateMessageMuted = privateMessageMuted;
	}

	public boolean isDashboardUpdateMuted() {
		return DashboardUpdateMuted;
	}

	public void setDashboardUpdateMuted(boolean dashboardUpdateMuted) {
		DashboardUpdateMuted = dashboardUpdateMuted;
	}

	public boolean isBirthdateVisible() {
		return BirthdateVisible;
	}

	/**
	 * The parameter is named Birthdate and shadows the Birthdate field, so this assignment stores
	 * the argument in BirthdateVisible and leaves the birth date string untouched.
	 */
	public void setBirthdateVisible(boolean Birthdate) {
		BirthdateVisible = Birthdate;
	}

	

	public boolean isAllowMessagesFromFriendsOnly() {
		return AllowMessagesFromFriendsOnly;
	}

	public void setAllowMessagesFromFriendsOnly(
			boolean allowMessagesFromFriendsOnly) {
		AllowMessagesFromFriendsOnly = allowMessagesFromFriendsOnly;
	}

	public boolean isAllowChatFromFriendsOnly() {
		return AllowChatFromFriendsOnly;
	}

	public void setAllowChatFromFriendsOnly(boolean allowChatFromFriendsOnly) {
		AllowChatFromFriendsOnly = allowChatFromFriendsOnly;
	}

	

	/**
	 * Protected, so code outside the package gets its instance through getInstance instead of
	 * calling new, while subclasses and same-package classes can still construct it.
	 */
	protected User() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call
	 * until setInstance replaces it. There is no locking around the null check.
	 */
	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	

	/**
	 * Reads IsApplaudMuted; the doubled "Is" comes from the field name, and there is no accessor
	 * under a shorter name.
	 */
	public boolean isIsApplaudMuted() {
		return IsApplaudMuted;
	}

	public void setIsApplaudMuted(boolean isApplaudMuted) {
		IsApplaudMuted = isApplaudMuted;
	}

	public boolean isIsNewsFeedUpdateMuted() {
		return IsNewsFeedUpdateMuted;
	}

	public void setIsNewsFeedUpdateMuted(boolean isNewsFeedUpdateMuted) {
		IsNewsFeedUpdateMuted = isNewsFeedUpdateMuted;
	}

	
	
}

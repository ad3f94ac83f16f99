package com.fenrotix.chaxter.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.framework.UserActivity;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Static helpers that each send one SOAP 1.1 request to ServiceURL and return the response text.
 * Each call runs the HTTP exchange on the calling thread, so it has to run off the Android main
 * thread. On the main thread the network exception is caught and null comes back. Every failure
 * gives null: transport error, SOAP fault, empty response or a malformed activity string.
 */
public class WebHelper {

	/**
	 * Built once, when the class is initialised, from WebURL with the service path appended. Later
	 * changes to WebURL do not reach this value.
	 */
	public static String ServiceURL = WebURL + "/Service.svc/soap";

	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "IService/";

	/**
	 * Shared by all methods and replaced at the start of every call. It holds only the activity of
	 * the most recent request.
	 */
	private static UserActivity mUserActivity;

	/**
	 * Returns the service's response text, or null on any failure. activity must have the form
	 * "screen|control".
	 */
	public static String UpdateStatusLine(Context context,
			String profileUserID, String newStatusLine, String activity) {

		String SOAP_ACTION = ACTION + "UpdateStatusLine";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateStatusLine");

			request.addProperty("UserID", profileUserID);
			request.addProperty("StatusLine", newStatusLine);
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Sets ksoap2's .NET serialisation mode for the service behind tempuri.org.
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			// String.split drops trailing empty strings, so activity must hold text after the '|'.
			// "Profile|btnSave" gives screen "Profile" and control "btnSave". "Profile|" or
			// "Profile" leaves no element at index 1, which throws here. The catch then returns
			// null and no request is sent. A null activity also ends in null.
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			// The first argument of createElement is the namespace, so all three header elements
			// use the namespace string "ns".
			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			// The header carries the static session values, so User.USERID and User.TOKENID must
			// be set before any call.
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			// The header must be attached before call(); envelope building happens when the
			// request is sent.
			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			// Prepends a UTF-8 XML declaration to every request body.
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			// With debug on, ksoap2 keeps the raw request and response XML on the transport
			// object.
			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			// getResponse() throws on a SOAP fault. That exception is caught below, so callers see
			// null, not the fault.
			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Same "screen|control" activity rule and null-on-failure result as UpdateStatusLine.
	 */
	public static String UpdateFriendMuteNotifications(Context context,
			String friendID, String userID, boolean isEventChecked,
			boolean isChatChecked, boolean isPrivateChecked,
			boolean isDashboardChecked, boolean isApplaudChecked,
			boolean isNewsChecked, String activity) {

		String SOAP_ACTION = ACTION + "UpdateFriendMuteNotifications";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"UpdateFriendMuteNotifications");

			/*
			 * The server expects each muted flag as "0" or "1"; a checked
			 * option means not muted.
			 */

			request.addProperty("FriendUserID", friendID);
			request.addProperty("UserID", userID);
			// Example: isEventChecked true sends IsEventMuted "0", and false sends "1".
			request.addProperty("IsEventMuted", isEventChecked ? "0" : "1");
			request.addProperty("IsChatMuted", isChatChecked ? "0" : "1");
			request.addProperty("IsPrivateMessageMuted",
					isPrivateChecked ? "0" : "1");
			request.addProperty("IsDashboardUpdateMuted",
					isDashboardChecked ? "0" : "1");
			request.addProperty("IsApplaudMuted", isApplaudChecked ? "0" : "1");
			request.addProperty("IsNewsFeedUpdateMuted", isNewsChecked ? "0"
					: "1");
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Sends the whole profile held by User.getInstance(). Only activity and context come from the
	 * caller, and activity must be "screen|control".
	 */
	public static String UpdateProfile(Context context, String activity) {

		String SOAP_ACTION = ACTION + "UpdateProfile";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateProfile");

			request.addProperty("UserID", User.USERID);
			request.addProperty("Firstname", User.getInstance().getFirstname());
			request.addProperty("IsFirstnameVisible", User.getInstance()
					.isFirstnameVisible() ? "1" : "0");
			request.addProperty("Lastname", " ");
			request.addProperty("IsLastnameVisible", User.getInstance()
					.isLastnameVisible() ? "1" : "0");
			// Empty City, State and Country go out as a single space, not an empty string. These
			// getters must not return null, or equals() throws and the method returns null.
			request.addProperty(
					"City",
					User.getInstance().getCity().equals("") ? " " : User
							.getInstance().getCity());
			request.addProperty("IsCityVisible", User.getInstance()
					.isCityVisible() ? "1" : "0");
			request.addProperty(
					"State",
					User.getInstance().getState().equals("") ? " " : User
							.getInstance().getState());
			request.addProperty("IsStateVisible", User.getInstance()
					.isStateVisible() ? "1" : "0");
			request.addProperty(
					"Country",
					User.getInstance().getCountry().equals("") ? " " : User
							.getInstance().getCountry());
			request.addProperty("IsCountryVisible", User.getInstance()
					.isCountryVisible() ? "1" : "0");
			// College and Jobtitle are checked for null, not for empty. A null value is sent as a
			// single space, and an empty string is sent as is.
			request.addProperty("College",
					User.getInstance().getCollege() == null ? " " : User.getInstance()
							.getCollege());
			request.addProperty("IsCollegeVisible", User.getInstance()
					.isCollegeVisible() ? "1" : "0");
			request.addProperty(
					"Jobtitle",
					User.getInstance().getJobtitle() == null ? " " : User
							.getInstance().getJobtitle());
			request.addProperty("IsJobTitleVisible", User.getInstance()
					.isJobTitleVisible() ? "1" : "0");
			// Company and EmailAddress are passed through unchanged, with no blank replacement.
			request.addProperty("Company", User.getInstance().getCompany());
			request.addProperty("IsCompanyVisible", User.getInstance()
					.isCompanyVisible() ? "1" : "0");
			request.addProperty("EmailAddress", User.getInstance()
					.getEmailAddress());
			request.addProperty("IsEmailVisible", User.getInstance()
					.isEmailVisible() ? "1" : "0");
			request.addProperty("IsGPSEnable", User
					.getInstance().isGPSEnable() ? "1" : "0");
			request.addProperty("IsAgeVisible", User.getInstance()
					.isAgeVisible() ? "1" : "0");
			// ShowScreenNameOnly and Gender go out exactly as the getters return them, not mapped
			// to "1"/"0" like the other flags.
			request.addProperty("ShowScreenNameOnly", User.getInstance()
					.isShowScreenNameOnly());
			request.addProperty("Gender", User.getInstance().isGender());
			request.addProperty("IsGenderVisible", User.getInstance()
					.isGenderVisible() ? "1" : "0");
			request.addProperty("Birthdate", User.getInstance().getBirthdate());
			request.addProperty("IsBirthdateVisible", User.getInstance()
					.isBirthdateVisible() ? "1" : "0");
			request.addProperty("AllowMessagesFromFriendsOnly", User
					.getInstance().isBirthdateVisible() ? "1" : "0");
			request.addProperty("AllowChatFromFriendsOnly", User
					.getInstance().isAllowChatFromFriendsOnly() ? "1" : "0");
			request.addProperty("IsShowLocation", User
					.getInstance().isShowLocation() ? "1" : "0");

			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Sends from the current User.USERID to toUserID with a fixed message text. activity must be
	 * "screen|control".
	 */
	public static String SendFriendRequest(Context context,
			String toUserID, String requestType, String activity) {

		String SOAP_ACTION = ACTION + "SendFriendRequest";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "SendFriendRequest");

			request.addProperty("FromUserID", User.USERID);
			request.addProperty("ToUserID", toUserID);
			request.addProperty("RequestType", requestType);
			request.addProperty("Message",
					"Hey There!, I would like to add you as my friend.");
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}


		return null;
	}

	/**
	 * IsFollow is "1" to follow and "0" to unfollow. activity must be "screen|control".
	 */
	public static String FollowUnfollowBulletinNotifications(Context context,
			String bulletinID, String fromUserID, boolean isFollow,
			String activity) {

		String SOAP_ACTION = ACTION + "FollowUnfollowBulletinNotifications";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"FollowUnfollowBulletinNotifications");

			request.addProperty("BulletinID", bulletinID);
			request.addProperty("UserID", fromUserID);
			request.addProperty("IsFollow", isFollow ? "1" : "0");
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * status is passed through unchanged. activity must be "screen|control".
	 */
	public static String AcceptRejectFriendRequests(Context context,
			String requestID, String status, String userID,
			String activity) {

		String SOAP_ACTION = ACTION + "AcceptRejectFriendRequests";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"AcceptRejectFriendRequests");

			request.addProperty("RequestID", requestID);
			request.addProperty("Status", status);
			request.addProperty("UserID", userID);
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Unlike the other methods, activity is not split here. The whole string becomes the screen,
	 * so it needs no '|'.
	 */
	public static String CreateChatSession(Context context,
			String initiatorUserID, String participantUserID, String activity) {

		String SOAP_ACTION = ACTION + "CreateChatSession";

		// Stays null unless the call and getResponse() both succeed.
		String response = null;

		try {

			SoapObject request = new SoapObject(NAME_SPACE, "CreateChatSession");

			request.addProperty("InitiatorUserID", initiatorUserID);
			request.addProperty("ParticipantUserID", participantUserID);
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;

			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * (whole screen name, no control) as JSON.
			 */
			mUserActivity = new UserActivity();
			// Used as given, so "Chat|btnStart" would be sent with the '|' still in the screen
			// value.
			mUserActivity.setScreen(activity);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = envelope.getResponse().toString();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return response;
	}

	/**
	 * Takes no Context and sends no UserHostAddress. The header still carries the session user id
	 * and token, which are separate from the username argument. activity must be "screen|control".
	 */
	public static String ChangePassword(String username, String currentPassword,
			String newPassword, String confirmPassword, String activity) {

		String SOAP_ACTION = ACTION + "ChangePassword";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "ChangePassword");

			request.addProperty("Username", username);
			request.addProperty("Oldpassword", currentPassword);
			request.addProperty("Newpassword", newPassword);
			// The confirmation is sent as given. This method does not compare it with newPassword.
			request.addProperty("ConfirmNewpassword", confirmPassword);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			/*
			 * Build the SOAP header: user id, token and the user activity
			 * ("screen|control") as JSON.
			 */
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(activity.split("\\|")[0] == null ? ""
					: activity.split("\\|")[0]);
			mUserActivity.setControlID(activity.split("\\|")[1] == null ? ""
					: activity.split("\\|")[1]);

			Element[] header = new Element[3];

			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");

			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);

			// Serialize the UserActivity object to JSON string.
			String json = new Gson().toJson(mUserActivity);

			header[2].addChild(Node.TEXT, json);

			envelope.headerOut = header;

			/*
			 * End of Header Construction
			 */

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);

			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);

			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

}

package com.fenrotix.chaxter.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.framework.UserActivity;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/*
 * SOAP service URL and namespace settings, and helper methods that call the
 * chat, bulletin and search web services.
 */
public class WebHelper {

	/**
	 * Shared by every method here. Each call replaces it and serializes it into its own "ua"
	 * header straight away.
	 */
	private static UserActivity mUserActivity;
	public static String ServiceURL = WebURL + "/Service.svc/soap";
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "IService/";

	/**
	 * Blocks (IsBlock true) or unblocks a bulletin user and returns the service's string result.
	 * It returns null on any failure, including a malformed Screen.
	 */
	public static String BlockUnblockBulletinUser(Context mContext,
			String UserID, String BlockedUserID, boolean IsBlock, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "BlockUnblockBulletinUser";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"BlockUnblockBulletinUser");
			request.addProperty("UserID", UserID);
			request.addProperty("BlockedUserID", BlockedUserID);
			// The flag goes over the wire as the string "1" or "0", not as a SOAP boolean.
			request.addProperty("IsBlock", IsBlock ? "1" : "0");
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			// Makes ksoap2 serialize the body the way a .NET WCF endpoint expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity: Screen holds "screen|controlID"
			mUserActivity = new UserActivity();
			// Screen must hold "screen|controlID". For example, "Chat|btnBlock" gives screen
			// "Chat" and control "btnBlock". Without a "|" the [1] lookup throws, the catch below
			// turns that into a null result, and no request is sent. A null Screen ends the same
			// way.
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? ""
					: Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? ""
					: Screen.split("\\|")[1]);

			// The header order is un, pwd, ua: the user ID, the token, then the activity as JSON.
			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			// Every request starts with an explicit UTF-8 XML declaration.
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Keeps request and response dumps on the transport for inspection.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// getResponse returns the first value in the response body, which is the operation's
			// string result. A SOAP fault throws here instead and becomes null.
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Looks up a chat session's name. Returns null on any failure.
	 */
	public static String GetChatSessionNameByChatSessionID(
			String ChatSessionID, String UserID, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "GetChatSessionNameByChatSessionID";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetChatSessionNameByChatSessionID");
			request.addProperty("ChatSessionID", ChatSessionID);
			request.addProperty("UserID", UserID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Fetches chat messages for the session as a JSON string. The body always carries the
	 * logged-in User.USERID.
	 */
	public static String ReceiveChatMessageJson(String ChatSessionID,
			String DtTime, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "ReceiveChatMessageJson";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"ReceiveChatMessageJson");
			request.addProperty("ChatSessionID", ChatSessionID);
			request.addProperty("DtTime", DtTime);
			// Taken from User, so the caller's session decides whose view of the chat is fetched.
			request.addProperty("UserID", User.USERID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Deletes one chat message. The body identifies the user by User.USERID and also sends the
	 * device IP.
	 */
	public static String DeleteChatMessage(Context mContext,
			String ChatSessionID, String MessageID, String UserID, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "DeleteChatMessage";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "DeleteChatMessage");
			request.addProperty("ChatSessionID", ChatSessionID);
			request.addProperty("MessageID", MessageID);
			request.addProperty("UserID", User.USERID);
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Fetches hashtags for autocomplete as a string. Returns null on any failure.
	 */
	public static String GetHashTagsForAutocompleteByHashTag(Context mContext,
			String UserID, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "GetHashTagsForAutocompleteByHashTag";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetHashTagsForAutocompleteByHashTag");
			request.addProperty("UserID", UserID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Sends no SOAP header at all. The user is identified only by the body fields read from the
	 * User instance, alongside the new password and device ID.
	 */
	public static String ReactivateAccount(Context mContext, String NewPassword,
			String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "ReactivateAccount";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "ReactivateAccount");
			request.addProperty("UserID", User.getInstance().getUSERID());
			request.addProperty("NewPassword", NewPassword);
			request.addProperty("FacebookIdentifier",
					User.getInstance().getFacebookIdentifier());
			request.addProperty("FacebookUsername",
					User.getInstance().getFacebookUsername());
			request.addProperty("DeviceID",
					SAHelper.getDeviceRegisterID(mContext));
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Deletes a bulletin comment on behalf of User.USERID and also sends the device IP.
	 */
	public static String DeleteBulletinPostComment(Context mContext,
			String BulletinCommentID, String UserID, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "DeleteBulletinPostComment";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"DeleteBulletinPostComment");
			request.addProperty("BulletinCommentID", BulletinCommentID);
			request.addProperty("UserID", User.USERID);
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = envelope.getResponse().toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Returns the whole response body so the caller can read its fields. Returns null on any
	 * failure.
	 */
	public static SoapObject GetInviteEmailContents1(Context mContext,
			String UserID, String ContactsJson, String Screen) {

		SoapObject response = null;
		String SOAP_ACTION = ACTION + "GetInviteEmailContents1";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetInviteEmailContents1");
			request.addProperty("UserID", UserID);
			request.addProperty("ContactsJson", ContactsJson);
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// When the service faults, bodyIn holds a SoapFault rather than a SoapObject. The cast
			// then throws and the catch returns null.
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Searches by word, one page at a time, and sends the current date along with the search.
	 */
	public static SoapObject GetChaxtersBySearchWord(Context mContext,
			String UserID, String SearchText, int PageIndex, int PageSize,
			String Screen) {

		SoapObject response = null;
		String SOAP_ACTION = ACTION + "GetChaxtersBySearchWord";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetChaxtersBySearchWord");
			request.addProperty("UserID", UserID);
			request.addProperty("SearchText", SearchText);
			request.addProperty("CurrentDate", SAHelper.getCurrentDate());
			// Paging values go out as integers, while flags elsewhere go out as "1"/"0" strings.
			request.addProperty("PageIndex", Integer.valueOf(PageIndex));
			request.addProperty("PageSize", Integer.valueOf(PageSize));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			// For this operation the control is always reported as "btnSearch", whatever the
			// caller passes.
			mUserActivity.setControlID("btnSearch");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Unlike the other methods, this sends only the credential headers and takes no Screen.
	 */
	public static SoapObject ReceiveChatMessageNew(String ChatSessionID,
			String DtTime) {

		SoapObject response = null;
		String SOAP_ACTION = ACTION + "ReceiveChatMessageNew";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"ReceiveChatMessageNew");
			request.addProperty("ChatSessionID", ChatSessionID);
			request.addProperty("DtTime", DtTime);
			request.addProperty("UserID", User.USERID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credentials only, no user activity header
			Element[] header = new Element[2];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			header[0] = e1;
			header[1] = e2;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			// A failed call is only logged here, so bodyIn is still read afterwards. If no
			// response arrived, bodyIn stays null and null is returned. A SOAP fault in bodyIn
			// fails the cast, and the outer catch also yields null.
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Searches by interests and nearby filters, one page at a time. Ages and distances are passed
	 * through as strings, unchecked.
	 */
	public static SoapObject GetChaxtersBasedOnInterestsAndNearBy(
			String UserID, String Name, String SelectedInterestXML,
			int PageIndex, int PageSize, String GenderName, String FromAge,
			String UptoAge, String SearchCriteria, String FromDistanceInMiles,
			String UptoDistanceInMiles, String Screen) {

		SoapObject response = null;
		String SOAP_ACTION = ACTION + "GetChaxtersBasedOnInterestsAndNearBy";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetChaxtersBasedOnInterestsAndNearBy");
			request.addProperty("UserID", UserID);
			request.addProperty("SelectedInterestXML", SelectedInterestXML);
			// The Name argument travels under the "SearchText" key.
			request.addProperty("SearchText", Name);
			// The GPS flag comes from the User instance, not from the arguments, and is sent as
			// "1" or "0".
			request.addProperty("IsGPSEnable",
					User.getInstance().isGPSEnable() ? "1" : "0");
			request.addProperty("PageIndex", Integer.valueOf(PageIndex));
			request.addProperty("PageSize", Integer.valueOf(PageSize));
			request.addProperty("GenderName", GenderName);
			request.addProperty("FromAge", FromAge);
			request.addProperty("UptoAge", UptoAge);
			request.addProperty("SearchCriteria", SearchCriteria);
			request.addProperty("FromDistanceInMiles", FromDistanceInMiles);
			request.addProperty("UptoDistanceInMiles", UptoDistanceInMiles);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element e1 = new Element().createElement("ns", "un");
			Element e2 = new Element().createElement("ns", "pwd");
			Element e3 = new Element().createElement("ns", "ua");
			e1.addChild(Node.TEXT, User.USERID);
			e2.addChild(Node.TEXT, User.TOKENID);
			e3.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = e1;
			header[1] = e2;
			header[2] = e3;
			envelope.headerOut = header;

			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
					ServiceURL);
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

}

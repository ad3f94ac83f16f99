package com.fenrotix.chaxter.helper;

import com.google.gson.Gson;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.framework.UserActivity;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/*
 * SOAP request methods that call the web service, build the header elements, and return the response body.
 */
public class WebHelper {

	public static String ServiceURL = WebURL + "/Service.svc/soap";
	/**
	 * Both the request element namespace and the SOAPAction prefix are built from this value, so
	 * changing it changes both.
	 */
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "IService/";

	/**
	 * Reassigned on every call that sends a ua header, so it only holds the activity of the most
	 * recent such request.
	 */
	private static UserActivity mUserActivity;

	/**
	 * Fetches the interests of UserID. Screen goes into the ua header with an empty control ID.
	 * Returns the response body, or null on any failure.
	 */
	public static SoapObject GetAllUserInterests(final String UserID, final String Screen) {

		final String SOAP_ACTION = ACTION + "GetAllUserInterests";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetAllUserInterests");
			request.addProperty("UserID", UserID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Serializes in the .NET style the service expects, with the body elements qualified
			// by NAME_SPACE.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			
			// Header order is un, pwd, ua. The credentials always come from the static User.USERID
			// and User.TOKENID, never from the UserID argument, so they must be set before any
			// call.
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			// The ua header carries the UserActivity serialized by Gson as JSON text. Here the
			// control ID is always the empty string.
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// With debug set, the transport keeps the raw request and response text for
			// inspection.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// Any exception in this block ends in a null return, so callers must handle null. That
			// covers network errors, a bad Screen value and a cast failure when the body is not a
			// SoapObject.
			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Fetches one page of the activity feed for UserID and FriendID. PageIndex and PageSize are
	 * passed through unchecked.
	 */
	public static SoapObject GetAllActivityFeedForUser(final String UserID,final String FriendID, int PageIndex,int PageSize,final String Screen) {
		final String SOAP_ACTION = ACTION + "GetAllActivityFeedForUser";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetAllActivityFeedForUser");
			request.addProperty("UserID", UserID);
			request.addProperty("FriendID", FriendID);
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Always asks for page 1 with 10 results, empty search text and the "Interest" criteria, for
	 * the user in User.USERID.
	 */
	public static SoapObject SearchAllChaxters() {
		final String SOAP_ACTION = ACTION + "SearchAllChaxters";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "SearchAllChaxters");
			request.addProperty("UserID", User.USERID);
			request.addProperty("PageIndex", 1);
			request.addProperty("PageSize", 10);
			request.addProperty("SearchText", "");
			request.addProperty("SearchCriteria", "Interest");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			// This request sends only the un and pwd headers; no ua activity header is built.
			Element[] header = new Element[2];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			header[0] = Username;
			header[1] = Password;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches the friends of UserID with empty search text. Screen is used as the screen name with
	 * an empty control ID.
	 */
	public static SoapObject GetMyFriends(String UserID, String Screen)
	{
		final String SOAP_ACTION = ACTION + "GetMyFriends";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetMyFriends");
			request.addProperty("UserID", UserID);		
			request.addProperty("SearchText", "");		
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
		
	}
	
	/**
	 * Fetches the friends of UserID for a chat invite, passing ChatSessionID. Returns null on any
	 * failure.
	 */
	public static SoapObject GetMyFriendsForInviteToChat(String UserID, String ChatSessionID, String Screen)
	{
		final String SOAP_ACTION = ACTION + "GetMyFriendsForInviteToChat";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetMyFriendsForInviteToChat");
			request.addProperty("UserID", UserID);		
			request.addProperty("ChatSessionID ", ChatSessionID);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches one page of users who applauded BulletinID, with empty search text. The ua header
	 * takes both screen and control from Screen.
	 */
	public static SoapObject GetApplaudUsersByBulletinID(int PageIndex, int PageSize, String BulletinID, String Screen) {
		final String SOAP_ACTION = ACTION + "GetApplaudUsersByBulletinID";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetApplaudUsersByBulletinID");
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);
			request.addProperty("SearchText", "");
			request.addProperty("BulletinID", BulletinID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			// Screen must have the form "screen|control". For example, "Feed|btnApplaud" gives
			// screen "Feed" and control ID "btnApplaud". With no "|", or with a trailing empty
			// part such as "Feed|", split drops the empty tail and index 1 throws. That exception
			// is caught and the method returns null without contacting the service. A null Screen
			// ends the same way.
			mUserActivity.setScreen((Screen.split("\\|")[0] == null? "": Screen.split("\\|")[0]));
			mUserActivity.setControlID((Screen.split("\\|")[1] == null? "": Screen.split("\\|")[1]));
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Sends the same SOAP action, operation name, body properties and headers as
	 * GetApplaudUsersByBulletinID; only the Java method name differs.
	 */
	public static SoapObject GetBulletinCommentApplaudUserListByBulletinID(int PageIndex, int PageSize, String BulletinID, String Screen) {
		final String SOAP_ACTION = ACTION + "GetApplaudUsersByBulletinID";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetApplaudUsersByBulletinID");
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);
			request.addProperty("SearchText", "");
			request.addProperty("BulletinID", BulletinID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			// Screen needs the "screen|control" form, as in GetApplaudUsersByBulletinID; without a
			// second part the method returns null.
			mUserActivity.setScreen((Screen.split("\\|")[0] == null? "": Screen.split("\\|")[0]));
			mUserActivity.setControlID((Screen.split("\\|")[1] == null? "": Screen.split("\\|")[1]));
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches one page of attendees of EventID as seen by UserID. Screen is split into screen and
	 * control parts.
	 */
	public static SoapObject GetEventAttendees(String UserID, int PageIndex, int PageSize, String EventID, String Screen) {
		final String SOAP_ACTION = ACTION + "GetEventAttendees";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetEventAttendees");
			request.addProperty("UserID", UserID);
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);
			request.addProperty("EventID", EventID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			// Screen needs the "screen|control" form; without a second part the method returns
			// null before any call is made.
			mUserActivity.setScreen((Screen.split("\\|")[0] == null? "": Screen.split("\\|")[0]));
			mUserActivity.setControlID((Screen.split("\\|")[1] == null? "": Screen.split("\\|")[1]));
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches one page of users who applauded BulletinCommentID, with empty search text.
	 */
	public static SoapObject GetApplaudUsersByBulletinCommentID(int PageIndex, int PageSize, String BulletinCommentID, String Screen) {
		final String SOAP_ACTION = ACTION + "GetApplaudUsersByBulletinCommentID";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetApplaudUsersByBulletinCommentID");
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);
			request.addProperty("SearchText", "");
			request.addProperty("BulletinCommentID", BulletinCommentID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			// Screen needs the "screen|control" form; without a second part the method returns
			// null before any call is made.
			mUserActivity.setScreen((Screen.split("\\|")[0] == null? "": Screen.split("\\|")[0]));
			mUserActivity.setControlID((Screen.split("\\|")[1] == null? "": Screen.split("\\|")[1]));
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches the friends tagged in BulletInID. Screen is split into screen and control parts.
	 */
	public static SoapObject GetAllTaggedFriendsByBulletInID(String BulletInID, String Screen) {
		final String SOAP_ACTION = ACTION + "GetAllTaggedFriendsByBulletInID";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetAllTaggedFriendsByBulletInID");
			request.addProperty("BulletInID", BulletInID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			// Screen needs the "screen|control" form; without a second part the method returns
			// null before any call is made.
			mUserActivity.setScreen((Screen.split("\\|")[0] == null? "": Screen.split("\\|")[0]));
			mUserActivity.setControlID((Screen.split("\\|")[1] == null? "": Screen.split("\\|")[1]));
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Fetches one page of notifications for UserID. Screen is used whole, with an empty control
	 * ID.
	 */
	public static SoapObject GetAllNotificationListForUser(String UserID, int PageIndex, int PageSize, String Screen) {
		final String SOAP_ACTION = ACTION + "GetAllNotificationListForUser";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetAllNotificationListForUser");
			request.addProperty("UserID", UserID);
			request.addProperty("PageIndex", PageIndex);
			request.addProperty("PageSize", PageSize);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle=  "http://schemas.xmlsoap.org/soap/encoding/";
			
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity).toString());
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			envelope.headerOut =header;
			
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			response = (SoapObject)envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}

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

/**
 * Static wrappers around the operations of one SOAP service. Each method builds a request, adds
 * the same three headers, makes a blocking HTTP call and returns null on any exception. Keep calls
 * off Android's main thread, where the network call throws and shows up only as a null result.
 */
public class WebHelper {
	
	public static String ServiceURL = WebURL + "/Service.svc/soap";   
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "IService/";

	/**
	 * Replaced at the start of every call and serialized straight into the ua header, so it only
	 * ever holds the latest call's screen and control.
	 */
	private static UserActivity mUserActivity;
	
	/**
	 * Returns the response as a string, or null if anything fails, including a malformed Screen.
	 * Screen must be "screen|control".
	 */
	public static String ApplaudBulletin(Context mContext, String BulletinID, String UserID, String Screen) {

        String response = null;
        String SOAP_ACTION = ACTION + "ApplaudBulletin";

        try {

            SoapObject Request = new SoapObject(NAME_SPACE, "ApplaudBulletin");

            Request.addProperty("BulletinID", BulletinID);
            Request.addProperty("UserID", UserID);
            // Every call except GetChatSettings sends the device IP from SAHelper as
            // UserHostAddress.
            Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
            
            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // dotNet makes ksoap2 qualify parameters with the request namespace, as .NET services
            // expect.
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            // "Feed|btnLike" gives screen "Feed" and control "btnLike", and parts after a second
            // '|' are ignored. "Feed" or "Feed|" yields a one-element array, because split drops
            // trailing empty strings. Index 1 then throws and the method returns null. A null
            // Screen also ends in null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			// The header order is un, pwd, ua. The pwd element carries User.TOKENID.
			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			// ua holds the Gson JSON of mUserActivity, so renaming UserActivity fields changes the
			// keys sent.
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
            Envelope.headerOut = header;
            
            Envelope.setOutputSoapObject(Request);
            AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
            // Prepends an explicit UTF-8 XML declaration to the request body.
            aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            aht.debug = true;
            aht.call(SOAP_ACTION, Envelope);
            // The response's string form is returned as is, and callers parse it themselves.
            response = Envelope.getResponse().toString();

        } catch (Exception E) {
            // Transport errors, SOAP faults and a bad Screen all collapse to null here. The trace
            // is only printed.
            E.printStackTrace();
            response = null;
        }

        return response;
    }
	
	/**
	 * Screen is taken whole as the screen name with an empty control ID, so it needs no '|'.
	 * Returns the response string or null.
	 */
	public static String ChatMessageLikeDislike(Context mContext, String ChatSessionID, String ChatMessageID,
			String UserID, boolean IsLiked, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "ChatMessageLikeDislike";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "ChatMessageLikeDislike");

			Request.addProperty("ChatSessionID", ChatSessionID);
			Request.addProperty("ChatMessageID", ChatMessageID);
			Request.addProperty("UserID", UserID);
			// IsLiked is added as a boolean, while the other calls send flags as "1" or "0"
			// strings.
			Request.addProperty("IsLiked", IsLiked);
			Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;

			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			response = Envelope.getResponse().toString();

		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
	}
	
	/**
	 * One flag sets all six mute switches at once, so no single category can be muted on its own
	 * here. Screen must be "screen|control".
	 */
	public static String UpdateMyMuteNotifications(Context mContext, boolean IsMute, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "UpdateMyMuteNotifications";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "UpdateMyMuteNotifications");

			// UserID comes from User.USERID, not from a parameter.
			Request.addProperty("UserID", User.USERID);
			Request.addProperty("IsEventMuted", IsMute ? "1" : "0");
			Request.addProperty("IsChatMuted", IsMute ? "1" : "0");
			Request.addProperty("IsPrivateMessageMuted", IsMute ? "1" : "0");
			Request.addProperty("IsDashboardUpdateMuted", IsMute ? "1" : "0");
			Request.addProperty("IsApplaudMuted", IsMute ? "1" : "0");
			Request.addProperty("IsNewsFeedUpdateMuted", IsMute ? "1" : "0");
			Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;

			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			response = Envelope.getResponse().toString();

		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
	}
	
	/**
	 * Sends IsLock as "1" or "0" for the given chat session. Screen must be "screen|control",
	 * otherwise the call returns null.
	 */
	public static String UpdateChatLockConversation(Context mContext, String ChatSessionID,
			String UserID, boolean IsLock, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "UpdateChatLockConversation";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "UpdateChatLockConversation");
			
			Request.addProperty("ChatSessionID", ChatSessionID);
			Request.addProperty("UserID", UserID);
			Request.addProperty("IsLock", IsLock ? "1" : "0");
			Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;

			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			response = Envelope.getResponse().toString();

		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
	}
	
	/**
	 * Sends the push setting as "1" or "0" for the given chat session. Screen must be
	 * "screen|control", otherwise the call returns null.
	 */
	public static String UpdateChatPushNotification(Context mContext, String ChatSessionID,
			String UserID, boolean IsSendChatPushNotification, String Screen) {

		String response = null;
		String SOAP_ACTION = ACTION + "UpdateChatPushNotification";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "UpdateChatPushNotification");
			
			Request.addProperty("ChatSessionID", ChatSessionID);
			Request.addProperty("UserID", UserID);
			Request.addProperty("IsSendChatPushNotification", IsSendChatPushNotification ? "1" : "0");
			Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;

			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			response = Envelope.getResponse().toString();

		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
	}

	/**
	 * Sends IsGoing as "1" or "0". Screen must be "screen|control", otherwise the call returns
	 * null.
	 */
	public static String GoingNotGoingEvent(Context mContext, String EventID, String UserID, boolean IsGoing, String Screen) {
		String response = null;
		String SOAP_ACTION = ACTION + "GoingNotGoingEvent";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "GoingNotGoingEvent");

			Request.addProperty("EventID", EventID);
			Request.addProperty("UserID", UserID);
			Request.addProperty("IsGoing", IsGoing ? "1" : "0");
			Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;

			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			response = Envelope.getResponse().toString();

		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
	}
    
    /**
     * Null string arguments are sent as "", so every property is present in the request. Screen
     * still needs a '|'.
     */
    public static String PostCommentsOnBulletinPost(Context context, String BulletinID, String UserID, String Comments, 
		String AttachmentFileName, String AttachmentFileType, boolean IsTopMemePosition, String Screen) {

        String response=null;
        String SOAP_ACTION = ACTION + "PostCommentsOnBulletinPost";

        try {

            SoapObject Request = new SoapObject(NAME_SPACE, "PostCommentsOnBulletinPost");
            Request.addProperty("BulletinID", BulletinID == null ? "" : BulletinID);
            Request.addProperty("UserID", UserID == null ? "" : UserID);
            Request.addProperty("Comments", Comments == null ? "" : Comments);
            Request.addProperty("AttachmentFileName", AttachmentFileName == null ? "" : AttachmentFileName);
            Request.addProperty("AttachmentFileType", AttachmentFileType == null ? "": AttachmentFileType);
            Request.addProperty("UserHostAddress", SAHelper.getIp(context));
            Request.addProperty("IsTopMemePosition", IsTopMemePosition ? "1" : "0");

            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
            Envelope.headerOut = header;
            
            Envelope.setOutputSoapObject(Request);
            AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
            aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            aht.debug = true;
            aht.call(SOAP_ACTION, Envelope);
            response = Envelope.getResponse().toString();
		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
    }

    /**
     * Takes no Context, so no UserHostAddress is sent. Returns the raw response body object
     * instead of a string, or null on any failure. Screen is used whole with an empty control ID.
     */
    public static SoapObject GetChatSettings(String ChatSessionID, String UserID, String Screen) {

		SoapObject resultRawData = null;
		String SOAP_ACTION = ACTION + "GetChatSettings";
		
		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "GetChatSettings");
			Request.addProperty("ChatSessionID", ChatSessionID);
			Request.addProperty("UserID", UserID);
			
			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);
			Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
			Envelope.headerOut = header;
			
			Envelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
			aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			aht.debug = true;
			aht.call(SOAP_ACTION, Envelope);
			// The body is cast to SoapObject. Any exception from the cast ends in the null return
			// below.
			resultRawData = (SoapObject) Envelope.bodyIn;
		} catch (Exception E) {
			E.printStackTrace();
			resultRawData = null;
		}

		return resultRawData;
	}
    
    /**
     * Null string arguments are sent as "", booleans as "1" or "0". Screen must be
     * "screen|control".
     */
    public static String AddEditBulletinPost(Context context, String BulletinID, String UserID, String Message, 
    		String AttachmentFileName, String AttachmentFileType, boolean IsPublic, String Interests, String Friends,
    		boolean IsTopMemePosition, boolean isVideoEditOnlyText, String Screen) {

        String response=null;
        // The operation is AddEditBulletinPost1, and both the SOAPAction and the request name must
        // use that exact suffix.
        String SOAP_ACTION = ACTION + "AddEditBulletinPost1";

        try {

            SoapObject Request = new SoapObject(NAME_SPACE, "AddEditBulletinPost1");
            Request.addProperty("BulletinID", BulletinID == null ? "" : BulletinID);
            Request.addProperty("UserID", UserID == null ? "" : UserID);
            Request.addProperty("Message", Message == null ? "" : Message);
            Request.addProperty("AttachmentFileName", AttachmentFileName == null ? "" : AttachmentFileName);
            Request.addProperty("AttachmentFileType", AttachmentFileType == null ? "" : AttachmentFileType);
            Request.addProperty("IsPublic", IsPublic ? "1" : "0");
            Request.addProperty("Interests", Interests == null ? "" : Interests);
            Request.addProperty("Friends", Friends == null ? "" : Friends);
            Request.addProperty("UserHostAddress", SAHelper.getIp(context));
            Request.addProperty("IsTopMemePosition", IsTopMemePosition ? "1" : "0");
            // This parameter name starts in lowercase, unlike the others. SOAP matches names
            // exactly, so it must stay as written.
            Request.addProperty("isVideoEditOnlyText", isVideoEditOnlyText ? "1" : "0");
         
            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			Element Username = new Element().createElement("ns", "un");
			Element Password = new Element().createElement("ns", "pwd");
			Element mUA = new Element().createElement("ns", "ua");
			Username.addChild(Node.TEXT, User.USERID);
			Password.addChild(Node.TEXT, User.TOKENID);
			mUA.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = Username;
			header[1] = Password;
			header[2] = mUA;
            Envelope.headerOut = header;
            
            Envelope.setOutputSoapObject(Request);
            AndroidHttpTransport aht = new AndroidHttpTransport(ServiceURL);
            aht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            aht.debug = true;
            aht.call(SOAP_ACTION, Envelope);
            response = Envelope.getResponse().toString();
		} catch (Exception E) {
			E.printStackTrace();
			response = null;
		}

		return response;
    }
}

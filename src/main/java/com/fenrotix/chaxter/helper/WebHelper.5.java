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
 * Static SOAP client for the service. Each method builds one request and attaches the same three
 * headers: user ID, token and the JSON user activity. It then makes one blocking call and returns
 * null on any failure.
 */
public class WebHelper {

/**
 * Every method shares this field and replaces it just before serializing it into the "ua" header,
 * so it carries nothing from one call to the next.
 */
private static UserActivity mUserActivity;

/**
 * This is built once at class load. Each call creates a new transport from it, so reassigning it
 * redirects every later call.
 */
public static String ServiceURL = WebURL + "/Service.svc/soap";
public static String NAME_SPACE = "http://tempuri.org/";
/**
 * This is computed once at class load, so reassigning NAME_SPACE later does not change ACTION.
 * Each SOAP action is ACTION followed by the operation name, e.g. ACTION + "GetBulletinByID".
 */
public static String ACTION = NAME_SPACE + "IService/";


/**
 * Returns the text of the first response property. The Screen argument must follow the
 * "screen|control" form described below.
 */
public static String ApplaudBulletinComment(final Context mContext, String BulletinCommentID, String UserID, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "ApplaudBulletinComment";
        SoapObject request = new SoapObject(NAME_SPACE, "ApplaudBulletinComment");

        // Set Parameters
        request.addProperty("BulletinCommentID", BulletinCommentID);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        // 110 is the ksoap2 version code for SOAP 1.1 (SoapEnvelope.VER11).
        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        // This serializes the parameters in the form .NET services expect. Turning it off changes
        // the namespaces of the parameter elements the service receives.
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        // Screen is "screen|controlID"
        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        // Screen must hold a '|' with a non-empty part after it. For example, "Chat|btnSend" gives
        // screen "Chat" and control "btnSend". "Chat" or "Chat|" splits to one element, so index 1
        // throws and the method returns null before anything is sent. Parts after a second '|' are
        // ignored, and a null Screen fails the same way.
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        // The header identity always comes from User.USERID and User.TOKENID at call time, not
        // from the UserID argument. Both need to hold the current session before any call is made.
        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        // The headers are written in array order (un, pwd, ua) when call serializes the envelope,
        // so they have to be assigned before call.
        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        // With debug on, the transport keeps the raw request and response text (requestDump and
        // responseDump) after each call.
        androidHttpTransport.debug = true;
        // This is a blocking network call. On the Android main thread it throws
        // NetworkOnMainThreadException, which the catch absorbs, so these helpers only return a
        // value when run off the main thread.
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        // Every failure here is only logged, including a malformed Screen, a network error or a
        // fault. Callers just see null and cannot tell which one happened.
        ex.printStackTrace();
    }
    return null;
}

//Report Abused

public static String ReportedAbused(final Context mContext, String Type, String ReportID, String UserID, String Status, String Comments, String Screen, String ReportedValue) {
    try {
        String SOAP_ACTION = ACTION + "ReportedAbused";
        SoapObject request = new SoapObject(NAME_SPACE, "ReportedAbused");

        // Set Parameters
        request.addProperty("Type", Type);
        request.addProperty("ReportID", ReportID);
        request.addProperty("UserID", UserID);
        request.addProperty("Status", Status);
        request.addProperty("Comments", Comments);
        request.addProperty("ReportedValue", ReportedValue);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

//Recommend Event
public static String RecommendEvent(final Context mContext, String EventID, String Message, String RecommendUserIDs, String GroupIDs, String UserID, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "RecommendEvent";
        SoapObject request = new SoapObject(NAME_SPACE, "RecommendEvent");

        // Set Parameters
        request.addProperty("EventID", EventID);
        request.addProperty("Message", Message);
        request.addProperty("RecommendUserIDs", RecommendUserIDs);
        request.addProperty("GroupIDs", GroupIDs);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

//Delete Bulletin Post
public static String DeleteBulletinPost(final Context mContext, String BulletinID, String UserID, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "DeleteBulletinPost";
        SoapObject request = new SoapObject(NAME_SPACE, "DeleteBulletinPost");

        // Set Parameters
        request.addProperty("BulletinID", BulletinID);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

//Send chat message and GCM

public static String SendChatMessageGCM(final Context mContext, String ChatSessionID, String UserID, String Message, String IsSentAttachment, boolean IsTopMemePosition, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "SendChatMessageGCM";
        SoapObject request = new SoapObject(NAME_SPACE, "SendChatMessageGCM");

        // Set Parameters
        request.addProperty("ChatSessionID", ChatSessionID);
        request.addProperty("UserID", UserID);
        request.addProperty("Message", Message);
        request.addProperty("IsSentAttachment", IsSentAttachment);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
        // Booleans go over the wire as the strings "1" and "0". The filter flags in
        // GetAllBulletinPost3 use the same convention.
        request.addProperty("IsTopMemePosition", IsTopMemePosition ? "1" : "0");

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

//Post Comment On Events
public static String PostCommentOnEvents(final Context mContext, String EventID, String Comments, String UserID, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "PostCommentOnEvents";
        SoapObject request = new SoapObject(NAME_SPACE, "PostCommentOnEvents");

        // Set Parameters
        request.addProperty("EventID", EventID);
        request.addProperty("Comments", Comments);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
        mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        return mEnvelope.getResponse().toString();

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}


//Get All Bulletin Post

public static SoapObject GetAllBulletinPost3(String UserID, int PageIndex, int PageSize, String FriendID, String Interests, boolean ShowFriendPostOnly, boolean ShowMostLikedPostOnly, boolean ShowMostCommentedPostOnly, boolean ShowNearPeoplePostOnly, String DtTime, String FromDistanceInMiles, String UptoDistanceInMiles, String Screen) {
    try {
        String SOAP_ACTION = ACTION + "GetAllBulletinPost3";
        SoapObject request = new SoapObject(NAME_SPACE, "GetAllBulletinPost3");

        // Set Parameters
        request.addProperty("UserID", UserID);
        // PageIndex and PageSize are sent as integers, unlike the string-encoded flags.
        request.addProperty("PageIndex", PageIndex);
        request.addProperty("PageSize", PageSize);
        // SearchText is always sent empty from this method.
        request.addProperty("SearchText", "");
        request.addProperty("FriendID", FriendID);
        request.addProperty("Interests", Interests);
        request.addProperty("IsShowFriendPostOnly", ShowFriendPostOnly ? "1" : "0");
        request.addProperty("IsShowMostLikedPostOnly", ShowMostLikedPostOnly ? "1" : "0");
        request.addProperty("IsShowMostCommentedPostOnly", ShowMostCommentedPostOnly ? "1" : "0");
        request.addProperty("IsShowNearPeoplePostOnly", ShowNearPeoplePostOnly ? "1" : "0");
        request.addProperty("DtTime", DtTime);
        request.addProperty("FromDistanceInMiles", FromDistanceInMiles);
        request.addProperty("UptoDistanceInMiles", UptoDistanceInMiles);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        // Unlike the posting methods, Screen is used whole here. No '|' is required and the
        // control ID is always empty.
        mUserActivity.setScreen(Screen);
        mUserActivity.setControlID("");

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        SoapObject response = (SoapObject) mEnvelope.bodyIn;

        return response;

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

/**
 * The read-only lookups take no Context and send no UserHostAddress.
 */
public static SoapObject GetBulletinByID(String UserID, String BulletinID, String Screen) {
    // This stays null unless both the call and the cast succeed.
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetBulletinByID";
        SoapObject request = new SoapObject(NAME_SPACE, "GetBulletinByID");

        // Set Parameters
        request.addProperty("UserID", UserID);
        request.addProperty("BulletinID", BulletinID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen);
        mUserActivity.setControlID("");

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        SoapObject response = (SoapObject) mEnvelope.bodyIn;

        obj = response;

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return obj;
}

/**
 * Sends only BulletinID in the body. The caller's identity travels only in the headers.
 */
public static SoapObject GetBulletinDetailByID(String BulletinID, String Screen) {
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetBulletinDetailByID";
        SoapObject request = new SoapObject(NAME_SPACE, "GetBulletinDetailByID");

        // Set Parameters
        request.addProperty("BulletinID", BulletinID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen);
        mUserActivity.setControlID("");

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        SoapObject response = (SoapObject) mEnvelope.bodyIn;

        obj = response;

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return obj;
}

public static SoapObject GetAllActiveInterests(String Screen) {
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetAllActiveInterests";
        SoapObject request = new SoapObject(NAME_SPACE, "GetAllActiveInterests");

        // Set Parameters
        request.addProperty("SearchText", "");
        // The body UserID is always User.USERID, the same value as the "un" header, and SearchText
        // is always empty.
        request.addProperty("UserID", User.USERID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(110);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        mUserActivity = new UserActivity();
        mUserActivity.setScreen(Screen);
        mUserActivity.setControlID("");

        // Headers
        Element mHeaders[] = new Element[3];
        Element elUserName = new Element().createElement("ns", "un");
        Element elPassword = new Element().createElement("ns", "pwd");
        Element elUserActivity = new Element().createElement("ns", "ua");

        elUserName.addChild(Node.TEXT, User.USERID);
        elPassword.addChild(Node.TEXT, User.TOKENID);
        elUserActivity.addChild(Node.TEXT, new Gson().toJson(mUserActivity));

        mHeaders[0] = elUserName;
        mHeaders[1] = elPassword;
        mHeaders[2] = elUserActivity;

        mEnvelope.headerOut = mHeaders;
        mEnvelope.setOutputSoapObject(request);

        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
        String XMLversion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //one line extra to specify version of xml and encoding
        androidHttpTransport.setXmlVersionTag(XMLversion);
        androidHttpTransport.debug = true;
        androidHttpTransport.call(SOAP_ACTION, mEnvelope);

        // Get the response
        SoapObject response = (SoapObject) mEnvelope.bodyIn;

        obj = response;

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return obj;
}
}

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

// SOAP service calls for sign-in, sign-out, account, photo, friend and location requests.
public class WebHelper {
    /**
     * Every call replaces this shared instance. Its JSON is copied into the "ua" header later in
     * the same call.
     */
    private static UserActivity mUserActivity;
    /**
     * This is evaluated once when the class is initialized, so a later change to WebURL does not
     * reach it. To move the endpoint, reassign ServiceURL itself.
     */
    public static String ServiceURL = WebURL + "/Service.svc/soap";
    public static String NAME_SPACE = "http://tempuri.org/";
    public static String ACTION = NAME_SPACE + "IService/";
    /**
     * This makes a blocking network call, so run it off the main thread. On Android a network call
     * on the main thread throws, and the catch turns that into a null result. Returns the
     * service's reply as text, or null on any failure, including a SOAP fault.
     */
    public static String SignIn(Context ctx, String Screen)
    {
        String SOAP_ACTION = ACTION + "SignIn";
        String responseVal = null;
        try {
            String METHOD_NAME = "SignIn";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // Sign-in sends the e-mail address and password in the body and sets no SOAP header.
            // The user-ID and token headers are used only by the later calls.
            request.addProperty("UserName", User.getInstance().getEmailAddress());
            request.addProperty("Password",User.getInstance().getPassword());
            request.addProperty("DeviceDetails", SAHelper.getDeviceInfo(ctx));
            request.addProperty("DeviceID", SAHelper.getDeviceRegisterID(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form a .NET service expects. Every call
            // here sets it the same way.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();
            // Same "screen|control" rule as the other calls. A value without "|" ends the call
            // with null before anything is sent.
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            // Adds an explicit UTF-8 XML declaration at the top of each request.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // With debug on, the transport keeps copies of the raw request and response.
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first property of the reply body, and toString flattens it
            // to a string. An empty reply throws here, and the method then returns null.
            String eventResponse = envelope.getResponse().toString();
            responseVal = eventResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }
    /**
     * Sends no parameters and no header, so it does not depend on a signed-in user.
     */
    public static String GetBaseURL()
    {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "GetBaseURL";

        try {
            String METHOD_NAME = "GetBaseURL";

            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            responseVal = eventResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }
    /**
     * The interests are passed through as a ready-made XML string in one property. This method
     * does not check or escape them.
     */
    public static String UpdateUserInterests(Context ctx, String InterestsXML,String Screen)
    {
        String SOAP_ACTION = ACTION + "UpdateUserInterests";
        try {
            String METHOD_NAME = "UpdateUserInterests";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // The user ID comes from User.USERID rather than a parameter. It is the same value
            // sent in the "un" header.
            request.addProperty("UserID", User.USERID);
            request.addProperty("InterestsXML", InterestsXML);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Screen must be "screen|control". With no "|" index 1 is out of range, and split
            // drops a trailing empty part, so "Home|" fails the same way. The exception is caught
            // and null is returned before any request is sent.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            // The service reads three header elements in this order. "un" holds the user ID, "pwd"
            // holds the session token rather than the password, and "ua" holds the screen and
            // control as JSON. They are built fresh on every call, so one request's activity never
            // lands in another request's header.
            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            // TOKENID, not the password, goes in the "pwd" header.
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * From is a plain screen name, not "screen|control", so no split is done. The control ID is
     * sent as an empty string.
     */
    public static String GetAllUserPhotos(String UserID,String From) {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "GetAllUserPhotos";
        try {
            String METHOD_NAME = "GetAllUserPhotos";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", UserID);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;

            mUserActivity = new UserActivity();
            // From is used as-is. A "|" in it would not be split out here.
            mUserActivity.setScreen(From);
            mUserActivity.setControlID("");

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();

            responseVal = eventResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }

    /**
     * Only the image name identifies the photo. The owner is taken from the "un" header.
     */
    public static String RemoveUserPhoto(String ImageName,String Screen)
    {
        String SOAP_ACTION = ACTION + "RemoveUserPhoto";
        try {
            String METHOD_NAME = "RemoveUserPhoto";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("ImageName", ImageName);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;

            mUserActivity = new UserActivity();

            // Same "screen|control" rule. A missing "|" ends the call with null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String BlockUnblockPersonNew(Context ctx, String UserID, String BlockedUserID,Boolean IsBlock,String Screen)
    {

        String SOAP_ACTION = ACTION + "BlockUnblockPersonNew";
        try {
            String METHOD_NAME = "BlockUnblockPersonNew";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // Both IDs are sent as given. Only the header carries the signed-in user's token.
            request.addProperty("BlockedUserID", BlockedUserID);
            request.addProperty("UserID", UserID);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Same "screen|control" rule. A missing "|" ends the call with null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);


            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String MakePhotoAsProfilePicture(String UserID,String ImageName,String Screen)
    {
        // The operation name ends in "1". SOAP_ACTION and METHOD_NAME must stay in step, or the
        // service will not match the call.
        String SOAP_ACTION = ACTION + "MakePhotoAsProfilePicture1";
        try {
            String METHOD_NAME = "MakePhotoAsProfilePicture1";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", UserID);
            request.addProperty("ImageName", ImageName);
            // Always sent as the string "0", not a number or boolean.
            request.addProperty("isDefaultImage", "0");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();


            // Same "screen|control" rule. A missing "|" ends the call with null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the photo calls, From here uses the "screen|control" form.
     */
    public static String RemoveFriend(Context ctx,String FriendID,String From)
    {
        String SOAP_ACTION = ACTION + "RemoveFriend";
        try {
            String METHOD_NAME = "RemoveFriend";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // The requesting user is always the signed-in User.USERID.
            request.addProperty("UserID", User.USERID);
            request.addProperty("FriendID", FriendID);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // A From without "|" ends the call with null before the request is built.
            mUserActivity.setScreen(From.split("\\|")[0] == null ? "" : From.split("\\|")[0]);
            mUserActivity.setControlID(From.split("\\|")[1] == null ? "" : From.split("\\|")[1]);

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sign-out identifies the device by its registration ID. The user is taken from the headers.
     */
    public static String SignOut(Context ctx,String Screen)
    {
        String SOAP_ACTION = ACTION + "SignOut";
        try {
            String METHOD_NAME = "SignOut";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("DeviceID", SAHelper.getDeviceRegisterID(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Same "screen|control" rule. A missing "|" ends the call with null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The account removed is always the signed-in User.USERID, with the client's IP address sent
     * alongside.
     */
    public static String DeleteAccount(Context ctx,String Screen)
    {
        String SOAP_ACTION = ACTION + "DeleteAccount";
        try {
            String METHOD_NAME = "DeleteAccount";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", User.USERID);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Same "screen|control" rule. A missing "|" ends the call with null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends no header, so it works without a signed-in user.
     */
    public static String ForgotPassword(String Email,String Screen) {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "ForgotPassword";
        try {
            String METHOD_NAME = "ForgotPassword";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("Email", Email);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            responseVal = eventResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }

    /**
     * Coordinates go over as strings exactly as given, with no parsing or range check. From is a
     * plain screen name, like in GetAllUserPhotos.
     */
    public static String UpdateMyGPSLocation(Context ctx, String UserID, String LastKnownLatitude,String LastKnowLongitude,String From) {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "UpdateMyGPSLocation";
        try {
            String METHOD_NAME = "UpdateMyGPSLocation";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", UserID);
            request.addProperty("LastKnownLatitude",LastKnownLatitude);
            // The property name "LastKnowLongitude" must match the service's spelling exactly.
            request.addProperty("LastKnowLongitude", LastKnowLongitude);
            request.addProperty("UserHostAddress",SAHelper.getIp(ctx));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;

            mUserActivity = new UserActivity();

            mUserActivity.setScreen(From);
            mUserActivity.setControlID("");


            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;


            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            responseVal = eventResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }
}

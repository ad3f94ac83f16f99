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

/*
 * SOAP service calls: each builds a request, attaches the user header and sends it to the server.
 */
public class WebHelper {
	/**
	 * Concatenated once when the class loads, so a later change to WebURL does not reach this
	 * address.
	 */
	public static String ServiceURL = WebHelper.WebURL + "/Service.svc/soap";
	public static String NAME_SPACE = "http://tempuri.org/";
	/**
	 * Each SOAPAction is this prefix plus the operation name, for example ACTION + "GetProfile".
	 * The operation name has to match the service contract exactly.
	 */
	public static String ACTION = NAME_SPACE + "IService/";
	
	/**
	 * Shared by every call below. Each call replaces it with a fresh instance before serializing
	 * it into the "ua" header.
	 */
	private static UserActivity mUserActivity;
	
	//GetProfile
	public static SoapObject GetProfile(Context mContext, String Screen, String UserID)
	{
    	String SOAP_ACTION = ACTION + "GetProfile";
    	try{
	    	SoapObject request = new SoapObject(NAME_SPACE, "GetProfile");
	    	request.addProperty("UserID", UserID);
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	// Makes ksoap2 write the parameters in the form a .NET service expects, qualified with
	    	// NAME_SPACE.
	    	envelope.dotNet = true;
	    	envelope.setOutputSoapObject(request);
	    	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	mUserActivity.setScreen(Screen);
			new Gson().toJson(mUserActivity);
	    	// Every request carries three header elements in this order: un holds the stored user
	    	// ID, pwd the token, and ua the activity record as JSON.
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			// ua carries the activity as JSON text, so its field names are the UserActivity fields
			// as Gson names them.
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			// Sends an explicit UTF-8 XML declaration ahead of the envelope.
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;
	    	transport.call(SOAP_ACTION, envelope);
	    	// The cast assumes a normal response body. Any exception here or above, a failed cast
	    	// included, lands in the catch and the method returns null.
	    	return (SoapObject)envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	/**
	 * Returns one page of comments for a bulletin. SearchText is always sent empty, so this call
	 * never filters by text.
	 */
	public static SoapObject GetAllBulletinComments(String BulletinID, String UserID, int PageIndex, int PageSize, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllBulletinComments";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllBulletinComments");
    		request.addProperty("BulletinID", BulletinID);
    		request.addProperty("UserID", UserID);
    		// PageIndex and PageSize go out as integers exactly as given. No range check is made
    		// here.
    		request.addProperty("PageIndex", PageIndex);
    		request.addProperty("PageSize", PageSize);
    		request.addProperty("SearchText", "");
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;
    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

	/**
	 * The four last-check dates are sent as strings unchanged, so their format must be one the
	 * service parses.
	 */
	public static SoapObject GetAllStatisticsForUser2(String UserID, String LastCheckDateProfile, String LastCheckDateBulletin, String LastCheckDateEvent, String LastCheckDateChat, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllStatisticsForUser2";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllStatisticsForUser2");
    		request.addProperty("UserID", UserID);
    		request.addProperty("LastCheckDateProfile", LastCheckDateProfile);
    		request.addProperty("LastCheckDateBulletin", LastCheckDateBulletin);
    		request.addProperty("LastCheckDateEvent", LastCheckDateEvent);
    		request.addProperty("LastCheckDateChat", LastCheckDateChat);
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

	/**
	 * Returns the sticker list for the given Type, or null on any exception.
	 */
	public static SoapObject GetAllStickers(String Type, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllStickers";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllStickers");
    		request.addProperty("Type", Type);
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;
    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

	/**
	 * CurrentDate here comes from the caller as strDate. SearchEvents instead takes it from
	 * SAHelper.
	 */
	public static SoapObject GetAllEvents(String UserID, String Filter, String strDate, int PageIndex, int PageSize, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllEvents";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllEvents");
    		request.addProperty("UserID", UserID);
    		request.addProperty("Filter", Filter);
    		request.addProperty("CurrentDate", strDate);
    		request.addProperty("PageIndex", PageIndex);
    		request.addProperty("PageSize", PageSize);
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	/**
	 * Same as GetAllEvents except that no Filter is sent.
	 */
	public static SoapObject GetAllFeaturedEvents(String UserID, String strDate, int PageIndex, int PageSize, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllFeaturedEvents";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllFeaturedEvents");
    		request.addProperty("UserID", UserID);
    		request.addProperty("CurrentDate", strDate);
    		request.addProperty("PageIndex", PageIndex);
    		request.addProperty("PageSize", PageSize);
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	/**
	 * The operation on the wire is "SearchEvents1", not the method name. The SOAPAction and the
	 * request element both have to use it.
	 */
	public static SoapObject SearchEvents(String UserID, String fromDate, int PageIndex, int PageSize, String FromDistance, String UptoDistance, String Interest, String FeatureEventIDs, String Screen) {
    	String SOAP_ACTION = ACTION + "SearchEvents1";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "SearchEvents1");
    		request.addProperty("UserID", UserID);
    		request.addProperty("PageIndex", PageIndex);
    		request.addProperty("PageSize", PageSize);
    		// The server gets the device's current date from SAHelper, while the caller's fromDate
    		// sets where the search starts.
    		request.addProperty("CurrentDate", SAHelper.getCurrentDate());
    		request.addProperty("FromDate", fromDate);
    		// No upper date bound is ever sent; this field stays empty.
    		request.addProperty("UptoDate", "");
    		request.addProperty("FromDistance", FromDistance);
    		request.addProperty("UptoDistance", UptoDistance);
    		// A null Interest goes out as an empty string. The other string parameters are passed
    		// through without this check.
    		request.addProperty("Interest", Interest == null ? "" : Interest);
    		request.addProperty("FeatureEventIDs", FeatureEventIDs);
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

    		transport.call(SOAP_ACTION, envelope);
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
	
	//ViewEventDetails
	public static SoapObject ViewEventDetails(String EventID, String Screen)
	{
    	String SOAP_ACTION = ACTION + "ViewEventDetails";
    	try{
	    	SoapObject request = new SoapObject(NAME_SPACE, "ViewEventDetails");
	    	request.addProperty("EventID", EventID);
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelope.dotNet = true;
	    	envelope.setOutputSoapObject(request);
	    	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

	    	transport.call(SOAP_ACTION, envelope);
	    	return (SoapObject)envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	//GetTopOneFeatureEvents
	public static SoapObject GetTopOneFeatureEvents(String UserID, String fromDate, int PageIndex, int PageSize, String FromDistance, String UptoDistance, String Interest, String FeatureEventIDs, String Screen)
	{
    	String SOAP_ACTION = ACTION + "GetTopOneFeatureEvents";
    	try{
	    	SoapObject request = new SoapObject(NAME_SPACE, "GetTopOneFeatureEvents");
	    	request.addProperty("UserID", UserID);
    		request.addProperty("PageIndex", PageIndex);
    		request.addProperty("PageSize", PageSize);
    		request.addProperty("CurrentDate", SAHelper.getCurrentDate());
    		request.addProperty("FromDate", fromDate);
    		request.addProperty("UptoDate", "");
    		request.addProperty("FromDistance", FromDistance);
    		request.addProperty("UptoDistance", UptoDistance);
    		request.addProperty("Interest", Interest == null ? "" : Interest);
    		request.addProperty("FeatureEventIDs", FeatureEventIDs);
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelope.dotNet = true;
	    	envelope.setOutputSoapObject(request);
	    	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

	    	transport.call(SOAP_ACTION, envelope);
	    	return (SoapObject)envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	/**
	 * Unlike the other calls, a failure inside transport.call does not by itself make this method
	 * return null.
	 */
	public static SoapObject GetAllChatSessions(String UserID, String Screen) {
    	String SOAP_ACTION = ACTION + "GetAllChatSessions";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllChatSessions");
    		request.addProperty("UserID", UserID);
    		
    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);
    		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	Element[] header = new Element[3];
			Element un = new Element().createElement("ns", "un");
			Element pwd = new Element().createElement("ns", "pwd");
			Element ua = new Element().createElement("ns", "ua");
			un.addChild(Node.TEXT, User.USERID);
			pwd.addChild(Node.TEXT, User.TOKENID);
			ua.addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			header[0] = un;
			header[1] = pwd;
			header[2] = ua;
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport transport = new AndroidHttpTransport(ServiceURL);
			transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transport.debug = true;

    		// A failed call still returns whatever body the envelope holds
    		try{
    			transport.call(SOAP_ACTION, envelope);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    		// The envelope is new for this call, so bodyIn holds only what this call parsed, and
    		// it is null if nothing was read. If bodyIn is not a SoapObject, the cast throws and
    		// the outer catch returns null.
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
}

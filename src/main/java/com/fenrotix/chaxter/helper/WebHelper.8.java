package com.fenrotix.chaxter.helper;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.framework.UserActivity;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebHelper {

	/**
	 * Shared by every method below: each call replaces it before serialising it into its own
	 * header, so its value only matters for the duration of one call.
	 */
	private static UserActivity mUserActivity;
	public static String ServiceURL = WebURL + "/Service.svc/soap";
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "IService/";

	/**
	 * Returns the whole response body rather than a single result value. Returns null when the
	 * call fails or the server answers with a fault.
	 */
	public static SoapObject GetChatSessionByID(String ChatSessionID, String Screen) {

		String SOAP_ACTION = ACTION + "GetChatSessionByID";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "GetChatSessionByID");
			request.addProperty("ChatSessionID", ChatSessionID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Matches the default encoding a .NET service expects; every method here sets it the
			// same way.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			// This method and ReceiveChatMessageNewJson take Screen as-is and never split it, so
			// the control ID is always empty here.
			mUserActivity.setControlID("");
			// SOAP header: user id, session token and the user activity as JSON
			Element[] header = new Element[3];
			header[0] = new Element().createElement("ns", "un");
			header[1] = new Element().createElement("ns", "pwd");
			header[2] = new Element().createElement("ns", "ua");
			header[0].addChild(Node.TEXT, User.USERID);
			header[1].addChild(Node.TEXT, User.TOKENID);
			header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
			// Every request carries the same three header elements: user id, token and activity
			// JSON. Only the activity part differs per call.
			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
			// Sets the XML declaration written at the start of the request body.
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// With debug on, the transport keeps the request and response text for inspection
			// after the call.
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
				// bodyIn is null if no response was parsed, so null is returned. A server fault is
				// parsed into a SoapFault, and this cast then throws into the outer catch, which
				// also returns null.
				SoapObject result=(SoapObject)envelope.bodyIn;
				return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * DtTime is passed through unchanged as a string. Returns the first result of the response as
	 * text, or null on any failure.
	 */
	public static String ReceiveChatMessageNewJson(String ChatSessionID, String DtTime, String Screen) {
		
		String SOAP_ACTION = ACTION + "ReceiveChatMessageNewJson";
		try {
			Log.i("test", new Gson().toJson(User.getInstance()));
			SoapObject request = new SoapObject(NAME_SPACE, "ReceiveChatMessageNewJson");
				request.addProperty("ChatSessionID", ChatSessionID);
				request.addProperty("DtTime", DtTime);
				request.addProperty("UserID", User.USERID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// getResponse throws when the body is a fault, and toString throws on a null result.
			// Both end in the catch, so null covers transport errors, faults and empty results
			// alike.
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Screen is "screen|control". The control part is optional here because a missing one is
	 * caught just below.
	 */
	public static String AddFriendToChatSession(Context mContext, String ChatSessionID, String UserID, String ParticipantUserID, String Screen) {
		
		String SOAP_ACTION = ACTION + "AddFriendToChatSession";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "AddFriendToChatSession");
				request.addProperty("ChatSessionID", ChatSessionID);
				request.addProperty("UserID", UserID);
				request.addProperty("ParticipantUserID", ParticipantUserID);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			// split drops trailing empty strings, so "Home|Send" gives screen "Home" and control
			// "Send", while "Home" or "Home|" gives only one element. A null Screen throws into
			// the outer catch and the method returns null.
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			try{
				// When Screen has no control part, index 1 throws. The catch lets the request go
				// out anyway, without a control ID being set.
				mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;

				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Screen must have the form "screen|control" with a non-empty control part.
	 */
	public static String UpdateChatParticipant(Context mContext, String ChatSessionID, String ParticipantUserID, String Status, String Screen) {
		
		String SOAP_ACTION = ACTION + "UpdateChatParticipant";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateChatParticipant");
				request.addProperty("ChatSessionID", ChatSessionID);
				request.addProperty("ParticipantUserID", ParticipantUserID);
				request.addProperty("Status", Status);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			// No inner catch here, unlike AddFriendToChatSession. A Screen without a control part
			// throws into the outer catch, and null is returned before any request is sent.
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Same Screen rule as UpdateChatParticipant: without a control part the method returns null
	 * and sends nothing.
	 */
	public static String UpdateChatSession(Context mContext, String ChatSessionID, String UserID, String Status, String Screen) {

		String SOAP_ACTION = ACTION + "UpdateChatSession";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateChatSession");
				request.addProperty("ChatSessionID", ChatSessionID);
				request.addProperty("UserID", UserID);
				request.addProperty("Status", Status);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Same Screen rule as UpdateChatParticipant. mContext is accepted but not read in this method.
	 */
	public static String GetEventCommentsNew(Context mContext, String UserID, String EventID, String Screen) {

		String SOAP_ACTION = ACTION + "GetEventCommentsNew";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "GetEventCommentsNew");
				request.addProperty("UserID", UserID);
				request.addProperty("EventID", EventID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * mLocation may be null. The control part of Screen is optional, as in AddFriendToChatSession.
	 */
	public static String FeatureEventLogs(Context mContext, String EventID, String UserID, Location mLocation, String Screen) {
		
		String SOAP_ACTION = ACTION + "FeatureEventLogs";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "FeatureEventLogs");
				// Both coordinates stay "0.0" when no location is given. The server cannot tell
				// that apart from a real fix at 0,0.
				String Longitude = "0.0";
				String Latitude = "0.0";
				if(mLocation!=null){					
					// String.valueOf on a double keeps full precision, e.g. "-122.0840575".
					Longitude= String.valueOf(mLocation.getLongitude());
					Latitude= String.valueOf(mLocation.getLatitude());
				}
				request.addProperty("EventID", EventID);
				request.addProperty("UserID", UserID);
				request.addProperty("Longitude", Longitude);
				request.addProperty("Latitude", Latitude);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			try{
				mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Same Screen rule as UpdateChatParticipant. This method takes no Context, so no
	 * UserHostAddress is sent.
	 */
	public static String DeleteEvent(String EventID, String UserID, String Screen) {

		String SOAP_ACTION = ACTION + "DeleteEvent";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "DeleteEvent");
				request.addProperty("EventID", EventID);
				request.addProperty("UserID", UserID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Same Screen rule as UpdateChatParticipant: without a control part the method returns null
	 * and sends nothing.
	 */
	public static String HideBulletinPost(Context mContext, String BulletinID, String UserID, String Screen) {

		String SOAP_ACTION = ACTION + "HideBulletinPost";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "HideBulletinPost");
				request.addProperty("BulletinID", BulletinID);
				request.addProperty("UserID", UserID);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Same Screen rule as UpdateChatParticipant. OnlineStatus is sent as the given string, without
	 * checking it.
	 */
	public static String UpdateProfileOnlineStatus(Context mContext, String UserID, String OnlineStatus, String Screen) {
		
		String SOAP_ACTION = ACTION + "UpdateProfileOnlineStatus";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateProfileOnlineStatus");
				request.addProperty("UserID", UserID);
				request.addProperty("OnlineStatus", OnlineStatus);
				request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1]==null?"":Screen.split("\\|")[1]);
			Element[] header = new Element[3];
				header[0] = new Element().createElement("ns", "un");
				header[1] = new Element().createElement("ns", "pwd");
				header[2] = new Element().createElement("ns", "ua");
				header[0].addChild(Node.TEXT, User.USERID);
				header[1].addChild(Node.TEXT, User.TOKENID);
				header[2].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
				envelope.headerOut = header;
				envelope.setOutputSoapObject(request);
				AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
				androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}

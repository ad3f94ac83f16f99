package com.fenrotix.chaxter.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.framework.UserActivity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebHelper {

    private static UserActivity mUserActivity = null;
    public static String WebURL;
    public static String Terms_Condition;

    public static String ServiceURL;
    public static String UploadUrl;
    public static String UploadChatAttachment;
    public static String UploadBulletinCommentAttachments;
    public static String UploadEventPhoto;
    public static String NAME_SPACE;
    public static String ACTION;

    public static String UploadBulletinAttachments;
    public static String CDNURL;
    public static String UserImageURL;
    public static String UserInterestURL;
    public static String UserEventURL;
    public static String StickerURL;
    public static String NewsFeedWebURL;

    public static String GamelevelWebURL;

    static {
        WebURL = "http://app.example/nativesrv";

        Terms_Condition = "http://app.example/termsandconditions.aspx";

        ServiceURL = WebURL+"/Service.svc/soap";

        UploadUrl = WebURL+"/FileUpload.asmx/UploadImage";
        UploadChatAttachment = WebURL+"/fileupload.asmx/UploadChatAttachments1GCM";
        UploadBulletinCommentAttachments = WebURL+"/fileupload.asmx/UploadBulletinCommentAttachments";
        UploadEventPhoto = WebURL+"/fileupload.asmx/UploadEventPhoto";

        NAME_SPACE = "http://tempuri.org/";
        ACTION = NAME_SPACE+"IService/";


        UploadBulletinAttachments = WebURL+"/fileupload.asmx/UploadBulletinAttachments";

        CDNURL = WebURL;
        UserImageURL = CDNURL+"/Uploads/users/";
        UserInterestURL = CDNURL+"/Uploads/interests/";
        UserEventURL = CDNURL+ "/Uploads/events/";

        StickerURL = CDNURL+"/Uploads/stickers/";

        NewsFeedWebURL = CDNURL + "/";

        GamelevelWebURL = CDNURL +"/Uploads/gamelevel/";
    }

    public static void setURL(){
        WebURL = CDNURL;

        UserImageURL = CDNURL+"/Uploads/users/";
        UserInterestURL = CDNURL+"/Uploads/interests/";
        UserEventURL = CDNURL+ "/Uploads/events/";

        StickerURL = CDNURL+"/Uploads/stickers/";

        NewsFeedWebURL = CDNURL + "/";

        GamelevelWebURL = CDNURL +"/Uploads/gamelevel/";
    }


    public static String uploadUserPhoto(File image, String UserID, boolean IsEditProfile, String Screen, boolean isFromFacebook, boolean isChangeImage) {
        String a = null;
        try {
            image.exists();

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadUrl);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNamePath = image.getName();
            String fileName = fileNamePath.substring(fileNamePath.lastIndexOf("/") + 1);

            multipartEntity.addPart("Filename", new StringBody(UserID + ".png"));
            multipartEntity.addPart("UserID", new StringBody(UserID));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("IsEditProfile", new StringBody(IsEditProfile ? "1" : "0"));
            multipartEntity.addPart("isFromFacebook", new StringBody(isFromFacebook ? "1" : "0"));

            multipartEntity.addPart("isDefaultImage", new StringBody(isChangeImage ? "0" : "1"));
            multipartEntity.addPart("Image", new FileBody(image,
                    "image/jpg"));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a = EntityUtils.toString(r_entity);

            } else {
                a = "An Error occurred, Please try again later.";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    public static String UploadBulletinCommentAttachments(Context mContext, String BulletinID, String UserID, String Comment,
                                                          String Filename, String Type, File image, final boolean IsTopMemePosition, String Screen) {
        String a = null;
        try {
            image.exists();

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadBulletinCommentAttachments);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNamePath = image.getName();
            String fileName = fileNamePath.substring(fileNamePath.lastIndexOf("/") + 1);

            multipartEntity.addPart("BulletinID", new StringBody(BulletinID));
            multipartEntity.addPart("UserID", new StringBody(UserID));
            multipartEntity.addPart("Comment", new StringBody(Comment != null ? Comment : " "));
            multipartEntity.addPart("Filename", new StringBody(Filename));
            multipartEntity.addPart("Type", new StringBody(Type));
            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(mContext)));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("Image", new FileBody(image,
                    "image/jpg"));
            multipartEntity.addPart("IsTopMemePosition", new StringBody(IsTopMemePosition? "1": "0"));

            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a = EntityUtils.toString(r_entity);
            } else {
                a = "An Error occurred, Please try again later.";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    public static String UploadEventPhoto(Context mContext, Event mEvent, File image, String Screen) {
        String a = null;
        try {
            image.exists();

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadEventPhoto);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNamePath = image.getName();
            String fileName = fileNamePath.substring(fileNamePath.lastIndexOf("/") + 1);

            multipartEntity.addPart("ID", new StringBody(mEvent.getID() == null ? "" : mEvent.getID()));
            multipartEntity.addPart("Name", new StringBody(mEvent.getName()));
            multipartEntity.addPart("Location", new StringBody(mEvent.getLocation()));
            multipartEntity.addPart("EventDate", new StringBody(mEvent.getEventDate()));
            multipartEntity.addPart("EventTime", new StringBody(mEvent.getEventTime()));
            multipartEntity.addPart("EventEndDate", new StringBody(mEvent.getEventEndDate()));
            multipartEntity.addPart("EventEndTime", new StringBody(mEvent.getEventEndTime() == null ? "" : mEvent.getEventEndTime()));
            multipartEntity.addPart("Description", new StringBody(mEvent.getDescription()));
            multipartEntity.addPart("EventType", new StringBody(mEvent.isPublic() ? "Public" : "Private"));
            multipartEntity.addPart("Longitude", new StringBody(mEvent.getLongitude() == null ? "" : mEvent.getLongitude()));
            multipartEntity.addPart("Latitude", new StringBody(mEvent.getLatitude() == null ? "" : mEvent.getLatitude()));

            multipartEntity.addPart("InterestsXML", new StringBody(mEvent.getInterestsXML()));
            multipartEntity.addPart("AgeFrom", new StringBody(mEvent.getAgeFrom()));
            multipartEntity.addPart("AgeUpto", new StringBody(mEvent.getAgeUpto()));
            multipartEntity.addPart("AllowedGender", new StringBody(mEvent.getAllowedGender()));

            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(mContext)));
            multipartEntity.addPart("Filename", new StringBody(User.USERID + ".png"));
            multipartEntity.addPart("UserID", new StringBody(User.USERID));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("Image", new FileBody(image,
                    "image/jpg"));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a = EntityUtils.toString(r_entity);
            } else {
                a = "An Error occurred, Please try again later.";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    public static String UploadBulletinAttachments(Context context, String BulletinID, String UserID, String Message,
                                                   String Filename, String Type, boolean IsPublic, String Interests, String Friends, File image, final boolean IsTopMemePosition, String Screen, File imageFrame) {
        String a = null;
        String fileName = null;
        try {

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadBulletinAttachments);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            multipartEntity.addPart("BulletinID", new StringBody(BulletinID == null ? "" : BulletinID));
            multipartEntity.addPart("UserID", new StringBody(UserID == null ? "" : UserID));
            multipartEntity.addPart("Message", new StringBody(Message == null ? " " : Message));

            if ("Image".equals(Type) || "Meme".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".png").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            } else if ("Video".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".3gp").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            }
            multipartEntity.addPart("Type", new StringBody(String.valueOf(Type)));
            multipartEntity.addPart("IsPublic", new StringBody(IsPublic ? "1" : "0"));
            multipartEntity.addPart("Interests", new StringBody(Interests == null ? "" : Interests));
            multipartEntity.addPart("Friends", new StringBody(Friends == null ? "" : Friends));
            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(context)));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("IsTopMemePosition", new StringBody(IsTopMemePosition ? "1" : "0"));
            multipartEntity.addPart("Image", new FileBody(image));
            multipartEntity.addPart("Image", new FileBody(imageFrame));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a = EntityUtils.toString(r_entity);
            } else {
                a = "An Error occurred, Please try again later.";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    public static String UploadChatAttachments1GCM(Context context, String ChatSessionID, String UserID, String Type, File image, String MemeText, final boolean IsTopMemePosition, String Screen, File imageFrame) {
        String a = null;
        String fileName = null;
        try {


            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadChatAttachment);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            if ("Image".equals(Type) || "Meme".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".png").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            } else if ("Video".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".3gp").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            }
            multipartEntity.addPart("Type", new StringBody(String.valueOf(Type)));
            multipartEntity.addPart("MemeText", new StringBody(MemeText == null ? "" : MemeText));
            multipartEntity.addPart("ChatSessionID", new StringBody(ChatSessionID == null ? "" : ChatSessionID));
            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(context)));
            multipartEntity.addPart("UserID", new StringBody(UserID == null ? "" : UserID));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("IsTopMemePosition", new StringBody(IsTopMemePosition ? "1" : "0"));
            multipartEntity.addPart("Image", new FileBody(image));
            multipartEntity.addPart("Image", new FileBody(imageFrame));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a = EntityUtils.toString(r_entity);
            } else {
                a = "An Error occurred, Please try again later.";
            }

        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    public static String SignUp(Context context, String Screen) {
        String SOAP_ACTION = ACTION + "SignUp";
        String ret = null;
        try {
            SoapObject request = new SoapObject(NAME_SPACE, "SignUp");

            request.addProperty("EmailAddress",  User.getInstance().getEmailAddress());
            request.addProperty("Password",  User.getInstance().getPassword());
            request.addProperty("ConfirmPassword",  User.getInstance().getConfirmPassword());
            request.addProperty("Firstname", User.getInstance().getFirstname());
            request.addProperty("Lastname", " ");
            request.addProperty("Gender",   String.valueOf(User.getInstance().isGender()));
            request.addProperty("Birthdate", User.getInstance().getBirthdate());

            request.addProperty("FacebookIdentifier", User.getInstance().getFacebookIdentifier());
            request.addProperty("FacebookUsername", User.getInstance().getFacebookUsername());

            request.addProperty("UserHostAddress",   SAHelper.getIp(context));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            Element[] header = new Element[1];
            header[0] = new Element().createElement("ns", "ua");
            header[0].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
            envelope.headerOut = header;
            envelope.setOutputSoapObject(request);

            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);
            ret = envelope.getResponse().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public static String SignInWithFacebook(Context context, String FacebookID, String Screen) {
        String SOAP_ACTION = ACTION + "SignInWithFacebook ";
        String ret = null;
        try {
            SoapObject request = new SoapObject(NAME_SPACE, "SignInWithFacebook ");

            request.addProperty("FacebookID", FacebookID);
            request.addProperty("DeviceDetails",  SAHelper.getDeviceInfo(context));
            request.addProperty("DeviceID",  SAHelper.getDeviceRegisterID(context));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            Element[] header = new Element[1];
            header[0] = new Element().createElement("ns", "ua");
            header[0].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
            envelope.headerOut = header;
            envelope.setOutputSoapObject(request);

            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);
            ret = envelope.getResponse().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}

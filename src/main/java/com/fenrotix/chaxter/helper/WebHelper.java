/*
 * Wraps the app's backend calls in static methods that block until the server answers. File
 * uploads go as multipart HTTP POSTs through Apache HttpClient to the upload endpoints. Every
 * other call builds a ksoap2 SOAP 1.1 request in NAME_SPACE, posts it to ServiceURL with the
 * action ACTION plus the operation name, and returns either the response text or the raw body
 * SoapObject. Most calls take the session identity from User.USERID and User.TOKENID and send it
 * as SOAP header elements, together with a JSON-serialized UserActivity built from the caller's
 * Screen string. Endpoint strings are static fields that the static initializer derives from
 * WebURL, and setURL partly rebuilds them after CDNURL changes. Each method catches its own
 * failures, prints them, and returns null, so callers must treat null as "no answer".
 */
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
import android.location.Location;
import android.util.Log;

/**
 * The class has no instance fields and no instance methods; everything is static. Each request
 * creates its own HTTP client or SOAP transport, so nothing is pooled or reused from one call to
 * the next. The only state the methods share is the URL fields below, the scratch UserActivity,
 * and the static values read from User.
 */
public class WebHelper {

    /**
     * Scratch UserActivity shared by the methods. A method that sends activity data first replaces
     * this field with a new instance, then sets the screen and control ID. It serializes the
     * object with Gson within the same call, either into the "ua" SOAP header or into the "Screen"
     * multipart part. No method reads a value left here by an earlier call.
     */
    private static UserActivity mUserActivity = null;
    /**
     * Base of every server address derived in the static initializer. It is read from the system
     * property chaxter.weburl when the class loads, and the built-in default is used when that
     * property is absent. setURL later overwrites it with CDNURL.
     */
    public static String WebURL;
    /**
     * Fixed page address that is not built from WebURL, so neither a different chaxter.weburl
     * property nor setURL changes it.
     */
    public static String Terms_Condition;
    /**
     * Search endpoint, taken from the system property chaxter.searchurl with the Google Custom
     * Search v1 address as default. It does not depend on WebURL, and setURL does not touch it.
     */
    public static String SearchURL;

    /**
     * SOAP endpoint that every SOAP method in this class posts to. With a WebURL of W it becomes W
     * + "/Service.svc/soap". It is assembled once in the static initializer, so setURL does not
     * change it.
     */
    public static String ServiceURL;
    /**
     * Multipart endpoint used by uploadUserPhoto. Like the other upload endpoints it is
     * concatenated once from WebURL when the class loads.
     */
    public static String UploadUrl;
    /**
     * Multipart endpoint used by UploadChatAttachments1GCM. The path segment is written in
     * lowercase here, while UploadUrl uses mixed case; both are sent exactly as written.
     */
    public static String UploadChatAttachment;
    public static String UploadBulletinCommentAttachments;
    public static String UploadEventPhoto;
    /**
     * Namespace of every SOAP request element built with new SoapObject(NAME_SPACE, ...). ACTION
     * is derived from it, so the two must stay in step.
     */
    public static String NAME_SPACE;
    /**
     * Prefix for the SOAPAction header. Each method appends its operation name, so "SignIn" yields
     * NAME_SPACE + "IService/SignIn".
     */
    public static String ACTION;

    /**
     * Multipart endpoint used by UploadBulletinAttachments, assembled from WebURL at class load
     * like the other upload paths.
     */
    public static String UploadBulletinAttachments;
    /**
     * Base for the media folder prefixes below. It starts equal to WebURL's initial value;
     * assigning a new value and then calling setURL moves WebURL and every media prefix onto it.
     */
    public static String CDNURL;
    /**
     * Folder prefixes for user, interest and event media. Each ends in a slash so a file name can
     * be appended directly: with a CDNURL of C, a user image named N resolves to C +
     * "/Uploads/users/" + N.
     */
    public static String UserImageURL;
    public static String UserInterestURL;
    public static String UserEventURL;
    /**
     * Sticker folder prefix, also rebuilt by setURL from CDNURL.
     */
    public static String StickerURL;
    /**
     * Bare CDNURL with a trailing slash, for paths that already carry their own folder part.
     */
    public static String NewsFeedWebURL;

    /**
     * Prefix for game level media. It follows the same CDNURL-plus-folder pattern and is rebuilt
     * by setURL.
     */
    public static String GamelevelWebURL;

    static {
        // System.getProperty supplies the server base when a JVM property of that name is set;
        // otherwise the literal default is used. Every address below is concatenated from this
        // value, so it must be settled before the following lines run.
        WebURL = System.getProperty("chaxter.weburl", "http://app.example/nativesrv");

        Terms_Condition = "http://app.example/termsandconditions.aspx";

        // The search address is resolved on its own and does not depend on WebURL.
        SearchURL = System.getProperty("chaxter.searchurl", "https://www.googleapis.com/customsearch/v1");

        // ServiceURL and the upload paths copy WebURL's value at this moment. Changing WebURL
        // later, including through setURL, leaves these strings unchanged.
        ServiceURL = WebURL+"/Service.svc/soap";

        UploadUrl = WebURL+"/FileUpload.asmx/UploadImage";
        UploadChatAttachment = WebURL+"/fileupload.asmx/UploadChatAttachments1GCM";
        UploadBulletinCommentAttachments = WebURL+"/fileupload.asmx/UploadBulletinCommentAttachments";
        UploadEventPhoto = WebURL+"/fileupload.asmx/UploadEventPhoto";

        // ACTION is built from NAME_SPACE on the next line, so this assignment has to come first.
        NAME_SPACE = "http://tempuri.org/";
        ACTION = NAME_SPACE+"IService/";


        UploadBulletinAttachments = WebURL+"/fileupload.asmx/UploadBulletinAttachments";

        // CDNURL starts with the same value as WebURL. The media prefixes are built from CDNURL
        // rather than WebURL, which is what allows setURL to re-point them after CDNURL is
        // reassigned.
        CDNURL = WebURL;
        UserImageURL = CDNURL+"/Uploads/users/";
        UserInterestURL = CDNURL+"/Uploads/interests/";
        UserEventURL = CDNURL+ "/Uploads/events/";

        StickerURL = CDNURL+"/Uploads/stickers/";

        NewsFeedWebURL = CDNURL + "/";

        GamelevelWebURL = CDNURL +"/Uploads/gamelevel/";
    }

    /**
     * Re-derives WebURL and the media folder prefixes from the current CDNURL. Assign CDNURL
     * first, then call this. ServiceURL, UploadUrl, the other upload endpoints, NAME_SPACE and
     * ACTION are not rebuilt here and keep the values computed in the static initializer.
     */
    public static void setURL(){
        // WebURL takes CDNURL's value; the prefixes below read CDNURL directly, so their result
        // does not depend on this line running first.
        WebURL = CDNURL;

        UserImageURL = CDNURL+"/Uploads/users/";
        UserInterestURL = CDNURL+"/Uploads/interests/";
        UserEventURL = CDNURL+ "/Uploads/events/";

        StickerURL = CDNURL+"/Uploads/stickers/";

        NewsFeedWebURL = CDNURL + "/";

        GamelevelWebURL = CDNURL +"/Uploads/gamelevel/";
    }


    /**
     * Posts a profile image and its form fields as one multipart request to UploadUrl. It returns
     * the server's body text on HTTP 200, a fixed English error sentence on any other status, or
     * null if anything throws. A null image, an I/O failure or a Screen without a pipe all lead to
     * null. Callers therefore have to tell apart three kinds of result.
     */
    public static String uploadUserPhoto(File image, String UserID, boolean IsEditProfile, String Screen, boolean isFromFacebook, boolean isChangeImage) {
        String a = null;
        try {
            image.exists();

            // A fresh parameter set that pins HTTP/1.1 for this one client. Each upload creates
            // its own DefaultHttpClient, so cookies and connections from an earlier upload are not
            // reused.
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadUrl);

            // BROWSER_COMPATIBLE mode writes part headers the way web browsers do for form posts.
            // The parts are written in the order of the addPart calls below.
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            String fileNamePath = image.getName();
            String fileName = fileNamePath.substring(fileNamePath.lastIndexOf("/") + 1);

            // The name the server receives is always the user ID plus ".png", whatever the real
            // file is called and despite the "image/jpg" type on the Image part. UserID "42" gives
            // "42.png".
            multipartEntity.addPart("Filename", new StringBody(UserID + ".png"));
            multipartEntity.addPart("UserID", new StringBody(UserID));
            // SessionKey carries User.TOKENID, the same token that the SOAP methods send in their
            // "pwd" header element.
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            // Screen must have the form "screen|control" and is split on the escaped pipe, so
            // "Profile|btnSave" gives screen "Profile" and control "btnSave". Without a pipe,
            // index 1 throws ArrayIndexOutOfBoundsException, the catch prints it, and null is
            // returned before any upload.
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            // The activity travels as a JSON text part named "Screen" instead of a SOAP header,
            // because this request is multipart rather than SOAP.
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            // Booleans are sent as "1" or "0" text, the encoding used for flags throughout this
            // class.
            multipartEntity.addPart("IsEditProfile", new StringBody(IsEditProfile ? "1" : "0"));
            multipartEntity.addPart("isFromFacebook", new StringBody(isFromFacebook ? "1" : "0"));

            // isDefaultImage is the inverse of isChangeImage: true sends "0" and false sends "1".
            multipartEntity.addPart("isDefaultImage", new StringBody(isChangeImage ? "0" : "1"));
            // The file itself is added last, with its content type fixed to "image/jpg" whatever
            // format the file holds.
            multipartEntity.addPart("Image", new FileBody(image,
                    "image/jpg"));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            // execute blocks until the server responds. Android refuses network I/O on its main
            // thread, so callers must run this on a background thread.
            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Any other code, such as 201 or 500, is turned
            // into the fixed error sentence, so the caller cannot see the actual status.
            if (statusCode == 200) {
                // EntityUtils.toString reads the whole response body as text; the body is returned
                // as is and not parsed here.
                a = EntityUtils.toString(r_entity);

            } else {
                a = "An Error occurred, Please try again later.";
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a;
    }

    /**
     * Uploads an image attached to a bulletin comment to UploadBulletinCommentAttachments. The
     * comment text, the caller's Filename and Type, the device IP and the session token travel as
     * text parts next to the file. The result follows uploadUserPhoto: body text on 200, the fixed
     * error sentence on any other status, and null on any exception, including a Screen without a
     * pipe.
     */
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
            // A null Comment is sent as a single space rather than left out, so the Comment part
            // is always present.
            multipartEntity.addPart("Comment", new StringBody(Comment != null ? Comment : " "));
            // Unlike uploadUserPhoto, the stored file name is the caller's Filename argument as
            // given, not one derived from the user ID.
            multipartEntity.addPart("Filename", new StringBody(Filename));
            multipartEntity.addPart("Type", new StringBody(Type));
            // SAHelper.getIp supplies the device address; in this method the Context is used only
            // for that lookup.
            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(mContext)));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            // Same "screen|control" split as in uploadUserPhoto; the JSON goes in a text part
            // named "Screen".
            multipartEntity.addPart("Screen", new StringBody(new Gson().toJson(mUserActivity)));

            multipartEntity.addPart("Image", new FileBody(image,
                    "image/jpg"));
            // The meme position flag is added after the file part; part order on the wire follows
            // the order of these addPart calls.
            multipartEntity.addPart("IsTopMemePosition", new StringBody(IsTopMemePosition? "1": "0"));

            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 yields the server text. Any other status yields the same fixed sentence
            // that every upload method uses.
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

    /**
     * Creates or updates an event together with its photo in one multipart POST to
     * UploadEventPhoto. Every event field travels as a text part next to the image. The result
     * follows the same three-way convention as the other uploads: body text on 200, the fixed
     * error sentence on any other status, and null on any exception.
     */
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

            // Only ID, EventEndTime, Longitude and Latitude are changed from null to an empty
            // string. The other getters are passed straight into StringBody, so the Event must
            // have those values set.
            multipartEntity.addPart("ID", new StringBody(mEvent.getID() == null ? "" : mEvent.getID()));
            multipartEntity.addPart("Name", new StringBody(mEvent.getName()));
            multipartEntity.addPart("Location", new StringBody(mEvent.getLocation()));
            multipartEntity.addPart("EventDate", new StringBody(mEvent.getEventDate()));
            multipartEntity.addPart("EventTime", new StringBody(mEvent.getEventTime()));
            multipartEntity.addPart("EventEndDate", new StringBody(mEvent.getEventEndDate()));
            multipartEntity.addPart("EventEndTime", new StringBody(mEvent.getEventEndTime() == null ? "" : mEvent.getEventEndTime()));
            multipartEntity.addPart("Description", new StringBody(mEvent.getDescription()));
            // Visibility is sent as the words "Public" or "Private", not as the "1"/"0" encoding
            // used for the other flags.
            multipartEntity.addPart("EventType", new StringBody(mEvent.isPublic() ? "Public" : "Private"));
            multipartEntity.addPart("Longitude", new StringBody(mEvent.getLongitude() == null ? "" : mEvent.getLongitude()));
            multipartEntity.addPart("Latitude", new StringBody(mEvent.getLatitude() == null ? "" : mEvent.getLatitude()));

            // Interests, the age range and the allowed gender are sent exactly as the Event stores
            // them; any formatting has to happen before this call.
            multipartEntity.addPart("InterestsXML", new StringBody(mEvent.getInterestsXML()));
            multipartEntity.addPart("AgeFrom", new StringBody(mEvent.getAgeFrom()));
            multipartEntity.addPart("AgeUpto", new StringBody(mEvent.getAgeUpto()));
            multipartEntity.addPart("AllowedGender", new StringBody(mEvent.getAllowedGender()));

            multipartEntity.addPart("UserHostAddress", new StringBody(SAHelper.getIp(mContext)));
            // Filename, UserID and SessionKey come from the signed-in user's static fields, not
            // from the Event. For user 42 the file is sent as "42.png" whichever event it belongs
            // to.
            multipartEntity.addPart("Filename", new StringBody(User.USERID + ".png"));
            multipartEntity.addPart("UserID", new StringBody(User.USERID));
            multipartEntity.addPart("SessionKey", new StringBody(User.TOKENID));

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            // Screen must contain a pipe, as in the other uploads; otherwise the split throws and
            // the method returns null before posting.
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

    /**
     * Posts a bulletin with its media file and a frame file to UploadBulletinAttachments in one
     * multipart request. Text fields are null-guarded, the Filename part depends on Type, and the
     * result follows the three-way convention of the other uploads.
     */
    public static String UploadBulletinAttachments(Context context, String BulletinID, String UserID, String Message,
                                                   String Filename, String Type, boolean IsPublic, String Interests, String Friends, File image, final boolean IsTopMemePosition, String Screen, File imageFrame) {
        String a = null;
        // Holds the name chosen from Type below; it stays null when Type matches none of the known
        // values.
        String fileName = null;
        try {

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(UploadBulletinAttachments);

            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            // Null IDs become empty strings, while a null Message becomes a single space, so the
            // Message part is never empty.
            multipartEntity.addPart("BulletinID", new StringBody(BulletinID == null ? "" : BulletinID));
            multipartEntity.addPart("UserID", new StringBody(UserID == null ? "" : UserID));
            multipartEntity.addPart("Message", new StringBody(Message == null ? " " : Message));

            // Type decides the extension of a name built from the user ID: "Image" or "Meme" gives
            // UserID + ".png", and "Video" gives UserID + ".3gp", so user 42 posting a video sends
            // "42.3gp". Any other Type, including null, adds no Filename part at all. Calling
            // equals on the literals keeps a null Type from throwing here.
            if ("Image".equals(Type) || "Meme".equals(Type)) {
                // StringBuilder.append writes "null" for a null reference. A null UserID therefore
                // names the file "null.png", while the UserID part above is sent as an empty
                // string.
                fileName = new StringBuilder().append(UserID).append(".png").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            } else if ("Video".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".3gp").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            }
            // String.valueOf turns a null Type into the text "null", so the Type part is always
            // present.
            multipartEntity.addPart("Type", new StringBody(String.valueOf(Type)));
            // Visibility, interests and friends are sent for the bulletin. Null Interests or
            // Friends become empty strings, and IsPublic becomes "1" or "0".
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
            // Both files are added under the same part name "Image": the main file first and
            // imageFrame second. No content type is given for either, so the library's default
            // applies.
            multipartEntity.addPart("Image", new FileBody(image));
            multipartEntity.addPart("Image", new FileBody(imageFrame));
            long length = multipartEntity.getContentLength();
            httppost.setEntity(multipartEntity);

            HttpResponse response = mHttpClient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // As in the other uploads, only 200 returns the server body; any other status returns
            // the fixed sentence.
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

    /**
     * Sends a chat attachment and its frame image to UploadChatAttachment for one chat session. It
     * uses the same Type-based file naming as UploadBulletinAttachments and the same three-way
     * result: body text on 200, the fixed error sentence otherwise, and null on any exception.
     */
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

            // Same naming rule as for bulletins: "Image" or "Meme" gives a ".png" name, "Video" a
            // ".3gp" name, and anything else sends no Filename part.
            if ("Image".equals(Type) || "Meme".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".png").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            } else if ("Video".equals(Type)) {
                fileName = new StringBuilder().append(UserID).append(".3gp").toString();
                multipartEntity.addPart("Filename", new StringBody(fileName));
            }
            // Type is not null-guarded; String.valueOf sends a null Type as the text "null".
            multipartEntity.addPart("Type", new StringBody(String.valueOf(Type)));
            // Null MemeText, ChatSessionID and UserID are sent as empty strings, so those parts
            // are always present.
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
            // The main file and the frame share the part name "Image" and differ only in order and
            // file name.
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

    /**
     * Registers a new account from the fields already stored on User.getInstance(), so the caller
     * must fill that object first. The request carries only the "ua" header, with no "un" or "pwd"
     * elements. It returns the response text, or null on any failure, including a Screen without a
     * pipe.
     */
    public static String SignUp(Context context, String Screen) {
        String SOAP_ACTION = ACTION + "SignUp";
        String ret = null;
        try {
            SoapObject request = new SoapObject(NAME_SPACE, "SignUp");

            request.addProperty("EmailAddress",  User.getInstance().getEmailAddress());
            request.addProperty("Password",  User.getInstance().getPassword());
            request.addProperty("ConfirmPassword",  User.getInstance().getConfirmPassword());
            request.addProperty("Firstname", User.getInstance().getFirstname());
            // Lastname is always a single space, the same value UpdateProfile sends.
            request.addProperty("Lastname", " ");
            // String.valueOf on the boolean gender sends the text "true" or "false", not the
            // "1"/"0" encoding used for flags elsewhere in this class.
            request.addProperty("Gender",   String.valueOf(User.getInstance().isGender()));
            request.addProperty("Birthdate", User.getInstance().getBirthdate());

            // The Facebook identifier and username are copied from the stored user as they are, so
            // a normal sign-up sends whatever those fields hold.
            request.addProperty("FacebookIdentifier", User.getInstance().getFacebookIdentifier());
            request.addProperty("FacebookUsername", User.getInstance().getFacebookUsername());

            request.addProperty("UserHostAddress",   SAHelper.getIp(context));

            // A SOAP 1.1 envelope. Setting dotNet switches ksoap2 to the encoding .NET services
            // use, and every SOAP method in this class sets it the same way.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The SOAP 1.1 encoding namespace, the same value that SignIn and the methods after it
            // take from SoapEnvelope.ENC.
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            // A one-element header: createElement("ns", "ua") makes an element "ua" in namespace
            // "ns", and its only child is the text of the UserActivity JSON.
            Element[] header = new Element[1];
            header[0] = new Element().createElement("ns", "ua");
            header[0].addChild(Node.TEXT, new Gson().toJson(mUserActivity));
            // headerOut is written into the envelope's Header when call serializes the request, so
            // it has to be set before the call below.
            envelope.headerOut = header;
            envelope.setOutputSoapObject(request);

            // The transport posts to ServiceURL. With debug on, ksoap2 keeps the raw request and
            // response text on the transport object so they can be inspected.
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            // Prepends an XML declaration naming UTF-8 to the serialized envelope.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;

            // call blocks on the network and parses the reply into the envelope. getResponse then
            // gives the first value in the response body, and toString turns it into the returned
            // string. A SOAP fault or a null result ends in the catch, and the method returns
            // null.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            ret = envelope.getResponse().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Signs in with a Facebook ID, the device details and the device registration ID from
     * SAHelper. Like SignUp it sends only the "ua" header. It returns the response text, or null
     * on any failure or on a Screen without a pipe.
     */
    public static String SignInWithFacebook(Context context, String FacebookID, String Screen) {
        String SOAP_ACTION = ACTION + "SignInWithFacebook ";
        String ret = null;
        try {
            SoapObject request = new SoapObject(NAME_SPACE, "SignInWithFacebook ");

            request.addProperty("FacebookID", FacebookID);
            // SAHelper supplies a device description and a registration ID; both need the Context
            // passed in.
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

    // ---- from WebHelper.2.java ----
// SOAP service calls for sign-in, sign-out, account, photo, friend and location requests.
    public static String SignIn(Context ctx, String Screen)
    {
        // Signs in with the email address and password stored on User.getInstance(), plus the
        // device details and registration ID. No SOAP header is attached. Screen is still split,
        // so it must contain a pipe, or the method returns null before anything is sent.
        String SOAP_ACTION = ACTION + "SignIn";
        String responseVal = null;
        try {
            String METHOD_NAME = "SignIn";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // The service's UserName property receives the stored email address.
            request.addProperty("UserName", User.getInstance().getEmailAddress());
            request.addProperty("Password",User.getInstance().getPassword());
            request.addProperty("DeviceDetails", SAHelper.getDeviceInfo(ctx));
            request.addProperty("DeviceID", SAHelper.getDeviceRegisterID(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // SoapEnvelope.ENC is the same SOAP encoding namespace that other methods write as a
            // literal.
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1]);
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            androidHttpTransport.debug = true;
            // The transport call and response handling match SignUp: the response text is
            // returned, or null if the call throws or the result is null.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            responseVal = eventResponse;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVal;
    }
    /**
     * Asks the service for a base address using an empty request and no header, so it needs no
     * stored user or session values. It returns the response text, or null on failure. No field is
     * updated here; a caller that wants the address applied must assign CDNURL itself and call
     * setURL.
     */
    public static String GetBaseURL()
    {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "GetBaseURL";

        try {
            String METHOD_NAME = "GetBaseURL";

            // The request carries no properties; only the operation name identifies it.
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
     * Replaces the signed-in user's interests with the XML passed in. The user is identified by
     * User.USERID in the request body and in the "un" header. The method returns the response
     * text, or null on failure.
     */
    public static String UpdateUserInterests(Context ctx, String InterestsXML,String Screen)
    {
        String SOAP_ACTION = ACTION + "UpdateUserInterests";
        try {
            String METHOD_NAME = "UpdateUserInterests";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", User.USERID);
            request.addProperty("InterestsXML", InterestsXML);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Splitting "Interests|btnSave" on the escaped pipe gives screen "Interests" and
            // control "btnSave". Segments after a second pipe are ignored, and a Screen with no
            // pipe throws at the next line, which makes the method return null.
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

            // Three header elements in a fixed order, un, pwd and ua, holding the user ID, the
            // session token and the activity JSON. Most authenticated methods in this class repeat
            // this layout.
            Element[] header = new Element[3];
            header[0] = new Element().createElement("ns", "un");
            header[1] = new Element().createElement("ns", "pwd");
            header[2] = new Element().createElement("ns", "ua");

            header[0].addChild(Element.TEXT, User.USERID);
            // The "pwd" header element carries the session token from User.TOKENID, not the
            // account password.
            header[1].addChild(Element.TEXT, User.TOKENID);
            header[2].addChild(Element.TEXT, new Gson().toJson(mUserActivity).toString());
            envelope.headerOut = header;

            envelope.setOutputSoapObject(request);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(ServiceURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            String eventResponse = envelope.getResponse().toString();
            // Success returns from inside the try; every failure path reaches the null return
            // after the catch.
            return eventResponse;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Fetches the photo list of the user given by UserID while authenticating as the signed-in
     * user in the headers. From is used whole as the screen name with an empty control ID, so it
     * needs no pipe. Returns the response text, or null.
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
            // A whole screen name with an empty control ID: the JSON carries no control
            // information for this call.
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
     * Deletes one photo by its image name. The body holds only ImageName, so the only identity
     * sent with it is the "un"/"pwd" header pair. Screen must be "screen|control". Returns the
     * response text, or null.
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
     * Sends BlockedUserID, UserID and the device IP with the standard three headers. Screen must
     * contain a pipe. Returns the response text, or null on any failure.
     */
    public static String BlockUnblockPersonNew(Context ctx, String UserID, String BlockedUserID,Boolean IsBlock,String Screen)
    {

        String SOAP_ACTION = ACTION + "BlockUnblockPersonNew";
        try {
            String METHOD_NAME = "BlockUnblockPersonNew";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("BlockedUserID", BlockedUserID);
            request.addProperty("UserID", UserID);
            // The device IP comes from SAHelper.getIp, which is why this method takes a Context.
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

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
     * Calls the operation named MakePhotoAsProfilePicture1 to make ImageName the profile picture
     * of UserID. Returns the response text, or null.
     */
    public static String MakePhotoAsProfilePicture(String UserID,String ImageName,String Screen)
    {
        String SOAP_ACTION = ACTION + "MakePhotoAsProfilePicture1";
        try {
            String METHOD_NAME = "MakePhotoAsProfilePicture1";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", UserID);
            request.addProperty("ImageName", ImageName);
            // Always "0", the same value uploadUserPhoto sends for isDefaultImage when
            // isChangeImage is true.
            request.addProperty("isDefaultImage", "0");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();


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
     * Removes FriendID from the signed-in user's friends. The owner comes from User.USERID, not
     * from an argument. From must be "screen|control" despite its name, or the method returns null
     * before sending.
     */
    public static String RemoveFriend(Context ctx,String FriendID,String From)
    {
        String SOAP_ACTION = ACTION + "RemoveFriend";
        try {
            String METHOD_NAME = "RemoveFriend";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", User.USERID);
            request.addProperty("FriendID", FriendID);
            request.addProperty("UserHostAddress", SAHelper.getIp(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

            // Here From goes through the same pipe split that other methods apply to Screen.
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
     * Sends only the device registration ID in the body, with the standard headers naming the user
     * and token. Returns the response text, or null. The static User fields are not cleared here.
     */
    public static String SignOut(Context ctx,String Screen)
    {
        String SOAP_ACTION = ACTION + "SignOut";
        try {
            String METHOD_NAME = "SignOut";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            // The registration ID comes from SAHelper.getDeviceRegisterID, the same source that
            // SignIn and SignInWithFacebook use.
            request.addProperty("DeviceID", SAHelper.getDeviceRegisterID(ctx));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;
            mUserActivity = new UserActivity();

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
     * Deletes the account of User.USERID and sends the device IP. The user ID in the body and the
     * one in the "un" header both come from User.USERID. Returns the response text, or null.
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
     * Requests a password reset for Email without any SOAP header, so it uses no stored session
     * values. Returns the response text, or null on failure.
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
     * Reports the given coordinates for UserID. Latitude and longitude are passed through as the
     * strings the caller provides, with no parsing or range check. From is the whole screen name
     * with an empty control ID. Returns the response text, or null.
     */
    public static String UpdateMyGPSLocation(Context ctx, String UserID, String LastKnownLatitude,String LastKnowLongitude,String From) {
        String responseVal = null;

        String SOAP_ACTION = ACTION + "UpdateMyGPSLocation";
        try {
            String METHOD_NAME = "UpdateMyGPSLocation";
            SoapObject request = new SoapObject(NAME_SPACE, METHOD_NAME);
            request.addProperty("UserID", UserID);
            request.addProperty("LastKnownLatitude",LastKnownLatitude);
            request.addProperty("LastKnowLongitude", LastKnowLongitude);
            request.addProperty("UserHostAddress",SAHelper.getIp(ctx));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = SoapEnvelope.ENC;

            mUserActivity = new UserActivity();

            // From is used unsplit, so a value that contains a pipe is sent whole as the screen
            // name.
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

    // ---- from WebHelper.3.java ----




	public static String UpdateStatusLine(Context context,
			String profileUserID, String newStatusLine, String activity) {

		// Stores a new status line for profileUserID and sends the device IP. activity is split on
		// the pipe the way Screen is elsewhere, so it must contain one. Returns the response text,
		// or null on any failure.
		String SOAP_ACTION = ACTION + "UpdateStatusLine";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "UpdateStatusLine");

			request.addProperty("UserID", profileUserID);
			request.addProperty("StatusLine", newStatusLine);
			request.addProperty("UserHostAddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// dotNet is set after the body is attached here; both are read only when call
			// serializes the envelope, so this order has the same effect as elsewhere.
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

			// The first value of the response body as text; a null result throws in toString and
			// lands in the catch.
			return envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Sets six per-friend mute flags for friendID in one request, together with the device IP and
	 * the standard three headers. activity must contain a pipe. Returns the response text, or
	 * null.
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
			// For example, isChatChecked true and isEventChecked false send IsChatMuted "0" and
			// IsEventMuted "1".
			request.addProperty("IsEventMuted", isEventChecked ? "0" : "1");
			request.addProperty("IsChatMuted", isChatChecked ? "0" : "1");
			request.addProperty("IsPrivateMessageMuted",
					isPrivateChecked ? "0" : "1");
			request.addProperty("IsDashboardUpdateMuted",
					isDashboardChecked ? "0" : "1");
			request.addProperty("IsApplaudMuted", isApplaudChecked ? "0" : "1");
			request.addProperty("IsNewsFeedUpdateMuted", isNewsChecked ? "0"
					: "1");
			// The device IP is sent in the body in addition to the header identity.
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
	 * Sends the whole stored profile from User.getInstance(), with one visibility flag per field.
	 * The caller must update that object first, then call this. activity must be "screen|control".
	 * Returns the response text, or null on any failure.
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
			// City, State and Country are compared with equals, so each must be non-null. A null
			// value throws here, and the method returns null without sending. An empty value is
			// sent as a single space.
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
			// College and Jobtitle are null-checked instead: a null becomes a single space, while
			// an empty string is sent as is.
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
			// Company is passed as stored, with no substitution for null or empty values.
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
			// ShowScreenNameOnly and Gender are added as boolean values, not as the "1"/"0"
			// strings used for the visibility flags around them.
			request.addProperty("ShowScreenNameOnly", User.getInstance()
					.isShowScreenNameOnly());
			request.addProperty("Gender", User.getInstance().isGender());
			request.addProperty("IsGenderVisible", User.getInstance()
					.isGenderVisible() ? "1" : "0");
			request.addProperty("Birthdate", User.getInstance().getBirthdate());
			request.addProperty("IsBirthdateVisible", User.getInstance()
					.isBirthdateVisible() ? "1" : "0");
			request.addProperty("AllowMessagesFromFriendsOnly", User
					.getInstance().isAllowMessagesFromFriendsOnly() ? "1" : "0");
			request.addProperty("AllowChatFromFriendsOnly", User
					.getInstance().isAllowChatFromFriendsOnly() ? "1" : "0");
			request.addProperty("IsShowLocation", User
					.getInstance().isShowLocation() ? "1" : "0");

			// The device IP is the last body property, added after all profile fields.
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
	 * Sends a friend request from User.USERID to toUserID, with a fixed English greeting as the
	 * message. requestType is passed through unchanged. Returns the response text, or null.
	 */
	public static String SendFriendRequest(Context context,
			String toUserID, String requestType, String activity) {

		String SOAP_ACTION = ACTION + "SendFriendRequest";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "SendFriendRequest");

			request.addProperty("FromUserID", User.USERID);
			request.addProperty("ToUserID", toUserID);
			request.addProperty("RequestType", requestType);
			// The message text is hard-coded; no argument changes it.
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
	 * Turns notifications for one bulletin on or off for fromUserID: isFollow sends "1" to follow
	 * and "0" to stop. activity must contain a pipe. Returns the response text, or null.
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
	 * Answers a pending friend request. requestID, status and userID are passed as given, so the
	 * caller supplies whatever status value the service accepts. Returns the response text, or
	 * null.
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
	 * Opens a chat between initiatorUserID and participantUserID and returns the response text, or
	 * null. Because activity is used whole, it needs no pipe, unlike most methods here.
	 */
	public static String CreateChatSession(Context context,
			String initiatorUserID, String participantUserID, String activity) {

		String SOAP_ACTION = ACTION + "CreateChatSession";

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

			// The response is stored and returned after the try, so a failure leaves it null.
			response = envelope.getResponse().toString();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return response;
	}

	/**
	 * Changes the password of username. The current, new and confirmation passwords go in the
	 * body, and the standard headers carry the session. No Context is taken, so no device IP is
	 * sent. Returns the response text, or null.
	 */
	public static String ChangePassword(String username, String currentPassword,
			String newPassword, String confirmPassword, String activity) {

		String SOAP_ACTION = ACTION + "ChangePassword";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "ChangePassword");

			request.addProperty("Username", username);
			request.addProperty("Oldpassword", currentPassword);
			request.addProperty("Newpassword", newPassword);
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

    // ---- from WebHelper.4.java ----
	

	
	public static String ApplaudBulletin(Context mContext, String BulletinID, String UserID, String Screen) {

        // Records an applause by UserID on BulletinID, with the device IP. The catch also sets
        // response to null, so the result is either the response text or null.
        String response = null;
        String SOAP_ACTION = ACTION + "ApplaudBulletin";

        try {

            SoapObject Request = new SoapObject(NAME_SPACE, "ApplaudBulletin");

            Request.addProperty("BulletinID", BulletinID);
            Request.addProperty("UserID", UserID);
            Request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
            
            // SoapSerializationEnvelope.VER11 is the same SOAP 1.1 constant that other methods
            // read through SoapEnvelope.
            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

            mUserActivity = new UserActivity();
            mUserActivity.setScreen(Screen.split("\\|")[0] == null ? "" : Screen.split("\\|")[0]);
            mUserActivity.setControlID(Screen.split("\\|")[1] == null ? "" : Screen.split("\\|")[1]);

			Element[] header = new Element[3];
			// The three header elements are built as named locals and then placed into the array
			// in the order un, pwd, ua, matching the other authenticated methods.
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
	
	public static String ChatMessageLikeDislike(Context mContext, String ChatSessionID, String ChatMessageID,
			String UserID, boolean IsLiked, String Screen) {

		// Marks one chat message as liked or disliked for UserID. Screen is used whole with an
		// empty control ID. Returns the response text, or null.
		String response = null;
		String SOAP_ACTION = ACTION + "ChatMessageLikeDislike";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "ChatMessageLikeDislike");

			Request.addProperty("ChatSessionID", ChatSessionID);
			Request.addProperty("ChatMessageID", ChatMessageID);
			Request.addProperty("UserID", UserID);
			// IsLiked is added as a boolean value, not as the "1"/"0" string used for flags
			// elsewhere.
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
	
	public static String UpdateMyMuteNotifications(Context mContext, boolean IsMute, String Screen) {

		// One switch for all six of the signed-in user's mute flags: IsMute true sends "1" for
		// each and false sends "0". This is the reverse of UpdateFriendMuteNotifications, where a
		// checked option sends "0".
		String response = null;
		String SOAP_ACTION = ACTION + "UpdateMyMuteNotifications";

		try {

			SoapObject Request = new SoapObject(NAME_SPACE, "UpdateMyMuteNotifications");

			// The user comes from User.USERID, not from an argument.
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
	
	public static String UpdateChatLockConversation(Context mContext, String ChatSessionID,
			String UserID, boolean IsLock, String Screen) {

		// Locks or unlocks a chat conversation for UserID: IsLock sends "1" or "0". Screen must
		// contain a pipe. Returns the response text, or null.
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
	
	public static String UpdateChatPushNotification(Context mContext, String ChatSessionID,
			String UserID, boolean IsSendChatPushNotification, String Screen) {

		// Switches chat push notifications for one session and user on or off: true sends "1".
		// Screen must be "screen|control". Returns the response text, or null.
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

	public static String GoingNotGoingEvent(Context mContext, String EventID, String UserID, boolean IsGoing, String Screen) {
		// Marks UserID as going ("1") or not going ("0") to EventID and sends the device IP.
		// Returns the response text, or null.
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
    
    public static String PostCommentsOnBulletinPost(Context context, String BulletinID, String UserID, String Comments, 
		String AttachmentFileName, String AttachmentFileType, boolean IsTopMemePosition, String Screen) {

        // Posts a comment on a bulletin. Every string argument is turned from null into an empty
        // string before sending, and IsTopMemePosition becomes "1" or "0". Returns the response
        // text, or null.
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

    public static SoapObject GetChatSettings(String ChatSessionID, String UserID, String Screen) {

		// Returns the whole response body as a SoapObject for the caller to walk, rather than a
		// string. No device IP is sent. Screen is used whole.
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
			// The cast throws ClassCastException when bodyIn is not a SoapObject; the catch then
			// returns null.
			resultRawData = (SoapObject) Envelope.bodyIn;
		} catch (Exception E) {
			E.printStackTrace();
			resultRawData = null;
		}

		return resultRawData;
	}
    
    public static String AddEditBulletinPost(Context context, String BulletinID, String UserID, String Message, 
    		String AttachmentFileName, String AttachmentFileType, boolean IsPublic, String Interests, String Friends,
    		boolean IsTopMemePosition, boolean isVideoEditOnlyText, String Screen) {

        // Calls the operation named AddEditBulletinPost1 to create or edit a bulletin. Each string
        // argument is turned from null into an empty string, and each boolean into "1" or "0".
        // Returns the response text, or null.
        String response=null;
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
            // isVideoEditOnlyText travels as a separate "1"/"0" flag next to the attachment
            // fields.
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

    // ---- from WebHelper.5.java ----




public static String ApplaudBulletinComment(final Context mContext, String BulletinCommentID, String UserID, String Screen) {
    try {
        // Applauds one bulletin comment for UserID, with the device IP. Screen must contain a
        // pipe. Returns the response text, or null on any failure.
        String SOAP_ACTION = ACTION + "ApplaudBulletinComment";
        SoapObject request = new SoapObject(NAME_SPACE, "ApplaudBulletinComment");

        // Set Parameters
        request.addProperty("BulletinCommentID", BulletinCommentID);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        mEnvelope.dotNet = true;
        mEnvelope.setOutputSoapObject(request);
        mEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

        // Screen is "screen|controlID"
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

        // The headers are attached before the body is set a second time; both are read only when
        // call serializes the envelope.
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

//Report Abused

public static String ReportedAbused(final Context mContext, String Type, String ReportID, String UserID, String Status, String Comments, String Screen, String ReportedValue) {
    try {
        // Reports content: Type, ReportID, UserID, Status, Comments and ReportedValue are passed
        // through as given, with no null substitution. Returns the response text, or null.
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

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
        // Recommends an event. RecommendUserIDs and GroupIDs travel as single strings, so any list
        // encoding is up to the caller. Returns the response text, or null.
        String SOAP_ACTION = ACTION + "RecommendEvent";
        SoapObject request = new SoapObject(NAME_SPACE, "RecommendEvent");

        // Set Parameters
        request.addProperty("EventID", EventID);
        request.addProperty("Message", Message);
        request.addProperty("RecommendUserIDs", RecommendUserIDs);
        request.addProperty("GroupIDs", GroupIDs);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
        // Deletes one bulletin on behalf of UserID and sends the device IP. Screen must be
        // "screen|control". Returns the response text, or null.
        String SOAP_ACTION = ACTION + "DeleteBulletinPost";
        SoapObject request = new SoapObject(NAME_SPACE, "DeleteBulletinPost");

        // Set Parameters
        request.addProperty("BulletinID", BulletinID);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
        // Sends a chat message. IsSentAttachment is passed as the caller's string, while
        // IsTopMemePosition is turned into "1" or "0". Returns the response text, or null.
        String SOAP_ACTION = ACTION + "SendChatMessageGCM";
        SoapObject request = new SoapObject(NAME_SPACE, "SendChatMessageGCM");

        // Set Parameters
        request.addProperty("ChatSessionID", ChatSessionID);
        request.addProperty("UserID", UserID);
        request.addProperty("Message", Message);
        request.addProperty("IsSentAttachment", IsSentAttachment);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
        request.addProperty("IsTopMemePosition", IsTopMemePosition ? "1" : "0");

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
        // Posts a comment on an event for UserID, with the device IP. Screen must contain a pipe.
        // Returns the response text, or null.
        String SOAP_ACTION = ACTION + "PostCommentOnEvents";
        SoapObject request = new SoapObject(NAME_SPACE, "PostCommentOnEvents");

        // Set Parameters
        request.addProperty("EventID", EventID);
        request.addProperty("Comments", Comments);
        request.addProperty("UserID", UserID);
        request.addProperty("UserHostAddress", SAHelper.getIp(mContext));

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
    // Fetches one page of bulletins with filters and returns the raw body SoapObject. Screen is
    // used whole with an empty control ID. Returns null on any failure.
    try {
        String SOAP_ACTION = ACTION + "GetAllBulletinPost3";
        SoapObject request = new SoapObject(NAME_SPACE, "GetAllBulletinPost3");

        // Set Parameters
        request.addProperty("UserID", UserID);
        // Page numbers go out as integers. PageIndex 2 with PageSize 20 asks for the second page
        // of twenty, in whatever indexing the service uses.
        request.addProperty("PageIndex", PageIndex);
        request.addProperty("PageSize", PageSize);
        // SearchText is always empty in this request.
        request.addProperty("SearchText", "");
        request.addProperty("FriendID", FriendID);
        request.addProperty("Interests", Interests);
        // The four show-only filters each become "1" or "0"; the time and distance bounds are
        // passed as the caller's strings.
        request.addProperty("IsShowFriendPostOnly", ShowFriendPostOnly ? "1" : "0");
        request.addProperty("IsShowMostLikedPostOnly", ShowMostLikedPostOnly ? "1" : "0");
        request.addProperty("IsShowMostCommentedPostOnly", ShowMostCommentedPostOnly ? "1" : "0");
        request.addProperty("IsShowNearPeoplePostOnly", ShowNearPeoplePostOnly ? "1" : "0");
        request.addProperty("DtTime", DtTime);
        request.addProperty("FromDistanceInMiles", FromDistanceInMiles);
        request.addProperty("UptoDistanceInMiles", UptoDistanceInMiles);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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

        return response;

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return null;
}

/**
 * Fetches one bulletin as seen by UserID and returns the body SoapObject, or null if the call or
 * the cast fails.
 */
public static SoapObject GetBulletinByID(String UserID, String BulletinID, String Screen) {
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetBulletinByID";
        SoapObject request = new SoapObject(NAME_SPACE, "GetBulletinByID");

        // Set Parameters
        request.addProperty("UserID", UserID);
        request.addProperty("BulletinID", BulletinID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
 * Fetches bulletin details by ID alone; no user ID goes in the body, only in the headers. Returns
 * the body SoapObject, or null.
 */
public static SoapObject GetBulletinDetailByID(String BulletinID, String Screen) {
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetBulletinDetailByID";
        SoapObject request = new SoapObject(NAME_SPACE, "GetBulletinDetailByID");

        // Set Parameters
        request.addProperty("BulletinID", BulletinID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
 * Lists active interests, with an empty SearchText and User.USERID as the user. Screen is used
 * whole. Returns the body SoapObject, or null.
 */
public static SoapObject GetAllActiveInterests(String Screen) {
    SoapObject obj = null;
    try {
        String SOAP_ACTION = ACTION + "GetAllActiveInterests";
        SoapObject request = new SoapObject(NAME_SPACE, "GetAllActiveInterests");

        // Set Parameters
        request.addProperty("SearchText", "");
        request.addProperty("UserID", User.USERID);

        SoapSerializationEnvelope mEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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

    // ---- from WebHelper.6.java ----
/*
 * SOAP request methods that call the web service, build the header elements, and return the response body.
 */



	public static SoapObject GetAllUserInterests(final String UserID, final String Screen) {

		// Returns the interests of UserID as the raw body SoapObject, or null on failure. Screen
		// is used whole with an empty control ID.
		final String SOAP_ACTION = ACTION + "GetAllUserInterests";
		SoapObject response = null;
		try {

			SoapObject request = new SoapObject(NAME_SPACE, "GetAllUserInterests");
			request.addProperty("UserID", UserID);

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

	public static SoapObject GetAllActivityFeedForUser(final String UserID,final String FriendID, int PageIndex,int PageSize,final String Screen) {
		// Fetches a page of activity feed entries for UserID and FriendID, with PageIndex and
		// PageSize sent as integers. Returns the body SoapObject, or null.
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
	
	public static SoapObject SearchAllChaxters() {
		// Requests a fixed first page of ten results with an empty search text and the criterion
		// "Interest" for User.USERID. Returns the body SoapObject, or null.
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
			
			// Only "un" and "pwd" are sent: this call has no activity header, which is why it
			// takes no Screen.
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
	
	public static SoapObject GetMyFriends(String UserID, String Screen)
	{
		// Lists UserID's friends with an empty SearchText. Screen is used whole. Returns the body
		// SoapObject, or null.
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
	
	public static SoapObject GetMyFriendsForInviteToChat(String UserID, String ChatSessionID, String Screen)
	{
		// Lists friends of UserID for inviting into a chat session. Returns the body SoapObject,
		// or null on failure.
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
	
	public static SoapObject GetApplaudUsersByBulletinID(int PageIndex, int PageSize, String BulletinID, String Screen) {
		// Fetches a page of users who applauded a bulletin; SearchText is always empty. Screen
		// must contain a pipe. Returns the body SoapObject, or null.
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
	
	public static SoapObject GetBulletinCommentApplaudUserListByBulletinID(int PageIndex, int PageSize, String BulletinID, String Screen) {
		// Sends the same operation, GetApplaudUsersByBulletinID, with the same parameters as the
		// method above, so both produce the same request for the same arguments.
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
	
	public static SoapObject GetEventAttendees(String UserID, int PageIndex, int PageSize, String EventID, String Screen) {
		// Fetches a page of attendees of EventID as seen by UserID. Screen must be
		// "screen|control". Returns the body SoapObject, or null.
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
	
	public static SoapObject GetApplaudUsersByBulletinCommentID(int PageIndex, int PageSize, String BulletinCommentID, String Screen) {
		// Fetches a page of users who applauded one bulletin comment, with an empty SearchText.
		// Returns the body SoapObject, or null.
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
	
	public static SoapObject GetAllTaggedFriendsByBulletInID(String BulletInID, String Screen) {
		// Lists friends tagged in one bulletin. Screen must contain a pipe. Returns the body
		// SoapObject, or null.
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
	
	public static SoapObject GetAllNotificationListForUser(String UserID, int PageIndex, int PageSize, String Screen) {
		// Fetches one page of UserID's notifications. Screen is used whole. Returns the body
		// SoapObject, or null.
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

    // ---- from WebHelper.7.java ----
/*
 * SOAP service calls: each builds a request, attaches the user header and sends it to the server.
 */
	
	
	//GetProfile
	public static SoapObject GetProfile(Context mContext, String Screen, String UserID)
	{
    	// Fetches the profile of UserID as the body SoapObject. Screen is used whole with an empty
    	// control ID. Returns null on any failure.
    	String SOAP_ACTION = ACTION + "GetProfile";
    	try{
	    	SoapObject request = new SoapObject(NAME_SPACE, "GetProfile");
	    	request.addProperty("UserID", UserID);
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelope.dotNet = true;
	    	envelope.setOutputSoapObject(request);
	    	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
	    	mUserActivity.setScreen(Screen);
	    	mUserActivity.setControlID("");
	    	mUserActivity.setScreen(Screen);
			new Gson().toJson(mUserActivity);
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
	    	// The cast result is returned directly; if bodyIn is not a SoapObject, the catch
	    	// returns null.
	    	return (SoapObject)envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}

	public static SoapObject GetAllBulletinComments(String BulletinID, String UserID, int PageIndex, int PageSize, String Screen) {
    	// Fetches a page of comments on BulletinID for UserID, with an empty SearchText. Returns
    	// the body SoapObject, or null.
    	String SOAP_ACTION = ACTION + "GetAllBulletinComments";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "GetAllBulletinComments");
    		request.addProperty("BulletinID", BulletinID);
    		request.addProperty("UserID", UserID);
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

	public static SoapObject GetAllStatisticsForUser2(String UserID, String LastCheckDateProfile, String LastCheckDateBulletin, String LastCheckDateEvent, String LastCheckDateChat, String Screen) {
    	// Sends four last-check dates, one each for profile, bulletin, event and chat, as strings
    	// in whatever format the caller built. Returns the body SoapObject, or null.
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

	public static SoapObject GetAllStickers(String Type, String Screen) {
    	// Lists stickers of the given Type. Returns the body SoapObject, or null on failure.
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

	public static SoapObject GetAllEvents(String UserID, String Filter, String strDate, int PageIndex, int PageSize, String Screen) {
    	// Lists events for UserID with a Filter, sending strDate as the CurrentDate property and
    	// paging by PageIndex and PageSize. Returns the body SoapObject, or null.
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

	public static SoapObject GetAllFeaturedEvents(String UserID, String strDate, int PageIndex, int PageSize, String Screen) {
    	// Lists featured events for UserID, with strDate sent as CurrentDate. Returns the body
    	// SoapObject, or null.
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

	public static SoapObject SearchEvents(String UserID, String fromDate, int PageIndex, int PageSize, String FromDistance, String UptoDistance, String Interest, String FeatureEventIDs, String Screen) {
    	// Calls the operation named SearchEvents1. CurrentDate comes from SAHelper.getCurrentDate
    	// rather than from an argument, UptoDate is always empty, and a null Interest becomes "".
    	// Returns the body SoapObject, or null.
    	String SOAP_ACTION = ACTION + "SearchEvents1";
    	try{
    		SoapObject request = new SoapObject(NAME_SPACE, "SearchEvents1");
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
    	// Fetches one event's details by EventID. Screen is used whole. Returns the body
    	// SoapObject, or null.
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
    	// Sends the same parameter set as SearchEvents, including the SAHelper current date and an
    	// empty UptoDate, but to the operation GetTopOneFeatureEvents. Returns the body
    	// SoapObject, or null.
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

	public static SoapObject GetAllChatSessions(String UserID, String Screen) {
    	// Lists UserID's chat sessions. Unlike most methods here, a failing transport call does
    	// not by itself produce null; the body the envelope holds is returned instead.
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
    		// If nothing was parsed, bodyIn is still null and null is returned. If it holds
    		// something other than a SoapObject, the cast throws and the outer catch returns null.
    		return (SoapObject) envelope.bodyIn;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    // ---- from WebHelper.8.java ----


	public static SoapObject GetChatSessionByID(String ChatSessionID, String Screen) {

		// Fetches one chat session by ID. The transport call has its own try, so a network failure
		// still falls through to reading bodyIn.
		String SOAP_ACTION = ACTION + "GetChatSessionByID";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "GetChatSessionByID");
			request.addProperty("ChatSessionID", ChatSessionID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen);
			mUserActivity.setControlID("");
			// SOAP header: user id, session token and the user activity as JSON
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
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
				// Reached even when call threw. bodyIn is null if nothing was parsed, which
				// returns null without passing through the outer catch.
				SoapObject result=(SoapObject)envelope.bodyIn;
				return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	public static String ReceiveChatMessageNewJson(String ChatSessionID, String DtTime, String Screen) {
		
		// Fetches chat messages newer than DtTime for User.USERID and returns the response text,
		// or null on any failure.
		String SOAP_ACTION = ACTION + "ReceiveChatMessageNewJson";
		try {
			// Logs User.USERID at info level under the tag "test" before the request is built.
			Log.i("test", User.USERID);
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
			return envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static String AddFriendToChatSession(Context mContext, String ChatSessionID, String UserID, String ParticipantUserID, String Screen) {
		
		// Adds ParticipantUserID to a chat session on behalf of UserID and sends the device IP.
		// Returns the response text, or null.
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
			mUserActivity.setScreen(Screen.split("\\|")[0]==null?"":Screen.split("\\|")[0]);
			// Only the control part is guarded here. A Screen without a pipe prints the exception,
			// leaves ControlID at UserActivity's default, and the request still goes out. A null
			// Screen still fails at the split above and returns null.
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
	
	
	public static String UpdateChatParticipant(Context mContext, String ChatSessionID, String ParticipantUserID, String Status, String Screen) {
		
		// Sets the Status of one participant in a chat session, as the caller's string. Screen
		// must contain a pipe. Returns the response text, or null.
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
	
	
	public static String UpdateChatSession(Context mContext, String ChatSessionID, String UserID, String Status, String Screen) {

		// Sets the Status of a chat session for UserID and sends the device IP. Returns the
		// response text, or null.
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
	
	
	public static String GetEventCommentsNew(Context mContext, String UserID, String EventID, String Screen) {

		// Fetches an event's comments for UserID as response text rather than a SoapObject. Screen
		// must be "screen|control". Returns null on failure.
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
	
	
	public static String FeatureEventLogs(Context mContext, String EventID, String UserID, Location mLocation, String Screen) {
		
		// Logs a view of a featured event together with the device's position. A missing Location
		// sends "0.0" for both coordinates. Returns the response text, or null.
		String SOAP_ACTION = ACTION + "FeatureEventLogs";
		try {
			SoapObject request = new SoapObject(NAME_SPACE, "FeatureEventLogs");
				String Longitude = "0.0";
				String Latitude = "0.0";
				// With a Location, String.valueOf on the doubles gives texts such as "-73.5" and
				// "40.25"; without one, both stay "0.0".
				if(mLocation!=null){					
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
			// As in AddFriendToChatSession, a Screen without a pipe leaves ControlID unset but
			// still sends the request.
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


	public static String DeleteEvent(String EventID, String UserID, String Screen) {

		// Deletes EventID for UserID. No Context is taken, so no device IP is sent. Returns the
		// response text, or null.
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
	
	
	public static String HideBulletinPost(Context mContext, String BulletinID, String UserID, String Screen) {

		// Hides one bulletin from UserID and sends the device IP. Screen must contain a pipe.
		// Returns the response text, or null.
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
	
	
	public static String UpdateProfileOnlineStatus(Context mContext, String UserID, String OnlineStatus, String Screen) {
		
		// Sets UserID's OnlineStatus to the caller's string and sends the device IP. Returns the
		// response text, or null.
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

    // ---- from WebHelper.9.java ----
/*
 * SOAP service URL and namespace settings, and helper methods that call the
 * chat, bulletin and search web services.
 */


	public static String BlockUnblockBulletinUser(Context mContext,
			String UserID, String BlockedUserID, boolean IsBlock, String Screen) {

		// Blocks or unblocks BlockedUserID in bulletins for UserID: IsBlock sends "1" or "0".
		// Screen must be "screen|control". The result is the response text, or null.
		String response = null;
		String SOAP_ACTION = ACTION + "BlockUnblockBulletinUser";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"BlockUnblockBulletinUser");
			request.addProperty("UserID", UserID);
			request.addProperty("BlockedUserID", BlockedUserID);
			request.addProperty("IsBlock", IsBlock ? "1" : "0");
			request.addProperty("UserHostAddress", SAHelper.getIp(mContext));
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// User Activity: Screen holds "screen|controlID"
			mUserActivity = new UserActivity();
			mUserActivity.setScreen(Screen.split("\\|")[0] == null ? ""
					: Screen.split("\\|")[0]);
			mUserActivity.setControlID(Screen.split("\\|")[1] == null ? ""
					: Screen.split("\\|")[1]);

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

	public static String GetChatSessionNameByChatSessionID(
			String ChatSessionID, String UserID, String Screen) {

		// Fetches a chat session's display name for UserID as response text. Screen is used whole.
		// Returns null on failure.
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

	public static String ReceiveChatMessageJson(String ChatSessionID,
			String DtTime, String Screen) {

		// Same body parameters as ReceiveChatMessageNewJson, namely ChatSessionID, DtTime and
		// User.USERID, but sent to the operation ReceiveChatMessageJson and without logging.
		// Returns the response text, or null.
		String response = null;
		String SOAP_ACTION = ACTION + "ReceiveChatMessageJson";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"ReceiveChatMessageJson");
			request.addProperty("ChatSessionID", ChatSessionID);
			request.addProperty("DtTime", DtTime);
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

	public static String DeleteChatMessage(Context mContext,
			String ChatSessionID, String MessageID, String UserID, String Screen) {

		// Deletes one chat message. The UserID property is filled from User.USERID. Screen is used
		// whole. Returns the response text, or null.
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

	public static String GetHashTagsForAutocompleteByHashTag(Context mContext,
			String UserID, String Screen) {

		// Fetches hashtag suggestions for UserID as response text. Screen is used whole with an
		// empty control ID. Returns null on failure.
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

	public static String ReactivateAccount(Context mContext, String NewPassword,
			String Screen) {

		// Reactivates an account with NewPassword. The user ID comes from
		// User.getInstance().getUSERID() rather than the static User.USERID. No SOAP header is
		// attached. Returns the response text, or null.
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
			// The device registration ID and the IP both come from SAHelper through the Context.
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

	public static String DeleteBulletinPostComment(Context mContext,
			String BulletinCommentID, String UserID, String Screen) {

		// Deletes one bulletin comment. The UserID property is filled from User.USERID, and the
		// device IP is sent. Returns the response text, or null.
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

	public static SoapObject GetInviteEmailContents1(Context mContext,
			String UserID, String ContactsJson, String Screen) {

		// Sends the caller's contacts as one JSON string and returns the body SoapObject, or null
		// on failure.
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
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	public static SoapObject GetChaxtersBySearchWord(Context mContext,
			String UserID, String SearchText, int PageIndex, int PageSize,
			String Screen) {

		// Searches users by SearchText, with CurrentDate from SAHelper and paging numbers wrapped
		// with Integer.valueOf. The control ID is fixed to "btnSearch". Returns the body
		// SoapObject, or null.
		SoapObject response = null;
		String SOAP_ACTION = ACTION + "GetChaxtersBySearchWord";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetChaxtersBySearchWord");
			request.addProperty("UserID", UserID);
			request.addProperty("SearchText", SearchText);
			request.addProperty("CurrentDate", SAHelper.getCurrentDate());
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

	public static SoapObject ReceiveChatMessageNew(String ChatSessionID,
			String DtTime) {

		// Fetches chat messages newer than DtTime for User.USERID with credential headers only. As
		// in GetChatSessionByID, a failed transport call still returns whatever body the envelope
		// holds.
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
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// bodyIn is read even after a failed call; it is null if nothing was parsed, and
			// anything that is not a SoapObject sends control to the outer catch.
			response = (SoapObject) envelope.bodyIn;
		} catch (Exception exception) {
			exception.printStackTrace();
			response = null;
		}
		return response;
	}

	public static SoapObject GetChaxtersBasedOnInterestsAndNearBy(
			String UserID, String Name, String SelectedInterestXML,
			int PageIndex, int PageSize, String GenderName, String FromAge,
			String UptoAge, String SearchCriteria, String FromDistanceInMiles,
			String UptoDistanceInMiles, String Screen) {

		// Searches users by interests, distance, age and gender. Name is sent as SearchText, and
		// IsGPSEnable comes from the stored profile rather than an argument. Returns the body
		// SoapObject, or null.
		SoapObject response = null;
		String SOAP_ACTION = ACTION + "GetChaxtersBasedOnInterestsAndNearBy";
		try {
			SoapObject request = new SoapObject(NAME_SPACE,
					"GetChaxtersBasedOnInterestsAndNearBy");
			request.addProperty("UserID", UserID);
			request.addProperty("SelectedInterestXML", SelectedInterestXML);
			request.addProperty("SearchText", Name);
			// The GPS flag reflects User.getInstance() at call time, so the profile must be loaded
			// before this search.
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

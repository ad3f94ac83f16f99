/*
 * Static helpers shared by the app's screens. They build device identity strings, check
 * connectivity and location, turn server result codes into toasts, open media pick and capture
 * dialogs, scale, save and encode bitmaps, parse and build sticker, interest and event-comment
 * XML, and keep the user session and a chat flag in SharedPreferences. The capture dialogs make
 * the camera write to the fixed external-storage paths below and launch with the FROM_* request
 * codes, so the calling Activity's onActivityResult must match those codes and read the files back
 * from the same paths. One static ProgressDialog is shared by showProgreess and hideProgreess, so
 * calls to the two should come in pairs. storeUserInfo saves the User singleton as Gson JSON under
 * "UserInfo", and getUserInfo restores it from there.
 */
package com.fenrotix.chaxter.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Devices;
import com.fenrotix.chaxter.framework.EventComment;
import com.fenrotix.chaxter.framework.GCMHelper;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.Sticker;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.touchimage.TouchImageView;
import com.fenrotix.chaxter.touchimage.TouchImageView.OnTouchImageViewListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* Method Classes, which have frequenly used method */
public class SAHelper {

	/**
	 * File that both picture popups give the camera as EXTRA_OUTPUT, so a FROM_CAMERA result is
	 * read from this path; each capture overwrites the last one.
	 */
	public static String IMAGE_PATH_CROPPER = Environment
			.getExternalStorageDirectory() + "/chaxterProfile.png";

	public static String IMAGE_Thumbnale = Environment
			.getExternalStorageDirectory() + "/temp.png";

	/**
	 * File that showAttachmentPopup gives the video camera as EXTRA_OUTPUT, so a FROM_CAMERA_VIDEO
	 * result is read back from here.
	 */
	public static String VIDEO_PATH = Environment
			.getExternalStorageDirectory() + "/chaxter_video.3gp";

	public static String Attach_Image = "Image";
	public static String Attach_Stickere = "Sticker";
	public static String Attach_Video = "Video";
	public static String Attach_MEME = "MEME";

	/* Key For MEME Purpose */
	public static String KEY_MemeMessage = "memeMessage";
	public static String KEY_MemeLocation = "IsTopMemePosition";
	public static String KEY_StickerID = "stickerID";
	public static String KEY_isStickerID = "isstickerID";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the picture and video
	 * sources apart only by these values, so they must stay distinct.
	 */
	public static int FROM_CAMERA = 102;
	public static int FROM_GALLERY = 101;
	public static int FROM_CAMERA_VIDEO = 103;
	public static int FROM_GALLERY_VIDEO = 104;
	public static int FROM_STICKER = 105;
	public static int FROM_TAG_FRIEND = 106;
	public static int FROM_TAG_INTEREST = 107;

	/* Newsfeed Attachment Type */
	public static final int NewsFD_Attach_Text = 0;
	public static final int NewsFD_Attach_Video = 1;
	public static final int NewsFD_Attach_Image = 2;
	public static final int NewsFD_Attach_Sticker = 3;
	public static final int NewsFD_Attach_Meme_Photo = 4;
	public static final int NewsFD_Attach_Meme_Sticker = 5;
	public static final int NewsFD_Attach_WebSearch = 6;
	public static final int NewsFD_Attach_Audio = 7;

	// Search
	public static String KEYUSERID = "userid";
	public static String KEYUSERTYPE = "usertype";
	public static String KEYFFirstName = "friendfirstname";

	public static String KEY_FromAge = "fromage";
	public static String KEY_UptoAge = "uptoage";
	public static String KEY_FromRadious = "fromradious";
	public static String KEY_UptoRadious = "uptoradious";
	public static String KEY_Interest = "interest";
	public static String KEY_Gender = "gender";
	public static String KEY_Name = "name";

	// Notification Keys
	public static String KEY_NewsFeedUpdateMuted = "NewsFeedUpdateMuted";
	public static String KEY_EventMuted = "EventMuted";

	public static String KEY_UploadType = "Uploadtype";

	/**
	 * The one progress dialog shared by showProgreess and hideProgreess; null means none is
	 * showing. Being static, it keeps the dialog, and so the Context it was built on, until
	 * hideProgreess clears it.
	 */
	private static ProgressDialog pd;

	public static String getDeviceID(Context mContext) {

		// getDeviceInfo puts this ANDROID_ID value inside its <id> element.
		String mDeviceID = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		return mDeviceID;
	}

	public static void SALog(String strLog) {

		// Every message goes out at error level under the tag "Log", so it still shows when logcat
		// is filtered to errors only.
		Log.e("Log", strLog);
	}

	public static boolean isConnectingToInternet(Context _context) {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED; a link with no working route
			// to the internet still counts as connected.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	public static String getIp(Context mContext) {
		String ipAddress = null;
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// formatIpAddress turns the int address that WifiManager reports into dotted form; when
		// Wi-Fi has no address the int is 0 and the result reads 0.0.0.0.
		ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo()
				.getIpAddress());

		return ipAddress;
	}

	public static void showError(Context mContext, String errorCode) {
		// errorCode must be a decimal integer string; anything else throws NumberFormatException
		// to the caller before any toast. Codes map to both failure and success messages, some
		// from string resources and some as fixed English text.
		int code = Integer.parseInt(errorCode);
		switch (code) {
		case 1244:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_email_already_register),
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(
					mContext,
					mContext.getString(R.string.error_plz_service_not_available),
					Toast.LENGTH_LONG).show();
			break;

		case 3:
			Toast.makeText(mContext, "Image not found", Toast.LENGTH_LONG)
					.show();
			break;

		case 1281:
			Toast.makeText(mContext,
					"Please check your e-mail to get credentials",
					Toast.LENGTH_LONG).show();

			break;

		case 1284:
			Toast.makeText(mContext, "Email address not found",
					Toast.LENGTH_LONG).show();

			break;

		case 1285:
			Toast.makeText(mContext,
					"Your password has been changed successfully",
					Toast.LENGTH_LONG).show();

			break;

		case 1286:
			Toast.makeText(mContext, "Old password not matched",
					Toast.LENGTH_LONG).show();

			break;

		case 1288:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_plz_enter_email),
					Toast.LENGTH_LONG).show();
			break;

		case 1295:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_plz_enter_last_name),
					Toast.LENGTH_LONG).show();
			break;

		case 1293:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_plz_minimum_password_length),
					Toast.LENGTH_LONG).show();
			break;

		case 1302:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_enter_valid_email),
					Toast.LENGTH_LONG).show();
			break;

		case 1324:
			Toast.makeText(mContext, "Photo uploaded successfully",
					Toast.LENGTH_LONG).show();

			break;

		case 1329:
			Toast.makeText(mContext, "Status updated successfully",
					Toast.LENGTH_LONG).show();
			break;

		case 1337:
			Toast.makeText(mContext,
					"You have left the chat", Toast.LENGTH_LONG).show();
			break;

		case 1344:
			Toast.makeText(mContext,
					"Friend request sent successfully", Toast.LENGTH_LONG).show();

			break;

		case 1349:
			Toast.makeText(mContext, "Friend request sent already",
					Toast.LENGTH_LONG).show();

			break;

		case 1350:
			Toast.makeText(mContext, "Friend request not found",
					Toast.LENGTH_LONG).show();

			break;

		case 1352:
			Toast.makeText(mContext,
					"Friend request accepted successfully", Toast.LENGTH_LONG)
					.show();

			break;

		case 1353:
			Toast.makeText(mContext,
					"Friend request rejected successfully", Toast.LENGTH_LONG)
					.show();

			break;

		case 1376:
			Toast.makeText(mContext,
					"Event created successfully", Toast.LENGTH_LONG).show();

			break;

		case 1377:
			Toast.makeText(mContext,
					"Comment added successfully", Toast.LENGTH_LONG).show();

			break;

		case 1380:
			Toast.makeText(mContext,
					"Event recommended successfully", Toast.LENGTH_LONG)
					.show();

			break;

		case 1395:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_authentication_fail),
					Toast.LENGTH_LONG).show();

			break;

		case 1411:
			Toast.makeText(mContext,
					"Your account is locked out, please contact administrator", Toast.LENGTH_LONG).show();

			break;

		case 1412:
			Toast.makeText(mContext,
					"Your username does not exist, please check your username", Toast.LENGTH_LONG).show();

			break;

		case 1419:
			Toast.makeText(mContext,
					"Event updated successfully", Toast.LENGTH_LONG).show();

			break;

		case 1435:
			Toast.makeText(mContext,
					"Reported abuse updated successfully", Toast.LENGTH_LONG).show();

			break;

		case 1436:
			Toast.makeText(mContext,
					"Content abuse reported successfully", Toast.LENGTH_LONG).show();

			break;

		case 1438:
			Toast.makeText(mContext,
					"Account deleted successfully", Toast.LENGTH_LONG).show();

			break;

		case 1439:
			Toast.makeText(mContext,
					"Your account is deleted", Toast.LENGTH_LONG).show();

			break;

		case 1440:
			Toast.makeText(mContext,
					"Your account is deleted.", Toast.LENGTH_LONG).show();

			break;

		case 1486:
			Toast.makeText(mContext,
					"Please enter comment", Toast.LENGTH_LONG).show();

			break;

		case 1495:
			Toast.makeText(mContext,
					"Photo removed successfully", Toast.LENGTH_LONG).show();

			break;

		case 1496:
			Toast.makeText(mContext,
					"Profile picture set successfully", Toast.LENGTH_LONG).show();

			break;

		case 1502:
			Toast.makeText(mContext,
					"Event attendance updated successfully", Toast.LENGTH_LONG).show();

			break;

		case 1503:
			Toast.makeText(mContext,
					"Please enter valid location", Toast.LENGTH_LONG).show();

			break;

		case 1504:
			Toast.makeText(mContext,
					"Please enter valid address", Toast.LENGTH_LONG).show();

			break;

		case 1505:
			Toast.makeText(mContext,
					"Conversation settings updated successfully", Toast.LENGTH_LONG).show();

			break;

		case 1521:
			Toast.makeText(mContext, "You are following this post.", Toast.LENGTH_LONG).show();
			break;

		case 1522:
			Toast.makeText(mContext, "You have un-followed this post.", Toast.LENGTH_LONG).show();
			break;

		case 1523:
			Toast.makeText(mContext, "Request cancelled successfully", Toast.LENGTH_LONG).show();
			break;

		case 1525:
			Toast.makeText(mContext, "Newsfeed comment deleted successfully", Toast.LENGTH_LONG).show();
			break;

		case 1526:
			Toast.makeText(mContext, "Newsfeed comment is invalid", Toast.LENGTH_LONG).show();
			break;
		// Any code with no case of its own, such as a new server code, shows the generic
		// error_occured string.
		default:
			Toast.makeText(mContext,
					mContext.getString(R.string.error_occured),
					Toast.LENGTH_LONG).show();

			break;
		}

	}

	public static boolean isGPSEnable(Context mContext) {
		LocationManager lm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports only whether the GPS provider is switched on, not whether a fix is available.
		boolean gps_enabled = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps_enabled;
	}

	public static boolean isEmailValid(String email) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		return email.matches(EMAIL_PATTERN);
	}

	public static String getRealPathFromURI(Context mContext, Uri contentUri) {

		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Looks up the DATA column for a content Uri, such as the one a FROM_GALLERY pick
			// returns. If query gives back null, the next line throws NullPointerException; if the
			// cursor has no row, moveToFirst is false and getString throws.
			cursor = mContext.getContentResolver().query(contentUri, proj,
					null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			// The finally block closes the cursor on both the return path and the throwing path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * To get Device Register ID
	 * */
	public static String getDeviceRegisterID(Context mContext) {
		// The GCM registration id goes in as-is between the tags, giving
		// <dt><id>…</id><type>Android</type></dt>.
		String deviceID = "<dt><id>" + GCMHelper.getRegistrationId(mContext)
				+ "</id>" + "<type>Android</type></dt>";

		return deviceID;
	}

	/**
	 * To get Device Info
	 * */
	public static String getDeviceInfo(Context mContext) {
		// The <n> element is always the fixed text "undefined"; <v> carries the OS release string
		// and <m> the name from Devices.getDeviceName.
		String deviceInfo = "<dt>"
				+ "<n>undefined</n>"
				+ "<p>Android</p>"
				+ "<id>"
				+ getDeviceID(mContext)
				+ "</id>"
				+ "<v>"
				+ android.os.Build.VERSION.RELEASE
				+ "</v>"
				+ "<m>"
				+ Devices.getDeviceName()
				+ "</m>" + "</dt>";

		return deviceInfo;
	}

	/* Show Pic Popup */
	public static void showPicPopup(final Context mContext) {
		// mContext must be an Activity, because each click handler casts it to launch the picker;
		// the result arrives in that Activity's onActivityResult as FROM_CAMERA or FROM_GALLERY.
		final Dialog dlgPicFrom = new Dialog(mContext);
		dlgPicFrom.setCancelable(true);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.popup_pic,
				(ViewGroup) null);

		LinearLayout loCamera = (LinearLayout) view
				.findViewById(R.id.loCamera);
		LinearLayout loGallery = (LinearLayout) view
				.findViewById(R.id.loGallery);

		loCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// Giving the file Uri as EXTRA_OUTPUT makes the camera write the full photo to
				// IMAGE_PATH_CROPPER, so the caller reads the image from that path.
				Uri uriSavedImage = Uri.fromFile(new File(IMAGE_PATH_CROPPER));
				cameraIntent
						.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

				((Activity) mContext).startActivityForResult(
						cameraIntent, FROM_CAMERA);
				// Closing the popup right after launching means no dialog is left behind when the
				// user returns from the camera.
				dlgPicFrom.cancel();
			}
		});

		loGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						Media.EXTERNAL_CONTENT_URI);
				((Activity) mContext).startActivityForResult(
						galleryIntent, FROM_GALLERY);
				dlgPicFrom.cancel();
			}
		});

		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content has been added.
		dlgPicFrom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgPicFrom.setContentView(view);
		dlgPicFrom.show();
	}

	/* Show Attachment Popup */
	public static void showAttachmentPopup(final Context mContext) {
		// Same pattern as showPicPopup with two added video sources; the four options report back
		// as FROM_CAMERA, FROM_GALLERY, FROM_CAMERA_VIDEO and FROM_GALLERY_VIDEO, and mContext
		// must again be an Activity.
		final Dialog dlgPicFrom = new Dialog(mContext);
		dlgPicFrom.setCancelable(true);

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.popup_pic_attachment,
				(ViewGroup) null);

		LinearLayout loCamera = (LinearLayout) view
				.findViewById(R.id.loCamera);
		LinearLayout loGallery = (LinearLayout) view
				.findViewById(R.id.loGallery);
		LinearLayout loCameraVideo = (LinearLayout) view
				.findViewById(R.id.loCameraVideo);
		LinearLayout loGalleryVideo = (LinearLayout) view
				.findViewById(R.id.loGalleryVideo);

		loCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				Uri uriSavedImage = Uri.fromFile(new File(IMAGE_PATH_CROPPER));
				cameraIntent
						.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

				((Activity) mContext).startActivityForResult(
						cameraIntent, FROM_CAMERA);
				dlgPicFrom.cancel();
			}
		});

		loGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						Media.EXTERNAL_CONTENT_URI);
				((Activity) mContext).startActivityForResult(
						galleryIntent, FROM_GALLERY);
				dlgPicFrom.cancel();
			}
		});

		loCameraVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

				Uri uriSavedVideo = Uri.fromFile(new File(VIDEO_PATH));
				cameraIntent
						.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedVideo);

				((Activity) mContext).startActivityForResult(
						cameraIntent, FROM_CAMERA_VIDEO);
				dlgPicFrom.cancel();
			}
		});

		loGalleryVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("video/*");

				((Activity) mContext).startActivityForResult(intent, FROM_GALLERY_VIDEO);
				dlgPicFrom.cancel();
			}
		});

		dlgPicFrom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgPicFrom.setContentView(view);
		dlgPicFrom.show();
	}

	/**
	 * Insert Bitmap into the media store and get its Uri
	 * */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage stores the bitmap as a new media store image titled "Title" and returns its
		// content Uri as a string, so each call adds another entry to the gallery.
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Writes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. Any
	 * existing file is replaced first. Returns the absolute path, or null when any exception
	 * occurs.
	 */
	public static String saveImage(String path, Bitmap bitmap) {

		try {
			File file = new File(path); // the File to save to
			if (file.exists())
				file.delete();

			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

			return file.getAbsolutePath();

		} catch (Exception e) {
			return null;
		}
	}

	// Create scaled Bitmap
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		// Using the smaller of the two ratios makes the longer side equal maxImageSize and keeps
		// the aspect ratio. Example: 4000x3000 with 1000 gives min(0.25, 0.333) = 0.25, so
		// 1000x750. Images smaller than the limit are enlarged: 500x400 gives ratio 2, so
		// 1000x800.
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				filter);
		return newBitmap;
	}

	public static void initImageLoader(Context mContext) {

		// The defaults apply to every displayImage call that passes no options of its own. RGB_565
		// takes 2 bytes per pixel instead of 4 but has no alpha channel.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.noimage)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The weak-reference memory cache lets the garbage collector reclaim bitmaps under
		// pressure. The disk cache is capped at 100*1024*1024 = 104,857,600 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();

		// This must run before any ImageLoader.displayImage call, such as the one in
		// ShowPicTouchDialog.
		ImageLoader.getInstance().init(config);

		// Clearing both caches right after init means each call starts with empty caches, so
		// images are fetched again afterwards.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	public static void showProgreess(Context mContect, String title,
			String message) {
		// When a dialog already exists it is retitled and shown again, even if this call passes a
		// different Context from the one that built it. On any exception the shared dialog is torn
		// down through hideProgreess, so the next call builds a new one.
		try {
			if (pd == null) {
				pd = ProgressDialog.show(mContect, title, message);
			} else {
				pd.setTitle(title);
				pd.setMessage(message);
				pd.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hideProgreess();
		}
	}

	public static void hideProgreess() {
		try {
			if (pd != null) {
				// Setting pd to null after cancelling makes the next showProgreess create a fresh
				// dialog on its own Context instead of reusing this one.
				pd.cancel();
				pd = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getBase64String(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,
				byteArrayOutputStream);
		// Base64.DEFAULT breaks the output into lines with newline characters, so a receiver has
		// to accept line breaks inside the encoded text.
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(),
				Base64.DEFAULT);
	}

	public static String getCurrentLocation(Context mContext) {

		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Reads only the cached last-known fixes and never asks for a new one. GPS is tried first,
		// then the network provider. The result is "lat|lng", e.g. 51.5 and -0.12 give
		// "51.5|-0.12". Returns null when both providers are off or neither has a cached fix.
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		Location location = null;
		if (isGPSEnabled) {
			// First get location from GPS Provider
			location = locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER);
			if (location != null) {
				String stringLatitude = String.valueOf(location.getLatitude());
				String stringLongitude = String.valueOf(location.getLongitude());

				return (stringLatitude + "|" + stringLongitude);
			}
		}
		// This branch runs only when the GPS step found nothing, because a GPS fix returns before
		// reaching it.
		if (location == null && isNetworkEnabled) {
			location = locationManager.getLastKnownLocation(
					LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				String stringLatitude = String.valueOf(location.getLatitude());
				String stringLongitude = String.valueOf(location.getLongitude());

				return (stringLatitude + "|" + stringLongitude);
			}
		}

		return null;
	}

	public static int getAgeFromBirthDate(String strDob) {

		int age = 0;

		try {
			// Drops any time part after "T", so a value shaped like yyyy-MM-ddTHH:mm:ss parses as
			// its date alone; input without "T" is used whole.
			String[] strDt = strDob.split("T");
			
			strDob = strDt[0];

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date temp = sdf.parse(strDob); // parse dob received
			final Calendar dob = Calendar.getInstance();
			dob.setTime(temp);

			// get current date
			final Calendar today = Calendar.getInstance();
			// Age is the year difference, less one when today's day of the year comes before the
			// birth day of the year. Example: a year difference of 30 with birth day 200 and today
			// 150 gives 29. A ParseException leaves the result 0, while a null strDob throws
			// NullPointerException, which is not caught.
			age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

			if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
				// birthday not yet reached this year
				age--;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return age;
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) { 
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds into options, without allocating pixels, so
        // the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // The sample size comes first from the height ratio; if the width still exceeds reqWidth
        // at that size, the width ratio replaces it. Example: 4000x3000 with 800x600 gives
        // round(3000/600) = 5, then 4000/5 = 800 is not above 800, so 5 is kept. The decoder
        // rounds it down to a power of two, 4, and yields 1000x750.
        if (height > reqHeight) {
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // The second pass decodes the pixels at the chosen sample size in RGB_565; it returns null
        // when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
	
	/**
	 * Replaces any file at mImagePath with a JPEG at quality 50. Failures are only printed, so the
	 * caller cannot tell whether the file was written.
	 */
	public static void writeBitmap(String mImagePath,Bitmap bitmap){
		
		try
		{
			File file = new File(mImagePath);	// the File to save to
			if(file.exists())
				file.delete();
			
			FileOutputStream out = new FileOutputStream(file);
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		    out.close();
		} 
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static Bitmap getVideoFrame(String videoPath) {
	    MediaMetadataRetriever retriever = null;
	    Bitmap image = null;
	    FileInputStream inputStream = null;

	    try {
	        // The retriever reads through the file descriptor of an opened stream. getFrameAtTime
	        // with no time picks a representative frame. Any exception leaves image null, so a
	        // null return means no frame.
	        inputStream = new FileInputStream(new File(videoPath));
	        FileDescriptor fd = inputStream.getFD();
	        retriever = new MediaMetadataRetriever();
	        retriever.setDataSource(fd);
	        image = retriever.getFrameAtTime();
	    } catch (IllegalArgumentException e) { e.printStackTrace();
	    } catch (RuntimeException e) { e.printStackTrace();
	    } catch (Exception e) { e.printStackTrace();
	    } finally {
	        // a retriever that was never created fails here too; that is ignored
	        try {
	            retriever.release();
	        } catch (Exception e) {}
	        // Closing the stream sits in its own try, so a failure while releasing the retriever
	        // does not stop the stream from being closed.
	        try {
	            if (inputStream != null)
	                inputStream.close();
	        } catch (Exception e) {}
	    }
	    return image;
	}
	
	/**
	 * Expects st elements that each contain id and nm text. Example:
	 * "<x><st><id>4</id><nm>smile</nm></st></x>" gives one Sticker with id "4" and nm "smile". A
	 * missing child or empty text throws inside the loop, and the whole call returns null rather
	 * than a partial list. Null or empty input also ends in null, unlike parseInterest.
	 */
	public static ArrayList<Sticker> parseSticker(String StickerXml){

        ArrayList<Sticker> alStickers = new ArrayList<Sticker>();

        try {
            DocumentBuilderFactory odbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder odb = odbf.newDocumentBuilder();

            // getBytes uses the platform default charset, and the parser then detects the encoding
            // from those bytes.
            Document odoc = odb.parse(new ByteArrayInputStream(StickerXml.getBytes()));
            // normalize text representation
            odoc.getDocumentElement().normalize();

            // getElementsByTagName searches the whole document at any depth and returns matches in
            // document order.
            NodeList stickers = ( odoc.getElementsByTagName("st"));
            Node Sticker;

            for(int i = 0 ; i< stickers.getLength();i++){

            	Sticker = stickers.item(i);

                if (Sticker.getNodeType() == Node.ELEMENT_NODE) {
                	
                	Sticker mSticker = new Sticker();

                    Element firstPElement = (Element) Sticker;

                    // getElementsByTagName on the element also matches deeper descendants; only
                    // the first match is read, and its first child's text is trimmed.
                    NodeList id = firstPElement.getElementsByTagName("id");
                    Element firstNameElement = (Element) id.item(0);

                    NodeList firstNodes = firstNameElement.getChildNodes();
                    mSticker.setId(firstNodes.item(0).getNodeValue().trim());
                    
                    NodeList nm = firstPElement.getElementsByTagName("nm");
                    Element firstNameElement1 = (Element) nm.item(0);

                    NodeList firstNodes1 = firstNameElement1.getChildNodes();
                    mSticker.setNm(firstNodes1.item(0).getNodeValue().trim());
                    
                    alStickers.add(mSticker);
                }
            }

            return  alStickers;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	public static ArrayList<Interest> parseInterest(String XmlInterest){

        ArrayList<Interest> alInterests = new ArrayList<Interest>();

        try {
        	// An empty string returns an empty list without parsing, while null throws inside the
        	// try and returns null. The expected input is what getinterestXmlWithName produces:
        	// "<ists><ist><id>3</id><name>Music</name></ist></ists>" becomes one Interest with ID
        	// "3" and name "Music".
        	if (!XmlInterest.equals("")) {

        	DocumentBuilderFactory odbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder odb = odbf.newDocumentBuilder();

            Document odoc = odb.parse(new ByteArrayInputStream(XmlInterest.getBytes()));
            // normalize text representation
            odoc.getDocumentElement().normalize();

            NodeList interests = ( odoc.getElementsByTagName("ist"));
            Node interest;

            for(int i = 0 ; i< interests.getLength();i++){

            	interest = interests.item(i);

                if (interest.getNodeType() == Node.ELEMENT_NODE) {
                	
                	Interest mInterest = new Interest();

                    Element firstPElement = (Element) interest;

                    // Every ist needs both id and name with text; if one is missing, the exception
                    // discards the whole list and the call returns null.
                    NodeList id = firstPElement.getElementsByTagName("id");
                    Element firstNameElement = (Element) id.item(0);

                    NodeList firstNodes = firstNameElement.getChildNodes();
                    mInterest.setID(firstNodes.item(0).getNodeValue().trim());
                    
                    NodeList nm = firstPElement.getElementsByTagName("name");
                    Element firstNameElement1 = (Element) nm.item(0);

                    NodeList firstNodes1 = firstNameElement1.getChildNodes();
                    mInterest.setName(firstNodes1.item(0).getNodeValue().trim());
                    
                    alInterests.add(mInterest);
                }
            }

            return  alInterests;
        	}
        	
        	else {
        		
				return  alInterests;
			}

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	public static ArrayList<EventComment> parseEventComment(String XmlEventXml){

        ArrayList<EventComment> alEventComment = new ArrayList<EventComment>();

        try {
        	// An empty string returns an empty list; null or malformed XML returns null. Each cm
        	// element must carry id, uid, c, dt, img and nm children with text, otherwise the
        	// whole result is null.
        	if (!XmlEventXml.equals("")) {

        	DocumentBuilderFactory odbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder odb = odbf.newDocumentBuilder();

            Document odoc = odb.parse(new ByteArrayInputStream(XmlEventXml.getBytes()));
            // normalize text representation
            odoc.getDocumentElement().normalize();

            NodeList comments = ( odoc.getElementsByTagName("cm"));
            Node comment;

            for(int i = 0 ; i< comments.getLength();i++){

            	comment = comments.item(i);

                if (comment.getNodeType() == Node.ELEMENT_NODE) {
                	
                	EventComment mEventComment = new EventComment();

                    Element firstPElement = (Element) comment;

                    NodeList id = firstPElement.getElementsByTagName("id");
                    Element firstNameElement = (Element) id.item(0);

                    NodeList firstNodes = firstNameElement.getChildNodes();
                    mEventComment.setID(firstNodes.item(0).getNodeValue().trim());
                    
                    NodeList uid = firstPElement.getElementsByTagName("uid");
                    Element firstNameElement1 = (Element) uid.item(0);

                    NodeList firstNodes1 = firstNameElement1.getChildNodes();
                    mEventComment.setID(firstNodes1.item(0).getNodeValue().trim());
                    
                    NodeList c = firstPElement.getElementsByTagName("c");
                    Element firstNameElement2 = (Element) c.item(0);

                    NodeList firstNodes2 = firstNameElement2.getChildNodes();
                    mEventComment.setComment(firstNodes2.item(0).getNodeValue().trim());
                    
                    NodeList dt = firstPElement.getElementsByTagName("dt");
                    Element firstNameElement3 = (Element) dt.item(0);

                    NodeList firstNodes3 = firstNameElement3.getChildNodes();
                    // The dt text is stored as received, with no date parsing.
                    mEventComment.setTimeStamp(firstNodes3.item(0).getNodeValue().trim());
                    
                    NodeList img = firstPElement.getElementsByTagName("img");
                    Element firstNameElement4 = (Element) img.item(0);

                    NodeList firstNodes4 = firstNameElement4.getChildNodes();
                    mEventComment.setUserImageID(firstNodes4.item(0).getNodeValue().trim());
                    
                    NodeList nm = firstPElement.getElementsByTagName("nm");
                    Element firstNameElement5 = (Element) nm.item(0);

                    NodeList firstNodes5 = firstNameElement5.getChildNodes();
                    mEventComment.setCreatedBy(firstNodes5.item(0).getNodeValue().trim());
                    
                    
                    alEventComment.add(mEventComment);
                }
            }

            return  alEventComment;
        	}
        	
        	else {
        		
				return  alEventComment;
			}

        } catch (Exception e) {
            e.printStackTrace();
            
            return null;
        }
    }
	
	public static String getThumbnailPath(String path){
		
		// Puts "th_" in front of the last path segment. Example: "/sdcard/a/pic.png" gives
		// "/sdcard/a/th_pic.png". A path with no "/" has lastIndexOf -1, which becomes index 0, so
		// "pic.png" gives "th_pic.png".
		String tempPath = path.substring(0, path.lastIndexOf("/") + 1);
		String name = path.substring(path.lastIndexOf("/") + 1);
		return tempPath+"th_"+name;
	}
	
	public static void ShowPicTouchDialog(Context mContext,String Url ,String Type ,String memeText) {
		// Shows the image at Url full screen in a pinch-zoom view. Because the dialog cannot be
		// cancelled, back and outside taps do nothing and only btnClose closes it. initImageLoader
		// must have run first for displayImage to work.
		final Dialog dlgPic = new Dialog(mContext);
		dlgPic.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dlgPic.setCancelable(false);

		LayoutInflater infalter = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = infalter.inflate(R.layout.popup_touch_image, null);

		Button btnClose = (Button) view.findViewById(R.id.btnClose);
		TextView lblMeme = (TextView) view.findViewById(R.id.lblMeme);
		final TouchImageView touchImage = (TouchImageView) view.findViewById(R.id.touchImage);
		ImageLoader.getInstance().displayImage(Url, touchImage);
		
		touchImage.setOnTouchImageViewListener(new OnTouchImageViewListener() {
			
			@Override
			public void onMove() {
				touchImage.getCurrentZoom();
				touchImage.isZoomed();
				
			}
		});
		
		dlgPic.setContentView(view);
		// setLayout comes after setContentView and widens the window to full screen, because a
		// Dialog window otherwise wraps its content.
		dlgPic.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dlgPic.cancel();
			}
		});
		dlgPic.show();
	}
	
	/* Show Common Alert Dialog */
	public static void showCommonDialog(Context context,String Title,String Message) {

		// Full-width, content-high alert with the given title and message; the one button,
		// R.id.btnOkay, only dismisses it.
		final Dialog commonDlg = new Dialog(context);
		LayoutInflater infalter = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = infalter.inflate(R.layout.alert_common, null);
		
		Button btnDelete = (Button) view.findViewById(R.id.btnOkay);
		
		TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		lblTitle.setText(Title);
		
		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		lblMessage.setText(Message);
		
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				commonDlg.dismiss();

			}
		});

		commonDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDlg.setContentView(view);
		commonDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		commonDlg.show();
	}
	
	public static String getinterestXml(ArrayList<Interest> alUserInterest){
		
		StringBuilder sb = new StringBuilder();
		
		// All ids go into a single ist element. Example: interests 3 and 9 give
		// "<ist><id>3</id><id>9</id></ist>". A null or empty list gives "", not an empty element.
		if (alUserInterest != null && alUserInterest.size()>0) {
			
			sb.append("<ist>");
			
			for (int i = 0; i < alUserInterest.size(); i++) {
				
				sb.append( "<id>" + alUserInterest.get(i).getID() + "</id>");
			}
			
			sb.append("</ist>");
			
			return sb.toString();
		}
		
		else {
			
			return "";
		}
	}
	
	public static String getinterestXmlWithName(ArrayList<Interest> alUserInterest){
		
		StringBuilder sb = new StringBuilder();
		sb.append("<ists>");
		
		// Each interest gets its own ist inside ists, in the form parseInterest reads back. An
		// empty or null list returns "", and the opening tag already appended is dropped. Values
		// go in without escaping, so an id or name containing "<" or "&" yields XML that
		// parseInterest cannot parse.
		if (alUserInterest != null && alUserInterest.size()>0) {
			
			
			for (int i = 0; i < alUserInterest.size(); i++) {
				
				sb.append("<ist>");
				
				sb.append( "<id>" + alUserInterest.get(i).getID() + "</id>");
				
				sb.append( "<name>" + alUserInterest.get(i).getName() + "</name>");
				
				sb.append("</ist>");
			}
			
			sb.append("</ists>");
			return sb.toString();
		}
		
		else {
			
			return "";
		}
	}
	
    // Get Screen Resolution
    public static Point getScreenResolution(Context mContext){
    	
    	// mContext must be an Activity for the cast. The Point holds the display size in pixels, x
    	// as width and y as height.
    	Display dis = ((Activity) mContext).getWindowManager().getDefaultDisplay();
    	Point size = new Point();

    	dis.getSize(size);
    	
    	return size;
    }
    
	public static int dpToPx(Context mContext,int dp)  {
        Resources r = mContext.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Converts using the screen's measured horizontal dots per inch over the 160 dpi baseline.
        // Example: xdpi 320 and 10 dp give 10 * 2 = 20 px, rounded to the nearest integer.
        float px = dp * (metrics.xdpi / 160);
        
        return Math.round(px);
    }
	
	public static String getCurrentDate(){
		
		Date cDate = new Date();
		// Month-day-year with dashes, in the default locale and time zone.
		String currentDate = new SimpleDateFormat("MM-dd-yyyy").format(cDate);
		return currentDate;
	}
	
	public static String getCurrentDateTime(){
		
		Date cDate = new Date();
		// Month/day/year with 24-hour time, in the default locale and time zone.
		String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(cDate);
		return currentDate;
	}
	
	// -------Check Application is on foreground or not------------------------
	  public static boolean isForeground(Context mContext,String PackageName)
	 {
	 // Compares the package of the top activity in the most recent task with PackageName; if the
	 // returned task list is empty, get(0) throws.
	 ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	 List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
	 ComponentName componentInfo = task.get(0).topActivity;
	 return componentInfo.getPackageName().equals(PackageName);
	 }
	  
	  public static void storeUserInfo(Context mContext){
		  
		  // Writes only the "user" key, as the Gson JSON of the User singleton. commit writes
		  // synchronously and its success flag is ignored.
		  SharedPreferences setting = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		  setting.edit().putString("user", new Gson().toJson(User.getInstance())).commit();
	}
	
	public static void clearUserInfo(Context mContext){
		  
		 SharedPreferences setting = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		 // Removes every key in "UserInfo", including the USERID and TOKENID entries that
		 // getUserInfo reads. The "ChatSetting" file is untouched.
		 setting.edit().clear().commit();
	}
	
	public static void getUserInfo(Context mContext){
		  
		  SharedPreferences setting = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		  // With no saved user the string is null, and Gson returns null for it, so setInstance
		  // receives null. USERID and TOKENID come from their own keys and are null when absent.
		  String user = setting.getString("user", null);
		  User.setInstance(new Gson().fromJson(user, User.class));
		  User.USERID = setting.getString("USERID", null);
		  User.TOKENID= setting.getString("TOKENID", null);
	}
	
	public static void setOnChat(Context mContext,boolean isOnChat){
		  // The chat flag lives in its own "ChatSetting" file, so clearing the user info leaves it
		  // as it was.
		  SharedPreferences setting = mContext.getSharedPreferences("ChatSetting", Context.MODE_PRIVATE);
		  setting.edit().putBoolean("isOnChat", isOnChat).commit();
	}
	
	public static boolean isOnChat(Context mContext){
		  SharedPreferences setting = mContext.getSharedPreferences("ChatSetting", Context.MODE_PRIVATE);
		 // Reads false when the flag has never been set.
		 return setting.getBoolean("isOnChat",false);
	}
}

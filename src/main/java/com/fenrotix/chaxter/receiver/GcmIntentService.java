/*
 * Runs on the IntentService worker thread and turns incoming Google Cloud Messaging data messages
 * into system notifications or in-app chat updates. onHandleIntent loads the "Chat" preferences
 * into mSetting, drops send-error and deleted message types, passes regular message extras to
 * handleNotification, and then releases the wake lock. handleNotification branches on the "Type"
 * extra, stores the activity Intent to open in the shared intent field, and then calls
 * sendNotification for chat or sendNotificationFor for every other type. Both send methods read
 * that field, so it has to be assigned before either one is called. A chat message that arrives
 * while the isOnChat flag is set goes straight to ActChat.getGcm, and no notification is posted
 * for it.
 */
package com.fenrotix.chaxter.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.chaxter.ActChat;
import com.fenrotix.chaxter.ActEventDetail;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActNotifications;
import com.fenrotix.chaxter.MainTab;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.helper.SAHelper;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Every chat notification uses this fixed ID, so a new chat notification replaces the one
	 * already shown, while the other types get random IDs and stack.
	 */
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "testgcm";
	/**
	 * Assigned at the start of each onHandleIntent, before handleNotification and the send methods
	 * read the isOnChat and isAudible flags from it.
	 */
	private SharedPreferences mSetting;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Target activity for the next notification. Every branch in handleNotification that calls a
	 * send method assigns it first.
	 */
	Intent intent = null;

	public GcmIntentService() {
		// IntentService uses this string as the name of its worker thread.
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		

		// The "Chat" preferences supply the isOnChat and isAudible flags.
		mSetting = getSharedPreferences("Chat", MODE_PRIVATE);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			// Send-error and deleted message types fall into empty branches, so nothing is shown
			// for them.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				
			} // If it's a regular GCM message, do some work.
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// Post notification of received message.
				handleNotification(extras);
			}}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	/**
	 * Picks the action from the "Type" extra. The chat checks use exact equals, the later types
	 * are trimmed first, and GAINLEVELNOTIFICATION is matched after uppercasing, so any letter
	 * case works for it. Types that match no branch produce no notification. Because the title
	 * lookup in sendNotificationFor does not trim, a padded type such as " BULLETIN " opens the
	 * feed screen but gets an empty title suffix.
	 */
	private void handleNotification(Bundle message) {
		String type = message.getString("Type");
		if (type != null) {
			// Defaults to false, so when the preference is missing, chat messages are treated as
			// arriving while the user is off the chat screen.
			boolean isOnChat = mSetting.getBoolean("isOnChat", false);
			if (type.equals("ChatGCM") && isOnChat) {
				try {

					// Passes the raw "Data" JSON string unparsed; any exception is printed and the
					// message is dropped.
					String str = message.getString("Data");
					ActChat.getGcm(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("isOnChat", isOnChat+"");
			} else if (type.equals("ChatGCM") && !isOnChat) {
				try {
					// "Data" is parsed once for each key, and both keys are required. A missing
					// key throws a JSONException, which the catch below swallows, so no
					// notification is posted.
					String IsPushNotification = new JSONObject(
							message.getString("Data")).getString("IsPushNotification");
					String ischatclosed = new JSONObject(
							message.getString("Data")).getString("ischatclosed");
					// Notifies only when IsPushNotification is "1". Then "0" for ischatclosed
					// opens the chat screen, and any other value opens the main tabs at index 4.
					if (IsPushNotification.trim().equals("1")) {
						if (ischatclosed.trim().equals("0")) {
							intent = new Intent(this, ActChat.class);
						} else {
							intent = new Intent(this, MainTab.class);
							intent.putExtra("currenttab", 4);
						}
						sendNotification(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type.trim().equals("StatusUpdate")) {
				intent = new Intent(this, MainTab.class);
				intent.putExtra("currenttab", 1);
				// Stays null if "Data" is absent or has no userid; the error is swallowed, a null
				// extra is added, and the notification is still attempted.
				String userid = null;
				try {
					userid = new JSONObject(message.getString("Data"))
							.getString("userid");
				} catch (Exception e) {
				}
				intent.putExtra(SAHelper.KEYUSERID, userid);
				sendNotificationFor(message);
			} else if (type.trim().equals("BULLETIN")
					|| type.trim().equals("ApplaudBulletin")
					|| type.trim().equals("BulletinComment")
					|| type.trim().equals("ApplaudBulletinComment")) {
				intent = new Intent(this, ActFeedComment.class);
				MainTab.getCount();
				try {
					// Set before parsing, so the flag is present even when bulletinid is missing
					// and the catch runs.
					intent.putExtra("isFromGcm", true);
					String newsfeedid = new JSONObject(
							message.getString("Data")).getString("bulletinid");
					intent.putExtra("newsfeedid", newsfeedid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendNotificationFor(message);
			} else if (type.trim().equals("EventRecommend")) {
				intent = new Intent(this, ActEventDetail.class);
				MainTab.getCount();
				try {
					intent.putExtra("isFromGcm", true);
					String eid = new JSONObject(message.getString("Data"))
							.getString("eid");
					intent.putExtra("eventid", eid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendNotificationFor(message);
			} else if (type.trim().equals("FriendRequest")) {
				intent = new Intent(this, ActNotifications.class);
				intent.putExtra("isFromGcm", true);
				MainTab.getCount();

				sendNotificationFor(message);
			}else if (type.trim().equals("sentGCMMessages")) {
				intent = new Intent(this, ActNotifications.class);
				sendNotificationFor(message);
			}else if (type.toUpperCase().trim().equals("GAINLEVELNOTIFICATION")) {
				intent = new Intent(this, MainTab.class);
				// Tab index 0 of the main tabs, compared with 1 for StatusUpdate and 4 for closed
				// chats.
				intent.putExtra("currenttab", 0);
				sendNotificationFor(message);
			}
		}
	}

	/**
	 * Builds and posts a notification for the non-chat types. It takes the body from the "msg" key
	 * of "Data" and a title suffix from the type, and opens the activity stored in the intent
	 * field. A missing "Data" or "msg" throws inside the try, and nothing is posted.
	 */
	private void sendNotificationFor(Bundle message) {

		try {
			JSONObject obj = new JSONObject(message.getString("Data"));

			// Math.random() is in [0,1), so this yields 100 to 9999. For example, 0.5 gives
			// 0.5*9900+100 = 5050. Two notifications can still draw the same ID, and the later one
			// then replaces the earlier.
			int mNotificationId = (int) ((Math.random() * (10000 - 100)) + 100);

			// If the target activity is already in the task, the activities above it are cleared
			// and it receives the intent, instead of a second copy stacking on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The current time, truncated to int, serves as the request code. PendingIntent
			// equality ignores extras, so different codes keep each notification's extras
			// separate. FLAG_ONE_SHOT lets each one fire only once.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
					(int) System.currentTimeMillis(), intent,
					PendingIntent.FLAG_ONE_SHOT);

			String textMessage = obj.getString("msg");
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this);
			// Maps the exact type string to the title suffix; a type not listed leaves the suffix
			// empty.
			String appendstring = "";
			if (message.getString("Type").equals("StatusUpdate")) {
				appendstring = "Headline";
			} else if (message.getString("Type").equals("BULLETIN")) {
				appendstring = "Newsfeed";
			} else if (message.getString("Type").equals("EventRecommend")) {
				appendstring = "Event Recommend";
			} else if (message.getString("Type").equals("ApplaudBulletin")) {
				appendstring = "Applaud Newsfeed";
			} else if (message.getString("Type").equals("BulletinComment")) {
				appendstring = "Newsfeed Comment";
			} else if (message.getString("Type")
					.equals("ApplaudBulletinComment")) {
				appendstring = "Applaud Newsfeed Comment";
			} else if (message.getString("Type").equals("FriendRequest")) {
				appendstring = "Friend Request";
			} else if (message.getString("Type").equals("sentGCMMessages")) {
				appendstring = "Chaxter";
			} else if (message.getString("Type").toUpperCase().equals("GAINLEVELNOTIFICATION")) {
				appendstring = "Game Level";
			}
			// The message is URI-decoded, turning percent escapes back into characters, for both
			// the expanded big text and the collapsed content text.
			Notification notification = mBuilder
					.setSmallIcon(getNotificationIcon())
					.setColor(getResources().getColor(R.color.blue_background))
					.setTicker("Chaxter - " + appendstring)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle("Chaxter - " + appendstring)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(Uri.decode(textMessage)))
					.setContentIntent(resultPendingIntent)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
					.setContentText(Uri.decode(textMessage)).build();
			// The default notification sound is added when isAudible is false or absent, and the
			// notification is rebuilt from the same builder. When isAudible is true, the
			// notification built above is posted without a sound.
			if (mSetting.getBoolean("isAudible", false) == false) {
				notification = mBuilder.setSound(
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.build();
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(mNotificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts a chat notification. It adds the "cid" from "Data" as LastChatSessionID, plus
	 * isFromGcm, to the intent chosen in handleNotification, and posts under the fixed
	 * NOTIFICATION_ID. A missing "cid" or "msg" throws, and the exception is caught with nothing
	 * shown.
	 */
	private void sendNotification(Bundle message) {
		try {
			JSONObject obj = new JSONObject(message.getString("Data"));

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LastChatSessionID", obj.getString("cid"));
			intent.putExtra("isFromGcm", true);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
					(int) System.currentTimeMillis(), intent,
					PendingIntent.FLAG_ONE_SHOT);

			String textMessage = obj.getString("msg");
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this);
			Notification notification = mBuilder
					.setSmallIcon(getNotificationIcon())
					.setColor(getResources().getColor(R.color.blue_background))
					.setTicker("Chaxter - Chat")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle("Chaxter - Chat")
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(Uri.decode(textMessage)))
					.setContentIntent(resultPendingIntent)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
					.setContentText(Uri.decode(textMessage)).build();
			if (mSetting.getBoolean("isAudible", false) == false) {
				notification = mBuilder.setSound(
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.build();
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    private int getNotificationIcon() { 
    	// From Lollipop on, the platform draws small icons as a white silhouette using only their
    	// alpha channel, so a silhouette icon is used there and the launcher icon is used on older
    	// versions.
    	boolean useWhiteIcon = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; 
    	return useWhiteIcon ? R.drawable.icon_silhouette : R.drawable.ic_launcher; 
    	}

}

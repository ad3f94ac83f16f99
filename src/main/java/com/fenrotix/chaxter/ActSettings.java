/*
 * Shows settings for one friend whose ID, name, user type, chat session and mute flags arrive as
 * intent extras. The two toggles show the inverse of the mute flags. Update sends the toggle
 * states through UpdateFriendMuteNotifications, and Remove confirms in a dialog before running
 * RemoveFriend. Back, a successful update and a successful removal leave the screen, either by
 * finishing or by restarting MainTab in a cleared task, depending on usertype and isFromProfile.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

public class ActSettings extends Activity {

	private RelativeLayout loFriend;
	private ImageView ivBack;
	private TextView lblName;
	private ToggleButton togalNews, togalEvent;
	private Button btnChat, btnRemoveFriend, btnUpdate;

	private String FriendUserID;
	private String FriendName;
	/**
	 * Defaults to 1 when no extras arrive. A value of 2 hides the remove button and makes back and
	 * a successful update simply finish.
	 */
	private int usertype = 1;
	private boolean NewsFeedUpdateMuted;
	private String LastChatSessionID;
	private boolean EventMuted;
	private boolean isFromProfile;
	private Friend mFriend;

	/**
	 * Kept as a field so RemoveFriend's onPostExecute can dismiss it on success, failure or a null
	 * reply.
	 */
	Dialog dlgRemoveFriendConf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_account_settings);

		btnChat = (Button) findViewById(R.id.btnChat);
		loFriend = (RelativeLayout) findViewById(R.id.loFriend);
		btnRemoveFriend = (Button) findViewById(R.id.btnRemoveFriend);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lblName = (TextView) findViewById(R.id.lblName);
		togalNews = (ToggleButton) findViewById(R.id.togalNews);
		togalEvent = (ToggleButton) findViewById(R.id.togalEvent);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);

		FriendUserID = "";
		if (getIntent().getExtras() != null) {
			FriendUserID = getIntent().getExtras().getString(SAHelper.KEYUSERID, "");
			FriendName = getIntent().getExtras().getString(SAHelper.KEYFFirstName, "");
			usertype = getIntent().getExtras().getInt(SAHelper.KEYUSERTYPE, 1);
			NewsFeedUpdateMuted = getIntent().getExtras().getBoolean(SAHelper.KEY_NewsFeedUpdateMuted, false);
			LastChatSessionID = getIntent().getExtras().getString("LastChatSessionID", null);
			EventMuted = getIntent().getExtras().getBoolean(SAHelper.KEY_EventMuted, false);
			// A checked toggle means notifications are on, so each toggle is the negation of its
			// muted flag.
			togalEvent.setChecked(!EventMuted);
			togalNews.setChecked(!NewsFeedUpdateMuted ? true : false);
			// Defaults to true when the extra is absent, which makes back restart MainTab.
			isFromProfile = getIntent().getExtras().getBoolean("isFromProfile", true);
			lblName.setText("View " + FriendName + "' Friends");
			if (FriendUserID.isEmpty()) {

			}
		}
		if (usertype == 2) {
			btnRemoveFriend.setVisibility(View.GONE);
		}
		loFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes this friend's ID and type so ActFriends lists the friend's friends.
				Intent intent = new Intent(ActSettings.this, ActFriends.class);
				intent.putExtra(SAHelper.KEYUSERID, FriendUserID);
				intent.putExtra(SAHelper.KEYUSERTYPE, usertype);
				startActivity(intent);

			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActSettings.this, ActChat.class);
				// LastChatSessionID stays null when the extra was not supplied.
				intent.putExtra("LastChatSessionID", LastChatSessionID);
				intent.putExtra("participentid", FriendUserID);
				startActivity(intent);
			}
		});

		btnRemoveFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmationDialog();
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (SAHelper.isConnectingToInternet(ActSettings.this)) {
					new UpdateFriendMuteNotifications().execute();
				} else {
					Toast.makeText(ActSettings.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Type 2 always finishes. Otherwise a screen opened from a profile restarts MainTab, and
		// any other screen finishes.
		if (usertype == 2)
			finish();
		else if (isFromProfile)
			onBack();
		else
			finish();
	}

	private void onBack() {
		Intent intent = new Intent(ActSettings.this, MainTab.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so MainTab opens alone on tab 0 with
		// this friend's ID and type.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(SAHelper.KEYUSERID, FriendUserID);
		intent.putExtra(SAHelper.KEYUSERTYPE, usertype);
		intent.putExtra("currenttab", 0);
		startActivity(intent);
		finish();
	}

	protected void showConfirmationDialog() {
		dlgRemoveFriendConf = new Dialog(ActSettings.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm, null);
		((TextView) view.findViewById(R.id.lblMessage)).setText(getString(R.string.want_to_remove_friend));
		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnDelete.setText("Remove");
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgRemoveFriendConf.dismiss();
			}
		});
		// The dialog stays open while the task runs, and RemoveFriend closes it when the reply
		// arrives.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SAHelper.isConnectingToInternet(ActSettings.this)) {
					new RemoveFriend().execute();
				} else {
					Toast.makeText(ActSettings.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});

		dlgRemoveFriendConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgRemoveFriendConf.setContentView(view);
		dlgRemoveFriendConf.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		dlgRemoveFriendConf.show();
	}

	private class RemoveFriend extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActSettings.this, "Removing Friends", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.RemoveFriend(ActSettings.this, FriendUserID, "ActSettings|btnDelete");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// Success means the first pipe field is "true". Coming from a profile, MainTab
				// restarts on tab 0 in a cleared task, without the friend's ID that onBack would
				// pass.
				if (result.split("\\|")[0].equals("true")) {
					dlgRemoveFriendConf.dismiss();
					SAHelper.hideProgreess();
					if (isFromProfile) {
						Intent intent = new Intent(ActSettings.this, MainTab.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("currenttab", 0);
						startActivity(intent);
					}
					finish();
				} else {
					dlgRemoveFriendConf.dismiss();
					SAHelper.hideProgreess();
				}
			} else {
				dlgRemoveFriendConf.dismiss();
				SAHelper.hideProgreess();
				SAHelper.showError(ActSettings.this, "1");
			}
			super.onPostExecute(result);
		}
	}

	private class UpdateFriendMuteNotifications extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActSettings.this, "Updating", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The toggle states are read here at call time. The four false arguments in between
			// are fixed and do not come from the screen.
			String result = WebHelper.UpdateFriendMuteNotifications(ActSettings.this, FriendUserID, User.USERID, togalEvent.isChecked(), false, false, false, false,
					togalNews.isChecked(), "ActSettings|btnUpdate");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result.split("\\|")[0].equals("true")) {
					SAHelper.hideProgreess();
					if (usertype == 2)
						finish();
					else
						onBack();
				} else {
					SAHelper.hideProgreess();
					// On failure, the second pipe field of the reply is passed to showError.
					SAHelper.showError(ActSettings.this, result.split("\\|")[1]);
				}
			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(ActSettings.this, "1");
			}
			super.onPostExecute(result);
		}
	}
}

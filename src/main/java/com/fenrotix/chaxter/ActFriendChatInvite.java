/*
 * Lists the user's friends who can be invited into the chat named by the CurrentChatID extra, and
 * adds the one the user picks after a confirmation dialog. onStart loads the list with
 * GetMyFriendsForInviteToChat, unless a load is still pending or running. That task parses each
 * SOAP row into a Friend and appends it to alFriends, the list shared with the adapter. A tap
 * stores the chosen friend in mFriend and opens the dialog. Confirming runs
 * AddFriendToChatSession, which closes the screen when the service reply's first "|"-separated
 * field is "true".
 */
package com.fenrotix.chaxter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.InviteChatFriendAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActFriendChatInvite extends ActionBarActivity {

	private ListView lstFriends;
	private ArrayList<Friend> alFriends;
	private InviteChatFriendAdapter mInviteFriendAdapter;
	/**
	 * The friend chosen by the last tap. Both the dialog text and AddFriendToChatSession read it,
	 * so it must be set before the dialog opens.
	 */
	private Friend mFriend;
	/**
	 * Taken from the launching intent. It stays null when there are no extras or no such key, and
	 * it is passed as is to both web calls.
	 */
	private String CurrentChatID;
	private Dialog dlgConf;
	/**
	 * The last list load, kept so that onStart does not start a second load while this one is
	 * pending or running.
	 */
	private GetMyFriendsForInviteToChat mLoadTask;

	private ActionBar mActionBar;
	private TextView lblTitle;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_chat);

		setActionBar();
		
		lstFriends = (ListView) findViewById(R.id.lstFriends);
		alFriends = new ArrayList<Friend>();
		
		// The adapter is built over the empty list and kept for the life of the screen. Each load
		// refills alFriends and hands it back through setAlFriends.
		mInviteFriendAdapter = new InviteChatFriendAdapter(this, alFriends);
		lstFriends.setAdapter(mInviteFriendAdapter);
		if (getIntent().getExtras() != null)
			CurrentChatID = getIntent().getExtras()
					.getString("CurrentChatID", null);

		lstFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used as an index into alFriends, the same list that was given to
				// the adapter.
				mFriend = alFriends.get(position);
				showConfirmationDialog();
			}
		});
	}
	
	public void setActionBar()
	{
		// The default title and home icon are turned off, so only the inflated custom view shows,
		// with its title text and back arrow.
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(this).inflate(R.layout.user_actionbar,  null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.invite_friend));
		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onStart() {
		// This runs on every start, including a return from another screen. A pending or running
		// load is left alone. Otherwise, when online, the list is emptied before reloading so rows
		// are not added twice. When offline, only a toast is shown and the old rows stay.
		if (mLoadTask != null
				&& mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A load is still running and will fill the list.
		} else if (SAHelper.isConnectingToInternet(this)) {
			alFriends.clear();
			mInviteFriendAdapter.setAlFriends(alFriends);
			mInviteFriendAdapter.notifyDataSetChanged();
			mLoadTask = new GetMyFriendsForInviteToChat();
			mLoadTask.execute();
		} else {
			Toast.makeText(this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	protected void showConfirmationDialog() {
		// A new title-less dialog is built on every tap. It is kept in dlgConf so that
		// AddFriendToChatSession can close it after a successful add.
		dlgConf = new Dialog(ActFriendChatInvite.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_confirm_invite, null);

		TextView lblMessage = (TextView) layout.findViewById(R.id.lblMessage);
		lblMessage.setText("Are you sure want to add " + mFriend.getFullname()
				+ " to the chat?");
		Button btnYes = (Button) layout.findViewById(R.id.btnYes);
		Button btnNo = (Button) layout.findViewById(R.id.btnNo);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, a toast is shown and the dialog stays open, so the user can try
				// again.
				if (SAHelper.isConnectingToInternet(ActFriendChatInvite.this)) {
					if (SAHelper
							.isConnectingToInternet(ActFriendChatInvite.this))
						new AddFriendToChatSession().execute();
					else {
						Toast.makeText(
								ActFriendChatInvite.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							ActFriendChatInvite.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgConf.dismiss();
			}
		});

		dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgConf.setContentView(layout);
		// The window size is set after setContentView, so the dialog fills the screen width and
		// wraps its content height.
		dlgConf.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlgConf.show();

	}

	private class AddFriendToChatSession extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread. onPostExecute reads the reply as a "|"-separated string.
			String result = WebHelper.AddFriendToChatSession(
					ActFriendChatInvite.this, CurrentChatID, User.USERID,
					mFriend.getID(), "ActFriendChatInvite|");

			return result;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is hidden on every path of onPostExecute.
			SAHelper.showProgreess(ActFriendChatInvite.this, "Loading",
					"Please wait...");

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// split takes a regular expression, so the pipe must be escaped. A reply whose
				// first field is "true" closes the dialog and the screen. Any other first field,
				// or a null result, keeps the screen open and shows error "1".
				String[] response = result.split("\\|");
				if (response[0].equals("true")) {
					SAHelper.hideProgreess();
					dlgConf.cancel();
					finish();
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActFriendChatInvite.this, "1");
				}
			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(ActFriendChatInvite.this, "1");
			}

		}

	}

	private class GetMyFriendsForInviteToChat extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActFriendChatInvite.this, "Loading",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {

			// Only the web call runs on the background thread. All parsing is done in
			// onPostExecute on the main thread, because it updates alFriends and the adapter.
			SoapObject result = WebHelper.GetMyFriendsForInviteToChat(
					User.USERID, CurrentChatID, "ActFriendChatInvite");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			try {

				if (result != null) {

					// The reply is walked by position: property 0, then its property 1, then that
					// object's property 0, which holds one child per friend row. A reply with a
					// different shape throws here, and the catch below turns that into an empty
					// list and error "1".
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						SoapObject NewDataSet = (SoapObject) root
								.getProperty(1);
						NewDataSet = (SoapObject) NewDataSet.getProperty(0);
						Friend mFriend;
						// Each field is read by name with a default, so a missing field becomes ""
						// or "0" instead of failing the row.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							SoapObject Table = (SoapObject) NewDataSet
									.getProperty(i);
							Log.i(i + "", Table.toString());
							if (Table instanceof SoapObject) {
								mFriend = new Friend();
								mFriend.setID(Table.getPropertySafelyAsString(
										"ID", ""));
								mFriend.setFullname(Table
										.getPropertySafelyAsString("Fullname",
												""));

								mFriend.setScreenName(Table
										.getPropertySafelyAsString(
												"ScreenName", ""));
								mFriend.setCity(Table
										.getPropertySafelyAsString("City", ""));
								mFriend.setState(Table
										.getPropertySafelyAsString("State", ""));
								mFriend.setCountry(Table
										.getPropertySafelyAsString("Country",
												""));
								mFriend.setCollege(Table
										.getPropertySafelyAsString("College",
												""));
								mFriend.setJobTitle(Table
										.getPropertySafelyAsString("JobTitle",
												""));
								mFriend.setCompany(Table
										.getPropertySafelyAsString("Company",
												""));
								mFriend.setAccountStatus(Table
										.getPropertySafelyAsString(
												"AccountStatus", "0"));
								mFriend.setOnlineStatus(Table
										.getPropertySafelyAsString(
												"OnlineStatus", "0"));

								mFriend.setGamePoints(Table
										.getPropertySafelyAsString(
												"GamePoints", "0"));

								mFriend.setFriendImage(Table
										.getPropertySafelyAsString("ImageID",
												"0"));

								// These flags are true only for the exact text "true", so "True"
								// or "" gives false. Gender alone is lower-cased first, so "True"
								// also counts there.
								mFriend.setFirstNameVisible(Table
										.getPropertySafelyAsString(
												"IsFirstNameVisible", "")
										.equals("true"));
								mFriend.setLastNameVisible(Table
										.getPropertySafelyAsString(
												"IsLastNameVisible", "").equals(
												"true"));
								mFriend.setCityVisible(Table
										.getPropertySafelyAsString(
												"IsCityVisible", "").equals(
												"true"));
								mFriend.setStateVisible(Table
										.getPropertySafelyAsString(
												"IsStateVisible", "").equals(
												"true"));
								mFriend.setCountryVisible(Table
										.getPropertySafelyAsString(
												"IsCountryVisible", "").equals(
												"true"));
								mFriend.setCollegeVisible(Table
										.getPropertySafelyAsString(
												"IsCollegeVisible", "").equals(
												"true"));
								mFriend.setJobTitleVisible(Table
										.getPropertySafelyAsString(
												"IsJobTitleVisible", "").equals(
												"true"));
								mFriend.setCompanyVisible(Table
										.getPropertySafelyAsString(
												"IsCompanyVisible", "").equals(
												"true"));
								mFriend.setEmailVisible(Table
										.getPropertySafelyAsString(
												"IsEmailVisible", "").equals(
												"true"));
								mFriend.setAllowMessagesFromFriendsOnly(Table
										.getPropertySafelyAsString(
												"AllowMessagesFromFriendsOnly",
												"").equals("true"));
								mFriend.setAllowChatFromFriendsOnly(Table
										.getPropertySafelyAsString(
												"AllowChatFromFriendsOnly", "")
										.equals("true"));
								mFriend.setGender(Table
										.getPropertySafelyAsString("Gender", "")
										.toLowerCase().equals("true"));
								mFriend.setGenderVisible(Table
										.getPropertySafelyAsString(
												"IsGenderVisible", "").equals(
												"true"));
								// Only the part before "T" is kept, so a date-time value keeps
								// just its date. An empty value yields an empty birthdate, because
								// splitting "" gives one empty element.
								String[] temp = Table
										.getPropertySafelyAsString("Birthdate",
												"").split("T");
								mFriend.setBirthdate(temp[0]);
								mFriend.setBirthDateVisible(Table
										.getPropertySafelyAsString(
												"IsBirthDateVisible", "")
										.equals("true"));
								// These four flags treat "1", not "true", as their true value.
								mFriend.setBlock(Table
										.getPropertySafelyAsString("IsBlock", "")
										.equals("1"));

								mFriend.setShowOnDashboard(Table
										.getPropertySafelyAsString(
												"IsShowOnDashboard", "").equals(
												"1"));
								mFriend.setRemovedProfile(Table
										.getPropertySafelyAsString(
												"IsRemovedProfile", "").equals(
												"1"));
								mFriend.setMyReportAbuseStatus(Table
										.getPropertySafelyAsString(
												"MyReportAbuseStatus", "")
										.equals("1"));
								mFriend.setAgeVisible(Table
										.getPropertySafelyAsString(
												"IsAgeVisible", "").equals(
												"true"));

								alFriends.add(mFriend);
							}
						}

						// The filled list is handed back to the adapter and redrawn, and then the
						// progress dialog is hidden.
						mInviteFriendAdapter.setAlFriends(alFriends);
						mInviteFriendAdapter.notifyDataSetChanged();
						SAHelper.hideProgreess();
					} else {
						// A null root is reported as "No Friends Found", and the current rows are
						// left untouched.
						SAHelper.hideProgreess();
						Toast.makeText(ActFriendChatInvite.this,
								"No Friends Found", Toast.LENGTH_LONG).show();
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActFriendChatInvite.this, "1");
				}
				super.onPostExecute(result);
			} catch (Exception e) {
				// On any exception the progress is hidden, rows already added are dropped and
				// an error is shown to the user.
				SAHelper.hideProgreess();
				e.printStackTrace();
				// On any exception, the rows added so far are dropped, so the user never sees a
				// partly parsed list.
				alFriends.clear();
				mInviteFriendAdapter.setAlFriends(alFriends);
				mInviteFriendAdapter.notifyDataSetChanged();
				SAHelper.showError(ActFriendChatInvite.this, "1");
			}

		}

	}
}

/*
 * Shows a paged list of notifications for User.USERID, fetched through SOAP calls in WebHelper.
 * onStart empties the list and loads the first page, and the LoadMoreListView callback loads each
 * later page. Every page is parsed into Notification objects, added to the shared alNotifications
 * and pushed to the adapter. After each page, GetAllStatisticsForUser2 refreshes
 * MainTab.profileCount and stores LastCheckDateProfile in the "BubbleSetting" preferences. The
 * back arrow either finishes or, when opened from GCM, relaunches MainTab.
 */
package com.fenrotix.chaxter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrotix.chaxter.adapter.NotificationAdapter;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.Notification;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActNotifications extends ActionBarActivity {

	private RelativeLayout btnInvite;
	private ArrayList<Notification> alNotifications;
	private LoadMoreListView lstNotification;
	private NotificationAdapter mNotificationAdapter;
	/**
	 * PageIndex is the start offset sent to the service and grows by PageSize for each page
	 * received. onStart resets it to 1.
	 */
	private int PageIndex = 1, PageSize = 10;
	/**
	 * Shows the progress dialog only for the first page after each onStart, not for load-more
	 * pages.
	 */
	private boolean isFirst = true;
	private boolean isFromGcm;

	private ActionBar actionBar;
	private TextView lblTitle;
	private ImageView ivBack;
	private SharedPreferences mSetting;
	/**
	 * Timestamps read from preferences and sent to the statistics call. Only the profile date is
	 * updated from the reply.
	 */
	private String LastCheckDateProfile, LastCheckDateBulletin,
			LastCheckDateEvent, LastCheckDateChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);
		SAHelper.initImageLoader(ActNotifications.this);
		SAHelper.getUserInfo(ActNotifications.this);
		btnInvite = (RelativeLayout) findViewById(R.id.btnInvite);
		mSetting = getSharedPreferences("BubbleSetting", MODE_PRIVATE);
		if (getIntent().getExtras() != null) {
			isFromGcm = getIntent().getExtras().getBoolean("isFromGcm", false);
		}
		alNotifications = new ArrayList<Notification>();
		setActionBar();
		mNotificationAdapter = new NotificationAdapter(ActNotifications.this,
				alNotifications, "ActNotifications");
		lstNotification = (LoadMoreListView) findViewById(R.id.lstNotification);
		lstNotification.setAdapter(mNotificationAdapter);
		lstNotification
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Offline load-more requests show a toast and send no request.
						if (SAHelper.isConnectingToInternet(ActNotifications.this))
							new GetAllNotificationListForUser().execute();
						else
							Toast.makeText(
									ActNotifications.this,
									ActNotifications.this
											.getString(R.string.error_plz_check_internet),
									Toast.LENGTH_LONG).show();

					}

				});

		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ActNotifications.this,
						ActInviteContact.class);
				startActivity(mIntent);

			}
		});

	}

	private void setActionBar() {

		actionBar = getSupportActionBar();
		actionBar
				.setBackgroundDrawable(new ColorDrawable(ActNotifications.this
						.getResources().getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.user_actionbar, null);

		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.notifications));

		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// NEW_TASK together with CLEAR_TASK discards the current task, so MainTab opens as
				// its root, on tab 1.
				if (isFromGcm) {
					Intent intent = new Intent(ActNotifications.this,
							MainTab.class);
					intent.putExtra("currenttab", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else
					ActNotifications.this.finish();
			}
		});

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onStart() {
		// Runs on every start, including a return from ActInviteContact, so the list is always
		// rebuilt from the first page.
		isFirst = true;
		PageIndex = 1;
		alNotifications.clear();
		if (SAHelper.isConnectingToInternet(ActNotifications.this))
			new GetAllNotificationListForUser().execute();
		else
			Toast.makeText(
					ActNotifications.this,
					ActNotifications.this
							.getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		super.onStart();
	}

	private class GetAllNotificationListForUser extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			if (isFirst) {
				SAHelper.showProgreess(ActNotifications.this, "Loading",
						"Please Wait...");
				isFirst = false;
			}
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			// Sends the current PageIndex, then advances it by PageSize once a reply arrives.
			// Successive requests send 1, 11, 21 and so on.
			SoapObject result = WebHelper.GetAllNotificationListForUser(
					User.USERID, PageIndex, PageSize, "ActNotifications");
			// A null reply leaves PageIndex unchanged, so the next load-more asks for the same
			// page again.
			if (result != null)
				PageIndex += PageSize;
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			if (result != null) {
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					// Rows sit under the first child of the root's second property, and each child
					// of NewDataSet is one row. A missing field falls back to the given default
					// rather than failing.
					SoapObject NewDataSet = (SoapObject) ((SoapObject) root
							.getProperty(1)).getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i("" + i, table.toString());
						if (table instanceof SoapObject) {
							Notification mNotification = new Notification();
							mNotification.setID(table
									.getPropertySafelyAsString("ID", ""));
							mNotification.setUserID(table
									.getPropertySafelyAsString("UserID", ""));
							mNotification.setStatusLineText(table
									.getPropertySafelyAsString("StatusLineText",
											""));
							mNotification.setStartMMDD(table
									.getPropertySafelyAsString("StartMMDD", ""));
							mNotification.setEndMMDD(table
									.getPropertySafelyAsString("EndMMDD", ""));
							mNotification.setStatusLineTime(table
									.getPropertySafelyAsString(
											"StatusLineTime", ""));
							mNotification.setFullname(table
									.getPropertySafelyAsString("Fullname", ""));
							mNotification.setImageID(table
									.getPropertySafelyAsString("ImageID", ""));
							mNotification
									.setNotificationType(table
											.getPropertySafelyAsString(
													"NotificationType", ""));
							mNotification.setCreatedDateTime(table
									.getPropertySafelyAsString(
											"CreatedDateTime", ""));
							mNotification
									.setFriendNames(table
											.getPropertySafelyAsString(
													"FriendNames", "").trim());
							mNotification.setFilename(table
									.getPropertySafelyAsString("Filename", ""));
							mNotification
									.setTotalApplauds(table
											.getPropertySafelyAsString(
													"TotalApplauds", ""));
							mNotification
									.setTotalComments(table
											.getPropertySafelyAsString(
													"TotalComments", ""));
							mNotification
									.setEventImageID(table
											.getPropertySafelyAsString(
													"EventImageID", ""));
							// IsApplaud is true only for the string "1". A missing field defaults
							// to "0" and gives false.
							mNotification
									.setApplaud(table.getPropertySafelyAsString(
											"IsApplaud", "0").equals("1") ? true
											: false);

							mNotification.setUploadtype(table
									.getPropertySafelyAsString("Uploadtype", ""));
							mNotification.setFromUserId(table
									.getPropertySafelyAsString("FromUserId", ""));
							mNotification.setFromName(table
									.getPropertySafelyAsString("FromName", ""));

							// Event items
							mNotification.setEventName(table
									.getPropertySafelyAsString("Name", ""));
							mNotification.setLocation(table
									.getPropertySafelyAsString("Location", ""));
							mNotification
									.setEventDateTime(table
											.getPropertySafelyAsString(
													"EventDateTime", ""));
							mNotification.setEventEnd(table
									.getPropertySafelyAsString("EventEnd", ""));
							mNotification
									.setDescription(table
											.getPropertySafelyAsString(
													"Description", ""));
							mNotification.setInterestsXml(table
									.getPropertySafelyAsString("Interests", ""));
							mNotification
									.setTimeStampForEvent(table
											.getPropertySafelyAsString(
													"TimeStampForEvent", ""));
							mNotification
									.setTotalAttending(table
											.getPropertySafelyAsString(
													"TotalAttending", ""));
							// For Uploadtype "5" the Message field holds JSON that Gson maps to
							// Meme. The displayed message is taken from the Meme, or left empty
							// when Gson yields null.
							if (mNotification.getUploadtype().equals("5")) {
								String str = table.getPropertySafelyAsString(
										"Message", "");
								mNotification.setmMeme(new Gson().fromJson(str,
										Meme.class));
								mNotification.setMessage(mNotification
										.getmMeme() != null ? mNotification
										.getmMeme().getMessage() : "");
							} else {
								mNotification.setMessage(table
										.getPropertySafelyAsString("Message",
												""));
							}

							alNotifications.add(mNotification);
						}
					}
					// The adapter gets the same list instance that this task appends to, so every
					// page builds up one list.
					mNotificationAdapter
							.setAlNotifications(alNotifications);
					mNotificationAdapter.notifyDataSetChanged();
					lstNotification.onLoadMoreComplete();
					SAHelper.hideProgreess();
				} else {
					lstNotification.onLoadMoreComplete();
					SAHelper.hideProgreess();
					Toast.makeText(ActNotifications.this,
							"No More Notification Available", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// A null reply reports error code "1" and still resets the load-more footer.
				SAHelper.hideProgreess();
				SAHelper.showError(ActNotifications.this, "1");
				lstNotification.onLoadMoreComplete();
			}
			SAHelper.hideProgreess();

			// The statistics refresh runs after every page, first or later, whatever the page
			// result was.
			if (SAHelper.isConnectingToInternet(ActNotifications.this))
				new GetAllStatisticsForUser2().execute();
			else
				Toast.makeText(
						ActNotifications.this,
						ActNotifications.this
								.getString(R.string.error_plz_check_internet),
						Toast.LENGTH_LONG).show();
		}
	}

	private class GetAllStatisticsForUser2 extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected SoapObject doInBackground(Void... params) {
			// All four dates are read off the UI thread just before the call, and a missing
			// preference is sent as "".
			LastCheckDateProfile = mSetting.getString(
					"LastCheckDateProfile", "");
			LastCheckDateBulletin = mSetting.getString(
					"LastCheckDateBulletin", "");
			LastCheckDateEvent = mSetting.getString(
					"LastCheckDateEvent", "");
			LastCheckDateChat = mSetting.getString(
					"LastCheckDateChat", "");

			// The caller tag passed here is "MainTab", not this activity's name.
			SoapObject result = WebHelper.GetAllStatisticsForUser2(
					User.USERID, LastCheckDateProfile, LastCheckDateBulletin,
					LastCheckDateEvent, LastCheckDateChat, "MainTab");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						Log.i("response", root.toString());
						SoapObject NewDataSet = (SoapObject) ((SoapObject) root
								.getProperty(1)).getProperty(0);
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							SoapObject table = (SoapObject) NewDataSet
									.getProperty(i);
							Log.i("" + i, table.toString());
							if (table instanceof SoapObject) {
								// Each row overwrites the profile date and MainTab.profileCount,
								// so the last row's values are kept. The date is committed to
								// preferences on the UI thread.
								LastCheckDateProfile = table
										.getPropertySafelyAsString(
												"CurrentUTCDateTime", "");
								MainTab.profileCount = "0";
								MainTab.profileCount = table
										.getPropertySafelyAsString(
												"TotalFriendRequests", "");
								mSetting.edit()
										.putString(
												"LastCheckDateProfile",
												LastCheckDateProfile).commit();
							}
						}
					}
				}
			} catch (Exception e) {
				// Parsing or cast failures are only logged, leaving the previous count and date in
				// place.
				e.printStackTrace();
			}
		}
	}
}

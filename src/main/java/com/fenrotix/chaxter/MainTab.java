/*
 * Runs a five-tab home screen and keeps count badges on four of the tabs in step with a per-user
 * statistics web call. onCreate builds the custom action bar, the tabs and the badges; onStart and
 * each tab change launch GetAllStatisticsForUser2. That task sends the stored last-check dates
 * from the "BubbleSetting" preferences, shows the returned counts, and may advance one stored date
 * depending on the selected tab. The task is static and works only through static fields set in
 * onCreate, so onCreate must run before getCount or setActionBarTitle. A bright-screen wake lock
 * is held while the activity is in the foreground, and activity results are passed on to
 * ActivityResultBus.
 */
package com.fenrotix.chaxter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.framework.ActivityResultBus;
import com.fenrotix.chaxter.framework.ActivityResultEvent;
import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

public class MainTab extends ActionBarActivity implements Observer {

	FragmentTabHost mTabHost;
	/**
	 * The badges are static so the static task can update them; badge4 is attached to tab index 4
	 * (chat), and the match-up tab at index 3 never gets a badge.
	 */
	static BadgeView badge1;
	static BadgeView badge2;
	static BadgeView badge3;
	static BadgeView badge4;
	TabWidget tab1;

	ActionBar actionBar;
	static TextView lblTitle;
	private static SharedPreferences mSetting;
	/**
	 * These are scratch values shared between the task's onPreExecute and doInBackground;
	 * onPostExecute may also overwrite them.
	 */
	private static String LastCheckDateChat, LastCheckDateEvent,
			LastCheckDateBulletin, LastCheckDateProfile,
			LastTotalFriendBulletinPost;
	/**
	 * This is the index of the selected tab (0 profile to 4 chat); the task reads it to choose
	 * which stored last-check date to advance.
	 */
	static int currenttab = 0;
	private static BaseApp myBase;

	boolean doubleBackToExitPressedOnce = false;

	/**
	 * This holds the latest "TotalFriendRequests" value from the server, or "" when the response
	 * lacks it.
	 */
	public static String profileCount = "0";

	/**
	 * This value is also pushed into the BaseApp observer on each response.
	 */
	public static String TotalFriendBulletInEvent = "0";

	protected PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		setActionBar();

		try
		{
			// If the cast fails, the exception is only printed and this activity is not registered
			// as an observer.
			myBase = (BaseApp) getApplication();
			myBase.getObserver().addObserver(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Keep the screen on at full brightness while this activity runs.

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		this.mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"MyWakelockTag");

		// The lock is acquired here before the first onResume, which is why onResume checks
		// isHeld; wake locks are reference-counted by default, so acquiring twice would need two
		// releases.
		this.mWakeLock.acquire();

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call; R.id.realtabcontent is the container the tab
		// fragments are placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The preferences must be set before onStart, where the first task reads them.
		mSetting = getSharedPreferences("BubbleSetting", MODE_PRIVATE);

		// The order in which tabs are added fixes their indices: 0 profile, 1 newsfeed, 2 event, 3
		// matchup, 4 chat. The profile and event fragments receive the launching intent's extras
		// as arguments.
		mTabHost.addTab(
				setView(mTabHost.newTabSpec("profile").setIndicator("Simple"),
						R.drawable.select_tab_indicator), FRProfile.class,
				getIntent().getExtras());
		mTabHost.addTab(
				setView(mTabHost.newTabSpec("newsfeed").setIndicator(
						"newsfeed"), R.drawable.select_tab_indicator_news),
				FRNewsFeeds.class, null);

		mTabHost.addTab(
				setView(mTabHost.newTabSpec("event").setIndicator("event"),
						R.drawable.select_tab_indicator_event), FrEvent.class,
				getIntent().getExtras());
		mTabHost.addTab(
				setView(mTabHost.newTabSpec("Matchup").setIndicator("Matchup"),
						R.drawable.select_tab_indicator_usrsearch),
				FRMatchUp.class, null);

		mTabHost.addTab(
				setView(mTabHost.newTabSpec("chat").setIndicator("Contacts"),
						R.drawable.select_tab_indicator_chat),
				FrChatSessionList.class, null);

		// The optional "currenttab" extra picks the starting tab, and the event tab (2) is the
		// fallback either way; for example, extras holding currenttab=4 open chat. Without extras,
		// the static currenttab keeps its earlier value.
		if (getIntent().getExtras() != null) {
			currenttab = getIntent().getExtras().getInt("currenttab", 2);
			mTabHost.setCurrentTab(currenttab);
		} else {
			mTabHost.setCurrentTab(2);
		}

		// The listener is attached after the initial setCurrentTab, so the starting selection
		// triggers no fetch here; onStart covers that.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// currenttab is updated before the task starts so that onPostExecute decides with
				// the new tab.
				currenttab = mTabHost.getCurrentTab();
				if (SAHelper.isConnectingToInternet(MainTab.this)) {
					new GetAllStatisticsForUser2().execute();
				} else {
					Toast.makeText(
							MainTab.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		tab1 = mTabHost.getTabWidget();

		// The badges are created only after all tabs exist, because each one is anchored to a tab
		// position in the widget.
		badge1 = new BadgeView(MainTab.this, tab1, 0);

		badge2 = new BadgeView(MainTab.this, tab1, 1);

		badge3 = new BadgeView(MainTab.this, tab1, 2);

		badge4 = new BadgeView(MainTab.this, tab1, 4);

	}

	/**
	 * Lets other code refresh the badges; it relies on the static preferences, badges and myBase
	 * that onCreate assigns.
	 */
	public static void getCount() {
		new GetAllStatisticsForUser2().execute();
	}

	@Override
	protected void onStart() {
		// The counts are refetched every time the activity becomes visible; offline, only a toast
		// is shown.
		if (SAHelper.isConnectingToInternet(MainTab.this)) {
			new GetAllStatisticsForUser2().execute();
		} else {
			Toast.makeText(MainTab.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		// Releasing when leaving the foreground lets the screen turn off normally while another
		// app is shown.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myBase != null) {
			// Unregistering stops the shared observable from keeping a reference to this finished
			// activity.
			myBase.getObserver().deleteObserver(this);
		}
		super.onDestroy();
	}

	public static void setActionBarTitle(String title) {
		// lblTitle is set by setActionBar, so this works only after onCreate.
		lblTitle.setText(title);
	}

	/**
	 * The inflated custom view replaces the default title and home icon; lblTitle is kept for
	 * setActionBarTitle.
	 */
	public void setActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(MainTab.this).inflate(
				R.layout.custom_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * The inflated image indicator replaces whatever text indicator the caller already set on the
	 * spec.
	 */
	public TabHost.TabSpec setView(TabHost.TabSpec spec, int resid) {
		View v = LayoutInflater.from(MainTab.this).inflate(
				R.layout.tab_indicator, null);
		ImageView image = (ImageView) v.findViewById(R.id.imageView1);

		image.setBackgroundResource(resid);
		return spec.setIndicator(v);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no inflated items gives an empty menu.
		return true;
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms finishes the activity; the delayed runnable clears the
		// flag after that window.
		if (doubleBackToExitPressedOnce) {
			finish();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	/**
	 * Being static, the task holds no reference to the activity and reaches everything through
	 * static fields.
	 */
	private static class GetAllStatisticsForUser2 extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			try {
				// The dates are read on the UI thread before the background call; a key that was
				// never stored yields "".
				LastCheckDateProfile = mSetting.getString(
						"LastCheckDateProfile", "");
				LastCheckDateBulletin = mSetting.getString(
						"LastCheckDateBulletin", "");
				LastCheckDateEvent = mSetting.getString(
						"LastCheckDateEvent", "");
				LastCheckDateChat = mSetting.getString(
						"LastCheckDateChat", "");

				// Never pass null strings to the web service.
				if (LastCheckDateProfile == null)
					LastCheckDateProfile = "";
				if (LastCheckDateBulletin == null)
					LastCheckDateBulletin = "";
				if (LastCheckDateEvent == null)
					LastCheckDateEvent = "";
				if (LastCheckDateChat == null)
					LastCheckDateChat = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			// On any failure, null is returned and onPostExecute skips all parsing.
			SoapObject responseObj = null;
			try {
				responseObj = WebHelper
						.GetAllStatisticsForUser2(User.USERID,
								LastCheckDateProfile, LastCheckDateBulletin,
								LastCheckDateEvent, LastCheckDateChat,
								"MainTab");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseObj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// The response is walked as result[0] → root, root[1] → diffgram, diffgram[0]
					// → NewDataSet, and each child of NewDataSet is handled as one table row.
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						Log.i("response", root.toString());
						SoapObject diffgram = (SoapObject) root.getProperty(1);
						SoapObject NewDataSet = (SoapObject) diffgram
								.getProperty(0);
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							SoapObject table = (SoapObject) NewDataSet
									.getProperty(i);
							Log.i(i + "", table.toString());
							if (table instanceof SoapObject) {
								String CurrentUTCDateTime, CurrentDateTime;
								// First run: seed all last-check dates from the server time.
								if (mSetting.getString(
										"LastCheckDateProfile", "")
										.equals("")) {
									LastCheckDateProfile = table
											.getPropertySafelyAsString(
													"CurrentUTCDateTime", "");
									CurrentDateTime = table
											.getPropertySafelyAsString(
													"CurrentDateTime", "");
									mSetting.edit()
											.putString(
													"LastCheckDateBulletin",
													LastCheckDateProfile)
											.commit();
									mSetting.edit()
											.putString(
													"LastCheckDateEvent",
													CurrentDateTime).commit();
									mSetting.edit()
											.putString(
													"LastCheckDateChat",
													LastCheckDateProfile)
											.commit();

								}
								// The counts default to "" when absent, and since "" is not "0"
								// the matching badge is then shown with empty text.
								profileCount = table
										.getPropertySafelyAsString(
												"TotalFriendRequests", "");
								TotalFriendBulletInEvent = table
										.getPropertySafelyAsString(
												"TotalFriendBulletInEvent", "");
								myBase.getObserver().setValue(
										TotalFriendBulletInEvent);
								badge1.setText(profileCount);

								badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								// A badge is hidden only for the exact string "0"; "3" shows 3.
								if (profileCount.equals("0"))
									badge1.hide();
								else
									badge1.show();
								String count = table
										.getPropertySafelyAsString(
												"TotalFriendBulletinPost", "");
								badge2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge2.setText(count);
								if (count.equals("0"))
									badge2.hide();
								else
									badge2.show();
								count = table.getPropertySafelyAsString(
										"TotalEventAttendToday", "");
								badge3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge3.setText(count);
								if (count.equals("0"))
									badge3.hide();
								else
									badge3.show();
								count = table.getPropertySafelyAsString(
										"TotalUpdatedChatSession", "");
								badge4.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge4.setText(count);
								if (count.equals("0"))
									badge4.hide();
								else
									badge4.show();

								String TotalFriendbulletinpost = table
										.getPropertySafelyAsString(
												"TotalFriendBulletinPost", "");
								// The cascade advances at most one date. If the stored profile
								// date is empty or tab 0 is selected, only the in-memory profile
								// date gets the UTC time. Otherwise, an empty bulletin date or tab
								// 1 stores UTC as the bulletin date. Otherwise, an empty event
								// date or tab 2 stores the local time as the event date.
								// Otherwise, an empty chat date or tab 4 stores UTC as the chat
								// date. Tab 3 with all dates set changes nothing.
								boolean isProfileTabOpen = !mSetting
										.getString(
												"LastCheckDateProfile",
												"").equals("");
								if (isProfileTabOpen && currenttab != 0) {
									boolean isBulletinTabOpen = !mSetting
											.getString(
													"LastCheckDateBulletin",
													"").equals("");
									if (isBulletinTabOpen
											&& currenttab != 1) {
										boolean isEventTabOpen = !mSetting
												.getString(
														"LastCheckDateEvent",
														"").equals("");

										if (isEventTabOpen
												&& currenttab != 2) {
											boolean ischatTabOpen = !mSetting
													.getString(
															"LastCheckDateChat",
															"").equals("");
											if (!ischatTabOpen
													|| currenttab == 4) {
												CurrentUTCDateTime = table
														.getPropertySafelyAsString(
																"CurrentUTCDateTime",
																"");
												LastCheckDateChat = CurrentUTCDateTime;
												mSetting.edit()
														.putString(
																"LastCheckDateChat",
																LastCheckDateChat)
														.commit();
											}
										} else {
											// Unlike the other dates, the event date stores the
											// server's local CurrentDateTime rather than UTC.
											CurrentDateTime = table
													.getPropertySafelyAsString(
															"CurrentDateTime",
															"");

											mSetting.edit()
													.putString(
															"LastCheckDateEvent",
															CurrentDateTime)
													.commit();
										}
									} else {
										CurrentUTCDateTime = table
												.getPropertySafelyAsString(
														"CurrentUTCDateTime",
														"");
										LastCheckDateBulletin = CurrentUTCDateTime;
										mSetting.edit()
												.putString(
														"LastCheckDateBulletin",
														LastCheckDateBulletin)
												.commit();
									}
								} else {
									LastCheckDateProfile = table
											.getPropertySafelyAsString(
													"CurrentUTCDateTime", "");
								}

							}
						}
					}
				}
			} catch (Exception e) {
				// Any missing property or failed cast stops parsing here, so the rows after it are
				// not processed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results are queued on the bus so that fragments inside the tabs can receive them.
		ActivityResultBus.getInstance().postQueue(
				new ActivityResultEvent(requestCode, resultCode, data));
	}
}

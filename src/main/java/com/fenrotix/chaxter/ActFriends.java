/*
 * Shows a list of friends loaded from a SOAP web service: the signed-in user's own friends, or
 * those of the user whose id arrives in the launching intent's extras. onCreate wires the views
 * and listeners, and onStart starts the GetMyFriends background task. That task's onPostExecute
 * turns each returned row into a Friend, appends it to alFriends, and then builds the
 * FriendsAdapter that the list and the search box use. Tapping a row opens that friend's profile,
 * and the add-user icon opens the contact invite screen.
 */
package com.fenrotix.chaxter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.FriendsAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ActFriends extends Activity {

	private ListView lstFriends;
	private ArrayList<Friend> alFriends;
	private GetMyFriends mLoadTask;
	private EditText txtSearch;
	private TextView lblCount;
	private FriendsAdapter mFriendsAdapter;
	private ImageView ivBack;
	private ImageView ivAddUser;
	/**
	 * An empty string means load the signed-in user's friends, and any other value names the user
	 * whose friends are loaded.
	 */
	private String FriendUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);

		alFriends = new ArrayList<Friend>();
		lstFriends = (ListView) findViewById(R.id.lstFriends);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		lblCount = (TextView) findViewById(R.id.lblCount);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivAddUser = (ImageView) findViewById(R.id.ivAddUser);
		// Starts as an empty string rather than null, so the isEmpty check in doInBackground is
		// safe when the activity is launched without extras.
		FriendUserID = "";

		// If this is set then load this user's friends
		if (getIntent().getExtras() != null) {
			FriendUserID = getIntent().getExtras().getString(SAHelper.KEYUSERID, "");
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// From Android M on, READ_CONTACTS is a runtime permission. checkPermission
					// only tests it and never prompts, so without the grant the user gets a toast
					// instead of the invite screen.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkPermission(Manifest.permission.READ_CONTACTS)) {
							Intent intent = new Intent(ActFriends.this,
									ActInviteContact.class);
							startActivity(intent);
						} else {
							Toast.makeText(
									ActFriends.this,
									"This feature will be available on your handset pretty soon.",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Intent intent = new Intent(ActFriends.this,
								ActInviteContact.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActFriends.this, "ivAddUser - Exception - "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});


		lstFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActFriends.this, ActUserProfile.class);
				// The row position is resolved through the adapter the list displays, not through
				// alFriends.
				Friend mFriend = mFriendsAdapter.getFriendByIndex(position);
				intent.putExtra(SAHelper.KEYUSERID, mFriend.getID());
				intent.putExtra(SAHelper.KEYUSERTYPE, 1);
				intent.putExtra("isFromProfile", true);
				intent.putExtra("currenttab", 0);
				startActivity(intent);
			}
		});

		txtSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// The query is lower-cased with the device locale before it reaches the adapter's
				// filter.
				String text = txtSearch.getText().toString().toLowerCase(Locale.getDefault());
				// alFriends only gains items in onPostExecute, which creates mFriendsAdapter right
				// after the loop on the same UI thread. A non-empty list therefore guarantees the
				// adapter exists, and this check prevents a null call before the first load.
				if (alFriends.size() > 0)
					mFriendsAdapter.filter(text);
			}
		});
	}

	private boolean checkPermission(String strPermission){

		int res = this.checkCallingOrSelfPermission(strPermission);

		// res is either PERMISSION_GRANTED or  PERMISSION_DENIED
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	protected void onStart() {

		// onStart runs each time the screen becomes visible again, for example on returning from a
		// profile. A task that is still pending or running is left alone, so only one load runs at
		// a time.
		if (mLoadTask != null
				&& mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A load is still running and will fill the list.
		} else if (SAHelper.isConnectingToInternet(ActFriends.this)) {
			// onPostExecute appends to alFriends, so clearing it here keeps a reload from listing
			// every friend twice.
			alFriends.clear();
			mLoadTask = new GetMyFriends();
			mLoadTask.execute();
		} else {
			// Without a connection nothing is fetched, and the list keeps whatever it showed
			// before.
			Toast.makeText(ActFriends.this, getString(R.string.error_plz_check_internet),	Toast.LENGTH_LONG).show();
		}

		super.onStart();
	}

	// asynctask to get friends
	private class GetMyFriends extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			// This progress dialog is hidden inside each branch of onPostExecute and once more at
			// its end, so the catch path also dismisses it.
			SAHelper.showProgreess(ActFriends.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject oSoapObject = null;
			if (FriendUserID.isEmpty()) {
				oSoapObject = WebHelper.GetMyFriends(User.USERID, "ActFriends");
			} else {
				oSoapObject = WebHelper.GetMyFriends(FriendUserID, "ActFriends");
			}
			return oSoapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			try {
				// A null response is reported with SAHelper's error display, and the list is left
				// unchanged.
				if (null == result) {
					SAHelper.hideProgreess();
					SAHelper.showError(ActFriends.this,  "1");
				} else {

					// The rows are reached by walking result, then child 0, then child 1, then
					// child 0. A missing index or an unexpected node type throws and lands in the
					// catch below.
					SoapObject oSoapObject = (SoapObject) result.getProperty(0);
					if (null != oSoapObject) {
						// the data set sits in the second child of the root
						SoapObject diffGram = (SoapObject) oSoapObject.getProperty(1);
						SoapObject NewDataSet = (SoapObject) diffGram.getProperty(0);

						SoapObject inner;
						// Each child of the data set is one friend row.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							inner = (SoapObject) NewDataSet.getProperty(i);
							Log.i(i + "", inner.toString());
							if (inner instanceof SoapObject) {
								Friend mFriend = new Friend();
								mFriend.setID(inner.getPropertySafelyAsString("ID",""));
								mFriend.setFullname(inner.getPropertySafelyAsString("Fullname",""));
								mFriend.setScreenName(inner.getPropertySafelyAsString("ScreenName",""));
								mFriend.setCity(inner.getPropertySafelyAsString("City",""));
								mFriend.setState(inner.getPropertySafelyAsString("State",""));
								mFriend.setCountry(inner.getPropertySafelyAsString("Country",""));
								mFriend.setCollege(inner.getPropertySafelyAsString("College",""));
								mFriend.setJobTitle(inner.getPropertySafelyAsString("JobTitle",""));
								mFriend.setCompany(inner.getPropertySafelyAsString("Company",""));
								// Numeric-looking fields default to "0" when absent, and text
								// fields default to "".
								mFriend.setAccountStatus(inner.getPropertySafelyAsString("AccountStatus", "0"));
								mFriend.setOnlineStatus(inner.getPropertySafelyAsString("OnlineStatus", "0"));
								mFriend.setGamePoints(inner.getPropertySafelyAsString("GamePoints", "0"));
								mFriend.setFriendImage(inner.getPropertySafelyAsString("ImageID", "0"));
								// Most flags count as true only for the exact string "true".
								// IsBlock, IsShowOnDashboard, IsRemovedProfile and
								// MyReportAbuseStatus instead compare against "1", so a row with
								// IsBlock "true" is read as not blocked.
								mFriend.setFirstNameVisible(inner.getPropertySafelyAsString("IsFirstNameVisible", "").equals("true") ? true : false);
								mFriend.setLastNameVisible(inner.getPropertySafelyAsString("IsLastNameVisible", "").equals("true") ? true : false);
								mFriend.setCityVisible(inner.getPropertySafelyAsString("IsCityVisible", "").equals("true") ? true : false);
								mFriend.setStateVisible(inner.getPropertySafelyAsString("IsStateVisible", "").equals("true") ? true : false);
								mFriend.setCountryVisible(inner.getPropertySafelyAsString("IsCountryVisible", "").equals("true") ? true : false);
								mFriend.setCollegeVisible(inner.getPropertySafelyAsString("IsCollegeVisible", "").equals("true") ? true : false);
								mFriend.setJobTitleVisible(inner.getPropertySafelyAsString("IsJobTitleVisible", "").equals("true") ? true : false);
								mFriend.setCompanyVisible(inner.getPropertySafelyAsString("IsCompanyVisible", "").equals("true") ? true : false);
								mFriend.setEmailVisible(inner.getPropertySafelyAsString("IsEmailVisible", "").equals("true") ? true : false);
								mFriend.setAllowMessagesFromFriendsOnly(inner.getPropertySafelyAsString("AllowMessagesFromFriendsOnly", "").equals("true") ? true : false);
								mFriend.setAllowChatFromFriendsOnly(inner.getPropertySafelyAsString("AllowChatFromFriendsOnly", "").equals("true") ? true : false);
								mFriend.setGender(inner.getPropertySafelyAsString("Gender", "").equals("true") ? true : false);
								mFriend.setGenderVisible(inner.getPropertySafelyAsString("IsGenderVisible", "").equals("true") ? true : false);
								// Keeps only the text before the first "T", so a value shaped
								// yyyy-MM-ddThh:mm:ss becomes yyyy-MM-dd. A value without "T" is
								// kept whole, and an empty value stays empty.
								mFriend.setBirthdate(inner.getPropertySafelyAsString("Birthdate", "").split("T")[0]);
								mFriend.setBirthDateVisible(inner.getPropertySafelyAsString("IsBirthDateVisible", "").equals("true") ? true : false);
								mFriend.setBlock(inner.getPropertySafelyAsString("IsBlock", "").equals("1") ? true : false);
								mFriend.setShowOnDashboard(inner.getPropertySafelyAsString("IsShowOnDashboard", "").equals("1") ? true : false);
								mFriend.setRemovedProfile(inner.getPropertySafelyAsString("IsRemovedProfile","").equals("1") ? true : false);
								mFriend.setMyReportAbuseStatus(inner.getPropertySafelyAsString("MyReportAbuseStatus", "").equals("1") ? true : false);
								mFriend.setAgeVisible(inner.getPropertySafelyAsString("IsAgeVisible", "").equals("true") ? true : false);
								mFriend.setShowLocation(inner.getPropertySafelyAsString("IsShowLocation", "").equals("true") ? true : false);
								mFriend.setLastChatSessionID(inner.getPropertySafelyAsString("LastChatSessionID", ""));

								alFriends.add(mFriend);
							} 
						}
						// A new adapter is built after every load instead of updating the old one.
						mFriendsAdapter = new FriendsAdapter(ActFriends.this, alFriends);
						lstFriends.setAdapter(mFriendsAdapter);

						lblCount.setText("Total Friends: " + alFriends.size());
						SAHelper.hideProgreess();
					} else {
						mFriendsAdapter = new FriendsAdapter(ActFriends.this, alFriends);
						lstFriends.setAdapter(mFriendsAdapter);
						lblCount.setText("Total Friends: 0");
						txtSearch.setEnabled(false);
						SAHelper.hideProgreess();
						Toast.makeText(ActFriends.this, "No Friends Found",Toast.LENGTH_LONG).show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				alFriends.clear();
				mFriendsAdapter = new FriendsAdapter(ActFriends.this, alFriends);
				lstFriends.setAdapter(mFriendsAdapter);
				lblCount.setText("Total Friends: " + alFriends.size());
				Toast.makeText(ActFriends.this, "No Friends Found", Toast.LENGTH_LONG).show();
			}
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}
}

/*
 * Second sign-up step. It lists other users matched to the interests XML passed in the "interests"
 * extra, fetched page by page over SOAP as the LoadMoreListView asks for more. The screen also
 * offers invites to Facebook friends (login, then a requests dialog) and to phone contacts, plus a
 * Start button that opens MainTab as a fresh task. PageIndex, isFirst and alChaxters are shared
 * between onCreate, the load-more listener and the fetch task, and each fetch appends to the same
 * list. On create it also logs a Base64 SHA digest of each app signing certificate.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.fenrotix.chaxter.adapter.FriendsRequestAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ActSignUpInvite extends Activity {

	private Button btnStart12;

	/**
	 * Grows across pages, and the adapter is handed this same list after each fetch.
	 */
	private ArrayList<Friend> alChaxters;
	private String SelectedInterestXML;
	private LoadMoreListView lstChaxters;

	/**
	 * Start position sent to the service: 1 for the first page, then 11, 21 and so on with
	 * PageSize 10.
	 */
	private int PageIndex;
	/**
	 * Only the first fetch shows the blocking progress dialog. Later load-more fetches skip it.
	 */
	private boolean isFirst = true;
	private FriendsRequestAdapter mFriendsRequestAdapter;
	private int PageSize = 10;

	private Button btnInviteContact;
	private Button btnInvitePhoneContact;

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_invite);

		alChaxters = new ArrayList<Friend>();

		mFriendsRequestAdapter = new FriendsRequestAdapter(ActSignUpInvite.this, alChaxters);

		lstChaxters = (LoadMoreListView) findViewById(R.id.lstChaxters);
		btnInviteContact = (Button) findViewById(R.id.btnInviteContact);
		btnInvitePhoneContact = (Button) findViewById(R.id.btnInvitePhoneContact);

		if (getIntent().getExtras() != null) {
			// Falls back to "" when the extra is absent.
			SelectedInterestXML = getIntent().getExtras().getString("interests", "");
		}

		btnInvitePhoneContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From API 23 on, READ_CONTACTS is a runtime permission, so it is checked first
				// and a toast replaces the screen when it is not granted. Older versions grant it
				// at install.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkPermission("android.permission.READ_CONTACTS")) {
						Intent intent = new Intent(ActSignUpInvite.this, ActInviteContact.class);
						startActivity(intent);
					} else {
						Toast.makeText(ActSignUpInvite.this,
								"This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(ActSignUpInvite.this, ActInviteContact.class);
					startActivity(intent);
				}

			}
		});

		// Digests each signing certificate with SHA, Base64-encodes it and logs it. Each failure
		// is only logged, so onCreate carries on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.fenrotix.chaxter", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String something = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				SAHelper.SALog("hash key " + something);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			SAHelper.SALog("name not found " + e1.toString());
		} catch (NoSuchAlgorithmException e) {
			SAHelper.SALog("no such an algorithm " + e.toString());
		} catch (Exception e) {
			SAHelper.SALog("exception " + e.toString());
		}

		btnStart12 = (Button) findViewById(R.id.btnStart12);
		lstChaxters.setAdapter(mFriendsRequestAdapter);

		btnStart12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActSignUpInvite.this, MainTab.class);
				// CLEAR_TASK with NEW_TASK drops the sign-up screens from the back stack, so
				// MainTab becomes the task root.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		lstChaxters.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (SAHelper.isConnectingToInternet(ActSignUpInvite.this)) {
					new GetChaxtersBasedOnInterestsAndNearBy().execute();
				} else {
					Toast.makeText(ActSignUpInvite.this, getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnInviteContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Login();
			}
		});

		// Resets paging to the first page before the initial fetch.
		alChaxters.clear();
		isFirst = true;
		PageIndex = 1;
		// Fetches only when an interests XML was passed and the device is online. Otherwise only
		// the internet toast shows.
		if (!SelectedInterestXML.equals("") && SAHelper.isConnectingToInternet(ActSignUpInvite.this)) {
			new GetChaxtersBasedOnInterestsAndNearBy().execute();
		} else {
			Toast.makeText(ActSignUpInvite.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
					.show();
		}
	}

	private boolean checkPermission(String strPermission) {
		// Compares against PERMISSION_GRANTED, so any denied result returns false.
		int res = this.checkCallingOrSelfPermission(strPermission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Opens the active Facebook session, showing the login UI if needed, with email and
	 * user_birthday permissions. The callback opens the request dialog once the session reports
	 * open, and may run again on later state changes.
	 */
	private void Login() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("user_birthday");

		Session.openActiveSession(ActSignUpInvite.this, true, permissions, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened() && !session.isClosed()) {
					String strMsg = "Hey! I've found a great app that allows you to connect with friends and find cool things to do base on your interests! Download Chaxter now and connect with me!";
					SendRequestDialog(strMsg);
				}
			}
		});
	}

	/**
	 * Builds a requests dialog carrying the message. Nothing is shown when there is no active
	 * session.
	 */
	private void SendRequestDialog(String msg) {
		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle params = new Bundle();
			params.putString("message", msg);
			WebDialog mRequestDialog;
			mRequestDialog = new WebDialog.RequestsDialogBuilder(ActSignUpInvite.this,
					Session.getActiveSession(), params)
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values, FacebookException error) {
									// Errors of any kind, including user cancel, show the same
									// "Request cancelled" toast.
									if (error != null) {
										if (error instanceof FacebookOperationCanceledException) {
											Toast.makeText(getApplicationContext(), "Request cancelled",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(), "Request cancelled",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										final String requestId = values.getString("request");
										// With no error, only a returned "request" id counts as
										// sent. A missing id is treated as cancelled.
										if (requestId != null) {
											Toast.makeText(getApplicationContext(), "Request sent", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(getApplicationContext(), "Request cancelled",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}).build();
			mRequestDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result back to the session so a login started by openActiveSession can
		// complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private class GetChaxtersBasedOnInterestsAndNearBy extends AsyncTask<Void, Void, SoapObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Cleared here on the UI thread before the background call, so the dialog appears once
			// per screen.
			if (isFirst) {
				SAHelper.showProgreess(ActSignUpInvite.this, "Loading", "Please wait...");
				isFirst = false;
			}
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject soapObject = WebHelper.GetChaxtersBasedOnInterestsAndNearBy(User.USERID, "",
					SelectedInterestXML, PageIndex, PageSize, "", "", "", "Interest", "", "", "ActSignUpInvite");
			// PageIndex moves forward once a reply arrives, e.g. 1 becomes 11. A null reply
			// leaves it, so the same page is fetched again.
			if (soapObject != null) {
				PageIndex = PageIndex + PageSize;
			}

			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			try {
				if (result != null) {
					Log.i("response", result.toString());
					// Same data set shape as the interest list. The loop stops one short of the
					// property count, so the last child is not read as a row.
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						SoapObject nDs = (SoapObject) root.getProperty(1);
						SoapObject NewDataSet = (SoapObject) nDs.getProperty(0);
						for (int i = 0; i < NewDataSet.getPropertyCount() - 1; i++) {
							SoapObject table = (SoapObject) NewDataSet.getProperty(i);
							Log.i("" + i, table.toString());
							if (table instanceof SoapObject) {
								Friend mFriend = new Friend();
								mFriend.setID(table.getProperty("ID").toString());
								mFriend.setFullname(table.getProperty("Fullname").toString());
								mFriend.setMatches(table.getProperty("TempMatches").toString());
								mFriend.setTotalYears(table.getProperty("TotalYears").toString());
								// Gender counts as true only for the text "true" in any case. A
								// missing value defaults to "" and gives false.
								mFriend.setGender(
										table.getPropertySafelyAsString("Gender", "").toLowerCase().equals("true") ? true
												: false);
								mFriend.setConnect(true);
								alChaxters.add(mFriend);
							}
						}
						// Both root branches hide progress, push the list to the adapter and end
						// the load-more state. A null root also reports that no more users exist.
						SAHelper.hideProgreess();
						mFriendsRequestAdapter.setAlChaxters(alChaxters);
						mFriendsRequestAdapter.notifyDataSetChanged();
						lstChaxters.onLoadMoreComplete();
					} else {
						SAHelper.hideProgreess();
						mFriendsRequestAdapter.setAlChaxters(alChaxters);
						mFriendsRequestAdapter.notifyDataSetChanged();
						lstChaxters.onLoadMoreComplete();
						Toast.makeText(ActSignUpInvite.this, "No more Chaxters", Toast.LENGTH_LONG).show();
					}

				} else {
					SAHelper.hideProgreess();
					// A null reply shows error "1" and ends the load-more state.
					lstChaxters.onLoadMoreComplete();
					SAHelper.showError(ActSignUpInvite.this, "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rows added before a parsing failure stay in the list, but the adapter is not
				// notified here.
				SAHelper.hideProgreess();
				lstChaxters.onLoadMoreComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Opens the invite dialog whenever it sees an open session.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				String strMsg = "Hey! I've found a great app that allows you to connect with friends and find cool things to do base on your interests! Download Chaxter now and connect with me!";
				SendRequestDialog(strMsg);
			}
		}
	}
}

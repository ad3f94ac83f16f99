/*
 * Launch screen that either forwards a returning user or offers sign-in, sign-up and Facebook
 * login. onCreate starts GetBaseURL when online, then, after SAHelper.getUserInfo, skips to
 * MainTab or ActSignUpInterest if User.USERID and User.TOKENID are non-empty. The Facebook path is
 * a chain: the session callback fills the shared User singleton and FacebookUserid,
 * GCMRegistrationTask registers the device, and its onPostExecute starts SigninWithFacebook, which
 * routes by the server's pipe-separated reply. A bright-screen wake lock is held from onCreate
 * until onDestroy.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.chaxter.framework.GCMHelper;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.IOException;

public class Default extends Activity {
	Button btnSignUp, btnSignIn;
	ImageView btnFacebookLogin;
	Session session;
	private String regid;
	protected PowerManager.WakeLock mWakeLock;
	private String FacebookUserid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SAHelper.initImageLoader(Default.this);
		SAHelper.getUserInfo(Default.this);

		// Offline, only a toast is shown; the stored-login check below still runs.
		if (SAHelper.isConnectingToInternet(Default.this)) {
			new GetBaseURL().execute();
		}

		else {
			Toast.makeText(Default.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}

		// Both ids must be non-empty to skip this screen; isUpdateInterest, set by
		// SigninWithFacebook when the reply's fourth field is not "0", chooses MainTab over
		// ActSignUpInterest.
		if (User.USERID != null) {
			SharedPreferences setting = this.getSharedPreferences("UserInfo",
					MODE_PRIVATE);
			if (User.USERID.isEmpty() == false
					&& User.TOKENID.isEmpty() == false) {

				if (setting.getBoolean("isUpdateInterest", false) == true) {
					Intent intent = new Intent(this, MainTab.class);
					startActivity(intent);
					// finish() does not return, so the rest of onCreate still runs, including
					// acquiring the wake lock.
					finish();
				} else {
					Intent intent = new Intent(this, ActSignUpInterest.class);

					startActivity(intent);
					finish();
				}

			}
		}

		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		btnFacebookLogin = (ImageView) findViewById(R.id.btnFacebookLogin);

		PowerManager pm = (PowerManager) Default.this
				.getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen on while this activity lives and is released in onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"My Tag");

		mWakeLock.acquire();

		btnSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Default.this, ActLogin.class);
				startActivity(i);
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Default.this, ActSigup.class);
				startActivity(i);

			}
		});

		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignInWithFacebook();

			}
		});
	}

	private void SignInWithFacebook() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				// Only an opened session issues the profile request; other states are ignored.
				if (session.isOpened()) {
					Request.newMeRequest(session,
							new Request.GraphUserCallback() {

								@SuppressWarnings("deprecation")
								@Override
								public void onCompleted(GraphUser user,
										Response response) {

									// getString throws JSONException when "name" is missing, which
									// lands in the outer catch and is shown as a toast, so
									// registration is not started.
									try {
										if (user != null) {
											FacebookUserid = user.getId();
											user.getUsername();

											User.getInstance().setFacebookIdentifier(
													user.getId());
											User.getInstance()
													.setFirstname(
															user.getInnerJSONObject()
																	.getString(
																			"name"));
											// Email is optional: a missing "email" key is caught
											// on its own so sign-in carries on without it.
											try{
											User.getInstance()
											.setEmailAddress(
													user.getInnerJSONObject().getString("email"));
											}
											catch(Exception ex){
												
												ex.printStackTrace();
											}
											// optString gives an empty string for a missing key,
											// so gender is true only for exactly "male".
											User.getInstance()
													.setGender(
															user.getInnerJSONObject()
																	.optString("gender")
																	.equals("male") ? true
																	: false);

											Toast.makeText(Default.this,
													user.getName(),
													Toast.LENGTH_LONG).show();

											// Starts the chain; SigninWithFacebook later reads
											// FacebookUserid, which is set above before this call.
											new GCMRegistrationTask()
													.execute();
										}

									} catch (Exception ex) {
										String msg = ex.getMessage();
										Toast.makeText(Default.this, msg,
												Toast.LENGTH_LONG).show();
									}
								}
							}).executeAsync();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login activity's result to the session so the status callback in
		// SignInWithFacebook can run.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// WakeLock.release on a lock not held throws, hence the isHeld check.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}
	



	public void getFriends() {
		Session session = Session.getActiveSession();
		// Requests the friend list of the active session and shows the raw response as a toast.
		String graphPath = "/me/friends";
		Request request = new Request(session, graphPath, null, HttpMethod.GET,
				new Request.Callback() {

					@Override
					public void onCompleted(Response response) {

						String msg = response.toString();

						Toast.makeText(Default.this, msg, Toast.LENGTH_LONG)
								.show();

					}
				});
		request.executeAsync();
	}



	/**
	 * Registers the device on GCM in the background.
	 */

	private class GCMRegistrationTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(Default.this, "Registering",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// The GoogleCloudMessaging instance is created once and kept in a static field
				// shared with GCMHelper.
				if (GCMHelper.gcm == null) {
					GCMHelper.gcm = GoogleCloudMessaging.getInstance(Default.this);
				}

				// register does network I/O, so it runs here off the UI thread; on IOException
				// nothing is stored and regid keeps its prior value.
				regid = GCMHelper.gcm.register(GCMHelper.SENDER_ID);

				// Persist the regID - no need to register again.

				GCMHelper.storeRegistrationId(Default.this, regid);

			} catch (IOException ex) {
				String s = "Error :" + ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Sign-in is started whatever the registration outcome; only connectivity is checked.
			if (SAHelper.isConnectingToInternet(Default.this)) {
				new SigninWithFacebook().execute();

				pd.dismiss();
			} else {
				pd.dismiss();
				Toast.makeText(Default.this,
						getString(R.string.error_plz_check_internet),
						Toast.LENGTH_LONG).show();
			}
				
			super.onPostExecute(result);
		}

	}

	private class GetBaseURL extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(Default.this, "Loading", "Please Wait");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {
			String CDN = WebHelper.GetBaseURL();

			return CDN;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result leaves WebHelper.CDNURL as it was, and setURL is only called after a
			// new base is set.
			if (result != null) {

				WebHelper.CDNURL = result;

				WebHelper.setURL();

			}
			try {
				pd.dismiss();
			} catch (IllegalArgumentException e) {
				// the dialog window may already be gone with the activity
			}
			super.onPostExecute(result);
		}
	}
	
	private class SigninWithFacebook extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(Default.this, "Loading", "Please Wait");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... args) {
			// The reply is a pipe-separated string parsed in onPostExecute.
			String result = WebHelper.SignInWithFacebook(Default.this,
					FacebookUserid, "Default|btnFacebookLogin");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The pipe is escaped because split takes a regex. Example: "true|42|abc|0" sets
			// USERID 42 and TOKENID abc, then opens ActSignUpInterest since field four is "0".
			if (result.split("\\|")[0].equals("true")) {
				User.USERID = result.split("\\|")[1];
				User.TOKENID = result.split("\\|")[2];
				SharedPreferences setting = Default.this.getSharedPreferences(
						"UserInfo", MODE_PRIVATE);
				// Saved to the same "UserInfo" preferences that onCreate reads, so the next launch
				// can skip this screen.
				setting.edit().putString("USERID", User.USERID).commit();
				setting.edit().putString("TOKENID", User.TOKENID).commit();

				if (result.split("\\|")[3].equals("0")) {

					Intent intent = new Intent(Default.this,
							ActSignUpInterest.class);
					// CLEAR_TASK with NEW_TASK drops this and earlier screens, so Back does not
					// return to the login page.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {

					setting.edit().putBoolean("isUpdateInterest", true)
							.commit();

					Intent intent = new Intent(Default.this, MainTab.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
					finish();
				}
				Log.i("Login", result);
				pd.cancel();

			}

			else if (result.split("\\|")[1].equals("1439")) {
				pd.cancel();
				SAHelper.showError(Default.this, result.split("\\|")[1]);

			} else {
				Intent intent = new Intent(Default.this, ActSigup.class);
				// The extra tells ActSigup the user came from the Facebook path.
				intent.putExtra("isfromfacebook", true);

				pd.cancel();

				startActivity(intent);
			}
			super.onPostExecute(result);
		}

	}
}

/*
 * Signs a user in by email and password, optionally remembering them, then opens either interest
 * setup or the main tabs. onCreate clears the stored GCM registration id. A Sign In click
 * validates the fields, saves or blanks the "Login" preferences and copies the credentials into
 * the User singleton. If the Play Services check passes, it either registers with GCM first
 * (GCMRegistrationTask, which then starts SignIn) or starts SignIn directly. SignIn's
 * pipe-separated reply sets User.USERID and TOKENID and stores them in "UserInfo" preferences. A
 * dialog sends forgot-password requests through ForgotPassword.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.chaxter.framework.GCMHelper;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.IOException;

/**
 * 
 * @Description - Login Activity
 *
 */
public class ActLogin extends Activity {

	private EditText txtUsername;
	private EditText txtPassword;
	private Button btnSignin;
	private CheckBox chkRemember;
	private Button btnForgotPassword;
	private Button btnSignupFor;
	private SharedPreferences pref;
	/**
	 * Set on the UI thread from the stored id, and by GCMRegistrationTask on its background
	 * thread.
	 */
	private String regid;
	/**
	 * Kept as a field so ForgotPassword.onPostExecute can close it after a successful reset.
	 */
	Dialog dlgForgotPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		this.txtUsername = (EditText) findViewById(R.id.txtUsername);
		this.txtPassword = (EditText) findViewById(R.id.txtPassword);
		this.btnSignin = (Button) findViewById(R.id.btnSignIn);
		this.chkRemember = (CheckBox) findViewById(R.id.chkRemember);
		this.btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
		this.btnSignupFor = (Button) findViewById(R.id.btnSignupFor);

		// For Remember Me
		pref = getApplicationContext().getSharedPreferences("Login", MODE_PRIVATE);

		// Runs on every creation of this screen, before any Sign In click reads the stored id.
		GCMHelper.clearRegistrationId(ActLogin.this);


		// Remember Me shows as checked only when a non-empty username was saved; the saved
		// password is filled in with it.
		if (!pref.getString("username", "").equals("")) {
			this.chkRemember.setChecked(true);
			this.txtUsername.setText(pref.getString("username", ""));
			this.txtPassword.setText(pref.getString("password", ""));
		}

		this.btnSignin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Both checks always run, so both fields can show errors. When both are blank,
				// focus ends on the password field because it is requested last.
				boolean isvalid = true;

				// Check For Blank Username
				if (txtUsername.getText().toString().trim().length() <= 0)
				{
					isvalid = false;
					txtUsername
					.setError(getString(R.string.error_enter_username));

					txtUsername.requestFocus();
				}

				// Check For Blank Password
				if (txtPassword.getText().toString().trim().length() <= 0)
				{
					isvalid = false;
					txtPassword
					.setError(getString(R.string.error_enter_password));

					txtPassword.requestFocus();
				}

				if (isvalid) 
				{
					if (SAHelper.isConnectingToInternet(ActLogin.this)) 
					{
						// For Remember Me username and password
						pref = getApplicationContext().getSharedPreferences(
								"Login", MODE_PRIVATE);
						Editor editor = pref.edit();

						if (chkRemember.isChecked()) 
						{
							editor.putString("username", txtUsername.getText()
									.toString().trim());
							editor.putString("password", txtPassword.getText()
									.toString().trim());
							editor.commit();

						} 
						else 
						{

							// Unchecking writes empty strings rather than removing the keys; the
							// onCreate check treats that as nothing remembered.
							editor.putString("username", "");
							editor.putString("password", "");
							editor.commit();

						}


						// Set Global ( Static Variable)
						User.getInstance().setEmailAddress(
								txtUsername.getText().toString().trim());

						User.getInstance().setPassword(
								txtPassword.getText().toString().trim());

						// Check device for Play Services APK. If check
						// succeeds, proceed with
						// GCM registration.
						if (GCMHelper.checkPlayServices(ActLogin.this)) 
						{
							regid = GCMHelper.getRegistrationId(ActLogin.this);

							// An empty id means register first; GCMRegistrationTask starts SignIn
							// when it finishes.
							if (regid.isEmpty()) 
							{
								new GCMRegistrationTask().execute();
							} 
							else 
							{
								new SignIn().execute();
							}
						}



					} 
					else 
					{
						Toast.makeText(
								ActLogin.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		this.btnSignupFor.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(ActLogin.this, ActSigup.class);
				startActivity(intent);

			}
		});

		this.btnForgotPassword.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				showForgotPasswordDialog();
			}
		});

	}

	/**
	 * 
	 * @Description Show ForgotPassword Dailog
	 * 
	 */
	protected void showForgotPasswordDialog() {
		dlgForgotPassword = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.alert_forgot_password,
				null);
		final Button btnResetPassword = (Button) dialogView
				.findViewById(R.id.btnResetPassword);
		final Button btnCancel = (Button) dialogView
				.findViewById(R.id.btnCancel);
		final EditText txtEmail = (EditText) dialogView
				.findViewById(R.id.txtEmail);

		// Set Listener Method
		btnResetPassword.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean isvalid = true;

				// Check For Blank Email
				if (txtEmail.getText().toString().length() <= 0) {
					isvalid = false;
					txtEmail.setError(getString(R.string.error_enter_email));
					txtEmail.requestFocus();
				} 

				// Check For Valid Email
				else if (!SAHelper.isEmailValid(txtEmail.getText().toString()
						.trim())) {
					isvalid = false;
					txtEmail.setError(getString(R.string.error_enter_valid_email));
					txtEmail.requestFocus();
				}

				if (isvalid) {
					if (SAHelper.isConnectingToInternet(ActLogin.this)) {
						new ForgotPassword().execute(txtEmail.getText()
								.toString());
					} else {
						Toast.makeText(ActLogin.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

				}

			}
		});

		// Set Listener Method
		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dlgForgotPassword.dismiss();
			}
		});

		// The no-title feature has to be requested before setContentView, or Android throws.
		dlgForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgForgotPassword.setContentView(dialogView);
		dlgForgotPassword.getWindow().setLayout(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlgForgotPassword.show();
	}


	/**
	 * 
	 * @Description ForgotPassword Task
	 * 
	 */
	private class ForgotPassword extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActLogin.this, "Resting", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The reply is "flag|message". split takes a regex, hence the escaped pipe. For
			// example, "true|Mail sent" closes the dialog and shows "Mail sent".
			String result = WebHelper.ForgotPassword(arg0[0],"ActLogin|btnResetPassword");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				if (result.split("\\|")[0].equals("true")) {
					dlgForgotPassword.dismiss();
					SAHelper.showError(ActLogin.this, result.split("\\|")[1]);

				} else {
					SAHelper.showError(ActLogin.this, result.split("\\|")[1]);
				}
			} else {
				// A null reply passes "1" to SAHelper.showError.
				SAHelper.showError(ActLogin.this, "1");
			}

			SAHelper.hideProgreess();

		}

	}
	
	private class GCMRegistrationTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActLogin.this, "Registering",  "Please Wait...");

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String msg = "";
			try {
				// The GoogleCloudMessaging instance is created lazily and shared through
				// GCMHelper; register blocks, so it runs here.
				if (GCMHelper.gcm == null) {
					GCMHelper.gcm = GoogleCloudMessaging.getInstance(ActLogin.this);
				}
				regid = GCMHelper.gcm.register(GCMHelper.SENDER_ID);

				// Persist the regID - no need to register again.
				GCMHelper.storeRegistrationId(ActLogin.this, regid);
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Connectivity is checked again; SignIn starts whether or not registration succeeded.
			if (SAHelper.isConnectingToInternet(ActLogin.this)) 
			{
				new SignIn().execute();
				pd.dismiss();
								
			} 
			else
			{
				pd.dismiss();
				Toast.makeText(ActLogin.this, getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
			
		}

	}


	/**
	 * 
	 * For user verification
	 * 
	 */
	private class SignIn extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActLogin.this, "Login",  "Please Wait");		
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Call Sign In Method
			String result = WebHelper.SignIn(ActLogin.this, "ActLogin|btnSignin");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null)
			{
				// A success reply has four fields: "true", user id, token id and a flag. For
				// example, "true|42|abc|1" sets USERID "42" and TOKENID "abc". The flag "1" marks
				// isUpdateInterest and opens MainTab; a flag of "0" opens ActSignUpInterest
				// instead.
				if (result.split("\\|")[0].equals("true"))
				{
					pd.dismiss();
					User.USERID=result.split("\\|")[1];
					User.TOKENID=result.split("\\|")[2];

					SharedPreferences setting=getSharedPreferences("UserInfo", MODE_PRIVATE);
					// Each edit() is a separate synchronous commit of one key.
					setting.edit().putString("USERID", User.USERID).commit();
					setting.edit().putString("TOKENID", User.TOKENID).commit();

					// Login Success
					Log.i("Login",result.split("\\|")[0]);

					if(result.split("\\|")[3].equals("0"))
					{
						Intent intent = new Intent(ActLogin.this,ActSignUpInterest.class);
						// Clearing the task keeps Back from returning to the login screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					else{
						
						setting.edit().putBoolean("isUpdateInterest", true).commit();
						
						Intent intent = new Intent(ActLogin.this,MainTab.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}


				}
				else
				{
					pd.dismiss();
					
					// On failure the second field is the message passed to showError.
					SAHelper.showError(ActLogin.this, result.split("\\|")[1]);
				}

			} else
			{
				pd.dismiss();
				SAHelper.showError(ActLogin.this, "1");
			}

			super.onPostExecute(result);

		}

	}

}

/*
 * Lets a user reactivate an account by entering a new password twice, then calls the reactivation
 * service. Before that call it needs a push registration id: it reuses one stored by GCMHelper, or
 * registers with Google Cloud Messaging in GCMRegistrationTask, which then starts
 * ReactivateAccount itself. The regid field carries the id between the click handler and the
 * registration task. On success it opens Default and finishes, and server outcomes are shown as
 * toasts.
 */
package com.fenrotix.chaxter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.chaxter.framework.GCMHelper;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.IOException;

public class ActActivateAccount extends ActionBarActivity {
	private ActionBar actionBar;
	private TextView lblTitle;
	private TextView lblEmail;
	private EditText txtConfirmPassword;
	private EditText txtPassword;
	private Button btnReActivate;

	/**
	 * Starts empty; holds the id read from GCMHelper or returned by registration, written on the
	 * background thread and read in onPostExecute.
	 */
	private String regid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activate_account);

		setActionBar();

		lblEmail = (TextView) findViewById(R.id.lblEmail);
		lblEmail.setText(User.getInstance().getEmailAddress());
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnReActivate = (Button) findViewById(R.id.btnReActivate);
		btnReActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String Password = txtPassword.getText().toString().trim();
				String ConfirmPassword = txtConfirmPassword.getText()
						.toString().trim();
				// Same validation shape as the change-password dialog: each field is checked
				// separately with a minimum length of 6, and the equality check runs only when all
				// earlier checks passed; a mismatch clears both fields.
				boolean isValid = true;

				if (Password.length() == 0) {
					isValid = false;
					txtPassword.setError("Please enter Password");
					txtPassword.requestFocus();
				} else if (Password.length() < 6) {
					isValid = false;
					txtPassword
							.setError(getString(R.string.error_password_length));
					txtPassword.requestFocus();
				}
				if (ConfirmPassword.length() == 0) {
					isValid = false;
					txtConfirmPassword.setError("Please Enter Confirm Password");
					txtConfirmPassword.requestFocus();
				} else if (ConfirmPassword.length() < 6) {
					isValid = false;
					txtConfirmPassword
							.setError(getString(R.string.error_password_length));
					txtConfirmPassword.requestFocus();
				} else if (isValid) {
					if (!Password.equals(ConfirmPassword)) {
						isValid = false;
						txtPassword.setText("");
						txtConfirmPassword.setText("");
						txtConfirmPassword
								.setError(getString(R.string.error_password_not_matched));
						txtConfirmPassword.requestFocus();
					}
				}

				if (isValid) {
					if (SAHelper.isConnectingToInternet(ActActivateAccount.this)) {
						// If checkPlayServices returns false, this handler does nothing further.
						if (GCMHelper.checkPlayServices(ActActivateAccount.this)) {
							regid = GCMHelper
									.getRegistrationId(ActActivateAccount.this);
							// An empty stored id triggers registration first; GCMRegistrationTask
							// starts ReactivateAccount when it finishes.
							if (regid.isEmpty()) {
								new GCMRegistrationTask().execute();
							} else {
								new ReactivateAccount().execute();
							}
						}
					} else {
						Toast.makeText(
								ActActivateAccount.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	/**
	 * Replaces the action bar's icon and title with the custom_actionbar layout so the title text
	 * can be set directly.
	 */
	public void setActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText("Reactivate Account");
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private class ReactivateAccount extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActActivateAccount.this, "Registering",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The password is read from the field when the task runs rather than passed in, so it
			// is whatever the field holds at that moment.
			String result = WebHelper.ReactivateAccount(
					ActActivateAccount.this, txtPassword.getText().toString()
							.trim(), "ActActivateAccount|btnReActivate");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// Reply fields are pipe-separated; the first, trimmed, must equal "true", and the
				// third field is the text shown in either case, e.g. "true|a|b" shows b.
				if (result.split("\\|")[0].trim().equals("true")) {
					Intent intent = new Intent(ActActivateAccount.this,
							Default.class);
					startActivity(intent);
					finish();
					Toast.makeText(ActActivateAccount.this,
							result.split("\\|")[2], Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActActivateAccount.this,
							result.split("\\|")[2], Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ActActivateAccount.this, "Service not available",
						Toast.LENGTH_LONG).show();
			}
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	private class GCMRegistrationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActActivateAccount.this, "Registering",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The GoogleCloudMessaging instance is created lazily and cached in the static
				// GCMHelper.gcm field for later calls.
				if (GCMHelper.gcm == null) {
					GCMHelper.gcm = GoogleCloudMessaging
							.getInstance(ActActivateAccount.this);
				}
				// register blocks on the network, which is why it runs in doInBackground; the new
				// id is then persisted through GCMHelper.
				regid = GCMHelper.gcm.register(GCMHelper.SENDER_ID);
				GCMHelper.storeRegistrationId(ActActivateAccount.this, regid);
			} catch (IOException ex) {
				final String msg = "Error :" + ex.getMessage();
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActActivateAccount.this, msg,
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On IOException regid keeps its earlier value, which came from getRegistrationId and
			// was already checked with isEmpty, so it is not null and ReactivateAccount still
			// starts.
			if (regid != null) {
				new ReactivateAccount().execute();
			} else {
				SAHelper.hideProgreess();
			}
			super.onPostExecute(result);
		}
	}
}

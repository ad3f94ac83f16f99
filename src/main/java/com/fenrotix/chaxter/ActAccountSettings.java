/*
 * Runs the account settings screen and turns its controls into server calls: switches for GPS,
 * location visibility and notification sound, a change-password dialog, account deletion and
 * logout. The GPS and location switches update the shared User singleton and then push the profile
 * through UpdateProfile, while the notification switch only writes a local preference. Each
 * network call started here first checks connectivity and otherwise shows a toast. Each AsyncTask
 * shows a progress dialog, calls a WebHelper method off the UI thread, and splits the
 * pipe-separated reply, where a first field of "true" means success and the second field holds the
 * message.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

public class ActAccountSettings extends Activity {
	private ImageView ivBack;
	private Switch switchGps, switchLocation, switchNotification;
	private RelativeLayout loChangePassword;
	private Button btnDeleteAccount, btnLogout;
	/**
	 * Dialogs are kept in fields so the tasks can dismiss them after the server answers; each show
	 * method creates a fresh instance and overwrites the field.
	 */
	private Dialog dlgChangePassword, dlgDeleteConf;
	private SharedPreferences mSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_settings);
		// Private preferences file "Chat". It holds the isAudible flag that
		// switchNotification reads and writes.
		mSetting = getSharedPreferences("Chat", MODE_PRIVATE);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		switchGps = (Switch) findViewById(R.id.switchGps);
		switchLocation = (Switch) findViewById(R.id.switchLocation);
		switchNotification = (Switch) findViewById(R.id.switchNotification);
		switchGps.setChecked(SAHelper.isGPSEnable(ActAccountSettings.this));
		loChangePassword = (RelativeLayout) findViewById(R.id.loChangePassword);
		btnDeleteAccount = (Button) findViewById(R.id.btnDeleteAccount);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		// A later setChecked on the same switch wins, so the GPS switch starts from the User flag
		// rather than the device state read a few lines above.
		switchGps.setChecked(User.getInstance().isGPSEnable());
		switchLocation.setChecked(User.getInstance().isShowLocation());
		switchNotification.setChecked(User.getInstance().isEventMuted());

		// This overrides the User muted value set just above, so the switch starts from the local
		// isAudible preference, false when absent.
		switchNotification.setChecked(mSetting.getBoolean("isAudible", false));
		// Listeners are attached only after all the initial setChecked calls, so restoring saved
		// states fires none of them and sends no server update.
		loChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangePaddwordDialog();
			}
		});

		switchGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The four branches cover every pair of device GPS state and requested state. When
				// they differ, the system location settings screen opens instead of GPS being
				// changed here, and onActivityResult resyncs afterwards; when they agree, the
				// choice is stored in User and the profile is pushed.
				if (SAHelper.isGPSEnable(ActAccountSettings.this) == false
						&& isChecked == true) {
					final Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 102 is not inspected by onActivityResult, which handles any
					// returning result the same way.
					startActivityForResult(intent, 102);
				} else if (SAHelper.isGPSEnable(ActAccountSettings.this) == true
						&& isChecked == false) {
					final Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 102);
				} else if (SAHelper.isGPSEnable(ActAccountSettings.this) == true
						&& isChecked == true) {
					User.getInstance().setGPSEnable(true);
					// Calling setChecked with the value the switch already has does not fire this
					// listener again, so this does not recurse.
					switchGps.setChecked(true);
					if (SAHelper
							.isConnectingToInternet(ActAccountSettings.this)) {
						new UpdateProfile().execute();
					} else {
						Toast.makeText(
								ActAccountSettings.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				} else if (SAHelper.isGPSEnable(ActAccountSettings.this) == false
						&& isChecked == false) {
					// Turn GPS off
					User.getInstance().setGPSEnable(false);
					switchGps.setChecked(false);
					if (SAHelper
							.isConnectingToInternet(ActAccountSettings.this)) {
						new UpdateProfile().execute();
					} else {
						Toast.makeText(
								ActAccountSettings.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		switchNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// commit writes synchronously on the UI thread; only the local preference
						// changes and no server call is made.
						mSetting.edit().putBoolean("isAudible", isChecked)
								.commit();
					}
				});
		switchLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice goes into the User singleton first; UpdateProfile itself takes no
				// arguments.
				User.getInstance().setShowLocation(isChecked);
				if (SAHelper.isConnectingToInternet(ActAccountSettings.this)) {
					new UpdateProfile().execute();
				} else {
					Toast.makeText(ActAccountSettings.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnDeleteAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmationDialog();
			}

		});

		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(ActAccountSettings.this)) {
					// Local user info is cleared before the server call, so it is gone even if the
					// sign-out request then fails.
					SAHelper.clearUserInfo(ActAccountSettings.this);
					new SignOut().execute();
				} else {
					Toast.makeText(ActAccountSettings.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The device GPS state is read fresh whatever the settings screen returned, copied into
		// User and the switch, then pushed to the server.
		if (SAHelper.isGPSEnable(ActAccountSettings.this)) {
			User.getInstance().setGPSEnable(true);
			switchGps.setChecked(true);
		} else {
			User.getInstance().setGPSEnable(false);
			switchGps.setChecked(false);
		}
		if (SAHelper.isConnectingToInternet(ActAccountSettings.this)) {
			new UpdateProfile().execute();
		} else {
			Toast.makeText(ActAccountSettings.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a new title-less, full-width confirmation dialog on each call; Delete starts
	 * DeleteAccount, which dismisses the dialog on success, and Cancel only dismisses it.
	 */
	protected void showConfirmationDialog() {
		dlgDeleteConf = new Dialog(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.alert_confirm, null);

		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgDeleteConf.dismiss();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(ActAccountSettings.this)) {
					new DeleteAccount().execute();
				} else {
					Toast.makeText(ActAccountSettings.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// requestWindowFeature has to come before setContentView, because a Dialog rejects feature
		// requests once content is set.
		this.dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dlgDeleteConf.setContentView(view);
		// setLayout after setContentView makes the dialog span the screen width while its height
		// fits the content.
		dlgDeleteConf.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

		this.dlgDeleteConf.show();
	}

	/**
	 * Shows the change-password dialog; the Change button validates the three fields locally and
	 * only then starts ChangePassword, which dismisses the dialog once the server answers.
	 */
	public void showChangePaddwordDialog() {
		dlgChangePassword = new Dialog(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.alert_change_password, null);

		final EditText txtCurrentPassword = (EditText) view
				.findViewById(R.id.txtCurrentPassword);
		final EditText txtNewPassword = (EditText) view
				.findViewById(R.id.txtNewPassword);
		final EditText txtConfirmPassword = (EditText) view
				.findViewById(R.id.txtConfirmPassword);
		Button btnChangePassword = (Button) view
				.findViewById(R.id.btnChangePassword);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String currentPassword = txtCurrentPassword.getText()
						.toString().trim();
				String NewPassword = txtNewPassword.getText().toString().trim();
				String ConfirmPassword = txtConfirmPassword.getText()
						.toString().trim();

				// Each field is checked independently so all errors appear at once; requestFocus
				// runs in field order, so focus ends on the last invalid field.
				boolean isValid = true;

				if (currentPassword.length() == 0) {
					isValid = false;
					txtCurrentPassword
							.setError(getString(R.string.error_enter_current_password));
					txtCurrentPassword.requestFocus();
				}
				if (NewPassword.length() == 0) {
					isValid = false;
					txtNewPassword
							.setError(getString(R.string.error_enter_new_password));
					txtNewPassword.requestFocus();
				} else if (NewPassword.length() < 6) {
					isValid = false;
					txtNewPassword
							.setError(getString(R.string.error_password_length));
					txtNewPassword.requestFocus();
				}
				if (ConfirmPassword.length() == 0) {
					isValid = false;
					txtConfirmPassword
							.setError(getString(R.string.error_enter_new_password));
					txtConfirmPassword.requestFocus();
				} else if (ConfirmPassword.length() < 6) {
					isValid = false;
					txtConfirmPassword
							.setError(getString(R.string.error_password_length));
					txtConfirmPassword.requestFocus();
				} else if (isValid) {
					if (!NewPassword.equals(ConfirmPassword)) {
						isValid = false;
						txtConfirmPassword.setText("");
						txtNewPassword.setText("");
						ConfirmPassword = NewPassword = "";
						txtConfirmPassword
								.setError(getString(R.string.error_password_not_matched));
						txtConfirmPassword.requestFocus();
					}
				}

				if (isValid == true) {
					if (!SAHelper
							.isConnectingToInternet(ActAccountSettings.this)) {
						Toast.makeText(
								ActAccountSettings.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					} else {
						// ChangePassword.doInBackground reads these as params[0], params[1] and
						// params[2], in this order.
						new ChangePassword().execute(currentPassword,
								NewPassword, ConfirmPassword);
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgChangePassword.cancel();
			}

		});

		this.dlgChangePassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dlgChangePassword.setContentView(view);
		dlgChangePassword.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

		this.dlgChangePassword.show();
	}

	/**
	 * Signs out on the server; on success it starts Default with CLEAR_TASK and NEW_TASK, which
	 * clears the existing task so this and any earlier screens are gone, and resets the User
	 * singleton to null.
	 */
	private class SignOut extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAccountSettings.this, "Logging Out",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = WebHelper.SignOut(ActAccountSettings.this,
					"ActAccountSettings|btnLogout");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					// A reply with no pipe, such as "false", splits to a single element, so
					// reading index 1 throws and is handled by the catch below.
					if (result.split("\\|")[0].equals("true")) {
						Intent intent = new Intent(ActAccountSettings.this,
								Default.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						SAHelper.hideProgreess();
						finish();
						User.setInstance(null);
						startActivity(intent);
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					// A null reply from WebHelper is reported by passing "1" to showError instead
					// of a server message.
					SAHelper.showError(ActAccountSettings.this, "1");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the account on the server. On success it starts Default in a cleared task, removes
	 * USERID, TOKENID and isUpdateInterest from the UserInfo preferences, each through its own
	 * editor and commit, resets User, dismisses the confirmation dialog, finishes, and then shows
	 * the server message.
	 */
	private class DeleteAccount extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAccountSettings.this, "Updating",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.DeleteAccount(ActAccountSettings.this,
					"ActAccountSettings|btnDelete");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						Intent intent = new Intent(ActAccountSettings.this,
								Default.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(intent);

						SharedPreferences setting = getSharedPreferences(
								"UserInfo", MODE_PRIVATE);
						setting.edit().remove("USERID").commit();
						setting.edit().remove("TOKENID").commit();
						setting.edit().remove("isUpdateInterest").commit();
						User.setInstance(null);
						ActAccountSettings.this.dlgDeleteConf.dismiss();
						SAHelper.hideProgreess();
						ActAccountSettings.this.finish();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);

					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActAccountSettings.this, "1");
				}
			} catch (Exception e) {
				SAHelper.hideProgreess();
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Pushes the current profile after the GPS or location switch changes and after returning from
	 * location settings; the same tag string is sent whichever control started it. Success only
	 * hides the progress dialog.
	 */
	private class UpdateProfile extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAccountSettings.this, "Updating",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.UpdateProfile(ActAccountSettings.this,
					"ActAccountSettings|switchLocation");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						SAHelper.hideProgreess();

					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActAccountSettings.this, "1");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class UpdateMyMuteNotifications extends AsyncTask<Void, Void, String> {
		/**
		 * Mute flag captured at construction and sent from doInBackground; reply handling matches
		 * UpdateProfile.
		 */
		boolean isMute;

		public UpdateMyMuteNotifications(boolean muteNotification) {
			this.isMute = muteNotification;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAccountSettings.this, "Updating",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.UpdateMyMuteNotifications(
					ActAccountSettings.this, isMute,
					"ActAccountSettings|switchNotification");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						SAHelper.hideProgreess();

					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActAccountSettings.this, "1");
				}
			} catch (Exception ex) {
				SAHelper.hideProgreess();
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the email from the User singleton with the current, new and confirm passwords. Any
	 * server reply dismisses the dialog, success or not, while a null reply leaves it open so the
	 * fields can be resubmitted.
	 */
	private class ChangePassword extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAccountSettings.this,
					"Changing Password", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = WebHelper.ChangePassword(
					User.getInstance().getEmailAddress(), params[0],
					params[1], params[2],
					"ActAccountSettings|btnChangePassword");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						SAHelper.hideProgreess();
						// showError is used to display the success text as well.
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
						dlgChangePassword.dismiss();

					} else {
						SAHelper.hideProgreess();
						dlgChangePassword.dismiss();
						SAHelper.showError(ActAccountSettings.this, result
								.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActAccountSettings.this, "1");
				}
			} catch (Exception ex) {
				SAHelper.hideProgreess();
				ex.printStackTrace();
			}
		}
	}
}

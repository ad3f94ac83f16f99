/*
 * Lets a new user pick interests from a grid filled by a SOAP call, requires at least three picks,
 * then sends the picks as XML back to the service. onStart loads the interest list only while it
 * is empty, and the grid adapter exists only after that load, so Start does nothing useful until
 * data arrives. On a successful update it sets a flag in the "UserInfo" preferences and opens
 * ActSignUpInvite, handing over the same XML.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.InterestAdapter;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActSignUpInterest extends Activity {

	/**
	 * Created in GetAllActiveInterests.onPostExecute. It holds the user's current selections,
	 * which the Start button reads.
	 */
	InterestAdapter mInterestAdapter;
	private Button btnStart;
	private GridView gridInterest;
	private ArrayList<Interest> alAllInterests;
	/**
	 * Set on the UI thread just before UpdateUserInterests runs, then read by its background call
	 * and forwarded to the next screen.
	 */
	private String SelectedInterestXml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_interest);

		alAllInterests = new ArrayList<Interest>();
		gridInterest = (GridView) findViewById(R.id.gridInterest);
		btnStart = (Button) findViewById(R.id.btnStart1);

		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter only exists once the interests have been loaded
				if (mInterestAdapter != null && mInterestAdapter.getUserInterest().size() >= 3) {
					// Reached only with three or more picks. For example, two picks fall through
					// to the error toast below.
					if (SAHelper.isConnectingToInternet(ActSignUpInterest.this)) {
						SelectedInterestXml = mInterestAdapter.getUserInterestXML();
						new UpdateUserInterests().execute();
					} else {
						Toast.makeText(ActSignUpInterest.this, getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ActSignUpInterest.this, getString(R.string.error_plz_atlest_select3interest),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Empty override without super, so the back button does nothing on this sign-up step.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to this screen. Because a successful update empties the
		// list, coming back after that fetches the interests again.
		if (!alAllInterests.isEmpty()) {
			// Interests are already loaded; the user's picks are kept.
		} else if (SAHelper.isConnectingToInternet(ActSignUpInterest.this)) {
			alAllInterests.clear();
			new GetAllActiveInterests().execute();
		} else {
			Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	private class GetAllActiveInterests extends AsyncTask<Void, Void, SoapObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActSignUpInterest.this, "Loading", "Please Wait..");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetAllActiveInterests("ActSignUpInterest");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			pd.cancel();
			try {
				// Expected shape: property 0 is the root, its property 1 holds the data set, and
				// that set's property 0 holds one child per interest row. A failed cast or missing
				// field is caught below and only logged.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject nDs = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) nDs.getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet.getProperty(i);
						if (table instanceof SoapObject) {
							Interest mInterest = new Interest();
							mInterest.setID(table.getProperty("ID").toString());
							mInterest.setName(table.getProperty("Name").toString());
							mInterest.setFromAge(table.getProperty("FromAge").toString());
							mInterest.setUptoAge(table.getProperty("UptoAge").toString());
							alAllInterests.add(mInterest);
						}
					}
					// Built only after all rows are added, so the adapter starts with the full
					// list and no selections.
					mInterestAdapter = new InterestAdapter(ActSignUpInterest.this, alAllInterests, null);
					gridInterest.setAdapter(mInterestAdapter);

				} else {
					Toast.makeText(ActSignUpInterest.this, getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class UpdateUserInterests extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActSignUpInterest.this, "Loading", "Please Wait..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.UpdateUserInterests(ActSignUpInterest.this, SelectedInterestXml,
					"ActSignUpInterest|btnStart");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// The reply is pipe-separated, and success means its first field is "true", e.g.
			// "true|x". Any other reply leaves the user on this screen once the dialog is
			// dismissed.
			if (result.split("\\|")[0].equals("true")) {
				SharedPreferences setting = getSharedPreferences("UserInfo", MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before the next activity
				// starts.
				setting.edit().putBoolean("isUpdateInterest", true).commit();
				// The loaded interest list is emptied once the update succeeds.
				alAllInterests.clear();

				Intent intent = new Intent(ActSignUpInterest.this, ActSignUpInvite.class);
				// Read by ActSignUpInvite under the key "interests" to request matching users.
				intent.putExtra("interests", SelectedInterestXml);
				startActivity(intent);
			}
			pd.dismiss();

		}

	}

}

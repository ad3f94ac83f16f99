/*
 * Picks interests in two modes chosen by intent extras. With no mode flag, it edits a profile's
 * interests: it loads that profile's current interests, then every active interest, and the update
 * button sends the selection as XML once at least three are chosen. With a matchup, news feed,
 * event or event-filter flag, it is a picker: it may restore an earlier selection from
 * SharedPreferences as JSON, loads active interests, and the select button returns the selection
 * as JSON in the result intent. The two lists are shared by the loading tasks, both adapters and
 * the strip's click handler. Active interests are filtered against the chosen list, so that list
 * must be filled first.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.InterestAdapter;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActUpdateInterest extends Activity {
	/**
	 * alUserInterest holds the chosen interests shown in the horizontal strip; alAllInterests
	 * holds the others shown in the grid. The loader adds an active interest to alAllInterests
	 * only when its ID is not already in alUserInterest.
	 */
	private ArrayList<Interest> alUserInterest, alAllInterests;
	private SharedPreferences mSetting;
	private UserInterestAdapter mUserInterestAdapter;
	private HorizontalListView lstUserInterest;
	private InterestAdapter mInterestAdapter;
	private Button btnUpdate, btnSelect;
	private String SelectedInterestXml, SelectedInterestJson, FriendUserID;
	private TextView lblTitle;
	GridView gridInterest;
	/**
	 * At most one of the first three flags takes effect in onCreate because they are tested with
	 * else-if. isFromEventFilter is tested on its own.
	 */
	private boolean isFromMatchup, isFromNewsFeed,isFromEvent,isFromEventFilter;
	/**
	 * Set once loading starts, so later onStart calls, such as returning from another screen, do
	 * not reload and append the same interests again.
	 */
	private boolean isLoadStarted;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_interest);

		SelectedInterestJson = "";
		gridInterest = (GridView) findViewById(R.id.gridInterest);
		// mInterestAdapter is still null here. The real adapter is attached when
		// GetAllActiveInterests finishes, and every button handler returns early until then.
		gridInterest.setAdapter(mInterestAdapter);

		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnSelect = (Button) findViewById(R.id.btnSelect);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		alAllInterests = new ArrayList<Interest>();
		alUserInterest = new ArrayList<Interest>();
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		FriendUserID = "";

		if (getIntent().getExtras() != null) {
			// An empty FriendUserID makes GetAllUserInterests load the signed-in user's interests.
			FriendUserID = getIntent().getExtras().getString("userid","");
			isFromMatchup = getIntent().getExtras().getBoolean("isFromMatchup",false);
			isFromNewsFeed = getIntent().getExtras().getBoolean("isFromNewsFeed", false);
			isFromEvent = getIntent().getExtras().getBoolean("isFromEvent", false);
			isFromEventFilter = getIntent().getExtras().getBoolean("isFromEventFilter", false);
			getIntent().getExtras().clear();

			// Matchup and news feed read their earlier selection from separate preference files.
			// Event mode reads none and relabels the screen for tagging.
			if (isFromMatchup) {
				btnSelect.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.GONE);
				mSetting = getSharedPreferences("Setting", MODE_PRIVATE);
				SelectedInterestJson = mSetting.getString(SAHelper.KEY_Interest,"");
			} else if (isFromNewsFeed) {
				btnSelect.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.GONE);
				mSetting = getSharedPreferences("NewsFeedSetting",MODE_PRIVATE);
				SelectedInterestJson = mSetting.getString(SAHelper.KEY_Interest,"");
			} else if (isFromEvent) {
				btnSelect.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.GONE);
				lblTitle.setText("Tag Interests");
				btnSelect.setText("Tag");
			}
			// Because this test is outside the else-if chain, if another flag is also set, the
			// event-filter preference replaces any JSON read above.
			if (isFromEventFilter) {
				btnSelect.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.GONE);
				mSetting = getSharedPreferences("Event",MODE_PRIVATE);
				SelectedInterestJson = mSetting.getString(SAHelper.KEY_Interest,"");
			}
			// The saved JSON is parsed with Gson into a list of Interest. A parsed empty list
			// still hides the strip.
			if (!SelectedInterestJson.equals("")) {
				Type listType = new TypeToken<ArrayList<Interest>>() {	}.getType();
				alUserInterest = new Gson().fromJson(SelectedInterestJson,listType);

				mUserInterestAdapter = new UserInterestAdapter(this, alUserInterest, false);
				lstUserInterest.setAdapter(mUserInterestAdapter);
				mUserInterestAdapter.notifyDataSetChanged();

				lstUserInterest.setVisibility(View.VISIBLE);
				if (alUserInterest.size() == 0) {
					lstUserInterest.setVisibility(View.GONE);
				}
			} else {
				lstUserInterest.setVisibility(View.GONE);
			}

		}
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInterestAdapter == null) {
					return;
				}
				// At least three chosen interests are required. If the adapter's XML comes back
				// empty, the click does nothing.
				if (mInterestAdapter.getUserInterest().size() >= 3) {
					SelectedInterestXml = mInterestAdapter.getUserInterestXML();
					if (!SelectedInterestXml.equals("")) {
						if (SAHelper.isConnectingToInternet(ActUpdateInterest.this)) {
							new UpdateUserInterests().execute();
						} else {
							Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_atlest_select3interest),Toast.LENGTH_LONG).show();
				}
			}
		});

		// Tapping a chosen interest unselects it, appends it to the grid's list and removes it
		// from the strip. The item is read at the position before remove(position) shifts the
		// list. Both lists are then pushed to both adapters.
		lstUserInterest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (mInterestAdapter == null) {
					return;
				}


				alUserInterest = mUserInterestAdapter.getalUserInterest();
				alUserInterest.get(position).setSelected(false);
				alAllInterests.add(alUserInterest.get(position));

				alUserInterest.remove(position);
				mUserInterestAdapter.setalUserInterest(alUserInterest);
				mInterestAdapter.setAlAllInterest(alAllInterests);
				mInterestAdapter.setAlAllUserInterest(alUserInterest);
				mInterestAdapter.notifyDataSetChanged();
				mUserInterestAdapter.notifyDataSetChanged();
				if (mUserInterestAdapter.getalUserInterest().size() > 0) {
					lstUserInterest.setVisibility(View.VISIBLE);
				} else {
					lstUserInterest.setVisibility(View.GONE);
				}
			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInterestAdapter == null) {
					return;
				}
				// Tagging an event allows at most five interests: for example, 5 returns the JSON
				// but 6 shows a toast. The other picker modes return any count, including none.
				if (isFromEvent) {
					if (mInterestAdapter.getUserInterest().size() <= 5) {

						SelectedInterestJson = mInterestAdapter.getUserInterestJson();
						Intent intent = new Intent();
						intent.putExtra(SAHelper.KEY_Interest,SelectedInterestJson);
						// The caller reads the JSON under KEY_Interest.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(ActUpdateInterest.this,"You can tag maximum five interests.",Toast.LENGTH_LONG).show();
					}
				} else {
					SelectedInterestJson = mInterestAdapter.getUserInterestJson();
					Intent intent = new Intent();
					intent.putExtra(SAHelper.KEY_Interest,SelectedInterestJson);
					setResult(RESULT_OK, intent);
					finish();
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
	protected void onStart() {
		// onStart runs each time the screen becomes visible, not just after onCreate.
		if (isLoadStarted) {
			// Lists are already loaded or loading for this screen.
		} else if (SAHelper.isConnectingToInternet(this)) {
			isLoadStarted = true;
			// Picker modes start from the restored selection and load only active interests. Edit
			// mode first loads the profile's interests, and that task then starts
			// GetAllActiveInterests.
			if (isFromMatchup || isFromNewsFeed|| isFromEvent || isFromEventFilter) {
				new GetAllActiveInterests().execute();
			} else {
				new GetAllUserInterests().execute();
			}
		} else {
			Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	/**
	 * Scans the chosen list for an interest with the same ID. Equality is by ID string only.
	 */
	public boolean isUserInterest(Interest mInterest) {
		boolean isExist = false;
		for (int i = 0; i < alUserInterest.size(); i++) {
			if (mInterest.getID().equals(alUserInterest.get(i).getID())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private class GetAllUserInterests extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActUpdateInterest.this, "Loading",
					"Please Wait..");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = null;
			if (FriendUserID.isEmpty()) {

				result = WebHelper.GetAllUserInterests(User.USERID, "ActUpdateInterest");

			} else {

				result = WebHelper.GetAllUserInterests(FriendUserID,"ActUpdateInterest");

			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			try {
				// Any failure while walking the reply, including a null result or an unexpected
				// shape, lands in the catch below and shows the connection toast.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {

					// The rows sit at property 0 of property 1 of the root. Each row carries ID,
					// Name, FromAge and UptoAge fields.
					SoapObject NewDataSet = (SoapObject) (((SoapObject) root.getProperty(1))).getProperty(0);

					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet.getProperty(i);
						if (table instanceof SoapObject) {
							Interest mInterest = new Interest();
							mInterest.setID(table.getProperty("ID").toString());

							mInterest.setName(table.getProperty("Name")
									.toString());
							mInterest.setFromAge(table.getProperty("FromAge")
									.toString());
							mInterest.setUptoAge(table.getProperty("UptoAge")
									.toString());
							// The profile's current interests are marked selected so the adapters
							// treat them as chosen.
							mInterest.setSelected(true);
							alUserInterest.add(mInterest);
						}

					}
					mUserInterestAdapter = new UserInterestAdapter(
							ActUpdateInterest.this, alUserInterest, false);
					lstUserInterest.setAdapter(mUserInterestAdapter);
					// Chained here so the active-interest filter sees the full chosen list. On a
					// null root it still runs, but the strip is hidden.
					new GetAllActiveInterests().execute();
				} else {
					new GetAllActiveInterests().execute();
					lstUserInterest.setVisibility(View.GONE);
				}
				pd.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				pd.cancel();
				Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	private class GetAllActiveInterests extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActUpdateInterest.this, "Loading",
					"Please Wait..");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper
					.GetAllActiveInterests("ActTag");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			try {
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject NewDataSet = (SoapObject) (((SoapObject) root
							.getProperty(1))).getProperty(0);

					ArrayList<Interest> alTemp = new ArrayList<Interest>();// for
																			// count
																			// in
																			// adapter
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						if (table instanceof SoapObject) {
							Interest mInterest = new Interest();
							mInterest.setID(table.getProperty("ID").toString());

							mInterest.setName(table.getProperty("Name")
									.toString());
							mInterest.setFromAge(table.getProperty("FromAge")
									.toString());
							mInterest.setUptoAge(table.getProperty("UptoAge")
									.toString());
							alTemp.add(mInterest);
							if (!isUserInterest(mInterest))
								alAllInterests.add(mInterest);
						}

					}
					// The adapter receives the same list objects this activity keeps, not copies
					// made here.
					mInterestAdapter = new InterestAdapter(
							ActUpdateInterest.this, alAllInterests,
							alUserInterest);
					// alTemp counts every active interest, including ones already chosen, so COUNT
					// can exceed the grid's list. For example, 40 active with 5 chosen gives a
					// list of 35 and COUNT 40. Event mode then overrides COUNT to 5.
					mInterestAdapter.setCOUNT(alTemp.size());
					
					if (isFromEvent) {
						mInterestAdapter.setCOUNT(5);
					}
					gridInterest.setAdapter(mInterestAdapter);

				} else {

					Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
				}
				pd.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				pd.cancel();
				Toast.makeText(ActUpdateInterest.this,getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	private class UpdateUserInterests extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActUpdateInterest.this, "Loading",
					"Please Wait..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Logs the XML payload that is about to be sent.
			Log.i("Userinterest", SelectedInterestXml);
			String result = WebHelper.UpdateUserInterests(
					ActUpdateInterest.this, SelectedInterestXml,
					"ActUpdateInterest|btnUpdate");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				// Success needs the first pipe-separated field to be exactly "true", with no trim.
				// Any other reply shows error code "1".
				if (result.split("\\|")[0].equals("true")) {
					finish();
				} else {
					SAHelper.showError(ActUpdateInterest.this, "1");
				}

			} else {
				SAHelper.showError(ActUpdateInterest.this, "1");
			}
			// The dialog is dismissed only after the result is handled, on success as well as on
			// failure.
			pd.dismiss();
		}
	}
}

/*
 * Serves three modes chosen by intent extras: tagging friends, tagging one interest, or inviting
 * friends to an event. onCreate reads the flags, wires a friend list and an interest grid to their
 * adapters, and setUI shows the widget for the mode. On each onStart at most one load task runs,
 * tracked in mLoadTask: GetMyFriends fills alFriends or GetAllActiveInterests fills alInterests,
 * both lists shared with their adapters. For friends, setSelection pre-ticks the friends whose IDs
 * appear in the friendXml extra. The Tag button either returns XML and display text as the
 * activity result or, in invite mode, sends the chosen IDs through RecommendEvent and closes on
 * success.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrotix.chaxter.adapter.InterestAdapter;
import com.fenrotix.chaxter.adapter.TagFriendsAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActTag extends Activity {

	private ListView lstFriends;
	private TagFriendsAdapter mTagFriendsAdapter;
	private InterestAdapter mInterestAdapter;
	private ArrayList<Friend> alFriends;
	private AsyncTask<Void, Void, SoapObject> mLoadTask;
	private ArrayList<Interest> alInterests;
	private Button btnTag;
	private TextView lblTitle;
	private EditText txtSearch;
	private ImageView ivBack;
	/**
	 * All three default to false; where several are set, invite mode wins over friend mode, which
	 * wins over interest mode, in both setUI and the Tag handler.
	 */
	private boolean isForFriend, isForInterest, isEventRecomend;

	private GridView gridInterest;
	/**
	 * FriendXml is an earlier selection as XML, or null without the extra; EventID is used only by
	 * RecommendEvent; RecommendUserIDs is set in the Tag handler just before RecommendEvent reads
	 * it.
	 */
	private String FriendXml, EventID, RecommendUserIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_friend);
		// With no extras every flag stays false, so setUI changes nothing, onStart loads nothing
		// and the Tag button does nothing.
		if (getIntent().getExtras() != null) {
			isForFriend = getIntent().getExtras().getBoolean("isForFriend",
					false);
			FriendXml = getIntent().getExtras().getString("friendXml", null);
			isForInterest = getIntent().getExtras().getBoolean("isForInterest",
					false);
			isEventRecomend = getIntent().getExtras().getBoolean(
					"isEventRecomend", false);
			EventID = getIntent().getExtras().getString("eventid", null);

			getIntent().getExtras().clear();
		}
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lstFriends = (ListView) findViewById(R.id.lstFriends);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		btnTag = (Button) findViewById(R.id.btnTag);

		gridInterest = (GridView) findViewById(R.id.gridInterest);
		alFriends = new ArrayList<Friend>();
		mTagFriendsAdapter = new TagFriendsAdapter(ActTag.this, alFriends);
		lstFriends.setAdapter(mTagFriendsAdapter);

		alInterests = new ArrayList<Interest>();
		mInterestAdapter = new InterestAdapter(ActTag.this, alInterests, null);
		gridInterest.setAdapter(mInterestAdapter);

		txtSearch = (EditText) findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Lowercased with the default locale; filtering waits until friends exist, so text
				// typed before the list arrives filters nothing.
				String text = txtSearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				if (alFriends.size() > 0) {
					mTagFriendsAdapter.filter(text);
				}

			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActTag.this.finish();
			}
		});

		lstFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		btnTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tag button click
				if (isEventRecomend) {
					// Comma-separated IDs of the ticked friends; an empty string means nobody was
					// chosen and no request is sent.
					RecommendUserIDs = mTagFriendsAdapter.getTagCommaseperated();
					if (RecommendUserIDs.isEmpty()) {
						Toast.makeText(ActTag.this,
								"Please select invitees.", Toast.LENGTH_LONG)
								.show();
					} else {

						if (SAHelper.isConnectingToInternet(ActTag.this)) {
							new RecommendEvent().execute();
						} else {
							Toast.makeText(ActTag.this,
									getString(R.string.error_plz_check_internet),
									Toast.LENGTH_LONG).show();
						}
					}

				} else if (isForFriend) {
					String strXml = mTagFriendsAdapter.getTagXml();
					// An XML wrapper with no friend inside is sent as an empty string, so the
					// caller sees "" for no tags.
					if (strXml.equals("<fr></fr>")) {
						strXml = "";
					}
					Intent intent = new Intent();
					intent.putExtra("xml", strXml);
					String temp = "";
					// A "+N" suffix is added only when getTotalSelected is above zero.
					if (mTagFriendsAdapter.getTotalSelected() > 0) {
						temp = "+" + mTagFriendsAdapter.getTotalSelected();
					}

					String str = mTagFriendsAdapter.getDisplayTagFriend();
					// With a zero count the last character of a non-empty display string is
					// dropped, e.g. "abc," becomes "abc"; with a count of 2 the same text goes out
					// as "abc,+2".
					if (mTagFriendsAdapter.getTotalSelected() == 0
							&& !str.isEmpty()) {
						str = str.substring(0, str.length() - 1);
					}
					intent.putExtra("stringTag", str + temp);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (isForInterest) {
					// More than one chosen interest is refused with a toast; zero or one is
					// accepted.
					if (mInterestAdapter.getUserInterest().size() > 1) {
						Toast.makeText(ActTag.this,
								"You can only select one interest",
								Toast.LENGTH_LONG).show();
					} else {
						String strXml = mInterestAdapter.getUserInterestXML();
						if (strXml.equals("<ist></ist>")) {
							strXml = "";
						}
						Intent intent = new Intent();
						intent.putExtra("xml", strXml);
						// The single interest is sent as Gson JSON, or as "" when none was chosen.
						intent.putExtra(
								"interest",
								(mInterestAdapter.getUserInterest().size() > 0 ? new Gson()
										.toJson(mInterestAdapter
												.getUserInterest().get(0))
										: ""));
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});

		setUI();
	}

	private void setUI() {
		if (isEventRecomend) {
			btnTag.setText("Invite");
			lblTitle.setText("Invite Friends");
			lstFriends.setVisibility(View.VISIBLE);
			gridInterest.setVisibility(View.GONE);
		} else if (isForFriend) {
			lblTitle.setText("Tag Friend");
			lstFriends.setVisibility(View.VISIBLE);
			gridInterest.setVisibility(View.GONE);
		} else if (isForInterest) {
			lblTitle.setText("Tag Interests");
			lstFriends.setVisibility(View.GONE);
			gridInterest.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		// mLoadTask is null on the first start; while a task is still unfinished no second one
		// starts and the list is not cleared under it.
		if (mLoadTask != null
				&& mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A load is still running and will fill the list.
		} else if (isForFriend) {
			if (SAHelper.isConnectingToInternet(ActTag.this)) {
				// Cleared before each reload so repeated starts do not add the same friends twice.
				alFriends.clear();
				mLoadTask = new GetMyFriends();
				mLoadTask.execute();
			} else {
				Toast.makeText(ActTag.this,
						getString(R.string.error_plz_check_internet),
						Toast.LENGTH_LONG).show();
			}
		} else if (isForInterest) {
			if (SAHelper.isConnectingToInternet(ActTag.this)) {
				alInterests.clear();
				// The search box only filters friends, so it is hidden in interest mode.
				txtSearch.setVisibility(View.GONE);
				mLoadTask = new GetAllActiveInterests();
				mLoadTask.execute();

			} else {
				Toast.makeText(ActTag.this,
						getString(R.string.error_plz_check_internet),
						Toast.LENGTH_LONG).show();
			}
		}
		super.onStart();
	}

	private class GetAllActiveInterests extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActTag.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result;
			result = WebHelper.GetAllActiveInterests("ActTag");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// Any exception, including the one a null result raises at getProperty, goes to the
			// catch, which closes the progress dialog and prints the trace without telling the
			// user.
			try {
				SoapObject root = (SoapObject) result.getProperty(0);

				if (root != null) {
					SoapObject newDataSet = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) newDataSet
							.getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						if (table instanceof SoapObject) {
							Interest mInterest = new Interest();
							// Plain getProperty throws on a missing field, so one bad row ends the
							// loop in the catch; rows added before it stay in alInterests but the
							// adapter is not notified.
							mInterest.setID(table.getProperty("ID").toString());
							mInterest.setName(table.getProperty("Name")
									.toString());

							mInterest.setFromAge(table.getProperty("FromAge")
									.toString());
							mInterest.setUptoAge(table.getProperty("UptoAge")
									.toString());
							alInterests.add(mInterest);
						}
					}

					mInterestAdapter.setAlAllInterest(alInterests);
					mInterestAdapter.setCOUNT(1);
					mInterestAdapter.notifyDataSetChanged();
					SAHelper.hideProgreess();

				} else {
					SAHelper.hideProgreess();
					Toast.makeText(ActTag.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();

				}

			} catch (Exception e) {
				SAHelper.hideProgreess();
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private class GetMyFriends extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActTag.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result;
			result = WebHelper.GetMyFriends(User.USERID, "ActTag");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			if (result != null) {
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject newDataSet = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) newDataSet
							.getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i("" + i, table.toString());

						if (table instanceof SoapObject) {
							Friend mFriend = new Friend();
							mFriend.setID(table.getPropertySafelyAsString("ID",
									""));
							mFriend.setFullname(table.getPropertySafelyAsString(
									"Fullname", ""));
							mFriend.setScreenName(table
									.getPropertySafelyAsString("ScreenName", ""));
							mFriend.setCity(table.getPropertySafelyAsString(
									"City", ""));
							mFriend.setState(table.getPropertySafelyAsString(
									"State", ""));
							mFriend.setCountry(table.getPropertySafelyAsString(
									"Country", ""));
							mFriend.setCollege(table.getPropertySafelyAsString(
									"College", ""));
							mFriend.setJobTitle(table.getPropertySafelyAsString(
									"JobTitle", ""));
							mFriend.setCompany(table.getPropertySafelyAsString(
									"Company", ""));
							// Status and points fall back to "0" when missing, unlike the text
							// fields, which fall back to "".
							mFriend.setAccountStatus(table
									.getPropertySafelyAsString("AccountStatus",
											"0"));
							mFriend.setOnlineStatus(table
									.getPropertySafelyAsString("OnlineStatus",
											"0"));
							mFriend.setGamePoints(table
									.getPropertySafelyAsString("GamePoints",
											"0"));

							mFriend.setFriendImage(table
									.getPropertySafelyAsString("ImageID", "0"));
							// Each visibility or permission flag is true only for the exact text
							// "true"; a missing field gives "" and so false.
							mFriend.setFirstNameVisible(table
									.getPropertySafelyAsString(
											"IsFirstNameVisible", "").equals(
											"true"));
							mFriend.setLastNameVisible(table
									.getPropertySafelyAsString(
											"IsLastNameVisible", "").equals(
											"true"));
							mFriend.setCityVisible(table
									.getPropertySafelyAsString("IsCityVisible",
											"").equals("true"));
							mFriend.setStateVisible(table
									.getPropertySafelyAsString(
											"IsStateVisible", "").equals("true"));
							mFriend.setCountryVisible(table
									.getPropertySafelyAsString(
											"IsCountryVisible", "").equals(
											"true"));
							mFriend.setCollegeVisible(table
									.getPropertySafelyAsString(
											"IsCollegeVisible", "").equals(
											"true"));
							mFriend.setJobTitleVisible(table
									.getPropertySafelyAsString(
											"IsJobTitleVisible", "").equals(
											"true"));
							mFriend.setCompanyVisible(table
									.getPropertySafelyAsString(
											"IsCompanyVisible", "").equals(
											"true"));
							mFriend.setEmailVisible(table
									.getPropertySafelyAsString(
											"IsEmailVisible", "").equals("true"));
							mFriend.setAllowMessagesFromFriendsOnly(table
									.getPropertySafelyAsString(
											"AllowMessagesFromFriendsOnly", "")
									.equals("true"));
							mFriend.setAllowChatFromFriendsOnly(table
									.getPropertySafelyAsString(
											"AllowChatFromFriendsOnly", "")
									.equals("true"));
							mFriend.setGender(table.getPropertySafelyAsString(
									"Gender", "").equals("true"));
							mFriend.setGenderVisible(table
									.getPropertySafelyAsString(
											"IsGenderVisible", "").equals(
											"true"));
							// Keeps only the text before the first "T", e.g. "xxTyy" becomes "xx";
							// an empty field stays "".
							mFriend.setBirthdate(table
									.getPropertySafelyAsString("Birthdate", "")
									.split("T")[0]);
							mFriend.setBirthDateVisible(table
									.getPropertySafelyAsString(
											"IsBirthDateVisible", "").equals(
											"true"));
							// These four flags compare against "1" rather than "true".
							mFriend.setBlock(table.getPropertySafelyAsString(
									"IsBlock", "").equals("1"));
							mFriend.setShowOnDashboard(table
									.getPropertySafelyAsString(
											"IsShowOnDashboard", "")
									.equals("1"));
							mFriend.setRemovedProfile(table
									.getPropertySafelyAsString(
											"IsRemovedProfile", "").equals("1"));
							mFriend.setMyReportAbuseStatus(table
									.getPropertySafelyAsString(
											"MyReportAbuseStatus", "").equals(
											"1"));
							mFriend.setAgeVisible(table
									.getPropertySafelyAsString("IsAgeVisible",
											"").equals("true"));

							alFriends.add(mFriend);
						}
					}
					// Ticks are set before the adapter receives the list, so they show on the
					// first redraw.
					if (FriendXml != null) {
						setSelection();
					}
					mTagFriendsAdapter.setAlFriends(alFriends);
					mTagFriendsAdapter.notifyDataSetChanged();
					SAHelper.hideProgreess();

				} else {
					SAHelper.hideProgreess();
					Toast.makeText(ActTag.this, "No Friends Found",
							Toast.LENGTH_LONG).show();
				}

			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(ActTag.this, "" + 1);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Parses FriendXml and ticks every loaded friend whose ID matches an ID in it; it must run
	 * after alFriends is filled, which is why GetMyFriends calls it.
	 */
	private void setSelection() {
		try {
			if (FriendXml != null) {

				DocumentBuilderFactory odbf = DocumentBuilderFactory
						.newInstance();
				// Entity references are left unexpanded while parsing the passed-in XML.
				odbf.setExpandEntityReferences(false);
				DocumentBuilder odb = odbf.newDocumentBuilder();
				Document odoc = odb
						.parse(new ByteArrayInputStream(FriendXml.getBytes()));

				odoc.getDocumentElement().normalize();

				// Each <f> element is expected to hold an <i> child whose trimmed text is a friend
				// ID; it is compared with every loaded friend, and each match is ticked.
				NodeList friends = odoc.getElementsByTagName("f");
				for (int i = 0; i < friends.getLength(); i++) {
					Node friend = friends.item(i);
					if (friend.getNodeType() == Node.ELEMENT_NODE) {
						Element firstPElement = (Element) friend;
						Element firstNameElement = (Element) firstPElement
								.getElementsByTagName("i").item(0);
						NodeList textNList = firstNameElement.getChildNodes();

						for (int j = 0; j < alFriends.size(); j++) {
							if (alFriends.get(j).getID()
									.equals(textNList.item(0).getNodeValue()
											.trim())) {
								alFriends.get(j).setSelected(true);
							}
						}

					}
				}
			}
		} catch (Exception e) {
			// Any parse failure stops the remaining entries; the friends still load and show, only
			// without the remaining ticks.
			e.printStackTrace();
		}

	}

	private class RecommendEvent extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActTag.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Passes the chosen IDs and the current user, with two fields left as "" and
			// "ActTag|btnTag" as the caller tag.
			String result = WebHelper.RecommendEvent(ActTag.this, EventID, "",
					RecommendUserIDs, "", User.USERID, "ActTag|btnTag");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The reply is split on "|": "true" in the first field closes the screen,
				// otherwise the second field is shown, e.g. "false|msg" shows "msg".
				if (result.split("\\|")[0].trim().equals("true")) {
					SAHelper.hideProgreess();
					finish();
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActTag.this, result.split("\\|")[1]);
				}

			} else {
				SAHelper.hideProgreess();
				// A null reply is reported with code "1", the same code the load tasks use.
				SAHelper.showError(ActTag.this, "" + 1);
			}
		}
	}

}

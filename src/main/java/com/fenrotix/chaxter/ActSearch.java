/*
 * Runs a paged search that mixes people, events and bulletins, and adds hashtag suggestions to the
 * search box. When the activity starts, GetHashTagsForAutocompleteByHashTag loads the suggestions
 * and then starts a first-page search. The search button also starts a first-page search, and the
 * list's load-more callback fetches the next page. Each GetChaxtersBySearchWord task sends
 * PageIndex and PageSize to the web service. It turns each returned row into a Friend, Event or
 * NewsFeed and appends it to alSearchs, the list handed to mSearchAdapter. isFirst only decides
 * whether a progress dialog is shown.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrotix.chaxter.adapter.SearchAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActSearch extends Activity {

	private AutoCompleteTextView txtSearch;
	private ImageView ivBack;
	/**
	 * This same list instance is given to the adapter, so rows are appended here and the adapter
	 * is then notified. A new search clears it in place rather than replacing it.
	 */
	private ArrayList<Object> alSearchs;
	/**
	 * Row offset for the next request, starting at 1. It grows by PageSize after every request
	 * that returns rows: 1, 11, 21 and so on.
	 */
	private int PageIndex = 1;
	/**
	 * Rows requested per call, and also the step added to PageIndex after a non-empty page. It is
	 * reset to 10 whenever a search starts over.
	 */
	private int PageSize = 10;
	/**
	 * True for a search that starts over (button or start-up) and false for load-more. It only
	 * controls the progress dialog in onPreExecute.
	 */
	private boolean isFirst;
	private LoadMoreListView lstSearch;
	private SearchAdapter mSearchAdapter;
	private Button btnSearch;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Holds the comma-separated second field of the hashtag response, used as the autocomplete
	 * source.
	 */
	private String[] arrayAutoComplete;
	/**
	 * Latest search task, kept so a new search can cancel it before the shared list is cleared.
	 */
	private GetChaxtersBySearchWord mSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		txtSearch = (AutoCompleteTextView) findViewById(R.id.txtSearch);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		alSearchs = new ArrayList<Object>();
		mSearchAdapter = new SearchAdapter(ActSearch.this);
		mSearchAdapter.setAlSearchs(alSearchs);
		lstSearch = (LoadMoreListView) findViewById(R.id.lstSearch);
		lstSearch.setAdapter(mSearchAdapter);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lstSearch.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more neither cancels nor resets anything, so the next page, starting at the
				// current PageIndex, is appended below the existing rows without a dialog.
				if (SAHelper.isConnectingToInternet(ActSearch.this)) {
					isFirst = false;
					mSearchTask = new GetChaxtersBySearchWord();
					mSearchTask.execute();
				} else {
					Toast.makeText(
							ActSearch.this,
							ActSearch.this
									.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (SAHelper.isConnectingToInternet(ActSearch.this)) {
					// Cancelling first matters: a cancelled AsyncTask does not run onPostExecute,
					// so a slow reply for the old term cannot append rows to the list cleared just
					// below.
					if (mSearchTask != null)
						mSearchTask.cancel(true);
					isFirst = true;
					alSearchs.clear();
					// Restart paging so the new term is read from its first row.
					PageIndex = 1;
					PageSize = 10;
					mSearchTask = new GetChaxtersBySearchWord();
					mSearchTask.execute();
				} else {
					Toast.makeText(
							ActSearch.this,
							ActSearch.this
									.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible, so coming back to this screen
		// reloads the suggestions and, through their onPostExecute, reruns the search from page
		// one.
		if (SAHelper.isConnectingToInternet(ActSearch.this)) {
			new GetHashTagsForAutocompleteByHashTag().execute();
		} else {
			Toast.makeText(ActSearch.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	private class GetHashTagsForAutocompleteByHashTag extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.GetHashTagsForAutocompleteByHashTag(
					ActSearch.this, User.USERID, "ActSearch");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The response is pipe-delimited with a success flag first. For example, "true|
				// music,art " gives the second field "music,art", which splits into
				// ["music","art"].
				if (result.split("\\|")[0].trim().equals("true")) {
					arrayAutoComplete = result.split("\\|", -1)[1].trim()
							.split(",");
					mAdapter = new ArrayAdapter<String>(ActSearch.this,
							android.R.layout.simple_list_item_1,
							arrayAutoComplete);
					// With a threshold of 1, suggestions appear after the first typed character.
					txtSearch.setThreshold(1);
					txtSearch.setAdapter(mAdapter);
				}
			} else {
				// A null reply shows error code "1". The search below still runs.
				SAHelper.showError(ActSearch.this, "1");
			}
			// Whether or not suggestions loaded, a first-page search starts with the box's current
			// text and replaces any running task. Unlike the button path, the adapter is notified
			// right away, so the list empties before results arrive.
			if (mSearchTask != null)
				mSearchTask.cancel(true);
			isFirst = true;
			alSearchs.clear();
			mSearchAdapter.notifyDataSetChanged();
			PageIndex = 1;
			PageSize = 10;
			mSearchTask = new GetChaxtersBySearchWord();
			mSearchTask.execute();
			super.onPostExecute(result);
		}
	}

	private class GetChaxtersBySearchWord extends
			AsyncTask<Void, Void, SoapObject> {
		/**
		 * Read on the UI thread in onPreExecute so the background call does not touch the view. A
		 * load-more therefore searches whatever text is in the box at that moment.
		 */
		private String mSearchWord;

		@Override
		protected void onPreExecute() {
			mSearchWord = txtSearch.getText().toString().trim();
			if (isFirst)
				SAHelper.showProgreess(ActSearch.this, "Loading",
						"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetChaxtersBySearchWord(
					ActSearch.this, User.USERID, mSearchWord, PageIndex, PageSize,
					"ActSearch");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// Expected shape: property 0 of the reply is the root, its property 1 is the
				// dataset, and that dataset's first child holds one SoapObject per row. The check
				// below requires a root with at least two properties and a non-empty dataset.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null && root.getPropertyCount() > 1
						&& root.getProperty(1) instanceof SoapObject
						&& ((SoapObject) root.getProperty(1)).getPropertyCount() > 0) {
					Log.i("response", root.toString());
					SoapObject NewDataSet = (SoapObject) root
							.getProperty(1);

					// Step into the dataset's first child, whose children are the result rows.
					NewDataSet = (SoapObject) NewDataSet.getProperty(0);

					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i("" + i, table.toString());
						if (table instanceof SoapObject) {
							// SearchType picks the model for each row: "Chaxter", "Event" or
							// "Bulletin". A row with any other type, or with none, is skipped.
							if (table.getPropertySafelyAsString("SearchType",
									"").equals("Chaxter")) {

								Friend mFriend = new Friend();
								mFriend.setID(table.getPropertySafelyAsString(
										"ID", ""));
								mFriend.setFullname(table
										.getPropertySafelyAsString("FullName",
												""));
								mFriend.setScreenName(table
										.getPropertySafelyAsString(
												"ScreenName", ""));
								// Only the date part before "T" is kept, so "1990-05-04T00:00:00"
								// becomes "1990-05-04".
								mFriend.setBirthdate(table
										.getPropertySafelyAsString("Birthdate",
												"").split("T")[0]);
								mFriend.setCity(table
										.getPropertySafelyAsString("City", ""));
								mFriend.setState(table
										.getPropertySafelyAsString("State", ""));
								mFriend.setCountry(table
										.getPropertySafelyAsString("Country",
												""));
								mFriend.setOnlineStatus(table
										.getPropertySafelyAsString(
												"OnlineStatus", "0"));
								mFriend.setStatusLineText(table
										.getPropertySafelyAsString(
												"StatusLineText", ""));
								mFriend.setFriendImage(table
										.getPropertySafelyAsString("ImageID",
												""));
								// Flag fields count as true only when they equal "1". A missing
								// field gives "" and so false.
								mFriend.setGender(table
										.getPropertySafelyAsString("Gender", "")
										.equals("1"));
								mFriend.setAgeVisible(table
										.getPropertySafelyAsString(
												"IsAgeVisible", "").equals("1"));
								mFriend.setBlock(table
										.getPropertySafelyAsString("IsBlock", "")
										.equals("1"));
								mFriend.setLastChatSessionID(table
										.getPropertySafelyAsString(
												"LastChatSessionID", ""));
								mFriend.setShowLocation(table
										.getPropertySafelyAsString(
												"IsShowLocation", "").equals(
												"1"));
								alSearchs.add(mFriend);

							} else if (table.getPropertySafelyAsString(
									"SearchType", "").equals("Event")) {

								Event mEvent = new Event();
								mEvent.setID(table.getPropertySafelyAsString(
										"EventID", ""));
								mEvent.setCreatedby(table
										.getPropertySafelyAsString("CreatedBy",
												""));
								mEvent.setStartMMDD(table
										.getPropertySafelyAsString("StartMMDD",
												""));
								mEvent.setEndMMDD(table
										.getPropertySafelyAsString("EndMMDD", ""));
								mEvent.setName(table.getPropertySafelyAsString(
										"Name", ""));
								mEvent.setLocation(table
										.getPropertySafelyAsString("Location",
												""));
								mEvent.setLongitude(table
										.getPropertySafelyAsString("Longitude",
												""));
								mEvent.setLatitude(table
										.getPropertySafelyAsString("Latitude",
												""));
								mEvent.setEventDate(table
										.getPropertySafelyAsString(
												"TimeStampForEvent", ""));
								mEvent.setEventTime(table
										.getPropertySafelyAsString(
												"EventDateTime", ""));
								mEvent.setEventEndTime(table
										.getPropertySafelyAsString("EventEnd",
												""));
								mEvent.setEventStart(table
										.getPropertySafelyAsString(
												"EventStart", ""));
								mEvent.setDescription(table
										.getPropertySafelyAsString(
												"Description", ""));
								mEvent.setEventType(table
										.getPropertySafelyAsString("EventType",
												""));
								mEvent.setInterestsXML(table
										.getPropertySafelyAsString("Interests",
												""));
								mEvent.setBackgroundColor(table
										.getPropertySafelyAsString(
												"BackgroundColor", ""));
								mEvent.setAdURL(table.getPropertySafelyAsString(
										"AdURL", ""));
								mEvent.setAdPhoto(table
										.getPropertySafelyAsString("AdPhoto",
												""));
								mEvent.setAdType(table.getPropertySafelyAsString(
										"AdType", ""));
								mEvent.setAgeFrom(table
										.getPropertySafelyAsString("AgeFrom",
												""));
								mEvent.setAgeUpto(table
										.getPropertySafelyAsString("AgeUpto",
												""));
								mEvent.setEventImageID(table
										.getPropertySafelyAsString(
												"EventImageID", ""));
								mEvent.setAllowedGender(table
										.getPropertySafelyAsString(
												"AllowedGender", ""));
								mEvent.setCreatedByName(table
										.getPropertySafelyAsString(
												"CreatedByName", ""));
								// Unlike the other flags, any value other than "0" marks a
								// featured event. A missing field defaults to "0", which gives
								// false.
								mEvent.setFeature(!(table
										.getPropertySafelyAsString(
												"IsFeatureEvent", "0")
										.equals("0")));
								mEvent.setTotalAttending(table
										.getPropertySafelyAsString(
												"TotalAttending", "0"));
								mEvent.setComments(table.getPropertySafelyAsString(
										"Comments", ""));
								mEvent.setGoing(table.getPropertySafelyAsString(
										"IsGoing", "0").equals("1"));
								alSearchs.add(mEvent);

							} else if (table.getPropertySafelyAsString(
									"SearchType", "").equals("Bulletin")) {

								NewsFeed mNewsFeed = new NewsFeed();
								mNewsFeed.setID(table.getPropertySafelyAsString(
										"ID", ""));
								mNewsFeed.setUserID(table
										.getPropertySafelyAsString("UserID", ""));
								mNewsFeed.setUploadtype(table
										.getPropertySafelyAsString("Uploadtype",
												""));

								// upload type 5 carries a meme serialized as JSON in the message
								if (mNewsFeed.getUploadtype().equals("5")) {
									String memeJson = table
											.getPropertySafelyAsString(
													"Message", "");
									// Gson returns null for an empty message. The ternary then
									// stores an empty message instead of dereferencing the null
									// meme.
									mNewsFeed.setmMeme(new Gson().fromJson(
											memeJson, Meme.class));
									mNewsFeed.setMessage(mNewsFeed.getmMeme() != null
											? mNewsFeed.getmMeme().getMessage() : "");
								} else {
									mNewsFeed
											.setMessage(table
													.getPropertySafelyAsString(
															"Message", ""));
								}
								mNewsFeed.setInterestXml(table
										.getPropertySafelyAsString("Interests",
												""));
								mNewsFeed.setFriendXml(table
										.getPropertySafelyAsString("Friends",
												""));
								mNewsFeed.setFilename(table
										.getPropertySafelyAsString("Filename",
												""));
								mNewsFeed.setApplauds(table
										.getPropertySafelyAsString("Applauds",
												""));
								mNewsFeed
										.setTotalApplauds(table
												.getPropertySafelyAsString(
														"TotalApplauds", "0"));
								mNewsFeed.setCreatedby(table
										.getPropertySafelyAsString("Createdby",
												""));
								mNewsFeed
										.setCreatedDateTime(table
												.getPropertySafelyAsString(
														"CreatedDateTime", ""));
								mNewsFeed.setFullname(table
										.getPropertySafelyAsString("FullName",
												""));
								mNewsFeed
										.setTimeStampForBulletin(table
												.getPropertySafelyAsString(
														"TimeStampForBulletin",
														""));
								mNewsFeed
										.setTotalComments(table
												.getPropertySafelyAsString(
														"TotalComments", "0"));
								mNewsFeed.setApplaudsByMe(table
										.getPropertySafelyAsString(
												"IsApplaudsByMe", "0").equals(
												"1"));
								mNewsFeed.setImageID(table
										.getPropertySafelyAsString("ImageID",
												""));
								// IsPublic is compared with "true", not "1".
								mNewsFeed.setPublic(table
										.getPropertySafelyAsString("IsPublic",
												"").equals("true"));
								mNewsFeed.setFriendNames(table
										.getPropertySafelyAsString(
												"FriendNames", "").trim());

								alSearchs.add(mNewsFeed);

							}

						}

					}

					// The adapter already holds this list. Setting it again and notifying redraws
					// the newly appended rows.
					mSearchAdapter.setAlSearchs(alSearchs);
					mSearchAdapter.notifyDataSetChanged();
					// The offset is advanced only after a page of rows has been read.
					PageIndex = PageIndex + PageSize;

				} else {
					// A missing root node or an empty dataset is treated as the end of the results. Existing rows
					// stay, and a notice is shown.
					mSearchAdapter.setAlSearchs(alSearchs);
					mSearchAdapter.notifyDataSetChanged();
					Toast.makeText(ActSearch.this, "No More Data Available",
							Toast.LENGTH_LONG).show();
				}
			} else {
				SAHelper.showError(ActSearch.this, "1");
			}
			// These two calls run on every path, including a null reply and an empty page, so the
			// load-more footer is released and any progress dialog is closed.
			lstSearch.onLoadMoreComplete();
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}
}

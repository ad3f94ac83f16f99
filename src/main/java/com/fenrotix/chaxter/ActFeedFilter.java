/*
 * Edits the news feed filter, which is kept in the "NewsFeedSetting" preferences as a JSON list of
 * interests plus four flags stored as "true"/"false" text. setOptions loads the saved state into
 * the switches and the horizontal interest list. The interest picker is opened with request 101
 * and its JSON result is applied in onActivityResult. The filter button saves the settings and
 * returns them to the caller, reset writes and returns the defaults, and back closes without
 * setting a result.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActFeedFilter extends Activity {
	private SharedPreferences mSetting;
	private Switch switchFriends, switchNearMe, switchLikeed, switchCommented;
	private Button btnFilter, btnFilterReset, btnSelectInterest;
	/**
	 * JSON array of Interest from the preferences or from the picker; "" means no interest is
	 * selected.
	 */
	private String SelectedinterestJson;
	private HorizontalListView lstUserInterest;
	/**
	 * This list is replaced by a new one whenever JSON is parsed, which is why the adapter is
	 * rebuilt at the same points.
	 */
	private ArrayList<Interest> alUserInterests;
	private UserInterestAdapter mUserInterestAdapter;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeed_filter);

		btnFilterReset = (Button) findViewById(R.id.btnFilterReset);
		btnSelectInterest = (Button) findViewById(R.id.btnSelectInterest);
		btnFilter = (Button) findViewById(R.id.btnFilter);
		switchFriends = (Switch) findViewById(R.id.switchFriends);
		switchNearMe = (Switch) findViewById(R.id.switchNearMe);
		switchLikeed = (Switch) findViewById(R.id.switchLikeed);
		switchCommented = (Switch) findViewById(R.id.switchCommented);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mSetting = getSharedPreferences("NewsFeedSetting", MODE_PRIVATE);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		alUserInterests = new ArrayList<Interest>();
		mUserInterestAdapter = new UserInterestAdapter(this, alUserInterests,
				false);
		lstUserInterest.setAdapter(mUserInterestAdapter);

		// Must run after the views and adapter above exist, since it reads and replaces them.
		setOptions();

		btnSelectInterest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(ActFeedFilter.this,
							ActUpdateInterest.class);
					intent.putExtra("isFromNewsFeed", true);
					// The request code 101 is what onActivityResult checks for.
					startActivityForResult(intent, 101);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each setting is written and committed on its own. The flags are stored as the
				// text of the switch state, such as "true".
				mSetting.edit()
						.putString(SAHelper.KEY_Interest, SelectedinterestJson)
						.commit();
				mSetting.edit()
						.putString("ShowFriendPostOnly",
								String.valueOf(switchFriends.isChecked()))
						.commit();
				mSetting.edit()
						.putString("ShowNearPeoplePostOnly",
								String.valueOf(switchNearMe.isChecked()))
						.commit();
				mSetting.edit()
						.putString("ShowMostLikedPostOnly",
								String.valueOf(switchLikeed.isChecked()))
						.commit();
				mSetting.edit()
						.putString("ShowMostCommentedPostOnly",
								String.valueOf(switchCommented.isChecked()))
						.commit();

				Intent intent = new Intent();
				// The preferences keep the interests as JSON, while the result sends them as XML
				// built by SAHelper.getinterestXml, with the flags as booleans.
				intent.putExtra(SAHelper.KEY_Interest,
						SAHelper.getinterestXml(alUserInterests));
				intent.putExtra("ShowFriendPostOnly",
						switchFriends.isChecked());
				intent.putExtra("ShowNearPeoplePostOnly",
						switchNearMe.isChecked());
				intent.putExtra("ShowMostLikedPostOnly",
						switchLikeed.isChecked());
				intent.putExtra("ShowMostCommentedPostOnly",
						switchCommented.isChecked());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnFilterReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Defaults are near-me on and the other filters off, the same values setOptions
				// falls back to when a key is blank.
				mSetting.edit().putString(SAHelper.KEY_Interest, "").commit();
				mSetting.edit().putString("ShowFriendPostOnly", "false")
						.commit();
				mSetting.edit().putString("ShowNearPeoplePostOnly", "true")
						.commit();
				mSetting.edit().putString("ShowMostLikedPostOnly", "false")
						.commit();
				mSetting.edit().putString("ShowMostCommentedPostOnly", "false")
						.commit();

				Intent intent = new Intent();
				intent.putExtra(SAHelper.KEY_Interest, "");
				// On reset the flags are put into the result as the strings "false" and "true"
				// rather than as booleans.
				intent.putExtra("ShowFriendPostOnly", "false");
				intent.putExtra("ShowNearPeoplePostOnly", "true");
				intent.putExtra("ShowMostLikedPostOnly", "false");
				intent.putExtra("ShowMostCommentedPostOnly", "false");
				switchFriends.setChecked(false);
				switchNearMe.setChecked(true);
				switchLikeed.setChecked(false);
				switchCommented.setChecked(false);
				alUserInterests.clear();
				mUserInterestAdapter.notifyDataSetChanged();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void setOptions() {
		SelectedinterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
		if (!SelectedinterestJson.equals("")) {
			// Gson needs the full generic type to build an ArrayList<Interest>, and the TypeToken
			// subclass captures it.
			Type type = new TypeToken<ArrayList<Interest>>() {
			}.getType();
			alUserInterests = new Gson().fromJson(SelectedinterestJson, type);
			// A new adapter is needed because alUserInterests now points to a new list, while the
			// adapter from onCreate still holds the old empty one.
			mUserInterestAdapter = new UserInterestAdapter(ActFeedFilter.this,
					alUserInterests, false);
			lstUserInterest.setAdapter(mUserInterestAdapter);
			mUserInterestAdapter.notifyDataSetChanged();
			lstUserInterest.setVisibility(View.VISIBLE);
		} else {
			lstUserInterest.setVisibility(View.GONE);
		}

		// A missing or blank value falls back to the default. Otherwise Boolean.valueOf is used,
		// which returns true only for "true" in any case, so a stored "yes" would read as false.
		if (mSetting.getString("ShowFriendPostOnly", "").trim().isEmpty()) {
			switchFriends.setChecked(false);
		} else {
			switchFriends.setChecked(Boolean.valueOf(mSetting.getString(
					"ShowFriendPostOnly", "false")));
		}

		if (mSetting.getString("ShowNearPeoplePostOnly", "").trim().isEmpty()) {
			switchNearMe.setChecked(true);
		} else {
			switchNearMe.setChecked(Boolean.valueOf(mSetting.getString(
					"ShowNearPeoplePostOnly", "true")));
		}

		if (mSetting.getString("ShowMostLikedPostOnly", "").trim().isEmpty()) {
			switchLikeed.setChecked(false);
		} else {
			switchLikeed.setChecked(Boolean.valueOf(mSetting.getString(
					"ShowMostLikedPostOnly", "false")));
		}

		if (mSetting.getString("ShowMostCommentedPostOnly", "").trim()
				.isEmpty()) {
			switchCommented.setChecked(false);
		} else {
			switchCommented.setChecked(Boolean.valueOf(mSetting.getString(
					"ShowMostCommentedPostOnly", "false")));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the current selection as it is.
		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			SelectedinterestJson = data.getExtras().getString(
					SAHelper.KEY_Interest, "");
			// An empty JSON string hides the interest list and clears alUserInterests.
			if (!SelectedinterestJson.equals("")) {
				Type type = new TypeToken<ArrayList<Interest>>() {
				}.getType();
				alUserInterests = new Gson().fromJson(SelectedinterestJson,
						type);
				mUserInterestAdapter = new UserInterestAdapter(
						ActFeedFilter.this, alUserInterests, false);
				lstUserInterest.setAdapter(mUserInterestAdapter);
				mUserInterestAdapter.notifyDataSetChanged();
				lstUserInterest.setVisibility(View.VISIBLE);
			} else {
				// The list is cleared in place because the current adapter holds this same list
				// instance.
				alUserInterests.clear();
				mUserInterestAdapter.notifyDataSetChanged();
				lstUserInterest.setVisibility(View.GONE);
			}
		}
	}
}

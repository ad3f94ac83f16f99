/*
 * Lets the user edit a search filter made up of a name, a gender, an age range, a distance range
 * and a list of interests. Each value is saved in the "Setting" preferences and also returned to
 * the calling activity as extras. onCreate wires the views and calls setRangeBars, which restores
 * the saved values. Interests arrive as JSON, either from preferences or from the interest picker
 * started with request code 101 and handled in onActivityResult. Apply writes the values back and
 * finishes with RESULT_OK, and reset writes the defaults (empty strings, gender 2) and also
 * finishes with RESULT_OK.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActFilter extends Activity {

	private ImageView ivBack;
	private Button btnFilterReset, btnFilter, btnSelectInterest;
	private RadioGroup grpGender;
	private RadioButton radioMale, radioFemale, radioBoth;
	private HorizontalListView lstUserInterest;
	private UserInterestAdapter mInterestAdapter;

	private EditText txtName;
	/**
	 * The age and distance selectors. setRangeBars bounds them to 18..100 and 0..1000, and the
	 * reset button puts the selection back on those same bounds.
	 */
	private RangeSeekBar<Integer> age_range;
	private RangeSeekBar<Integer> within_radious;

	/**
	 * The interests shown in lstUserInterest. Each JSON parse replaces this with a new list, so
	 * mInterestAdapter is rebuilt at the same moment.
	 */
	private ArrayList<Interest> alUserInterest;
	/**
	 * The raw JSON interest list, as last loaded from preferences or returned by the picker. Apply
	 * saves this string, not alUserInterest.
	 */
	private String SelectedInterestJson;

	/**
	 * A private preferences file that keeps the filter between visits. It must be opened before
	 * setRangeBars reads from it.
	 */
	private SharedPreferences mSetting;

	private int MAX_RANGE_RADIUS = 10000;
	private int FACTOR_RADIUS = 50;

	private int MAX_RANGE = 105;
	private int MIN_RANGE = 0;
	private int FACTOR = 5;
	private int MIN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter);

		btnFilterReset = (Button) findViewById(R.id.btnFilterReset);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		radioBoth = (RadioButton) findViewById(R.id.radioBoth);

		age_range = (RangeSeekBar<Integer>) findViewById(R.id.age_range);
		within_radious = (RangeSeekBar<Integer>) findViewById(R.id.within_radious);
		btnSelectInterest = (Button) findViewById(R.id.btnSelectInterest);

		alUserInterest = new ArrayList<Interest>();
		mSetting = getSharedPreferences("Setting", MODE_PRIVATE);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		btnFilter = (Button) findViewById(R.id.btnFilter);
		grpGender = (RadioGroup) findViewById(R.id.grpGender);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);

		txtName = (EditText) findViewById(R.id.txtName);
		// This call must stay after every findViewById above, because it writes into the range
		// bars, txtName, the radio buttons and lstUserInterest.
		setRangeBars();
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSelectInterest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActFilter.this,
						ActUpdateInterest.class);
				intent.putExtra("isFromMatchup", true);
				// The picker's answer comes back to onActivityResult under request code 101, and
				// the request is marked with isFromMatchup set to true.
				startActivityForResult(intent, 101);
			}
		});

		btnFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 0 = male, 1 = female, 2 = both
				int gender = 0;
				// Maps the checked button id to the stored code. If no button is checked, gender
				// stays 0.
				switch (grpGender.getCheckedRadioButtonId()) {
				case R.id.radioMale:
					gender = 0;
					break;
				case R.id.radioFemale:
					gender = 1;
					break;
				case R.id.radioBoth:
					gender = 2;
					break;
				}
				// Each value is committed in its own edit. commit writes synchronously, so all
				// seven values are stored before the result is sent.
				mSetting.edit()
						.putString(SAHelper.KEY_Interest, SelectedInterestJson)
						.commit();
				mSetting.edit()
						.putString(SAHelper.KEY_Name, txtName.getText().toString())
						.commit();
				mSetting.edit().putInt(SAHelper.KEY_Gender, gender).commit();

				// Ages and radii are stored as the text of the selected Integer values. For
				// example, a selection of 25..40 is saved as "25" and "40", and setRangeBars
				// parses these back with Integer.parseInt.
				mSetting.edit()
						.putString(SAHelper.KEY_FromAge,
								age_range.getSelectedMinValue().toString())
						.commit();

				mSetting.edit()
						.putString(SAHelper.KEY_UptoAge,
								age_range.getSelectedMaxValue().toString())
						.commit();

				mSetting.edit()
						.putString(SAHelper.KEY_FromRadious,
								within_radious.getSelectedMinValue().toString())
						.commit();

				mSetting.edit()
						.putString(SAHelper.KEY_UptoRadious,
								within_radious.getSelectedMaxValue().toString())
						.commit();

				Intent intent = new Intent();
				intent.putExtra(SAHelper.KEY_Name, txtName.getText()
						.toString());
				intent.putExtra(SAHelper.KEY_Gender, gender);
				intent.putExtra(SAHelper.KEY_FromAge,
						age_range.getSelectedMinValue().toString());
				intent.putExtra(SAHelper.KEY_UptoAge,
						age_range.getSelectedMaxValue().toString());
				intent.putExtra(SAHelper.KEY_FromRadious, within_radious
						.getSelectedMinValue().toString());
				intent.putExtra(SAHelper.KEY_UptoRadious, within_radious
						.getSelectedMaxValue().toString());
				// The caller receives the interests through SAHelper.getinterestXml of
				// alUserInterest, not as the JSON string kept in preferences.
				intent.putExtra(SAHelper.KEY_Interest,
						SAHelper.getinterestXml(alUserInterest));
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});

		btnFilterReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reset empties the stored interests and clears the list in place. The adapter is
				// refreshed only if an earlier JSON load created one.
				mSetting.edit().putString(SAHelper.KEY_Interest, "").commit();
				alUserInterest.clear();
				if (mInterestAdapter != null) {
					lstUserInterest.setAdapter(mInterestAdapter);
					mInterestAdapter.notifyDataSetChanged();
				}

				mSetting.edit().putString(SAHelper.KEY_Name, "").commit();
				txtName.setText("");
				
				// Gender 2 is the "both" code, which is also the default that setRangeBars uses.
				mSetting.edit().putInt(SAHelper.KEY_Gender, 2).commit();
				radioBoth.setChecked(true);
				
				// Blank age and radius strings make setRangeBars fall back to 18, 100, 0 and 1000
				// on the next visit.
				mSetting.edit().putString(SAHelper.KEY_FromAge, "").commit();
				mSetting.edit().putString(SAHelper.KEY_UptoAge, "").commit();
				mSetting.edit().putString(SAHelper.KEY_FromRadious, "")
						.commit();
				mSetting.edit()
						.putString(SAHelper.KEY_UptoRadious, "").commit();

				age_range.setSelectedMinValue(18);
				age_range.setSelectedMaxValue(100);
				
				within_radious.setSelectedMinValue(0);
				within_radious.setSelectedMaxValue(1000);

				// Reset returns empty values and gender 2, with RESULT_OK just as Apply does.
				Intent intent = new Intent();
				intent.putExtra(SAHelper.KEY_Name, "");
				intent.putExtra(SAHelper.KEY_Gender, 2);
				intent.putExtra(SAHelper.KEY_FromAge, "");
				intent.putExtra(SAHelper.KEY_UptoAge, "");
				intent.putExtra(SAHelper.KEY_FromRadious, "");
				intent.putExtra(SAHelper.KEY_UptoRadious, "");
				intent.putExtra(SAHelper.KEY_Interest, "");
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the code-101 picker that carries data is handled. A cancel
		// keeps the current interests.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// If the extra is absent, this yields "", which takes the clear-and-hide branch below.
			SelectedInterestJson = data.getExtras().getString(
					SAHelper.KEY_Interest, "");
			if (!SelectedInterestJson.equals("")) {
				// A TypeToken is used because the element type of ArrayList<Interest> is erased at
				// runtime, and Gson needs that type to build Interest objects.
				Type ListType = new TypeToken<ArrayList<Interest>>() {
				}.getType();
				alUserInterest = new Gson().fromJson(SelectedInterestJson,
						ListType);

				// The adapter is recreated rather than just refreshed, because the parsed list is
				// a new object.
				mInterestAdapter = new UserInterestAdapter(this,
						alUserInterest, false);
				lstUserInterest.setAdapter(mInterestAdapter);
				mInterestAdapter.notifyDataSetChanged();
				lstUserInterest.setVisibility(View.VISIBLE);
			} else {
				alUserInterest.clear();
				lstUserInterest.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		// This only warns when the device is offline. The screen still opens and works from the
		// stored values.
		if (!SAHelper.isConnectingToInternet(this)) {
			Toast.makeText(this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	private void setRangeBars() {
		// The bounds are fixed here. Each stored string below falls back to its matching bound
		// when it is blank.
		age_range.setRangeValues(18, 100);
		within_radious.setRangeValues(0, 1000);

		txtName.setText(mSetting.getString(SAHelper.KEY_Name, ""));
		
		// A blank or whitespace-only value selects the default bound. Otherwise the string is
		// parsed, so a stored "25" selects 25. The fallback passed to the second getString is
		// never used, because the key was just found non-blank.
		if (mSetting.getString(SAHelper.KEY_FromAge, "").trim()
				.isEmpty()) {
			age_range.setSelectedMinValue(18);
		} else {
			age_range.setSelectedMinValue(Integer.parseInt(mSetting.getString(
					SAHelper.KEY_FromAge, "0")));
		}

		if (mSetting.getString(SAHelper.KEY_UptoAge, "").trim()
				.isEmpty()) {
			age_range.setSelectedMaxValue(100);
		} else {
			age_range.setSelectedMaxValue(Integer.parseInt(mSetting.getString(
					SAHelper.KEY_UptoAge, "100")));
		}

		if (mSetting.getString(SAHelper.KEY_FromRadious, "").trim()
				.isEmpty()) {
			within_radious.setSelectedMinValue(0);
		} else {
			within_radious.setSelectedMinValue(Integer.parseInt(mSetting
					.getString(SAHelper.KEY_FromRadious, "0")));
		}

		if (mSetting.getString(SAHelper.KEY_UptoRadious, "").trim()
				.isEmpty()) {
			within_radious.setSelectedMaxValue(1000);
		} else {
			within_radious.setSelectedMaxValue(Integer.parseInt(mSetting
					.getString(SAHelper.KEY_UptoRadious, "1000")));
		}

		// Gender defaults to 2, "both", when none was saved. A code other than 0, 1 or 2 leaves
		// the group as the layout set it.
		switch (mSetting.getInt(SAHelper.KEY_Gender, 2)) {
		case 0:
			radioMale.setChecked(true);
			break;
		case 1:
			radioFemale.setChecked(true);
			break;
		case 2:
			radioBoth.setChecked(true);
			break;
		}

		// This follows the same JSON-to-list path as onActivityResult. The list shows the
		// interests saved by the last Apply, or is hidden when none were saved.
		SelectedInterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
		if (!SelectedInterestJson.equals("")) {
			Type ListType = new TypeToken<ArrayList<Interest>>() {
			}.getType();
			alUserInterest = new Gson().fromJson(SelectedInterestJson, ListType);

			mInterestAdapter = new UserInterestAdapter(this, alUserInterest,
					false);
			lstUserInterest.setAdapter(mInterestAdapter);
			mInterestAdapter.notifyDataSetChanged();
			lstUserInterest.setVisibility(View.VISIBLE);
		} else {
			lstUserInterest.setVisibility(View.GONE);
		}
	}

}

/*
 * Edits an event filter held in the "Event" shared preferences: a start date, a distance range and
 * a set of interests. It also returns the filter to the caller as result extras. onCreate restores
 * the saved values into the views. The date picker writes an MM-dd-yyyy string into txtDate. The
 * interest button opens ActUpdateInterest with request code 201, and that result replaces the
 * interest list in onActivityResult. Filter saves the current values and Reset writes defaults;
 * both return them with RESULT_OK and finish. Interests are saved as a JSON string, while the
 * result extra carries SAHelper.getinterestXml of the list.
 */
package com.fenrotix.chaxter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActEventFilter extends FragmentActivity {

	private Button						btnFilter, btnFilterReset, btnSelectInterest;
	private ImageView					ivBack, ivClear, ivDatePicker;
	private EditText					txtDate;
	private HorizontalListView			lstUserInterest;
	private UserInterestAdapter			mInterestAdapter;
	private ArrayList<Interest>			alInterests;
	/**
	 * Gson JSON of the chosen interests, where "" means none chosen. onCreate and the picker
	 * result update it, and Filter saves it as it stands.
	 */
	private String						SelectedinterestJson	= "";
	private RangeSeekBar<Integer>		ranceDistance;
	private SharedPreferences			mSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_filter);

		btnFilterReset = (Button) findViewById(R.id.btnFilterReset);
		ivDatePicker = (ImageView) findViewById(R.id.ivDatePicker);
		txtDate = (EditText) findViewById(R.id.txtDate);
		btnSelectInterest = (Button) findViewById(R.id.btnSelectInterest);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		// Unchecked cast; the bar is used only with Integer values.
		ranceDistance = (RangeSeekBar<Integer>) findViewById(R.id.ranceDistance);
		alInterests = new ArrayList<Interest>();
		mInterestAdapter = new UserInterestAdapter(ActEventFilter.this, alInterests, false);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		btnFilter = (Button) findViewById(R.id.btnFilter);

		// The bar spans 0 to 1000 with the maximum preselected at 150. The saved values read below
		// override this.
		ranceDistance.setRangeValues(0, 1000);
		ranceDistance.setSelectedMaxValue(150);

		// Keys "fromdate", "minDistance", "maxDistance" and SAHelper.KEY_Interest all live in this
		// private file.
		mSetting = getSharedPreferences("Event", Context.MODE_PRIVATE);

		SelectedinterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
		txtDate.setText(mSetting.getString("fromdate", ""));

		if (txtDate.getText().toString().trim().length() == 0) {
			ivClear.setVisibility(View.GONE);
		}
		// An empty saved minimum falls back to 0. Otherwise the string is parsed, so "25" selects
		// 25.
		if (mSetting.getString("minDistance", "").trim().isEmpty()) {
			ranceDistance.setSelectedMinValue(0);
		} else {
			ranceDistance.setSelectedMinValue(Integer.parseInt(mSetting.getString("minDistance", "0")));
		}

		// A missing key reads as "150" and an empty value also gives 150. Reset stores "150", so
		// the maximum never starts empty after a reset.
		if (mSetting.getString("maxDistance", "150").trim().isEmpty()) {
			ranceDistance.setSelectedMaxValue(150);
		} else {
			ranceDistance.setSelectedMaxValue(Integer.parseInt(mSetting.getString("maxDistance", "150")));
		}

		// Gson needs the TypeToken to rebuild a typed ArrayList<Interest>, not a list of plain
		// maps.
		if (!SelectedinterestJson.isEmpty()) {
			Type MyInterest = new TypeToken<ArrayList<Interest>>() {
			}.getType();
			alInterests = new Gson().fromJson(SelectedinterestJson, MyInterest);
			mInterestAdapter = new UserInterestAdapter(ActEventFilter.this, alInterests, false);
			lstUserInterest.setAdapter(mInterestAdapter);
			mInterestAdapter.notifyDataSetChanged();
			lstUserInterest.setVisibility(View.VISIBLE);
		} else {
			lstUserInterest.setVisibility(View.GONE);
		}

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing takes effect in the preferences at once, without pressing Filter.
				txtDate.setText("");
				mSetting.edit().putString("fromdate", "").commit();
				ivClear.setVisibility(View.GONE);
			}
		});
		ivDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				// The fragment reads and writes this activity's txtDate directly.
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		btnSelectInterest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActEventFilter.this, ActUpdateInterest.class);
				intent.putExtra("isFromEventFilter", true);
				// Request code 201 is the one onActivityResult checks.
				startActivityForResult(intent, 201);
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnFilterReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset stores and returns an empty date, no interests, an empty minimum and a
				// maximum of "150". These match the values onCreate falls back to.
				mSetting.edit().putString("fromdate", "").commit();
				txtDate.setText("");
				mSetting.edit().putString(SAHelper.KEY_Interest, "").commit();
				mSetting.edit().putString("minDistance", "").commit();
				mSetting.edit().putString("maxDistance", "150").commit();

				mSetting.edit().putString(SAHelper.KEY_Interest, "").commit();
				alInterests.clear();
				mInterestAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("fromdate", "");
				intent.putExtra("minDistance", "");
				intent.putExtra("maxDistance", "150");
				intent.putExtra(SAHelper.KEY_Interest, "");
				setResult(RESULT_OK, intent);
				finish();

			}
		});

		btnFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each value is committed in its own edit, so each write is finished before the
				// next starts.
				mSetting.edit().putString("fromdate", txtDate.getText().toString()).commit();
				mSetting.edit().putString(SAHelper.KEY_Interest, SelectedinterestJson).commit();
				mSetting.edit().putString("minDistance", String.valueOf(ranceDistance.getSelectedMinValue())).commit();
				mSetting.edit().putString("maxDistance", String.valueOf(ranceDistance.getSelectedMaxValue())).commit();

				Intent intent = new Intent();
				intent.putExtra("fromdate", txtDate.getText().toString());
				intent.putExtra("maxDistance", String.valueOf(ranceDistance.getSelectedMaxValue()));
				intent.putExtra("minDistance", String.valueOf(ranceDistance.getSelectedMinValue()));
				// The caller gets the XML form of alInterests, not the JSON string saved in the
				// preferences.
				intent.putExtra(SAHelper.KEY_Interest, SAHelper.getinterestXml(alInterests));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for request 201 that carries data.
		if ((RESULT_OK == resultCode)) {
			if (requestCode == 201) {
				if (data != null) {
					// An empty interest string from the picker clears and hides the list.
					SelectedinterestJson = data.getExtras().getString(SAHelper.KEY_Interest, "");
					if (!SelectedinterestJson.equals("")) {
						Type MyInterest = new TypeToken<ArrayList<Interest>>() {
						}.getType();
						// Replaces the list and its adapter rather than updating the old adapter
						// in place.
						alInterests = new Gson().fromJson(SelectedinterestJson, MyInterest);
						mInterestAdapter = new UserInterestAdapter(ActEventFilter.this, alInterests, false);
						lstUserInterest.setAdapter(mInterestAdapter);
						mInterestAdapter.notifyDataSetChanged();
						lstUserInterest.setVisibility(View.VISIBLE);
					} else {
						// Clears the current list, so the old adapter's view empties before it is
						// hidden.
						alInterests.clear();
						mInterestAdapter.notifyDataSetChanged();
						lstUserInterest.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DatePicker.OnDateChangedListener {
		/**
		 * These fields start at today's date when the fragment is built. onCreateDialog overwrites
		 * them with the date in txtDate when it parses.
		 */
		DatePickerDialog	dlg;
		final Calendar	c	= Calendar.getInstance();
		int				myear	= c.get(Calendar.YEAR);
		int				mmonth	= c.get(Calendar.MONTH);
		int				mday	= c.get(Calendar.DAY_OF_MONTH);

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String oldDate = ((ActEventFilter) getActivity()).txtDate.getText().toString();
			// Empty or malformed text makes parse throw, and the empty catch keeps today's date.
			if (oldDate != null) {
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
					Date date = simpleDateFormat.parse(oldDate);
					c.setTime(date);
					myear = c.get(Calendar.YEAR);
					mmonth = c.get(Calendar.MONTH);
					mday = c.get(Calendar.DAY_OF_MONTH);

				} catch (Exception e) {

				}
			}
			dlg = new DatePickerDialog(getActivity(), this, myear, mmonth, mday);
			// The minimum is one second before now, so today stays selectable while earlier days
			// are blocked.
			dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			return dlg;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			ActEventFilter a = (ActEventFilter) getActivity();
			// The month arrives 0-based and is shifted by one, with month and day zero-padded.
			// Month 2 and day 5 give "03-05-" followed by the year, the same form parsed in
			// onCreateDialog.
			a.txtDate.setText((month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day) + "-" + year);
			a.ivClear.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Snaps the picker back to the stored year, month and day when an earlier date is
			// chosen. With a stored month of 5, choosing month 3 of the same year resets it.
			if (year < myear)
				view.updateDate(myear, mmonth, mday);

			if (monthOfYear < mmonth && year == myear)
				view.updateDate(myear, mmonth, mday);

			if (dayOfMonth < mday && year == myear && monthOfYear == mmonth)
				view.updateDate(myear, mmonth, mday);
		}
	}
}

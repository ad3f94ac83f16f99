/*
 * Shows a grid of stickers fetched from a web service and hands the ID of the tapped sticker back
 * to the calling activity. onCreate builds the custom action bar, two empty lists and a
 * StickerAdapter bound to the grid. Each onStart runs GetAllStickers when a connection exists. Its
 * onPostExecute turns the SOAP rows into StickerType entries and merges every group's stickers
 * into the single alStickers list that backs the adapter. A tap then sets RESULT_OK with the
 * sticker ID under SAHelper.KEY_StickerID and finishes.
 */
package com.fenrotix.chaxter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.StickerAdapter;
import com.fenrotix.chaxter.framework.Sticker;
import com.fenrotix.chaxter.framework.StickerType;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActSticker extends ActionBarActivity {

	/**
	 * One StickerType per response row, appended in the order the rows arrive; the loop reads it
	 * back by the same index i.
	 */
	private ArrayList<StickerType> alStickersTypes;
	/**
	 * The same list instance goes to the adapter here and again through setAlStickers, so clear
	 * and addAll in onPostExecute change what the grid shows once notifyDataSetChanged runs.
	 */
	private ArrayList<Sticker> alStickers;
	private StickerAdapter mStickerAdapter;
	private GridView gridSticker;
	private ActionBar actionBar;
	private ImageView ivBack;
	private TextView lblTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker);
		setActionBar();
		alStickersTypes = new ArrayList<StickerType>();

		alStickers = new ArrayList<Sticker>();

		mStickerAdapter = new StickerAdapter(ActSticker.this, alStickers);

		gridSticker = (GridView) findViewById(R.id.gridSticker);

		gridSticker.setAdapter(mStickerAdapter);

		gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The sticker is taken from the adapter's own list, so the position always refers
				// to the item the grid drew.
				String stickerID = mStickerAdapter.getAlStickers()
						.get(position).getId();
				Intent returnIntent = new Intent();
				returnIntent.putExtra(SAHelper.KEY_StickerID, stickerID);
				// This is the only path that sets a result; the back arrow finishes without one,
				// so the caller gets the default RESULT_CANCELED.
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

	}

	@Override
	protected void onStart() {
		// When offline only a toast appears and the grid keeps whatever it showed before.
		if (SAHelper.isConnectingToInternet(ActSticker.this)) {

			new GetAllStickers().execute();

		} else {
			Toast.makeText(ActSticker.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	private class GetAllStickers extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; each branch of onPostExecute calls
			// hideProgreess to close it.
			SAHelper.showProgreess(ActSticker.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result;
			// Runs off the UI thread; a null result is reported in onPostExecute with error code
			// "1".
			result = WebHelper
					.GetAllStickers("StickerGroup", "ActSticker");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			if (result != null) {
				// The rows sit three levels deep: property 0 of the result, then property 1 of
				// that, then property 0 again, whose children are one row per sticker group.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					// Every start loads the groups again, so both lists start empty.
					alStickersTypes.clear();
					alStickers.clear();
					SoapObject newDataSet = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) newDataSet
							.getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i("" + i, table.toString());

						if (table instanceof SoapObject) {
							StickerType mStickerType = new StickerType();
							// getPropertySafelyAsString returns the given default of "" for a
							// missing field instead of throwing.
							mStickerType.setID(table.getPropertySafelyAsString(
									"ID", ""));
							mStickerType.setValue(table
									.getPropertySafelyAsString("Value", ""));
							mStickerType
									.setDescription(table
											.getPropertySafelyAsString(
													"description", ""));
							mStickerType
									.setStickersXml(table
											.getPropertySafelyAsString(
													"Stickers", ""));

							alStickersTypes.add(mStickerType);
						}

						// Each sticker type's XML adds its stickers to the grid.
						if (alStickersTypes.get(i).getStickersXml() != null) {
							alStickers.addAll(SAHelper
									.parseSticker(alStickersTypes.get(i)
											.getStickersXml()));
							// Setting and notifying inside the loop redraws the grid after each
							// group, so stickers appear group by group.
							mStickerAdapter.setAlStickers(alStickers);
							mStickerAdapter.notifyDataSetChanged();
						} else {
							SAHelper.hideProgreess();
							Toast.makeText(ActSticker.this,
									"No stickers available", Toast.LENGTH_LONG)
									.show();
						}

					}
					SAHelper.hideProgreess();

				} else {
					SAHelper.hideProgreess();
					Toast.makeText(ActSticker.this, "No stickers available",
							Toast.LENGTH_LONG).show();
				}
			} else {

				SAHelper.hideProgreess();
				SAHelper.showError(ActSticker.this, "1");

			}
			super.onPostExecute(result);
		}

	}

	/****************************************************************************
	 * setActionBar(), sets up the custom action bar header with title and back
	 * button.
	 ****************************************************************************/

	public void setActionBar() {
		// Called from onCreate after setContentView; the default title and home icon are hidden so
		// that only the inflated custom view shows.
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(ActSticker.this).inflate(
				R.layout.user_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		// The back arrow only finishes the activity, leaving the result unset.
		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lblTitle.setText("Online Gallery");
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

	}

}

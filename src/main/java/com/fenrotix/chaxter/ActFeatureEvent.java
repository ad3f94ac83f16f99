/*
 * Shows featured events either as a map or as a list by swapping a fragment in R.id.Container. Two
 * toggle buttons act as one switch: each listener sets the other toggle to the opposite state. The
 * one that is checked is disabled so it can't be unchecked by tapping it again. The starting view
 * follows togalMap's initial checked state from the layout, and the fragment is added only on a
 * fresh start because the fragment manager restores it after recreation.
 */
package com.fenrotix.chaxter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ActFeatureEvent extends ActionBarActivity {

	private ToggleButton togalMap, togalList;
	private FrFeatureEventList mFrFeatureEventList;
	private FrFeatureEventMap frMap;
	private ActionBar mActionBar;
	private TextView lblTitle;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);

		setActionBar();

		togalMap = (ToggleButton) findViewById(R.id.togalMap);
		togalList = (ToggleButton) findViewById(R.id.togalList);

		// With a saved state the container already holds the restored fragment, so only the toggle
		// states are set.
		if (togalMap.isChecked()) {
			try {
				togalMap.setEnabled(false);
				togalList.setEnabled(true);
				frMap = new FrFeatureEventMap();
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.Container, frMap).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				togalMap.setEnabled(true);
				togalList.setEnabled(false);
				if (mFrFeatureEventList == null) {
					mFrFeatureEventList = new FrFeatureEventList();
				}
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.Container, mFrFeatureEventList).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		togalMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the list toggle fires its listener, which tries to set this toggle to
				// the value it already has, so the chain stops there. Only the branch for the
				// newly checked toggle replaces the fragment, once per switch.
				togalList.setChecked(!isChecked);
				if (togalMap.isChecked()) {
					try {
						togalMap.setEnabled(false);
						togalList.setEnabled(true);
						frMap = new FrFeatureEventMap();
						// The map fragment is added with the tag "map"; the list fragment is added
						// without a tag.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.Container, frMap, "map").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
		});
		
		togalList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors the map listener. A fresh list fragment is created on every switch, so
				// the list state is not kept across switches.
				togalMap.setChecked(!isChecked);
				if (togalList.isChecked()) {
					try {
						togalList.setEnabled(false);
						togalMap.setEnabled(true);
						mFrFeatureEventList = new FrFeatureEventList();
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.Container, mFrFeatureEventList).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Replaces the standard action bar content with a custom view holding a title and a back
	 * button. Home and title are hidden so that only the custom view shows.
	 */
	public void setActionBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.blue_background)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.event_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.matchups));
		// This second setText replaces the string resource, so the title reads "Featured Events".
		lblTitle.setText("Featured Events");
		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mActionBar.setCustomView(mCustomView);

		mActionBar.setDisplayShowCustomEnabled(true);
	}

}

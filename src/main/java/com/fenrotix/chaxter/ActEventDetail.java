/*
 * Shows one event's details and lets the user mark going or not going, invite friends, open
 * comments, get directions, view attendees and, depending on ownership, edit, delete or flag the
 * event. When the intent has extras, onCreate either reads the event from a JSON "event" extra and
 * calls setData at once, or stores only "eventid" and starts ViewEventDetails, which fills
 * mCurrentEvent and then calls UpdateMenu and setData. mCurrentEvent is the state every listener
 * and background task reads, so it must hold data before setData runs. Network work runs in
 * AsyncTask subclasses that show SAHelper's progress dialog. Their string replies are split on
 * "|", and a first part of "true" means success.
 */
package com.fenrotix.chaxter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.adapter.LikeUserListAdapter;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.LoadMoreListView.OnLoadMoreListener;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActEventDetail extends ActionBarActivity
{

	private Menu menu;
	private ImageView ivBack;
	private TextView lblName;
	private RadioButton radioGoing;
	private RadioButton radioNotGoing;
	private RadioGroup grpGoing;
	private TextView lblDescription;
	private TextView lblAttandeeCount;
	private HorizontalListView lstUserInterest;
	private TextView lblLocation;
	private TextView lblDate;
	private TextView lblTime;
	private Button btnInvite;
	private Button btnComments;
	private ImageView ivEvent;
	private Button btnShowMore;
	/**
	 * Full image URL built by setData; the event image's click listener reads it when it opens the
	 * zoom screen.
	 */
	private String EventImageURL;
	private ActionBar mActionBar;
	private TextView lblTitle;
	private ImageView ivAdImage;
	/**
	 * Read from the "isFromGcm" extra; when true, the back arrow opens MainTab in a fresh task
	 * instead of only finishing.
	 */
	private boolean isFromGcm;
	/**
	 * The event on screen. Every listener, menu update and background task reads it, and the going
	 * listener, revertGoing, ViewEventDetails and onActivityResult write it.
	 */
	private Event mCurrentEvent;
	private Dialog dlgReportConf;
	/**
	 * Built lazily the first time showLikeListDialog runs, then reused for every later page and
	 * every later tap on the attendee count.
	 */
	private Dialog dlglikeUserList;

	/**
	 * Attendees collected across pages. GetEventAttendees appends each page, and a tap on the
	 * attendee count clears it.
	 */
	private ArrayList<LikeUsers> alLikeUsers;
	private LoadMoreListView lstlikeUsers;
	private LikeUserListAdapter mLikeUserListAdapter;
	/**
	 * Latest GPS fix. It starts as the last known location and may stay null. It is the origin for
	 * directions and is sent with feature-event logs.
	 */
	private Location mLocation;
	private LocationListener mLocationListener;
	/**
	 * Row start sent to GetEventAttendees; see the comment there for how it moves.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View view = null;
	private Button btnClose = null;
	private TextView lblmTitle = null;
	private ImageView ivClose=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		SAHelper.getUserInfo(this);
		SAHelper.initImageLoader(this);
		alLikeUsers = new ArrayList<LikeUsers>();
		lblName = (TextView) findViewById(R.id.lblName);
		ivEvent = (ImageView) findViewById(R.id.ivEvent);
		lblDescription = (TextView) findViewById(R.id.lblDescription);
		lblAttandeeCount = (TextView) findViewById(R.id.lblAttandeeCount);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		lblLocation = (TextView) findViewById(R.id.lblLocation);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblTime = (TextView) findViewById(R.id.lblTime);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		radioGoing = (RadioButton) findViewById(R.id.radioGoing);
		radioNotGoing = (RadioButton) findViewById(R.id.radioNotGoing);
		grpGoing = (RadioGroup) findViewById(R.id.grpGoing);
		btnInvite = (Button) findViewById(R.id.btnInvite);
		btnComments = (Button) findViewById(R.id.btnComments);
		btnShowMore = (Button) findViewById(R.id.btnShowMore);
		ivAdImage = (ImageView) findViewById(R.id.ivAdImage);
		// With no extras, neither the JSON path nor the fetch-by-id path runs, and mCurrentEvent
		// stays null.
		if (getIntent().getExtras() != null)
		{
			String event = getIntent().getExtras().getString("event", null);
			isFromGcm = getIntent().getExtras().getBoolean("isFromGcm", false);
			if (event != null)
			{
				// The whole event arrives as JSON, as produced by the Gson.toJson calls for the
				// comment and edit screens, so no fetch is needed.
				mCurrentEvent = new Gson().fromJson(event, Event.class);
				setData();
			} else
			{
				// Only the id is known here. ViewEventDetails copies the rest from the server row
				// into this same object before it calls setData.
				mCurrentEvent = new Event();
				mCurrentEvent.setID(getIntent().getExtras().getString("eventid", null));
				SAHelper.initImageLoader(getApplicationContext());
				new ViewEventDetails().execute();
			}
		}

		// The ad image and the "show more" button do the same thing. Each logs a click tagged with
		// its own control name, then opens the event's AdURL with an ACTION_VIEW intent.
		ivAdImage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new FeatureEventLogs("ivAdImage").execute();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mCurrentEvent.getAdURL()));
				startActivity(i);

			}
		});

		btnShowMore.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new FeatureEventLogs("btnShowMore").execute();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mCurrentEvent.getAdURL()));
				startActivity(i);

			}
		});

		radioGoing.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// setData checks the radio of an event the user already goes to; that changes
				// nothing.
				if (isChecked == mCurrentEvent.isGoing())
					return;
				// The new state is stored before the request starts, because GoingNotGoingEvent
				// sends mCurrentEvent.isGoing() and revertGoing flips it back.
				mCurrentEvent.setGoing(isChecked);
				if (isChecked)
				{
					// The count is derived from the label's text rather than a stored number, so
					// the label must hold a plain integer; for example, "5" becomes "6" here and
					// "4" in the else branch.
					mCurrentEvent.setTotalAttending(""
							+ (Integer.parseInt(lblAttandeeCount.getText().toString().trim()) + 1));
					lblAttandeeCount.setText(""
							+ (Integer.parseInt(lblAttandeeCount.getText().toString().trim()) + 1));
				} else
				{
					mCurrentEvent.setTotalAttending(""
							+ (Integer.parseInt(lblAttandeeCount.getText().toString().trim()) - 1));
					lblAttandeeCount.setText(""
							+ (Integer.parseInt(lblAttandeeCount.getText().toString().trim()) - 1));
				}
				// The server call runs only when online; offline, a toast is shown and the local
				// change made above is kept.
				if (SAHelper.isConnectingToInternet(ActEventDetail.this))
				{
					new GoingNotGoingEvent().execute();
				} else
				{
					Toast.makeText(ActEventDetail.this,
							getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
		btnInvite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// ActTag is opened in friend-recommendation mode for this event id.
				Intent intent = new Intent(ActEventDetail.this, ActTag.class);
				intent.putExtra("eventid", mCurrentEvent.getID());
				intent.putExtra("isForFriend", true);
				intent.putExtra("isEventRecomend", true);
				startActivity(intent);
			}
		});
		btnComments.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The whole current event, including any local going change, is handed over as
				// JSON.
				Intent intent = new Intent(ActEventDetail.this, ActEventComment.class);
				String event = new Gson().toJson(mCurrentEvent);
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});

		// The last known GPS location gives a starting value at once. Updates are then requested
		// every 1000 ms with a minimum distance of 0, so every fix replaces mLocation.
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
				mLocationListener = new LocationListener()
				{

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras)
					{

					}

					@Override
					public void onProviderEnabled(String provider)
					{

					}

					@Override
					public void onProviderDisabled(String provider)
					{

					}

					@Override
					public void onLocationChanged(Location location)
					{
						mLocation = location;

					}
				});

		lblLocation.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The destination is sent as "latitude,longitude" built from the event's stored
				// coordinates.
				Intent intent = new Intent(ActEventDetail.this, ActEventDirection.class);
				intent.putExtra("ToLatLong", String.valueOf(mCurrentEvent.getLatitude()) + ","
						+ String.valueOf(mCurrentEvent.getLongitude()));
				// Directions need an origin, so without any GPS fix the screen is not opened and a
				// toast explains why.
				if (mLocation != null)
				{
					intent.putExtra("FromLatLong", String.valueOf(mLocation.getLatitude()) + ","
							+ String.valueOf(mLocation.getLongitude()));
					startActivity(intent);

				} else
				{
					Toast.makeText(ActEventDetail.this, "Your location was not found.",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	/**
	 * Replaces the standard action bar with a custom view holding the event name and a back arrow.
	 * It reads mCurrentEvent, so setData calls it only once the event is set.
	 */
	public void setActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.blue_background)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(ActEventDetail.this).inflate(
				R.layout.event_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.matchups));
		// The name goes through Uri.decode, as in setData, so percent-escapes in it show as plain
		// characters.
		lblTitle.setText(Uri.decode(mCurrentEvent.getName()));
		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opened from a push notification, the activity may have no screen below it, so
				// back starts MainTab on tab 2 and clears the task; otherwise it just finishes.
				if (isFromGcm)
				{
					Intent intent = new Intent(ActEventDetail.this, MainTab.class);
					intent.putExtra("currenttab", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else
				{
					finish();
				}
			}
		});
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.mnu_event_detail, menu);
		UpdateMenu();
		return true;
	}

	public void UpdateMenu()
	{
		// Details fetched by ID may arrive before the menu exists; onCreateOptionsMenu updates it
		// then.
		if (menu != null && mCurrentEvent != null && mCurrentEvent.getCreatedby() != null)
		{
			MenuItem editMenu = menu.findItem(R.id.edit_event);
			MenuItem flag_event_as_inappropriate = menu.findItem(R.id.flag_event_as_inappropriate);
			MenuItem delete = menu.findItem(R.id.delete_event);
			// A featured event only ever offers flagging, even to its creator. Otherwise the
			// creator (compared ignoring case) gets edit and delete, and anyone else gets
			// flagging.
			if (mCurrentEvent.isFeature())
			{
				editMenu.setVisible(false);
				delete.setVisible(false);
				flag_event_as_inappropriate.setVisible(true);;
			} else if (mCurrentEvent.getCreatedby().toLowerCase()
					.equals(User.USERID.toLowerCase()))
			{

				editMenu.setVisible(true);
				delete.setVisible(true);
				flag_event_as_inappropriate.setVisible(false);
			} else
			{

				editMenu.setVisible(false);
				delete.setVisible(false);
				flag_event_as_inappropriate.setVisible(true);;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.flag_event_as_inappropriate:
			showConfirmationDialog();
			break;
		case R.id.edit_event:
			Intent intent = new Intent(this, ActCreateEvent.class);
			intent.putExtra("event", new Gson().toJson(mCurrentEvent));
			// Request code 205 is the one onActivityResult checks to pick up the edited event.
			startActivityForResult(intent, 205);
			break;
		case R.id.delete_event:
			showConfirmationDialogDelete();
			break;
		default:
			break;
		}
		// Every item falls through to the superclass after local handling, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	Dialog dlgConf;

	protected void showConfirmationDialogDelete()
	{
		// A new dialog is built on every call, and dlgConf points to the latest one so the buttons
		// can dismiss it.
		dlgConf = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_invite, null);
		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		lblMessage.setText("Do you want to remove this event?");
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);
		btnYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SAHelper.isConnectingToInternet(ActEventDetail.this))
				{
					if (SAHelper.isConnectingToInternet(ActEventDetail.this))
					{
						// The dialog is dismissed before the task starts; DeleteEvent shows its
						// own progress dialog and finishes the activity on success.
						dlgConf.dismiss();
						new DeleteEvent().execute();
					} else
					{
						Toast.makeText(ActEventDetail.this,
								getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
								.show();
					}

				} else
				{
					Toast.makeText(ActEventDetail.this,
							getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				dlgConf.dismiss();
			}
		});
		dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgConf.setContentView(view);
		dlgConf.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dlgConf.show();
	}

	private class DeleteEvent extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActEventDetail.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Sends the event id, the current user and a source tag naming this screen and button.
			String ds = WebHelper.DeleteEvent(mCurrentEvent.getID(), User.USERID,
					"ActEventDetail|btnYes");
			return ds;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// A reply like "true|..." closes this screen. Any other reply shows its part after
				// "|" as the error; a null reply shows error "1".
				if (result.split("\\|")[0].equals("true"))
				{
					SAHelper.hideProgreess();
					finish();

				} else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(ActEventDetail.this, result.split("\\|")[1]);
				}
			} else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActEventDetail.this, "1");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 205
				&& resultCode == ActCreateEvent.RESULT_OK && data != null)
		{
			// The edit screen returns the updated event as JSON. If that extra is missing, setData
			// still runs and redraws the current event.
			String event = data.getExtras().getString("event", null);
			if (event != null)
			{
				mCurrentEvent = new Gson().fromJson(event, Event.class);
			}
			setData();
		}
	}

	/**
	 * Fills every view from mCurrentEvent and sets the click listeners that depend on it. It is
	 * called after the JSON load, after a fetch and after an edit, so it must be safe to run more
	 * than once.
	 */
	private void setData()
	{
		if (mCurrentEvent != null)
		{
			EventImageURL = WebHelper.UserEventURL + mCurrentEvent.getEventImageID();
			if (mCurrentEvent != null)
			{
				// ".png" is added only when the URL has none. For an image id "abc" the URL
				// becomes the base plus "abc.png"; for "abc.png" it stays as built.
				if (EventImageURL.lastIndexOf(".png") == -1)
				{
					EventImageURL = WebHelper.UserEventURL + mCurrentEvent.getEventImageID()
							+ ".png";
					ImageLoader.getInstance().displayImage(EventImageURL, ivEvent);
				} else
				{
					EventImageURL = WebHelper.UserEventURL + mCurrentEvent.getEventImageID();
					ImageLoader.getInstance().displayImage(EventImageURL, ivEvent);
				}
				ivEvent.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent mIntent = new Intent(ActEventDetail.this, ActZoomImage.class);
						mIntent.putExtra("url", EventImageURL);
						startActivity(mIntent);
					}
				});
				// "Click Ads" shows the ad image and the "show more" button. "View Ads" logs a
				// view at once with an empty control name. Any other type shows neither.
				if (mCurrentEvent.getAdType().equals("Click Ads"))
				{

					ImageLoader.getInstance().displayImage(
							WebHelper.UserEventURL + mCurrentEvent.getAdPhoto() + ".png",
							ivAdImage);
					ivAdImage.setVisibility(View.VISIBLE);
					btnShowMore.setVisibility(View.VISIBLE);
				} else if (mCurrentEvent.getAdType().equals("View Ads"))
				{
					new FeatureEventLogs("").execute();
				}

				lblName.setText(Uri.decode(mCurrentEvent.getName()));
				lblDescription.setText(Uri.decode(mCurrentEvent.getDescription()));
				lblLocation.setText(mCurrentEvent.getLocation());
				lblDate.setText(mCurrentEvent.getEventDate());
				lblTime.setText(mCurrentEvent.getEventTime() + " - "
						+ mCurrentEvent.getEventEndTime());
				// This label is the running count that the going listener and revertGoing parse
				// and adjust.
				lblAttandeeCount.setText(mCurrentEvent.getTotalAttending());
				// Checking a radio here fires the going listener, but its guard returns because
				// the state already matches.
				if (mCurrentEvent.isGoing())
				{
					radioGoing.setChecked(true);
				} else
				{
					radioNotGoing.setChecked(true);
				}
				// The creator cannot pick "not going", so that option is hidden; this check
				// matches the ids exactly, with case.
				if (User.USERID.equals(mCurrentEvent.getCreatedby()))
				{
					radioNotGoing.setVisibility(View.GONE);
				}

				// Interests come as an XML string; the horizontal list is shown only when parsing
				// yields at least one entry.
				ArrayList<Interest> alInterests = SAHelper.parseInterest(mCurrentEvent
						.getInterestsXML());
				if (alInterests.size() > 0)
				{
					UserInterestAdapter mInterestAdapter = new UserInterestAdapter(this,
							alInterests, false);
					lstUserInterest.setAdapter(mInterestAdapter);
					lstUserInterest.setVisibility(View.VISIBLE);
				} else
				{
					lstUserInterest.setVisibility(View.GONE);
				}

				lblAttandeeCount.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Each tap restarts paging from row 1 with a fresh list, so a second tap
						// does not add the same attendees twice.
						pageIndex = 1;
						pageSize = 10;
						alLikeUsers.clear();
						new GetEventAttendees().execute();
					}
				});
			}
			// Builds the action bar last, once the event name is known.
			setActionBar();
		} else
		{
			Toast.makeText(this, "Event Not found", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a new report dialog with a three-line comment box; the trimmed comment becomes
	 * ReportedAbused's only parameter.
	 */
	protected void showConfirmationDialog()
	{
		dlgReportConf = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_abuse, null);
		final EditText txtComment = (EditText) view.findViewById(R.id.txtComment);
		txtComment.setPadding(7, 7, 7, 7);
		txtComment.setMinLines(3);
		txtComment.setSingleLine(false);
		txtComment.setMaxLines(3);
		Button btnReport = (Button) view.findViewById(R.id.btnReport);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnReport.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SAHelper.isConnectingToInternet(ActEventDetail.this))
				{
					new ReportedAbused().execute(txtComment.getText().toString().trim());
				} else
				{
					Toast.makeText(ActEventDetail.this,
							getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				dlgReportConf.dismiss();
			}
		});
		dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReportConf.setContentView(view);
		dlgReportConf.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dlgReportConf.show();
	}

	private class ReportedAbused extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActEventDetail.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{

			// Reports this event as type "EVENT" with status "Reported", the user's comment and a
			// source tag.
			String result = WebHelper.ReportedAbused(ActEventDetail.this, "EVENT", mCurrentEvent.getID(),
					User.USERID, "Reported", params[0], "ActEventDetail|btnReport", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.split("\\|")[0].equals("true"))
				{
					// The report dialog closes only on success; on failure it stays open so the
					// user can try again.
					dlgReportConf.dismiss();
					SAHelper.hideProgreess();
				} else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(ActEventDetail.this, result.split("\\|")[1]);
				}
			} else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActEventDetail.this, "1");
			}
		}
	}

	private class GoingNotGoingEvent extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActEventDetail.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{

			// Sends the going state that the radio listener has already stored on mCurrentEvent.
			String result = WebHelper.GoingNotGoingEvent(ActEventDetail.this,
					mCurrentEvent.getID(), User.USERID, mCurrentEvent.isGoing(),
					"ActEventDetail|radioGoing");

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.split("\\|")[0].equals("true"))
				{
					SAHelper.hideProgreess();
				} else
				{
					// On a failed or missing reply the optimistic change made by the radio
					// listener is undone before the error shows.
					revertGoing();
					SAHelper.hideProgreess();
					SAHelper.showError(ActEventDetail.this, result.split("\\|")[1]);
				}
			} else
			{
				revertGoing();
				SAHelper.hideProgreess();
				SAHelper.showError(ActEventDetail.this, "1");
			}
		}
	}

	/**
	 * Flips the going flag and moves the count the same way. For example, after the listener set
	 * going with count 6, this sets not going with count 5. The flag is stored before a radio is
	 * checked, so the listener's guard sees matching state, returns, and sends no second request.
	 */
	private void revertGoing()
	{
		boolean going = !mCurrentEvent.isGoing();
		int count = Integer.parseInt(lblAttandeeCount.getText().toString().trim())
				+ (going ? 1 : -1);
		mCurrentEvent.setGoing(going);
		mCurrentEvent.setTotalAttending("" + count);
		lblAttandeeCount.setText("" + count);
		if (going)
		{
			radioGoing.setChecked(true);
		} else
		{
			radioNotGoing.setChecked(true);
		}
	}

	protected void showLikeListDialog()
	{
		// The dialog and its views are built only once; later calls just refresh the list and show
		// it again.
		if (dlglikeUserList == null)
		{
			dlglikeUserList = new Dialog(this);
			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Outside taps and the back key do not close it; only the close icon or the close
			// button does.
			dlglikeUserList.setCancelable(false);
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popup_like_user_list, null);
			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lblmTitle = (TextView) view.findViewById(R.id.title);
			btnClose = (Button) view.findViewById(R.id.btnClose);
			lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
			mLikeUserListAdapter = new LikeUserListAdapter(this, alLikeUsers);
			lstlikeUsers.setAdapter(mLikeUserListAdapter);
			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Scrolling to the end asks for the next page, starting from whatever pageIndex the
			// previous reply left.
			lstlikeUsers.setOnLoadMoreListener(new OnLoadMoreListener()
			{
				@Override
				public void onLoadMore()
				{
					if (SAHelper.isConnectingToInternet(ActEventDetail.this))
					{
						new GetEventAttendees().execute();
					} else
					{
						Toast.makeText(ActEventDetail.this,
								getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
								.show();
					}

				}
			});
			ivClose.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dlglikeUserList.cancel();
					
				}
			});
		}
		
		// The list view is looked up again because the close button sets lstlikeUsers to null, and
		// GetEventAttendees refreshes the list only while that field is set.
		lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
		lblmTitle.setText("Attendees");
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();
		btnClose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dlglikeUserList.cancel();
				// With this null, pages that arrive after closing still add to alLikeUsers but
				// skip the list refresh until the dialog is shown again.
				lstlikeUsers = null;
			}
		});
		dlglikeUserList.show();
	}

	/**
	 * Fetches one page of attendees, appends them to alLikeUsers and shows or refreshes the
	 * attendee dialog.
	 */
	private class GetEventAttendees extends AsyncTask<Void, Void, SoapObject>
	{
		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActEventDetail.this, "Loading", "Please wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... arg0)
		{
			SoapObject so;
			so = WebHelper.GetEventAttendees(User.USERID, pageIndex, pageSize,
					mCurrentEvent.getID(), "ActEventDetail|lblAttandeeCount");
			// pageIndex works as a 1-based row start, not a page number: it moves forward by
			// pageSize after every reply, so with the defaults the requests send 1, 11, 21 and
			// so on. It changes on the background thread, and the attendee-count click resets it.
			if (so != null)
				pageIndex = pageIndex + pageSize;
			return so;
		}

		@Override
		protected void onPostExecute(SoapObject result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				SoapObject diffgram = null;
				SoapObject DocumentElement = null;

				// The reply is a dataset. Property 0 is the diffgram, and the rows sit under its
				// property 1, in that node's property 0.
				diffgram = (SoapObject) result.getProperty(0);
				if (diffgram != null)
				{
					DocumentElement = (SoapObject) diffgram.getProperty(1);
					DocumentElement = (SoapObject) DocumentElement.getProperty(0);
					LikeUsers mLikeUsers = null;
					for (int i = 0; i < DocumentElement.getPropertyCount(); i++)
					{
						SoapObject table = (SoapObject) DocumentElement.getProperty(i);
						Log.i(i + "", table.toString());
						if (table instanceof SoapObject)
						{
							mLikeUsers = new LikeUsers();
							mLikeUsers.setFullname(table
									.getPropertySafelyAsString("CreatedByName", ""));
							// Each attendee's image id gets ".png" added so the adapter can use it
							// as a file name.
							mLikeUsers.setImageid(table.getPropertySafelyAsString("ImageID", "")
									+ ".png");
							mLikeUsers.setUserID(table
									.getPropertySafelyAsString("UserID", ""));
							alLikeUsers.add(mLikeUsers);
						}
					}
					// Ends the list's load-more state and redraws it only if the dialog's list
					// view exists, such as after the first page.
					if (lstlikeUsers != null)
					{
						lstlikeUsers.onLoadMoreComplete();
						mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
						mLikeUserListAdapter.notifyDataSetChanged();
					}
					// The dialog opens or reopens after every page that leaves at least one
					// attendee in the list.
					if (alLikeUsers.size() > 0)
					{
						showLikeListDialog();
					}
					SAHelper.hideProgreess();
				} else
				{
					if (lstlikeUsers != null)
					{
						lstlikeUsers.onLoadMoreComplete();
						mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
						mLikeUserListAdapter.notifyDataSetChanged();
					}
					if (alLikeUsers.size() > 0)
					{
						showLikeListDialog();
					}
					SAHelper.hideProgreess();
					// A reply with no diffgram has no rows; the toast shows even when earlier
					// pages already filled the list.
					Toast.makeText(ActEventDetail.this, "No one going yet. Be the first!",
							Toast.LENGTH_LONG).show();
				}
			} else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActEventDetail.this, "1");
			}
		}
	}

	/**
	 * Loads the full event for an id-only start and copies each column into mCurrentEvent.
	 */
	private class ViewEventDetails extends AsyncTask<Void, Void, SoapObject>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActEventDetail.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params)
		{
			// Sends the event id with a source tag naming this screen's push entry.
			SoapObject result = WebHelper.ViewEventDetails(mCurrentEvent.getID(),"ActEvent|ByPush");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result)
		{
			try
			{
				if (result != null)
				{
					SoapObject DocumentElement = null;
					SoapObject diffgram = (SoapObject) result.getProperty(0);
					if (diffgram != null)
					{
						Log.i("response", diffgram.toString());
						DocumentElement = (SoapObject) diffgram.getProperty(1);
						DocumentElement = (SoapObject) DocumentElement.getProperty(0);
						SoapObject table;
						for (int i = 0; i < DocumentElement.getPropertyCount(); i++)
						{
							table = (SoapObject) DocumentElement.getProperty(i);
							Log.i(i + "", table.toString());
							if (table instanceof SoapObject)
							{
								// Each column becomes an Event field, with "" when it is missing.
								// If several rows arrive, each later row overwrites the earlier
								// values.
								mCurrentEvent.setID(table
										.getPropertySafelyAsString("EventID", ""));
								mCurrentEvent.setIsTwentyFourHourDifference(table
										.getPropertySafelyAsString("IsTwentyFourHourDifference",
												""));
								mCurrentEvent.setCreatedby(table.getPropertySafelyAsString(
										"Createdby", ""));
								mCurrentEvent.setName(table.getPropertySafelyAsString("Name", ""));
								mCurrentEvent.setLocation(table.getPropertySafelyAsString(
										"Location", ""));
								mCurrentEvent.setLongitude(table.getPropertySafelyAsString(
										"Longitude", ""));
								mCurrentEvent.setLatitude(table.getPropertySafelyAsString(
										"Latitude", ""));
								mCurrentEvent.setEventDate(table.getPropertySafelyAsString(
										"TimeStampForEvent", ""));
								mCurrentEvent.setEventTime(table.getPropertySafelyAsString(
										"EventDateTime", ""));
								mCurrentEvent.setEventEndTime(table.getPropertySafelyAsString(
										"EventEnd", ""));
								mCurrentEvent.setEventStart(table.getPropertySafelyAsString(
										"EventStart", ""));
								mCurrentEvent.setDescription(table.getPropertySafelyAsString(
										"Description", ""));
								mCurrentEvent.setEventType(table.getPropertySafelyAsString(
										"EventType", ""));
								mCurrentEvent.setInterestsXML(table.getPropertySafelyAsString(
										"Interests", ""));
								mCurrentEvent.setBackgroundColor(table.getPropertySafelyAsString(
										"BackgroundColor", ""));
								mCurrentEvent.setAdURL(table.getPropertySafelyAsString("AdURL",
										""));
								mCurrentEvent.setAdPhoto(table.getPropertySafelyAsString(
										"AdPhoto", ""));
								mCurrentEvent.setAdType(table.getPropertySafelyAsString("AdType",
										""));
								mCurrentEvent.setAgeFrom(table.getPropertySafelyAsString(
										"AgeFrom", ""));
								mCurrentEvent.setAgeUpto(table.getPropertySafelyAsString(
										"AgeUpto", ""));
								mCurrentEvent.setEventImageID(table.getPropertySafelyAsString(
										"EventImageID", ""));
								mCurrentEvent.setAllowedGender(table.getPropertySafelyAsString(
										"AllowedGender", ""));
								mCurrentEvent.setCreatedByName(table.getPropertySafelyAsString(
										"CreatedByName", ""));
								// Any IsFeatureEvent value other than "0" counts as featured, and
								// a missing one counts as "0"; IsGoing is true only for exactly
								// "1".
								mCurrentEvent.setFeature((table.getPropertySafelyAsString(
										"IsFeatureEvent", "0").equals("0")) ? false : true);
								mCurrentEvent.setTotalAttending(table.getPropertySafelyAsString(
										"TotalAttending", "0"));
								mCurrentEvent.setComments(table.getPropertySafelyAsString(
										"Comments", ""));
								mCurrentEvent.setGoing((table.getPropertySafelyAsString("IsGoing",
										"0").equals("1")) ? true : false);
							}
						}
						// The menu is updated first in case it already exists; if it does not,
						// onCreateOptionsMenu calls UpdateMenu once it is built.
						UpdateMenu();
						setData();
					}
					else
					{
						Toast.makeText(ActEventDetail.this, "No event available.",
								Toast.LENGTH_LONG).show();
					}
				} else
				{
					SAHelper.showError(ActEventDetail.this, "1");
				}
				SAHelper.hideProgreess();
			} catch (Exception e)
			{
				SAHelper.hideProgreess();
				e.printStackTrace();
			}
		}
	}

	private class FeatureEventLogs extends AsyncTask<Void, Void, String>
	{
		/**
		 * Appended to "ActEventDetail|" to say which control caused the log entry; an empty string
		 * marks an automatic ad view.
		 */
		private String ControlName;

		public FeatureEventLogs(String ControlName)
		{
			this.ControlName = ControlName;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Sends the event, the user and mLocation, which may be null. No onPostExecute is
			// defined, so the reply is ignored.
			String result = WebHelper.FeatureEventLogs(ActEventDetail.this,
					mCurrentEvent.getID(), User.USERID, mLocation, "ActEventDetail|"
							+ ControlName);
			return result;
		}
	}
}

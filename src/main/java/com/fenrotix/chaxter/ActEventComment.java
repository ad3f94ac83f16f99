/*
 * Shows one event passed in as JSON, lists its comments and lets the user post a new comment.
 * onCreate decodes the "event" extra with Gson into mCurrentEvent, shows the event image and, when
 * online, starts GetEventCommentsNew. The post button starts PostCommentOnEvents. On a "true"
 * reply that task clears the input and runs GetEventCommentsNew again, so the list is fetched
 * fresh. Both tasks read mCurrentEvent and User.USERID in the background, so the event must be
 * decoded before either runs. Each task opens a progress indicator in onPreExecute and closes it
 * on every path through onPostExecute.
 */
package com.fenrotix.chaxter;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.adapter.EventCommentAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.EventComment;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class ActEventComment extends ActionBarActivity {

	private TextView	lblTitle, lblName, lblDescription, lblLocation, lblDate, lblTime, lblNoComment;
	private ImageView	ivBack, ivEvent;
	private EditText	txtComment;
	private Button		btnPost;
	private ListView	lstEventComment;

	/**
	 * Starts as an empty list bound to the first adapter. The load task replaces it with the
	 * parsed list and builds a new adapter around that list.
	 */
	private ArrayList<EventComment>	alEventComments;
	private EventCommentAdapter		mEventCommentAdapter;

	private ActionBar	mActionBar;
	/**
	 * Stays null when the intent carries no "event" extra. Both tasks call getID() on it.
	 */
	private Event		mCurrentEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comment);
		// The image loader is set up here, before ImageLoader.getInstance() displays the event
		// image below.
		SAHelper.initImageLoader(this);
		SAHelper.getUserInfo(this);
		setActionBar();

		lblName = (TextView) findViewById(R.id.lblName);
		lblDescription = (TextView) findViewById(R.id.lblDescription);
		lblLocation = (TextView) findViewById(R.id.lblLocation);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblTime = (TextView) findViewById(R.id.lblTime);
		ivEvent = (ImageView) findViewById(R.id.ivEvent);
		txtComment = (EditText) findViewById(R.id.txtComment);
		btnPost = (Button) findViewById(R.id.btnPost);
		lstEventComment = (ListView) findViewById(R.id.lstEventComment);
		lblNoComment = (TextView) findViewById(R.id.lblNoComment);

		alEventComments = new ArrayList<EventComment>();
		mEventCommentAdapter = new EventCommentAdapter(ActEventComment.this, alEventComments);

		if (getIntent().getExtras() != null) {
			String Obj = getIntent().getExtras().getString("event", null);
			if (Obj != null) {
				mCurrentEvent = new Gson().fromJson(Obj, Event.class);

				// The URL is the base URL, then the image ID, then ".png". For an ID of 42, the
				// base is followed by "42.png".
				ImageLoader.getInstance().displayImage(WebHelper.UserEventURL + mCurrentEvent.getEventImageID() + ".png", ivEvent);

				if (SAHelper.isConnectingToInternet(ActEventComment.this)) {
					alEventComments.clear();
					new GetEventCommentsNew().execute();
				} else {
					Toast.makeText(ActEventComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}

			}
		}

		btnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This checks the trimmed text, the same text that is sent.
				if (txtComment.getText().toString().trim().length() == 0) {
					Toast.makeText(ActEventComment.this, "Please enter your comment.", Toast.LENGTH_LONG).show();
				} else {
					// post comment
					if (SAHelper.isConnectingToInternet(ActEventComment.this)) {
						new PostCommentOnEvents().execute();
					} else {
						Toast.makeText(ActEventComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		// The inflated view replaces the default home icon and title, which are turned off just
		// above.
		View mCustomView = mInflater.inflate(R.layout.user_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);

		lblTitle.setText(getString(R.string.matchups));
		// This second setText overrides the first, so the title shown is "Event Comments".
		lblTitle.setText("Event Comments");
		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The custom view is attached first and then enabled for display.
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	private class GetEventCommentsNew extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			SAHelper.showProgreess(ActEventComment.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread. The last argument is a fixed label naming this screen and
			// its action.
			String result = WebHelper.GetEventCommentsNew(ActEventComment.this, User.USERID, mCurrentEvent.getID(), "ActEventComment|Load");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A blank response means no comments. A null response throws here and lands in the
				// catch, which hides the progress dialog and reports the error.
				if (!result.trim().isEmpty()) {
					// The reply is trimmed before parsing. A parsed list with zero entries shows
					// the no-comment label in place of the list.
					alEventComments = SAHelper.parseEventComment(result.trim());
					if (alEventComments.size() != 0) {
						mEventCommentAdapter = new EventCommentAdapter(ActEventComment.this, alEventComments);
						lstEventComment.setAdapter(mEventCommentAdapter);
						lblNoComment.setVisibility(View.GONE);
						lstEventComment.setVisibility(View.VISIBLE);
					} else {
						lblNoComment.setVisibility(View.VISIBLE);
						lstEventComment.setVisibility(View.GONE);
					}
					SAHelper.hideProgreess();
				} else {
					lblNoComment.setVisibility(View.VISIBLE);
					lstEventComment.setVisibility(View.GONE);
					SAHelper.hideProgreess();
				}
				SAHelper.hideProgreess();
			} catch (Exception e) {
				SAHelper.hideProgreess();
				e.printStackTrace();
				SAHelper.showError(ActEventComment.this, "1");
			}
		}
	}

	private class PostCommentOnEvents extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActEventComment.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The text is read when the task runs and is sent trimmed, matching the emptiness
			// check in the click handler.
			String result = WebHelper.PostCommentOnEvents(ActEventComment.this, mCurrentEvent.getID(), txtComment.getText().toString()
					.trim(), User.USERID, "ActEventComment|btnPost");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The reply is split on "|". A first field of "true" means success. Any other
				// first field passes the second field to showError, so a reply such as "false|X"
				// reports X.
				if (result.split("\\|")[0].equals("true")) {
					SAHelper.hideProgreess();
					// Clears the input, and shows the list before reloading because it now holds
					// at least the new comment.
					txtComment.setText("");
					lblNoComment.setVisibility(View.GONE);
					lstEventComment.setVisibility(View.VISIBLE);
					new GetEventCommentsNew().execute();
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActEventComment.this, result.split("\\|")[1]);
				}
			} else {
				SAHelper.hideProgreess();
				// A null reply reports the same code "1" as a failed load.
				SAHelper.showError(ActEventComment.this, "1");
			}
		}
	}
}

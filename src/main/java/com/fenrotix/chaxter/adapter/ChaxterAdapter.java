/*
 * Renders each Friend in the list as either a person row or an event row, picking the branch from
 * isEvent. Person rows show photo, online icon, gender with optional age, location and headline,
 * plus a chat button and a row click that open ActChat or ActUserProfile for that entry. Event
 * rows show a background colour, the college and company texts and a join toggle. Tapping the
 * toggle runs GoingNotGoingEvent, which sends the new checked state through WebHelper and then
 * either stores it on the Friend or puts the toggle back to the stored value. Every click handler
 * looks its entry up by index when it fires, not when the row was built.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.ActChat;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class ChaxterAdapter extends BaseAdapter {
	private ArrayList<Friend> alChaxter;
	private Context mContext;
	/**
	 * Screen name, sent with join requests as the tag "Screen|btnJoin".
	 */
	private String Screen;

	public ChaxterAdapter(Context mContext, String Screen) {
		super();
		this.mContext = mContext;
		this.alChaxter = new ArrayList<Friend>();
		this.Screen = Screen;
	}

	public ArrayList<Friend> getAlChaxter() {
		return alChaxter;
	}

	/**
	 * Swaps in the caller's list as is; the adapter does not notify its view here, so a redraw
	 * needs notifyDataSetChanged.
	 */
	public void setAlChaxter(ArrayList<Friend> alChaxter) {
		this.alChaxter = alChaxter;
	}

	public Friend getFriendByIndex(int index) {
		return alChaxter.get(index);
	};

	@Override
	public int getCount() {

		return alChaxter.size();
	}

	@Override
	public Object getItem(int position) {
		return alChaxter.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different Friend once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the GONE states
		// set below never carry over into another row.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.matchup_item, null);

		ImageView ivFriendUser = (ImageView) convertView.findViewById(R.id.ivFriendUser);
		ImageView ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

		TextView lblHeadLine = (TextView) convertView.findViewById(R.id.lblHeadLine);
		TextView lblGenderandAge = (TextView) convertView.findViewById(R.id.lblGenderandAge);
		TextView lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
		TextView lblLocation = (TextView) convertView.findViewById(R.id.lblLocation);
		RelativeLayout loMain = (RelativeLayout) convertView.findViewById(R.id.loMain);
		TextView btnChat = (Button) convertView.findViewById(R.id.btnChat);
		final ToggleButton btnJoin = (ToggleButton) convertView.findViewById(R.id.btnJoin);
		try {

			if (alChaxter.get(position).isEvent() == false) {
				ImageLoader.getInstance().displayImage(
						WebHelper.UserImageURL + alChaxter.get(position).getFriendImage() + ".png", ivFriendUser);

				lblUserName.setText(alChaxter.get(position).getFullname());
				String strMssg = "";
				// Gender is matched ignoring case: "MALE" becomes "Male", and any other value
				// leaves the text empty.
				if (alChaxter.get(position).getGenderName().toLowerCase().equals("male"))
					strMssg = "Male";
				else if (alChaxter.get(position).getGenderName().toLowerCase().equals("female"))
					strMssg = "Female";

				// Only the status string "3" shows the online icon; any other value shows offline.
				if (alChaxter.get(position).getOnlineStatus().equals("3")) {
					ivStatus.setImageResource(R.drawable.online);
				} else {
					ivStatus.setImageResource(R.drawable.offline);
				}

				// With gender "female" and an age of 25 this gives "Female, 25 Years"; an
				// unmatched gender gives ", 25 Years".
				if (alChaxter.get(position).isAgeVisible()) {
					strMssg = strMssg + ", " + SAHelper.getAgeFromBirthDate(alChaxter.get(position).getBirthdate())
							+ " Years";
				}

				lblGenderandAge.setText(strMssg);

				// City "Austin" with state "TX" gives "Austin, TX"; a blank state leaves just the
				// city.
				String strLoc = alChaxter.get(position).getCity().trim();

				if (!alChaxter.get(position).getState().trim().equals("")) {
					strLoc += ", " + alChaxter.get(position).getState();
				}

				if (!alChaxter.get(position).getStatusLineText().trim().equals("")) {
					lblHeadLine.setText("\"" + alChaxter.get(position).getStatusLineText().trim() + "\"");
				} else {
					lblHeadLine.setVisibility(View.GONE);
				}

				if (alChaxter.get(position).isShowLocation()) {
					lblLocation.setText(strLoc);
					lblLocation.setVisibility(View.VISIBLE);
				} else {
					lblLocation.setVisibility(View.GONE);
				}

				lblLocation.setText(strLoc);

				btnJoin.setVisibility(View.GONE);

				// Blocked friends get no chat button, so no chat can be started from their row.
				if (alChaxter.get(position).isBlock())
					btnChat.setVisibility(View.GONE);
				else
					btnChat.setVisibility(View.VISIBLE);

				btnChat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ActChat.class);
						// ActChat gets the friend id and the last chat session id under these
						// extra keys.
						intent.putExtra("participentid", alChaxter.get(position).getID());
						intent.putExtra("LastChatSessionID", alChaxter.get(position).getLastChatSessionID());
						mContext.startActivity(intent);
					}
				});

				btnJoin.setVisibility(View.GONE);

				if (alChaxter.get(position).isBlock())
					btnChat.setVisibility(View.GONE);
				else
					btnChat.setVisibility(View.VISIBLE);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ActUserProfile.class);
						intent.putExtra(SAHelper.KEYUSERID, alChaxter.get(position).getID());
						intent.putExtra("isFromProfile", false);
						mContext.startActivity(intent);
					}
				});
			} else {


				// Event rows reuse the Friend fields: name, college and company fill the name,
				// gender-and-age and location labels.
				ImageLoader.getInstance().displayImage(
						WebHelper.UserEventURL + alChaxter.get(position).getFriendImage() + ".png", ivFriendUser);
				lblUserName.setText(alChaxter.get(position).getFullname());// Short
																			// name
																			// of
																			// event
				lblGenderandAge.setText(alChaxter.get(position).getCollege());
				lblLocation.setText(alChaxter.get(position).getCompany());

				if (!alChaxter.get(position).getStatusLineText().trim().equals("")) {
					lblHeadLine.setText("\"" + alChaxter.get(position).getStatusLineText().trim() + "\"");
				} else {
					lblHeadLine.setVisibility(View.GONE);
				}

				// Color.parseColor throws on a value that is not a colour string; the catch below
				// takes it, and the toggle setup after this line is skipped for that row.
				loMain.setBackgroundColor(Color.parseColor(alChaxter.get(position).getAbusedComments()));

				btnJoin.setVisibility(View.VISIBLE);
				btnChat.setVisibility(View.GONE);

				// The toggle starts from the stored ShowOnDashboard flag, which the task later
				// uses as the value to restore on failure.
				btnJoin.setChecked(alChaxter.get(position).isShowOnDashboard());

				btnJoin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ToggleButton flips its checked state before the click listener runs, so
						// the task sends the state the user just chose.
						new GoingNotGoingEvent(position, btnJoin).execute();
					}
				});
				// Event rows get no row click, so tapping outside the toggle does nothing.
				convertView.setOnClickListener(null);
			}

		} catch (Exception e) {
			// Any exception while binding leaves the row partly filled, but it is still returned
			// and shown.
			e.printStackTrace();
		}

		return convertView;

	}

	private class Hold {

		RelativeLayout loMain;
		ImageView ivFriendUser;
		TextView lblUserName, lblGenderandAge, lblLocation, lblHeadLine;
		Button btnChat, btnJoin;
	}

	private class GoingNotGoingEvent extends AsyncTask<Void, Void, String> {
		private int position;
		private ToggleButton btnJoin;

		public GoingNotGoingEvent(int position, ToggleButton btnJoin) {
			this.position = position;
			this.btnJoin = btnJoin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the main thread; reads the toggle's checked state and the friend id for the
			// request.
			String strReturn = WebHelper.GoingNotGoingEvent(mContext, alChaxter.get(position).getID(), User.USERID,btnJoin.isChecked(), Screen+ "|" + "btnJoin");


			return strReturn;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// A reply like "true|..." counts as success and stores the new state; any
					// other first field is a failure whose second field is shown as the error.
					if (result.split("\\|")[0].equals("true")) {
						alChaxter.get(position).setShowOnDashboard(btnJoin.isChecked());

						SAHelper.hideProgreess();
					} else {
						SAHelper.hideProgreess();
						// Restores the toggle from the model before showing the error, so the
						// toggle and the stored flag agree again.
						btnJoin.setChecked(alChaxter.get(position).isShowOnDashboard());
						SAHelper.showError(mContext, result.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					// A null reply shows the error for code "1".
					SAHelper.showError(mContext, "1");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs after every outcome, including a caught exception.
			SAHelper.hideProgreess();

		}

	}

}

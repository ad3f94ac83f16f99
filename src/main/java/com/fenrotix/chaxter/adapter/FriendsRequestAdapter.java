/*
 * Lists suggested users, each with age, match count, a friend-request button and a connect toggle.
 * The button and the toggle both send a status for that user to the server through
 * WebHelper.SendFriendRequest. That call runs on a background task behind a progress dialog. The
 * adapter holds the caller's own list, not a copy, so the friend and connect flags set here are
 * visible to the caller. When the server reports a failure, the task clears the friend flag on
 * every entry with the matching ID and refreshes the rows.
 */
package com.fenrotix.chaxter.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class FriendsRequestAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Friend> alChaxters;

	public FriendsRequestAdapter(Context mContext,ArrayList<Friend> alChaxters) {
		super();
		this.mContext = mContext;
		this.alChaxters = alChaxters;
	}

	
	public ArrayList<Friend> getAlChaxters() {
		return alChaxters;
	}


	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller must refresh the list
	 * view afterwards.
	 */
	public void setAlChaxters(ArrayList<Friend> alChaxters) {
		this.alChaxters = alChaxters;
	}


	@Override
	public int getCount() {
		return alChaxters.size();
	}

	@Override
	public Object getItem(int position) {
		return alChaxters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

			// A new row is inflated on every call and convertView is ignored, so each bind starts
			// from fresh views and listeners.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_request_item, null);
			
			ImageView ivFriendUser = (ImageView) convertView.findViewById(R.id.ivFriendUser);	
			TextView lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
			TextView lblAge = (TextView) convertView.findViewById(R.id.lblAge);
			final Button btnRequest = (Button) convertView.findViewById(R.id.btnRequest);
			TextView lblMatchCount = (TextView) convertView.findViewById(R.id.lblMatchCount);
			ToggleButton togalConnect = (ToggleButton) convertView.findViewById(R.id.togalConnect);
			
				
			// The photo URL is built from the user's ID plus ".png".
			ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+alChaxters.get(position).getID()+".png", ivFriendUser);	
			
			lblUserName.setText(alChaxters.get(position).getFullname());
			
			String strAge = "";
			if(alChaxters.get(position).isGender())
			{
				strAge = "Male, ";
			}
			else
			{
				strAge = "Female, ";
			}
			// The years arrive as a string, are parsed as a float and truncated toward zero, e.g.
			// "29.8" gives 29; a non-numeric value throws out of getView, since nothing here
			// catches it.
			int totalYear = (int) Float.parseFloat(alChaxters.get(position).getTotalYears());
			strAge+= totalYear+" Years";
			
			lblAge.setText(strAge);
			lblMatchCount.setText(alChaxters.get(position).getMatches());
			 
			// The button stays disabled once the user is marked a friend, so the same request is
			// not offered twice.
			if(alChaxters.get(position).isFriend())
			{
				btnRequest.setEnabled(false);
			}
			else
			{
				btnRequest.setEnabled(true);
			}
			
			
			// The state is restored before the listener is attached, so binding a row does not
			// itself send a request.
			togalConnect.setChecked(alChaxters.get(position).isConnect());
			
			
			togalConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					alChaxters.get(position).setConnect(isChecked);
					// When checked the status sent is "Disconnected", and when unchecked it is
					// "Friend"; the model flag is updated before the request goes out.
					new SendFriendRequest().execute(alChaxters.get(position).getID(),isChecked?"Disconnected":"Friend");
				}
			});
			
			btnRequest.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// With a connection the button is disabled and the friend flag is set before
					// the server answers, so the row stays disabled on rebind while the request is
					// pending.
					if(SAHelper.isConnectingToInternet(mContext))
					{
						btnRequest.setEnabled(false);
						alChaxters.get(position).setFriend(true);
						new SendFriendRequest().execute(alChaxters.get(position).getID(), "Friend");
					}
					else
					{
						btnRequest.setEnabled(true);
						Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				}
			});
			
		
			
		
		return convertView;
	}

	
	/**
	 * Takes two parameters in this order: the target user ID, then the status string.
	 */
	private class SendFriendRequest extends AsyncTask<String, Void, String> {//params: user id, status
		ProgressDialog pd;
		String friendID;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(mContext,"Sending Request","Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stored so that onPostExecute can find the rows for this user.
			friendID = params[0];
			String result = WebHelper.SendFriendRequest(mContext, params[0], params[1], "ActSignUpInvite|btnRequest");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The reply is read as fields split on "|", and success means the first field is
			// "true", e.g. "false|5" fails and passes "5" to showError, while a null reply passes
			// "1".
			boolean success = (result != null && result.split("\\|")[0].equals("true")?true:false);
			
			pd.dismiss();
			// On a failure the row's request button is offered again, with the error.
			if (!success) {
				for (Friend mFriend : alChaxters) {
					if (mFriend.getID().equals(friendID))
						mFriend.setFriend(false);
				}
				notifyDataSetChanged();
				SAHelper.showError(mContext, result == null ? "1" : result.split("\\|")[1]);
			}

			super.onPostExecute(result);
		}

	}
	class Hold
	{
		ImageView ivFriendUser;	
		TextView lblUserName;
		TextView lblAge;
		Button btnRequest;
		TextView lblMatchCount;
		ToggleButton togalConnect;
	}


}

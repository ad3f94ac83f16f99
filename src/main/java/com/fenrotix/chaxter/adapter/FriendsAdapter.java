/*
 * Binds a list of friends to rows that show a photo, name, gender with optional age, optional
 * location, a presence icon and a chat button. The chat button opens ActChat for that friend. The
 * adapter keeps two lists. alAllFriends holds every friend given to the constructor, and alFriends
 * holds the subset now shown, which filter rebuilds from alAllFriends by a case-insensitive name
 * match before refreshing the list. Rows reuse their child views through a Hold object stored as
 * the row's tag.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.ActChat;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Locale;

public class FriendsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Friend> alFriends;
	
	private ArrayList<Friend> alAllFriends;
	/**
	 * Both lists are new ArrayLists, so later adds or removes on the caller's list do not change
	 * what is shown or searched; the Friend objects themselves are shared.
	 */
	public FriendsAdapter(Context mContext,ArrayList<Friend> alFriends) {
		super();
		this.mContext = mContext;
		this.alFriends = new ArrayList<Friend>();
		alAllFriends=new ArrayList<Friend>();
		this.alFriends.addAll(alFriends);
		alAllFriends.addAll(alFriends);
	}
	
	/**
	 * Indexes the filtered list, so a position from the list view maps to the friend shown there,
	 * not to constructor order.
	 */
	public Friend getFriendByIndex(int index){
		return alFriends.get(index);
	}
	@Override
	public int getCount() {
		return alFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return alFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hold hold;
		// A row is inflated only when the list view has none to recycle; the Hold saves the
		// findViewById lookups for later binds of recycled rows.
		if(convertView==null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item, null);
			hold=new Hold();
			
			hold.ivFriendUser = (ImageView) convertView.findViewById(R.id.ivFriendUser);
			hold.ivOnlineStatus = (ImageView)convertView.findViewById(R.id.ivOnlineStatus);
			hold.lblGenderandAge = (TextView) convertView.findViewById(R.id.lblGenderandAge);
			hold.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
			hold.lblLocation = (TextView) convertView.findViewById(R.id.lblLocation);
			hold.btnChat = (Button) convertView.findViewById(R.id.btnChat);
			convertView.setTag(hold);
			
			
		}
		else
		{
			hold = (Hold) convertView.getTag();
		}
		
		
		// Any exception while binding is printed and the row is returned as far as it got bound.
		try {
			ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+alFriends.get(position).getFriendImage()+".png", hold.ivFriendUser);
			hold.lblUserName.setText(alFriends.get(position).getFullname());
			
			// For example, a male friend with a visible age whose birth date gives 30 shows "Male,
			// 30 Years"; with age hidden it shows just "Male".
			String genderAge = "";
			if(alFriends.get(position).isGender())
			{
				genderAge = "Male";
			}
			else
			{
				genderAge = "Female";
			}
			if(alFriends.get(position).isAgeVisible())
			{
				genderAge+=", "+SAHelper.getAgeFromBirthDate(alFriends.get(position).getBirthdate())+" Years";
			}
			
			hold.lblGenderandAge.setText(genderAge);
			
			// The city is trimmed and the state is appended only when it is not blank after
			// trimming, e.g. city "Springfield" and state "IL" give "Springfield, IL".
			String location = alFriends.get(position).getCity().trim();
			if(!alFriends.get(position).getState().trim().equals(""))
			{
				location += ", "+alFriends.get(position).getState();
			}
			// Status "3" sets the online icon and any other value sets offline; the chain further
			// down then overrides this for codes 1 to 4, so any other code keeps offline.
			if(alFriends.get(position).getOnlineStatus().equals("3"))
				hold.ivOnlineStatus.setImageResource(R.drawable.online);
			
			else
				hold.ivOnlineStatus.setImageResource(R.drawable.offline);
			
			
			// GONE rather than INVISIBLE, so a hidden location takes no space in the row.
			if(alFriends.get(position).isShowLocation())
			{
				hold.lblLocation.setText(location);
				hold.lblLocation.setVisibility(View.VISIBLE);
			}
			else
			{
				hold.lblLocation.setVisibility(View.GONE);
			}
			
			if(alFriends.get(position).getOnlineStatus().equals("1"))
				hold.ivOnlineStatus.setImageResource(R.drawable.offline);
			
			else if(alFriends.get(position).getOnlineStatus().equals("2"))
				hold.ivOnlineStatus.setImageResource(R.drawable.invisible);
			
			else if(alFriends.get(position).getOnlineStatus().equals("3"))
				hold.ivOnlineStatus.setImageResource(R.drawable.online);
			
			else if(alFriends.get(position).getOnlineStatus().equals("4"))
				hold.ivOnlineStatus.setImageResource(R.drawable.busy);
			
			if(User.USERID.equals(alFriends.get(position).getID()))
			{
				hold.btnChat.setVisibility(View.GONE);
			}
			else
			{
				hold.btnChat.setVisibility(View.VISIBLE);
			}
			
			// The listener is set on every bind so a recycled button refers to the current
			// position; it reads alFriends when clicked, so it uses whatever list the last filter
			// produced.
			hold.btnChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ActChat receives the friend's last chat session ID and ID under these two
					// extra keys.
					Intent intent=new Intent(mContext,
							ActChat.class);
					intent.putExtra(
							"LastChatSessionID",
							alFriends.get(
									position)
									.getLastChatSessionID());
					intent.putExtra(
							"participentid",
							alFriends.get(
									position)
									.getID());

					mContext.startActivity(intent);
				}
			});
			
			// This runs after the own-ID check and sets visibility again, so the button is hidden
			// for a blocked friend or for the user's own entry.
			if(alFriends.get(position).isBlock() || User.USERID.equals(alFriends.get(position).getID()))
				hold.btnChat.setVisibility(View.GONE);
			else
				hold.btnChat.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private class Hold {
		ImageView ivFriendUser,ivOnlineStatus;
		TextView lblUserName;
		TextView lblGenderandAge;
		TextView lblLocation;
		Button btnChat;
	}

	/**
	 * An empty query restores every friend; otherwise a friend is kept when the lowercased full
	 * name contains the lowercased query, e.g. "an" keeps both "Daniel" and "ANNA".
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		
		alFriends.clear();
		if (charText.length() == 0) {
			alFriends.addAll(alAllFriends);
		} 
		else
		{
			for (Friend wp : alAllFriends) 
			{
				if (wp.getFullname().toLowerCase(Locale.getDefault()).contains(charText.toLowerCase())) 
				{
					alFriends.add(wp);
				}
			}
		}
		// Tells the list view to rebind rows from the rebuilt alFriends.
		notifyDataSetChanged();
	}
	
	
}

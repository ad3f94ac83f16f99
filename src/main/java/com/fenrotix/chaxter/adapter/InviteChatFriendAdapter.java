/*
 * Lists friends by name, with a phone number on a second line when one is set, for choosing who to
 * invite to a chat. It keeps a full list and a filtered list that filter rebuilds by a
 * case-insensitive name match. getSelectedFriend reads back each shown Friend's selected flag.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;

import java.util.ArrayList;
import java.util.Locale;

public class InviteChatFriendAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Friend> alFriends;
	
	private ArrayList<Friend> alAllFriends;
	public InviteChatFriendAdapter(Context mContext,ArrayList<Friend> alFriends) {
		super();
		this.mContext = mContext;
		this.alFriends = new ArrayList<Friend>();
		alAllFriends=new ArrayList<Friend>();
		this.alFriends.addAll(alFriends);
		alAllFriends.addAll(alFriends);
	}

	public ArrayList<Friend> getAlFriends() {
		return alFriends;
	}
	/**
	 * Replaces the contents of both lists and does not call notifyDataSetChanged, so any current
	 * filter is dropped and the caller must refresh the list view.
	 */
	public void setAlFriends(ArrayList<Friend> alFriends) {
		this.alFriends.clear();
		this.alAllFriends.clear();
		this.alFriends.addAll(alFriends);
		alAllFriends.addAll(alFriends);
	}
	
	/**
	 * Scans only the filtered list, so a selected friend hidden by the current filter is left out.
	 */
	public ArrayList<Friend> getSelectedFriend()
	{
		ArrayList<Friend> temp = new ArrayList<Friend>();
		for(int i=0;i<alFriends.size();i++)
		{
			if(alFriends.get(i).isSelected())
				temp.add(alFriends.get(i));
		}
		return temp;
	}
	@Override
	public int getCount() {
		return alFriends.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the Friend; use getAlFriends to reach the
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hold hold;
		if(convertView==null)
		{
			hold = new Hold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_chat_item, null);
			hold.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);	
			
			convertView.setTag(hold);
		}
		else
		{
			hold = (Hold) convertView.getTag();
		}
		
		// Name and phone are each trimmed and joined by a newline, so the number shows on its own
		// line under the name.
		if(alFriends.get(position).getPhoneNo()!=null)
		{
			hold.lblUserName.setText(alFriends.get(position).getFullname().trim()+"\n"+alFriends.get(position).getPhoneNo().trim());

		}
		else
			hold.lblUserName.setText(alFriends.get(position).getFullname().trim());

		return convertView;
	}
	
	private class Hold {
		TextView lblUserName;
	}
	
	/**
	 * An empty query restores everyone; otherwise a friend is kept when the lowercased full name
	 * contains the lowercased query, and the list view is refreshed.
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
		notifyDataSetChanged();
	}
}

/*
 * Backs a checkable friend list for picking friends to tag, and turns the picks into XML, a comma
 * list or a short display label. Two lists hold the same Friend objects: alAllFriends is the full
 * set, and alFriends is the subset on screen, which filter rebuilds from the full set by name. Row
 * checkboxes and row clicks set the selected flag on the shown friend and on every full-list
 * friend with the same ID. The output methods all read the full list, so they see picks made while
 * a filter is active.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Locale;

public class TagFriendsAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Rows currently displayed; getCount and getView index into this list, so a position refers to
	 * the filtered view.
	 */
	private ArrayList<Friend> alFriends;
	/**
	 * Every friend passed in, never narrowed by filter; it is the source for filtering and for all
	 * tag output.
	 */
	private ArrayList<Friend> alAllFriends;
	public TagFriendsAdapter(Context context, ArrayList<Friend> alUserFriends)
	{
		mContext = context;
		alFriends=new ArrayList<Friend>();
		alAllFriends=new ArrayList<Friend>();
		// Each list is a separate ArrayList filled from the caller's list, so later changes to the
		// caller's list do not reach the adapter, but the Friend objects themselves are shared.
		alFriends.addAll(alUserFriends);		
		alAllFriends.addAll(alUserFriends);
	}
	public String getTagXml(){
		// Wraps each selected ID as <f><i>ID</i></f> inside <fr>: selected IDs 4 and 9 give
		// <fr><f><i>4</i></f><f><i>9</i></f></fr>, and no selection gives <fr></fr>.
		String TagXml="<fr>";
		for(int iCont=0;iCont<alAllFriends.size();iCont++){
			if(alAllFriends.get(iCont).isSelected())
				TagXml+="<f><i>"+alAllFriends.get(iCont).getID()+"</i></f>";
		}
		TagXml+="</fr>";
		return TagXml;
	}
	public int getTotalSelected(){
		int iSel=0;
		for(int iCont=0;iCont<alAllFriends.size();iCont++)
		{
			if(alAllFriends.get(iCont).isSelected())
				iSel++;
		}
		// Returns the number of selected friends minus two, so five selected gives 3.
		return iSel-2;
	}
	public String getDisplayTagFriend(){
		String tagstring="";
		int iCont=0;
		int iTagged=0;
		for(iCont=0;iCont<alAllFriends.size();iCont++)
		{
			// Only the first two selected friends in full-list order are added, each as @name
			// followed by a comma; the loop still runs to the end of the list.
			if(iTagged<2)
			{
				if(alAllFriends.get(iCont).isSelected())
				{
					iTagged++;
					tagstring+="@"+alAllFriends.get(iCont).getFullname()+",";
				}
			}
		}
		if(!tagstring.isEmpty())
		{
			// The trailing comma is dropped only when exactly one friend was added: one pick gives
			// @X, and two give @X,@Y, with the final comma kept.
			if(iTagged==1)
				tagstring=tagstring.substring(0,tagstring.length()-1);
		}
		return tagstring;
	}
	public String getTagCommaseperated(){
		String TagXml="";
		for(int iCont=0;iCont<alAllFriends.size();iCont++)
		{
			if(alAllFriends.get(iCont).isSelected())
				TagXml+=alAllFriends.get(iCont).getID()+",";
		}		
		return TagXml;
	}
	public ArrayList<Friend> getAlFriends() {
		// Returns the full, unfiltered list itself rather than a copy, so changes made to it
		// change the adapter's source for filtering and output.
		return alAllFriends;
	}

	public void setAlFriends(ArrayList<Friend> alUserFriends) {
		// Refilling both lists drops any active filter; notifyDataSetChanged is not called here.
		alFriends.clear();
		alAllFriends.clear();
		alFriends.addAll(alUserFriends);		
		alAllFriends.addAll(alUserFriends);
	}

	@Override
	public int getCount() {
		return alFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.tag_friend_item, null);
		ImageView ivFriendUser = (ImageView) view.findViewById(R.id.ivFriendUser);		
		TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
		final CheckBox chkTagFriend = (CheckBox) view.findViewById(R.id.chkTagFriend);
		// The current time is appended as a query parameter, so each call builds a different URL
		// for the same image.
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+alFriends.get(position).getFriendImage()+".png?"+System.currentTimeMillis(), ivFriendUser);
		lblUserName.setText(alFriends.get(position).getFullname());
		// The checkbox state is set before the listener below is attached, so this setChecked does
		// not fire it.
		if(alFriends.get(position).isSelected())
		{
			chkTagFriend.setChecked(true);
			alFriends.get(position).setSelected(true);
		}
		else
		{
			alFriends.get(position).setSelected(false);
			chkTagFriend.setChecked(false);
		}
		chkTagFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {												
				alFriends.get(position).setSelected(isChecked);
				// Also updates the full-list entry by ID, so the pick survives a later filter
				// change.
				setSlectedInalAllFriends(alFriends.get(position).getID(), isChecked);
				chkTagFriend.setChecked(isChecked);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// Tapping the row toggles the flag; setChecked on the checkbox also fires the
				// change listener above, which writes the same value again.
				if(alFriends.get(position).isSelected()){					
					alFriends.get(position).setSelected(false);
					setSlectedInalAllFriends(alFriends.get(position).getID(), false);
					chkTagFriend.setChecked(false);
				}
				else{
					chkTagFriend.setChecked(true);
					setSlectedInalAllFriends(alFriends.get(position).getID(), true);
					alFriends.get(position).setSelected(true);
				}					
			}
		});
	
		return view;
	}
	private class Hold {
		ImageView ivFriendUser;
		TextView lblUserName;
		CheckBox chkTagFriend;
	}
	private void setSlectedInalAllFriends(String ID,boolean isSelected){
		for(int iCont=0;iCont<alAllFriends.size();iCont++){
			// The ID must not be null, because equals is called on it; every full-list entry with
			// a matching ID is updated.
			if(ID.equals(alAllFriends.get(iCont).getID())){
				alAllFriends.get(iCont).setSelected(isSelected);
			}
		}
	}
	public void filter(String charText) {
        // Matching is a case-insensitive substring test on the full name in the default locale; an
        // empty query restores the whole list.
        charText = charText.toLowerCase(Locale.getDefault());
        alFriends.clear();
        if (charText.length() == 0) {
            alFriends.addAll(alAllFriends);            
        } 
        else
        {
            for (Friend friend : alAllFriends) 
            {
                if (friend.getFullname().toLowerCase(Locale.getDefault()).contains(charText.toLowerCase())) 
                {
                	alFriends.add(friend);
                }
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Shows friends for SMS invites, each row with a check box that sets the Friend's selected flag.
 * The list is the caller's own, not a copy, so selections made here are visible to the caller.
 * getTagXml and getTagCommaseperated turn the IDs of the selected friends into strings. Rows are
 * reused through a Hold kept in each view's tag.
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

import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Friend;

import java.util.ArrayList;

public class InviteFriendSmsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Friend> alFriends;

	public InviteFriendSmsAdapter(Context context, ArrayList<Friend> alfriend) {
		super();
		this.mContext = context;
		// The caller's list is stored as is, and setAlFriends swaps it without triggering a
		// redraw.
		this.alFriends = alfriend;
	}

	/**
	 * Selected IDs 5 and 9 give "<fr><f><i>5</i></f><f><i>9</i></f></fr>"; with none selected the
	 * result is "<fr></fr>".
	 */
	public String getTagXml() {
		String TagXml = "<fr>";
		for (int i = 0; i < alFriends.size(); i++) {
			if (alFriends.get(i).isSelected()) {
				TagXml = TagXml + "<f>" + "<i>" + alFriends.get(i).getID()
						+ "</i>" + "</f>";
			}
		}
		TagXml += "</fr>";
		return TagXml;
	}

	/**
	 * Every ID is followed by a comma, so IDs 5 and 9 give "5,9,"; with none selected the result
	 * is the empty string.
	 */
	public String getTagCommaseperated() {
		String TagXml = "";
		for (int i = 0; i < alFriends.size(); i++) {
			if (alFriends.get(i).isSelected()) {
				TagXml = TagXml + alFriends.get(i).getID() + ",";
			}
		}
		return TagXml;
	}

	public ArrayList<Friend> getAlFriends() {
		return alFriends;
	}

	public void setAlFriends(ArrayList<Friend> alFriends) {
		this.alFriends = alFriends;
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

	/**
	 * Caches the row's child views so a reused row skips findViewById.
	 */
	private class Hold {
		ImageView ivFriendUser;
		TextView lblUserName;
		CheckBox chkTagFriend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hold hold;
		// A row is inflated only when no reused view is passed in; otherwise its holder comes back
		// from the tag.
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.invite_sms_friend_item, null);
			hold.ivFriendUser = (ImageView) convertView
					.findViewById(R.id.ivFriendUser);
			hold.lblUserName = (TextView) convertView
					.findViewById(R.id.lblUserName);
			hold.chkTagFriend = (CheckBox) convertView
					.findViewById(R.id.chkTagFriend);

			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}

		// The picture is always hidden in this list.
		hold.ivFriendUser.setVisibility(View.GONE);
		// A null name or phone is shown as the text "null", because string concatenation turns
		// null into that text.
		hold.lblUserName.setText(alFriends.get(position).getFullname() + " - "
				+ alFriends.get(position).getPhoneNo());
		// Detach the recycled row's listener so it does not update the previous item
		hold.chkTagFriend.setOnCheckedChangeListener(null);
		// Both branches write back the flag's current value; only the check box state actually
		// changes here.
		if (alFriends.get(position).isSelected()) {
			hold.chkTagFriend.setChecked(true);
			alFriends.get(position).setSelected(true);
		} else {
			alFriends.get(position).setSelected(false);
			hold.chkTagFriend.setChecked(false);
		}
		// The listener is replaced on each bind, so it always updates the Friend at this call's
		// position.
		hold.chkTagFriend
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						alFriends.get(position).setSelected(isChecked);
						hold.chkTagFriend.setChecked(isChecked);
					}
				});

		// The click listener is also replaced on each bind and toggles the flag and the box
		// together.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alFriends.get(position).isSelected()) {
					alFriends.get(position).setSelected(false);
					hold.chkTagFriend.setChecked(false);
				} else {
					hold.chkTagFriend.setChecked(true);
					alFriends.get(position).setSelected(true);
				}

			}
		});
		return convertView;
	}
}

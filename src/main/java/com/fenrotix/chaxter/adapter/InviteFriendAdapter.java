/*
 * Shows a list of friends to invite, each row with a check box that marks its Friend as selected.
 * Two lists hold the same Friend objects: alAllFriends keeps every friend given and alFriends
 * keeps the rows now shown. filter rebuilds alFriends from alAllFriends, so selection flags stay
 * on the shared objects across filtering. getSelectedFriend reads only the shown rows, and the
 * constructor sets up the image loader that getView uses for user pictures.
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
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Locale;

public class InviteFriendAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * alFriends is the shown subset and alAllFriends the master list; filter empties and refills
	 * only alFriends.
	 */
	private ArrayList<Friend> alFriends, alAllFriends;

	public InviteFriendAdapter(Context context, ArrayList<Friend> alfriend) {
		super();
		this.mContext = context;
		// Both lists are new, so the clear() in filter never empties the caller's list; only the
		// Friend references are shared.
		this.alFriends = new ArrayList<Friend>();
		this.alAllFriends = new ArrayList<Friend>();
		this.alFriends.addAll(alfriend);
		this.alAllFriends.addAll(alfriend);
		SAHelper.initImageLoader(context);
	}

	public ArrayList<Friend> getAlFriends() {
		return alFriends;
	}

	/**
	 * Appends to both lists rather than replacing them, and triggers no redraw.
	 */
	public void setAlFriends(ArrayList<Friend> alFriends) {
		this.alFriends.addAll(alFriends);
		this.alAllFriends.addAll(alFriends);
	}

	/**
	 * Only shown rows are checked, so a friend selected and then hidden by filter is left out of
	 * the result.
	 */
	public ArrayList<Friend> getSelectedFriend() {
		ArrayList<Friend> temp = new ArrayList<Friend>();
		for (int i = 0; i < alFriends.size(); i++) {
			if (alFriends.get(i).isSelected()) {
				temp.add(alFriends.get(i));
			}
		}
		return temp;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so every row gets
		// fresh listeners bound to its own position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.contact_invite_item, null);
		ImageView ivFriendUser = (ImageView) view
				.findViewById(R.id.ivFriendUser);
		TextView lblUserName = (TextView) view.findViewById(R.id.lblUserName);
		final CheckBox chkTagFriend = (CheckBox) view
				.findViewById(R.id.chkTagFriend);

		if (alFriends.get(position).getFriendImage() != null
				&& ivFriendUser != null)
			ImageLoader.getInstance().displayImage(
					WebHelper.UserImageURL
							+ alFriends.get(position).getFriendImage() + ".png",
					ivFriendUser);
		// With both name and phone the label shows the trimmed name above the trimmed number;
		// otherwise it shows the name, or the phone if the name is null.
		if (alFriends.get(position).getPhoneNo() != null
				&& alFriends.get(position).getFullname() != null
				&& lblUserName != null) {
			lblUserName.setText(alFriends.get(position).getFullname().trim()
					+ "\n" + alFriends.get(position).getPhoneNo().trim());
		} else {
			lblUserName
					.setText(alFriends.get(position).getFullname() == null ? alFriends
							.get(position).getPhoneNo() : alFriends
							.get(position).getFullname());
		}

		// The state is set before the listener is attached, so this initial setChecked does not
		// run the new listener.
		chkTagFriend.setChecked(alFriends.get(position).isSelected());
		chkTagFriend
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						alFriends.get(position).setSelected(isChecked);
						chkTagFriend.setChecked(isChecked);
					}
				});

		// Tapping anywhere on the row flips the Friend's flag and the box; the box's listener then
		// writes the same value to the flag again.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alFriends.get(position).isSelected()) {
					alFriends.get(position).setSelected(false);
					chkTagFriend.setChecked(false);
				} else {
					chkTagFriend.setChecked(true);
					alFriends.get(position).setSelected(true);
				}
			}
		});

		return view;
	}

	// Filters the shown friends by full name
	public void filter(String charText) {
		// charText must not be null. For example "Jo" becomes "jo" and matches both "John" and
		// "Majora".
		charText = charText.toLowerCase(Locale.getDefault());
		alFriends.clear();
		// Empty text restores every friend, including any null entries or friends without a full
		// name that the search below skips.
		if (charText.length() == 0) {
			alFriends.addAll(alAllFriends);
		} else {
			for (Friend x : alAllFriends) {
				if (x != null && x.getFullname() != null
						&& x.getFullname()
								.toLowerCase(Locale.getDefault())
								.contains(charText.toLowerCase())) {
					alFriends.add(x);
				}
			}
		}
		notifyDataSetChanged();
	}

}

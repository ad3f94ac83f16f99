/*
 * Lists users who liked an item, showing each user's picture and full name. The list is the
 * caller's, kept by reference. Rows are reused through a Hold kept in the view's tag, and pictures
 * load through the shared ImageLoader instance.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class LikeUserListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LikeUsers> alLikeUsers;

	public LikeUserListAdapter(Context context, ArrayList<LikeUsers> alLikeUsers) {
		super();
		this.mContext = context;
		// The list is stored as is, so later changes by the caller show up after the next redraw;
		// setAlLikeUsers swaps it without triggering one.
		this.alLikeUsers = alLikeUsers;
	}

	public ArrayList<LikeUsers> getAlLikeUsers() {
		return alLikeUsers;
	}

	public void setAlLikeUsers(ArrayList<LikeUsers> alLikeUsers) {
		this.alLikeUsers = alLikeUsers;
	}

	@Override
	public int getCount() {
		return alLikeUsers.size();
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
	 * Caches the picture and name views of a row so a reused row skips findViewById.
	 */
	private class Hold {
		ImageView ivFriendUser;
		TextView lblUserName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Hold hold;
		// A layout is inflated only when no reused view is passed in.
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.like_user_item, null);
			hold.ivFriendUser = (ImageView) convertView
					.findViewById(R.id.ivFriendUser);
			hold.lblUserName = (TextView) convertView
					.findViewById(R.id.lblUserName);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}

		// The URL is the base plus the image id with no extension added, unlike the ".png" URLs in
		// the other adapters.
		ImageLoader.getInstance().displayImage(
				WebHelper.UserImageURL + alLikeUsers.get(position).getImageid(),
				hold.ivFriendUser);
		hold.lblUserName.setText(alLikeUsers.get(position).getFullname());

		return convertView;
	}
}

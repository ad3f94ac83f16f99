/*
 * Shows a list of event comments as list rows, each with the commenter's picture, name and comment
 * text. The list view asks for the count and for each row; getView reuses recycled rows through a
 * Hold stored in the view's tag. Tapping a picture opens the user profile screen.
 * setAlEventComments only swaps the list reference.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.ActEventComment;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.EventComment;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class EventCommentAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<EventComment> alEventComments;
	

	/**
	 * The context must be an ActEventComment, because the picture click handler casts it to that
	 * type to start the profile screen.
	 */
	public EventCommentAdapter(Context mContext2,ArrayList<EventComment> alEventComments) {
		super();
		this.mContext = mContext2;
		this.alEventComments = alEventComments;
	}

	public ArrayList<EventComment> getAlEventComments() {
		return alEventComments;
	}

	public void setAlEventComments(ArrayList<EventComment> alEventComments) {
		this.alEventComments = alEventComments;
	}

	@Override
	public int getCount() {
		return alEventComments.size();
	}

	@Override
	public Object getItem(int position) {
		return alEventComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		Hold mHold;
		// A row is only inflated when there is no recycled view; its child views are found once
		// and cached in the tag.
		if (convertView == null) {
			
			mHold = new Hold();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.event_comment_item, null);
			mHold.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
			mHold.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
			mHold.lblComment = (TextView) convertView.findViewById(R.id.lblComment);
			
			convertView.setTag(mHold);
		}else {
			mHold = (Hold) convertView.getTag();
		}
		
		// The URL is the base plus the image id plus ".png", so id 42 gives UserImageURL +
		// "42.png".
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+alEventComments.get(position).getUserImageID()+".png", mHold.ivUser);
		
		// A new listener is set on every bind, so a recycled row uses this row's position, not its
		// old one.
		mHold.ivUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActUserProfile.class);
				intent.putExtra(SAHelper.KEYUSERID, alEventComments.get(position).getID());
				intent.putExtra("isFromProfile", false);
				((ActEventComment)mContext).startActivity(intent);
			}

		});
		
		mHold.lblUserName.setText(alEventComments.get(position).getCreatedBy());
		mHold.lblComment.setText(alEventComments.get(position).getComment());
		
		return convertView;
	}

	/**
	 * Holds one row's child views so a reused row does not look them up again.
	 */
	private class Hold {

		ImageView ivUser;
		TextView lblUserName,lblComment;

	}

}

/*
 * Draws a custom bubble for event markers on a Google map. Each Event is looked up by marker id in
 * the map passed to the constructor. One inflated view and its cached labels are shared by every
 * marker and refilled on each call. The event picture loads asynchronously; when it arrives,
 * getInfoContents is called with mRefreshingInfoWindow set, so showInfoWindow redraws the bubble
 * while getInfoWindow returns the filled view without refilling it.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MapInfoWindow implements GoogleMap.InfoWindowAdapter {

	private Context mContext;
	private TextView lblEventName;
	private TextView lblAttandingCount;
	private TextView lblMessage;
	/**
	 * Keys are the ids returned by Marker.getId for the markers that show events.
	 */
	private HashMap<String, Event> hashMrkerInfo;
	private RelativeLayout loAttanding;

	private ArrayList<Interest> alInterests;

	public MapInfoWindow(Context context,
			HashMap<String, Event> hashMrkerInfo) {
	
		this.mContext = context;
		this.hashMrkerInfo = hashMrkerInfo;
	}
	/**
	 * The single bubble view reused for all markers; it is inflated on first use.
	 */
	View view;
	@Override
	public View getInfoContents(Marker marker) {
		// Calling showInfoWindow again on a marker whose window is open makes the map ask for the
		// window again, which redraws it with the loaded image.
		if (marker != null && marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
		return null;
	}
	  /**
	   * Set to true only while the image callback forces a redraw.
	   */
	  private boolean mRefreshingInfoWindow;
	@Override
	public View getInfoWindow(final Marker marker) {
		
		try{

		// During a forced redraw the view is returned as already filled, so the redraw does not
		// start another image load and another redraw.
		if(!mRefreshingInfoWindow){
		try {
			if(view==null)
			view = LayoutInflater.from(mContext).inflate(R.layout.event_bullble, null);
			
			// A marker id with no Event gives null, and the next call on it throws into the catch
			// below, so the view keeps its previous contents.
			Event mEvent = hashMrkerInfo.get(marker.getId());

			final ImageView ivEvent = (ImageView) view.findViewById(R.id.ivEvent);

			if (lblEventName == null)
				lblEventName = (TextView) view.findViewById(R.id.lblEventName);
			if (lblMessage == null)
				lblMessage = (TextView) view.findViewById(R.id.lblMessage);

			if (lblAttandingCount == null)
				lblAttandingCount = (TextView) view
						.findViewById(R.id.lblAttandingCount);
			lblAttandingCount.setText(mEvent.getTotalAttending());

			lblMessage.setText(mEvent.getLocation() + "\nTime:"
					+ mEvent.getStartMMDD() + " " + mEvent.getEventTime() + " - "
					+ mEvent.getEndMMDD() + " " + mEvent.getEventEndTime());

			RelativeLayout loInterestParent = (RelativeLayout) view
					.findViewById(R.id.loInterestParent);
			// Holds one icon per interest; it is cleared and refilled below because the view is
			// reused.
			final LinearLayout loInterest = (LinearLayout) view.findViewById(R.id.loInterest);

			ImageLoader.getInstance().displayImage(
					WebHelper.UserEventURL + mEvent.getEventImageID() + ".png",
					ivEvent,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {
							// Refresh the shown info window once the image has loaded
							ivEvent.setImageBitmap(bitmap);
							mRefreshingInfoWindow = true;
							getInfoContents(marker);
							mRefreshingInfoWindow = false;
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

					});
			// The name is URI-decoded, so for example "%20" is shown as a space.
			lblEventName.setText(Uri.decode(mEvent.getName()));

			// Event interests
			if (!mEvent.getInterestsXML().equals("")) {
				loInterestParent.setVisibility(View.VISIBLE);
				alInterests = SAHelper.parseInterest(mEvent.getInterestsXML());
				loInterest.removeAllViews();
				for (int i = 0; i < alInterests.size(); i++) {
					// This local view shadows the shared bubble field and holds only one interest
					// icon.
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.activityfeed_interest, null);
					ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
					ImageLoader.getInstance().displayImage(
							WebHelper.UserInterestURL
									+ alInterests.get(i).getID() + ".png", iv);
					loInterest.addView(view);
				}
			} else {
				loInterestParent.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}	
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}
}

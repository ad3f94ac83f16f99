/*
 * Supplies a list view with Item values that mix section headers (SectionItem) and events (Event),
 * inflating a header row or an event row for each position. Event rows show image, decoded name,
 * location and time range, the attendee count and up to six interest icons; tapping a row with
 * interests opens ActEventDetail with the Event as JSON. Tapping the attendee area starts
 * GetEventAttendees, which pages through attendees using the shared pageIndex and pageSize fields,
 * appends them to alLikeUsers and then calls showLikeListDialog. That dialog is built once, and
 * its load-more listener runs the task again for the next page. Whether lstlikeUsers is non-null
 * decides whether the task refreshes the dialog's list.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenrotix.chaxter.ActEventDetail;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.Item;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.SectionItem;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class EventAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Item> alEvents;
	/**
	 * Overwritten by each event row that has interests, so it only holds the last bound row's
	 * interests.
	 */
	private ArrayList<Interest> alInterests;
	
	private Dialog dlglikeUserList;
	private View view = null;
	private LoadMoreListView lstlikeUsers;
	private ArrayList<LikeUsers> alLikeUsers;
	private LikeUserListAdapter mLikeUserListAdapter;
	private Button btnClose = null;
	private TextView lblTitle = null;
	private ImageView ivClose = null;
	/**
	 * pageIndex starts at 1 and grows by pageSize after each non-null page: 1, then 11, then 21.
	 * Both fields are shared by all rows.
	 */
	private int pageIndex = 1, pageSize = 10;
	private String Screen;
	
	private ImageLoaderConfiguration config;
	private DisplayImageOptions defaultOptions;
	
	public EventAdapter(Context context,ArrayList<Item> events, String Screen)
	{
		this.alEvents=events;
		this.mContext=context;
		this.alLikeUsers=new ArrayList<LikeUsers>();
		this.Screen =Screen;
		
		// Interest icons use these options: corners rounded with radius 100, stretched to fit, a
		// fallback image on failure, and caching in memory and on disc.
		defaultOptions = new DisplayImageOptions.Builder()
				 .showImageOnFail(R.drawable.noimage)
				 .displayer(new RoundedBitmapDisplayer(100))
				 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			
			// The disc cache is capped at 100 * 1024 * 1024 bytes, which is 100 MB.
			config = new ImageLoaderConfiguration.Builder(mContext)
				 .defaultDisplayImageOptions(defaultOptions)
				 .memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
	}
	
	public ArrayList<Item> getAlEvents() {
		return alEvents;
	}

	public void setAlEvents(ArrayList<Item> alEvents) {
		this.alEvents = alEvents;
	}



	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return alEvents.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the Item; callers read alEvents for the data.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Header rows clear their click and long-click handlers so they cannot be selected; only
		// the title is filled in.
		if(alEvents.get(position).isSection()){
	           LayoutInflater inflater = LayoutInflater.from(mContext);
	           convertView = inflater.inflate(R.layout.event_section_item, null);
	           convertView.setOnClickListener(null);
	           convertView.setOnLongClickListener(null);
	           convertView.setLongClickable(false);
			   
	           final TextView sectionView = (TextView) convertView.findViewById(R.id.lblSection);
	           sectionView.setText(((SectionItem)alEvents.get(position)).getTitle());
		       }else{
		    	   
		       LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.event_item, null);
				
				// Only featured events get a custom background. A colour string that does not
				// parse is caught here, and the rest of the row is still built.
				if(((Event)alEvents.get(position)).isFeature()){
					try {
				 RelativeLayout loMain = (RelativeLayout)convertView.findViewById(R.id.loMain);
				 loMain.setBackgroundColor(Color.parseColor(((Event)alEvents.get(position)).getBackgroundColor()));
					}catch (Exception e) {
					e.printStackTrace();
				}
				 
				}
				
				ImageView ivEvent =(ImageView)convertView.findViewById(R.id.ivEvent);
				Log.i("Event image",WebHelper.UserEventURL+((Event)alEvents.get(position)).getEventImageID()+".png");
				// The image URL is the event base URL plus the image id plus ".png", the same
				// string logged above.
				ImageLoader.getInstance().displayImage(WebHelper.UserEventURL+((Event)alEvents.get(position)).getEventImageID()+".png", ivEvent);
				TextView lblEventName =(TextView)convertView.findViewById(R.id.lblEventName);
				TextView lblMessage =(TextView)convertView.findViewById(R.id.lblMessage );
				//Start time and end time
				lblMessage.setText(((Event)alEvents.get(position)).getLocation()+"\nTime:"+ ((Event)alEvents.get(position)).getStartMMDD()+" "+((Event)alEvents.get(position)).getEventTime()+" - "
				+((Event)alEvents.get(position)).getEndMMDD()+" "+((Event)alEvents.get(position)).getEventEndTime());
				
				RelativeLayout loAttanding =(RelativeLayout)convertView.findViewById(R.id.loAttanding);
				TextView lblAttandingCount =(TextView)convertView.findViewById(R.id.lblAttandingCount);
				lblAttandingCount.setText(((Event)alEvents.get(position)).getTotalAttending());
			    // Uri.decode turns a percent-encoded name such as "Open%20Day" into "Open Day".
			    lblEventName.setText(Uri.decode(((Event)alEvents.get(position)).getName()));
				RelativeLayout loInterestParent =(RelativeLayout)convertView.findViewById(R.id.loInterestParent);
				LinearLayout loInterest =(LinearLayout)convertView.findViewById(R.id.loInterest);
								
				loAttanding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Each tap starts again from the first page and drops any attendees left
						// over from an earlier event before the fetch.
						pageIndex=1;
						pageSize=10;
						alLikeUsers.clear();
						new GetEventAttendees(position).execute();
					}
				});
				
				
				// An empty interests string hides the whole interest strip.
				if(!((Event)alEvents.get(position)).getInterestsXML().equals("")){
					alInterests=SAHelper.parseInterest(((Event)alEvents.get(position)).getInterestsXML());
					loInterest.removeAllViews();
					
					for(int i=0; i<alInterests.size(); i++){
						// Only the first six interests get icons; the rest are parsed but not
						// shown.
						if(i<6){
						View view  = LayoutInflater.from(mContext).inflate(R.layout.activityfeed_interest, null);
						ImageView iv  = (ImageView) view.findViewById(R.id.ivImage);
						// The shared loader is given this adapter's config before each icon is
						// requested.
						ImageLoader.getInstance().init(config);
						ImageLoader.getInstance().displayImage(WebHelper.UserInterestURL+alInterests.get(i).getID()+".png", iv);
						loInterest.addView(view);
						}
					}
					// Only rows with interests get this listener, so rows without them do not open
					// the detail screen.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(mContext, ActEventDetail.class);
							Event mEvent=(Event)alEvents.get(position);
							// The Event is passed as a Gson JSON string under the "event" key.
							String abc= new Gson().toJson(mEvent);
					        intent.putExtra("event", abc );
							mContext.startActivity(intent);
						}
					});
				}else{
					loInterestParent.setVisibility(View.GONE);
				}

		    	   
		       }
		 return convertView;
		 }
	
	
	private class Hold
	{
		
	}
	
	/**
	 * Fetches one page of attendees for the event at the given position and shows them in the
	 * dialog; reads and advances the adapter's shared paging fields.
	 */
	private class GetEventAttendees extends AsyncTask<Void, Void, SoapObject>{

		int position;
		
		public GetEventAttendees(int i) {
			super();
			this.position = i;
		}

		@Override
		protected void onPreExecute() {
			// Opens a blocking progress dialog that every branch of onPostExecute closes.
			SAHelper.showProgreess(mContext, "Loading","Please wait...");
			super.onPreExecute();
		}
		
		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject mSoapObject = null;
			
			mSoapObject=WebHelper.GetEventAttendees(User.USERID, pageIndex, pageSize, ((Event)alEvents.get(position)).getID(),Screen+"|"+"loAttanding");
			// The page index only moves on when a reply arrives, so a failed call repeats the same
			// page next time.
			if(mSoapObject!=null)
				pageIndex=pageIndex+pageSize;
			return mSoapObject;
		}
		
		@Override
		protected void onPostExecute(SoapObject result) {
			
			super.onPostExecute(result);
			SoapObject so = null;
			if (result != null) {

				// The reply is read as property 0, then that object's property 1, then its
				// property 0, whose children are the attendee records.
				so = (SoapObject) result.getProperty(0);
				if (so != null) {
					SoapObject soSoap = (SoapObject) ((SoapObject) so.getProperty(1)).getProperty(0);


					for (int i = 0; i < soSoap.getPropertyCount(); i++) {
				SoapObject child = (SoapObject) soSoap.getProperty(i);
				Log.i("" + i, child.toString());
				if (child instanceof SoapObject) {

								LikeUsers mLikeUsers = new LikeUsers();
								mLikeUsers.setFullname(child.getPropertySafelyAsString("CreatedByName", ""));
								// A missing field becomes an empty string, so a missing image id
								// still gives ".png".
								mLikeUsers.setImageid(child.getPropertySafelyAsString("ImageID", "") + ".png");
								mLikeUsers.setUserID(child.getPropertySafelyAsString("UserID", ""));
								
								alLikeUsers.add(mLikeUsers);

							}
						}
						// The dialog list is refreshed only while it is live; btnClose sets
						// lstlikeUsers to null.
						if (lstlikeUsers != null) {
							lstlikeUsers.onLoadMoreComplete();
							mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
							mLikeUserListAdapter.notifyDataSetChanged();
						}

						// The dialog opens only when some attendee has been collected, counting
						// earlier pages too.
						if (alLikeUsers.size() > 0) {
							showLikeListDialog(position);
						}

			SAHelper.hideProgreess();
					// Returns early so the "no one going" toast below is shown only when property
					// 0 is null.
					return;
			}
					// A reply without attendee data still refreshes the list and dialog with the
					// attendees collected so far.
					if (lstlikeUsers != null) {
						lstlikeUsers.onLoadMoreComplete();
						mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
						mLikeUserListAdapter.notifyDataSetChanged();
					}
					
					
					if (alLikeUsers.size() > 0) {
						showLikeListDialog(position);
					}
					
			SAHelper.hideProgreess();
			Toast.makeText(mContext, "No one going yet. Be the first!",Toast.LENGTH_LONG).show();
			} else {
				// A null reply, such as a failed call, shows the error for code "1" and leaves the
				// list unchanged.
				SAHelper.hideProgreess();
				SAHelper.showError(mContext, "1");
			}
			
		}
	}

	/**
	 * The dialog is built once and reused. Later calls refresh the title, the list and the
	 * load-more and close handlers.
	 */
	protected void showLikeListDialog(final int position) {

		// Views, adapter and window layout are set up only on the first call; later calls reuse
		// them.
		if (dlglikeUserList == null) {
			dlglikeUserList = new Dialog(mContext);
			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The dialog cannot be closed with the back key, only with ivClose or btnClose.
			dlglikeUserList.setCancelable(false);

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_like_user_list, null);

			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lblTitle = (TextView) view.findViewById(R.id.title);

			btnClose = (Button) view.findViewById(R.id.btnClose);
			lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);

			mLikeUserListAdapter = new LikeUserListAdapter(mContext, alLikeUsers);
			lstlikeUsers.setAdapter(mLikeUserListAdapter);

			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Looked up again on each call, since btnClose sets the field to null and the task tests
		// it to decide whether to refresh.
		lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);

			// Loading more uses the position of the row that most recently opened the dialog.
			lstlikeUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// Asks for the next page only when there is a connection; otherwise it shows a
					// toast and fetches nothing.
					if (SAHelper.isConnectingToInternet(mContext)) {
						new GetEventAttendees(position).execute();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				}
			});

			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike btnClose, this leaves lstlikeUsers set, so a task that finishes later
					// still refreshes the hidden list.
					dlglikeUserList.cancel();
				}
			});

		lblTitle.setText("Attendees");
		// Points the list adapter at the current alLikeUsers so the dialog shows every page
		// gathered so far.
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				// lstlikeUsers is cleared here and assigned again when the dialog is next shown.
				lstlikeUsers = null;
			}
		});

		// Showing an already visible dialog just keeps it on screen, so repeated pages do not
		// stack dialogs.
		dlglikeUserList.show();
	}
}

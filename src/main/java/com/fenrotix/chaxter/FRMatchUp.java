/*
 * Shows a paged list of other users matched by interests or distance, with featured events mixed
 * in, below a header that carries the user's photo, headline and match count. A search starts from
 * onCreateView, and again after the filter screen returns. When both device GPS and the account
 * setting are on and a location is found, UpdateMyGPSLocation sends it and then starts a distance
 * search; otherwise an interest search starts directly. Each successful page of
 * GetChaxtersBasedOnInterestsAndNearBy appends to alChaxter and then chains
 * GetTopOneFeatureEvents, which inserts events into the same list. All three tasks share the
 * fragment's filter fields and paging state, and the action bar badge follows the BaseApp observer
 * value.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.adapter.ChaxterAdapter;
import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

/**
 * Registers as an Observer of the BaseApp observable, so badge counts pushed there reach update().
 */
public class FRMatchUp extends Fragment implements Observer 
{
	private LoadMoreListView lstMatchupChaxter;

	private ChaxterAdapter mChaxterAdapter;
	/**
	 * Backing list shared by both search tasks, holding user rows and event rows together; the
	 * adapter is handed this same list after each change. AsyncTask runs onPreExecute and
	 * onPostExecute on the main thread, and that is where the tasks read and write it.
	 */
	private ArrayList<Friend> alChaxter;

	/**
	 * True when the next list request starts a fresh search. That request shows the progress
	 * dialog and clears the flag, so load-more pages run without a dialog.
	 */
	private boolean isFirst;
	private View headerView;

	private ImageView ivUser,ivNotification;
	private TextView lblChaxterCount,lblHeadLine,lblTitle;
	private int PageIndex = 1;
	private int PageSize  = 10;
	/**
	 * Filter values start empty and are set only from the filter screen's result. They are passed
	 * unchanged to the web calls.
	 */
	private String GenderName="";
	private String FromAge="";
	private String SearchName="";
	private String UptoAge="";
	private String FromRadious="";
	private String UptoRadious="";
	/**
	 * Either "Interest" or "Distance" here; distance is chosen only after the server accepts a new
	 * GPS location.
	 */
	private String SearchCriteria="";
	private String SelectedInterestXML= "";
	private ActionBar actionBar;
	private BadgeView badgeCount;
	private BaseApp myBase;
	/**
	 * Set from the two '|' separated parts of SAHelper.getCurrentLocation's result before
	 * UpdateMyGPSLocation runs, which reads them off the main thread.
	 */
	private String LastKnownLatitude;
	private String LastKnownLongitude;
	/**
	 * Reused for each event row built in GetTopOneFeatureEvents, so only the last event parsed
	 * remains here.
	 */
	private Friend mChaxterAsEvent;
	/**
	 * Index in alChaxter where the next featured event is inserted; it is reset to 5 for each
	 * fresh search.
	 */
	private int EventPosition=5; 
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.matchup, container, false);
		setHasOptionsMenu(true);

		SAHelper.getUserInfo(getActivity());
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header_headline, null);

		lstMatchupChaxter=(LoadMoreListView)v.findViewById(R.id.lstMatchupChaxter);
		lstMatchupChaxter.addHeaderView(headerView);

		myBase = (BaseApp) getActivity().getApplication();
		myBase.getObserver().addObserver(this);
		// The matching removal is in onDestroyView.

		ivUser = (ImageView)headerView.findViewById(R.id.ivUser);
		mChaxterAdapter=new ChaxterAdapter(getActivity(),"FRMatchUp");
		lstMatchupChaxter.setAdapter(mChaxterAdapter);
		alChaxter=new ArrayList<Friend>();
		lblChaxterCount=(TextView)headerView.findViewById(R.id.lblChaxterCount);
		lblHeadLine    = (TextView)headerView.findViewById(R.id.lblHeadLine);

		setActionBar();

		// Each load-more event starts a new search task. That task requests the block at the
		// current PageIndex with the current filters and SearchCriteria.
		lstMatchupChaxter.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				if (SAHelper.isConnectingToInternet(getActivity()))
					new GetChaxtersBasedOnInterestsAndNearBy().execute();
				else
					Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
			}
		});

		// The photo URL is the base image URL, then the user's image id, then a .png suffix.
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL + User.getInstance().getUserImage() + ".png", ivUser);

		lstMatchupChaxter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		lblHeadLine.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(getActivity(),ActUpdateHeadLine.class);
				getActivity().startActivity(intent);
			}
		});
		
		// Resets paging and event placement before the first load, so a recreated view starts
		// again from row 1.
		isFirst=true;
		PageIndex=1;
		EventPosition=5;
		// A location search needs both the device GPS and the account setting on. With no location
		// found it falls back to an interest search. With a location, the list is cleared and the
		// location is sent first, and the search starts only from UpdateMyGPSLocation's result.
		if (SAHelper.isGPSEnable(getActivity()) && User.getInstance().isGPSEnable())
		{
			String result = SAHelper.getCurrentLocation(getActivity());
			if (result==null)
			{
				SearchCriteria = "Interest";
				new GetChaxtersBasedOnInterestsAndNearBy().execute();
			}
			else
			{
				LastKnownLatitude  = result.split("\\|")[0];
				LastKnownLongitude = result.split("\\|")[1];
				alChaxter.clear();
				new UpdateMyGPSLocation().execute();
			}
		}
		else
		{
			// Without GPS, the interest search runs only when connected; otherwise only a toast is
			// shown and the list stays as it was.
			if (SAHelper.isConnectingToInternet(getActivity()))
			{
				SearchCriteria="Interest";
				alChaxter.clear();
				new GetChaxtersBasedOnInterestsAndNearBy().execute();
			}
			else
				Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
		}

		return v;
	}

	/**
	 * True when the list has no child views yet or its first visible child sits flush with the top
	 * edge.
	 */
	private boolean listIsAtTop()   
	{
		return lstMatchupChaxter.getChildCount() == 0 || lstMatchupChaxter.getChildAt(0).getTop() == 0; 
	}

	/**
	 * Requires the host activity to be a MainTab, because the support action bar is taken from it
	 * by cast. The badge starts from MainTab.TotalFriendBulletInEvent, where "0" hides it; later
	 * values arrive through update().
	 */
	public void setActionBar()
	{
		actionBar = ((MainTab) getActivity()).getSupportActionBar(); 
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);

		ivNotification   = (ImageView)mCustomView.findViewById(R.id.ivNotification);
		badgeCount       = (BadgeView)mCustomView.findViewById(R.id.badge1);
		if (!MainTab.TotalFriendBulletInEvent.equals("0"))
		{
			badgeCount.setText(MainTab.TotalFriendBulletInEvent);
			badgeCount.show();
		}
		else
			badgeCount.hide();

		ivNotification.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Hides the badge before opening the notification screen. It shows again only when
				// update() or another setActionBar call sets a nonzero value.
				badgeCount.hide();
				Intent intent = new Intent(getActivity(),ActNotifications.class);
				getActivity().startActivity(intent);
			}
		});

		lblTitle = (TextView)mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.network));

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Runs each time the fragment starts, so the headline shows User's status text at that moment,
	 * wrapped in quotes; null and empty both show the prompt.
	 */
	public void onStart()
	{
		if (User.getInstance().getStatusLineText()!= null)
		{
			if (User.getInstance().getStatusLineText().equals(""))
				lblHeadLine.setText("\"Update Headline – Click Here\""); 
			else
				lblHeadLine.setText("\"" + User.getInstance().getStatusLineText() + "\"");
		}
		else
			lblHeadLine.setText("\"Update Headline – Click Here\"");
		super.onStart();	
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.mnu_filter, menu);
	}

	/**
	 * Search and headline open their activities directly. The filter is started from the fragment
	 * with request code 101, so its result comes back to onActivityResult here; super's return
	 * value is passed through.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch(item.getItemId())
		{
		case R.id.search:
			intent = new Intent(getActivity(),ActSearch.class);
			getActivity().startActivity(intent);
			break;

		case R.id.update_headline:
			intent = new Intent(getActivity(),ActUpdateHeadLine.class);
			getActivity().startActivity(intent);
			break; 

		case R.id.filter_option:
			intent = new Intent(getActivity(),ActFilter.class);
			startActivityForResult(intent, 101);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only an OK result with non-null data does anything. Filter values are read only for request
	 * 101 with extras, but the reload below runs for any OK result that carries data.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode==Activity.RESULT_OK && data!=null)
		{
			if (data.getExtras() != null) 
			{
				switch (requestCode) 
				{
				case 101:
					// A missing gender defaults to 2, which clears the gender filter. Values other
					// than 0, 1 or 2 leave the previous GenderName in place.
					int gender = data.getExtras().getInt(SAHelper.KEY_Gender,2);
					switch (gender) 
					{
					case 0:
						GenderName="Male";
						break;

					case 1:
						GenderName="Female";
						break;

					case 2:
						GenderName="";
						break;
					}
					// Each missing extra becomes an empty string. The list and adapter are emptied
					// at once, so old matches are not shown under the new filters.
					SearchName   = data.getExtras().getString(SAHelper.KEY_Name,"");
					FromAge      = data.getExtras().getString(SAHelper.KEY_FromAge,"");
					UptoAge      = data.getExtras().getString(SAHelper.KEY_UptoAge,"");
					FromRadious  = data.getExtras().getString(SAHelper.KEY_FromRadious,"");
					UptoRadious  = data.getExtras().getString(SAHelper.KEY_UptoRadious,"");
					SelectedInterestXML = data.getExtras().getString(SAHelper.KEY_Interest,"");
					alChaxter.clear();
					mChaxterAdapter.notifyDataSetChanged();
					PageIndex=1;
					isFirst=true;
					SearchCriteria="Interest";
					break;
				}
			}

			// Same start sequence as onCreateView: reset paging and event placement, then choose a
			// location or interest search.
			isFirst=true;
			PageIndex=1;
			EventPosition=5;
			if (SAHelper.isGPSEnable(getActivity()) && User.getInstance().isGPSEnable())
			{
				String result = SAHelper.getCurrentLocation(getActivity());
				if (result==null)
				{
					SearchCriteria = "Interest";
					new GetChaxtersBasedOnInterestsAndNearBy().execute();
				}
				else
				{
					LastKnownLatitude  = result.split("\\|")[0];
					LastKnownLongitude = result.split("\\|")[1];
					alChaxter.clear();
					new UpdateMyGPSLocation().execute();
				}
			}
			else
			{
				if (SAHelper.isConnectingToInternet(getActivity()))
				{
					SearchCriteria="Interest";
					alChaxter.clear();
					new GetChaxtersBasedOnInterestsAndNearBy().execute();
				}
				else
					Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet),Toast.LENGTH_LONG).show();
			}
		}		
	}



	private class GetChaxtersBasedOnInterestsAndNearBy extends AsyncTask<Void, Void, SoapObject>
	{
		/**
		 * Row index this request asks for. It is captured before PageIndex moves on, so a failed
		 * reply can restore it.
		 */
		private int RequestIndex;

		@Override
		protected void onPreExecute() 
		{
			if (isFirst) 
			{
				SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
				isFirst = false;
			}
			// PageIndex moves forward by PageSize when every request starts, so it is the starting
			// row rather than a page number. Starting from 1 with size 10, the requests use 1, 11,
			// 21 and so on. It changes before the results are parsed; a null reply sets it back,
			// so the next load-more asks for the failed block again.
			RequestIndex = PageIndex;
			PageIndex = PageIndex +  PageSize; 
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) 
		{

			// Runs off the main thread and reads the fragment's filter fields as they are at that
			// time.
			final SoapObject result = WebHelper.GetChaxtersBasedOnInterestsAndNearBy(User.USERID,
					SearchName,SelectedInterestXML,RequestIndex,PageSize,GenderName,FromAge,UptoAge,
					SearchCriteria,
					FromRadious,UptoRadious,"FRMatchUp");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result)
		{
			try 
			{
				if (result!=null)
				{
					// The reply is read as nested SoapObjects: property 0 is the root, its
					// property 1 the data set, and that set's property 0 the table list. Every
					// entry but the last is a user row; the last carries RowCount, which is why
					// the loop stops one short of the count.
					SoapObject root=(SoapObject) result.getProperty(0);
					if(root!=null)
					{

						//1 Get Table Tag from Diffgram 
						SoapObject NewDataSet=(SoapObject) root.getProperty(1);

						//2 Get Table0 from NewDataSet
						NewDataSet = (SoapObject) NewDataSet.getProperty(0);
						SoapObject table;
						for (int i = 0; i < NewDataSet.getPropertyCount()-1; i++) 
						{
							table=(SoapObject) NewDataSet.getProperty(i);
							Log.i(i+"",table.toString());
							if(table instanceof SoapObject)
							{
								Friend mFriend = new Friend();
								mFriend.setID(table.getPropertySafelyAsString("ID",""));
								mFriend.setFullname(table.getPropertySafelyAsString("Fullname",""));
								mFriend.setScreenName(table.getPropertySafelyAsString("ScreenName",""));
								mFriend.setGenderName(table.getPropertySafelyAsString("GenderName",""));
								mFriend.setCity(table.getPropertySafelyAsString("City",""));
								mFriend.setState(table.getPropertySafelyAsString("State",""));
								mFriend.setCountry(table.getPropertySafelyAsString("Country",""));
								mFriend.setCollege(table.getPropertySafelyAsString("College",""));
								mFriend.setJobTitle(table.getPropertySafelyAsString("JobTitle",""));
								mFriend.setCompany(table.getPropertySafelyAsString("Company",""));
								mFriend.setAccountStatus(table.getPropertySafelyAsString("AccountStatus","0"));
								mFriend.setOnlineStatus(table.getPropertySafelyAsString("OnlineStatus","0"));
								mFriend.setStatusLineText(table.getPropertySafelyAsString("StatusLineText",""));
								mFriend.setGamePoints(table.getPropertySafelyAsString("GamePoints","0"));  
								mFriend.setFriendImage(table.getPropertySafelyAsString("UserImageID",""));
								// Visibility and permission flags are true only for the exact text
								// "true"; a missing field gets the empty default and so gives
								// false.
								mFriend.setFirstNameVisible(table.getPropertySafelyAsString("IsFirstNameVisible","").equals("true"));
								mFriend.setLastNameVisible(table.getPropertySafelyAsString("IsLastNameVisible","").equals("true"));
								mFriend.setCityVisible(table.getPropertySafelyAsString("IsCityVisible","").equals("true"));
								mFriend.setStateVisible(table.getPropertySafelyAsString("IsStateVisible","").equals("true"));
								mFriend.setCountryVisible(table.getPropertySafelyAsString("IsCountryVisible","").equals("true"));
								mFriend.setCollegeVisible(table.getPropertySafelyAsString("IsCollegeVisible","").equals("true"));
								mFriend.setJobTitleVisible(table.getPropertySafelyAsString("IsJobTitleVisible","").equals("true"));
								mFriend.setCompanyVisible(table.getPropertySafelyAsString("IsCompanyVisible","").equals("true"));
								mFriend.setEmailVisible(table.getPropertySafelyAsString("IsEmailVisible","").equals("true"));
								mFriend.setAllowMessagesFromFriendsOnly(table.getPropertySafelyAsString("AllowMessagesFromFriendsOnly","").equals("true"));
								mFriend.setAllowChatFromFriendsOnly(table.getPropertySafelyAsString("AllowChatFromFriendsOnly","").equals("true"));
								// Gender is lowercased before comparing, so "True" also counts.
								mFriend.setGender(table.getPropertySafelyAsString("Gender","").toLowerCase().equals("true"));
								mFriend.setGenderVisible(table.getPropertySafelyAsString("IsGenderVisible","").equals("true"));
								// Keeps the part before 'T', so "1990-05-01T00:00:00" becomes
								// "1990-05-01"; a value with no 'T' is kept whole.
								mFriend.setBirthdate(table.getPropertySafelyAsString("Birthdate","").split("T")[0]);
								mFriend.setBirthDateVisible(table.getPropertySafelyAsString("IsBirthDateVisible","").equals("true"));
								mFriend.setBlock(table.getPropertySafelyAsString("IsBlock","").equals("1"));
								// Dashboard, removed-profile and report flags are set only for the
								// text "1".
								mFriend.setShowOnDashboard(table.getPropertySafelyAsString("IsShowOnDashboard","").equals("1"));
								mFriend.setRemovedProfile(table.getPropertySafelyAsString("IsRemovedProfile","").equals("1"));
								mFriend.setMyReportAbuseStatus(table.getPropertySafelyAsString("MyReportAbuseStatus","").equals("1"));
								mFriend.setAgeVisible(table.getPropertySafelyAsString("IsAgeVisible","").equals("true"));
								mFriend.setShowLocation(table.getPropertySafelyAsString("IsShowLocation","").equals("true"));
								mFriend.setBlock(!table.getPropertySafelyAsString("IsBlock","0").equals("0"));
								mFriend.setLastChatSessionID(table.getPropertySafelyAsString("LastChatSessionID",""));
								alChaxter.add(mFriend);
							}
						}

						table=(SoapObject) NewDataSet.getProperty(NewDataSet.getPropertyCount()-1);
						Log.i("Raw Count",table.toString());
						// RowCount is shown as given, as text, in the header; if it is absent the
						// label shows an empty string.
						String RawCount = table.getPropertySafelyAsString("RowCount","");  
						lblChaxterCount.setText(RawCount);
						// The adapter receives the whole list again, the load-more state is
						// completed, and events are requested, so a featured-event fetch follows
						// every successful page.
						mChaxterAdapter.setAlChaxter(alChaxter);
						mChaxterAdapter.notifyDataSetChanged();
						lstMatchupChaxter.onLoadMoreComplete();
						SAHelper.hideProgreess();
						new GetTopOneFeatureEvents().execute();
					}
					else  
					{
						// A reply without a root means no rows for this block. The count shows 0
						// only when nothing was loaded before, and PageIndex is not restored here,
						// so it stays advanced.
						if (alChaxter.size()==0)
							lblChaxterCount.setText("0");
						mChaxterAdapter.setAlChaxter(alChaxter);
						mChaxterAdapter.notifyDataSetChanged();
						lstMatchupChaxter.onLoadMoreComplete();
						SAHelper.hideProgreess();
						Toast.makeText(getActivity(), "No more Chaxters.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					PageIndex = RequestIndex;
					lstMatchupChaxter.onLoadMoreComplete();
					SAHelper.hideProgreess();
					SAHelper.showError(getActivity(),"1");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// On a parse failure, rows added before the failure stay in alChaxter and are
				// shown, and PageIndex stays advanced.
				mChaxterAdapter.setAlChaxter(alChaxter);
				mChaxterAdapter.notifyDataSetChanged();
				lstMatchupChaxter.onLoadMoreComplete();
				SAHelper.showError(getActivity(),"1");
			}

			// Called once more after every branch, so the dialog is also closed on the exception
			// path.
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	/**
	 * Each event id in alChaxter is followed by a comma: ids 7 and 9 give "7,9,", and a list
	 * without events gives an empty string.
	 */
	public String getFeatureEventidCommaSeperated()
	{
		String featureeventIds="";
		for (int i = 0; i < alChaxter.size(); i++) 
		{
			if(alChaxter.get(i).isEvent())
				featureeventIds = featureeventIds + alChaxter.get(i).getID()+",";
		}

		return  featureeventIds; 
	}

	private class GetTopOneFeatureEvents extends AsyncTask<Void, Void, SoapObject>
	{
		private String FeatureEventIds;

		@Override
		protected void onPreExecute() 
		{
			// Shows the progress dialog on every run, including after load-more pages.
			SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
			FeatureEventIds = getFeatureEventidCommaSeperated();
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) 
		{
			// This always asks for the first 10 results. It passes the ids of events already in
			// the list, gathered from alChaxter on the main thread in onPreExecute.
			final SoapObject result = WebHelper.GetTopOneFeatureEvents(User.USERID,"",1,10,
					FromRadious,UptoRadious,SelectedInterestXML,FeatureEventIds,"FrEventList");

			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) 
		{
			super.onPostExecute(result);

			try 
			{
				if (result!=null)
				{
					SoapObject root=(SoapObject) result.getProperty(0);
					if(root!=null)
					{
						Log.i("response",root.toString());

						//1 Get Table Tag from Diffgram 
						SoapObject NewDataSet=(SoapObject) root.getProperty(1);

						//2 Get Table0 from NewDataSet
						NewDataSet = (SoapObject) NewDataSet.getProperty(0);
						SoapObject table;
						// Unlike the user search, every entry here is an event row; there is no
						// trailing count entry.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) 
						{
							table=(SoapObject) NewDataSet.getProperty(i);
							Log.i(i+"",table.toString());
							if(table instanceof SoapObject)
							{
								if(table instanceof SoapObject)
								{
									mChaxterAsEvent = new Friend();
									// Events reuse Friend fields. College holds the location,
									// company the start and end joined by '-', status text the
									// description, abused comments the background color, and the
									// dashboard flag whether the user is going.
									mChaxterAsEvent.setEvent(true);
									mChaxterAsEvent.setID(table.getPropertySafelyAsString("EventID",""));
									mChaxterAsEvent.setFullname(table.getPropertySafelyAsString("Name",""));
									String location = table.getPropertySafelyAsString("Location","");
									mChaxterAsEvent.setCollege(location);
									mChaxterAsEvent.setCompany(table.getPropertySafelyAsString("EventDateTime","")  +"-"+ table.getPropertySafelyAsString("EventEnd",""));
									mChaxterAsEvent.setFriendImage(table.getPropertySafelyAsString("EventImageID",""));
									mChaxterAsEvent.setStatusLineText(table.getPropertySafelyAsString("Description",""));  
									
									mChaxterAsEvent.setAbusedComments(table.getPropertySafelyAsString("BackgroundColor","")); 
									
									mChaxterAsEvent.setShowOnDashboard(table.getPropertySafelyAsString("IsGoing","").equals("1"));
									
									// Places events among users. With EventPosition 5 and 10 rows,
									// the first event goes in at index 5 and EventPosition becomes
									// 11. A second event then finds 11 rows, which is not more
									// than 11, so it is appended at the end and EventPosition
									// stays unchanged.
									if (alChaxter.size()>EventPosition) 
									{
										alChaxter.add(EventPosition, mChaxterAsEvent);
										EventPosition+=6; 
									}
									else
										alChaxter.add(mChaxterAsEvent);
								}	
							}
						}
						
						mChaxterAdapter.setAlChaxter(alChaxter);
						mChaxterAdapter.notifyDataSetChanged();
						lstMatchupChaxter.onLoadMoreComplete();
						SAHelper.hideProgreess();
					}
					else
					{
						SAHelper.hideProgreess();
					}
				}
				else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(getActivity(),"1");
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Closes the dialog again, so the exception path also ends it.
			SAHelper.hideProgreess();
		}
	}

	private class UpdateMyGPSLocation extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			SAHelper.showProgreess(getActivity(), "Updating", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) 
		{

			final String result = WebHelper.UpdateMyGPSLocation(getActivity(),User.USERID,LastKnownLatitude,LastKnownLongitude,"FRMatchUp");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The search starts only when the server accepted the location. It runs after the
			// dialog is closed and outside the try block.
			boolean startSearch = false;
			try 
			{

				if (result!=null)
				{
					// The reply is split on '|'. A first part of "true" means the location was
					// accepted; otherwise the second part is passed to showError.
					if(result.split("\\|")[0].equals("true"))
					{
						SearchCriteria = "Distance";
						startSearch = true;
						SAHelper.hideProgreess();
					}
					else
					{
						SAHelper.hideProgreess();
						SAHelper.showError(getActivity(),result.split("\\|")[1]);		
					}
				}
				else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(getActivity(),"1");
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			SAHelper.hideProgreess();
			if (startSearch)
				new GetChaxtersBasedOnInterestsAndNearBy().execute();

			super.onPostExecute(result);
		}
	}


	@Override
	public void onDestroyView()
	{
		// Detaches before the views are destroyed, so values pushed through BaseApp no longer
		// reach this fragment's badge.
		myBase.getObserver().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// badgeCount is set only in setActionBar, which onCreateView calls after registering this
		// observer, so it can still be null here. The value "0" hides the badge; any other text is
		// shown on it.
		if (myBase.getObserver().getValue()!=null && badgeCount!=null) 
		{
			if (!myBase.getObserver().getValue().equals("0")) 
			{
				badgeCount.setText(myBase.getObserver().getValue());
				badgeCount.show();
			}
			else
				badgeCount.hide();
		}
	}
}

/*
 * Runs the events screen: it shows either a map fragment or a list fragment in R.id.Container,
 * picked by two toggle buttons, and puts a custom action bar with a notification badge on top.
 * While its view exists it is registered with the application's shared observable, so update() can
 * refresh the badge count. Each onStart fetches the user's profile over SOAP in a background task
 * and copies the fields into the User singleton. Menu items open other activities. Results for
 * request codes 201 and 202 carry extras that become the arguments of a new map or list fragment,
 * chosen by the map toggle's current state.
 */
package com.fenrotix.chaxter;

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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

public class FrEvent extends Fragment implements Observer
{

	/**
	 * The two toggles act as one two-way switch: checking one unchecks the other, and the checked
	 * one is disabled so a tap cannot clear it.
	 */
	private ToggleButton togalMap, togalList;
	private ActionBar actionBar;
	private TextView lblTitle;
	private ImageView ivNotification;
	private BadgeView badgeCount;
	private FrEventList mFrEventList;
	private FrEventMap frMap;
    private boolean isFirst;
	private BaseApp myBase;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Runs before the layout is inflated. It casts the host activity to MainTab, so this
		// fragment only works inside that activity. It also enables the options menu.
		setActionBar();
		myBase=(BaseApp)getActivity().getApplication();
		// Paired with deleteObserver in onDestroyView. Until then, badge changes arrive through
		// update().
		myBase.getObserver().addObserver(this);
		SAHelper.initImageLoader(getActivity());
		SAHelper.getUserInfo(getActivity());
		final View v = inflater.inflate(R.layout.event, null);
		togalMap = (ToggleButton) v.findViewById(R.id.togalMap);
		togalList = (ToggleButton) v.findViewById(R.id.togalList);

		// The "islistview" argument picks the starting view, and a missing key counts as false, so
		// the map is shown. With no arguments at all, both toggles keep their layout states.
		if(getArguments()!=null)
		{
			togalList.setChecked(getArguments().getBoolean("islistview", false));
			togalMap.setChecked(!getArguments().getBoolean("islistview", false));
		}
		
		// If the map toggle is not checked, including when neither toggle is checked, the list
		// branch runs.
		if (togalMap.isChecked())
		{
			try
			{
                this.togalMap.setEnabled(false);
                this.togalList.setEnabled(true);
				frMap = new FrEventMap();
				frMap.setArguments(getArguments());
				getFragmentManager().beginTransaction().replace(R.id.Container, frMap).addToBackStack(null).commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
                this.togalMap.setEnabled(true);
                this.togalList.setEnabled(false);
				mFrEventList = new FrEventList();
                if(mFrEventList.getArguments() != null){
                    mFrEventList.getArguments().clear();
                }
				mFrEventList.setArguments(getArguments());
				getFragmentManager().beginTransaction().replace(R.id.Container, mFrEventList).addToBackStack(null).commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
        
        // The listeners are attached only after the initial setChecked calls, so those calls do
        // not start extra fragment transactions.
        this.togalMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Setting the other toggle fires its listener with isChecked false. That listener
                // acts only when its own button is checked, so the callback goes one level deep
                // and does not loop.
                togalList.setChecked(!isChecked);
                if (togalMap.isChecked())
                {
                    try
                    {
                        togalMap.setEnabled(false);
                        togalList.setEnabled(true);
                        frMap = new FrEventMap();
                        frMap.setArguments(getArguments());
                        getFragmentManager().beginTransaction().replace(R.id.Container, frMap, "map").addToBackStack(null).commit();
                        isFirst=false;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        
		this.togalList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
           
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                togalMap.setChecked(!isChecked);
                if (togalList.isChecked())
                {
                    try
                    {
                        togalList.setEnabled(false);
                        togalMap.setEnabled(true);
                        mFrEventList = new FrEventList();
                        mFrEventList.setArguments(getArguments());
                        // Unlike the map branches, this replace is not added to the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.Container, mFrEventList).commit();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
		// Right after setup, the list toggle is enabled only when the map is showing, so the GPS
		// warning appears only when the screen opens on the map.
		if (togalList.isEnabled()){
			if (!SAHelper.isGPSEnable(getActivity())) {
				Toast.makeText(getActivity(),"GPS disabled, please turn on location services.",Toast.LENGTH_LONG).show();
			}
		}

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, including returns from the activities launched by the menu, so the
		// profile is fetched again each time.
		if (SAHelper.isConnectingToInternet(getActivity()))
		{
			new GetProfile().execute();

		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
		}
	}

	public void setActionBar()
	{
		actionBar = ((MainTab) getActivity()).getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		ivNotification=(ImageView)mCustomView.findViewById(R.id.ivNotification);
		badgeCount  = (BadgeView) mCustomView.findViewById(R.id.badge1);
		// A static string count held by MainTab; the value "0" hides the badge, and any other
		// value is shown as its text.
		if(!MainTab.TotalFriendBulletInEvent.equals("0"))
		{
			badgeCount.setText(MainTab.TotalFriendBulletInEvent);
			badgeCount.show();
		}
		else
		{
			badgeCount. hide();
		}
		ivNotification.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The badge is cleared as soon as the user opens the notifications screen.
				badgeCount.hide();
				Intent intent=new Intent(getActivity(), ActNotifications.class);
				getActivity().startActivity(intent);
			}
		});

		lblTitle.setText(getString(R.string.events));
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.mnu_event, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent=null;
		switch (item.getItemId())
		{
		case R.id.search:
			intent=new Intent(getActivity(), ActSearch.class);
			getActivity().startActivity(intent);
			break;
		case R.id.find_events:
			intent=new Intent(getActivity(), ActEventFilter.class);
			// Request code 201 marks a filter result; onActivityResult uses it to rebuild the
			// current view with the returned extras.
			startActivityForResult(intent, 201);
			break;
		case R.id.friends_events:
			intent=new Intent(getActivity(), ActEventList.class);
			intent.putExtra("EventType", "FRIENDEVENTS");
			// The friends and my-events entries share request code 202; only the EventType extra
			// tells them apart.
			startActivityForResult(intent,202);
			break;
		case R.id.my_events:
			intent=new Intent(getActivity(), ActEventList.class);
			intent.putExtra("EventType", "MYEVENTS");
			startActivityForResult(intent, 202);
			break;
		case R.id.featured_events:
			intent=new Intent(getActivity(), ActFeatureEvent.class);
			startActivity(intent);
			break;
		case R.id.create_event:
			intent=new Intent(getActivity(), ActCreateEvent.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
		// The item is handled by the switch above, but the return value is whatever the superclass
		// gives.
		return super.onOptionsItemSelected(item);
	}

	// Loads the current user's profile and stores it locally
	private class GetProfile extends AsyncTask<Void, Void, SoapObject>
	{
		/**
		 * The progress dialog opened here is closed in onPostExecute on every path.
		 */
		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params)
		{
			// Runs off the main thread; the SOAP response is parsed later, in onPostExecute, on
			// the UI thread.
			SoapObject soapObject = WebHelper.GetProfile(getActivity(), "Event", User.USERID);
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result)
		{
			try
			{
				if (result != null)
				{
					// Expected response shape: property 0 of the result is the root, property 1 of
					// the root wraps the data set at property 0, and each child of the data set is
					// a table row.
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null)
					{
						SoapObject NewDataSet = (SoapObject)((SoapObject) root.getProperty(1)).getProperty(0);
						// Each row overwrites the same User singleton and stores it again, so when
						// there are several rows the last one wins.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++)
						{
							SoapObject table = (SoapObject) NewDataSet.getProperty(i);
							Log.i(""+i,table.toString());
							if (table instanceof SoapObject)
							{

								// FirstName and Email are read without defaults. If either is
								// missing, the exception skips the remaining fields and is caught
								// below.
								User.getInstance().setFirstname(table.getProperty("FirstName").toString());
								User.getInstance().setEmailAddress(table.getProperty("Email").toString());
								User.getInstance().setLastname(table.getPropertySafelyAsString("LastName", ""));
								// Flags are true only when the value is exactly "true". Any other
								// value, including the empty default for a missing field, gives
								// false.
								User.getInstance().setShowScreenNameOnly(table.getPropertySafelyAsString("ShowScreenNameOnly", "").equals("true"));
								User.getInstance().setCity(table.getPropertySafelyAsString("City", ""));
								User.getInstance().setState(table.getPropertySafelyAsString("State", ""));
								User.getInstance().setCountry(table.getPropertySafelyAsString("Country", ""));
								User.getInstance().setCollege(table.getPropertySafelyAsString("College", ""));
								User.getInstance().setGameLevelImage(table.getPropertySafelyAsString("GameLevelImage", ""));
								User.getInstance().setJobtitle(table.getPropertySafelyAsString("JobTitle", ""));
								User.getInstance().setCompany(table.getPropertySafelyAsString("Company", ""));
								User.getInstance().setUserImage(table.getPropertySafelyAsString("ImageID",""));
								// Unlike the other fields, a missing LastChatSessionID becomes
								// null rather than an empty string.
								User.getInstance().setLastChatSessionID(table.getPropertySafelyAsString("LastChatSessionID",null));
								User.getInstance().setAccountStatus(table.getPropertySafelyAsString("AccountStatus",""));
								User.getInstance().setOnlineStatus(table.getPropertySafelyAsString("OnlineStatus",""));
								User.getInstance().setStatusLineText(table.getPropertySafelyAsString("StatusLineText",""));
								User.getInstance().setGameLevel(table.getPropertySafelyAsString("GamePoints",""));
								User.getInstance().setGender(table.getPropertySafelyAsString("Gender","").equals("true"));
								// Keeps the date part before "T": "1990-05-12T00:00:00" becomes
								// "1990-05-12", and a missing value gives "".
								User.getInstance().setBirthdate((table.getPropertySafelyAsString("Birthdate","").split("T"))[0]);
								User.getInstance().setFirstnameVisible(table.getPropertySafelyAsString("IsFirstNameVisible","").equals("true"));
								User.getInstance().setLastnameVisible(table.getPropertySafelyAsString("IsLastNameVisible","").equals("true"));
								User.getInstance().setCityVisible(table.getPropertySafelyAsString("IsCityVisible","").equals("true"));
								User.getInstance().setStateVisible(table.getPropertySafelyAsString("IsStateVisible","").equals("true"));
								User.getInstance().setCountryVisible(table.getPropertySafelyAsString("IsCountryVisible","").equals("true"));
								User.getInstance().setCollegeVisible(table.getPropertySafelyAsString("IsCollegeVisible","").equals("true"));
								User.getInstance().setJobTitleVisible(table.getPropertySafelyAsString("IsJobTitleVisible","").equals("true"));
								User.getInstance().setCompanyVisible(table.getPropertySafelyAsString("IsCompanyVisible","").equals("true"));
								User.getInstance().setGenderVisible(table.getPropertySafelyAsString("IsGenderVisible","").equals("true"));
								User.getInstance().setEmailVisible(table.getPropertySafelyAsString("IsEmailVisible","").equals("true"));
								User.getInstance().setGPSEnable(table.getPropertySafelyAsString("IsGPSEnable","").equals("true"));
								User.getInstance().setAgeVisible(table.getPropertySafelyAsString("IsAgeVisible","").equals("true"));
								User.getInstance().setBirthdateVisible(table.getPropertySafelyAsString("IsBirthDateVisible","").equals("true"));
								User.getInstance().setEventMuted(table.getPropertySafelyAsString("IsEventMuted","").equals("true"));
								User.getInstance().setChatMuted(table.getPropertySafelyAsString("IsChatMuted","").equals("true"));
								User.getInstance().setPrivateMessageMuted(table.getPropertySafelyAsString("IsPrivateMessageMuted","").equals("true"));
								User.getInstance().setIsApplaudMuted(table.getPropertySafelyAsString("IsApplaudMuted","").equals("true"));
								User.getInstance().setDashboardUpdateMuted(table.getPropertySafelyAsString("IsDashboardUpdateMuted","").equals("true"));
								User.getInstance().setShowLocation(table.getPropertySafelyAsString("IsShowLocation","").equals("true"));
								User.getInstance().setNewsFeedUpdateMuted(table.getPropertySafelyAsString("IsNewsFeedUpdateMuted","").equals("true"));
								// Blocked status uses "1" rather than "true" as its true value.
								User.getInstance().setBlock(table.getPropertySafelyAsString("IsBlocked","").equals("1"));
								SAHelper.storeUserInfo(getActivity());
							}
							String Address="";
							if(!User.getInstance().getCity().trim().equals(""))
								Address+=User.getInstance().getCity().trim();
							if(!User.getInstance().getState().trim().equals(""))
								Address+=", "+User.getInstance().getState().trim();
						}
					}
				}
				else
				{
					// On a null response the dialog is hidden and error "1" is shown. The hide
					// call after the try runs again, which is harmless.
					SAHelper.hideProgreess();
					SAHelper.showError(getActivity(), "1");
				}
			}
			catch (Exception e)
			{
				// Any parsing failure is printed and swallowed, so the fields already set stay in
				// User.
				e.printStackTrace();
			}
			// Runs on every path, so the dialog opened in onPreExecute is always closed.
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result is applied only when it is RESULT_OK and has data. The new fragment is then
		// built from the returned extras instead of this fragment's own arguments.
		if(requestCode == 201 && resultCode == getActivity().RESULT_OK)
		{
			if (data != null)
			{
				if (togalMap.isChecked())
				{
					// This local shadows the frMap field, so the field keeps pointing at the
					// earlier fragment.
					FrEventMap frMap = new FrEventMap();
					frMap.setArguments(data.getExtras());
					getFragmentManager().beginTransaction().replace(R.id.Container, frMap).addToBackStack(null).commit();
				}
				else
				{
					FrEventList mFrEventList = new FrEventList();
					mFrEventList.setArguments(data.getExtras());
					getFragmentManager().beginTransaction().replace(R.id.Container, mFrEventList).addToBackStack(null).commit();
				}
			}
		}
		// Handled the same way as 201: the toggle state decides between map and list, and the
		// returned extras become the arguments.
		if(requestCode == 202 && resultCode == getActivity().RESULT_OK)
		{
			if (data != null)
			{
				if (togalMap.isChecked())
				{
					FrEventMap frMap = new FrEventMap();
					frMap.setArguments(data.getExtras());
					getFragmentManager().beginTransaction().replace(R.id.Container, frMap).addToBackStack(null).commit();
				}
				else
				{
					FrEventList mFrEventList = new FrEventList();
					mFrEventList.setArguments(data.getExtras());
					getFragmentManager().beginTransaction().replace(R.id.Container, mFrEventList).addToBackStack(null).commit();
				}
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		// Removes the registration made in onCreateView, so the observable stops calling update()
		// once the view is gone.
		myBase.getObserver().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// The count is read from the shared observer rather than from the data argument. Nothing
		// happens if the value is null or the action bar has not built the badge yet; "0" hides
		// it.
		if((myBase.getObserver().getValue()!=null) && (badgeCount!=null))
		{
			if(!myBase.getObserver().getValue().equals("0"))
			{
				badgeCount.setText(myBase.getObserver().getValue());
				badgeCount.show();
			}
			else
			{
				badgeCount. hide();
			}
		}
	}
}

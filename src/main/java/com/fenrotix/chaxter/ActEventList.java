/*
 * Shows a paged list of events for the type named by the "EventType" extra, grouped under section
 * headers. onStart resets the paging state and fetches the first page, and each scroll to the end
 * of the LoadMoreListView fetches the next one. Both go through GetAllEvents, which calls the SOAP
 * service off the main thread and then turns each returned record into an Event. That task appends
 * a SectionItem header whenever the event group changes and notifies the adapter. PageIndex,
 * lastEventGroup, isFirst and alEvents are shared between the activity callbacks and every run of
 * the task.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.EventAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Item;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.SectionItem;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActEventList extends Activity {

	/**
	 * Holds SectionItem headers and Event rows mixed together in display order. The adapter is
	 * built on this same list, so rows added later appear once notifyDataSetChanged is called.
	 */
	private ArrayList<Item> alEvents;
	private EventAdapter mEventAdapter;
	private LoadMoreListView lstEvents;
	private TextView lblTitle;
	private ImageView ivBack;

	/**
	 * Each successful request advances PageIndex by PageSize, so with PageSize 10 the requests send 1, 11, 21
	 * and so on. onStart resets it to 1.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;

	/**
	 * Stays "" when the intent has no extras. It is sent to the service as given, and only
	 * "MYEVENTS" or "FRIENDEVENTS" change the title text.
	 */
	private String eventType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lstEvents = (LoadMoreListView) findViewById(R.id.lstEvents);

		alEvents = new ArrayList<Item>();
		// The adapter works on the same alEvents instance that the task later appends to.
		mEventAdapter = new EventAdapter(ActEventList.this, alEvents, "ActEventList");
		lstEvents.setAdapter(mEventAdapter);

		if (getIntent().getExtras() != null) {
			eventType = getIntent().getExtras().getString("EventType");
		}

		if (eventType.equals("MYEVENTS")) {
			lblTitle.setText("My Events");
		} else if (eventType.equals("FRIENDEVENTS")) {
			lblTitle.setText("Friends Events");
		}

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reports RESULT_OK to the caller before closing.
				setResult(RESULT_OK);
				finish();
			}
		});

		// A further page is requested only while a connection is available; otherwise the user
		// just sees a toast.
		lstEvents.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (SAHelper.isConnectingToInternet(ActEventList.this)) {
					new GetAllEvents().execute();
				} else {
					Toast.makeText(ActEventList.this, ActEventList.this.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Each run fetches one page of PageSize events starting at PageIndex and appends it to
	 * alEvents.
	 */
	private class GetAllEvents extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			// isFirst is true only after onStart, so the blocking progress dialog appears for the
			// first page and not for later load-more pages.
			if (isFirst) {
				SAHelper.showProgreess(ActEventList.this, "Loading", "Please Wait...");
				isFirst = false;
			}
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject ResultSoap = null;
			// The request uses today's date from SAHelper and the current paging window, for
			// example PageIndex 11 and PageSize 10 on the second page.
			ResultSoap = WebHelper.GetAllEvents(User.USERID, eventType, SAHelper.getCurrentDate(), PageIndex, PageSize, "ActEventList");
			// PageIndex moves on only when a response arrived, so after a failed call the next
			// attempt asks for the same page again.
			if (ResultSoap != null) {
				PageIndex = PageIndex + PageSize;
			}
			return ResultSoap;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			if (result != null) {
				SoapObject PhotoCategory, Diffgram, PhotoCategoryList;
				// Expected layout: property 0 of the result is the diffgram, its property 1 holds
				// the list, and property 0 of that list has one child per event.
				Diffgram = (SoapObject) result.getProperty(0);
				if (Diffgram != null) {
					Log.i("response", Diffgram.toString());
					PhotoCategoryList = (SoapObject) Diffgram.getProperty(1);
					PhotoCategory = (SoapObject) PhotoCategoryList.getProperty(0);
					Event mEvent;

					// Continues from the last group of the previous response, so the first event
					// gets a header only when its group differs from that one.
					String EventGroupsOrder = lastEventGroup;

					// Every child becomes one Event, and any missing field falls back to the
					// default given in getPropertySafelyAsString.
					for (int i = 0; i < PhotoCategory.getPropertyCount(); i++) {
						SoapObject prodSop = (SoapObject) PhotoCategory.getProperty(i);
						Log.i("" + i, prodSop.toString());

						if (prodSop instanceof SoapObject) {
							mEvent = new Event();
							mEvent.setID(prodSop.getPropertySafelyAsString("EventID", ""));
							mEvent.setIsTwentyFourHourDifference(prodSop.getPropertySafelyAsString("IsTwentyFourHourDifference", ""));
							mEvent.setCreatedby(prodSop.getPropertySafelyAsString("Createdby", ""));
							mEvent.setStartMMDD(prodSop.getPropertySafelyAsString("StartMMDD", ""));
							mEvent.setEndMMDD(prodSop.getPropertySafelyAsString("EndMMDD", ""));

							mEvent.setCreatedby(prodSop.getPropertySafelyAsString("Createdby", ""));
							mEvent.setName(prodSop.getPropertySafelyAsString("Name", ""));
							mEvent.setLocation(prodSop.getPropertySafelyAsString("Location", ""));
							mEvent.setLongitude(prodSop.getPropertySafelyAsString("Longitude", ""));
							mEvent.setLatitude(prodSop.getPropertySafelyAsString("Latitude", ""));

							mEvent.setEventDate(prodSop.getPropertySafelyAsString("TimeStampForEvent", ""));
							mEvent.setEventDate(prodSop.getPropertySafelyAsString("TimeStampForEvent", ""));
							mEvent.setEventTime(prodSop.getPropertySafelyAsString("EventDateTime", ""));
							mEvent.setEventEndTime(prodSop.getPropertySafelyAsString("EventEnd", ""));
							mEvent.setEventStart(prodSop.getPropertySafelyAsString("EventStart", ""));

							mEvent.setDescription(prodSop.getPropertySafelyAsString("Description", ""));
							mEvent.setEventType(prodSop.getPropertySafelyAsString("EventType", ""));
							mEvent.setInterestsXML(prodSop.getPropertySafelyAsString("Interests", ""));
							mEvent.setBackgroundColor(prodSop.getPropertySafelyAsString("BackgroundColor", ""));
							mEvent.setAdURL(prodSop.getPropertySafelyAsString("AdURL", ""));
							mEvent.setAdPhoto(prodSop.getPropertySafelyAsString("AdPhoto", ""));
							mEvent.setAdType(prodSop.getPropertySafelyAsString("AdType", ""));
							mEvent.setAgeFrom(prodSop.getPropertySafelyAsString("AgeFrom", ""));
							mEvent.setAgeUpto(prodSop.getPropertySafelyAsString("AgeUpto", ""));
							mEvent.setEventImageID(prodSop.getPropertySafelyAsString("EventImageID", ""));
							mEvent.setAllowedGender(prodSop.getPropertySafelyAsString("AllowedGender", ""));
							mEvent.setCreatedByName(prodSop.getPropertySafelyAsString("CreatedByName", ""));
							// Any IsFeatureEvent value other than "0" marks the event as featured,
							// so "2" counts too. A missing value defaults to "0", which means not
							// featured.
							mEvent.setFeature(!prodSop.getPropertySafelyAsString("IsFeatureEvent", "0").equals("0"));
							mEvent.setTotalAttending(prodSop.getPropertySafelyAsString("TotalAttending", "0"));
							mEvent.setComments(prodSop.getPropertySafelyAsString("Comments", ""));
							// IsGoing is true only for exactly "1"; a missing value or any other
							// text gives false.
							mEvent.setGoing(prodSop.getPropertySafelyAsString("IsGoing", "0").equals("1"));

							SectionItem mItem;
							String EventGroupsOrderTemp = prodSop.getPropertySafelyAsString("EventGroups", "");
							// A header is added only when the group changes. Groups A, A, B give
							// header A, event, event, header B, event. Because the first
							// comparison is against "", an event with an empty group at the very
							// top gets no header.
							if (!EventGroupsOrder.equals(EventGroupsOrderTemp)) {
								EventGroupsOrder = EventGroupsOrderTemp;
								mItem = new SectionItem(prodSop.getPropertySafelyAsString("EventGroups", ""));
								alEvents.add(mItem);
							}
							alEvents.add(mEvent);
						}
					}
					// Saved so the next page's first event is compared against this page's last
					// group.
					lastEventGroup = EventGroupsOrder;
					mEventAdapter.setAlEvents(alEvents);
					mEventAdapter.notifyDataSetChanged();
					// Tells the list that loading has finished so it can fire onLoadMore again.
					lstEvents.onLoadMoreComplete();
					SAHelper.hideProgreess();
				} else {
					// With no diffgram nothing is appended, and the toast tells the user the list
					// has ended.
					mEventAdapter.setAlEvents(alEvents);
					mEventAdapter.notifyDataSetChanged();
					lstEvents.onLoadMoreComplete();
					SAHelper.hideProgreess();
					Toast.makeText(ActEventList.this, "No more events.", Toast.LENGTH_LONG).show();
				}
			} else {
				lstEvents.onLoadMoreComplete();
				SAHelper.hideProgreess();
				// A null result means the request itself failed. Paging state is not advanced.
				SAHelper.showError(ActEventList.this, "1");
			}
		}
	}

	/**
	 * Set by onStart and cleared by the first onPreExecute that follows it.
	 */
	private boolean isFirst;

	/**
	 * Group name of the last appended event; "" before the first page.
	 */
	private String lastEventGroup = "";

	/**
	 * Runs each time the activity becomes visible, so coming back to it reloads from the first
	 * page. When offline the existing rows stay and only a toast is shown.
	 */
	protected void onStart() {
		if (SAHelper.isConnectingToInternet(this)) {
			isFirst = true;
			PageIndex = 1;
			// Clearing the list and group before the fetch keeps old rows and old headers out of
			// the fresh list. Notifying the adapter empties the view right away.
			alEvents.clear();
			lastEventGroup = "";
			mEventAdapter.notifyDataSetChanged();
			new GetAllEvents().execute();
		} else {
			Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

}

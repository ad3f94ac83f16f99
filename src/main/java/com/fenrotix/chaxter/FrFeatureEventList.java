/*
 * Lists featured events in a paged load-more list, grouped under section headers by each event's
 * EventGroups value. onStart cancels any running fetch, resets the page index, the group tracker
 * and the list, and starts GetAllFeaturedEvents; each later scroll-triggered load starts another
 * task for the next page. onPostExecute appends a SectionItem whenever the group changes, then the
 * event, hands the shared alEvents list to EventAdapter and advances PageIndex. The filter fields
 * are filled from arguments or the "Event" preferences, while the request sends the user id, the
 * current date and the paging values.
 */
package com.fenrotix.chaxter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.EventAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.Item;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.SectionItem;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Relies on a LoadMoreListView with id lstEvent and a TextView with id lblMessage in the inflated
 * layout.
 */
public class FrFeatureEventList extends Fragment {

    private LoadMoreListView lstEvent;
    private EventAdapter mEventAdapter;
    private String interestXml, maxDistance, minDestance, strDate;
    private SharedPreferences mSetting;
    /**
     * Holds SectionItem headers mixed with Event rows in display order; the adapter is given this
     * same instance.
     */
    private ArrayList<Item> alEvents;
    /**
     * PageIndex is a start position that moves forward by PageSize after each processed page.
     */
    private int PageIndex = 1, PageSize = 5;
    /**
     * Set in onStart so only the first page of a refresh shows the blocking progress dialog.
     */
    private boolean isFirst;
    private TextView lblMessage;
    /**
     * Kept so onStart can cancel a fetch still in flight before resetting the list.
     */
    private GetAllFeaturedEvents mTask;
    /**
     * Group of the last event shown, carried into the next page so its first event does not repeat
     * a header.
     */
    private String mLastGroup = "";

    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fr_event_list, null);

        // Starting from "" keeps these fields non-null even when initFilter finds no saved
        // interests.
        interestXml = "";
        maxDistance = "";
        minDestance = "";
        strDate = "";
        alEvents = new ArrayList<Item>();
        lstEvent = (LoadMoreListView) v.findViewById(R.id.lstEvent);

        // The adapter shares alEvents, so later additions appear once notifyDataSetChanged is
        // called.
        mEventAdapter = new EventAdapter(getActivity(), alEvents, "FrFeatureEventList");
        lstEvent.setAdapter(mEventAdapter);
        lblMessage = (TextView) v.findViewById(R.id.lblMessage);

        if (getArguments() != null) {

            strDate = getArguments().getString("fromdate", "");
            maxDistance = getArguments().getString("maxDistance", "");
            minDestance = getArguments().getString("minDistance", "");
            interestXml = getArguments().getString(SAHelper.KEY_Interest, "");
            // Clearing the bundle means a later onCreateView still finds non-null arguments and
            // reads empty strings instead of falling back to preferences.
            getArguments().clear();
        } else {
            initFilter();
        }
        lstEvent = (LoadMoreListView) v.findViewById(R.id.lstEvent);
        // Each load-more event starts a new task for the page at the current PageIndex.
        lstEvent.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {

                if (SAHelper.isConnectingToInternet(getActivity())) {
                    mTask = new GetAllFeaturedEvents();
                    mTask.execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }


    /**
     * Loads the saved filter; with no saved interest JSON, interestXml keeps its "" value.
     */
    private void initFilter() {
        mSetting = getActivity().getSharedPreferences("Event", Context.MODE_PRIVATE);
        strDate = mSetting.getString("fromdate", "");
        String SelectedinterestJson = mSetting.getString(SAHelper.KEY_Interest, "");
        if (!SelectedinterestJson.equals("")) {
            Type type = new TypeToken<ArrayList<Interest>>() {
            }.getType();
            ArrayList<Interest> alInterests = new Gson().fromJson(SelectedinterestJson, type);
            interestXml = SAHelper.getinterestXml(alInterests);
        }
        minDestance = mSetting.getString("minDistance", "");
        maxDistance = mSetting.getString("maxDistance", "");
    }


    @Override
    public void onStart() {
        if (SAHelper.isConnectingToInternet(getActivity())) {
            // A cancelled AsyncTask does not run onPostExecute, so a stale page cannot be appended
            // into the freshly cleared list.
            if (mTask != null) {
                mTask.cancel(true);
            }
            // Resetting these together restarts paging at 1, with the dialog shown and a header
            // emitted for the first group.
            isFirst = true;
            PageIndex = 1;
            mLastGroup = "";
            alEvents.clear();
            mEventAdapter.notifyDataSetChanged();
            mTask = new GetAllFeaturedEvents();
            mTask.execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
        }
        super.onStart();
    }

    private class GetAllFeaturedEvents extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // Later pages load silently while the list shows its own load-more state.
            if (isFirst) {
                SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
                isFirst = false;
            }
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Uses the current date from SAHelper together with the paging values.
            SoapObject result = WebHelper.GetAllFeaturedEvents(User.USERID, SAHelper.getCurrentDate(), PageIndex, PageSize, "FrFeatureEventList");
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Recorded before parsing so the catch can remove only the rows added from this
            // response.
            int startSize = alEvents.size();
            try {
                if (result != null) {
                    SoapObject root = (SoapObject) result.getProperty(0);
                    if (root != null) {

                        Log.i("response", root.toString());
                        SoapObject table;
                        Event mEvent;
                        // order continues from the last group of the previous page, so a group
                        // spanning pages keeps a single header. For example, groups
                        // TODAY, TODAY, TOMORROW give a TODAY header, two events, a TOMORROW
                        // header and one event.
                        String order = mLastGroup;
                        SoapObject NewDataSet = (SoapObject) ((SoapObject) root.getProperty(1)).getProperty(0);
                        // Every row is read as an event here; no trailing status row is taken from
                        // this response.
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            table = (SoapObject) NewDataSet.getProperty(i);
                            Log.i(i + "", table.toString());
                            if (table instanceof SoapObject && table instanceof SoapObject) {
                                mEvent = new Event();

                                // Every row from this service is marked featured regardless of its
                                // fields.
                                mEvent.setFeature(true);
                                mEvent.setID(table.getPropertySafelyAsString("EventID", ""));
                                mEvent.setIsTwentyFourHourDifference(table.getPropertySafelyAsString("IsTwentyFourHourDifference", ""));
                                mEvent.setCreatedby(table.getPropertySafelyAsString("Createdby", ""));
                                mEvent.setName(table.getPropertySafelyAsString("Name", ""));
                                mEvent.setStartMMDD(table.getPropertySafelyAsString("StartMMDD", ""));
                                mEvent.setEndMMDD(table.getPropertySafelyAsString("EndMMDD", ""));

                                mEvent.setLocation(table.getPropertySafelyAsString("Location", ""));
                                mEvent.setLongitude(table.getPropertySafelyAsString("Longitude", ""));
                                mEvent.setLatitude(table.getPropertySafelyAsString("Latitude", ""));
                                mEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                mEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                mEvent.setEventTime(table.getPropertySafelyAsString("EventDateTime", ""));
                                mEvent.setEventEndTime(table.getPropertySafelyAsString("EventEnd", ""));
                                mEvent.setEventStart(table.getPropertySafelyAsString("EventStart", ""));
                                mEvent.setDescription(table.getPropertySafelyAsString("Description", ""));
                                mEvent.setEventType(table.getPropertySafelyAsString("EventType", ""));
                                mEvent.setInterestsXML(table.getPropertySafelyAsString("Interests", ""));
                                mEvent.setBackgroundColor(table.getPropertySafelyAsString("BackgroundColor", ""));
                                mEvent.setAdURL(table.getPropertySafelyAsString("AdURL", ""));
                                mEvent.setAdPhoto(table.getPropertySafelyAsString("AdPhoto", ""));
                                mEvent.setAdType(table.getPropertySafelyAsString("AdType", ""));
                                mEvent.setAgeFrom(table.getPropertySafelyAsString("AgeFrom", ""));
                                mEvent.setAgeUpto(table.getPropertySafelyAsString("AgeUpto", ""));
                                mEvent.setEventImageID(table.getPropertySafelyAsString("EventImageID", ""));
                                mEvent.setAllowedGender(table.getPropertySafelyAsString("AllowedGender", ""));
                                mEvent.setCreatedByName(table.getPropertySafelyAsString("CreatedByName", ""));
                                mEvent.setTotalAttending(table.getPropertySafelyAsString("TotalAttending", "0"));
                                mEvent.setComments(table.getPropertySafelyAsString("Comments", ""));
                                mEvent.setGoing(table.getPropertySafelyAsString("IsGoing", "0").equals("1"));

                                String EventGroupsOrder = table.getPropertySafelyAsString("EventGroups", "");
                                // A header is inserted only when the group differs from the
                                // previous event, including the last one of the prior page.
                                if (!order.equals(EventGroupsOrder)) {
                                    SectionItem mItem = new SectionItem(table.getPropertySafelyAsString("EventGroups", ""));
                                    order = EventGroupsOrder;
                                    alEvents.add(mItem);
                                }
                                alEvents.add(mEvent);
                            }
                        }
                        // The adapter is handed the same list it already holds and is then
                        // refreshed.
                        mEventAdapter.setAlEvents(alEvents);
                        mEventAdapter.notifyDataSetChanged();
                        lstEvent.onLoadMoreComplete();
                        SAHelper.hideProgreess();
                        mLastGroup = order;
                        // Advances by PageSize only after a page is processed, so requests start
                        // at 1, 6, 11 and so on.
                        PageIndex = PageIndex + PageSize;
                    } else {
                        // A missing root adds nothing, but the list is still refreshed and the
                        // load-more state ended before the toast.
                        mEventAdapter.setAlEvents(alEvents);
                        mEventAdapter.notifyDataSetChanged();
                        lstEvent.onLoadMoreComplete();
                        SAHelper.hideProgreess();
                        Toast.makeText(getActivity(), "No more events", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null response ends the load-more state and shows the service error without
                    // touching the list or PageIndex.
                    lstEvent.onLoadMoreComplete();
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                // A parse failure drops rows added from this response, hides the dialog and ends
                // the load-more state so the same page can be requested again.
                e.printStackTrace();
                alEvents.subList(startSize, alEvents.size()).clear();
                mEventAdapter.notifyDataSetChanged();
                lstEvent.onLoadMoreComplete();
                SAHelper.hideProgreess();
            }
        }
    }
}

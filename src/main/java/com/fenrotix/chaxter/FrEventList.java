/*
 * Shows a paged list of events for the current user, with section headings and featured events
 * mixed in. Filters come from the fragment arguments or, when there are none, from the "Event"
 * preferences. onStart resets paging and runs SearchEvents. Each page with a parsed root then
 * triggers GetTopOneFeatureEvents, which inserts featured events into the same list at computed
 * positions, and reaching the end of the list runs SearchEvents again. Both tasks share alEvents,
 * which the adapter also displays, along with the page counters, the last group heading,
 * FeaturePosition and the comma-separated feature ID string that the feature task grows and the
 * search task sends.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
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
import com.fenrotix.chaxter.helper.WebHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import static com.fenrotix.chaxter.framework.User.USERID;
import static com.fenrotix.chaxter.helper.SAHelper.KEY_Interest;
import static com.fenrotix.chaxter.helper.SAHelper.getinterestXml;
import static com.fenrotix.chaxter.helper.SAHelper.hideProgreess;
import static com.fenrotix.chaxter.helper.SAHelper.isConnectingToInternet;
import static com.fenrotix.chaxter.helper.SAHelper.showError;
import static com.fenrotix.chaxter.helper.SAHelper.showProgreess;

public class FrEventList extends Fragment {

    private LoadMoreListView lstEvent;
    /**
     * Mixed list of SectionItem headings and Event rows. The adapter is given this same list, and
     * both tasks add to it in onPostExecute on the UI thread.
     */
    private ArrayList<Item> alEvents;
    private EventAdapter mEventAdapter;

    /**
     * Filter values passed to both web calls. An empty string means no value was set, except
     * maxDistance, which falls back to "150".
     */
    private String strDate, interestXml, maxDistance, minDestance;
    private SharedPreferences mSetting;

    private TextView lblMessage;
    /**
     * Set in onStart so that only the first SearchEvents after a refresh shows the progress
     * dialog.
     */
    private boolean isFirst;

    /**
     * IDs of featured events already fetched, each followed by a comma, e.g. "12,40,".
     */
    private String commaseperatedFeatureEvent;
    /**
     * A row offset starting at 1, not a page number.
     */
    private int PageIndex = 1;
    /**
     * Grows by PageFeatureSize for every feature row inserted and is added to FeaturePosition, so
     * feature rows land further apart the more have been inserted since onStart.
     */
    private int PageFeatureIndex = 1;
    private int PageFeatureSize = 10;
    private int PageSize = 10;
    /**
     * List index used for the next featured event. It is reset to 5 for each page and raised by
     * one for each section heading added on that page.
     */
    private int FeaturePosition = 5;
    private Event mFeatureEvent;
    /**
     * Group value of the last heading added. It is carried across pages so that a page continuing
     * the same group adds no second heading, and it is cleared in onStart.
     */
    private String lastEventGroups = "";
    /**
     * Latest search task, kept so onStart can cancel it. A cancelled AsyncTask does not run
     * onPostExecute, so its rows are not appended to the freshly cleared list.
     */
    private SearchEvents mTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_event_list, null);

        interestXml = "";
        commaseperatedFeatureEvent = "";
        interestXml = "";
        maxDistance = "";
        minDestance = "";
        strDate = "";

        alEvents = new ArrayList<Item>();

        lstEvent = (LoadMoreListView) v.findViewById(R.id.lstEvent);
        // The adapter holds alEvents itself, so rows added later appear after
        // notifyDataSetChanged.
        mEventAdapter = new EventAdapter(getActivity(), alEvents, "FrEventList");
        lstEvent.setAdapter(mEventAdapter);

        lblMessage = (TextView) v.findViewById(R.id.lblMessage);

        // Arguments take priority over saved preferences, and when arguments exist no preference
        // is read. Missing keys give "", except maxDistance, which gives "150".
        if (getArguments() != null) {
            strDate = getArguments().getString("fromdate", "");
            maxDistance = getArguments().getString("maxDistance", "150");
            minDestance = getArguments().getString("minDistance", "");
            interestXml = getArguments().getString(KEY_Interest, "");
        } else {
            initFilter();
        }


        lstEvent = (LoadMoreListView) v.findViewById(R.id.lstEvent);
        // Each time the list reaches its end, another page is requested using the current
        // PageIndex. Offline, only a toast is shown.
        lstEvent.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                if (isConnectingToInternet(getActivity())) {
                    mTask = new SearchEvents();
                    mTask.execute();
                } else
                    Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
            }
        });

        return v;
    }

    /**
     * Reads the same filters from the private "Event" preferences. Interests are stored as a JSON
     * array of Interest and turned into the XML string passed to the web call. An empty stored
     * value leaves interestXml as "".
     */
    private void initFilter() {
        mSetting = getActivity().getSharedPreferences("Event", Activity.MODE_PRIVATE);

        strDate = mSetting.getString("fromdate", "");

        String SelectedinterestJson = mSetting.getString(KEY_Interest, "");

        if (!SelectedinterestJson.equals("")) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Interest objects rather than generic maps.
            Type type = new TypeToken<ArrayList<Interest>>() {
            }.getType();

            ArrayList<Interest> alInterests = new Gson().fromJson(SelectedinterestJson, type);
            interestXml = getinterestXml(alInterests);
        }


        minDestance = mSetting.getString("minDistance", "");
        maxDistance = mSetting.getString("maxDistance", "150");
    }


    /**
     * Runs on every start, including a return to the fragment, and rebuilds the list from the
     * first row. Any running search is cancelled, the counters, last heading and feature IDs are
     * reset, and the cleared list is shown before the new task starts. Offline, the previous list
     * stays as it was.
     */
    @Override
    public void onStart() {
        if (isConnectingToInternet(getActivity())) {
            if (mTask != null)
                mTask.cancel(true);
            isFirst = true;
            PageIndex = 1;
            PageFeatureIndex = 1;
            lastEventGroups = "";
            alEvents.clear();
            mEventAdapter.notifyDataSetChanged();
            commaseperatedFeatureEvent = "";
            mTask = new SearchEvents();
            mTask.execute();
        } else
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();

        super.onStart();
    }


    /**
     * Fetches one page of events and appends it to alEvents, adding a SectionItem whenever the
     * group changes. It then reads the status message from the final row and starts the feature
     * fetch.
     */
    private class SearchEvents extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            if (isFirst) {
                showProgreess(getActivity(), "Loading", "Please Wait...");
                isFirst = false;
            }
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            // Runs off the UI thread but reads the filter fields and PageIndex, which are set on
            // the UI thread. PageIndex is advanced only in onPostExecute, after this call returns.
            SoapObject result = WebHelper.SearchEvents(USERID, strDate, PageIndex, PageSize, minDestance, maxDistance, interestXml, commaseperatedFeatureEvent, "FrEventList");

            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // PageIndex moves by PageSize, not by one, giving 1, 11, 21 and so on. It moves only
            // when a response arrives, so a failed call asks for the same page again.
            if (result != null)
                PageIndex += PageSize;
            try {
                // Local copy of the last heading, so the group comparison continues from the
                // previous page.
                String EventGroups = lastEventGroups;
                if (result != null) {
                    // Expected shape: the result's first child is the root, whose second child is
                    // the diffgram, whose first child holds one entry per row. Any cast or index
                    // failure along this path lands in the catch below.
                    SoapObject root = (SoapObject) result.getProperty(0);

                    if (root != null) {
                        Log.i("response", root.toString());

                        SoapObject diffgram = (SoapObject) root.getProperty(1);

                        SoapObject NewDataSet = (SoapObject) diffgram.getProperty(0);

                        FeaturePosition = 5;

                        // the last row carries the message, not an event
                        for (int i = 0; i < NewDataSet.getPropertyCount() - 1; i++) {
                            SoapObject table = (SoapObject) NewDataSet.getProperty(i);

                            Log.i("" + i, table.toString());

                            if (table instanceof SoapObject) {
                                Event mEvent = new Event();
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
                                // IsFeatureEvent counts as featured for any value except "0",
                                // while IsGoing counts only when it is exactly "1". For example,
                                // "2" is featured but not going.
                                mEvent.setFeature(table.getPropertySafelyAsString("IsFeatureEvent", "0").equals("0") ? false : true);
                                mEvent.setTotalAttending(table.getPropertySafelyAsString("TotalAttending", "0"));
                                mEvent.setComments(table.getPropertySafelyAsString("Comments", ""));
                                mEvent.setGoing(table.getPropertySafelyAsString("IsGoing", "0").equals("1") ? true : false);

                                String EventGroupsOrder = table.getPropertySafelyAsString("EventGroups", "");

                                // EventGroups starts from the last group already shown. A heading
                                // is therefore added only when the group value changes between
                                // rows, including across pages.
                                if (!EventGroups.equals(EventGroupsOrder)) {
                                    EventGroups = EventGroupsOrder;
                                    EventGroups = table.getPropertySafelyAsString("EventGroups", "");
                                    SectionItem mItem = new SectionItem(EventGroups);

                                    // Each heading moves the feature slot down by one. With two
                                    // headings on this page the slot becomes 7 before the feature
                                    // task adds PageFeatureIndex.
                                    FeaturePosition++; //adding for section heading


                                    alEvents.add(mItem);
                                    lastEventGroups = EventGroups;
                                }

                                alEvents.add(mEvent);

                            }
                        }

                        // The message row: "1" hides the label, and any other text, including an
                        // empty one, is shown.
                        SoapObject table = (SoapObject) NewDataSet.getProperty(NewDataSet.getPropertyCount() - 1);
                        Log.i("Raw Count", table.toString());
                        String message = table.getPropertySafelyAsString("message", "");

                        if (!message.equals("1")) {
                            lblMessage.setText(message);
                            lblMessage.setVisibility(View.VISIBLE);
                        } else
                            lblMessage.setVisibility(View.GONE);

                        // Refreshes the list, ends the load-more state and closes the dialog
                        // before the feature fetch opens its own.
                        mEventAdapter.setAlEvents(alEvents);
                        mEventAdapter.notifyDataSetChanged();
                        lstEvent.onLoadMoreComplete();
                        hideProgreess();

                        // A feature fetch follows every page that had a root. It therefore sees
                        // the rows just added when it collects the feature IDs already listed.
                        new GetTopOneFeatureEvents().execute();
                    } else {
                        // A null root leaves the list as it is, only refreshing it, and reports
                        // that there are no more events.
                        mEventAdapter.setAlEvents(alEvents);
                        mEventAdapter.notifyDataSetChanged();
                        lstEvent.onLoadMoreComplete();
                        hideProgreess();
                        Toast.makeText(getActivity(), "No more events.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With no response at all, the list is left untouched and the shared error
                    // helper is shown with code "1".
                    lstEvent.onLoadMoreComplete();
                    hideProgreess();
                    showError(getActivity(), "1");
                }

            } catch (Exception e) {
                // A parse failure still ends the load-more state so that the list can request
                // again. Rows added before the failure stay in alEvents.
                e.printStackTrace();
                lstEvent.onLoadMoreComplete();
            }

            // Called on every path, so the dialog closes even after an exception.
            hideProgreess();
        }
    }

    /**
     * Collects the IDs of featured Event rows now in alEvents, skipping headings, each followed by
     * a comma. It returns "" when there are none; featured events 3 and 8 give "3,8,".
     */
    public String getFeatureEventidCommaSeperated() {
        String featureeventIds = "";

        for (int i = 0; i < alEvents.size(); i++) {
            if (alEvents.get(i) instanceof Event) {
                if (((Event) alEvents.get(i)).isFeature())
                    featureeventIds += ((Event) alEvents.get(i)).getID() + ",";
            }
        }

        return featureeventIds;
    }

    /**
     * Fetches featured events, excluding those already listed, and inserts each one into alEvents
     * at or near the FeaturePosition slot.
     */
    private class GetTopOneFeatureEvents extends AsyncTask<Void, Void, SoapObject> {
        private String featureEventIds;

        @Override
        protected void onPreExecute() {
            // Unlike SearchEvents, shows the progress dialog on every run.
            showProgreess(getActivity(), "Loading", "Please Wait...");
            // Read here, before the background call, so alEvents is scanned on the UI thread,
            // where every change to it is made.
            featureEventIds = getFeatureEventidCommaSeperated();
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            // Always asks for offset 1 and size 10 with the current filters. Which featured events
            // come back depends on the IDs sent in featureEventIds.
            SoapObject result = WebHelper.GetTopOneFeatureEvents(USERID, strDate, 1, 10, minDestance, maxDistance, interestXml, featureEventIds, "FrEventList");
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    SoapObject root = (SoapObject) result.getProperty(0);

                    if (root != null) {
                        Log.i("response", root.toString());

                        SoapObject diffgram = (SoapObject) root.getProperty(1);

                        SoapObject NewDataSet = (SoapObject) diffgram.getProperty(0);

                        // Every row is treated as an event here. No trailing message row is
                        // skipped.
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            SoapObject table = (SoapObject) NewDataSet.getProperty(i);

                            Log.i("" + i, table.toString());

                            if (table instanceof SoapObject) {
                                if (table instanceof SoapObject) {
                                    mFeatureEvent = new Event();
                                    mFeatureEvent.setFeature(true);
                                    mFeatureEvent.setID(table.getPropertySafelyAsString("EventID", ""));
                                    // Each ID is followed by a comma. The string is sent with the
                                    // next SearchEvents call and is cleared only in onStart.
                                    commaseperatedFeatureEvent += mFeatureEvent.getID() + ",";

                                    mFeatureEvent.setCreatedby(table.getPropertySafelyAsString("Createdby", ""));
                                    mFeatureEvent.setStartMMDD(table.getPropertySafelyAsString("StartMMDD", ""));
                                    mFeatureEvent.setEndMMDD(table.getPropertySafelyAsString("EndMMDD", ""));

                                    mFeatureEvent.setName(table.getPropertySafelyAsString("Name", ""));
                                    mFeatureEvent.setLocation(table.getPropertySafelyAsString("Location", ""));
                                    mFeatureEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                    mFeatureEvent.setEventDate(table.getPropertySafelyAsString("TimeStampForEvent", ""));
                                    mFeatureEvent.setEventTime(table.getPropertySafelyAsString("EventDateTime", ""));
                                    mFeatureEvent.setEventEndTime(table.getPropertySafelyAsString("EventEnd", ""));
                                    mFeatureEvent.setDescription(table.getPropertySafelyAsString("Description", ""));
                                    mFeatureEvent.setEventType(table.getPropertySafelyAsString("EventType", ""));
                                    mFeatureEvent.setInterestsXML(table.getPropertySafelyAsString("Interests", ""));
                                    mFeatureEvent.setBackgroundColor(table.getPropertySafelyAsString("BackgroundColor", ""));
                                    mFeatureEvent.setAdURL(table.getPropertySafelyAsString("AdURL", ""));
                                    mFeatureEvent.setAdPhoto(table.getPropertySafelyAsString("AdPhoto", ""));
                                    mFeatureEvent.setAdType(table.getPropertySafelyAsString("AdType", ""));
                                    mFeatureEvent.setAgeFrom(table.getPropertySafelyAsString("AgeFrom", ""));
                                    mFeatureEvent.setAgeUpto(table.getPropertySafelyAsString("AgeUpto", ""));
                                    mFeatureEvent.setEventImageID(table.getPropertySafelyAsString("EventImageID", ""));

                                    mFeatureEvent.setAllowedGender(table.getPropertySafelyAsString("AllowedGender", ""));
                                    mFeatureEvent.setCreatedByName(table.getPropertySafelyAsString("CreatedByName", ""));

                                    // Coordinates default to "0" here, where SearchEvents uses "".
                                    mFeatureEvent.setLatitude(table.getPropertySafelyAsString("Latitude", "0"));
                                    mFeatureEvent.setLongitude(table.getPropertySafelyAsString("Longitude", "0"));
                                    mFeatureEvent.setTotalAttending(table.getPropertySafelyAsString("TotalAttending", "0"));
                                    mFeatureEvent.setComments(table.getPropertySafelyAsString("Comments", ""));

                                    mFeatureEvent.setGoing(table.getPropertySafelyAsString("IsGoing", "0").equals("1") ? true : false);

                                    // The group is stored on the event, but no heading is added
                                    // for it.
                                    mFeatureEvent.setEventGroups(table.getPropertySafelyAsString("EventGroups", ""));

                                    // Worked example: with FeaturePosition 6 after one heading and
                                    // PageFeatureIndex 1, the slot becomes 7, and PageFeatureIndex
                                    // becomes 11. A second row in the same response therefore gets
                                    // slot 7 + 11 = 18.
                                    FeaturePosition += PageFeatureIndex;
                                    Log.i("Final Position", "" + FeaturePosition);

                                    PageFeatureIndex += PageFeatureSize;

                                    // Slots count from the start of the whole list, not from the
                                    // current page. Slot 7 inserts at index 6 only when the list
                                    // holds more than 7 items; otherwise the event is appended at
                                    // the end.
                                    if (alEvents.size() > FeaturePosition)
                                        alEvents.add(FeaturePosition - 1, mFeatureEvent);
                                    else
                                        alEvents.add(mFeatureEvent);
                                }
                            }
                        }

                        // Refreshes the list once, after all feature rows from this response are
                        // placed.
                        mEventAdapter.setAlEvents(alEvents);
                        mEventAdapter.notifyDataSetChanged();
                        hideProgreess();
                    } else {
                        hideProgreess();
                    }
                } else {
                    hideProgreess();
                    // No response: no feature is added, and the shared error helper is shown with
                    // code "1".
                    showError(getActivity(), "1");
                }

            } catch (Exception e) {
                // Features inserted before a failure stay in alEvents, but the adapter is not
                // notified on this path.
                e.printStackTrace();
            }
            hideProgreess();
        }
    }
}

/*
 * Shows an activity feed in a LoadMoreListView, either the signed-in user's own feed or, when a
 * FriendUserID argument is given, that user's feed. onCreateView builds the list and adapter and
 * starts GetAllActivityFeedForUser once. The task fetches one page in the background, parses each
 * row into an ActivityFeed appended to alActivityFeeds, and hands that list back to the adapter.
 * Upload type 5 rows carry a meme as JSON. PageIndex and PageSize are fragment fields that the
 * task reads and advances.
 */
package com.fenrotix.chaxter;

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
import com.fenrotix.chaxter.adapter.ActivityFeedAdapter;
import com.fenrotix.chaxter.framework.ActivityFeed;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Fr_ActivityNews extends Fragment {
    private LoadMoreListView lstActivityFeeds;
    private TextView lblHeadLine;
    private ArrayList<ActivityFeed> alActivityFeeds;
    private ActivityFeedAdapter mActivityFeedAdapter;
    /**
     * PageIndex starts at 1 and grows by PageSize after each non-null response, so with PageSize
     * 10 it goes 1, 11, 21.
     */
    private int PageIndex, PageSize;
    /**
     * "" means the user's own feed; any other value is sent as the feed owner's id.
     */
    private String FriendUserID;

    public Fr_ActivityNews() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_activityfeed, container, false);
        lstActivityFeeds = (LoadMoreListView) v.findViewById(R.id.lstActivityFeed);
        lblHeadLine = (TextView) v.findViewById(R.id.lblHeadLine);
        alActivityFeeds = new ArrayList<>();
        mActivityFeedAdapter = new ActivityFeedAdapter(getActivity(), alActivityFeeds, "Fr_ActivityNews");
        // Paging restarts for each new view.
        PageIndex = 1;
        PageSize = 10;
        FriendUserID = "";

        // The arguments are kept after reading, so a recreated view loads the same feed again.
        if (getArguments() != null) {
            FriendUserID = getArguments().getString("FriendUserID", "");
        }

        // These replace the list and adapter built above. The pair attached to the list view is
        // this one.
        alActivityFeeds = new ArrayList<ActivityFeed>();
        mActivityFeedAdapter = new ActivityFeedAdapter(getActivity(), alActivityFeeds, "Fr_ActivityNews");
        lstActivityFeeds.setAdapter(mActivityFeedAdapter);
        // One page is requested each time the view is created.
        new GetAllActivityFeedForUser().execute();
        return v;
    }


    public class GetAllActivityFeedForUser extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject mSoapObject;
            // With no friend id, the signed-in user's id is sent both as the viewer and as the
            // feed owner.
            if (FriendUserID.isEmpty()) {
                mSoapObject = WebHelper.GetAllActivityFeedForUser(User.USERID, User.USERID, PageIndex, PageSize, "Fr_ActivityNews");
            } else {
                mSoapObject = WebHelper.GetAllActivityFeedForUser(User.USERID, FriendUserID, PageIndex, PageSize, "Fr_ActivityNews");
            }
            // The index moves only after a non-null response, and this runs on the background
            // thread before onPostExecute.
            if (mSoapObject != null)
                PageIndex += PageSize;
            return mSoapObject;
        }


        @Override
        protected void onPostExecute(SoapObject mSoapObject) {
            super.onPostExecute(mSoapObject);
            SoapObject diffgram;
            SoapObject NewDataSet, mSoapObject1;
            if (mSoapObject != null) {
                Log.i("response", mSoapObject.toString());
                // The response layout is the same as the featured events call: the diffgram, its
                // property 1, then the data set at index 0.
                diffgram = (SoapObject) mSoapObject.getProperty(0);
                if (diffgram != null) {
                    NewDataSet = (SoapObject) ((SoapObject) diffgram.getProperty(1)).getProperty(0);
                    for (int i = 0; i < NewDataSet.getPropertyCount() - 1; i++) {
                        // A child that is not a SoapObject throws ClassCastException, and this
                        // method has no catch.
                        mSoapObject1 = (SoapObject) NewDataSet.getProperty(i);
                        Log.i("" + i, mSoapObject1.toString());
                        if (mSoapObject1 instanceof SoapObject) {
                            ActivityFeed mActivityFeed = new ActivityFeed();
                            // Missing fields default to "", so later equals checks such as the
                            // upload type test never see null.
                            mActivityFeed.setID(mSoapObject1.getPropertySafelyAsString("ID", ""));
                            mActivityFeed.setName(mSoapObject1.getPropertySafelyAsString("Name", ""));
                            mActivityFeed.setImageID(mSoapObject1.getPropertySafelyAsString("ImageID", ""));
                            mActivityFeed.setCreatedByName(mSoapObject1.getPropertySafelyAsString("CreatedByName", ""));
                            mActivityFeed.setCreatedDateTime(mSoapObject1.getPropertySafelyAsString("CreatedDateTime", ""));
                            mActivityFeed.setActivityFeedType(mSoapObject1.getPropertySafelyAsString("ActivityFeedType", ""));
                            mActivityFeed.setEventEndTime(mSoapObject1.getPropertySafelyAsString("EventEnd", ""));
                            mActivityFeed.setEventStartTime(mSoapObject1.getPropertySafelyAsString("EventDateTime", ""));
                            mActivityFeed.setEventStartTime(mSoapObject1.getPropertySafelyAsString("EventDateTime", ""));
                            mActivityFeed.setEventDateStamp(mSoapObject1.getPropertySafelyAsString("TimeStampForEvent", ""));
                            mActivityFeed.setTotalAttending(mSoapObject1.getPropertySafelyAsString("TotalAttending", ""));
                            mActivityFeed.setInterestsXML(mSoapObject1.getPropertySafelyAsString("Interests", ""));
                            mActivityFeed.setFilename(mSoapObject1.getPropertySafelyAsString("Filename", ""));
                            mActivityFeed.setUploadtype(mSoapObject1.getPropertySafelyAsString("Uploadtype", ""));
                            mActivityFeed.setLocation(mSoapObject1.getPropertySafelyAsString("Location", ""));
                            // Upload type 5 carries a meme serialized as JSON in the message field
                            if (mActivityFeed.getUploadtype().equals("5")) {
                                // An empty Message makes Gson return null, which keeps the raw
                                // message, and non-JSON text makes it throw. This method has no
                                // catch, so that failure surfaces on the main thread.
                                String s = mSoapObject1.getPropertySafelyAsString("Message", "");
                                mActivityFeed.setmMeme(new Gson().fromJson(s, Meme.class));
                                mActivityFeed.setMessage(mActivityFeed.getmMeme() != null ? mActivityFeed.getmMeme().getMessage() : s);
                            }
                            else
                            {
                                mActivityFeed.setMessage(mSoapObject1.getPropertySafelyAsString("Message", ""));
                            }
                            mActivityFeed.setUploadtype(mSoapObject1.getPropertySafelyAsString("Uploadtype", ""));
                            mActivityFeed.setFilename(mSoapObject1.getPropertySafelyAsString("Filename", ""));

                            // Rows are appended, so a later page adds to the entries already
                            // shown.
                            alActivityFeeds.add(mActivityFeed);
                        }
                    }
                    // The adapter gets the same list instance, is notified, and is attached again.
                    mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
                    mActivityFeedAdapter.notifyDataSetChanged();
                    lstActivityFeeds.setAdapter(mActivityFeedAdapter);
                    lstActivityFeeds.setVisibility(View.VISIBLE);
                    // Ends the list's loading state after a page arrives.
                    lstActivityFeeds.onLoadMoreComplete();
                } else {
                    // A null diffgram hides the list and shows the headline label in its place.
                    lstActivityFeeds.setVisibility(View.GONE);
                    lblHeadLine.setVisibility(View.VISIBLE);
                    mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
                    mActivityFeedAdapter.notifyDataSetChanged();
                    lstActivityFeeds.setAdapter(mActivityFeedAdapter);
                    lstActivityFeeds.onLoadMoreComplete();
                    SAHelper.hideProgreess();
                    Toast.makeText(getActivity(), "No more Chaxters", Toast.LENGTH_LONG).show();
                }
            } else {
                // A null response, such as a failed call, is reported through showError with code
                // "1".
                SAHelper.hideProgreess();
                SAHelper.showError(getActivity(), "1");
            }
        }
    }
}

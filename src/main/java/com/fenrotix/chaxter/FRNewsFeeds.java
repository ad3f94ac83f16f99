/*
 * Shows a paged feed of bulletin posts, fetched from a SOAP web service into a list, with
 * pull-to-refresh and loading more at the list's end. Filter settings come from shared preferences
 * in getFirstTimeLoadData or from the filter screen's result. They are kept in fields that the
 * background task GetAllBulletinPost sends with each request. Each task copies PageIndex when it
 * starts, and only the most recently started task may apply its result; a non-null response
 * advances PageIndex by PageSize and appends parsed rows to the list the adapter displays. The
 * fragment also observes an app-level observable to keep a notification badge current, and handles
 * activity results relayed through an event bus while started.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.fenrotix.chaxter.adapter.NewsFeedAdapter;
import com.fenrotix.chaxter.framework.ActivityResultBus;
import com.fenrotix.chaxter.framework.ActivityResultEvent;
import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

public class FRNewsFeeds extends Fragment implements Observer {

    private TextView lblTitle;
    private ImageView ivNotification;
    private BadgeView badgeCount;
    private LoadMoreListView lstNewsFeed;
    private NewsFeedAdapter mNewsFeedAdapter;

    /**
     * InterestsXML and LastDateTime are passed to every request; LastDateTime stays empty
     * everywhere in this class.
     */
    private String InterestsXML = "",
            LastDateTime = "",
            UptoDistanceInMiles = "",
            FromDistanceInMiles;
    /**
     * Request flags that the service receives as they stand; when no value is stored or returned,
     * ShowNearPeoplePostOnly defaults to true and the others to false.
     */
    private boolean ShowMostLikedPostOnly,
            ShowFriendPostOnly,
            ShowNearPeoplePostOnly,
            ShowMostCommentedPostOnly;
    /**
     * PageIndex is a starting offset, not a page number: it begins at 1 and each non-null response
     * adds PageSize, so with 10 the requests start at 1, 11, 21 and so on.
     */
    private int PageIndex, PageSize = 10;
    /**
     * Set by getFirstTimeLoadData so that only the next task started shows the blocking progress
     * dialog; onPreExecute clears it.
     */
    private boolean isFirst;
    SharedPreferences mSetting;

    /**
     * The same list instance is handed to the adapter and appended to by every task, so clearing
     * it and notifying the adapter empties the display.
     */
    private ArrayList<NewsFeed> alNewsFeeds;

    private ActionBar actionBar;
    private BaseApp myBase;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Registered on the bus in onStart and unregistered in onStop, so relayed results are handled
     * only while the fragment is started.
     */
    private Object mActivityResultSubscriber;
    /**
     * The task whose onPreExecute ran last; any other task discards its result in onPostExecute,
     * so a refresh started while a load-more is pending wins.
     */
    private GetAllBulletinPost mCurrentTask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SAHelper.initImageLoader(getActivity());
        SAHelper.getUserInfo(getActivity());
        setHasOptionsMenu(true);
        myBase = (BaseApp) getActivity().getApplication();
        // Paired with deleteObserver in onDestroyView; update may run before setActionBar, which
        // is why it checks badgeCount for null.
        myBase.getObserver().addObserver(this);

        View v = inflater.inflate(R.layout.newsfeed, container, false);
        alNewsFeeds = new ArrayList<NewsFeed>();
        // The adapter is given alNewsFeeds itself, so rows the tasks add to the list become
        // visible after notifyDataSetChanged.
        mNewsFeedAdapter = new NewsFeedAdapter(getActivity(), alNewsFeeds, "FRNewsFeeds", getActivity());

        lstNewsFeed = (LoadMoreListView) v.findViewById(R.id.lstNewsFeed);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        lstNewsFeed.setAdapter(mNewsFeedAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange_, R.color.green_,
                R.color.blue_);
        SAHelper.initImageLoader(getActivity());
        SAHelper.getUserInfo(getActivity());
        setActionBar();
        // Load-more does not reset PageIndex, so it continues from the offset left by the last
        // non-null response; when offline it only shows a toast.
        lstNewsFeed.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                if (SAHelper.isConnectingToInternet(getActivity())) {
                    new GetAllBulletinPost().execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Pull-to-refresh resets paging to offset 1 and empties the list before fetching; unlike
        // the other two load paths it makes no connectivity check.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        PageIndex = 1;
                        PageSize = 10;
                        alNewsFeeds.clear();
                        mNewsFeedAdapter.notifyDataSetChanged();
                        new GetAllBulletinPost().execute();
                    }
                });

        Log.i("Task", "" + SAHelper.isForeground(getActivity(), ""));

        // Runs after the list, adapter and action bar exist, because it clears the list and
        // notifies the adapter before starting the first task.
        getFirstTimeLoadData();

        // Hands each event posted on ActivityResultBus to this fragment's onActivityResult, so
        // relayed results take the same path as results delivered to the fragment directly.
        mActivityResultSubscriber = new Object() {
            @Subscribe
            public void onActivityResultReceived(ActivityResultEvent event) {
                int requestCode = event.getRequestCode();
                int resultCode = event.getResultCode();
                Intent data = event.getData();
                FRNewsFeeds.this.onActivityResult(requestCode, resultCode, data);
            }
        };

        return v;
    }

    /**
     * Replaces the support action bar's title and home icon with a custom view; the cast requires
     * the host activity to be MainTab.
     */
    public void setActionBar() {
        actionBar = ((MainTab) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View mCustomView = inflator.inflate(R.layout.custom_actionbar, null);
        lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
        ivNotification = (ImageView) mCustomView.findViewById(R.id.ivNotification);
        badgeCount = (BadgeView) mCustomView.findViewById(R.id.badge1);
        // The badge's first state comes from the count string held on MainTab: "0" hides it, and
        // any other value is shown as it stands.
        if (!MainTab.TotalFriendBulletInEvent.equals("0")) {
            badgeCount.setText(MainTab.TotalFriendBulletInEvent);
            badgeCount.show();
        } else {
            badgeCount.hide();
        }

        ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bell hides the badge before opening the notifications screen; a
                // later update from the observer can show it again.
                badgeCount.hide();
                Intent intent = new Intent(getActivity(), ActNotifications.class);
                getActivity().startActivity(intent);
            }
        });
        lblTitle.setText(getString(R.string.newsfeed));
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onStart() {
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
        super.onStart();
    }

    @Override
    public void onStop() {
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        myBase.getObserver().deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * Resets paging to offset 1 and reads every filter value from the "NewsFeedSetting"
     * preferences each time it is called, then fetches the first page.
     */
    public void getFirstTimeLoadData() {
        isFirst = true;
        PageIndex = 1;
        mSetting = getActivity().getSharedPreferences("NewsFeedSetting", Activity.MODE_PRIVATE);
        // A TypeToken is needed because the stored interests are a JSON list of Interest, and the
        // element type is lost to erasure at runtime.
        Type type = new TypeToken<ArrayList<Interest>>() {
        }.getType();
        ArrayList<Interest> alInterests = new Gson().fromJson(mSetting.getString(SAHelper.KEY_Interest, ""), type);
        InterestsXML = SAHelper.getinterestXml(alInterests);
        // Flags are stored as strings; Boolean.valueOf yields true only for "true" in any letter
        // case, so a missing or malformed value becomes false, apart from the near-people default
        // of "true".
        ShowFriendPostOnly = Boolean.valueOf(mSetting.getString("ShowFriendPostOnly", "false"));
        ShowMostLikedPostOnly = Boolean.valueOf(mSetting.getString("ShowMostLikedPostOnly", "false"));
        ShowNearPeoplePostOnly = Boolean.valueOf(mSetting.getString("ShowNearPeoplePostOnly", "true"));
        ShowMostCommentedPostOnly = Boolean.valueOf(mSetting.getString("ShowMostCommentedPostOnly", "false"));

        // Offline, the current list is kept as it is and only a toast appears; online, it is
        // emptied first so the new first page replaces it.
        if (SAHelper.isConnectingToInternet(getActivity())) {
            alNewsFeeds.clear();
            mNewsFeedAdapter.notifyDataSetChanged();
            new GetAllBulletinPost().execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mnu_newsfeed, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        Intent intent;
        // The new-post screen is started from the activity with request 201, so its result reaches
        // the activity's onActivityResult; the filter screen is started from the fragment with
        // 102, so its result comes here directly.
        switch (item.getItemId()) {
            case R.id.add_newsfeed_post:
                intent = new Intent(getActivity(), ActAddNewsFeedPost.class);
                getActivity().startActivityForResult(intent, 201);
                break;
            case R.id.newsfeed_oprions:
                intent = new Intent(getActivity(), ActFeedFilter.class);
                startActivityForResult(intent, 102);
                break;
            case R.id.search:
                intent = new Intent(getActivity(), ActSearch.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102: feed filter result, 201: new post added
        if (requestCode == 102) {
            // A filter result is applied only with RESULT_OK and non-null data; missing extras
            // fall back to the same defaults used for preferences.
            if (resultCode == Activity.RESULT_OK && data != null) {
                InterestsXML = data.getExtras().getString(SAHelper.KEY_Interest, "");
                ShowFriendPostOnly = Boolean.valueOf(data.getExtras().getString("ShowFriendPostOnly", "false"));
                ShowMostLikedPostOnly = Boolean.valueOf(data.getExtras().getString("ShowMostLikedPostOnly", "false"));
                ShowMostCommentedPostOnly = Boolean.valueOf(data.getExtras().getString("ShowMostCommentedPostOnly", "false"));
                ShowNearPeoplePostOnly = Boolean.valueOf(data.getExtras().getString("ShowNearPeoplePostOnly", "true"));
                PageIndex = 1;
                getFirstTimeLoadData();
            }
        } else if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                // After a new post, the feed reloads from offset 1 with the current filter
                // settings.
                getFirstTimeLoadData();
            }
        }
    }

    private class GetAllBulletinPost extends AsyncTask<Void, Void, SoapObject> {

        /**
         * Copy of PageIndex taken on the UI thread when the task starts, so the request and the
         * next offset both use the value at start time.
         */
        private int mPageIndex;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so mCurrentTask always ends up naming the task
            // started last.
            mCurrentTask = this;
            mPageIndex = PageIndex;
            if (isFirst) {
                SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
                isFirst = false;
            }
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Runs off the UI thread and reads the filter fields and PageSize as they are at that
            // moment; only the offset is copied in advance. The three empty strings are sent as
            // they stand.
            SoapObject mSoapObject = WebHelper.GetAllBulletinPost3(
                    User.USERID, mPageIndex, PageSize, LastDateTime,
                    InterestsXML, ShowFriendPostOnly, ShowMostLikedPostOnly, ShowMostCommentedPostOnly, ShowNearPeoplePostOnly,
                    "",
                    "",
                    "", "FRNewsFeeds");
            return mSoapObject;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (this != mCurrentTask) {
                return;
            }
            // Only a non-null response advances the offset, computed from this task's copy: a task
            // started at 11 leaves PageIndex at 21. The advance happens even when the response
            // holds no rows.
            if (result != null)
                PageIndex = mPageIndex + PageSize;
            try {
                if (result != null) {
                    // The rows sit three levels deep: property 0 of the response, then its
                    // property 1, then that one's property 0; an unexpected shape raises an
                    // exception that the catch block reports.
                    SoapObject NewDataSet = (SoapObject) result.getProperty(0);
                    if (NewDataSet != null) {
                        NewDataSet = (SoapObject) NewDataSet.getProperty(1);
                        NewDataSet = (SoapObject) NewDataSet.getProperty(0);
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            SoapObject table = (SoapObject) NewDataSet.getProperty(i);
                            Log.i("" + i, table.toString());
                            if (table instanceof SoapObject) {
                                NewsFeed mNewsFeed = new NewsFeed();
                                mNewsFeed.setID(table.getPropertySafelyAsString("ID", ""));
                                mNewsFeed.setUserID(table.getPropertySafelyAsString("UserID", ""));
                                mNewsFeed.setUploadtype(table.getPropertySafelyAsString("Uploadtype", ""));

                                // Upload type "5" carries a JSON-encoded Meme in Message; the
                                // displayed message is taken from the parsed meme, or is empty if
                                // parsing yields null.
                                if (mNewsFeed.getUploadtype().equals("5")) {
                                    String str = table.getPropertySafelyAsString("Message", "");
                                    mNewsFeed.setmMeme(new Gson().fromJson(str, Meme.class));
                                    mNewsFeed.setMessage(mNewsFeed.getmMeme() != null ? mNewsFeed.getmMeme().getMessage() : "");
                                } else {
                                    mNewsFeed.setMessage(table.getPropertySafelyAsString("Message", ""));
                                }

                                mNewsFeed.setInterestXml(table.getPropertySafelyAsString("Interests", ""));
                                mNewsFeed.setFriendXml(table.getPropertySafelyAsString("Friends", ""));
                                mNewsFeed.setFilename(table.getPropertySafelyAsString("Filename", ""));
                                mNewsFeed.setApplauds(table.getPropertySafelyAsString("Applauds", ""));
                                // Counts default to "0"; IsApplaudsByMe is true only for "1", and
                                // IsPublic only for the exact string "true".
                                mNewsFeed.setTotalApplauds(table.getPropertySafelyAsString("TotalApplauds", "0"));
                                mNewsFeed.setCreatedby(table.getPropertySafelyAsString("Createdby", ""));
                                mNewsFeed.setCreatedDateTime(table.getPropertySafelyAsString("CreatedDateTime", ""));
                                mNewsFeed.setFullname(table.getPropertySafelyAsString("Fullname", ""));
                                mNewsFeed.setTimeStampForBulletin(table.getPropertySafelyAsString("TimeStampForBulletin", ""));
                                mNewsFeed.setTotalComments(table.getPropertySafelyAsString("TotalComments", "0"));
                                mNewsFeed.setApplaudsByMe(table.getPropertySafelyAsString("IsApplaudsByMe", "0").equals("1"));
                                mNewsFeed.setImageID(table.getPropertySafelyAsString("imageid", ""));
                                mNewsFeed.setPublic(table.getPropertySafelyAsString("IsPublic", "").equals("true"));
                                mNewsFeed.setFriendNames(table.getPropertySafelyAsString("FriendNames", "").trim());
                                alNewsFeeds.add(mNewsFeed);
                            }
                            // The adapter is refreshed and both loading indicators are cleared
                            // after each row, and the indicators once more after the loop.
                            mNewsFeedAdapter.setAlNewsFeeds(alNewsFeeds);
                            mNewsFeedAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                            lstNewsFeed.onLoadMoreComplete();
                            Log.i("" + i, table.toString());
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        lstNewsFeed.onLoadMoreComplete();
                        SAHelper.hideProgreess();
                    } else {

                        SAHelper.hideProgreess();
                        mNewsFeedAdapter.setAlNewsFeeds(alNewsFeeds);
                        mNewsFeedAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        lstNewsFeed.onLoadMoreComplete();
                        Toast.makeText(getActivity(), "No more posts.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A null response leaves PageIndex unchanged, so the next load-more asks for
                    // the same offset again.
                    lstNewsFeed.onLoadMoreComplete();
                    swipeRefreshLayout.setRefreshing(false);
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                // Rows parsed before the exception stay in the list, and the adapter has already
                // been notified of them, since it is refreshed after each row.
                e.printStackTrace();
                lstNewsFeed.onLoadMoreComplete();
                swipeRefreshLayout.setRefreshing(false);
                SAHelper.hideProgreess();
                SAHelper.showError(getActivity(), "1");
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The badge is driven by the observer's current value rather than by the update arguments;
        // "0" hides it, any other value is shown.
        if (myBase.getObserver().getValue() != null && badgeCount != null) {
            if (!myBase.getObserver().getValue().equals("0")) {
                badgeCount.setText(myBase.getObserver().getValue());
                badgeCount.show();
            } else {
                badgeCount.hide();
            }
        }
    }
}

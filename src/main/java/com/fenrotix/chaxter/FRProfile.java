/*
 * Shows one user's profile as a fragment. That is the signed-in user's own profile, or another
 * user's profile when the arguments carry that user's ID. A single list holds the profile details
 * in its header, then an interests strip, then a paged activity feed. Loading is a chain of
 * AsyncTasks that starts in onStart. GetProfile fills the header and, for the own profile, the
 * shared User singleton. It then starts GetAllUserInterests, which resets paging and requests the
 * first feed page; later pages come from the list's load-more callback. FriendUserID and usertype
 * are read from the arguments in onCreateView and decide which ID each web call sends, which
 * buttons and action bar appear, and which options menu is inflated. The fragment also observes a
 * shared Observable to keep a notification badge current, and it sends abuse reports through a
 * confirmation dialog.
 */
package com.fenrotix.chaxter;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.adapter.ActivityFeedAdapter;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.ActivityFeed;
import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements Observer so that update() can refresh the notification badge. It registers in
 * onCreateView and unregisters in onDestroyView, so it only receives updates while its view
 * exists.
 */
public class FRProfile extends Fragment  implements  Observer{

    /**
     * Application object, taken in onCreateView. Its getObserver() supplies both the Observable
     * this fragment registers with and the badge value that update() reads.
     */
    private BaseApp myBase;

    /**
     * An empty string means the signed-in user's own profile. Every web task checks isEmpty() here
     * to choose between User.USERID and this ID. It is reset to "" and then refilled from the
     * arguments in onCreateView.
     */
    private String FriendUserID = "";
    /**
     * Chooses the layout, action bar and options menu. With 0 the feed and photo button show; with
     * 1 the report button and a back action bar are added; with 2 the feed is hidden and the
     * headline and add-friend button show. Any other value leaves the layout as inflated.
     */
    private int usertype = 0;
    /**
     * Filled only by GetProfile's branch for another user, one new object per returned row. Until
     * then it is null, and ReportedAbused returns null without calling the service.
     */
    private Friend mFriend;
    /**
     * Feed paging. GetAllUserInterests sets them to 1 and 10 before the first page, and each
     * non-null feed response moves PageIndex on by PageSize.
     */
    private int PageIndex,PageSize;
    /**
     * Holds the most recently built report dialog. The cancel button and a successful
     * ReportedAbused result both dismiss it.
     */
    private Dialog dlgReportConf;

    ActionBar actionBar;
    private TextView lblTitle;
    private ImageView ivBack;
    private ImageView ivNotification;
    /**
     * Stays null until setMyActionBar runs, which only happens for usertype 0. update() checks for
     * null before touching it.
     */
    private BadgeView badgeCount;

    //head
    private ArrayList<Interest> alUserInterest;
    /**
     * Added as the list's header row, so the profile widgets found in it scroll together with the
     * feed.
     */
    private View headerView;
    private HorizontalListView lstUserInterest;
    private LoadMoreListView lstActivityFeeds;
    private TextView lblHeadLine,lblName,lblAge,lblAddress,lblGameLavel;
    private Button btnViewPhoto,btnReport,btnAddFriend;
    private  ImageView ivUser ,ivGame;
    private LinearLayout loInterest;

    /**
     * Built in onCreateView around alUserInterest, but attached to lstUserInterest only after
     * GetAllUserInterests returns.
     */
    private UserInterestAdapter mUserInterestAdapter;
    /**
     * The one list behind mActivityFeedAdapter. onStart and GetAllUserInterests clear it before a
     * fresh load, and each feed page appends its rows to it.
     */
    private ArrayList<ActivityFeed> alActivityFeeds;
    private ActivityFeedAdapter mActivityFeedAdapter;
    /**
     * Copy of FriendUserID made by GetProfile on its background thread. The settings menu item
     * passes it on, so for the own profile it is empty.
     */
    private String tempUserid;

    /**
     * Set to true before each fresh load (onStart, GetAllUserInterests) and to false once a feed
     * page returns a non-null result.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root layout holds the feed list and lblHeadLine; the profile details come from the
        // separate header layout inflated below.
        View v = inflater.inflate(R.layout.profile, container, false);
        try {
            myBase = (BaseApp) getActivity().getApplication();
            // Pairs with deleteObserver in onDestroyView. java.util.Observable keeps a list of its
            // observers, so this fragment stays in that list until it is removed there.
            myBase.getObserver().addObserver(this);
            MainTab.setActionBarTitle(getActivity().getResources().getString(R.string.profile));
            lstActivityFeeds = (LoadMoreListView) v.findViewById(R.id.lstActivityFeed);
            // Inflated with a null parent because ListView lays out header views itself when they
            // are added.
            headerView = getActivity().getLayoutInflater().inflate(R.layout.header_profile, null);


            // The header is added before setAdapter is called below. On older platform versions
            // ListView rejects headers added after an adapter has been set.
            lstActivityFeeds.addHeaderView(headerView);

            // head controls
            lstUserInterest = (HorizontalListView) headerView.findViewById(R.id.lstUserInterest);
            loInterest = (LinearLayout) headerView.findViewById(R.id.loInterest);
            ivUser = (ImageView) headerView.findViewById(R.id.ivUser);
            lblName = (TextView) headerView.findViewById(R.id.lblName);
            lblAge = (TextView) headerView.findViewById(R.id.lblAge);
            lblAddress = (TextView) headerView.findViewById(R.id.lblAddress);
            btnViewPhoto = (Button) headerView.findViewById(R.id.btnViewPhoto);
            btnReport = (Button) headerView.findViewById(R.id.btnReport);
            btnAddFriend = (Button) headerView.findViewById(R.id.btnAddFriend);
            // Looked up in the root view v, not in headerView, so this label sits outside the
            // scrolling header.
            lblHeadLine = (TextView) v.findViewById(R.id.lblHeadLine);
            ivGame = (ImageView) headerView.findViewById(R.id.ivGame);

            // Tapping the game-level image opens the level instruction screen with a custom
            // enter/exit animation pair.
            ivGame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(getActivity(), ActGainLevelInstruction.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
                            getActivity(), R.anim.animation1, R.anim.animation2)
                            .toBundle();
                    getActivity().startActivity(intent1, bndlanimation);
                }
            });

            try {
                alUserInterest = new ArrayList<Interest>();
                // The trailing true is passed as is to UserInterestAdapter. The list starts empty
                // and GetAllUserInterests fills it in place.
                mUserInterestAdapter = new UserInterestAdapter(getActivity(), alUserInterest, true);

                alActivityFeeds = new ArrayList<ActivityFeed>();
                mActivityFeedAdapter = new ActivityFeedAdapter(getActivity(), alActivityFeeds,"FRProfile");
                lstActivityFeeds.setAdapter(mActivityFeedAdapter);

                // Reset before the arguments are read, so a view created without arguments shows
                // the own profile (empty ID, type 0).
                FriendUserID = "";
                usertype = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmationDialogForReport();
                }
            });

            btnViewPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), ActPhoto.class);
                    // Passes the current ID and type, so for the own profile the photo screen
                    // receives an empty user ID and type 0.
                    mIntent.putExtra(SAHelper.KEYUSERID, FriendUserID);
                    mIntent.putExtra(SAHelper.KEYUSERTYPE, usertype);
                    startActivity(mIntent);
                }
            });


            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Defaults "" and 0 apply when a key is missing, which gives the own-profile case.
                FriendUserID = bundle.getString(SAHelper.KEYUSERID, "");
                usertype = bundle.getInt(SAHelper.KEYUSERTYPE, 0);
                // The title changes to the friends string only when a non-empty user ID was
                // passed.
                if(!FriendUserID.isEmpty())
                MainTab.setActionBarTitle(getActivity().getResources().getString(R.string.friends));
                try {
                    // Clearing the arguments after reading them means a later onCreateView on the
                    // same fragment instance finds an empty bundle and falls back to the own
                    // profile. Failures here are only logged.
                    getArguments().clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs after usertype is final for this view, because the visibility and action bar
            // choices depend on it.
            setLayoutForFriend();
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }

        // Each load-more event requests the next feed page using the current PageIndex. When
        // offline, only a toast is shown, and PageIndex stays where it is.
        lstActivityFeeds.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                // here
                if(SAHelper.isConnectingToInternet(getActivity())) {
                    new GetAllActivityFeedForUser().execute();
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
                }

            }
        });
        return v;

    }

    /**
     * True when the list has no child views, or when its first visible child starts at the top
     * edge (getTop() of 0). A first child scrolled up by 12 pixels has a top of -12, which gives
     * false.
     */
    private boolean listIsAtTop()   {
        return lstActivityFeeds.getChildCount() == 0 || lstActivityFeeds.getChildAt(0).getTop() == 0;
    }

    /**
     * Applies visibility by usertype. Only cases 0 and 1 replace the action bar, and with it call
     * setHasOptionsMenu.
     */
    private void setLayoutForFriend() {
        switch (usertype) {
            case 0:
                lstActivityFeeds.setVisibility(View.VISIBLE);
                lblHeadLine.setVisibility(View.GONE);
                btnViewPhoto.setVisibility(View.VISIBLE);
                btnReport.setVisibility(View.GONE);
                btnAddFriend.setVisibility(View.GONE);
                setMyActionBar();
                break;
            case 1:
                lstActivityFeeds.setVisibility(View.VISIBLE);
                btnReport.setVisibility(View.VISIBLE);
                lblHeadLine.setVisibility(View.GONE);
                btnViewPhoto.setVisibility(View.VISIBLE);
                btnAddFriend.setVisibility(View.GONE);
                setActionBar();

                break;
            // Type 2 sets up no action bar, so setHasOptionsMenu(true) is not called on this path.
            case 2:
                btnReport.setVisibility(View.VISIBLE);
                lstActivityFeeds.setVisibility(View.GONE);
                lblHeadLine.setVisibility(View.VISIBLE);
                btnViewPhoto.setVisibility(View.GONE);
                btnAddFriend.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }



    /**
     * Builds the own-profile action bar: a custom view with title, notification icon and badge,
     * plus the options menu.
     */
    public void setMyActionBar() {
        actionBar = ((MainTab) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View mCustomView = inflator.inflate(R.layout.custom_actionbar, null);

        lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
        ivNotification = (ImageView) mCustomView.findViewById(R.id.ivNotification);
        badgeCount = (BadgeView) mCustomView.findViewById(R.id.badge1);
        // The count is kept as a string; the exact text "0" hides the badge and any other value is
        // shown as given.
        if(!MainTab.TotalFriendBulletInEvent.equals("0")) {
            badgeCount.setText(MainTab.TotalFriendBulletInEvent);
            badgeCount.show();
        }else{
            badgeCount.hide();
        }

        ivNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge is hidden locally on tap before the notifications screen opens;
                // update() can show it again when the observed value changes.
                badgeCount.hide();
                Intent mIntent = new Intent(getActivity(), ActNotifications.class);
                getActivity().startActivity(mIntent);
            }
        });
        lblTitle.setText(getString(R.string.profile));
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

    }

    /**
     * Action bar for usertype 1: title plus a back icon instead of the notification badge.
     */
    private void setActionBar() {
        actionBar = ((MainTab) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View mCustomView = inflator.inflate(R.layout.user_actionbar, null);

        lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
        lblTitle.setText(getString(R.string.profile));
        ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back starts MainTab on tab 0 as a fresh task, clearing the existing task stack,
                // and finishes the current activity.
                Intent mIntent = new Intent(getActivity(), MainTab.class);
                mIntent.putExtra("currenttab", 0);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(mIntent);
                getActivity().finish();
            }
        });

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * Show Confirmation Dialog for Report Abuse
     */
    protected void showConfirmationDialogForReport() {
        // A new dialog is built on each tap; the field keeps only the latest one so the report
        // task can dismiss it.
        dlgReportConf = new Dialog(getActivity());

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_confirm_abuse, null);

        final EditText txtComment = (EditText) view.findViewById(R.id.txtComment);
        // Fixes the comment box at exactly three lines tall, with multi-line entry enabled.
        txtComment.setPadding(7, 7, 7, 7);
        txtComment.setMinLines(3);
        txtComment.setSingleLine(false);
        txtComment.setMaxLines(3);

        // This local button belongs to the dialog layout and shadows the header's btnReport field.
        Button btnReport = (Button) view.findViewById(R.id.btnReport);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(SAHelper.isConnectingToInternet(getActivity())) {
                    // The trimmed comment text becomes params[0] of ReportedAbused. The dialog
                    // stays open until the task reports success.
                    new ReportedAbused().execute(txtComment.getText().toString().trim());
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
                }
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgReportConf.dismiss();
            }
        });

        // Must come before setContentView; Dialog rejects window features requested after content
        // has been added.
        dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgReportConf.setContentView(view);
        // The width is set to fill the screen after the content view is set, so it applies to the
        // dialog's window.
        dlgReportConf.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgReportConf.show();

    }

    /**
     * Reloads everything each time the fragment starts. It clears both lists, shows the emptied
     * feed and starts the GetProfile → GetAllUserInterests → first-feed-page chain. When offline,
     * the old contents stay on screen.
     */
    @Override
    public void onStart() {
        if(SAHelper.isConnectingToInternet(getActivity())) {
            alUserInterest.clear();
            alActivityFeeds.clear();
            mActivityFeedAdapter.notifyDataSetChanged();
            isFirst =true;
            new GetProfile().execute();
        }
        else{
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
        }

        super.onStart();
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the observer added in onCreateView so update() no longer reaches views that
        // are being torn down.
        myBase.getObserver().deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * Chooses the menu resource by usertype; for any other value nothing is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (usertype == 0) {
            inflater.inflate(R.menu.mnu_profile, menu);
            // When the shared profile count is not "0", the notification item's title gains the
            // count in parentheses and turns red, so a title T with count 3 becomes "T (3)".
            if(!MainTab.profileCount.equals("0")) {
                MenuItem mnuNotificatio = menu.findItem(R.id.notification);
                SpannableString s = new SpannableString(mnuNotificatio.getTitle() + " (" + MainTab.profileCount + ")");
                s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                mnuNotificatio.setTitle(s);
            }
        }
        else if (usertype == 1) {
            inflater.inflate(R.menu.mnu_friend_profile, menu);
        }
        else if (usertype == 2) {
            inflater.inflate(R.menu.mnu_user_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {

            case R.id.search:
                Intent mActSearch = new Intent(getActivity(), ActSearch.class);
                getActivity().startActivity(mActSearch);
                break;

            case R.id.settings:
                Intent mActSettings = new Intent(getActivity(), ActSettings.class);
                // Sends the ID captured by GetProfile and several of mFriend's fields to the
                // settings screen.
                mActSettings.putExtra(SAHelper.KEYUSERID, tempUserid);
                mActSettings.putExtra(SAHelper.KEYFFirstName, mFriend.getFullname());
                mActSettings.putExtra(SAHelper.KEYUSERTYPE, usertype);
                mActSettings.putExtra("LastChatSessionID", mFriend.getLastChatSessionID());
                mActSettings.putExtra(SAHelper.KEY_NewsFeedUpdateMuted, mFriend.isNewsFeedUpdateMuted());
                mActSettings.putExtra(SAHelper.KEY_EventMuted, mFriend.isEventMuted());
                // usertype is reset to 0 after it has been put into the intent, so later checks in
                // this fragment (such as onCreateOptionsMenu) take the own-profile branch.
                usertype = 0;
                getActivity().startActivity(mActSettings);
                break;

            case R.id.editProfile:
                Intent mActEditProfile = new Intent(getActivity(), ActEditProfile.class);
                getActivity().startActivity(mActEditProfile);
                break;

            case R.id.updateInterests:
                Intent mActINI = new Intent(getActivity(), ActUpdateInterest.class);
                getActivity().startActivity(mActINI);
                break;

            case R.id.friends:
                Intent mActFriends = new Intent(getActivity(), ActFriends.class);
                getActivity().startActivity(mActFriends);
                break;

            case R.id.notification:
                Intent mActNotifications = new Intent(getActivity(), ActNotifications.class);
                getActivity().startActivity(mActNotifications);
                break;

            case R.id.accountSettings:
                Intent mActAccountSettings = new Intent(getActivity(), ActAccountSettings.class);
                getActivity().startActivity(mActAccountSettings);
                break;

            default:
                break;
        }

        // Each handled case still falls through to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The selection is posted so that it runs after the list has laid out its current rows.
     * getCount() includes the header row, so count - 1 is the last feed row.
     */
    private void scrollMyListViewToBottom() {
        lstActivityFeeds.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lstActivityFeeds.setSelection(lstActivityFeeds.getCount() - 1);
            }
        });
    }
    /**
     * Ignores the data argument and reads the value straight from the application's observer. "0"
     * hides the badge, any other non-null value is shown as its text, and nothing happens before
     * the badge exists.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (myBase.getObserver().getValue() != null && badgeCount != null) {
            if (!myBase.getObserver().getValue().equals("0")) {
                badgeCount.setText(myBase.getObserver().getValue());
                badgeCount.show();
            } else {
                badgeCount.hide();
            }

        }
    }

    /**
     * Get All Activity Feed For User
     */
    public class GetAllActivityFeedForUser extends AsyncTask<Void, Void, SoapObject> {
        /**
         * The blocking progress dialog appears only when the feed is empty, meaning the first
         * page; later pages load without it.
         */
        @Override
        protected void onPreExecute() {
            if(alActivityFeeds.size()<=0)
                SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject mResponse = null;
            // An empty FriendUserID requests the signed-in user's own feed by passing User.USERID
            // as both the viewer and the subject.
            if (FriendUserID.isEmpty()) {
                mResponse = WebHelper.GetAllActivityFeedForUser(User.USERID, User.USERID, PageIndex, PageSize, "FRProfile");
            } else {
                mResponse = WebHelper.GetAllActivityFeedForUser(User.USERID, FriendUserID, PageIndex, PageSize, "FRProfile");
            }
            // The index moves by one page per request, and the request has already been sent with
            // the old value. With PageIndex 1 and PageSize 10, requests go out as 1, 11, 21. A
            // null response leaves it, so a failed page is asked for again.
            if (mResponse != null)
                PageIndex = PageIndex+PageSize;
            return mResponse;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // Runs on the UI thread; every list and view change below depends on that.
            super.onPostExecute(result);

            try {
                if (result != null) {
                    Log.i("response", result.toString());
                    // The rows sit at result → property 0 → property 1 → property 0; each child of
                    // that last object is one feed row.
                    SoapObject diffgram = (SoapObject) result.getProperty(0);
                    if(diffgram!=null)
                        {
                        diffgram = (SoapObject) diffgram.getProperty(1);
                        diffgram = (SoapObject) diffgram.getProperty(0);
                        if(diffgram!=null) {
                            // Every row builds a new ActivityFeed. Missing columns come back as ""
                            // through the safe getter's default.
                            for (int i = 0; i < diffgram.getPropertyCount(); i++) {
                                SoapObject table = (SoapObject) diffgram.getProperty(i);
                                Log.i("" + i, table.toString());
                                if (table instanceof SoapObject) {
                                    ActivityFeed mActivityFeed = new ActivityFeed();
                                    mActivityFeed.setID(table.getPropertySafelyAsString("ID", ""));
                                    mActivityFeed.setName(table.getPropertySafelyAsString("Name", ""));
                                    mActivityFeed.setImageID(table.getPropertySafelyAsString("ImageID", ""));
                                    mActivityFeed.setStartMMDD(table.getPropertySafelyAsString("StartMMDD", ""));
                                    mActivityFeed.setEndMMDD(table.getPropertySafelyAsString("EndMMDD", ""));
                                    mActivityFeed.setCreatedByName(table.getPropertySafelyAsString("CreatedByName", ""));
                                    mActivityFeed.setCreatedDateTime(table.getPropertySafelyAsString("CreatedDateTime", ""));
                                    mActivityFeed.setActivityFeedType(table.getPropertySafelyAsString("ActivityFeedType", ""));
                                    mActivityFeed.setEventEndTime(table.getPropertySafelyAsString("EventEnd",""));
                                    mActivityFeed.setEventStartTime(table.getPropertySafelyAsString("EventDateTime",""));
                                    mActivityFeed.setEventStartTime(table.getPropertySafelyAsString("EventDateTime",""));
                                    mActivityFeed.setEventDateStamp(table.getPropertySafelyAsString("TimeStampForEvent",""));
                                    mActivityFeed.setTotalAttending(table.getPropertySafelyAsString("TotalAttending",""));
                                    mActivityFeed.setInterestsXML(table.getPropertySafelyAsString("Interests",""));
                                    mActivityFeed.setPhotoName(table.getPropertySafelyAsString("PhotoName",""));
                                    mActivityFeed.setFilename(table.getPropertySafelyAsString("Filename",""));
                                    mActivityFeed.setEventImageID(table.getPropertySafelyAsString("EventImageID",""));
                                    mActivityFeed.setTotalComments(table.getPropertySafelyAsString("TotalComments",""));
                                    mActivityFeed.setTotalApplauds(table.getPropertySafelyAsString("TotalApplauds",""));
                                    mActivityFeed.setUploadtype(table.getPropertySafelyAsString("Uploadtype",""));
                                    mActivityFeed.setLocation( table.getPropertySafelyAsString("Location", ""));
                                    mActivityFeed.setCreatedBy( table.getPropertySafelyAsString("CreatedBy", ""));

                                    // For upload type "5", Message holds JSON that Gson turns into
                                    // a Meme, and the shown text is taken from it. An empty
                                    // Message makes fromJson return null, and the shown text is
                                    // then left empty.
                                    if(mActivityFeed.getUploadtype().equals("5")) {
                                        String xml = table.getPropertySafelyAsString("Message", "");
                                        Gson gson = new Gson();
                                        mActivityFeed.setmMeme(gson.fromJson(xml, Meme.class));
                                        mActivityFeed.setMessage(mActivityFeed.getmMeme() != null ? mActivityFeed.getmMeme().getMessage() : "");
                                    }else{
                                        mActivityFeed.setMessage(table.getPropertySafelyAsString("Message",""));
                                    }
                                    mActivityFeed.setUploadtype(table.getPropertySafelyAsString("Uploadtype",""));
                                    mActivityFeed.setFilename(table.getPropertySafelyAsString("Filename",""));
                                    mActivityFeed.setFriendNames(table.getPropertySafelyAsString("FriendNames", "").trim());
                                    // The applaud flag is true only when IsApplaud is exactly "1";
                                    // a missing column defaults to "0", which gives false.
                                    mActivityFeed.setApplaud(table.getPropertySafelyAsString("IsApplaud", "0").equals("1"));

                                    // Appends to the existing list, so pages accumulate in request
                                    // order.
                                    alActivityFeeds.add(mActivityFeed);
                                }
                            }
                        }
                        else{
                            // A null rows object shows this toast but still refreshes the adapter
                            // and ends the load-more state below.
                            Toast.makeText(getActivity(),"No more posts",Toast.LENGTH_LONG).show();
                        }
                        mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
                        lstActivityFeeds.setVisibility(View.VISIBLE);
                        mActivityFeedAdapter.notifyDataSetChanged();
                        // Called in both parsed branches and in the catch, so the list leaves its
                        // load-more state after any parse outcome.
                        lstActivityFeeds.onLoadMoreComplete();
                        SAHelper.hideProgreess();
                    }else{
                        mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
                        mActivityFeedAdapter.notifyDataSetChanged();
                        lstActivityFeeds.onLoadMoreComplete();
                        SAHelper.hideProgreess();
                        Toast.makeText(getActivity(), "No more posts.", Toast.LENGTH_LONG).show();
                    }

                    isFirst = false;

                } else {
                    // A null response only hides progress and shows the helper's error with code
                    // "1".
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                // Any parse exception, such as a failed cast on an unexpected response shape, is
                // logged. The rows already added stay in the list.
                e.printStackTrace();
                mActivityFeedAdapter.notifyDataSetChanged();
                lstActivityFeeds.onLoadMoreComplete();
                SAHelper.hideProgreess();
            }
        }
    }

    /**
     * Get User Interest
     */
    private class GetAllUserInterests extends AsyncTask<Void, Void, SoapObject> {
        /**
         * Shows progress and empties the interests list before the request; the list is refilled
         * in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
            alUserInterest.clear();
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject mResponse=null;
            // Same ID choice as the other tasks: the signed-in user when FriendUserID is empty,
            // otherwise that user.
            if (FriendUserID.isEmpty()) {
                mResponse = WebHelper.GetAllUserInterests(User.USERID, "FRProfile");
            } else {
                mResponse = WebHelper.GetAllUserInterests(FriendUserID, "FRProfile");
            }

            return mResponse;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            try {
                if (result != null) {
                    Log.i("response", result.toString());
                    // Same three-step path to the rows as the feed response.
                    SoapObject diffgram = (SoapObject) result.getProperty(0);
                    if(diffgram!=null)
                    {
                        diffgram = (SoapObject) diffgram.getProperty(1);
                        diffgram = (SoapObject) diffgram.getProperty(0);
                        // Unlike the feed task, the rows object is not null-checked here; an
                        // exception goes to the catch, which hides progress.
                        for (int i = 0; i < diffgram.getPropertyCount(); i++) {
                            SoapObject table = (SoapObject) diffgram.getProperty(i);
                            Log.i("" + i, table.toString());
                            if (table instanceof SoapObject) {
                                Interest mInterest = new Interest();
                                mInterest.setID(table.getPropertySafelyAsString("ID",""));
                                mInterest.setName(table.getPropertySafelyAsString("Name",""));
                                mInterest.setFromAge(table.getPropertySafelyAsString("FromAge",""));
                                mInterest.setUptoAge(table.getPropertySafelyAsString("UptoAge",""));
                                alUserInterest.add(mInterest);
                            }
                        }
                        // The adapter is set on the horizontal list again on every load, not just
                        // notified.
                        mUserInterestAdapter.setalUserInterest(alUserInterest);
                        lstUserInterest.setAdapter(mUserInterestAdapter);
                        mUserInterestAdapter.notifyDataSetChanged();
                        SAHelper.hideProgreess();
                        // The interests section appears only after rows were parsed from a
                        // non-null first property.
                        loInterest.setVisibility(View.VISIBLE);
                    }else{
                        // A null first property hides the whole interests section but still
                        // refreshes the adapter with the emptied list.
                        loInterest.setVisibility(View.GONE);
                        mUserInterestAdapter.setalUserInterest(alUserInterest);
                        lstUserInterest.setAdapter(mUserInterestAdapter);
                        mUserInterestAdapter.notifyDataSetChanged();
                        SAHelper.hideProgreess();
                    }
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                SAHelper.hideProgreess();
                e.printStackTrace();
            }
            // These lines run after every outcome, including a null result or a caught exception.
            // Each interests load therefore resets paging to index 1 and size 10, empties the
            // feed, and requests its first page.
            PageIndex =1;
            PageSize = 10;
            alActivityFeeds.clear();
            isFirst = true;
            new GetAllActivityFeedForUser().execute();
            super.onPostExecute(result);
        }
    }

    /**
     * method to call web services method to get User profile info
     */
    private class GetProfile extends AsyncTask<Void, Void, SoapObject> {

        /**
         * The progress dialog shown here is hidden first thing in onPostExecute;
         * GetAllUserInterests then shows its own.
         */
        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(getActivity(), "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject mResponse = null;
            // The tag string and ID depend on whether another user's ID was passed in.
            if (FriendUserID.isEmpty()) {
                mResponse = WebHelper.GetProfile(getActivity(), "Profile", User.USERID);
            } else {
                mResponse = WebHelper.GetProfile(getActivity(), "Friend Profile", FriendUserID);
            }
            // Assigned on the background thread after the call returns; the settings menu item
            // reads it later.
            tempUserid = FriendUserID;
            return mResponse;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // Progress is hidden before parsing, so an exception below cannot leave the dialog
            // showing.
            SAHelper.hideProgreess();
            try {
                if (result != null) {
                    SoapObject diffgram = (SoapObject) result.getProperty(0);
                    if (diffgram != null) {
                        diffgram = (SoapObject) diffgram.getProperty(1);
                        diffgram = (SoapObject) diffgram.getProperty(0);
                        // An empty ID means own profile: rows go into the shared User singleton
                        // and are persisted. Otherwise each row builds a new mFriend.
                        if (FriendUserID.isEmpty()) {
                            for (int i = 0; i < diffgram.getPropertyCount(); i++) {
                                SoapObject table = (SoapObject) diffgram.getProperty(i);
                                Log.i("" + i, table.toString());
                                if (table instanceof SoapObject) {
                                    // These two columns use getProperty directly instead of the
                                    // safe getter. Any exception thrown there falls to the catch
                                    // below, which skips the interests and feed loads.
                                    User.getInstance().setFirstname(table.getProperty("FirstName").toString());
                                    User.getInstance().setEmailAddress(table.getProperty("Email").toString());
                                    User.getInstance().setLastname(table.getPropertySafelyAsString("LastName", ""));
                                    // Boolean columns count as true only for the exact text
                                    // "true"; a missing column defaults to "", which gives false.
                                    User.getInstance().setShowScreenNameOnly(table.getPropertySafelyAsString("ShowScreenNameOnly", "").equals("true"));
                                    User.getInstance().setCity(table.getPropertySafelyAsString("City", ""));
                                    User.getInstance().setState(table.getPropertySafelyAsString("State", ""));
                                    User.getInstance().setCountry(table.getPropertySafelyAsString("Country", ""));
                                    User.getInstance().setCollege(table.getPropertySafelyAsString("College", ""));
                                    User.getInstance().setGameLevelImage(table.getPropertySafelyAsString("GameLevelImage", ""));
                                    User.getInstance().setJobtitle(table.getPropertySafelyAsString("JobTitle", ""));
                                    User.getInstance().setCompany(table.getPropertySafelyAsString("Company", ""));

                                    User.getInstance().setUserImage(table.getPropertySafelyAsString("ImageID", ""));
                                    // A missing LastChatSessionID gives null, not "", unlike the
                                    // other columns.
                                    User.getInstance().setLastChatSessionID(table.getPropertySafelyAsString("LastChatSessionID", null));
                                    User.getInstance().setAccountStatus(table.getPropertySafelyAsString("AccountStatus", ""));
                                    User.getInstance().setOnlineStatus(table.getPropertySafelyAsString("OnlineStatus", ""));
                                    User.getInstance().setStatusLineText(table.getPropertySafelyAsString("StatusLineText", ""));
                                    User.getInstance().setGameLevel(table.getPropertySafelyAsString("GamePoints", ""));
                                    User.getInstance().setGender(table.getPropertySafelyAsString("Gender", "").equals("true"));
                                    // Keeps the date part of a timestamp: "1990-05-01T00:00:00"
                                    // becomes "1990-05-01". An empty value splits to a single ""
                                    // and stays empty.
                                    String date = table.getPropertySafelyAsString("Birthdate", "").split("T")[0];
                                    User.getInstance().setBirthdate(date);
                                    User.getInstance().setFirstnameVisible(table.getPropertySafelyAsString("IsFirstNameVisible", "").equals("true"));
                                    User.getInstance().setLastnameVisible(table.getPropertySafelyAsString("IsLastNameVisible", "").equals("true"));
                                    User.getInstance().setCityVisible(table.getPropertySafelyAsString("IsCityVisible", "").equals("true"));
                                    User.getInstance().setStateVisible(table.getPropertySafelyAsString("IsStateVisible", "").equals("true"));
                                    User.getInstance().setCountryVisible(table.getPropertySafelyAsString("IsCountryVisible", "").equals("true"));
                                    User.getInstance().setCollegeVisible(table.getPropertySafelyAsString("IsCollegeVisible", "").equals("true"));
                                    User.getInstance().setJobTitleVisible(table.getPropertySafelyAsString("IsJobTitleVisible", "").equals("true"));
                                    User.getInstance().setCompanyVisible(table.getPropertySafelyAsString("IsCompanyVisible", "").equals("true"));
                                    User.getInstance().setGenderVisible(table.getPropertySafelyAsString("IsGenderVisible", "").equals("true"));
                                    User.getInstance().setEmailVisible(table.getPropertySafelyAsString("IsEmailVisible", "").equals("true"));
                                    User.getInstance().setGPSEnable(table.getPropertySafelyAsString("IsGPSEnable", "").equals("true"));
                                    User.getInstance().setAgeVisible(table.getPropertySafelyAsString("IsAgeVisible", "").equals("true"));
                                    User.getInstance().setBirthdateVisible(table.getPropertySafelyAsString("IsBirthDateVisible", "").equals("true"));
                                    User.getInstance().setEventMuted(table.getPropertySafelyAsString("IsEventMuted", "").equals("true"));
                                    User.getInstance().setChatMuted(table.getPropertySafelyAsString("IsChatMuted", "").equals("true"));
                                    User.getInstance().setPrivateMessageMuted(table.getPropertySafelyAsString("IsPrivateMessageMuted", "").equals("true"));
                                    User.getInstance().setIsApplaudMuted(table.getPropertySafelyAsString("IsApplaudMuted", "").equals("true"));
                                    User.getInstance().setDashboardUpdateMuted(table.getPropertySafelyAsString("IsDashboardUpdateMuted", "").equals("true"));
                                    User.getInstance().setDisplayBirthDate(table.getPropertySafelyAsString("DisplayBirthDate",""));
                                    User.getInstance().setShowLocation(table.getPropertySafelyAsString("IsShowLocation","").equals("true"));
                                    User.getInstance().setNewsFeedUpdateMuted(table.getPropertySafelyAsString("IsNewsFeedUpdateMuted","").equals("true"));
                                    // Blocked status uses "1" rather than "true" as its true
                                    // value.
                                    User.getInstance().setBlock(table.getPropertySafelyAsString("IsBlocked", "").equals("1"));
                                    // Persists the singleton's new values after each row through
                                    // the helper.
                                    SAHelper.storeUserInfo(getActivity());

                                }

                                // The labels are set inside the row loop, from the singleton's
                                // current values; with zero rows the header keeps whatever it
                                // showed before.
                                lblName.setText(User.getInstance().getFirstname());

                                // Gender true reads as "Male", false as "Female". With age visible
                                // the text becomes, for example, "Female, 27 Years"; age comes
                                // from the helper applied to the trimmed birthdate.
                                String age = "";
                                if(User.getInstance().isGender()) {
                                    age += "Male";
                                }else{
                                    age += "Female";
                                }
                                if(User.getInstance().isAgeVisible())
                                    age += ", " + SAHelper.getAgeFromBirthDate(User.getInstance().getBirthdate()) + " Years";
                                lblAge.setText(age);

                                // City and state are joined with ", ": "Springfield" and "Ohio"
                                // give "Springfield, Ohio". An empty city with a state still gives
                                // the ", " prefix, as in ", Ohio".
                                String Address = "";
                                if (!User.getInstance().getCity().trim().equals("")) {
                                    Address += User.getInstance().getCity().trim();

                                }
                                if (!User.getInstance().getState().trim().equals("")) {
                                    Address += ", " + User.getInstance().getState().trim();
                                }
                                lblAddress.setText(Address);

                                // The image address is the base URL, then the image ID, then
                                // ".png".
                                ImageLoader.getInstance()
                                        .displayImage(WebHelper.UserImageURL + User.getInstance().getUserImage() + ".png",
                                                ivUser);

                                // An empty level image hides ivGame. Nothing here makes it visible
                                // again on a later load.
                                if(!User.getInstance().getGameLevelImage().equals("")) {
                                    ImageLoader.getInstance()
                                                  .displayImage(WebHelper.GamelevelWebURL + User.getInstance().getGameLevelImage(), ivGame);
                                }else{
                                    ivGame.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            for (int i = 0; i < diffgram.getPropertyCount(); i++) {
                                SoapObject table = (SoapObject) diffgram.getProperty(i);
                                Log.i("" + i, table.toString());
                                if (table instanceof SoapObject) {

                                    // A fresh Friend is built for each row, so when several rows
                                    // come back the last one is kept.
                                    mFriend = new Friend();
                                    mFriend.setFullname(table.getProperty("FirstName").toString());
                                    mFriend.setID(table.getPropertySafelyAsString("ID", ""));
                                    mFriend.setCity(table.getPropertySafelyAsString("City", ""));
                                    mFriend.setState(table.getPropertySafelyAsString("State", ""));
                                    mFriend.setCountry(table.getPropertySafelyAsString("Country", ""));
                                    mFriend.setCollege(table.getPropertySafelyAsString("College", ""));
                                    mFriend.setGameLevelImage(table.getPropertySafelyAsString("GameLevelImage", ""));
                                    mFriend.setJobTitle(table.getPropertySafelyAsString("JobTitle", ""));
                                    mFriend.setCompany(table.getPropertySafelyAsString("Company", ""));

                                    mFriend.setFriendImage(table.getPropertySafelyAsString("ImageID", ""));
                                    mFriend.setLastChatSessionID(table.getPropertySafelyAsString("LastChatSessionID", null));
                                    mFriend.setAccountStatus(table.getPropertySafelyAsString("AccountStatus", ""));
                                    mFriend.setOnlineStatus(table.getPropertySafelyAsString("OnlineStatus", ""));
                                    mFriend.setStatusLineText(table.getPropertySafelyAsString("StatusLineText", ""));
                                    mFriend.setGamePoints(table.getPropertySafelyAsString("GamePoints", ""));
                                    mFriend.setGender(table.getPropertySafelyAsString("Gender", "").equals("true"));
                                    String date = table.getPropertySafelyAsString("Birthdate", "").split("T")[0];
                                    mFriend.setBirthdate(date);
                                    mFriend.setFirstNameVisible(table.getPropertySafelyAsString("IsFirstNameVisible", "").equals("true"));
                                    mFriend.setLastNameVisible(table.getPropertySafelyAsString("IsLastNameVisible", "").equals("true"));
                                    mFriend.setCityVisible(table.getPropertySafelyAsString("IsCityVisible", "").equals("true"));
                                    mFriend.setStateVisible(table.getPropertySafelyAsString("IsStateVisible", "").equals("true"));
                                    mFriend.setCountryVisible(table.getPropertySafelyAsString("IsCountryVisible", "").equals("true"));
                                    mFriend.setCollegeVisible(table.getPropertySafelyAsString("IsCollegeVisible", "").equals("true"));
                                    mFriend.setJobTitleVisible(table.getPropertySafelyAsString("IsJobTitleVisible", "").equals("true"));
                                    mFriend.setCompanyVisible(table.getPropertySafelyAsString("IsCompanyVisible", "").equals("true"));
                                    mFriend.setGenderVisible(table.getPropertySafelyAsString("IsGenderVisible", "").equals("true"));
                                    mFriend.setEmailVisible(table.getPropertySafelyAsString("IsEmailVisible", "").equals("true"));
                                    mFriend.setGPSEnable(table.getPropertySafelyAsString("IsGPSEnable", "").equals("true"));
                                    mFriend.setAgeVisible(table.getPropertySafelyAsString("IsAgeVisible", "").equals("true"));
                                    mFriend.setBirthDateVisible(table.getPropertySafelyAsString("IsBirthDateVisible", "").equals("true"));
                                    // The mute flags for another user come from the columns with
                                    // the "Friend" suffix, unlike the own-profile branch.
                                    mFriend.setEventMuted(table.getPropertySafelyAsString("IsEventMutedFriend","").equals("true"));
                                    mFriend.setChatMuted(table.getPropertySafelyAsString("IsChatMutedFriend","").equals("true"));
                                    mFriend.setPrivateMessageMuted(table.getPropertySafelyAsString("IsPrivateMessageMutedFriend","").equals("true"));
                                    mFriend.setDashboardUpdateMuted(table.getPropertySafelyAsString("IsDashboardUpdateMutedFriend","").equals("true"));
                                    mFriend.setNewsFeedUpdateMuted(table.getPropertySafelyAsString("IsNewsFeedUpdateMutedFriend","").equals("true"));
                                    mFriend.setApplaudMuted(table.getPropertySafelyAsString("IsApplaudMutedFriend","").equals("true"));
                                    mFriend.setShowLocation(table.getPropertySafelyAsString("IsShowLocation","").equals("true"));
                                    mFriend.setBlock(table.getPropertySafelyAsString("IsBlocked", "").equals("1"));
                                }

                                lblName.setText(mFriend.getFullname());

                                String age = "";
                                if(mFriend.isGender()) {
                                    age += "Male";
                                }else{
                                    age += "Female";
                                }
                                // Same format as the own profile, but with no space after the
                                // comma, for example "Male,30 Years".
                                if(mFriend.isAgeVisible())
                                    age += "," + SAHelper.getAgeFromBirthDate(mFriend.getBirthdate()) + " Years";
                                lblAge.setText(age);

                                String Address = "";
                                // The address is shown only when the user allows it; the
                                // own-profile branch shows it without this check.
                                if(mFriend.isShowLocation()) {
                                    if (!mFriend.getCity().trim().equals("")) {
                                        Address += mFriend.getCity().trim();

                                    }
                                    if (!mFriend.getState().trim().equals("")) {
                                        Address += ", " + mFriend.getState().trim();
                                    }
                                }
                                lblAddress.setText(Address);

                                ImageLoader
                                        .getInstance()
                                        .displayImage(
                                                WebHelper.UserImageURL + mFriend.getFriendImage() + ".png",
                                                ivUser);

                                if(!mFriend.getGameLevelImage().equals("")) {
                                    ImageLoader.getInstance()
                                            .displayImage(WebHelper.GamelevelWebURL + mFriend.getGameLevelImage(), ivGame);
                                }else{
                                    ivGame.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Starts the next stage of the chain. If the first property was null or
                        // parsing threw above, this point is not reached and neither interests nor
                        // feed load.
                        if(SAHelper.isConnectingToInternet(getActivity())) {
                            alUserInterest.clear();
                            new GetAllUserInterests().execute();
                        }
                        else{
                            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    // A null response shows the helper's error with code "1". The interests and
                    // feed tasks are not started.
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reported Abused
     */
    private class ReportedAbused extends AsyncTask<String, Void, String> {
        /**
         * Sends the typed comment as an abuse report about the user currently shown.
         */
        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(getActivity(), "Loading...", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no loaded friend (own profile, or before GetProfile finishes) no call is made;
            // the null result leads to error code "1".
            if (mFriend == null) {
                return null;
            }
            // The reported user's ID comes from mFriend, the reporter's from User.USERID, and the
            // comment from params[0].
            String result = WebHelper.ReportedAbused(getActivity(), "Profile", "", User.USERID, "Reported",
                    params[0], "FrProfile|btnReport",mFriend.getID() );

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // The reply is split on "|": a first part of "true" dismisses the dialog.
                // Otherwise the second part is passed as the error, so "false|X" shows error X.
                if (result.split("\\|")[0].equals("true")) {
                    dlgReportConf.dismiss();
                    SAHelper.hideProgreess();
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), result.split("\\|")[1]);
                }
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(getActivity(), "1");
            }
        }
    }


}

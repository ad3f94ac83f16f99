/*
 * Shows the current user's chat sessions in a list that is refilled from a SOAP web service each
 * time the fragment starts, and lets the user open a session, dismiss it or change their online
 * status. onCreateView builds the custom action bar, the list and its adapter, and registers with
 * the application-wide observable. onStart clears the shared alChatSessions list and runs
 * GetAllChatSessions, whose onPostExecute appends parsed rows to that same list the adapter
 * displays. Swipe dismissals and the online/offline menu items each launch a small AsyncTask that
 * reports the change to the server, while the observer callback keeps the notification badge in
 * step with a count held by the application.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.ChatSessionAdapter;
import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.framework.BaseApp;
import com.fenrotix.chaxter.framework.ChatSession;
import com.fenrotix.chaxter.framework.SwipeDismissListViewTouchListener;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.ksoap2.serialization.SoapObject;

public class FrChatSessionList extends Fragment implements Observer {

    private ListView lstChatSession;
    /**
     * Backing list shared with mSessionAdapter; onStart clears it and GetAllChatSessions appends
     * to it, both on the main thread.
     */
    private ArrayList<ChatSession> alChatSessions;
    private ChatSessionAdapter mSessionAdapter;
    private ActionBar mActionBar;
    private ImageView ivNotification;
    /**
     * Created in setActionBar, so it is null until then; update checks for that before touching
     * it.
     */
    private BadgeView badgeCount;
    private TextView lblTitle;
    private BaseApp myBase;
    /**
     * Assigned in onCreateOptionsMenu; onOptionsItemSelected relies on the menu having been
     * created before any selection arrives.
     */
    MenuItem online, offline;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_session_list, container, false);
        myBase = (BaseApp) getActivity().getApplication();
        // Undone in onDestroyView, so the application's observable stops calling update once this
        // fragment's views are gone.
        myBase.getObserver().addObserver(this);
        setActionBar();
        lstChatSession = (ListView) v.findViewById(R.id.lstChatSession);
        alChatSessions = new ArrayList<>();
        mSessionAdapter = new ChatSessionAdapter(getActivity(), alChatSessions);
        lstChatSession.setAdapter(mSessionAdapter);
        lstChatSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes alChatSessions, the list the adapter was built with, and the
                // session's ID is passed to ActChat under the key LastChatSessionID.
                String LastChatSessionID = alChatSessions.get(position).getID();
                Intent intent = new Intent(getActivity(), ActChat.class);
                intent.putExtra("LastChatSessionID", LastChatSessionID);
                startActivity(intent);
            }
        });

        // Swiping a session away closes it if this user started it, otherwise the user leaves it.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        lstChatSession,
                        new SwipeDismissListViewTouchListener.OnDismissCallback() {
                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions arrive highest first, so removing one row never shifts
                                // a row still to be handled; for [5, 2], removing row 5 leaves row
                                // 2 where it was.
                                for (int position : reverseSortedPositions) {
                                    // Fetched before removal so the task keeps the session and its
                                    // ID after the row is gone.
                                    ChatSession mChatSession = mSessionAdapter.getChatSession(position);
                                    // Both branches drop the row at once without waiting for the
                                    // server; a failed request only shows an error from the task's
                                    // onPostExecute.
                                    if (mChatSession.getInitiator().equals(User.USERID)) {
                                        new UpdateChatSession(mChatSession).execute();
                                        mSessionAdapter.remove(position);
                                    } else {
                                        mSessionAdapter.remove(position);
                                        new UpdateChatParticipant(mChatSession).execute();
                                    }
                                    mSessionAdapter.notifyDataSetChanged();
                                }
                            }
                        });
        lstChatSession.setOnTouchListener(touchListener);
        return v;
    }

    public void setActionBar() {
        mActionBar = ((MainTab) getActivity()).getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        ivNotification = (ImageView) mCustomView.findViewById(R.id.ivNotification);
        badgeCount = (BadgeView) mCustomView.findViewById(R.id.badge1);
        // The starting count comes from MainTab's static string: "0" hides the badge and any other
        // value is shown as is, so "4" shows a badge reading 4.
        if (!MainTab.TotalFriendBulletInEvent.equals("0")) {
            badgeCount.setText(MainTab.TotalFriendBulletInEvent);
            badgeCount.show();
        } else {
            badgeCount.hide();
        }
        ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden on tap; it reappears only when update receives a non-zero count.
                badgeCount.hide();
                Intent intent = new Intent(getActivity(), ActNotifications.class);
                getActivity().startActivity(intent);
            }
        });
        lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
        lblTitle.setText("Chat");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.mnu_chatlist, menu);
        online = menu.findItem(R.id.online);
        offline = menu.findItem(R.id.offline);
        // The check mark mirrors the cached status: "3" ticks online, and every other value,
        // including an empty one, ticks offline.
        if (User.getInstance().getOnlineStatus().equals("3")) {
            online.setChecked(true);
        } else {
            offline.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = new Intent(getActivity(), ActSearch.class);
                getActivity().startActivity(intent);
                break;
            case R.id.online:
                online.setChecked(true);
                // The local status changes before the server call, so the menu keeps the new
                // choice even if the request fails; the server receives the words Online or
                // Offline while the cached value uses "3" and "1".
                User.getInstance().setOnlineStatus("3");
                new UpdateProfileOnlineStatus("Online").execute();
                break;
            case R.id.offline:
                offline.setChecked(true);
                User.getInstance().setOnlineStatus("1");
                new UpdateProfileOnlineStatus("Offline").execute();
                break;
        }
        // Hands every item on to the superclass and returns its result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // With no connection nothing is cleared, so the rows from the previous load stay and only
        // a toast is shown.
        if (SAHelper.isConnectingToInternet(getActivity())) {
            // Needed because GetAllChatSessions appends; each return to this fragment would
            // otherwise duplicate every row.
            alChatSessions.clear();
            mSessionAdapter.notifyDataSetChanged();
            new GetAllChatSessions().execute();
        } else
            Toast.makeText(getActivity(), getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        myBase.getObserver().deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * Loads every session for User.USERID and appends one ChatSession per returned row to
     * alChatSessions.
     */
    private class GetAllChatSessions extends AsyncTask<Void, Void, SoapObject> {
        protected void onPreExecute() {
            SAHelper.showProgreess(getActivity(), "Loading", "Please wait...");
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject result = WebHelper.GetAllChatSessions(User.USERID, "FrChatSessionList");
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // Any exception while parsing skips the adapter refresh below. The catch block then
            // redraws the rows added up to that point and shows an error.
            try {
                if (result != null) {
                    // Expected shape: the result's first child is the response root, whose second
                    // child holds a dataset whose first child holds one SoapObject per session
                    // row.
                    SoapObject root = (SoapObject) result.getProperty(0);
                    if (root != null) {
                        SoapObject NewDataSet = (SoapObject) root.getProperty(1);
                        NewDataSet = (SoapObject) NewDataSet.getProperty(0);
                        for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                            SoapObject table = ((SoapObject) NewDataSet.getProperty(i));
                            Log.i(i + "", table.toString());
                            if (table instanceof SoapObject) {
                                ChatSession mChatSession = new ChatSession();
                                // getPropertySafelyAsString returns the given default "" for a
                                // missing field, so absent columns become empty strings instead of
                                // throwing.
                                mChatSession.setID(table.getPropertySafelyAsString("ID", ""));
                                mChatSession.setChatParticipants(table.getPropertySafelyAsString("ChatParticipants", ""));
                                mChatSession.setChatParticipantsIDs(table.getPropertySafelyAsString("ChatParticipantsIDs", ""));
                                mChatSession.setTotalParticipants(table.getPropertySafelyAsString("TotalParticipants", ""));
                                mChatSession.setNewInitiator(table.getPropertySafelyAsString("NewInitiator", ""));
                                mChatSession.setOnlineStatus(table.getPropertySafelyAsString("OnlineStatus", ""));
                                mChatSession.setInitiator(table.getPropertySafelyAsString("Initiator", ""));
                                mChatSession.setInitiatorName(table.getPropertySafelyAsString("InitiatorName", ""));
                                mChatSession.setImageID(table.getPropertySafelyAsString("ImageID", ""));
                                mChatSession.setLastMessageText(table.getPropertySafelyAsString("LastMessageText", ""));
                                mChatSession.setLastMessageType(table.getPropertySafelyAsString("LastMessageType", ""));
                                mChatSession.setLastMessageDate(table.getPropertySafelyAsString("LastMessageDate", ""));
                                alChatSessions.add(mChatSession);
                            }
                        }
                        // Passes the list the adapter already holds, then redraws it.
                        mSessionAdapter.setAlChatSessions(alChatSessions);
                        mSessionAdapter.notifyDataSetChanged();
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        // A null root is reported as no chats rather than as an error.
                        Toast.makeText(getActivity(), "No more chat", Toast.LENGTH_LONG).show();
                    }

                } else {
                    SAHelper.hideProgreess();
                    // A null response means the web call returned nothing, so the generic error
                    // "1" is shown.
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSessionAdapter.notifyDataSetChanged();
                SAHelper.showError(getActivity(), "1");
            }
            // Runs on every path, including the catch block, which does not close the progress
            // dialog itself.
            SAHelper.hideProgreess();
            super.onPostExecute(result);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable's value is the notification count as a string: null is ignored, "0" hides
        // the badge and anything else is shown, so "12" displays 12.
        if (myBase.getObserver().getValue() != null) {
            if (badgeCount != null) {
                if (!myBase.getObserver().getValue().equals("0")) {
                    badgeCount.setText(myBase.getObserver().getValue());
                    badgeCount.show();
                } else
                    badgeCount.hide();
            }
        }
    }

    /**
     * Sends the chosen status word to the server; a null reply shows the generic error, and an
     * exception while handling the reply is only logged.
     */
    private class UpdateProfileOnlineStatus extends AsyncTask<Void, Void, String> {
        private String OnlineStatus;

        public UpdateProfileOnlineStatus(String OnlineStatus) {
            this.OnlineStatus = OnlineStatus;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.UpdateProfileOnlineStatus(getActivity(), User.USERID, OnlineStatus, "FrChatSessionList|mnuonline");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    SAHelper.hideProgreess();
                } else {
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
     * Asks the server to close the swiped session for its initiator with the action "Close"; the
     * row is removed without waiting, and exceptions in onPostExecute are dropped.
     */
    private class UpdateChatSession extends AsyncTask<Void, Void, String> {
        private ChatSession mChatSession;

        public UpdateChatSession(ChatSession mChatSession) {
            this.mChatSession = mChatSession;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.UpdateChatSession(getActivity(), mChatSession.getID(), User.USERID, "Close", "FrChatSessionList|SwipeDismissListViewTouchListener");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    SAHelper.hideProgreess();
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Records with the action "Left" that the current user left the swiped session, using the
     * session captured before its row was removed; a null reply shows the generic error.
     */
    private class UpdateChatParticipant extends AsyncTask<Void, Void, String> {
        private ChatSession mChatSession;

        public UpdateChatParticipant(ChatSession mChatSession) {
            this.mChatSession = mChatSession;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.UpdateChatParticipant(getActivity(), mChatSession.getID(), User.USERID, "Left", "FrChatSessionList|Swipe");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    SAHelper.hideProgreess();
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(getActivity(), "1");
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }
}

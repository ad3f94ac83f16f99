/*
 * Shows the settings screen for one chat, identified by the "CurrentChatID" extra, and lets the
 * user lock it, toggle its push notifications, invite friends, or leave it. Loading is a chain:
 * onCreate starts GetChatSessionByID, which records the initiator and then starts GetChatSettings,
 * which reads the current user's flags into the switches. The switch listeners store the new value
 * in isLock or isGCM and start an update task that sends that field to the web service. Leaving
 * depends on the initiator loaded first: the initiator closes the whole session, anyone else is
 * only marked as left.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.framework.ChatSession;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.ksoap2.serialization.SoapObject;

public class ActChatOption extends Activity {
    private ImageView ivBack;
    private Button btnRemove;
    private Button btnLeave;
    private Button btnAddTochat;
    private TextView lblTitle;
    private Switch switchConversation, switchGCM;
    /**
     * Holds only the chat ID taken from the intent and the initiator filled in by
     * GetChatSessionByID; the leave button and the lock checks compare User.USERID against that
     * initiator.
     */
    private ChatSession mChatSession;
    private Dialog dlgConf;
    private RelativeLayout loLockConverstion, loGCM;
    private LinearLayout loLock;
    private ActionBar mActionBar;
    private String Initiator;
    /**
     * Written by the switch listeners and by GetChatSettings, and read in the update tasks'
     * doInBackground, so each request sends the value set just before its execute call.
     */
    private boolean isLock, isGCM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_settings);

        loLockConverstion = (RelativeLayout) findViewById(R.id.loLockConverstion);
        // The lock row stays hidden until GetChatSessionByID confirms the current user is the
        // initiator.
        loLockConverstion.setVisibility(View.GONE);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        loLock = (LinearLayout) findViewById(R.id.loLock);
        switchGCM = (Switch) findViewById(R.id.switchGCM);
        switchConversation = (Switch) findViewById(R.id.switchConversation);
        btnLeave = (Button) findViewById(R.id.btnLeave);
        btnAddTochat = (Button) findViewById(R.id.btnAddTochat);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        // The session and the loading chain exist only when extras are present; a missing
        // "CurrentChatID" key gives a null ID.
        if (getIntent().getExtras() != null) {
            mChatSession = new ChatSession();
            mChatSession.setID(getIntent().getExtras().getString("CurrentChatID", null));
            new GetChatSessionByID().execute();
        }

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAddTochat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActChatOption.this, ActFriendChatInvite.class);
                // Passes the same chat ID on, and finish removes this screen so Back does not
                // return to it.
                intent.putExtra("CurrentChatID", mChatSession.getID());
                startActivity(intent);
                finish();
            }
        });

        switchConversation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field must be set before execute because the task reads it rather than
                // taking a parameter.
                isLock = isChecked;
                new UpdateChatLockConversation().execute();
            }
        });

        switchGCM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isGCM = isChecked;
                new UpdateChatPushNotification().execute();
            }
        });

        btnLeave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The initiator closes the whole session with status "Close"; any other user only
                // has their own participant row marked "Left".
                if (User.USERID.equals(mChatSession.getInitiator())) {
                    SAHelper.hideProgreess();
                    new UpdateChatSession().execute();
                } else {
                    new UpdateChatParticipant().execute();
                }
            }
        });

    }

    /**
     * Builds a title-less, full-width dialog asking to leave the chat; Yes only shows a toast when
     * there is no connection, and No dismisses it.
     */
    protected void showConfirmationDialog() {
        dlgConf = new Dialog(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.alert_confirm_invite, null);

        TextView lblMessage = (TextView) dialog.findViewById(R.id.lblMessage);
        lblMessage.setText("Do you want to leave this chat?");

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SAHelper.isConnectingToInternet(ActChatOption.this)) {
                    if (!SAHelper.isConnectingToInternet(ActChatOption.this)) {
                        Toast.makeText(ActChatOption.this, ActChatOption.this.getString(R.string.error_plz_check_internet),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(ActChatOption.this, ActChatOption.this.getString(R.string.error_plz_check_internet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgConf.dismiss();
            }
        });

        dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgConf.setContentView(dialog);
        // The size is set after setContentView so the dialog spans the screen width and wraps its
        // content height.
        dlgConf.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dlgConf.show();
    }

    /**
     * Fetches the session row for mChatSession's ID on a worker thread, then on the UI thread
     * stores the initiator and starts GetChatSettings.
     */
    private class GetChatSessionByID extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject objSoap = WebHelper.GetChatSessionByID(mChatSession.getID(), "ActChatOption");
            return objSoap;

        }

        @Override
        protected void onPostExecute(SoapObject objSoap) {
            super.onPostExecute(objSoap);
            try {
                if (objSoap != null) {
                    // The response nests three levels: the first child, then its second child,
                    // then that one's first child holds the rows, one child per row.
                    SoapObject dataDSO = (SoapObject) objSoap.getProperty(0);
                    if (dataDSO != null) {
                        SoapObject dataTAB = (SoapObject) dataDSO.getProperty(1);
                        SoapObject newDataSet = (SoapObject) dataTAB.getProperty(0);
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject chatsession = (SoapObject) newDataSet.getProperty(i);
                            Log.i("table", chatsession.toString());
                            if (chatsession instanceof SoapObject) {

                                // The initiator must be stored before GetChatSettings runs,
                                // because that task and the leave button both compare against it.
                                mChatSession.setInitiator(chatsession.getProperty("Initiator").toString());
                                // Only the initiator sees the lock row.
                                if (!User.USERID.equals(chatsession.getProperty("Initiator").toString())) {
                                    loLockConverstion.setVisibility(View.GONE);
                                } else {
                                    loLockConverstion.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    SAHelper.showError(ActChatOption.this, "1");
                }
                SAHelper.hideProgreess();
                // Settings are loaded after a null response as well; only an exception while
                // parsing stops the chain.
                new GetChatSettings().execute();
            } catch (Exception ex) {
                SAHelper.hideProgreess();
                ex.printStackTrace();
            }
        }
    }

    private class GetChatSettings extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // Every branch of onPostExecute, including the catch, hides this progress dialog
            // again.
            SAHelper.showProgreess(ActChatOption.this, "Loading", "Please wait...");
            super.onPreExecute();

        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Settings are per user, so both the chat ID and the current user ID are sent.
            SoapObject objSoap = WebHelper.GetChatSettings(mChatSession.getID(), User.USERID, "ActChatOption");
            return objSoap;

        }

        @Override
        protected void onPostExecute(SoapObject objSoap) {
            super.onPostExecute(objSoap);
            try {
                if (objSoap != null) {
                    SoapObject dataDSO = (SoapObject) objSoap.getProperty(0);
                    if (dataDSO != null) {

                        SoapObject dataTAB = (SoapObject) dataDSO.getProperty(1);
                        SoapObject newDataSet = (SoapObject) dataTAB.getProperty(0);
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject chatPart = (SoapObject) newDataSet.getProperty(i);
                            Log.i("" + i, chatPart.toString());
                            if (chatPart instanceof SoapObject) {

                                // A flag is true only for the exact string "true"; a missing
                                // property yields "" and therefore false.
                                isLock = chatPart.getPropertySafelyAsString("IsLockConversation", "").equals("true");
                                isGCM = chatPart.getPropertySafelyAsString("IsSendChatPushNotification", "").equals("true");

                                // A locked conversation cannot be extended by anyone but its initiator
                                if (!User.USERID.equals(mChatSession.getInitiator())) {

                                    // When a non-initiator sees a locked chat the invite button is
                                    // hidden; this screen has no path that shows it again.
                                    if (isLock) {
                                        btnAddTochat.setVisibility(View.GONE);

                                    }
                                }
                                // setChecked calls the listener only when the state changes, so a
                                // loaded true value starts the matching update task and sends that
                                // value back.
                                switchConversation.setChecked(isLock);
                                switchGCM.setChecked(isGCM);

                            }
                        }
                        SAHelper.hideProgreess();

                    } else {
                        SAHelper.hideProgreess();
                        // An empty first child is treated as the session not existing.
                        Toast.makeText(ActChatOption.this, "Chat session not found.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChatOption.this, "1");
                }

            } catch (Exception ex) {
                SAHelper.hideProgreess();
                ex.printStackTrace();
            }

        }
    }

    private class UpdateChatLockConversation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChatOption.this, "Loading", "Please wait...");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            // The last argument names the screen and control issuing the call.
            String result = WebHelper.UpdateChatLockConversation(ActChatOption.this, mChatSession.getID(), User.USERID, isLock,
                    "ActChatOption|switchConversation");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The result is pipe-separated with the outcome first, so "true|..." only
                    // hides the progress and any other first field shows the error.
                    if (result.split("\\|")[0].equals("true")) {
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChatOption.this, "1");
                    }
                } else {

                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChatOption.this, "1");
                }

            } catch (Exception ex) {
                SAHelper.hideProgreess();
                ex.printStackTrace();
            }

        }

    }

    private class UpdateChatParticipant extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChatOption.this, "Loading", "Please wait...");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Marks only the current user's participant record as "Left"; the session itself stays
            // open.
            String result = WebHelper.UpdateChatParticipant(ActChatOption.this, mChatSession.getID(), User.USERID, "Left",
                    "ActChatOption|btnLeave");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    SAHelper.hideProgreess();
                    // The second pipe field is shown as the message whatever the first field says;
                    // a result with no pipe throws here and the catch just hides the progress.
                    SAHelper.showError(ActChatOption.this, result.split("\\|")[1]);
                } else {

                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChatOption.this, "1");
                }
            } catch (Exception e) {
                SAHelper.hideProgreess();
                e.printStackTrace();
            }
            // Unlike the other tasks, the superclass call comes after the result handling.
            super.onPostExecute(result);
        }
    }

    private class UpdateChatPushNotification extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChatOption.this, "Loading", "Please wait...");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            // Sends the isGCM value set by the switch listener for this chat and user.
            String result = WebHelper.UpdateChatPushNotification(ActChatOption.this, mChatSession.getID(), User.USERID, isGCM,
                    "ActChatOption|switchGCM");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    if (result.split("\\|")[0].equals("true")) {
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChatOption.this, "1");
                    }
                } else {

                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChatOption.this, "1");
                }

            } catch (Exception ex) {
                SAHelper.hideProgreess();
                ex.printStackTrace();
            }

        }

    }

    private class UpdateChatSession extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChatOption.this, "Loading", "Please wait...");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Sets the whole session's status to "Close" for the current user as initiator.
            String result = WebHelper.UpdateChatSession(ActChatOption.this, mChatSession.getID(), User.USERID, "Close",
                    "UpdateChatSession|btnLeave");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // trim lets the first field match "true" even with surrounding whitespace.
                    if (result.split("\\|")[0].trim().equals("true")) {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChatOption.this, result.split("\\|")[1]);
                        Intent intent = new Intent(ActChatOption.this, MainTab.class);
                        // Returns to MainTab on tab index 4; the two flags clear the task so Back
                        // cannot reopen the closed chat.
                        intent.putExtra("currenttab", 4);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChatOption.this, "1");
                    }
                } else {

                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChatOption.this, "1");
                }
            } catch (Exception e) {
                SAHelper.hideProgreess();
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

}

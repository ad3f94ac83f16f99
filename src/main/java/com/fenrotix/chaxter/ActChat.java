/*
 * Runs one chat screen: it loads a chat session's messages from a web service, shows them in a
 * list, sends text, sticker and meme messages, and uploads photo and video attachments. On
 * creation it either creates a session first (no session id, or "0") and then loads history, or
 * loads history and the session title straight away. Older messages come from the
 * FirstMessageDateTime cursor and are put at the top; newer ones come from the
 * LastMessageReceiveTime cursor and are added at the bottom when their id is above lastChatID.
 * Attachments pass through onActivityResult: the camera, gallery or sticker picker, then ActMeme
 * for editing (request 151 or 152), then an upload or send task. Static fields, including the
 * latest instance in test, let the static getGcm start a fetch on the open screen when a push
 * arrives.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrotix.chaxter.adapter.ChatMessageAdapter;
import com.fenrotix.chaxter.framework.ChatMessage;
import com.fenrotix.chaxter.framework.ChatSession;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActChat extends Activity {

    private TextView lblTitle;
    private Button btnPost;
    private ImageView ivSticker;
    private ImageView ivCamera;
    private ImageView ivEmojiButton;
    private ImageView ivSetting;
    private ImageView ivBack;
    /**
     * Holds the dialog from the latest showInfoDialog call so the dialog's own Okay handler can
     * dismiss it; each call replaces it.
     */
    Dialog dlgConf;

    /**
     * The list view, adapter and message list are static so the static helpers getGcm and the
     * scroll methods can reach them; onCreate replaces all three, so they belong to the most
     * recently created screen.
     */
    private static ListView lstChatMessages;
    private static ChatMessageAdapter mChatMessageAdapter;
    private static ArrayList<ChatMessage> alChatMessages;
    /**
     * Compared with requestCode in onActivityResult; a matching result whose extras hold isBlock
     * true closes the chat. Nothing in this class assigns it, so it holds 0 unless other code sets
     * it.
     */
    public static int isFromProfile;
    /**
     * Server id of the open session, taken from the intent extra "LastChatSessionID" or from
     * CreateChatSession's reply. Null or "0" means no session exists yet. It is static so getGcm
     * can check a push against it.
     */
    private static String CurrentChatID;
    private ChatSession mCurrentChatsession;
    /**
     * Highest numeric message id already in the list. It starts at 0 and is used to skip messages
     * already shown when newer ones arrive from a fetch or a send.
     */
    private int lastChatID;

    /**
     * Cursor for fetching newer messages. It is set from Table1's LastMessageDateTime after each
     * load and from the send time after a text send, and it is static so a new screen's onCreate
     * must clear it.
     */
    private static String LastMessageReceiveTime;
    /**
     * Cursor for fetching older messages. It is empty for the first load, then taken from the
     * create-session reply or from Table1's FirstMessageDateTime.
     */
    private String FirstMessageDateTime;

    /**
     * The private "Chat" preferences file, used here only for the isOnChat flag.
     */
    private SharedPreferences mSetting;
    /**
     * Id of the other user, read from the intent and sent to the server only when a new session
     * has to be created.
     */
    private String participentid;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmojiconEditText txtMessage;
    /**
     * Path or URL of the pending attachment. It is filled in by onActivityResult, sent by the
     * upload or send tasks, and cleared by resetVariable.
     */
    private String CurrentFilePath = "";
    private String MessageChatIDs = ",";

    /**
     * True when the screen was opened from a push message; it changes where the back button goes.
     */
    private boolean isFromGcm;
    private String strBase64 = "";
    /**
     * One of SAHelper's NewsFD_Attach_* constants. It chooses the payload branch in
     * SendChatMessageGCM and the type name that getType gives to uploads.
     */
    private int UploadType;
    /**
     * Whether the meme text goes at the top, as returned by ActMeme; it is passed unchanged to
     * both send and upload calls.
     */
    private boolean isTopMeme;
    private String MemeText;
    /**
     * Participant status from the history load; the value "left" (in any letter case) brings up
     * the exit dialog.
     */
    private String ParticipantsStatus;
    /**
     * Latest created instance, which the static getGcm uses to start an inner fetch task.
     */
    private static ActChat test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        // Stored before anything else so a push handled through getGcm reaches this screen.
        test = ActChat.this;

        View rootView = findViewById(R.id.root_view);
        // The emoji popup is anchored to the root view and sized to match the soft keyboard, so it
        // can take the keyboard's place at the bottom.
        final EmojiconsPopup popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();
        FirstMessageDateTime = "";
        // LastMessageReceiveTime is static, so it is cleared here to stop a previous chat's cursor
        // from limiting this chat's first fetch.
        LastMessageReceiveTime = "";
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSticker = (ImageView) findViewById(R.id.ivSticker);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        ivEmojiButton = (ImageView) findViewById(R.id.ivEmojiButton);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        btnPost = (Button) findViewById(R.id.btnPost);
        lstChatMessages = (ListView) findViewById(R.id.lstChatMessages);
        alChatMessages = new ArrayList<ChatMessage>();
        // The adapter is given the same list object that the tasks later change. Each change is
        // followed by setAlChatMessages and notifyDataSetChanged so the rows are redrawn.
        mChatMessageAdapter = new ChatMessageAdapter(this, alChatMessages, "ActChat");
        lstChatMessages.setAdapter(mChatMessageAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange_, R.color.green_, R.color.blue_);

        mSetting = this.getSharedPreferences("Chat", MODE_PRIVATE);
        // Marks the chat as visible. onStart sets the flag again, and onStop and onDestroy clear
        // it.
        mSetting.edit().putBoolean("isOnChat", true).commit();

        SAHelper.initImageLoader(this);
        SAHelper.getUserInfo(this);
        SAHelper.setOnChat(this, true);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Pulling down loads the page of messages before FirstMessageDateTime.
                        // That task puts them at the top and turns the refresh spinner off.
                        new ReceiveChatMessageNewJson().execute();
                    }
                }
        );

        txtMessage = (EmojiconEditText) findViewById(R.id.txtMessage);

        // When the intent has no extras, no session is created or loaded here, and only onStart's
        // fetch runs.
        if (getIntent().getExtras() != null) {
            participentid = getIntent().getExtras().getString("participentid", null);
            CurrentChatID = getIntent().getExtras().getString("LastChatSessionID", null);
            mChatMessageAdapter.setCurrentChatID(CurrentChatID);
            isFromGcm = getIntent().getExtras().getBoolean("isFromGcm", false);

            if (SAHelper.isConnectingToInternet(this)) {
                // A null or "0" id means no session exists with this participant yet.
                // CreateChatSession then starts the history and title loads itself, once the new
                // id is known.
                if (CurrentChatID == null || CurrentChatID.equals("0")) {
                    new CreateChatSession().execute();
                } else {
                    // For an existing session, the older-history load and the title load run in
                    // parallel.
                    new ReceiveChatMessageNewJson().execute();
                    new GetChatSessionNameByChatSessionID().execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
                        .show();
            }
        }

        ivSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ActChat.this, ActChatOption.class);
                // The options screen receives the session id of the open chat.
                intent.putExtra("CurrentChatID", CurrentChatID);
                startActivity(intent);
            }
        });

        ivSticker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ActChat.this, ActSticker.class);
                // The chosen sticker comes back through onActivityResult with request code
                // FROM_STICKER.
                startActivityForResult(intent, SAHelper.FROM_STICKER);
            }
        });

        ivEmojiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A chat opened from a push returns to MainTab on tab 4. CLEAR_TOP brings an
                // existing MainTab in the task to the front and closes the screens above it;
                // otherwise back just finishes this screen.
                if (isFromGcm) {
                    Intent intent = new Intent(ActChat.this, MainTab.class);
                    intent.putExtra("currenttab", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ActChat.this.finish();
                } else {
                    ActChat.this.finish();
                }

            }
        });

        btnPost.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isValid()) {
                    // Only text that is not blank is posted. SendChatMessageGCM takes its text
                    // branch because UploadType is not a sticker type at this point.
                    new SendChatMessageGCM().execute();
                }
            }
        });

        ivCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On Android M and later, the attachment popup opens only if write-storage
                // permission is already granted, and no request for it is made here. Older
                // versions open the picture popup instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        SAHelper.showAttachmentPopup(ActChat.this);
                    } else {
                        Toast.makeText(ActChat.this, "This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    SAHelper.showPicPopup(ActChat.this);
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The icon goes back to the smiley whenever the emoji popup closes, however it was
                // closed.
                changeEmojiKeyboardIcon(ivEmojiButton, R.drawable.smiley_black);

            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                // Closing the soft keyboard also closes the emoji popup, because the popup takes
                // the keyboard's place.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {

                if (txtMessage == null || emojicon == null) {
                    return;
                }

                // The emoji is inserted at the cursor. A selection is replaced, using min and max
                // because the selection can run backwards; for example, "hi there" with selection
                // 3 to 8 becomes "hi " plus the emoji. A negative start means there is no cursor,
                // so the emoji is added at the end.
                int start = txtMessage.getSelectionStart();
                int end = txtMessage.getSelectionEnd();
                if (start < 0) {
                    txtMessage.append(emojicon.getEmoji());

                } else {
                    txtMessage.getText().replace(Math.min(start, end), Math.max(start, end),
                            emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // ACTION_DOWN with KEYCODE_DEL, so the field deletes one character just as the
                // keyboard's backspace would.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                txtMessage.dispatchKeyEvent(event);
            }
        });

        ivEmojiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click toggles the popup. If the keyboard is already open, the popup is
                // shown over it at once. Otherwise the field gets focus, the popup is queued to
                // appear when the keyboard opens, and the keyboard is requested. In both cases the
                // icon changes to a keyboard to show the next click's action.
                if (!popup.isShowing()) {

                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(ivEmojiButton, R.drawable.ic_action_keyboard);
                    } else {
                        txtMessage.setFocusableInTouchMode(true);
                        txtMessage.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(txtMessage, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(ivEmojiButton, R.drawable.ic_action_keyboard);
                    }
                } else {
                    popup.dismiss();
                }
            }
        });
    }

    private boolean checkPermission(String Permission) {
        // checkCallingOrSelfPermission checks against this app's own permissions when no other
        // process is calling in.
        int res = this.checkCallingOrSelfPermission(Permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    protected void onStart() {
        // onStart also runs when the user returns from the options screen, the pickers or ActMeme,
        // so each return fetches messages newer than LastMessageReceiveTime. On first launch this
        // fetch runs alongside onCreate's history load.
        mSetting.edit().putBoolean("isOnChat", true).commit();
        if (SAHelper.isConnectingToInternet(this)) {
            new ReceiveChatMessageJson().execute();
            // The title is refreshed only once a real session id exists.
            if (CurrentChatID != null && !CurrentChatID.equals("0")) {
                new GetChatSessionNameByChatSessionID().execute();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
                    .show();
        }
        super.onStart();
    }

    protected boolean isValid() {
        boolean isValid = true;
        // The text is trimmed, so a message made only of spaces is rejected with a toast.
        if (txtMessage.getText().toString().trim().length() <= 0) {
            isValid = false;
            Toast.makeText(this, "Please enter a message or upload an attachment", Toast.LENGTH_LONG).show();
        }

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a result for isFromProfile carries isBlock true, the chat closes.
        if (requestCode == isFromProfile && data != null) {
            boolean isBlock = data.getExtras().getBoolean("isBlock", false);
            if (isBlock) {
                this.finish();
            }
        }

        // The if blocks below are independent, so one result can match several of them. A camera
        // video returned with data runs both the frame-extraction block and the upload block
        // further down.
        if (requestCode == SAHelper.FROM_CAMERA && resultCode == Activity.RESULT_OK) {

            // The camera capture is read from SAHelper.IMAGE_PATH_CROPPER and sent to ActMeme for
            // editing; its reply comes back as request 151.
            CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
            Intent intent = new Intent(ActChat.this, ActMeme.class);
            intent.putExtra("path", CurrentFilePath);
            startActivityForResult(intent, 151);
        }

        if (requestCode == SAHelper.FROM_GALLERY && resultCode == Activity.RESULT_OK
                && data != null) {
            Uri fileuri = data.getData();
            CurrentFilePath = SAHelper.getRealPathFromURI(ActChat.this, fileuri);
            Intent intent = new Intent(ActChat.this, ActMeme.class);
            intent.putExtra("path", CurrentFilePath);
            startActivityForResult(intent, 151);
        }

        if (requestCode == SAHelper.FROM_GALLERY_VIDEO && resultCode == Activity.RESULT_OK
                && data != null) {
            Uri fileuri = data.getData();
            CurrentFilePath = SAHelper.getRealPathFromURI(ActChat.this, fileuri);
            // A frame taken from the chosen video is written to IMAGE_PATH_CROPPER. The upload
            // task sends that file alongside the video.
            Bitmap bitmap = SAHelper.getVideoFrame(CurrentFilePath);
            SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, bitmap);
        }

        if (requestCode == SAHelper.FROM_CAMERA_VIDEO && resultCode == Activity.RESULT_OK
                && data != null) {
            CurrentFilePath = SAHelper.VIDEO_PATH;
            Bitmap bitmap = SAHelper.getVideoFrame(CurrentFilePath);
            SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, bitmap);
        }

        if (requestCode == 151 && resultCode == Activity.RESULT_OK
                && data != null) {

            // ActMeme returns the edited file path in "result", along with the upload type and the
            // meme position. Plain images and meme photos are uploaded; any other returned type is
            // ignored here.
            CurrentFilePath = data.getExtras().getString("result");
            UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);
            isTopMeme = data.getExtras().getBoolean(SAHelper.KEY_MemeLocation, false);
            if (UploadType == SAHelper.NewsFD_Attach_Image) {
                new UploadChatAttachments1GCM().execute();
            }

            if (UploadType == SAHelper.NewsFD_Attach_Meme_Photo) {
                // Meme text is read only for meme photos. For a plain image it keeps the value
                // resetVariable left.
                MemeText = data.getExtras().getString(SAHelper.KEY_MemeMessage, "");
                new UploadChatAttachments1GCM().execute();
            }

        }

        // This block always sets the type to Video, even when no data came back. The upload starts
        // only when a path is known.
        if (requestCode == SAHelper.FROM_CAMERA_VIDEO && resultCode == Activity.RESULT_OK) {
            UploadType = SAHelper.NewsFD_Attach_Video;
            CurrentFilePath = SAHelper.VIDEO_PATH;
            SAHelper.getVideoFrame(CurrentFilePath);
            if (!CurrentFilePath.isEmpty()) {
                new UploadChatAttachments1GCM().execute();
            }
        }

        if (requestCode == SAHelper.FROM_GALLERY_VIDEO && resultCode == Activity.RESULT_OK) {
            Uri fileuri = data.getData();
            UploadType = SAHelper.NewsFD_Attach_Video;
            // The gallery URI is turned into a file path. An empty path means none could be
            // resolved, and then nothing is uploaded.
            CurrentFilePath = SAHelper.getRealPathFromURI(ActChat.this, fileuri);
            if (!CurrentFilePath.isEmpty()) {
                new UploadChatAttachments1GCM().execute();
            }
        }

        if (requestCode == SAHelper.FROM_STICKER && resultCode == Activity.RESULT_OK) {

            // The sticker id is kept in a field because the later result for request 152 needs it
            // to rebuild the sticker path.
            stickerID = data.getExtras().getString(SAHelper.KEY_StickerID, "");
            CurrentFilePath = WebHelper.StickerURL + stickerID + ".png";
            Intent intent = new Intent(ActChat.this, ActMeme.class);
            intent.putExtra("path", CurrentFilePath);
            // The flag tells ActMeme the path is a sticker URL, not a local file; its reply comes
            // back as request 152.
            intent.putExtra(SAHelper.KEY_isStickerID, true);
            startActivityForResult(intent, 152);
        }

        if (requestCode == 152 && resultCode == Activity.RESULT_OK
                && data != null) {
            UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);
            isTopMeme = data.getExtras().getBoolean(SAHelper.KEY_MemeLocation, false);
            if (UploadType == SAHelper.NewsFD_Attach_Sticker) {
                // The WebURL prefix and its slash are removed, so the server receives a path
                // relative to the site. replaceAll reads its first argument as a regular
                // expression, so dots in WebURL match any character.
                CurrentFilePath = (WebHelper.StickerURL + stickerID + ".png").replaceAll(WebHelper.WebURL + "/", "");
                new SendChatMessageGCM().execute();
            }

            if (UploadType == SAHelper.NewsFD_Attach_Meme_Sticker) {
                // For a meme sticker, the meme text goes with the path; SendChatMessageGCM adds it
                // as a third pipe-separated field.
                MemeText = data.getExtras().getString(SAHelper.KEY_MemeMessage, "");
                CurrentFilePath = (WebHelper.StickerURL + stickerID + ".png").replaceAll(WebHelper.WebURL + "/", "");
                new SendChatMessageGCM().execute();
            }
        }
    }

    /**
     * Set when the FROM_STICKER result arrives and read again when the 152 result arrives.
     */
    String stickerID;

    /**
     * Turns an UploadType constant into the type name the upload service expects. Both meme kinds
     * map to "Meme", and any other value gives null.
     */
    public String getType(int Type) {
        String str = null;
        switch (Type) {
            case SAHelper.NewsFD_Attach_Text:
                str = "Text";
                break;
            case SAHelper.NewsFD_Attach_Video:
                str = "Video";
                break;
            case SAHelper.NewsFD_Attach_Image:
                str = "Image";
                break;
            case SAHelper.NewsFD_Attach_Sticker:
                str = "Sticker";
                break;
            case SAHelper.NewsFD_Attach_Meme_Photo:
                str = "Meme";
                break;
            case SAHelper.NewsFD_Attach_Meme_Sticker:
                str = "Meme";
                break;
        }

        return str;
    }

    @Override
    protected void onStop() {
        // Both the helper's flag and the preference are cleared whenever the screen leaves view.
        SAHelper.setOnChat(this, false);
        mSetting.edit().putBoolean("isOnChat", false).commit();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mSetting.edit().putBoolean("isOnChat", false).commit();
        super.onDestroy();
    }

    /**
     * Returns the pending-post state to a plain text message. It is called after each send or
     * upload reply, so the next post does not reuse an earlier attachment or meme text.
     */
    public void resetVariable() {
        isTopMeme = false;
        MemeText = "";
        CurrentFilePath = "";
        UploadType = SAHelper.NewsFD_Attach_Text;
    }

    /**
     * Creates a session with participentid. The reply is pipe-separated:
     * "true|sessionId|firstMessageDateTime" on success, or a failure flag followed by a message to
     * show.
     */
    private class CreateChatSession extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChat.this, "Loading", "Please wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.CreateChatSession(ActChat.this, User.USERID,
                    participentid, "ActChat");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    if (result.split("\\|")[0].trim().equals("true")) {
                        CurrentChatID = result.split("\\|")[1].trim();
                        // The session's first-message time becomes the cursor for the first
                        // history load, which is chained on the next line so it runs only after
                        // the id is set.
                        FirstMessageDateTime = result.split("\\|")[2].trim();
                        new ReceiveChatMessageNewJson().execute();
                        new GetChatSessionNameByChatSessionID().execute();
                        SAHelper.hideProgreess();

                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChat.this, result.split("\\|")[1].trim());
                    }
                } else {
                    SAHelper.hideProgreess();
                    // "1" is passed to showError when the service gave no reply at all.
                    SAHelper.showError(ActChat.this, "1");
                }
            } catch (Exception ex) {

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes one message, by its id, from the open session on the server. The reply is checked
     * only for null, and the local list is not changed.
     */
    private class DeleteChatMessage extends AsyncTask<Void, Void, String> {
        private ChatMessage mChatMessage;

        public DeleteChatMessage(ChatMessage mChatMessage) {
            this.mChatMessage = mChatMessage;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.DeleteChatMessage(ActChat.this, CurrentChatID,
                    mChatMessage.getId(), User.USERID, "ActChat");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                SAHelper.hideProgreess();
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(ActChat.this, "1");
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the session's display name; a "true|name" reply sets the screen title.
     */
    private class GetChatSessionNameByChatSessionID extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.GetChatSessionNameByChatSessionID(CurrentChatID,
                    User.USERID, "ActChat");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    if (result.split("\\|")[0].trim().equals("true")) {
                        lblTitle.setText(result.split("\\|")[1].trim());
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChat.this, result.split("\\|")[1].trim());
                    }
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChat.this, "1");
                }
            } catch (Exception ex) {

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches messages newer than LastMessageReceiveTime. The reply is JSON with a string code, a
     * Table array of messages and a Table1 array whose first row holds the new cursor.
     */
    private class ReceiveChatMessageJson extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.ReceiveChatMessageJson(CurrentChatID,
                    LastMessageReceiveTime, "ActChat");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.getString("code").equals("200")) {

                        // If the first Table row has an "Action" field, it is a notice rather than
                        // a message, and its "Msg" is shown in the exit dialog. An empty Table
                        // makes getJSONObject(0) throw, which the JSONException handler catches.
                        if (!root.getJSONArray("Table").getJSONObject(0).has("Action")) {

                            TypeToken<ArrayList<ChatMessage>> token = new TypeToken<ArrayList<ChatMessage>>() {
                            };
                            ArrayList<ChatMessage> alTemp = new Gson().fromJson(root.getString("Table"), token
                                    .getType());
                            if (alTemp.size() > 0) {
                                // Rows are added in order only when their id is above lastChatID.
                                // For example, with lastChatID 40 and rows 39, 41, 42, rows 41 and
                                // 42 are added and lastChatID becomes 42. Rows in the order 42, 41
                                // would add only 42, so rows must arrive in ascending id order.
                                for (int i = 0; i < alTemp.size(); i++) {
                                    if (lastChatID < Integer.parseInt(alTemp.get(i).getId())) {
                                        alChatMessages.add(alTemp.get(i));
                                        lastChatID = Integer.parseInt(alTemp.get(i).getId());
                                    }
                                }

                                mChatMessageAdapter.setAlChatMessages(alChatMessages);
                                mChatMessageAdapter.notifyDataSetChanged();
                            }


                            // The cursor moves to the server's latest message time, so the next
                            // fetch asks only for later messages.
                            LastMessageReceiveTime = root.getJSONArray("Table1").getJSONObject(0)
                                    .getString("LastMessageDateTime");
                            swipeRefreshLayout.setRefreshing(false);
                            scrollMyListViewToBottom();
                        } else {
                            showInfoDialog(root.getJSONArray("Table").getJSONObject(0).getString("Msg"));
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        root.getString("message");
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            super.onPostExecute(result);
        }
    }

    private ArrayList<ChatMessage> chaeckDuplicateMessageStart(ArrayList<ChatMessage> alTemp, ArrayList<ChatMessage> alTempMessage) {
        for (int i = 0; i < alTemp.size(); i++) {
            for (int j = 0; j < alTempMessage.size(); j++) {
                if (alTemp.get(i).getId().lastIndexOf("," + alTempMessage.get(j).getId() + ",") == -1) {
                    alTempMessage.add(0, alTemp.get(i));
                    MessageChatIDs += alTemp.get(i).getId() + ",";
                }
            }
        }
        return alTempMessage;
    }

    private ArrayList<ChatMessage> chaeckDuplicateMessageEnd(ArrayList<ChatMessage> alTemp, ArrayList<ChatMessage> alTempMessage) {
        for (int i = 0; i < alTemp.size(); i++) {
            for (int j = 0; j < alTempMessage.size(); j++) {
                if (alTemp.get(i).getId().lastIndexOf("," + alTempMessage.get(j).getId() + ",") == -1) {
                    alTempMessage.add(alTemp.get(i));
                    MessageChatIDs += alTemp.get(i).getId() + ",";
                }
            }
        }
        return alTempMessage;
    }

    /**
     * Loads the page of messages older than FirstMessageDateTime; the first call uses an empty
     * cursor or the create-session time. It serves both the first load and pull-to-refresh.
     */
    private class ReceiveChatMessageNewJson extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.ReceiveChatMessageNewJson(CurrentChatID,
                    FirstMessageDateTime, "ActChat");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    Log.i("Hello", result);
                    try {
                        JSONObject root = new JSONObject(result);

                        if (root.getString("code").equals("200")) {

                            TypeToken<ArrayList<ChatMessage>> token = new TypeToken<ArrayList<ChatMessage>>() {
                            };
                            ArrayList<ChatMessage> alTemp = new Gson().fromJson(root.getString("Table"), token
                                    .getType());
                            if (alTemp.size() > 0) {
                                // The whole page goes in at the top without an id check.
                                // lastChatID is then taken from the list's last element, the
                                // newest message. For example, list [50, 51] plus page [45..49]
                                // gives [45..51] and lastChatID 51.
                                alChatMessages.addAll(0, alTemp);
                                lastChatID = Integer.parseInt(alChatMessages.get(alChatMessages.size() - 1).getId());

                                mChatMessageAdapter.setAlChatMessages(alChatMessages);
                                mChatMessageAdapter.notifyDataSetChanged();
                            }

                            // Both cursors and the participant status come from Table1's first
                            // row. The older cursor moves back so the next pull loads the page
                            // before this one.
                            FirstMessageDateTime = root.getJSONArray("Table1").getJSONObject(0)
                                    .getString("FirstMessageDateTime");

                            LastMessageReceiveTime = root.getJSONArray("Table1").getJSONObject(0)
                                    .getString("LastMessageDateTime");

                            ParticipantsStatus = root.getJSONArray("Table1").getJSONObject(0)
                                    .getString("ParticipantsStatus");
                            if (ParticipantsStatus.toLowerCase().equals("left")) {
                                showInfoDialog("You left from the chat already.");
                            }

                            swipeRefreshLayout.setRefreshing(false);
                            // The view jumps to the top so the older messages just added are
                            // visible.
                            scrollMyListViewToTop();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            root.getString("message");
                        }
                    } catch (JSONException e) {
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reuses the confirm-invite layout with one "Okay" button, the second button and checkbox
     * hidden. Okay starts MainTab on tab 4 with NEW_TASK and CLEAR_TASK, which clears the whole
     * task, then finishes this screen.
     */
    protected void showInfoDialog(String Message) {
        dlgConf = new Dialog(this);
        LayoutInflater myLayout = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = myLayout.inflate(R.layout.alert_confirm_invite, null);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        lblMessage.setTextSize(15);
        lblMessage.setText(Message);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setText("Okay");
        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.GONE);
        CheckBox chkDoNotShow = (CheckBox) view.findViewById(R.id.chkDoNotShow);
        chkDoNotShow.setVisibility(View.GONE);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(ActChat.this, MainTab.class);
                mIntent.putExtra("currenttab", 4);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                ActChat.this.finish();
                dlgConf.dismiss();
            }
        });
        dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgConf.setContentView(view);
        dlgConf.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dlgConf.show();
    }

    /**
     * Posts the pending message. A sticker sends "path|Sticker" with flag "true", a meme sticker
     * sends "path|Meme|memeText" with flag "true", and text sends the URI-encoded field with flag
     * "false".
     */
    private class SendChatMessageGCM extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChat.this, "Loading", "Please wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            if (UploadType == SAHelper.NewsFD_Attach_Sticker)
                result = WebHelper.SendChatMessageGCM(ActChat.this, CurrentChatID, User.USERID,
                        CurrentFilePath + "|" + "Sticker", "true", isTopMeme, "ActChat|btnPost");
            else
                if (UploadType == SAHelper.NewsFD_Attach_Meme_Sticker) {
                    result = WebHelper.SendChatMessageGCM(ActChat.this, CurrentChatID, User.USERID,
                            CurrentFilePath + "|" + "Meme" + "|" + MemeText, "true", isTopMeme, "ActChat|btnPost");
                } else {
                    result = WebHelper.SendChatMessageGCM(ActChat.this, CurrentChatID, User.USERID,
                            Uri.encode(txtMessage.getText().toString()), "false", isTopMeme, "ActChat|btnPost");
                }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // The reply is pipe-separated: field 0 is the success flag, field 1 the
                    // message type or "1524", field 2 the send time or a notice, and field 4 the
                    // new message id for text.
                    if (result.split("\\|")[0].trim().equals("true")) {
                        // "1524" in field 1 means the post was refused; the notice in field 2 is
                        // shown in the exit dialog.
                        if (!result.split("\\|")[1].trim().equals("1524")) {
                            ChatMessage mChatMessage = new ChatMessage();

                            String strDate = result.split("\\|")[2];
                            mChatMessage.setDt(strDate);
                            if (result.split("\\|")[1].equals("Text")) {
                                // A sent text is added locally only when its server id is above
                                // lastChatID, so a later fetch that returns the same id skips it.
                                // For example, with lastChatID 57 and reply id 58, the text is
                                // added and lastChatID becomes 58. The input is cleared only in
                                // this branch.
                                if (lastChatID < Integer.parseInt(result.split("\\|")[4].trim())) {
                                    lastChatID = Integer.parseInt(result.split("\\|")[4]);
                                    mChatMessage.setId(result.split("\\|")[4].trim());
                                    mChatMessage.setChatMessage(txtMessage.getText().toString().trim());
                                    mChatMessage.setUserID(User.USERID);
                                    mChatMessage.setAttach("0");
                                    mChatMessage.setFullname(User.getInstance().getFirstname());
                                    mChatMessage.setImageID(User.getInstance().getUserImage());
                                    alChatMessages.add(mChatMessage);

                                    mChatMessageAdapter.setAlChatMessages(alChatMessages);
                                    mChatMessageAdapter.notifyDataSetChanged();
                                    txtMessage.setText("");
                                }
                            } else if (result.split("\\|")[1].toUpperCase().equals("MEME")) {

                            } else if (result.split("\\|")[1].equals("Sticker")) {

                            }
                            SAHelper.hideProgreess();
                            scrollMyListViewToBottom();
                            // The fetch cursor moves to the send time, so the next fetch starts
                            // after this message.
                            LastMessageReceiveTime = result.split("\\|")[2];
                        } else {
                            showInfoDialog(result.split("\\|")[2].trim());
                        }
                    } else {
                        SAHelper.hideProgreess();
                        SAHelper.showError(ActChat.this, result.split("\\|")[1].trim());
                    }
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(ActChat.this, "1");
                }

                resetVariable();
            } catch (Exception ex) {
                ex.printStackTrace();
                SAHelper.hideProgreess();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads the attachment together with its type name, meme text, meme position and the
     * IMAGE_PATH_CROPPER image. The image and video flows store an edited image or a video frame
     * in that file first.
     */
    private class UploadChatAttachments1GCM extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActChat.this, "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String type, result;

            type = getType(UploadType);

            String temp;

            result = WebHelper.UploadChatAttachments1GCM(ActChat.this, CurrentChatID, User.USERID,
                    type, new File(CurrentFilePath), MemeText, isTopMeme, "ActChat|btnAdd",
                    new File(SAHelper.IMAGE_PATH_CROPPER));

            if (result == null) {
                return null;
            }

            // Strip the SOAP string wrapper from the response
            temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            result = result.replace(temp, "");
            temp = "<string xmlns=\"http://tempuri.org/\">";
            result = result.replace(temp, "").replace("</string>", "");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    // A successful upload adds no row locally. On failure, field 2 of the reply is
                    // shown in the exit dialog.
                    if (result.split("\\|")[0].trim().equals("true")) {
                        SAHelper.hideProgreess();
                    } else {
                        SAHelper.hideProgreess();
                        showInfoDialog(result.split("\\|")[2].trim());
                    }
                } else {
                    SAHelper.hideProgreess();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            resetVariable();
        }
    }

    /**
     * Handles a push payload given as JSON with "cid" (session id) and "u" (sender id). It fetches
     * new messages only when the push is for the open chat and from another user, because the
     * user's own text sends are already added by SendChatMessageGCM. Any parse failure is logged
     * and ignored.
     */
    public static void getGcm(String str) {
        try {
            Log.i("Receive Message", str);
            JSONObject obj = new JSONObject(str);
            if (obj.getString("cid").equals(CurrentChatID) && !obj.getString("u").equals(User.USERID)) {
                test.new ReceiveChatMessageJson().execute();
                // This scroll is queued before the fetch finishes; the fetch scrolls to the bottom
                // again once it has added its rows.
                scrollMyListViewToBottom();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void scrollMyListViewToBottom() {
        // Posting the selection to the list's message queue runs it after pending layout, so the
        // selection uses a count that includes rows just added.
        lstChatMessages.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lstChatMessages.setSelection(lstChatMessages.getCount() - 1);
            }
        });
    }

    private static void scrollMyListViewToTop() {
        lstChatMessages.post(new Runnable() {
            @Override
            public void run() {
                // Select the first row so it will scroll into view...
                lstChatMessages.setSelection(0);
            }
        });
    }

    /**
     * Compresses the bitmap in the given format and quality, then Base64-encodes the bytes. The
     * DEFAULT flag breaks the output into lines.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * BitmapFactory returns null when the decoded bytes are not a supported image.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException when the input is not valid Base64.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Overwrites download/myData.txt in external storage with the message's bytes in the
     * platform's default charset, creating the folder if it is missing. Write errors are only
     * logged.
     */
    private void writeToSDFile(String message) {
        // Find the root of the external storage.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/download");
        dir.mkdirs();
        File file = new File(dir, "myData.txt");
        try {
            FileOutputStream os = new FileOutputStream(file);
            byte[] data = message.getBytes();
            os.write(data);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

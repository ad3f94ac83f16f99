/*
 * Binds a list of notification records to list rows, choosing which parts of a recycled row to
 * show from each record's notification type string. Friend-request rows carry accept and decline
 * buttons. Bulletin rows show a post with a like toggle, a comment button and media chosen by
 * upload type. Event rows show event details and interest icons. The accept, decline, like and
 * tagged-friends actions run as AsyncTasks that call WebHelper, update alNotifications or
 * alLikeUsers on the UI thread and refresh the list. Each task shows an SAHelper progress
 * indicator before its call, and each outcome branch of onPostExecute hides it again.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.ActEventDetail;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActNotifications;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Notification;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class NotificationAdapter extends BaseAdapter {

    /**
     * The list the adapter renders. getView and every background task read it by the row position
     * captured at bind time, so a removal shifts the items at every later position.
     */
    private ArrayList<Notification> alNotifications;
    /**
     * Tagged users from the latest tagged-friends lookup. It is cleared before each lookup and
     * shown through mLikeUserListAdapter in the dialog.
     */
    private ArrayList<LikeUsers> alLikeUsers;
    private Context mContext;
    /**
     * Created once in the constructor over alLikeUsers and reused by the dialog's list every time
     * the dialog opens.
     */
    private LikeUserListAdapter mLikeUserListAdapter;
    /**
     * Prefixed to the tags passed with the accept, decline and like web calls. For example, Screen
     * "Notif" sends "Notif|btnAccept" or "Notif|btnLikeCount".
     */
    private String Screen;
    /**
     * This and the dialog fields below are null until the first showLikeListDialog call builds
     * them. Later calls reuse them.
     */
    private LoadMoreListView lstlikeUsers;
    private View view = null;
    private Dialog dlglikeUserList;
    private Button btnClose = null;
    private TextView lblTitle = null;

    /**
     * Overwritten each time a RecommendEvents row is bound and read only while that row's icons
     * are built.
     */
    private ArrayList<Interest> alInterests;

    private ImageView ivClose;

    public ArrayList<Notification> getAlNotifications() {
        return alNotifications;
    }

    public void setAlNotifications(ArrayList<Notification> alNotifications) {
        this.alNotifications = alNotifications;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so getCount and getView reflect
     * changes the caller makes to that list.
     */
    public NotificationAdapter(Context mContext, ArrayList<Notification> alNotifications, String Screen) {
        this.alNotifications = alNotifications;
        this.mContext = mContext;
        this.Screen = Screen;
        alLikeUsers = new ArrayList<LikeUsers>();
        mLikeUserListAdapter = new LikeUserListAdapter(mContext, alLikeUsers);
    }

    /**
     * The row count follows the list size, so alNotifications must not be null when the list view
     * asks for it.
     */
    public int getCount() {
        return alNotifications.size();
    }

    /**
     * Returns the position itself as an Integer, not the Notification. Code needing the record
     * reads it through getAlNotifications.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row and binds it in fixed steps. First it resets what earlier bindings
     * left on the row. Then it fills the common avatar and tag label, then applies the branch for
     * the record's type. Last, it decides the row's own click listener.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Hold hold;

        // View holder pattern: child views are looked up once per inflated row and cached in its
        // tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            hold = new Hold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, null);
            hold.lblUsername = (TextView) convertView.findViewById(R.id.lblUsername);
            hold.lblMessage = (TextView) convertView.findViewById(R.id.lblMessage);
            hold.lblTag = (TextView) convertView.findViewById(R.id.lblTag);
            hold.lblPost = (TextView) convertView.findViewById(R.id.lblPost);
            hold.loRequest = (LinearLayout) convertView.findViewById(R.id.loRequest);
            hold.loUpdate = (LinearLayout) convertView.findViewById(R.id.loUpdate);
            hold.loContainer = (RelativeLayout) convertView.findViewById(R.id.loContainer);
            hold.loButtonComment = (RelativeLayout) convertView.findViewById(R.id.loButtonComment);

            hold.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
            hold.btnDecline = (Button) convertView.findViewById(R.id.btnDecline);
            hold.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);

            hold.loEventBottom = (RelativeLayout) convertView.findViewById(R.id.loEventBottom);
            hold.loInterestParent = (RelativeLayout) convertView.findViewById(R.id.loInterestParent);
            hold.loInterest = (LinearLayout) convertView.findViewById(R.id.loInterest);
            hold.lblAttandingCount = (TextView) convertView.findViewById(R.id.lblAttandingCount);
            hold.btnLikeCount = (RelativeLayout) convertView.findViewById(R.id.btnLikeCount);
            hold.btnComment = (Button) convertView.findViewById(R.id.btnComment);
            hold.lblLikeCount = (TextView) convertView.findViewById(R.id.lblLikeCount);
            hold.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            hold.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            hold.play = (ImageView) convertView.findViewById(R.id.play);
            hold.lblMeme = (TextView) convertView.findViewById(R.id.lblMeme);

            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        // Rows are recycled, so listeners, avatar clickability and the photo tag left by the row's
        // previous binding are cleared before the new record is bound.
        convertView.setOnClickListener(null);
        hold.ivUser.setOnClickListener(null);
        hold.ivUser.setClickable(false);
        // Clearing the tag makes any thumbnail load still pending for this view's earlier record
        // fail its tag check, so that load never lands on the new record.
        hold.ivPhoto.setTag(null);

        // Every optional section starts hidden. The type branch below then reveals only the
        // sections it uses.
        try {
            hold.lblPost.setVisibility(View.GONE);
            hold.loRequest.setVisibility(View.GONE);
            hold.loUpdate.setVisibility(View.GONE);
            hold.loContainer.setVisibility(View.GONE);
            hold.loButtonComment.setVisibility(View.GONE);
            hold.loEventBottom.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default avatar from UserImageURL plus the image ID plus ".png". RecommendEvents rows
        // replace it with the event image.
        ImageLoader.getInstance().displayImage(
                WebHelper.UserImageURL + alNotifications.get(position).getImageID() + ".png", hold.ivUser);

        // The tag label shows only when the record has friend names. getFriendNames must not
        // return null, or isEmpty throws.
        if (alNotifications.get(position).getFriendNames().isEmpty()) {
            hold.lblTag.setVisibility(View.GONE);
        } else {
            hold.lblTag.setText(alNotifications.get(position).getFriendNames());
            hold.lblTag.setVisibility(View.VISIBLE);
        }

        // The listener is attached on every row, including rows whose tag label is hidden and
        // cannot be tapped.
        hold.lblTag.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (SAHelper.isConnectingToInternet(mContext)) {
                    // The task receives the captured position and resolves the record's ID from
                    // alNotifications at run time.
                    new GetAllTaggedFriendsByBulletInID(position).execute();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Type matching differs by branch: "StatusLine", "FriendRequest" and "RecommendEvents"
        // must match exactly, "admingcm" ignores case, and any type ending in "BulletIn" reaches
        // the bulletin branch. For example, "AdminGCM" takes the second branch.
        if (alNotifications.get(position).getNotificationType().equals("StatusLine")) {

            hold.lblUsername.setText(alNotifications.get(position).getFullname());
            // Html.fromHtml renders the bold header and the line break, and the status text that
            // follows is parsed as HTML too.
            hold.lblMessage.setText(Html.fromHtml("<b>Made a headline update!</b><br>"
                    + alNotifications.get(position).getStatusLineText()));

        } else if (alNotifications.get(position).getNotificationType().toLowerCase().equals("admingcm")) {
            hold.lblUsername.setText(alNotifications.get(position).getFromName());
            hold.lblMessage.setText(alNotifications.get(position).getStatusLineText());
        }

        else if (alNotifications.get(position).getNotificationType().equals("FriendRequest")) {

            // Only friend-request rows make the avatar tappable. The cast means this adapter must
            // be hosted by ActNotifications for the tap to work.
            hold.ivUser.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ActUserProfile.class);
                    intent.putExtra(SAHelper.KEYUSERID, alNotifications.get(position).getFromUserId());
                    intent.putExtra("isFromProfile", false);
                    ((ActNotifications) mContext).startActivity(intent);
                }
            });
            hold.lblUsername.setText(alNotifications.get(position).getFromName());
            hold.loRequest.setVisibility(View.VISIBLE);
            hold.lblMessage.setText(Html.fromHtml(
                    "<b>" + alNotifications.get(position).getMessage() + "</b>"));

            // Accept and decline start the same task and differ only in the status string sent,
            // "Accepted" or "Rejected".
            hold.btnAccept.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (SAHelper.isConnectingToInternet(mContext)) {
                        new AcceptRejectFriendRequests(position, "Accepted").execute();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            hold.btnDecline.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (SAHelper.isConnectingToInternet(mContext)) {
                        new AcceptRejectFriendRequests(position, "Rejected").execute();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else if (alNotifications.get(position).getNotificationType().equals("RecommendEvents")) {

            // Event rows show the event's image from UserEventURL in place of the user avatar
            // loaded above.
            ImageLoader.getInstance().displayImage(
                    WebHelper.UserEventURL + alNotifications.get(position).getEventImageID() + ".png",
                    hold.ivUser);

            hold.loEventBottom.setVisibility(View.VISIBLE);
            hold.lblUsername.setText(Uri.decode(alNotifications.get(position).getEventName()));
            // Location on the first line, then "Time:" followed by start date, start time, " - ",
            // end date and end time, each separated by a space.
            hold.lblMessage.setText(alNotifications.get(position).getLocation() + "\n"
                    + "Time:" + alNotifications.get(position).getStartMMDD()
                    + " " + alNotifications.get(position).getEventDateTime() + " - "
                    + alNotifications.get(position).getEndMMDD() + " "
                    + alNotifications.get(position).getEventEnd());
            hold.lblAttandingCount.setText(alNotifications.get(position).getTotalAttending());

            // Icons are removed first, because a recycled row may still hold the interest icons of
            // another event.
            hold.loInterest.removeAllViews();
            if (!alNotifications.get(position).getInterestsXml().equals("")) {
                hold.loInterestParent.setVisibility(View.VISIBLE);
                // Parses the interest XML and inflates one icon view per interest, loading each
                // from UserInterestURL plus its ID plus ".png".
                alInterests = SAHelper.parseInterest(alNotifications.get(position).getInterestsXml());
                for (int i = 0; i < alInterests.size(); i++) {
                    View view = LayoutInflater.from(mContext)
                            .inflate(R.layout.activityfeed_interest, null);
                    final ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);

                    ImageLoader.getInstance().displayImage(
                            WebHelper.UserInterestURL + alInterests.get(i).getID() + ".png", ivImage);
                    hold.loInterest.addView(view);
                }
            } else {
                hold.loInterestParent.setVisibility(View.GONE);
            }

            // Opens event detail with the record's ID. The same listener is set again after the
            // type branches, and that later one is what stays on the row.
            convertView.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActEventDetail.class);
                    intent.putExtra("eventid", alNotifications.get(position).getID());
                    mContext.startActivity(intent);
                }
            });

        } else if (alNotifications.get(position).getNotificationType().endsWith("BulletIn")) {

            // For example, a total of "3" shows "3 Comments".
            hold.btnComment.setText(alNotifications.get(position).getTotalComments() + " Comments");
            hold.loButtonComment.setVisibility(View.VISIBLE);
            hold.loContainer.setVisibility(View.VISIBLE);
            hold.lblPost.setVisibility(View.VISIBLE);
            hold.lblPost.setText("Posted on wall!!!");
            hold.lblMessage.setVisibility(View.VISIBLE);
            hold.lblMessage.setText(alNotifications.get(position).getMessage());
            hold.lblUsername.setText(alNotifications.get(position).getFullname());

            ImageLoader.getInstance().displayImage(
                    WebHelper.UserImageURL + alNotifications.get(position).getImageID() + ".png", hold.ivUser);
            hold.lblLikeCount.setText(alNotifications.get(position).getTotalApplauds());
            // The like icon reflects the record's isApplaud flag, which ApplaudBulletin updates
            // after a successful toggle.
            if (alNotifications.get(position).isApplaud())
                hold.ivLike.setImageResource(R.drawable.like);
            else
                hold.ivLike.setImageResource(R.drawable.unlike);

            // Final copy of the holder, so the click listeners and the asynchronous image callback
            // can reach this row's views.
            final Hold boundHold = hold;

            hold.btnLikeCount.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (SAHelper.isConnectingToInternet(mContext)) {
                        // The task is given the like icon so it can flip it directly when the
                        // server answers.
                        new ApplaudBulletin(boundHold.ivLike, position).execute();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            hold.btnComment.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, ActFeedComment.class);
                    mIntent.putExtra("newsfeedid", alNotifications.get(position).getID());
                    ((ActNotifications) mContext).startActivity(mIntent);
                }
            });

            // Upload type decides the media area. "1" and "" hide the container, "2" shows a video
            // thumbnail with a play button, and "3", "4" and "5" show an image that opens in
            // ActZoomImage. Any other value leaves the container visible with the photo view as it
            // was.
            if (alNotifications.get(position).getUploadtype().equals("1")) {
                hold.loContainer.setVisibility(View.GONE);
            } else if (alNotifications.get(position).getUploadtype().equals("2")) {

                hold.ivPhoto.setVisibility(View.VISIBLE);
                hold.play.setVisibility(View.GONE);
                hold.lblMeme.setVisibility(View.GONE);

                // Clears the photo tap that an image row may have left. Taps on video rows go
                // through the play button instead.
                hold.ivPhoto.setOnClickListener(null);

                // video thumbnail is the same file name with a .png extension
                final String thumbUrl = (WebHelper.NewsFeedWebURL + alNotifications.get(position).getFilename())
                        .replace(".mp4", ".png");
                // The URL stored in the tag marks which load this view is waiting for. The
                // callback checks it before touching the row.
                hold.ivPhoto.setTag(thumbUrl);
                // Uses loadImage rather than displayImage so the callback can size the play button
                // from the bitmap and apply it only after the tag check.
                ImageLoader.getInstance().loadImage(thumbUrl,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                // If the row was cleared or rebound to another URL while loading,
                                // the result is dropped so it cannot appear on the wrong record.
                                if (!thumbUrl.equals(boundHold.ivPhoto.getTag())) {
                                    return;
                                }
                                if (loadedImage != null) {

                                    boundHold.ivPhoto.setImageBitmap(loadedImage);
                                    boundHold.play.setVisibility(View.VISIBLE);

                                    // The play button is sized to 30% of the thumbnail and centred
                                    // over it. For example, a 400×300 thumbnail gives a 120×90
                                    // button.
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                            (int) (loadedImage.getWidth() * 0.3),
                                            (int) (loadedImage.getHeight() * 0.3));

                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                    boundHold.play.setLayoutParams(layoutParams);
                                    boundHold.play.setImageBitmap(BitmapFactory.decodeResource(
                                            mContext.getResources(), R.drawable.play));
                                    boundHold.play.setPadding(20, 20, 20, 20);

                                    // Opens the full video through ACTION_VIEW with type
                                    // video/mp4, so any installed app that handles that type can
                                    // play it.
                                    boundHold.play.setOnClickListener(new OnClickListener() {

                                        public void onClick(View v) {

                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.parse(WebHelper.NewsFeedWebURL
                                                    + alNotifications.get(position).getFilename()),
                                                    "video/mp4");
                                            mContext.startActivity(intent);

                                        }
                                    });
                                } else {
                                    // A completed load with no bitmap shows the noimage
                                    // placeholder and hides the play button.
                                    boundHold.play.setVisibility(View.GONE);
                                    boundHold.ivPhoto.setImageResource(R.drawable.noimage);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            } else if (alNotifications.get(position).getUploadtype().equals("3")) {

                hold.ivPhoto.setVisibility(View.VISIBLE);
                hold.play.setVisibility(View.GONE);
                hold.lblMeme.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(
                        WebHelper.NewsFeedWebURL + alNotifications.get(position).getFilename(),
                        hold.ivPhoto);
                // A tap opens ActZoomImage with the same URL the thumbnail was loaded from.
                hold.ivPhoto.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, ActZoomImage.class);
                        mIntent.putExtra("url", WebHelper.NewsFeedWebURL
                                + alNotifications.get(position).getFilename());
                        mContext.startActivity(mIntent);
                    }
                });

            } else if (alNotifications.get(position).getUploadtype().equals("4")) {

                hold.ivPhoto.setVisibility(View.VISIBLE);
                hold.play.setVisibility(View.GONE);
                hold.lblMeme.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(
                        WebHelper.NewsFeedWebURL + alNotifications.get(position).getFilename(),
                        hold.ivPhoto);
                hold.ivPhoto.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, ActZoomImage.class);
                        mIntent.putExtra("url", WebHelper.NewsFeedWebURL
                                + alNotifications.get(position).getFilename());
                        mContext.startActivity(mIntent);
                    }
                });

            } else if (alNotifications.get(position).getUploadtype().equals("5")) {

                hold.ivPhoto.setVisibility(View.VISIBLE);
                hold.play.setVisibility(View.GONE);
                hold.lblMeme.setVisibility(View.GONE);

                // Same behaviour as types "3" and "4". Here the listener is set before the image
                // load starts.
                hold.ivPhoto.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        Intent mIntent = new Intent(mContext, ActZoomImage.class);
                        mIntent.putExtra("url", WebHelper.NewsFeedWebURL
                                + alNotifications.get(position).getFilename());
                        mContext.startActivity(mIntent);
                    }
                });

                ImageLoader.getInstance().displayImage(
                        WebHelper.NewsFeedWebURL + alNotifications.get(position).getFilename(),
                        hold.ivPhoto);

            } else if (alNotifications.get(position).getUploadtype().equals("")) {
                hold.loContainer.setVisibility(View.GONE);
            }
        }

        // Runs after all type branches, so this decides the row's final click behaviour.
        // RecommendEvents rows open event detail, and every other type gets no row tap.
        if (alNotifications.get(position).getNotificationType().equals("RecommendEvents")) {
            convertView.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActEventDetail.class);
                    intent.putExtra("eventid", alNotifications.get(position).getID());
                    ((ActNotifications) mContext).startActivity(intent);
                }
            });
        } else
            convertView.setOnClickListener(null);

        return convertView;
    }

    /**
     * Sends the accept or reject decision for one friend-request notification. On success it
     * removes that notification from the list.
     */
    private class AcceptRejectFriendRequests extends AsyncTask<Void, Void, String> {

        int position;
        private String Status = "";

        public AcceptRejectFriendRequests(int pos, String status) {
            position = pos;
            Status = status;
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator shown here is hidden again in each branch of onPostExecute.
            SAHelper.showProgreess(mContext, "Loading", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the notification's ID, the chosen status, the current user ID and the screen
            // tag. The call runs off the UI thread.
            String result = WebHelper.AcceptRejectFriendRequests(mContext,
                    alNotifications.get(position).getID(), Status, User.USERID, Screen + "|btnAccept");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is read as "flag|message". For example, "true|Done" removes the item,
            // refreshes the list and shows "Done". A non-true flag shows only the message. A null
            // reply shows error "1".
            if (result != null) {
                if (result.split("\\|")[0].trim().equals("true")) {
                    // Removes by the position captured when the row was bound, so the list must
                    // not have shifted since then.
                    alNotifications.remove(position);
                    notifyDataSetChanged();
                    SAHelper.hideProgreess();
                    SAHelper.showError(mContext, result.split("\\|")[1].trim());
                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(mContext, result.split("\\|")[1].trim());
                }
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(mContext, "1");
            }
        }
    }

    /**
     * Caches one row's child views in the row's tag, so rebinding a recycled row skips the view
     * lookups.
     */
    private class Hold {

        TextView lblUsername, lblMessage, lblPost, lblTag;
        LinearLayout loRequest, loUpdate;
        RelativeLayout loContainer;
        RelativeLayout loButtonComment;
        ImageView ivUser;
        Button btnDecline, btnAccept, btnComment;

        RelativeLayout loInterestParent, loEventBottom;
        LinearLayout loInterest;
        TextView lblAttandingCount, lblLikeCount, lblMeme;
        RelativeLayout btnLikeCount;

        ImageView ivLike, ivPhoto, play;

    }

    /**
     * Toggles the current user's like on one bulletin, then updates its icon, flag and count from
     * the server reply.
     */
    private class ApplaudBulletin extends AsyncTask<Void, Void, String> {
        ImageView ivLike;
        int position;

        public ApplaudBulletin(ImageView ivLike, int position) {
            this.ivLike = ivLike;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(mContext, "Loading", "Please wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends the bulletin's ID, the current user ID and the screen tag off the UI thread.
            String result = WebHelper.ApplaudBulletin(mContext,
                    alNotifications.get(position).getID(), User.USERID, Screen + "|btnLikeCount");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                // The reply is split on "|". A first field other than "true", or a null reply,
                // shows error "1" and changes nothing.
                if (result.split("\\|")[0].equals("true")) {
                    // When the second field is "1488", the bulletin is marked liked and its count
                    // goes up by one. Any other second field marks it unliked and lowers the count
                    // by one.
                    if (result.split("\\|")[1].equals("1488")) {
                        ivLike.setImageResource(R.drawable.like);
                        alNotifications.get(position).setApplaud(true);
                        // The count is stored as a decimal string. For example, "4" becomes "5". A
                        // non-numeric value makes parseInt throw.
                        alNotifications.get(position).setTotalApplauds(
                                String.valueOf(Integer.parseInt(alNotifications.get(position)
                                        .getTotalApplauds()) + 1));
                        SAHelper.hideProgreess();
                    } else {
                        ivLike.setImageResource(R.drawable.unlike);
                        alNotifications.get(position).setApplaud(false);
                        alNotifications.get(position).setTotalApplauds(
                                String.valueOf(Integer.parseInt(alNotifications.get(position)
                                        .getTotalApplauds()) - 1));
                        SAHelper.hideProgreess();
                    }
                    // Rebinding rows re-reads isApplaud and the count, so every visible row
                    // matches the updated record.
                    notifyDataSetChanged();

                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(mContext, "1");
                }
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(mContext, "1");
            }
        }
    }

    /**
     * Builds the dialog, its views and the close-icon listener only on the first call. Every call
     * then refreshes the title, the list data and the close-button listener before showing it.
     */
    protected void showLikeListDialog(String Title) {
        if (dlglikeUserList == null) {
            dlglikeUserList = new Dialog(mContext);
            dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);

            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_like_user_list, null);

            lblTitle = (TextView) view.findViewById(R.id.title);
            btnClose = (Button) view.findViewById(R.id.btnClose);

            ivClose = (ImageView) view.findViewById(R.id.ivClose);

            lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
            lstlikeUsers.setAdapter(mLikeUserListAdapter);
            dlglikeUserList.setContentView(view);
            // The dialog fills the screen width and is only as tall as its content.
            dlglikeUserList.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ivClose.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    dlglikeUserList.cancel();
                }
            });
        }

        lblTitle.setText(Title);
        // Rebinds the adapter to alLikeUsers, which the tagged-friends task has just filled.
        mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
        mLikeUserListAdapter.notifyDataSetChanged();
        // Set on every show, unlike the close icon, whose listener is attached once when the
        // dialog is built.
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlglikeUserList.cancel();
                lstlikeUsers = null;
            }
        });

        dlglikeUserList.show();
    }

    /**
     * Fetches the users tagged in one bulletin and shows them in the shared dialog titled "Tagged
     * Users".
     */
    private class GetAllTaggedFriendsByBulletInID extends AsyncTask<Void, Void, SoapObject> {

        int position;

        public GetAllTaggedFriendsByBulletInID(int i) {
            position = i;
        }

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(mContext, "Loading", "Please Wait");
            // Cleared on the UI thread before the request, so the dialog never mixes users from an
            // earlier lookup.
            alLikeUsers.clear();
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {

            // Uses the fixed tag "FrNewsFeed|lblTag" rather than Screen.
            SoapObject result = WebHelper.GetAllTaggedFriendsByBulletInID(
                    alNotifications.get(position).getID(), "FrNewsFeed|lblTag");

            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (result != null) {

                // Expected reply shape: property 0 of the result holds property 1, whose property
                // 0 is the row set. Each child of that set is one tagged user.
                SoapObject Root = (SoapObject) result.getProperty(0);
                if (Root != null) {
                    SoapObject NewDataSet = (SoapObject) ((SoapObject) Root.getProperty(1))
                            .getProperty(0);

                    for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                        SoapObject table = (SoapObject) NewDataSet.getProperty(i);

                        Log.i("" + i, table.toString());

                        if (table instanceof SoapObject) {
                            LikeUsers mLikeUsers = new LikeUsers();
                            // Missing fields default to an empty string. The image field gets
                            // ".png" appended, so "42" becomes "42.png".
                            mLikeUsers.setFullname(table.getPropertySafelyAsString("nm", ""));

                            mLikeUsers.setImageid(table.getPropertySafelyAsString("img", "") + ".png");

                            mLikeUsers.setUserID(table.getPropertySafelyAsString("id", ""));

                            alLikeUsers.add(mLikeUsers);
                        }
                    }
                    SAHelper.hideProgreess();
                    // The dialog opens only after the progress indicator is hidden, and the
                    // adapter is refreshed with the filled list again afterwards.
                    showLikeListDialog("Tagged Users");
                    mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
                    mLikeUserListAdapter.notifyDataSetChanged();
                } else {

                    // With no root element, the shared adapter is refreshed but no dialog is
                    // shown.
                    mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
                    mLikeUserListAdapter.notifyDataSetChanged();
                    SAHelper.hideProgreess();
                }
            } else {
                // A null reply shows error "1" and opens no dialog.
                SAHelper.hideProgreess();
                SAHelper.showError(mContext, "1");
            }
        }
    }

}

/*
 * Supplies the rows of a list of activity feed entries, building each row in getView from one
 * ActivityFeed and picking its layout by feed type (user photo, event or bulletin) and, for
 * bulletins, by upload type. Click handlers made for each row open other screens, show dialogs or
 * start background tasks. Each task runs one WebHelper call off the UI thread, then in
 * onPostExecute updates alActivityFeeds and calls notifyDataSetChanged so the list redraws. Tasks
 * and dialogs share adapter fields: dlgConf is closed by the delete, hide and block tasks,
 * dlgReportConf by the report task, and alLikeUsers is filled by the tagged-friends task before
 * showLikeListDialog shows it. A progress indicator opens in each task's onPreExecute and is
 * hidden on its success and error branches.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnDismissListener;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.ActAddNewsFeedPost;
import com.fenrotix.chaxter.ActEventDetail;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.ActivityFeed;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Keeps the feed list passed in by reference, so the delete, hide and block tasks change the
 * caller's list object as well as this adapter's rows.
 */
public class ActivityFeedAdapter extends BaseAdapter {
	/**
	 * Backing list for every row; the position arguments in getView and in each task index into
	 * it.
	 */
	private ArrayList<ActivityFeed> alActivityFeeds;
	/**
	 * Overwritten whenever an event row with interests is bound, and read only inside that bind.
	 */
	private ArrayList<Interest> alInterests;
	/**
	 * Passed to mLikeUserListAdapter at construction and again through setAlLikeUsers before each
	 * refresh; the tagged-friends task clears and refills it.
	 */
	private ArrayList<LikeUsers> alLikeUsers;
	private Context mContext;
	/**
	 * Set true when a popup menu item is chosen and false when the popup is dismissed; the photo
	 * click handlers check it and dismiss the popup instead of opening the zoom screen.
	 */
	private boolean isPopupOpen;
	/**
	 * Last PopupMenu built by any row's option button, shared by all rows.
	 */
	private PopupMenu popup;
	private android.widget.RelativeLayout.LayoutParams lparams;
	/**
	 * Screen name from the constructor, placed before the control name sent with the applaud,
	 * delete, hide and report requests.
	 */
	private String Screen;
	/**
	 * Built on the first showLikeListDialog call and reused after that, together with view,
	 * lblTitle, btnClose, ivClose and lstlikeUsers.
	 */
	private Dialog dlglikeUserList;
	private LoadMoreListView lstlikeUsers;
	private LikeUserListAdapter mLikeUserListAdapter;
	private View view = null;
	private Button btnClose = null;
	private TextView lblTitle = null;
	private ImageView ivClose;

	/**
	 * Report dialog currently open; ReportedAbused dismisses it when the reply succeeds.
	 */
	private Dialog dlgReportConf;
	/**
	 * The third argument becomes Screen. The like-user adapter is created here around the empty
	 * alLikeUsers list so that one adapter serves every tagged-users dialog.
	 */
	public ActivityFeedAdapter(Context mContext,
			ArrayList<ActivityFeed> alActivityFeed, String string) {
		this.mContext = mContext;
		this.alActivityFeeds = alActivityFeed;
		this.lparams = new RelativeLayout.LayoutParams(10, 10);
		this.Screen = string;
		this.alLikeUsers = new ArrayList<LikeUsers>();
		this.mLikeUserListAdapter = new LikeUserListAdapter(mContext,
				alLikeUsers);

	}

	public ArrayList<ActivityFeed> getAlActivityFeeds() {
		return alActivityFeeds;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
	 * the redraw.
	 */
	public void setAlActivityFeeds(ArrayList<ActivityFeed> alActivityFeeds) {
		this.alActivityFeeds = alActivityFeeds;
	}

	/**
	 * Follows the backing list, so entries removed by the tasks disappear once
	 * notifyDataSetChanged runs.
	 */
	@Override
	public int getCount() {
		return alActivityFeeds.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the ActivityFeed; code that needs the
	 * entry reads alActivityFeeds directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the row and caches its child views in a Holder only when no recycled view is
	 * passed; otherwise it takes the holder from the tag. Because rows are recycled, the shared
	 * views are reset to a neutral state first, and then the branch for the feed type shows and
	 * wires the parts it needs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder hold;
		if (convertView == null) {
			hold = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_feed_item, null);
			hold.lblMessage = (TextView) convertView
					.findViewById(R.id.lblMessage);
			hold.lblUsername = (TextView) convertView
					.findViewById(R.id.lblUsername);
			hold.lblLikeCount = (TextView) convertView
					.findViewById(R.id.lblLikeCount);
			hold.lblAttandingCount = (TextView) convertView
					.findViewById(R.id.lblAttandingCount);
			hold.lblVanue = (TextView) convertView.findViewById(R.id.lblVanue);
			hold.lblTime = (TextView) convertView.findViewById(R.id.lblTime);
			hold.lblPost = (TextView) convertView.findViewById(R.id.lblPost);
			hold.lblMeme = (TextView) convertView.findViewById(R.id.lblMeme);
			hold.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
			hold.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			hold.play = (ImageView) convertView.findViewById(R.id.play);
			hold.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
			hold.btnComment = (Button) convertView
					.findViewById(R.id.btnComment);
			hold.lblTag = (TextView) convertView.findViewById(R.id.lblTag);
			hold.btnLikeCount = (RelativeLayout) convertView
					.findViewById(R.id.btnLikeCount);
			hold.loContainer = (RelativeLayout) convertView
					.findViewById(R.id.loContainer);
			hold.loInterestParent = (RelativeLayout) convertView
					.findViewById(R.id.loInterestParent);
			hold.loEventBottom = (RelativeLayout) convertView
					.findViewById(R.id.loEventBottom);
			hold.loButtonComment = (RelativeLayout) convertView
					.findViewById(R.id.loButtonComment);
			hold.loEvent = (LinearLayout) convertView.findViewById(R.id.loEvent);
			hold.loInterest = (LinearLayout) convertView
					.findViewById(R.id.loInterest);
			hold.ivOption = (ImageView) convertView.findViewById(R.id.ivOption);

			// The holder is stored as the tag so a later call with this view as convertView can
			// skip the findViewById lookups.
			convertView.setTag(hold);

		} else {
			hold = (Holder) convertView.getTag();

		}
		hold.lblMessage.setAutoLinkMask(1);
		// Neutral state: these parts are hidden and the message is shown, so a recycled row keeps
		// nothing from the feed type it last showed.
		hold.lblPost.setVisibility(View.GONE);
		hold.loEvent.setVisibility(View.GONE);
		hold.loEventBottom.setVisibility(View.GONE);
		hold.loButtonComment.setVisibility(View.GONE);
		hold.loContainer.setVisibility(View.GONE);
		hold.lblMessage.setVisibility(View.VISIBLE);
		hold.ivOption.setVisibility(View.GONE);
		// Only event rows set a row click, so it is cleared here for every other type.
		convertView.setOnClickListener(null);
		// Clearing the tag means a video thumbnail still loading for an earlier entry no longer
		// matches this view and is dropped in its callback.
		hold.ivPhoto.setTag(null);
		// Avatar URL is the user image base plus the entry's image ID; event rows replace it below
		// with the event image.
		ImageLoader.getInstance().displayImage(
				WebHelper.UserImageURL
						+ alActivityFeeds.get(position).getImageID(),
				hold.ivUser);
		hold.lblUsername.setText(alActivityFeeds.get(position)
				.getCreatedByName());

		// The tag label is shown only when the entry has friend names.
		if (alActivityFeeds.get(position).getFriendNames().isEmpty()) {
			hold.lblTag.setVisibility(View.GONE);
		} else {
			hold.lblTag.setVisibility(View.VISIBLE);
			hold.lblTag.setText(alActivityFeeds.get(position).getFriendNames());
		}

		// Attached for every feed type; it loads the friends tagged in this entry and shows them
		// in the like-user dialog.
		hold.lblTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(mContext)) {
					new GetAllTaggedFriendsByBulletInID(position).execute();
				} else {

					Toast.makeText(mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();

				}

			}
		});
		// The type is compared in lower case, so "UserPhoto" also takes this branch; a type
		// matching none of the three keeps the neutral state set above.
		if (alActivityFeeds.get(position).getActivityFeedType().toLowerCase()
				.equals("userphoto")) {
			hold.loContainer.setVisibility(View.VISIBLE);
			hold.ivPhoto.setVisibility(View.VISIBLE);
			hold.lblMessage.setVisibility(View.GONE);
			hold.play.setVisibility(View.GONE);
			hold.lblMeme.setVisibility(View.GONE);
			hold.lblPost.setText("has added photo");
			ImageLoader.getInstance().displayImage(
					WebHelper.UserImageURL
							+ alActivityFeeds.get(position).getPhotoName(),
					hold.ivPhoto);
			// While a popup is marked open, a tap dismisses it instead of opening the zoom screen.
			// The zoom screen gets the news feed base plus getFilename.
			hold.ivPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isPopupOpen) {
						Intent mIntent = new Intent(mContext,
								ActZoomImage.class);
						mIntent.putExtra(
								"url",
								WebHelper.NewsFeedWebURL
										+ alActivityFeeds.get(position)
												.getFilename());
						mContext.startActivity(mIntent);
					} else {
						popup.dismiss();
					}

				}
			});
		} else if (alActivityFeeds.get(position).getActivityFeedType()
				.toLowerCase().equals("event")) {
			// Event rows use the event image (event base + event image ID + ".png") as the avatar
			// and show the URL-decoded event name in place of the creator name.
			ImageLoader.getInstance().displayImage(
					WebHelper.UserEventURL
							+ alActivityFeeds.get(position).getEventImageID()
							+ ".png", hold.ivUser);
			hold.lblUsername.setText(Uri.decode(alActivityFeeds.get(position)
					.getName()));
			hold.loEventBottom.setVisibility(View.VISIBLE);
			hold.loEvent.setVisibility(View.VISIBLE);
			hold.lblVanue.setText(alActivityFeeds.get(position).getLocation());
			// Built as "Time:" + start MMDD + start time + " - " + end MMDD + end time, with
			// single spaces between date and time.
			hold.lblTime.setText("Time:"
					+ alActivityFeeds.get(position).getStartMMDD() + " "
					+ alActivityFeeds.get(position).getEventStartTime() + " - "
					+ alActivityFeeds.get(position).getEndMMDD() + " "
					+ alActivityFeeds.get(position).getEventEndTime());
			hold.lblAttandingCount.setText(alActivityFeeds.get(position)
					.getTotalAttending());
			Log.i("Event Time",
					alActivityFeeds.get(position).getEventStartTime() + "-"
							+ alActivityFeeds.get(position).getEventEndTime());
			hold.lblMessage.setVisibility(View.GONE);
			// Old icons are removed first because a recycled row may still hold the interests of
			// another event.
			hold.loInterest.removeAllViews();
			// An empty interests XML hides the whole interest section.
			if (!alActivityFeeds.get(position).getInterestsXML().equals("")) {
				hold.loInterestParent.setVisibility(View.VISIBLE);
				// Each parsed interest gets its own inflated icon view, loaded from the interest
				// base + its ID + ".png".
				alInterests = SAHelper.parseInterest(alActivityFeeds
						.get(position).getInterestsXML());
				for (int i = 0; i < alInterests.size(); i++) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.activityfeed_interest, null);
					ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
					ImageLoader.getInstance().displayImage(
							WebHelper.UserInterestURL
									+ alInterests.get(i).getID() + ".png", iv);
					hold.loInterest.addView(view);
				}
			} else {
				hold.loInterestParent.setVisibility(View.GONE);
			}
			// A tap anywhere on an event row opens the event detail screen with this entry's ID as
			// "eventid".
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActEventDetail.class);
					intent.putExtra("eventid", alActivityFeeds.get(position)
							.getID());
					mContext.startActivity(intent);

				}
			});
		} else if (alActivityFeeds.get(position).getActivityFeedType()
				.toLowerCase().equals("bulletin")) {
			// Bulletin rows show the option button, the comment button with its count, the post
			// label, the message and the applaud count.
			hold.ivOption.setVisibility(View.VISIBLE);
			hold.btnComment.setText(alActivityFeeds.get(position)
					.getTotalComments() + " Comments");
			hold.loButtonComment.setVisibility(View.VISIBLE);
			hold.loContainer.setVisibility(View.VISIBLE);
			hold.lblPost.setVisibility(View.VISIBLE);
			hold.lblPost.setText("Posted on wall!!!");
			hold.lblMessage.setVisibility(View.VISIBLE);
			hold.lblMessage.setText(alActivityFeeds.get(position).getMessage());
			hold.lblLikeCount.setText(alActivityFeeds.get(position)
					.getTotalApplauds());
			// The like icon reflects whether the current user has already applauded this entry.
			if (alActivityFeeds.get(position).isApplaud()) {
				hold.ivLike.setImageResource(R.drawable.like);
			} else {
				hold.ivLike.setImageResource(R.drawable.unlike);
			}

			// Final copy so the listeners and the image callback below can reach this row's views.
			final Holder holder = hold;
			// Each tap sends one applaud toggle; ApplaudBulletin sets this icon and the stored
			// count from the reply.
			hold.btnLikeCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SAHelper.isConnectingToInternet(mContext)) {
						new ApplaudBulletin(holder.ivLike, position).execute();
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

				}
			});
			// Opens the comment screen with this entry's ID as "newsfeedid".
			hold.btnComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActFeedComment.class);
					intent.putExtra("newsfeedid", alActivityFeeds.get(position)
							.getID());
					mContext.startActivity(intent);

				}
			});
			// Each tap builds a new PopupMenu and stores it in popup. Entries whose creator equals
			// User.USERID get the creator menu; all others get the user menu.
			hold.ivOption.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popup = new PopupMenu(mContext, v);
					if (alActivityFeeds.get(position).getCreatedBy()
							.equals(User.USERID)) {
						popup.getMenuInflater().inflate(
								R.menu.mnu_newsfeed_creater_option,
								popup.getMenu());
					} else {
						popup.getMenuInflater()
								.inflate(R.menu.mnu_newsfeed_user_option,
										popup.getMenu());
					}
					// Dismissing the popup clears isPopupOpen, so photo taps open the zoom screen
					// again.
					popup.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(PopupMenu menu) {
							isPopupOpen = false;

						}
					});
					popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							isPopupOpen = true;
							// Edit opens the post editor at once; delete, hide and block go
							// through showConfirmationDialog with the item ID as the dialog type;
							// report opens the report dialog. Returning true marks the click as
							// handled.
							switch (item.getItemId()) {

							case R.id.edit:
								Intent intent = new Intent(mContext,
										ActAddNewsFeedPost.class);
								intent.putExtra("newsfeedid",
										alActivityFeeds.get(position).getID());
								mContext.startActivity(intent);
								break;
							case R.id.delete:
								showConfirmationDialog(item.getItemId(),
										position);

								break;
							case R.id.hide:
								showConfirmationDialog(item.getItemId(),
										position);

								break;
							case R.id.block_this_chaxter_from_post:
								showConfirmationDialog(item.getItemId(),
										position);

								break;

							case R.id.report:
								showReportDialog(position);
								break;

							}
							return true;
						}
					});
					popup.show();

				}
			});
			// Upload type "1" is text only, so any media left from a recycled row is hidden.
			if (alActivityFeeds.get(position).getUploadtype().equals("1")) {
				hold.ivPhoto.setVisibility(View.GONE);
				hold.play.setVisibility(View.GONE);

			} else if (alActivityFeeds.get(position).getUploadtype()
					.equals("2")) {
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				// Removes any zoom listener left by a recycled row; for this type only the play
				// overlay reacts to taps.
				hold.ivPhoto.setOnClickListener(null);
				// Video posts show a .png thumbnail with a play button on top
				final String thumbUrl = (WebHelper.NewsFeedWebURL
						+ alActivityFeeds.get(position).getFilename())
								.replace(".mp4", ".png");
				// Tags the view with the URL it expects. Example: file "clip.mp4" gives news feed
				// base + "clip.png", and only a finished load of that URL may fill the view.
				holder.ivPhoto.setTag(thumbUrl);
				// Uses loadImage instead of displayImage so the bitmap is applied by hand in
				// onLoadingComplete, where the play overlay can be sized to it.
				ImageLoader.getInstance().loadImage(thumbUrl,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap mbitmap) {
								// If the view was bound to another entry while loading, its tag no
								// longer equals thumbUrl and the bitmap is dropped.
								if (!thumbUrl.equals(holder.ivPhoto.getTag())) {
									return;
								}
								if (mbitmap != null) {
									holder.ivPhoto.setImageBitmap(mbitmap);
									holder.play.setVisibility(View.VISIBLE);
									// The play icon is sized to 30% of the thumbnail's pixels, and
									// the cast truncates; e.g. a 400x300 bitmap gives 120x90,
									// centred over the photo.
									RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
											(int) (mbitmap.getWidth() * 0.3),
											(int) (mbitmap.getHeight() * 0.3));
									lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									lparams.addRule(RelativeLayout.CENTER_VERTICAL);
									holder.play.setLayoutParams(lparams);
									holder.play
											.setImageBitmap(BitmapFactory
													.decodeResource(
															mContext.getResources(),
															R.drawable.play));
									holder.play.setPadding(20, 20, 20, 20);
									// Opens the full video with ACTION_VIEW and the "video/mp4"
									// type, leaving playback to whatever app handles that intent.
									holder.play
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View vSmall) {
													Intent intent = new Intent();
													intent.setAction(android.content.Intent.ACTION_VIEW);
													intent.setDataAndType(
															Uri.parse(WebHelper.NewsFeedWebURL
																	+ alActivityFeeds
																			.get(position)
																			.getFilename()),
															"video/mp4");
													mContext.startActivity(intent);
												}
											});
								} else {
									// With no bitmap, the play overlay is hidden and a placeholder
									// image is shown.
									holder.play.setVisibility(View.GONE);
									holder.ivPhoto
											.setImageResource(R.drawable.noimage);
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			} else if (alActivityFeeds.get(position).getUploadtype()
					.equals("3")
					|| alActivityFeeds.get(position).getUploadtype()
							.equals("7")) {
				// Types "3" and "7" bind alike: the full image from the news feed base plus the
				// file name, and a tap opens the zoom screen unless a popup is open.
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						WebHelper.NewsFeedWebURL
								+ alActivityFeeds.get(position).getFilename(),
						hold.ivPhoto);
				hold.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext,
									ActZoomImage.class);
							mIntent.putExtra(
									"url",
									WebHelper.NewsFeedWebURL
											+ alActivityFeeds.get(position)
													.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}

					}
				});
			} else if (alActivityFeeds.get(position).getUploadtype()
					.equals("4")) {
				// Type "4" binds the same way as types "3" and "7".
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						WebHelper.NewsFeedWebURL
								+ alActivityFeeds.get(position).getFilename(),
						hold.ivPhoto);
				hold.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext,
									ActZoomImage.class);
							mIntent.putExtra(
									"url",
									WebHelper.NewsFeedWebURL
											+ alActivityFeeds.get(position)
													.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}

					}
				});
			} else if (alActivityFeeds.get(position).getUploadtype()
					.equals("5")) {
				// Type "5" sets the listener before starting the image load; the resulting row
				// matches the branches above.
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				hold.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext,
									ActZoomImage.class);
							mIntent.putExtra(
									"url",
									WebHelper.NewsFeedWebURL
											+ alActivityFeeds.get(position)
													.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}

					}
				});
				ImageLoader.getInstance().displayImage(
						WebHelper.NewsFeedWebURL
								+ alActivityFeeds.get(position).getFilename(),
						hold.ivPhoto);
			} else if (alActivityFeeds.get(position).getUploadtype().equals("")) {
				// With no upload type, the file name decides: a non-empty name is shown as a
				// zoomable image with its container, and an empty one hides the photo area and its
				// listener.
				if (!alActivityFeeds.get(position).getFilename().equals("")) {
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ alActivityFeeds.get(position)
											.getFilename(), hold.ivPhoto);
					hold.ivPhoto.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isPopupOpen) {
								Intent mIntent = new Intent(mContext,
										ActZoomImage.class);
								mIntent.putExtra(
										"url",
										WebHelper.NewsFeedWebURL
												+ alActivityFeeds.get(position)
														.getFilename());
								mContext.startActivity(mIntent);
							} else {
								popup.dismiss();
							}

						}
					});
					hold.ivPhoto.setVisibility(View.VISIBLE);
					hold.play.setVisibility(View.GONE);
					hold.loContainer.setVisibility(View.VISIBLE);
				} else {
					hold.ivPhoto.setOnClickListener(null);
					hold.ivPhoto.setVisibility(View.GONE);
					hold.loContainer.setVisibility(View.GONE);
				}

			}

		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class Holder {
		TextView lblUsername, lblMessage, lblLikeCount, lblAttandingCount,
				lblVanue, lblTime, lblPost, lblTag, lblMeme;
		ImageView ivUser, ivPhoto, ivLike, play, ivOption;
		RelativeLayout btnLikeCount, loContainer, loInterestParent,
				loEventBottom, loButtonComment;
		LinearLayout loEvent, loInterest;
		Button btnComment;
	}

	/**
	 * Sends one applaud toggle for the entry at position, then applies the reply to the row's icon
	 * and to the stored count.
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

			// The control name sent is Screen followed by "|btnLikeCount".
			String result = WebHelper.ApplaudBulletin(mContext,
					alActivityFeeds.get(position).getID(), User.USERID, Screen
							+ "|btnLikeCount");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The reply is split on "|", escaped because split takes a regex; the first field
				// must be "true" before the second is read.
				if (result.split("\\|")[0].equals("true")) {
					// Code 1488 means the applaud was added, otherwise it was removed
					if (result.split("\\|")[1].equals("1488")) {
						ivLike.setImageResource(R.drawable.like);
						alActivityFeeds.get(position).setApplaud(true);
						// The count is kept as a string, so it is parsed, changed by one and
						// stored back; e.g. "4" becomes "5" here and "3" in the other branch. A
						// non-numeric count would make parseInt throw.
						alActivityFeeds
								.get(position)
								.setTotalApplauds(
										String.valueOf(Integer.parseInt(alActivityFeeds
												.get(position)
												.getTotalApplauds()) + 1));
						SAHelper.hideProgreess();

					} else {
						ivLike.setImageResource(R.drawable.unlike);
						alActivityFeeds.get(position).setApplaud(false);
						alActivityFeeds
								.get(position)
								.setTotalApplauds(
										String.valueOf(Integer.parseInt(alActivityFeeds
												.get(position)
												.getTotalApplauds()) - 1));
						SAHelper.hideProgreess();

					}
					// Redraws the rows so the count label shows the new value; the icon was
					// already set directly.
					notifyDataSetChanged();
				} else {
					// A first field other than "true" and a null reply both end in the same
					// generic error.
					SAHelper.hideProgreess();
					SAHelper.showError(mContext, "1");
				}
			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(mContext, "1");
			}
		}
	}

	Dialog dlgConf;

	/**
	 * Builds a new yes/no dialog on each call and stores it in dlgConf, where the delete, hide and
	 * block tasks close it when done. dlgType is the menu item ID; it picks the message and, on
	 * Yes, the task to run.
	 */
	protected void showConfirmationDialog(final int dlgType, final int position) {
		dlgConf = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_invite, null);
		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		switch (dlgType) {
		case R.id.delete:
			lblMessage.setText("Are you sure you want to delete this post?");
			break;
		case R.id.hide:
			lblMessage.setText("Do you want to hide this post?");
			break;
		case R.id.block_this_chaxter_from_post:
			lblMessage
					.setText("Do you want block all Newsfeed posts from this Chaxter?");
			break;
		}
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);
		btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Yes does not close the dialog; the task started here cancels dlgConf in its
				// onPostExecute. Without a connection only a toast is shown and the dialog stays
				// open.
				if (SAHelper.isConnectingToInternet(mContext)) {
					switch (dlgType) {
					case R.id.delete:
						new DeleteBulletinPost(position).execute();
						break;
					case R.id.hide:
						new HideBulletinPost(position).execute();
						break;
					case R.id.block_this_chaxter_from_post:
						new BlockUnblockBulletinUser(position).execute();
						break;

					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgConf.dismiss();
			}
		});
		// requestWindowFeature must run before setContentView, and the window size is set after
		// the content so the dialog fills the width.
		dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgConf.setContentView(view);
		dlgConf.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlgConf.show();

	}

	/**
	 * The entered comment is trimmed and sent with the report; the dialog stays open until
	 * ReportedAbused succeeds or Cancel is pressed.
	 */
	protected void showReportDialog(final int position) {
		dlgReportConf = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_abuse, null);
		final EditText txtComment = (EditText) view
				.findViewById(R.id.txtComment);
		// Fixes the comment box at exactly three lines of multi-line input.
		txtComment.setPadding(7, 7, 7, 7);
		txtComment.setMinLines(3);
		txtComment.setSingleLine(false);
		txtComment.setMaxLines(3);
		Button btnReport = (Button) view.findViewById(R.id.btnReport);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnReport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(mContext)) {
					new ReportedAbused(position, txtComment.getText().toString()
							.trim()).execute();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgReportConf.dismiss();
			}
		});
		dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReportConf.setContentView(view);
		dlgReportConf.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlgReportConf.show();

	}

	/**
	 * The first call builds the dialog, binds the list to mLikeUserListAdapter and wires ivClose.
	 * Later calls reuse it and only update the title, the data and the close button.
	 */
	protected void showLikeListDialog(String Title) {
		if (dlglikeUserList == null) {
			dlglikeUserList = new Dialog(mContext);
			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_like_user_list, null);
			lblTitle = (TextView) view.findViewById(R.id.title);
			btnClose = (Button) view.findViewById(R.id.btnClose);
			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lstlikeUsers = (LoadMoreListView) view
					.findViewById(R.id.lstlikeUsers);
			lstlikeUsers.setAdapter(mLikeUserListAdapter);

			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			ivClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlglikeUserList.cancel();
				}

			});
		}
		lblTitle.setText(Title);
		// Hands the current alLikeUsers to the list adapter and redraws it before the dialog is
		// shown.
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();
		// Set again on every call, replacing the previous listener; it cancels the dialog and sets
		// lstlikeUsers to null.
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				lstlikeUsers = null;

			}
		});
		dlglikeUserList.show();

	}

	/**
	 * Deletes the entry at position on the server and, when the reply's first field is "true",
	 * removes it from the list. position was captured when the row was bound, so it must still
	 * point at the same entry when the task runs.
	 */
	private class DeleteBulletinPost extends AsyncTask<Void, Void, String> {
		private int position;

		public DeleteBulletinPost(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The control name sent is Screen followed by "|btnYes".
			String result = WebHelper.DeleteBulletinPost(mContext,
					alActivityFeeds.get(position).getID(), User.USERID, Screen
							+ "|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any exception while handling the reply is printed and swallowed; the progress hide
			// after the try runs on every path.
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Removing before notifyDataSetChanged shifts every later row up by one.
						alActivityFeeds.remove(position);
						SAHelper.hideProgreess();
						notifyDataSetChanged();
						dlgConf.cancel();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(mContext, "1");
						dlgConf.cancel();
					}

				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(mContext, "1");
					dlgConf.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow as DeleteBulletinPost but calls the hide service; on success the entry is removed
	 * only from this list.
	 */
	private class HideBulletinPost extends AsyncTask<Void, Void, String> {
		private int position;

		public HideBulletinPost(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = WebHelper.HideBulletinPost(mContext,
					alActivityFeeds.get(position).getID(), User.USERID, Screen
							+ "|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						alActivityFeeds.remove(position);
						SAHelper.hideProgreess();
						notifyDataSetChanged();
						dlgConf.cancel();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(mContext, "1");
						dlgConf.cancel();
					}

				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(mContext, "1");
					dlgConf.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	/**
	 * Blocks the creator of the entry at position for the current user, sending true and a fixed
	 * control name instead of one built from Screen.
	 */
	private class BlockUnblockBulletinUser extends AsyncTask<Void, Void, String> {
		private int position;

		public BlockUnblockBulletinUser(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = WebHelper.BlockUnblockBulletinUser(mContext,
					User.USERID, alActivityFeeds.get(position).getCreatedBy(),
					true, "FRNewsFeeds" + "|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Drop every post by the blocked user from the list
						ArrayList<ActivityFeed> alTempNewsFeeds = new ArrayList<ActivityFeed>();
						// The creator ID is read before the list is rebuilt, because position no
						// longer points to that entry afterwards.
						String struser = alActivityFeeds.get(position)
								.getCreatedBy();

						int size = alActivityFeeds.size();
						for (int i = 0; i < size; i++) {
							// Both sides are trimmed, so creator IDs "u7 " and "u7" match and that
							// entry is dropped.
							if (!alActivityFeeds.get(i).getCreatedBy().trim()
									.equals(struser.trim())) {
								alTempNewsFeeds.add(alActivityFeeds.get(i));
							}
						}
						// clear and addAll keep the same list object, so a caller holding it sees
						// the filtered entries too.
						alActivityFeeds.clear();
						alActivityFeeds.addAll(alTempNewsFeeds);
						SAHelper.hideProgreess();
						notifyDataSetChanged();
						dlgConf.cancel();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(mContext, "1");
						dlgConf.cancel();
					}

				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(mContext, "1");
					dlgConf.cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends an abuse report of kind "Bulletin" for the entry at position, with the trimmed comment
	 * given to the constructor; the String params of the task are not used.
	 */
	private class ReportedAbused extends AsyncTask<String, Void, String> {
		private int position;
		private String strMessage;

		public ReportedAbused(int position, String strMessage) {
			this.position = position;
			this.strMessage = strMessage;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading...", "Please Wait...");

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return WebHelper.ReportedAbused(mContext, "Bulletin",
					alActivityFeeds.get(position).getID(), User.USERID,
					"Reported", strMessage, Screen + "|btnReport", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// On failure the second field of the reply goes to showError; a reply with no
					// "|" makes that index throw, which the catch below takes, and the final hide
					// still runs.
					if (result.split("\\|")[0].equals("true")) {
						dlgReportConf.dismiss();
						SAHelper.hideProgreess();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(mContext, result.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(mContext, "1");
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			SAHelper.hideProgreess();
		}
	}

	/**
	 * Fetches the users tagged in a bulletin and shows them in the shared like-user dialog under
	 * the title "Tagged Users".
	 */
	private class GetAllTaggedFriendsByBulletInID extends
			AsyncTask<Void, Void, SoapObject> {
		int position;

		public GetAllTaggedFriendsByBulletInID(int i) {
			position = i;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading", "Please Wait");
			// Cleared before the request so the dialog lists only this entry's tagged users.
			alLikeUsers.clear();
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetAllTaggedFriendsByBulletInID(
					alActivityFeeds.get(position).getID(), "FrNewsFeed"
							+ "|lblTag");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// The rows sit at property 0 of the result, then property 1 of that, then its
				// property 0; each child row gives "nm", "img" and "id", each with an empty
				// default.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject NewDataSet = (SoapObject) root.getProperty(1);
					NewDataSet = (SoapObject) NewDataSet.getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i(i + "", table.toString());
						if (table instanceof SoapObject) {
							LikeUsers mLikeUsers = new LikeUsers();
							mLikeUsers.setFullname(table
									.getPropertySafelyAsString("nm", ""));
							// ".png" is added to the image ID here, so the stored value is a file
							// name and not a bare ID.
							mLikeUsers.setImageid(table
									.getPropertySafelyAsString("img", "") + ".png");
							mLikeUsers.setUserID(table.getPropertySafelyAsString(
									"id", ""));
							alLikeUsers.add(mLikeUsers);
						}
					}
					// The dialog is shown after the list is filled, and the adapter is refreshed
					// again so it draws the filled list.
					SAHelper.hideProgreess();
					showLikeListDialog("Tagged Users");
					mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
					mLikeUserListAdapter.notifyDataSetChanged();

				} else {
					// A null root shows no dialog and only refreshes the adapter with the list
					// cleared in onPreExecute.
					mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
					mLikeUserListAdapter.notifyDataSetChanged();
					SAHelper.hideProgreess();
				}
			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(mContext, "1");
			}
		}
	}

}

/*
 * Binds a mixed list of search results to list rows, picking a layout from each element's runtime
 * type. Friend entries become user rows with chat and profile links. Event entries become event
 * cards with interest icons. NewsFeed entries become post rows with media, likes, tags, comments
 * and an options menu. The list comes in through setAlSearchs and is read directly by getCount and
 * getView. Menu choices open confirmation or report dialogs whose buttons start AsyncTasks. Each
 * task calls a WebHelper method off the main thread, then edits alSearchs or alLikeUsers and
 * redraws. The shared fields dlgConf, dlgReportConf and popup hold the most recently created
 * dialog or menu, which the tasks and click handlers later close.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.ActAddNewsFeedPost;
import com.fenrotix.chaxter.ActChat;
import com.fenrotix.chaxter.ActEventDetail;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * getView inflates a new row on every call and does not reuse convertView, so each row gets its
 * own listeners that capture its position and element.
 */
public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Elements may be Friend, Event or NewsFeed, and any other type gets no row of its own. This
	 * stays null until setAlSearchs is called, and getCount dereferences it, so it must be set
	 * before the adapter is asked for rows.
	 */
	private ArrayList<Object> alSearchs;
	/**
	 * Holds the confirmation dialog most recently built by showConfirmationDialog. The delete,
	 * hide and block tasks cancel it when their reply arrives.
	 */
	Dialog dlgConf;

	/**
	 * Backs the list inside the like/tag dialog. It is built on alLikeUsers in the constructor, so
	 * filling or clearing that list changes what it shows after notifyDataSetChanged.
	 */
	private LikeUserListAdapter mLikeUserListAdapter;
	/**
	 * The report dialog most recently built by showReportDialog. ReportedAbused dismisses it when
	 * the report succeeds.
	 */
	private Dialog dlgReportConf;
	/**
	 * The popup_like_user_list layout, inflated once when dlglikeUserList is first built, together
	 * with the title, close button, close icon and list fields below.
	 */
	private View view = null;
	private Button btnClose = null;
	private TextView lblTitle = null;
	private LoadMoreListView lstlikeUsers;
	/**
	 * Filled by GetAllTaggedFriendsByBulletInID, which clears it in onPreExecute before each
	 * request.
	 */
	private ArrayList<LikeUsers> alLikeUsers;
	/**
	 * Created lazily on the first showLikeListDialog call and reused by every later call.
	 */
	private Dialog dlglikeUserList;
	/**
	 * Reassigned each time an Event row is bound, and read only within that binding.
	 */
	private ArrayList<Interest> alInterests;
	// setup Popup
	private PopupMenu popup;
	private ImageView ivClose;
	/**
	 * Set to true when an options menu is shown, and back to false by the menu's dismiss listener.
	 * While it is true, a tap on a post's photo or play button dismisses the menu instead of
	 * opening media.
	 */
	private boolean isPopupOpen;

	/**
	 * Creates the like-user list and its adapter up front, so the tag dialog can be shown at any
	 * time. The search list itself is supplied later through setAlSearchs.
	 */
	public SearchAdapter(Context mContext) {
		this.mContext = mContext;
		alLikeUsers = new ArrayList<LikeUsers>();
		mLikeUserListAdapter = new LikeUserListAdapter(mContext, alLikeUsers);
	}

	public ArrayList<Object> getAlSearchs() {
		return alSearchs;
	}

	/**
	 * Keeps the caller's list reference without copying it, so the tasks below that remove
	 * elements also change the caller's list. It does not notify observers itself.
	 */
	public void setAlSearchs(ArrayList<Object> alSearchs) {
		this.alSearchs = alSearchs;
	}

	@Override
	public int getCount() {
		return alSearchs.size();
	}

	@Override
	public Object getItem(int position) {
		return alSearchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever a task removes an element.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (alSearchs.get(position) instanceof Friend) {
			final Friend chaxter = (Friend) this.alSearchs.get(position);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.matchup_item, null);
			ImageView ivFriendUser = (ImageView) convertView.findViewById(R.id.ivFriendUser);
			TextView lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			TextView lblGenderandAge = (TextView) convertView.findViewById(R.id.lblGenderandAge);
			TextView lblHeadLine = (TextView) convertView.findViewById(R.id.lblHeadLine);
			TextView lblLocation = (TextView) convertView.findViewById(R.id.lblLocation);
			final Button btnChat = (Button) convertView.findViewById(R.id.btnChat);
			final Button btnJoin = (Button) convertView.findViewById(R.id.btnJoin);

			// The image URL is the base user-image URL, then the friend's image id, then ".png".
			ImageLoader.getInstance().displayImage(WebHelper.UserImageURL + chaxter.getFriendImage() + ".png",
					ivFriendUser);
			lblUserName.setText(chaxter.getFullname());
			String info;
			// info is built in two passes: first gender and optional age for lblGenderandAge, then
			// city and state for lblLocation. For example, gender true and a visible age of 25
			// from getAgeFromBirthDate gives "Male, 25 Years".
			if (chaxter.isGender()) {

				info = "Male";
			} else {
				info = "Female";
			}
			// Only status "3" shows the online icon; any other value, including an empty one,
			// shows the offline icon.
			if (chaxter.getOnlineStatus().equals("3")) {
				ivStatus.setImageResource(R.drawable.online);
			} else {
				ivStatus.setImageResource(R.drawable.offline);
			}

			if (chaxter.isAgeVisible()) {
				info = info + ", " + SAHelper.getAgeFromBirthDate(chaxter.getBirthdate()) + " Years";
			}
			lblGenderandAge.setText(info);

			// For example, city " Austin " and state "TX" give "Austin, TX". A blank state leaves
			// only the trimmed city.
			info = chaxter.getCity().trim();
			if (!chaxter.getState().trim().equals("")) {
				info = info + ", " + chaxter.getState();
			}

			// Blank status text hides the headline. Otherwise the trimmed text is shown inside
			// double quotes.
			if (!chaxter.getStatusLineText().trim().equals("")) {
				lblHeadLine.setText("\"" + chaxter.getStatusLineText().trim() + "\"");
			} else {
				lblHeadLine.setVisibility(View.GONE);
			}
			if (chaxter.isShowLocation()) {
				lblLocation.setText(info);
				lblLocation.setVisibility(View.VISIBLE);
			} else {
				lblLocation.setVisibility(View.GONE);
			}

			if (chaxter.isBlock()) {
				btnChat.setVisibility(View.GONE);
			}

			// Opens the chat screen with the friend's id and last chat session id, and passes
			// isFromProfile as false.
			btnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActChat.class);
					intent.putExtra("participentid", chaxter.getID());
					intent.putExtra("LastChatSessionID", chaxter.getLastChatSessionID());
					intent.putExtra("isFromProfile", false);
					mContext.startActivity(intent);
				}
			});

			// Search rows never show the join button. Chat visibility is set both ways from the
			// block flag, so the button is hidden exactly when the friend is blocked.
			btnJoin.setVisibility(View.GONE);
			if (chaxter.isBlock()) {
				btnChat.setVisibility(View.GONE);
			} else {
				btnChat.setVisibility(View.VISIBLE);
			}
			// A tap anywhere else on the row opens the friend's profile, with the id stored under
			// SAHelper.KEYUSERID.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActUserProfile.class);
					intent.putExtra(SAHelper.KEYUSERID, chaxter.getID());
					mContext.startActivity(intent);
				}
			});

		} else if (alSearchs.get(position) instanceof Event) {
			// Event Item
			convertView = LayoutInflater.from(mContext).inflate(R.layout.event_item, null);
			final Event mEvent = (Event) this.alSearchs.get(position);
			// Featured events get a custom background colour. Color.parseColor throws
			// IllegalArgumentException on a malformed colour string; the exception is caught, so
			// the row keeps its default background.
			if (mEvent.isFeature()) {
				try {
					RelativeLayout loMain = (RelativeLayout) convertView.findViewById(R.id.loMain);
					loMain.setBackgroundColor(Color.parseColor(mEvent.getBackgroundColor()));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ImageView ivEvent = (ImageView) convertView.findViewById(R.id.ivEvent);
			Log.i("Event image", WebHelper.UserEventURL + mEvent.getEventImageID() + ".png");
			ImageLoader.getInstance().displayImage(WebHelper.UserEventURL + mEvent.getEventImageID() + ".png", ivEvent);
			TextView lblEventName = (TextView) convertView.findViewById(R.id.lblEventName);
			// Uri.decode turns percent escapes in the name, such as %20, into plain characters
			// before display.
			lblEventName.setText(Uri.decode(mEvent.getName()));
			TextView lblMessage = (TextView) convertView.findViewById(R.id.lblMessage);
			// The first line shows the location and the second shows the time range. For example,
			// location L gives "L", then a new line, then "Time:" followed by the start date and
			// time, " - ", and the end date and time.
			lblMessage.setText(mEvent.getLocation() + "\n" + "Time:" + mEvent.getStartMMDD() + " "
					+ mEvent.getEventTime() + " - " + mEvent.getEndMMDD() + " " + mEvent.getEventEndTime());

			RelativeLayout loAttanding = (RelativeLayout) convertView.findViewById(R.id.loAttanding);
			TextView lblAttandingCount = (TextView) convertView.findViewById(R.id.lblAttandingCount);
			lblAttandingCount.setText(mEvent.getTotalAttending());

			lblEventName.setText(Uri.decode(mEvent.getName()));
			RelativeLayout loInterestParent = (RelativeLayout) convertView.findViewById(R.id.loInterestParent);
			final LinearLayout loInterest = (LinearLayout) convertView.findViewById(R.id.loInterest);

			loAttanding.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}

			});

			// Interests arrive as XML parsed by SAHelper.parseInterest, and only the first six get
			// icons. The row click that opens event detail is attached only in this branch, so an
			// event with empty interests XML gets no row click listener.
			if (!mEvent.getInterestsXML().equals("")) {

				alInterests = SAHelper.parseInterest(mEvent.getInterestsXML());
				// Clears the container before adding icons, so it holds at most six.
				loInterest.removeAllViews();
				for (int i = 0; i < alInterests.size(); i++) {
					if (i < 6) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.activityfeed_interest, null);
						ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
						ImageLoader.getInstance().displayImage(
								WebHelper.UserInterestURL + alInterests.get(i).getID() + ".png", iv);
						loInterest.addView(view);
					}
				}

				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ActEventDetail.class);
						// The whole Event is serialised to JSON with Gson and passed as the
						// "event" extra, so the detail screen gets a copy rather than this object.
						String data = new Gson().toJson(mEvent);
						intent.putExtra("event", data);
						mContext.startActivity(intent);
					}
				});
			} else {
				// With no interests, the whole interest strip is hidden.
				loInterestParent.setVisibility(View.GONE);
			}

		} else if (alSearchs.get(position) instanceof NewsFeed) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_feed_item, null);
			final NewsFeed mNewsFeed = (NewsFeed) this.alSearchs.get(position);

			ImageView ivOption = (ImageView) convertView.findViewById(R.id.ivOption);
			ImageView ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
			final ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			final ImageView play = (ImageView) convertView.findViewById(R.id.play);
			final ImageView ivLike = (ImageView) convertView.findViewById(R.id.ivLike);

			TextView lblUsername = (TextView) convertView.findViewById(R.id.lblUsername);
			TextView lblTag = (TextView) convertView.findViewById(R.id.lblTag);
			TextView lblMessage = (TextView) convertView.findViewById(R.id.lblMessage);
			TextView lblMeme = (TextView) convertView.findViewById(R.id.lblMeme);
			TextView lblLikeCount = (TextView) convertView.findViewById(R.id.lblLikeCount);
			Button btnComment = (Button) convertView.findViewById(R.id.btnComment);
			ImageView ivInterest = (ImageView) convertView.findViewById(R.id.ivInterest);

			RelativeLayout btnLikeCount = (RelativeLayout) convertView.findViewById(R.id.btnLikeCount);

			// The placeholder shows until ImageLoader finishes. Unlike friend rows, no ".png"
			// suffix is added to this URL.
			ivUser.setImageResource(R.drawable.profile_gray);
			ImageLoader.getInstance().displayImage(WebHelper.UserImageURL + mNewsFeed.getImageID(), ivUser);
			// The NewsFeed is stored as the view tag, so the listener reads the creator id from
			// the tapped view.
			ivUser.setTag(mNewsFeed);
			ivUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActUserProfile.class);
					intent.putExtra(SAHelper.KEYUSERID, ((NewsFeed) v.getTag()).getCreatedby());
					intent.putExtra("isFromProfile", false);
					mContext.startActivity(intent);
				}
			});

			lblUsername.setText(mNewsFeed.getFullname());
			// The auto-link mask is set before setText, so web URLs in the message become tappable
			// links.
			lblMessage.setAutoLinkMask(Linkify.WEB_URLS);
			lblMessage.setText(mNewsFeed.getMessage());
			if (mNewsFeed.getFriendNames().isEmpty()) {
				lblTag.setVisibility(View.GONE);
			} else {
				lblTag.setText(mNewsFeed.getFriendNames());
				lblTag.setVisibility(View.VISIBLE);
			}

			// Tapping the tag line loads this post's tagged users in the background and shows them
			// in the like-user dialog. When there is no connection, a toast is shown instead.
			lblTag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SAHelper.isConnectingToInternet(mContext)) {

						new GetAllTaggedFriendsByBulletInID(position).execute();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			// Shows the comment count as text such as "5 Comments". The button opens
			// ActFeedComment for this post's id.
			btnComment.setText(mNewsFeed.getTotalComments() + " Comments");
			btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActFeedComment.class);
					intent.putExtra("newsfeedid", mNewsFeed.getID());
					mContext.startActivity(intent);
				}
			});

			if (mNewsFeed.getInterestXml().isEmpty()) {
				ivInterest.setVisibility(View.GONE);
			} else {
				// Strips the wrapper to get the interest id; for example, "<ist><id>12</id></ist>"
				// becomes "12", which then forms the icon URL ".../12.png".
				String interestid = mNewsFeed.getInterestXml().replace("<ist><id>", "").replace("</id></ist>", "");
				ivInterest.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(WebHelper.UserInterestURL + interestid + ".png", ivInterest);
			}

			lblLikeCount.setText(mNewsFeed.getTotalApplauds());
			// The like icon shows whether the current user has already applauded this post.
			if (mNewsFeed.isApplaudsByMe()) {
				ivLike.setImageResource(R.drawable.like);
			} else {
				ivLike.setImageResource(R.drawable.unlike);
			}
			// The like area toggles applause through ApplaudBulletin, which updates ivLike and the
			// stored count when the server answers.
			btnLikeCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SAHelper.isConnectingToInternet(mContext)) {
						new ApplaudBulletin(ivLike, position).execute();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			// Media views are reset to hidden with a placeholder before the upload type decides
			// what to show. Type "1" leaves them all hidden.
			ivPhoto.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			lblMeme.setVisibility(View.GONE);
			ivPhoto.setImageResource(R.drawable.noimage);
			// Upload type chooses the media: "2" shows a video thumbnail with a play overlay, "3"
			// to "5" show an image, and an empty type shows an image only when there is a
			// filename.
			if (mNewsFeed.getUploadtype().equals("1")) {

			} else if (mNewsFeed.getUploadtype().equals("2")) {
				ivPhoto.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);

				// Clears any photo listener, so only the play overlay is tappable for videos.
				ivPhoto.setOnClickListener(null);
				// The thumbnail URL is the video URL with ".mp4" replaced by ".png". loadImage
				// fetches a bitmap without binding it to a view, so the callback sets it on
				// ivPhoto itself.
				ImageLoader.getInstance().loadImage(
						(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename()).replace(".mp4", ".png"),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									ivPhoto.setImageBitmap(loadedImage);
									play.setVisibility(View.VISIBLE);
									// The play icon is sized to 30% of the thumbnail and centred.
									// For example, a 640x360 thumbnail gives a 192x108 overlay.
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											(int) (loadedImage.getWidth() * 0.3),
											(int) (loadedImage.getHeight() * 0.3));
									layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
									play.setLayoutParams(layoutParams);
									play.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
											R.drawable.play));
									play.setPadding(20, 20, 20, 20);
									play.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// ACTION_VIEW with type video/mp4 lets an installed
											// video player open the mp4 URL.
											if (!isPopupOpen) {
												Intent intent = new Intent();
												intent.setAction(android.content.Intent.ACTION_VIEW);
												intent.setDataAndType(
														Uri.parse(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename()),
														"video/mp4");
												mContext.startActivity(intent);
											} else {
												popup.dismiss();
											}
										}
									});
								} else {
									// A null bitmap keeps the placeholder and hides the play
									// button.
									play.setVisibility(View.GONE);
									ivPhoto.setImageResource(R.drawable.noimage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});

			} else if (mNewsFeed.getUploadtype().equals("3")) {
				ivPhoto.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);

				// Types "3" and "4" load the image straight into ivPhoto. A tap opens ActZoomImage
				// with the full image URL.
				ImageLoader.getInstance().displayImage(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
				ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext, ActZoomImage.class);
							mIntent.putExtra("url", WebHelper.NewsFeedWebURL + mNewsFeed.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}
					}
				});
			} else if (mNewsFeed.getUploadtype().equals("4")) {
				ivPhoto.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImage(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
				ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext, ActZoomImage.class);
							mIntent.putExtra("url", WebHelper.NewsFeedWebURL + mNewsFeed.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}
					}
				});

			} else if (mNewsFeed.getUploadtype().equals("5")) {
				ivPhoto.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);
				ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent(mContext, ActZoomImage.class);
							mIntent.putExtra("url", WebHelper.NewsFeedWebURL + mNewsFeed.getFilename());
							mContext.startActivity(mIntent);
						} else {
							popup.dismiss();
						}
					}
				});
				ImageLoader.getInstance().displayImage(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
			} else if (mNewsFeed.getUploadtype().equals("")) {
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);
				// With an empty upload type, a filename still means an image; with no filename,
				// the photo area is hidden and not clickable.
				if (!mNewsFeed.getFilename().equals("")) {

					ImageLoader.getInstance().displayImage(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
					ivPhoto.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isPopupOpen) {
								Intent mIntent = new Intent(mContext, ActZoomImage.class);
								mIntent.putExtra("url", WebHelper.NewsFeedWebURL + mNewsFeed.getFilename());
								mContext.startActivity(mIntent);
							} else {
								popup.dismiss();
							}
						}
					});
					ivPhoto.setVisibility(View.VISIBLE);
				} else {
					ivPhoto.setOnClickListener(null);
					ivPhoto.setVisibility(View.GONE);
				}
			}

			// Builds a new PopupMenu on each tap and stores it in popup, so media taps can dismiss
			// it while it is open.
			ivOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// this line init the popup menu
					popup = new PopupMenu(mContext, v);

					isPopupOpen = true;
					// Only posts created by the current user get the creator menu; all other posts
					// get the user menu.
					if (mNewsFeed.getCreatedby().equals(User.USERID)) {
						popup.getMenuInflater().inflate(R.menu.mnu_newsfeed_creater_option, popup.getMenu());
					} else {
						popup.getMenuInflater().inflate(R.menu.mnu_newsfeed_user_option, popup.getMenu());
					}

					popup.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(PopupMenu menu) {
							isPopupOpen = false;
						}
					});

					popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Edit opens the post editor; delete, hide and block ask for
							// confirmation first; report opens the report dialog. Returning true
							// marks the click as handled in every case.
							switch (item.getItemId()) {
							case R.id.edit: {
								Intent intent = new Intent(mContext, ActAddNewsFeedPost.class);
								intent.putExtra("newsfeedid", mNewsFeed.getID());
								mContext.startActivity(intent);
								break;
							}
							case R.id.delete: {
								showConfirmationDialog(R.id.delete, position);
								break;
							}
							case R.id.hide: {
								showConfirmationDialog(R.id.hide, position);
								break;
							}
							case R.id.block_this_chaxter_from_post: {
								showConfirmationDialog(R.id.block_this_chaxter_from_post, position);
								break;
							}
							case R.id.report: {
								showReportDialog(position);
								break;
							}
							default: {
							}

							}

							return true;
						}
					});

					popup.show();// showing popup menu
				}
			});// closing the setOnClickListener method

		}
		return convertView;
	}

	/**
	 * Builds a new report dialog on each call and stores it in dlgReportConf, so ReportedAbused
	 * can dismiss it on success. The reason text is read and trimmed only when Report is tapped.
	 */
	protected void showReportDialog(final int position) {
		dlgReportConf = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_abuse, null);

		final EditText txtComment = (EditText) view.findViewById(R.id.txtComment);
		// Gives the reason field exactly three visible lines with wrapping.
		txtComment.setPadding(7, 7, 7, 7);
		txtComment.setMinLines(3);
		txtComment.setSingleLine(false);
		txtComment.setMaxLines(3);

		Button btnReport = (Button) view.findViewById(R.id.btnReport);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (SAHelper.isConnectingToInternet(mContext)) {
					new ReportedAbused(position, txtComment.getText().toString().trim()).execute();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgReportConf.dismiss();
			}
		});

		// requestWindowFeature must be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReportConf.setContentView(view);
		dlgReportConf.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dlgReportConf.show();
	}

	/**
	 * dlgType is a menu item id that picks both the message and the task started by Yes. An
	 * unknown id leaves the layout's default text, and Yes then does nothing. The dialog stays
	 * open until the task's onPostExecute cancels it or No is tapped.
	 */
	protected void showConfirmationDialog(final int dlgType, final int position) {
		dlgConf = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm_invite, null);

		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);

		switch (dlgType) {
		case R.id.delete: {
			lblMessage.setText("Are you sure you want to delete this post?");
			break;
		}
		case R.id.hide: {
			lblMessage.setText("Do you want to hide this post?");
			break;
		}
		case R.id.block_this_chaxter_from_post: {
			lblMessage.setText("Do you want block all Newsfeed posts from this Chaxter?");
			break;
		}
		default: {
			break;
		}

		}

		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is checked when Yes is tapped, not when the dialog opens.
				if (SAHelper.isConnectingToInternet(mContext)) {

					switch (dlgType) {
					case R.id.delete: {
						new DeleteBulletinPost(position).execute();
						break;
					}
					case R.id.hide: {
						new HideBulletinPost(position).execute();
						break;
					}
					case R.id.block_this_chaxter_from_post: {
						new BlockUnblockBulletinUser(position).execute();
						break;
					}
					default: {
					}

					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
							.show();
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
		dlgConf.setContentView(view);
		dlgConf.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dlgConf.show();
	}

	/**
	 * Builds the dialog and its views only on the first call. Every later call just retitles it,
	 * refreshes the adapter, reattaches the close listener and shows it.
	 */
	protected void showLikeListDialog(String Title) {

		if (dlglikeUserList == null) {
			dlglikeUserList = new Dialog(mContext);
			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_like_user_list, null);
			lblTitle = (TextView) view.findViewById(R.id.title);
			btnClose = (Button) view.findViewById(R.id.btnClose);
			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
			lstlikeUsers.setAdapter(mLikeUserListAdapter);

			// layout set
			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlglikeUserList.cancel();
				}
			});

		}

		// These steps run on every call, so the reused dialog always shows the current contents of
		// alLikeUsers.
		lblTitle.setText(Title);
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				lstlikeUsers = null;
			}
		});

		dlglikeUserList.show();

	}

	/**
	 * Toggles the current user's applause on the post at position. The reply is a pipe-separated
	 * string: a first field of "true" means success, and the second field tells which way the
	 * toggle went.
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
			super.onPreExecute();
			// The progress dialog is shown on the main thread before the network call starts.
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the main thread and reads alSearchs by index, so position must still point
			// at the same NewsFeed when the request is built.
			String result = WebHelper.ApplaudBulletin(mContext, ((NewsFeed) alSearchs.get(this.position)).getID(),
					User.USERID, "ActSearch|btnLikeCount");
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {

					// For example, with a stored count of "4", a reply of "true" whose second
					// field equals the code checked below marks the post liked and sets the count
					// to "5". Any other second field marks it unliked and sets the count to "3".
					if (result.split("\\|")[0].equals("true")) {

						if (result.split("\\|")[1].equals("1488")) {
							ivLike.setImageResource(R.drawable.like);
							((NewsFeed) alSearchs.get(position)).setApplaudsByMe(true);
							((NewsFeed) alSearchs.get(position))
									.setTotalApplauds(String.valueOf(Integer
											.parseInt(((NewsFeed) alSearchs.get(position)).getTotalApplauds()) + 1));
							SAHelper.hideProgreess();
						} else {
							ivLike.setImageResource(R.drawable.unlike);
							((NewsFeed) alSearchs.get(position)).setApplaudsByMe(false);
							((NewsFeed) alSearchs.get(position))
									.setTotalApplauds(String.valueOf(Integer
											.parseInt(((NewsFeed) alSearchs.get(position)).getTotalApplauds()) - 1));
							SAHelper.hideProgreess();
						}
						// Redrawing makes getView rebind this row from the updated NewsFeed.
						notifyDataSetChanged();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(mContext, "1");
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
	 * Blocks the creator of the post at position by passing true to
	 * WebHelper.BlockUnblockBulletinUser. On success, every NewsFeed from that creator is removed
	 * locally, while Friend and Event entries are kept.
	 */
	private class BlockUnblockBulletinUser extends AsyncTask<Void, Void, String> {

		private int position;

		public BlockUnblockBulletinUser(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.BlockUnblockBulletinUser(mContext, User.USERID,
					((NewsFeed) alSearchs.get(position)).getCreatedby(), true, "FRNewsFeeds|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Builds a new list instead of removing in place, so indexes do not shift
						// during the loop. For example, [Friend, post by A, post by B, post by A]
						// with A blocked becomes [Friend, post by B]. Creator ids are compared
						// after trimming.
						ArrayList<Object> alTempNewsFeeds = new ArrayList<>();
						String struser = ((NewsFeed) alSearchs.get(position)).getCreatedby();
						int size = alSearchs.size();
						for (int i = 0; i < size; i++) {
							if (alSearchs.get(i) instanceof NewsFeed) {
								NewsFeed mNewsFeed = (NewsFeed) alSearchs.get(i);
								if (!mNewsFeed.getCreatedby().trim().equals(struser.trim())) {
									alTempNewsFeeds.add(mNewsFeed);
								}
							} else {
								alTempNewsFeeds.add(alSearchs.get(i));
							}
						}

						// Clears and refills the same list object rather than replacing it, so the
						// list passed to setAlSearchs sees the change.
						alSearchs.clear();
						alSearchs.addAll(alTempNewsFeeds);
						SAHelper.hideProgreess();
						notifyDataSetChanged();
						// The confirmation dialog is cancelled in the success, failure and
						// null-reply branches alike.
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
	 * Deletes the post at position on the server. When the first reply field is "true", the post
	 * is also removed locally by index.
	 */
	private class DeleteBulletinPost extends AsyncTask<Void, Void, String> {

		private int position;

		public DeleteBulletinPost(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.DeleteBulletinPost(mContext, ((NewsFeed) alSearchs.get(position)).getID(),
					User.USERID, "ActSearch|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Removal shifts later elements down by one; notifyDataSetChanged then
						// rebinds the rows so their captured positions match the list again.
						alSearchs.remove(position);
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
	 * Fetches the users tagged in the post at position as a SOAP response and loads them into
	 * alLikeUsers for the shared list dialog.
	 */
	private class GetAllTaggedFriendsByBulletInID extends AsyncTask<Void, Void, SoapObject> {

		int position;

		public GetAllTaggedFriendsByBulletInID(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {

			SAHelper.showProgreess(mContext, "Loading", "Please Wait");
			// Clears earlier results on the main thread before the request, so one post's users
			// are never mixed with another's.
			alLikeUsers.clear();
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetAllTaggedFriendsByBulletInID(
					((NewsFeed) alSearchs.get(position)).getID(), "FrNewsFeed|lblTag");
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// Walks the response: property 0 is the root, the root's property 1 holds the data
				// set as its property 0, and each child of the data set is one user table with nm,
				// img and id fields.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject NewDataSet = (SoapObject) ((SoapObject) root.getProperty(1)).getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet.getProperty(i);
						Log.i("" + i, table.toString());
						if (table instanceof SoapObject) {
							LikeUsers mLikeUsers = new LikeUsers();

							// Missing fields become empty strings. The image id always gets ".png"
							// added, so a missing img becomes ".png".
							mLikeUsers.setFullname(table.getPropertySafelyAsString("nm", ""));
							mLikeUsers.setImageid(table.getPropertySafelyAsString("img", "") + ".png");
							mLikeUsers.setUserID(table.getPropertySafelyAsString("id", ""));
							alLikeUsers.add(mLikeUsers);
						}
					}

					SAHelper.hideProgreess();
					// The dialog is shown only when the root is present; a null root only
					// refreshes the adapter and hides the progress dialog.
					showLikeListDialog("Tagged Users");
					mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
					mLikeUserListAdapter.notifyDataSetChanged();
				} else {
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

	/**
	 * Hides the post at position for the current user on the server. When the first reply field is
	 * "true", the post is also removed locally by index, as in DeleteBulletinPost.
	 */
	private class HideBulletinPost extends AsyncTask<Void, Void, String> {

		private int position;

		public HideBulletinPost(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SAHelper.showProgreess(mContext, "Loading", "Please wait...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.HideBulletinPost(mContext, ((NewsFeed) alSearchs.get(position)).getID(),
					User.USERID, "ActSearch|btnYes");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						alSearchs.remove(position);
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
	 * Sends an abuse report of kind "Bulletin" for the post at position, together with the user's
	 * trimmed reason.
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
			String result = WebHelper.ReportedAbused(mContext, "Bulletin",
					((NewsFeed) alSearchs.get(position)).getID(), User.USERID, "Reported", strMessage,
					"ActSearch|btnReport", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						// Only a successful report closes the report dialog; on failure it stays
						// open so the user can retry.
						dlgReportConf.dismiss();
						SAHelper.hideProgreess();
					} else {
						SAHelper.hideProgreess();
						// Unlike the other tasks, this passes the server's own second reply field
						// to showError instead of the fixed "1".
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
}

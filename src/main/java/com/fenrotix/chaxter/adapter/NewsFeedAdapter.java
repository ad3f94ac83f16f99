/*
 * Binds a list of NewsFeed posts to news_feed_item rows and handles the actions each row offers.
 * getView reuses rows through the Hold view holder and loads the avatar, interest icon and media
 * through the ImageLoader singleton. It also attaches click handlers that open profile, comment,
 * zoom, video or edit screens. Like, report, delete, hide, block and tagged-user actions each run
 * as an AsyncTask: a WebHelper call runs in the background, then on the UI thread the result is
 * read, alNewsFeeds is updated and notifyDataSetChanged is called. The isPopupOpen flag, the
 * dialogs kept in fields and the alLikeUsers list tie these handlers together across calls.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.ActAddNewsFeedPost;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.MainTab;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class NewsFeedAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference rather than a copy, so the in-place
	 * changes made by delete, hide and block are also seen by whoever passed the list in.
	 */
	private ArrayList<NewsFeed> alNewsFeeds;
	RelativeLayout.LayoutParams lparams;
	private Drawable like;
	private Drawable unlike;
	private Context mContext;
	/**
	 * Prefix for the tag string sent with most WebHelper calls, for example Screen+"|btnReport"
	 * when reporting a post.
	 */
	private String Screen;
	private Dialog dlgReportConf;
	private Dialog dlglikeUserList;
	/**
	 * Set true when the options popup is shown and false in its dismiss listener; while it is
	 * true, a click on a photo or play icon dismisses the popup instead of opening a viewer.
	 */
	private boolean isPopupOpen;
	private PopupMenu popup;
	/**
	 * Shared between the tagged-users task, which clears and fills it, and mLikeUserListAdapter,
	 * which shows it in the like-user dialog.
	 */
	private ArrayList<LikeUsers> alLikeUsers;
	private LikeUserListAdapter mLikeUserListAdapter;
	private LoadMoreListView lstlikeUsers;
	private View view = null;
	private Button btnClose = null;
	private TextView lblTitle = null;
	private ImageAware imageAware = null;
	private ImageView ivClose=null;
	private Activity mActivity;
	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged, so the caller must do
	 * that for the rows to refresh.
	 */
	public void setAlNewsFeeds(ArrayList<NewsFeed> alNewsFeeds) {
		this.alNewsFeeds = alNewsFeeds;
	}

	public ArrayList<NewsFeed> getAlNewsFeeds() {
		return alNewsFeeds;
	}

	/**
	 * setLikeUnlike runs before init, so the 10x10 lparams built in init replaces the 10x15 one.
	 */
	public NewsFeedAdapter(Context context,
			ArrayList<NewsFeed> alNewsFeeds, String Screen,Activity mActivity) {
		super();
		this.mContext = context;
		this.alNewsFeeds = alNewsFeeds;
		this.Screen = Screen;
		this.mActivity=mActivity;
		setLikeUnlike();
			init();
	}
	Dialog dlgConf;
	/**
	 * Builds mLikeUserListAdapter over the same alLikeUsers instance that
	 * GetAllTaggedFriendsByBulletInID later fills, so the dialog's list reflects that task's
	 * results.
	 */
	private void init() {
		// setting layout parameter in feed of like unlike
		lparams = new RelativeLayout.LayoutParams(10, 10);
		alLikeUsers=new ArrayList<LikeUsers>();
		mLikeUserListAdapter=new LikeUserListAdapter(mContext, alLikeUsers);
	}

	/**
	 * Loads both drawables from resources once, when the adapter is constructed.
	 */
	private void setLikeUnlike() {
		// Setting like unlike buttons init property
		like = mContext.getResources().getDrawable(R.drawable.like);
		unlike = mContext.getResources().getDrawable(R.drawable.unlike);
		lparams = new RelativeLayout.LayoutParams(10, 15);
	}

	@Override
	public int getCount() {
		return alNewsFeeds.size();
	}

	/**
	 * Returns the boxed position index, not the NewsFeed at that index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			Hold hold;
			// The view-holder pattern: child views are looked up once when a row is inflated and
			// stored in the tag, so recycled rows skip findViewById.
			if ((null == convertView)) {
				hold = new Hold();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.news_feed_item, null);
				hold.ivOption = (ImageView) convertView.findViewById(R.id.ivOption);
				hold.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
				hold.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				hold.play = (ImageView) convertView.findViewById(R.id.play);
				hold.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
				hold.lblTag = (TextView) convertView.findViewById(R.id.lblTag);
				hold.lblUsername = (TextView) convertView
						.findViewById(R.id.lblUsername);
				hold.lblMessage = (TextView) convertView
						.findViewById(R.id.lblMessage);
				hold.lblMeme = (TextView) convertView.findViewById(R.id.lblMeme);
				hold.lblLikeCount = (TextView) convertView
						.findViewById(R.id.lblLikeCount);
				hold.btnComment = (Button) convertView
						.findViewById(R.id.btnComment);
				hold.btnLikeCount = (RelativeLayout) convertView
						.findViewById(R.id.btnLikeCount);
				hold.loContainer = (RelativeLayout) convertView
						.findViewById(R.id.loContainer);
				hold.ivInterest = (ImageView) convertView
						.findViewById(R.id.ivInterest);

				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}

			// Returns the bare row when the list is empty or the position is past the end, instead
			// of binding data.
			if (alNewsFeeds.size() < position || alNewsFeeds.size() == 0)
				return convertView;

			// Sets the gray placeholder before starting the async load, so a recycled row does not
			// keep the previous post's avatar while the new one loads.
			hold.ivUser.setImageResource(R.drawable.profile_gray);
			ImageLoader.getInstance().displayImage(
							WebHelper.UserImageURL
									+ alNewsFeeds.get(position).getImageID(),
							hold.ivUser);

			// Unlike the name click below, this opens the profile even for the current user's own
			// posts; the cast requires mContext to be a MainTab, otherwise a ClassCastException is
			// thrown.
			hold.ivUser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, ActUserProfile.class);
					intent.putExtra(SAHelper.KEYUSERID, alNewsFeeds.get(position).getCreatedby());
					intent.putExtra("isFromProfile", false);
					((MainTab)mContext).startActivity(intent);
				}
			});
			
			// The interest id is taken by stripping the wrapper tags, so "<ist><id>7</id></ist>"
			// becomes "7" and loads UserInterestURL + "7.png"; an empty string hides the icon.
			if (alNewsFeeds.get(position).getInterestXml().isEmpty())
				hold.ivInterest.setVisibility(View.GONE);
			else {
				String interestid = alNewsFeeds.get(position).getInterestXml()
						.replace("<ist><id>", "")
						.replace("</id></ist>", "");
				hold.ivInterest.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						WebHelper.UserInterestURL + interestid + ".png",
						hold.ivInterest);
			}
			hold.lblUsername.setText(alNewsFeeds.get(position).getFullname());
			hold.lblUsername.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Compares the creator id and User.USERID ignoring case, and opens a profile
					// only when the post belongs to someone else.
					if (!alNewsFeeds.get(position).getCreatedby().toLowerCase()
							.equals(User.USERID.toLowerCase())){
						Intent intent=new Intent(mContext, ActUserProfile.class);
						intent.putExtra(SAHelper.KEYUSERID, alNewsFeeds.get(position).getCreatedby());
						intent.putExtra("isFromProfile", false);
						mContext.startActivity(intent);
					}
				}
			});
			// make web links in the message clickable
			hold.lblMessage.setAutoLinkMask(Linkify.WEB_URLS);
			hold.lblMessage.setText(alNewsFeeds.get(position).getMessage());
			
			if(alNewsFeeds.get(position).getFriendNames().isEmpty())
				hold.lblTag.setVisibility(View.GONE);
			else
			{
				hold.lblTag.setText(alNewsFeeds.get(position).getFriendNames());				
				hold.lblTag.setVisibility(View.VISIBLE);
			}
			
			// Fetches the tagged users only after a connectivity check; otherwise it shows a toast
			// and makes no request.
			hold.lblTag.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (SAHelper.isConnectingToInternet(mContext))
						new GetAllTaggedFriendsByBulletInID(position).execute();
					else
						Toast.makeText(mContext,
								mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
				}
			});

			// A message made only of whitespace counts as empty and hides the label.
			if (alNewsFeeds.get(position).getMessage().trim().length() > 0) {
				hold.lblMessage.setVisibility(View.VISIBLE);
			} else {
				hold.lblMessage.setVisibility(View.GONE);
			}

			hold.btnComment.setText(alNewsFeeds.get(position).getTotalComments()
					+ " Comments");
			hold.btnComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Checks the size again at click time, because the list may have shrunk since
					// this row was bound. The result of the comment screen returns to mActivity
					// with request code 201.
					if (alNewsFeeds.size() >= position + 1) {
						Intent mIntent = new Intent(mContext,
								ActFeedComment.class);
						mIntent.putExtra("newsfeedid", alNewsFeeds
								.get(position).getID());
						mActivity.startActivityForResult(mIntent, 201);
					}
				}
			});

			hold.lblLikeCount.setText(alNewsFeeds.get(position)
					.getTotalApplauds());
			// The icon follows the applaudsByMe flag on each bind, so a recycled row never keeps
			// the previous post's like state.
			if (alNewsFeeds.get(position).isApplaudsByMe()) {
				hold.ivLike.setImageResource(R.drawable.like);
			} else {
				hold.ivLike.setImageResource(R.drawable.unlike);
			}

			// Passes this row's ivLike to the task so that onPostExecute can switch the icon
			// directly.
			hold.btnLikeCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (SAHelper.isConnectingToInternet(mContext))
						new ApplaudBulletin(hold.ivLike, position).execute();
					else
						Toast.makeText(
								mContext,
								mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
				}
			});

			// Resets all media views and clears the photo tag before the branches below, because a
			// recycled row may still show the media of another upload type.
			hold.ivPhoto.setVisibility(View.GONE);
			hold.play.setVisibility(View.GONE);
			hold.lblMeme.setVisibility(View.GONE);
			hold.ivPhoto.setImageResource(R.drawable.noimage);
			hold.ivPhoto.setTag(null);

			// Branches on the upload type string. "1" shows no media, "2" shows a video thumbnail
			// with a play button, and "3", "4" and "5" show the file as a zoomable image. An empty
			// string shows the image only when a filename is present, and any other value leaves
			// the media hidden.
			if (alNewsFeeds.get(position).getUploadtype().equals("1"))
			{
				// no media shown for this type
			} else if (alNewsFeeds.get(position).getUploadtype().equals("2")) // video
			{
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				hold.ivPhoto.setOnClickListener(null);
				// The thumbnail is expected beside the video with .png instead of .mp4, for
				// example clip.mp4 becomes NewsFeedWebURL + "clip.png".
				final String thumbUrl = (WebHelper.NewsFeedWebURL
						+ alNewsFeeds.get(position).getFilename())
								.replace(".mp4", ".png");
				// The URL stored in the tag identifies which load this row is waiting for; the
				// callback below compares against it.
				hold.ivPhoto.setTag(thumbUrl);
				ImageLoader.getInstance().loadImage(
						thumbUrl,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0,	View arg1, Bitmap bitmap) {
								// Drops the result when the row has since been rebound to another
								// post, which changes or clears the tag, so a late thumbnail is
								// not drawn on the wrong row.
								if (!thumbUrl.equals(hold.ivPhoto.getTag()))
									return;
								if (bitmap != null&& alNewsFeeds.size() > position) {
									hold.ivPhoto.setImageBitmap(bitmap);
									hold.play.setVisibility(View.VISIBLE);
									// The play icon is sized to 30% of the thumbnail and centered,
									// so a 400x300 bitmap gives a 120x90 icon.
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											(int)((bitmap.getWidth() * 0.3))
											,(int)(bitmap.getHeight() * 0.3));
									
									lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									hold.play.setLayoutParams(lp);
									hold.play.setImageBitmap(BitmapFactory
											.decodeResource(mContext
													.getResources(),
													R.drawable.play));
									hold.play.setPadding(20, 20, 20, 20);
									hold.play
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													// Opens the full video URL with an ACTION_VIEW
													// intent of type video/mp4, so any installed app
													// that plays mp4 can handle it.
													if (!isPopupOpen) {
														Intent intent = new Intent();
														intent.setAction(android.content.Intent.ACTION_VIEW);
														intent.setDataAndType(
														Uri.parse(WebHelper.NewsFeedWebURL
															+ alNewsFeeds.get(position).getFilename()),"video/mp4");
														mContext.startActivity(intent);
													} else
														popup.dismiss();
												}
											});
								} else {
									hold.play.setVisibility(View.GONE);
									hold.ivPhoto.setImageResource(R.drawable.noimage);
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,View arg1) {

							}
						});
			} else if (alNewsFeeds.get(position).getUploadtype().equals("3"))
			{
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				ImageLoader
						.getInstance()
						.displayImage(
								WebHelper.NewsFeedWebURL
										+ alNewsFeeds.get(position)
												.getFilename(), hold.ivPhoto);
				// Opens ActZoomImage with the full image URL; the MainTab casts require mContext
				// to be that activity.
				hold.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent((MainTab) mContext,
									ActZoomImage.class);
							mIntent.putExtra("url", WebHelper.NewsFeedWebURL + alNewsFeeds
									.get(position).getFilename());
							((MainTab) mContext).startActivity(mIntent);
						}else
							popup.dismiss();
					}
				});

			} else if (alNewsFeeds.get(position).getUploadtype().equals("4"))
			{
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				ImageLoader
						.getInstance()
						.displayImage(
								WebHelper.NewsFeedWebURL
										+ alNewsFeeds.get(position)
												.getFilename(), hold.ivPhoto);
				hold.ivPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent((MainTab) mContext,	ActZoomImage.class);
							mIntent.putExtra("url",
									WebHelper.NewsFeedWebURL
											+ alNewsFeeds.get(position).getFilename());
							((MainTab) mContext).startActivity(mIntent);
						}else
							popup.dismiss();
					}
				});
			} else if (alNewsFeeds.get(position).getUploadtype().equals("5"))
			{
				hold.ivPhoto.setVisibility(View.VISIBLE);
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				hold.ivPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!isPopupOpen) {
							Intent mIntent = new Intent((MainTab) mContext, ActZoomImage.class);
							mIntent.putExtra("url",
									WebHelper.NewsFeedWebURL
											+ alNewsFeeds.get(position).getFilename());
							((MainTab) mContext).startActivity(mIntent);
						}else
							popup.dismiss();
					}
				});

				ImageLoader
						.getInstance()
						.displayImage(
								WebHelper.NewsFeedWebURL
										+ alNewsFeeds.get(position)
												.getFilename(), hold.ivPhoto);

			} else if (alNewsFeeds.get(position).getUploadtype().equals(""))
			{
				hold.play.setVisibility(View.GONE);
				hold.lblMeme.setVisibility(View.GONE);
				// With no upload type, the filename decides the result: a non-empty name is shown
				// as a zoomable image, and an empty one hides the photo and removes its click
				// handler.
				if (!alNewsFeeds.get(position).getFilename().equals("")) {
					ImageLoader
														.getInstance()
														.displayImage(
																WebHelper.NewsFeedWebURL
																		+ alNewsFeeds.get(position)
																				.getFilename(), hold.ivPhoto);
					hold.ivPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (!isPopupOpen) {
								Intent mIntent = new Intent((MainTab) mContext, ActZoomImage.class);
								mIntent.putExtra("url",
										WebHelper.NewsFeedWebURL+ alNewsFeeds.get(position).getFilename());
								((MainTab) mContext).startActivity(mIntent);
							} else
								popup.dismiss();
						}
					});
					hold.ivPhoto.setVisibility(View.VISIBLE);
				} else {
					hold.ivPhoto.setOnClickListener(null);
					hold.ivPhoto.setVisibility(View.GONE);
				}
			}

			// A new PopupMenu is built on each click and stored in popup, which the photo and play
			// handlers dismiss while isPopupOpen is true.
			hold.ivOption.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					popup = new PopupMenu(mContext, view);
					isPopupOpen = true;
					// This comparison is case-sensitive, unlike the name click, and picks the
					// creator menu or the other-user menu.
					if (alNewsFeeds.get(position).getCreatedby()
							.equals(User.USERID))
						popup.getMenuInflater().inflate(
								R.menu.mnu_newsfeed_creater_option,
								popup.getMenu());
					else
						popup.getMenuInflater().inflate(
								R.menu.mnu_newsfeed_user_option,
								popup.getMenu());

					popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu menu) {
									isPopupOpen = false;
								}
							});
					// registering popup with OnMenuItemClickListener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
									case R.id.edit:
										// Edit


										Intent mIntent = new Intent(mContext,
												ActAddNewsFeedPost.class);
										// The whole NewsFeed is sent to the edit screen as Gson
										// JSON under "newsfeed", and the result returns to
										// mActivity with request code 201.
										mIntent.putExtra(
														"newsfeed",
														new Gson()
																.toJson(alNewsFeeds
																		.get(position)));
										mActivity.startActivityForResult(
												mIntent, 201);

										break;
									case R.id.delete:
										showConfirmationDialog(R.id.delete,position);
										break;
									case R.id.hide:
										showConfirmationDialog(R.id.hide,position);
										break;
									case R.id.block_this_chaxter_from_post:
										showConfirmationDialog(R.id.block_this_chaxter_from_post,position);
										break;
									case R.id.report:
										showReportDialog(position);
										break;
									}
									// Returns true for every item, including ids that no case
									// handles, which marks the click as consumed.
									return true;
								}
							});
					popup.show();
				}
			});
		} catch (Exception e) {
			// Any failure while binding is logged, and the row is still returned, possibly only
			// partly bound.
			Log.i("Exception - ", e.getMessage());
		}

		return convertView;
	}

	/**
	 * A new dialog is created on each call and stored in dlgReportConf, which ReportedAbused
	 * dismisses on success.
	 */
	protected void showReportDialog(final int position) {
		dlgReportConf = new Dialog(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.alert_confirm_abuse, null);
		final EditText txtComment = (EditText) view.findViewById(R.id.txtComment);
		txtComment.setPadding(7, 7, 7, 7);
		txtComment.setMinLines(3);
		txtComment.setSingleLine(false);
		txtComment.setMaxLines(3);
		Button btnReport = (Button) view.findViewById(R.id.btnReport);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnReport.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment is trimmed when Report is pressed, and the dialog stays open until
				// the server answers with success.
				if (SAHelper.isConnectingToInternet(mContext))
					new ReportedAbused(position,txtComment.getText().toString().trim())
							.execute();
				else
					Toast.makeText(mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgReportConf.dismiss();
			}
		});

		dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReportConf.setContentView(view);
		dlgReportConf.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlgReportConf.show();
	}

	/**
	 * Sends an abuse report for the post at position, together with the user's comment, and closes
	 * the report dialog when the server accepts it.
	 */
	private class ReportedAbused extends AsyncTask<String, Void, String> {
		private int position;
		private String strMessage;

		public ReportedAbused(int position,String strMessage) {
			this.position = position;
			this.strMessage=strMessage;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reports the post as a "Bulletin" with action "Reported", the trimmed comment and the
			// tag Screen+"|btnReport".
			return WebHelper.ReportedAbused(mContext, "Bulletin", alNewsFeeds.get(position).getID(), User.USERID, "Reported", strMessage, Screen+"|btnReport","");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					// The result is pipe-separated: "true|..." closes the dialog, while
					// "false|text" shows "text" as the error. A reply without a pipe throws on
					// index 1 and is only printed by the catch.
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
			// Hides the progress again after the try, so the dialog is closed even when parsing
			// threw before any branch hid it.
			SAHelper.hideProgreess();
		}
	}
	
	
	/**
	 * One dialog serves delete, hide and block. dlgType, which is the menu item id, picks both the
	 * prompt and the task to run, and the dialog is stored in dlgConf so the task can cancel it
	 * when it finishes.
	 */
	protected void showConfirmationDialog(final int dlgType, final int position) {
		dlgConf = new Dialog(mContext);

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.alert_confirm_invite, null);
		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		switch (dlgType) {
		case R.id.delete:
			lblMessage.setText("Are you sure you want to delete this post?");
			break;
		case R.id.hide:
			lblMessage.setText("Do you want to hide this post?");
			break;
		case R.id.block_this_chaxter_from_post:
			lblMessage.setText("Do you want block all Newsfeed posts from this Chaxter?");
			break;
		}
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);

		btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(mContext)){
					// Starts the task matching dlgType only when online; the confirmation dialog
					// stays open until that task finishes.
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
				
				}else
					Toast.makeText(mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
			}
		});

		btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgConf.dismiss();
			}
		});

		dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgConf.setContentView(view);
		dlgConf.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlgConf.show();
	}

	/**
	 * Deletes the post at position on the server and removes it from the list when the server
	 * accepts.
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
			return WebHelper.DeleteBulletinPost(mContext,
					alNewsFeeds.get(position).getID(), User.USERID, Screen+"|btnYes");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Removes by the index captured when the menu was opened, then
						// notifyDataSetChanged rebinds the rows that shifted up.
						alNewsFeeds.remove(position);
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
				// Repeats hideProgreess so the spinner is closed even when an exception skipped
				// the branches above.
				SAHelper.hideProgreess();
				super.onPostExecute(result);
			}
	}

	/**
	 * Blocks the post's creator from the current user's feed, then removes every post by that
	 * creator from the list.
	 */
	private class BlockUnblockBulletinUser extends
			AsyncTask<Void, Void, String> {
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
			// Unlike the other tasks, this uses the fixed tag "FRNewsFeeds|btnYes" instead of
			// Screen, and passes true as the block flag.
			return WebHelper.BlockUnblockBulletinUser(mContext, User.USERID,
					alNewsFeeds.get(position).getCreatedby(), true,"FRNewsFeeds|btnYes");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// Keeps only posts whose trimmed creator id differs from the blocked one,
						// so posts by A, B, A become just B. The list is then refilled in place so
						// the same reference stays shared.
						ArrayList<NewsFeed> alTempNewsFeeds = new ArrayList<NewsFeed>();
						String struser = alNewsFeeds.get(position).getCreatedby();
						for (int i = 0, size = alNewsFeeds.size(); i < size; i++) {
							if (!alNewsFeeds.get(i).getCreatedby().trim()
									.equals(struser.trim()))
								alTempNewsFeeds.add(alNewsFeeds.get(i));
						}

						alNewsFeeds.clear();
						alNewsFeeds.addAll(alTempNewsFeeds);
						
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
	 * Hides the post at position for the current user on the server, and drops it from the list
	 * when the server accepts.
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
			return WebHelper.HideBulletinPost(mContext,
					alNewsFeeds.get(position).getID(), User.USERID, Screen+""+"|btnYes");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						// As with delete, the index was fixed when the dialog opened, so the list
						// must not have changed since then for the right row to be removed.
						alNewsFeeds.remove(position);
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
	 * Toggles the current user's like on a post. The server reply decides whether the post is now
	 * liked or unliked, and the code does not simply flip the local flag.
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
			return WebHelper.ApplaudBulletin(mContext,
					alNewsFeeds.get(position).getID(), User.USERID, Screen+"|btnLikeCount");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					if (result.split("\\|")[0].equals("true")) {
						// A second field equal to "1488" is treated as a like, and any other value
						// after "true" as an unlike.
						if (result.split("\\|")[1].equals("1488")) {
							ivLike.setImageResource(R.drawable.like);
							alNewsFeeds.get(position).setApplaudsByMe(true);
							// The count is kept as a string and adjusted locally, so "5" becomes
							// "6" after a like or "4" after an unlike. A value that is not a
							// number throws, and the catch prints it.
							alNewsFeeds.get(position).setTotalApplauds(String.valueOf((Integer.parseInt(alNewsFeeds.get(position).getTotalApplauds()))+1));
							SAHelper.hideProgreess();
						} else {
							ivLike.setImageResource(R.drawable.unlike);
							alNewsFeeds.get(position).setApplaudsByMe(false);
							alNewsFeeds.get(position).setTotalApplauds(String.valueOf((Integer.parseInt(alNewsFeeds.get(position).getTotalApplauds()))-1));
							SAHelper.hideProgreess();
						}
						// Rebinds all rows so the like count label matches the updated NewsFeed;
						// the icon was already switched directly above.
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

	/********************* show like list popup dialog *****************/
	protected void showLikeListDialog(final String Title) {
		// The dialog and its views are built only on the first call; later calls reuse them and
		// update only the title, the list and the close button.
		if (dlglikeUserList == null) {

			dlglikeUserList = new Dialog(mContext);

			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_like_user_list, null);
			lblTitle = (TextView) view.findViewById(R.id.title);
			btnClose = (Button) view.findViewById(R.id.btnClose);
			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lstlikeUsers = (LoadMoreListView) view
					.findViewById(R.id.lstlikeUsers);
			lstlikeUsers.setAdapter(mLikeUserListAdapter);

			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			
			ivClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlglikeUserList.cancel();
				}
			});
		}

		// Runs on every call, because the same dialog is reused for different posts.
		lblTitle.setText(Title);
		
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();

		// This listener is set on every call, while ivClose gets its listener once when the dialog
		// is first built.
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				lstlikeUsers=null;
			}
		});

		dlglikeUserList.show();

	}

	/**
	 * Holds the row's child views, stored in the row's tag so getView can rebind a recycled row
	 * without lookups.
	 */
	private class Hold {
		ImageView ivLike;
		ImageView ivUser;
		ImageView ivPhoto;
		ImageView play;
		TextView lblUsername;
		TextView lblMessage;
		TextView lblTag;
		TextView lblMeme;
		TextView lblLikeCount;
		Button btnComment;
		RelativeLayout btnLikeCount;
		RelativeLayout loContainer;
		ImageView ivOption;
		ImageView ivInterest;
	}
	
	/******************* tagged users list ***************************************/
	private class GetAllTaggedFriendsByBulletInID extends AsyncTask<Void, Void, SoapObject> {

		/**
		 * Index of the post whose tagged users are fetched; it is read again in doInBackground.
		 */
		int  position;
		public GetAllTaggedFriendsByBulletInID(int i) {
			
			position = i;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(mContext, "Loading", "Please Wait");	
			// Clears the shared list before the request, so the dialog never mixes users from an
			// earlier post.
			alLikeUsers.clear();
			
			super.onPreExecute();
		
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetAllTaggedFriendsByBulletInID(alNewsFeeds.get(position).getID(),"FrNewsFeed|lblTag");
			return result;
			
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			
			
			super.onPostExecute(result);
			if (result != null) {
				// The expected shape is result -> property 0 -> property 1 -> property 0, whose
				// children are the rows. Each row supplies the fields "nm", "img" and "id", with
				// "" when a field is missing.
				SoapObject root = (SoapObject)result.getProperty(0);				
				if(root!=null)
				{
				SoapObject NewDataSet = (SoapObject)root.getProperty(1);
				NewDataSet=(SoapObject)NewDataSet.getProperty(0);
				for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
					SoapObject table = (SoapObject) NewDataSet.getProperty(i);
					Log.i(""+i, table.toString());
					
					if (table instanceof SoapObject) {
						LikeUsers mLikeUsers = new LikeUsers();
						mLikeUsers.setFullname(table.getPropertySafelyAsString("nm", ""));
						// ".png" is added to the image id here, so the list adapter receives a
						// file name such as "42.png" for "42".
						mLikeUsers.setImageid(table.getPropertySafelyAsString("img", "")+".png");
						mLikeUsers.setUserID(table.getPropertySafelyAsString("id", ""));
						alLikeUsers.add(mLikeUsers);
					}
				}

				SAHelper.hideProgreess();
				// Hides the progress before showing the dialog, which points the adapter at the
				// freshly filled list.
				showLikeListDialog("Tagged Users");
				mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
				mLikeUserListAdapter.notifyDataSetChanged();
			}else{
				// A reply with no root still refreshes the adapter, now empty after onPreExecute
				// cleared it, but no dialog is shown.
				mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
				mLikeUserListAdapter.notifyDataSetChanged();
				SAHelper.hideProgreess();
			}
				
			} else {
				// A null reply from WebHelper shows the generic error "1" and no dialog.
				SAHelper.hideProgreess();
				SAHelper.showError(mContext, "1");
			}
		}
	}

}

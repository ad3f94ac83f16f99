/*
 * Shows one user's profile and, for the user's own profile or a friend's, a paged activity feed
 * under a shared header. Each onStart runs GetProfile, which fills mFriend and the header views
 * and then starts GetAllUserInterests. That task either puts the header in loaddHeader (another
 * user who is not a friend) or resets the feed and starts GetAllActivityFeedForUser with the
 * header attached to the list. The options menu stays empty until mFriend exists. Friend request,
 * block/unblock and abuse report each run as an AsyncTask through WebHelper and read a
 * pipe-separated "true|code" reply. A successful block change is returned to the caller as an
 * "isBlock" result.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ActUserProfile extends ActionBarActivity {
	private ActionBar actionBar;
	private TextView lblTitle;
	private ImageView ivBack;

	private ImageView ivUser, ivGame;
	private TextView lblName, lblAge, lblAddress, lblHeadLine;
	private HorizontalListView lstUserInterest;
	private LoadMoreListView lstActivityFeeds;

	/**
	 * Interests of the shown user. Both GetProfile and GetAllUserInterests clear it before a
	 * reload, and the adapter built in onCreate renders it.
	 */
	private ArrayList<Interest> alUserInterest;

	private UserInterestAdapter mUserInterestAdapter;

	private Dialog dlgConf;
	/**
	 * Id of the profile being shown, read from the KEYUSERID extra. While it is empty, GetProfile
	 * skips the web call and reports error "1".
	 */
	private String ChaxterID = "";
	private Button btnAddFriend;

	/**
	 * Row offset sent for the next feed page. It is reset to 1 before the first page and grows by
	 * PageSize after each non-null reply, so successive requests use 1, 11, 21 with PageSize 10.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;
	/**
	 * True until the first feed page after an onStart has been handled. Only later pages scroll
	 * the list to the bottom.
	 */
	private boolean isFirst = true;
	private MenuItem send_chat_msg;
	private MenuItem block_user;
	private Menu menu;
	/**
	 * Profile parsed by GetProfile; null until then. The menu, click handlers and follow-up tasks
	 * dereference it, so they assume the profile has loaded.
	 */
	private Friend mFriend;
	private ArrayList<ActivityFeed> alActivityFeeds;
	private ActivityFeedAdapter mActivityFeedAdapter;
	/**
	 * Inflated once and reused. It becomes a list header for the own profile or a friend, and a
	 * child of loaddHeader for other users.
	 */
	private View headerView;
	private Button btnViewPhoto;
	private Button btnReport;
	private Dialog dlgReportConf;
	/**
	 * Set after any successful block or unblock, and sent back to the caller as the "isBlock"
	 * extra when leaving.
	 */
	private boolean isBlockOnce;
	/**
	 * Comes from the "isFromProfile" extra. When true, no block result is returned on exit.
	 */
	private boolean isFromProfile;
	/**
	 * Container that shows headerView when the feed list is not used.
	 */
	private LinearLayout loaddHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usr_profile);

		// Inflated without a parent because it is only attached later, either to the list or to
		// loaddHeader.
		headerView = getLayoutInflater().inflate(R.layout.header_profile, null);

		loaddHeader = (LinearLayout) findViewById(R.id.loaddHeader);
		lstActivityFeeds = (LoadMoreListView) findViewById(R.id.lstActivityFeed);

		// These views are looked up in headerView, not the activity, since the header is not yet
		// part of the content view.
		btnReport = (Button) headerView.findViewById(R.id.btnReport);
		lblName = (TextView) headerView.findViewById(R.id.lblName);
		lblAddress = (TextView) headerView.findViewById(R.id.lblAddress);
		lblAge = (TextView) headerView.findViewById(R.id.lblAge);
		ivGame = (ImageView) headerView.findViewById(R.id.ivGame);
		btnAddFriend = (Button) headerView.findViewById(R.id.btnAddFriend);
		btnViewPhoto = (Button) headerView.findViewById(R.id.btnViewPhoto);
		ivUser = (ImageView) headerView.findViewById(R.id.ivUser);
		lstUserInterest = (HorizontalListView) headerView
				.findViewById(R.id.lstUserInterest);
		// The headline label belongs to the activity layout, not to the header.
		lblHeadLine = (TextView) findViewById(R.id.lblHeadLine);

		alUserInterest = new ArrayList<Interest>();

		alActivityFeeds = new ArrayList<ActivityFeed>();
		// Both adapters wrap the shared lists, so later changes to those lists appear after
		// notifyDataSetChanged.
		mActivityFeedAdapter = new ActivityFeedAdapter(ActUserProfile.this,
				alActivityFeeds, "ActUserProfile");

		mUserInterestAdapter = new UserInterestAdapter(ActUserProfile.this,
				alUserInterest,false);

		// Extras are read only when present; otherwise ChaxterID stays empty and isFromProfile
		// false.
		if (getIntent().getExtras() != null) {
			// The image loader must be set up before GetProfile calls displayImage on the header
			// images.
			SAHelper.initImageLoader(ActUserProfile.this);
			SAHelper.getUserInfo(ActUserProfile.this);
			ChaxterID = getIntent().getExtras().getString(SAHelper.KEYUSERID,
					"");
			isFromProfile = getIntent().getExtras().getBoolean("isFromProfile",
					false);
			getIntent().getExtras().clear();
		}

		setActionBar();

		// The request sent depends on mFriend's current status, so this button relies on
		// GetProfile having finished.
		btnAddFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
					new SendFriendRequest().execute();
				} else {
					Toast.makeText(
							ActUserProfile.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnViewPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActUserProfile.this, ActPhoto.class);
				intent.putExtra(SAHelper.KEYUSERID, ChaxterID);
				intent.putExtra(SAHelper.KEYUSERTYPE, 1);
				startActivity(intent);
			}
		});

		btnReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showConfirmationDialogForReport();
			}
		});
	}

	/**
	 * Replaces the default action bar title and home icon with a custom view holding a fixed title
	 * and a back icon.
	 */
	public void setActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.blue_background)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(ActUserProfile.this).inflate(
				R.layout.user_actionbar, null);

		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText("Chaxter");

		ivBack = (ImageView) mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result is set only when this screen was not opened from a profile and a block
				// change succeeded. Otherwise finish leaves the default result.
				if (!isFromProfile) {
					if (isBlockOnce) {
						Intent mIntent = new Intent();
						mIntent.putExtra("isBlock", isBlockOnce);
						setResult(Activity.RESULT_OK, mIntent);
					}
				}
				finish();
			}
		});

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Returns false while mFriend is null, so no menu shows until GetProfile calls
	 * invalidateOptionsMenu. Three menus are used: the own-profile menu when the id matches
	 * User.USERID, the block/chat menu for other non-friends, and the friend menu otherwise. The
	 * menu is kept in the field for updateMenuTitles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isCreated = true;
		MenuInflater inflater = getMenuInflater();
		if (mFriend != null) {
			if (User.USERID.equals(mFriend.getID())) {
				inflater.inflate(R.menu.mnu_profile, menu);
				this.menu = menu;
			} else if (!mFriend.isFriend()) {
				inflater.inflate(R.menu.mnu_user_profile, menu);
				send_chat_msg = menu.findItem(R.id.send_chat_msg);
				block_user = menu.findItem(R.id.block_user);
				// For a blocked user the chat item is hidden and the block item reads "Unblock
				// User"; otherwise chat is shown and the item reads "Block User".
				if (mFriend.isBlock()) {
					block_user.setTitle("Unblock User");
					send_chat_msg.setVisible(false);
				} else {
					send_chat_msg.setVisible(true);
					block_user.setTitle("Block User");
				}
				this.menu = menu;
			} else {
				inflater.inflate(R.menu.mnu_friend_profile, menu);
				this.menu = menu;
			}
		} else {
			isCreated = false;
		}
		return isCreated;
	}

	/**
	 * Reapplies the block title and chat visibility to the stored menu after the block state
	 * changes. Only the non-friend menu of another user has these items, hence the two checks.
	 * Nothing happens until a menu exists, and mFriend must be non-null.
	 */
	private void updateMenuTitles() {
		if (!mFriend.isFriend()) {
			if (!User.USERID.equals(mFriend.getID())) {
				if (menu != null) {
					block_user = menu.findItem(R.id.block_user);
					send_chat_msg = menu
							.findItem(R.id.send_chat_msg);
					if (mFriend.isBlock()) {
						block_user.setTitle("Unblock User");
						send_chat_msg.setVisible(false);
					} else {
						send_chat_msg.setVisible(true);
						block_user.setTitle("Block User");
					}
				}
			}
		}
	}
	
	/**
	 * Builds the abuse-report dialog. Its Report button sends the trimmed comment to
	 * ReportedAbused, which closes the dialog only on success, so the dialog stays open after a
	 * failure.
	 */
	protected void showConfirmationDialogForReport() {
		dlgReportConf = new Dialog(ActUserProfile.this);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.alert_confirm_abuse, null);

		final EditText txtComment = (EditText) view
				.findViewById(R.id.txtComment);
		// Fixes the comment box at exactly three lines of multi-line input.
		txtComment.setPadding(7, 7, 7, 7);
		txtComment.setMinLines(3);
		txtComment.setSingleLine(false);
		txtComment.setMaxLines(3);

		Button btnReport = (Button) view.findViewById(R.id.btnReport);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
					new ReportedAbused().execute(txtComment.getText().toString()
							.trim());
				} else {
					Toast.makeText(ActUserProfile.this, getString(R.string.error_plz_check_internet),
			        		Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgReportConf.dismiss();
			}
		});

		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		dlgReportConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReportConf.setContentView(view);
		// Set after the content view so the dialog spans the full width and wraps its height.
		dlgReportConf.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dlgReportConf.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to the super call, so its return value is what this method
		// returns.
		switch (item.getItemId()) {
		case R.id.settings: {
			Intent intent = new Intent(ActUserProfile.this, ActSettings.class);
			intent.putExtra(SAHelper.KEYUSERID, mFriend.getID());
			intent.putExtra(SAHelper.KEYFFirstName, mFriend.getFullname());
			// Same three-way split as the menu: user type 0 for the own profile, 2 for a
			// non-friend, 1 for a friend.
			if (User.USERID.equals(mFriend.getID())) {
				intent.putExtra(SAHelper.KEYUSERTYPE, 0);
			} else if (!mFriend.isFriend()) {
				intent.putExtra(SAHelper.KEYUSERTYPE, 2);
			} else {
				intent.putExtra(SAHelper.KEYUSERTYPE, 1);
			}

			// May be null, because GetProfile reads LastChatSessionID with a null default.
			intent.putExtra("LastChatSessionID", mFriend.getLastChatSessionID());

			intent.putExtra(SAHelper.KEY_NewsFeedUpdateMuted,
					mFriend.isNewsFeedUpdateMuted());
			intent.putExtra(SAHelper.KEY_EventMuted, mFriend.isEventMuted());
			intent.putExtra("isFromProfile", isFromProfile);
			startActivity(intent);
			break;
		}

		case R.id.editProfile: {
			Intent intent = new Intent(ActUserProfile.this,
					ActEditProfile.class);
			startActivity(intent);
			break;
		}
		case R.id.updateInterests: {
			Intent intent = new Intent(ActUserProfile.this,
					ActUpdateInterest.class);
			startActivity(intent);
			break;
		}
		case R.id.friends: {
			Intent intent = new Intent(ActUserProfile.this, ActFriends.class);
			startActivity(intent);
			break;
		}
		case R.id.notification: {
			Intent intent = new Intent(ActUserProfile.this,
					ActNotifications.class);
			startActivity(intent);
			break;
		}
		case R.id.accountSettings: {
			Intent intent = new Intent(ActUserProfile.this,
					ActAccountSettings.class);
			startActivity(intent);
			break;
		}

		case R.id.send_chat_msg: {
			Intent intent = new Intent(ActUserProfile.this, ActChat.class);
			intent.putExtra("LastChatSessionID", mFriend.getLastChatSessionID());
			intent.putExtra("participentid", mFriend.getID());
			startActivity(intent);
			break;
		}
		case R.id.block_user: {
			// The confirmation dialog opens only when online; the dialog's button checks
			// connectivity again before sending.
			if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
				showConfirmationDialog();
			} else {
				Toast.makeText(ActUserProfile.this,
						getString(R.string.error_plz_check_internet),
						Toast.LENGTH_LONG).show();
			}

			break;
		}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the profile every time the activity becomes visible, so returning from settings or
	 * edit screens shows fresh data. isFirst is reset so the first feed page of this load does not
	 * scroll.
	 */
	@Override
	protected void onStart() {
		isFirst = true;
		if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
			new GetProfile().execute();
		} else {
			Toast.makeText(ActUserProfile.this,
					getString(R.string.error_plz_check_internet),
					Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	/**
	 * The dialog text and button depend on the current block state. The button sends the opposite
	 * state to BlockUnblockPersonNew, so a blocked user gives execute(false), which unblocks. The
	 * dialog is dismissed as soon as the task starts, whatever the outcome.
	 */
	protected void showConfirmationDialog() {
		dlgConf = new Dialog(ActUserProfile.this);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.alert_confirm, null);

		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		Button btnBlock = (Button) view.findViewById(R.id.btnDelete);
		if (mFriend.isBlock()) {
			lblMessage.setText("Are you sure want to unblock "
					+ mFriend.getFullname());
			btnBlock.setText("Unblock");
		} else {
			lblMessage.setText("Are you sure want to block "
					+ mFriend.getFullname() + " ?");
			btnBlock.setText("Block");
		}
		lblMessage.setTextColor(Color.BLACK);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgConf.dismiss();
			}
		});

		btnBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
					new BlockUnblockPersonNew()
							.execute(!mFriend.isBlock());
				} else {
					Toast.makeText(ActUserProfile.this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}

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
	 * Loads one feed page for ChaxterID as seen by User.USERID and appends its rows to
	 * alActivityFeeds. It never clears the list itself; GetAllUserInterests clears it and resets
	 * PageIndex before the first page.
	 */
	public class GetAllActivityFeedForUser extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only while the list is empty, that is, for the first
			// page.
			if (alActivityFeeds.size() <= 0)
				SAHelper.showProgreess(ActUserProfile.this, "Loading",
						"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject soapObject = WebHelper.GetAllActivityFeedForUser(User.USERID,
					ChaxterID, PageIndex, PageSize, "ActUserProfile");
			// The offset advances on the background thread and only for a non-null reply, so a
			// failed call asks for the same rows next time.
			if (soapObject != null)
				PageIndex += PageSize;
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					Log.i("response", result.toString());

					// Reply layout used by every SOAP task here: property 0 is a root, its
					// property 1 holds an object whose property 0 lists one child per row. A
					// different shape throws and is handled by the catch at the end.
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						SoapObject diffgram = (SoapObject) root.getProperty(1);

						SoapObject NewDataSet = (SoapObject) diffgram
								.getProperty(0);

						// A null row set means the page had no rows, which is reported as "No more
						// posts".
						if (NewDataSet != null) {
							for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
								Object obj = NewDataSet.getProperty(i);
								SoapObject table = (SoapObject) obj;
								Log.i("" + i, table.toString());
								// table is already cast, so this test is false only for a null
								// row.
								if ((table) instanceof SoapObject) {
									ActivityFeed mActivityFeed = new ActivityFeed();
									mActivityFeed.setID(table
											.getPropertySafelyAsString("ID", ""));
									mActivityFeed
											.setName(table
													.getPropertySafelyAsString(
															"Name", ""));
									mActivityFeed.setImageID(table
											.getPropertySafelyAsString(
													"ImageID", ""));
									mActivityFeed
											.setCreatedByName(table
													.getPropertySafelyAsString(
															"CreatedByName", ""));
									mActivityFeed
											.setCreatedDateTime(table
													.getPropertySafelyAsString(
															"CreatedDateTime",
															""));
									mActivityFeed
											.setActivityFeedType(table
													.getPropertySafelyAsString(
															"ActivityFeedType",
															""));
									mActivityFeed
											.setEventEndTime(table
													.getPropertySafelyAsString(
															"EventEnd", ""));
									mActivityFeed
											.setEventStartTime(table
													.getPropertySafelyAsString(
															"EventDateTime", ""));

									mActivityFeed
											.setEventStartTime(table
													.getPropertySafelyAsString(
															"EventDateTime", ""));
									mActivityFeed
											.setEventDateStamp(table
													.getPropertySafelyAsString(
															"TimeStampForEvent",
															""));
									mActivityFeed
											.setTotalAttending(table
													.getPropertySafelyAsString(
															"TotalAttending",
															""));
									mActivityFeed
											.setInterestsXML(table
													.getPropertySafelyAsString(
															"Interests", ""));
									mActivityFeed.setPhotoName(table
											.getPropertySafelyAsString(
													"PhotoName", ""));
									mActivityFeed.setFilename(table
											.getPropertySafelyAsString(
													"Filename", ""));
									mActivityFeed
											.setEventImageID(table
													.getPropertySafelyAsString(
															"EventImageID", ""));
									mActivityFeed
											.setTotalComments(table
													.getPropertySafelyAsString(
															"TotalComments", ""));
									mActivityFeed
											.setTotalApplauds(table
													.getPropertySafelyAsString(
															"TotalApplauds", ""));
									mActivityFeed.setUploadtype(table
											.getPropertySafelyAsString(
													"Uploadtype", ""));
									mActivityFeed.setLocation(table
											.getPropertySafelyAsString(
													"Location", ""));
									mActivityFeed.setCreatedBy(table
											.getPropertySafelyAsString(
													"CreatedBy", ""));
									// Any IsApplaud value other than "0" counts as applauded; a
									// missing field defaults to "0", which gives false.
									mActivityFeed.setApplaud(!table
											.getPropertySafelyAsString(
													"IsApplaud", "0").equals("0"));
									mActivityFeed.setFriendNames(table
											.getPropertySafelyAsString(
													"FriendNames", "").trim());

									// For upload type "5", Message holds JSON that Gson turns into
									// a Meme. The shown message is taken from the meme, or "" when
									// parsing yields null, as it does for an empty string.
									if (mActivityFeed.getUploadtype().equals(
											"5")) {
										String str = table
												.getPropertySafelyAsString(
														"Message", "");
										mActivityFeed
												.setmMeme(new Gson()
														.fromJson(str,
																Meme.class));
										mActivityFeed.setMessage(mActivityFeed
												.getmMeme() != null ? mActivityFeed
												.getmMeme().getMessage() : "");
									} else {
										mActivityFeed.setMessage(table
												.getPropertySafelyAsString(
														"Message", ""));
									}

									mActivityFeed.setUploadtype(table
											.getPropertySafelyAsString(
													"Uploadtype", ""));
									mActivityFeed.setFilename(table
											.getPropertySafelyAsString(
													"Filename", ""));

									alActivityFeeds.add(mActivityFeed);
								}
							}
						} else {
							Toast.makeText(ActUserProfile.this,
									"No more posts", Toast.LENGTH_LONG).show();
						}
						// The adapter is rebound after each page, and onLoadMoreComplete tells the
						// list that loading has finished.
						mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
						mActivityFeedAdapter.notifyDataSetChanged();
						lstActivityFeeds.setAdapter(mActivityFeedAdapter);
						lstActivityFeeds.setVisibility(View.VISIBLE);
						lstActivityFeeds.onLoadMoreComplete();
						SAHelper.hideProgreess();
					} else {

						// Reached when the reply has no root. The feed is rebound as-is and "No
						// more posts" is shown.
						mActivityFeedAdapter.setAlActivityFeeds(alActivityFeeds);
						mActivityFeedAdapter.notifyDataSetChanged();
						lstActivityFeeds.setAdapter(mActivityFeedAdapter);

						lstActivityFeeds.onLoadMoreComplete();
						SAHelper.hideProgreess();
						Toast.makeText(ActUserProfile.this, "No more posts",
								Toast.LENGTH_LONG).show();
						// When IsBlockBulletinFromThisUser is "1", the header moves into
						// loaddHeader and the address label shows the status line text.
						if(mFriend.getIsBlockBulletinFromThisUser().equals("1")){
							loaddHeader.removeAllViews();
							loaddHeader.addView(headerView);
							lblHeadLine.setVisibility(View.VISIBLE);
							lblAddress.setText(mFriend.getStatusLineText());
						}
					}
				} else {
					// A null reply shows the generic error code "1".
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this, "1");
				}

				// The first load after onStart keeps its scroll position; later loads jump to the
				// newest last row.
				if (!isFirst) {
					if (alActivityFeeds.size() > 0) {
						scrollMyListViewToBottom();
					}
				} else {
					isFirst = false;
				}
				
				// With no feed rows, the headline is shown and the address label is overwritten
				// with the status line text.
				if(alActivityFeeds.size() <= 0){
					lblHeadLine.setVisibility(View.VISIBLE);
					lblAddress.setText(mFriend.getStatusLineText());
				}else{
					lstActivityFeeds.setVisibility(View.VISIBLE);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closes the progress dialog on every path, including after a caught exception.
			SAHelper.hideProgreess();
		}
	}

	/**
	 * Fetches the shown user's interests into the horizontal list, then chooses the layout.
	 * Another user who is not a friend gets the header in loaddHeader and no feed. The own profile
	 * or a friend gets a reset feed with the header on the list.
	 */
	private class GetAllUserInterests extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUserProfile.this, "Loading",
					"Please Wait...");
			// Cleared before the request so rows from an earlier load are not repeated.
			alUserInterest.clear();
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {

			SoapObject soapObject = WebHelper.GetAllUserInterests(ChaxterID,
					"ActUserProfile");
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			SAHelper.hideProgreess();
			try {
				if (result != null) {
					Log.i("response", result.toString());

					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						SoapObject diffgram = (SoapObject) root.getProperty(1);

						SoapObject NewDataSet = (SoapObject) diffgram
								.getProperty(0);

						// A missing row set throws here into the catch, which also skips the
						// layout choice below.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							Object obj = NewDataSet.getProperty(i);
							SoapObject table = (SoapObject) obj;
							Log.i("" + i, table.toString());
							if ((table) instanceof SoapObject) {
								Interest mInterest = new Interest();
								mInterest.setID(table.getPropertySafelyAsString(
										"ID", ""));
								mInterest
										.setName(table
												.getPropertySafelyAsString(
														"Name", ""));
								mInterest
										.setFromAge(table
												.getPropertySafelyAsString(
														"FromAge", ""));
								mInterest
										.setUptoAge(table
												.getPropertySafelyAsString(
														"UptoAge", ""));

								alUserInterest.add(mInterest);
							}
						}
						mUserInterestAdapter
								.setalUserInterest(alUserInterest);
						lstUserInterest.setAdapter(mUserInterestAdapter);
						mUserInterestAdapter.notifyDataSetChanged();
					} else {
						mUserInterestAdapter
								.setalUserInterest(alUserInterest);
						lstUserInterest.setAdapter(mUserInterestAdapter);
						mUserInterestAdapter.notifyDataSetChanged();
						SAHelper.hideProgreess();
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this, "1");
				}

				// Same test as the menu: a different id and not a friend means a stranger's
				// profile, so no feed is loaded.
				if (!mFriend.isFriend() && !User.USERID.equals(mFriend.getID())) {
					loaddHeader.removeAllViews();
					loaddHeader.addView(headerView);
					lblHeadLine.setVisibility(View.VISIBLE);
					lblAddress.setText(mFriend.getStatusLineText());
				} else {
					btnViewPhoto.setVisibility(View.VISIBLE);
					btnAddFriend.setVisibility(View.GONE);
					// Resets paging before the first page: empty list, offset 1, adapter refreshed
					// so old rows vanish at once.
					alActivityFeeds.clear();
					PageIndex = 1;
					mActivityFeedAdapter.notifyDataSetChanged();
					new GetAllActivityFeedForUser().execute();

					// The header is added only once, since onStart repeats this path on every
					// return to the screen.
					if (lstActivityFeeds.getHeaderViewsCount() <= 0)
						lstActivityFeeds.addHeaderView(headerView);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Toggles a friend request from the status GetProfile stored. An empty status sends "Friend",
	 * and "Requested" sends "Disconnected" to cancel. Any other status sends nothing and yields
	 * null, which shows error "1".
	 */
	private class SendFriendRequest extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUserProfile.this, "Loading",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (mFriend.getCheckProfileUserStatus().isEmpty()) {
				result = WebHelper.SendFriendRequest(ActUserProfile.this,
						mFriend.getID(), "Friend", "ActUserProfile|btnAddFriend");
			} else if (mFriend.getCheckProfileUserStatus()
					.equals("Requested")) {
				result = WebHelper.SendFriendRequest(ActUserProfile.this,
						mFriend.getID(), "Disconnected",
						"ActUserProfile|btnAddFriend");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// split takes a regular expression, so the pipe must be escaped; an unescaped
					// "|" would split between every character. With "true|1344" the button reads
					// "Cancel Request" and the status becomes "Requested". With "true|1523" it
					// returns to "Add Friend" with an empty status.
					if (result.split("\\|")[0].trim().equals("true")) {
						if (result.split("\\|")[1].equals("1523")) {
							btnAddFriend.setText("Add Friend");
							mFriend.setCheckProfileUserStatus("");
						} else if (result.split("\\|")[1].equals("1344")) {
							btnAddFriend.setText("Cancel Request");
							mFriend.setCheckProfileUserStatus("Requested");
						}
						// The code after the pipe is passed to showError on success as well as on
						// failure.
						SAHelper.showError(ActUserProfile.this,
								result.split("\\|")[1]);
						SAHelper.hideProgreess();
					} else {
						SAHelper.hideProgreess();
						SAHelper.showError(ActUserProfile.this,
								result.split("\\|")[1]);
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this, "1");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			SAHelper.hideProgreess();
		}
	}

	/**
	 * Loads the profile of ChaxterID into mFriend, fills the header and action state, then starts
	 * GetAllUserInterests and rebuilds the menu.
	 */
	private class GetProfile extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUserProfile.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject soapObject = null;

			if (!ChaxterID.isEmpty()) {
				soapObject = WebHelper.GetProfile(ActUserProfile.this,
						"ActUserProfile", ChaxterID);
			}
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			SAHelper.hideProgreess();
			try {
				if (result != null) {
					SoapObject root = (SoapObject) result.getProperty(0);
					if (root != null) {
						SoapObject diffgram = (SoapObject) root.getProperty(1);

						SoapObject NewDataSet = (SoapObject) diffgram
								.getProperty(0);

						// Each row builds a new Friend, so with several rows the last one is kept.
						// The labels are refilled after every row.
						for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
							Object obj = NewDataSet.getProperty(i);
							SoapObject table = (SoapObject) obj;
							Log.i("" + i, table.toString());

							if ((table) instanceof SoapObject) {
								mFriend = new Friend();
								// Unlike the other fields, this uses getProperty, so a missing
								// FirstName throws and lands in the catch before anything is
								// shown.
								mFriend.setFullname(table.getProperty(
										"FirstName").toString());
								mFriend.setID(table.getPropertySafelyAsString(
										"ID", ""));

								// Users cannot report themselves, so the report button is hidden
								// on the own profile.
								if(mFriend.getID().equals(User.USERID)){
									btnReport.setVisibility(View.GONE);
								}else{
									btnReport.setVisibility(View.VISIBLE);
								}
								
								mFriend.setCity(table.getPropertySafelyAsString(
										"City", ""));
								mFriend.setState(table
										.getPropertySafelyAsString("State", ""));
								mFriend.setCountry(table
										.getPropertySafelyAsString("Country", ""));
								mFriend.setCollege(table
										.getPropertySafelyAsString("College", ""));
								mFriend.setGameLevelImage(table
										.getPropertySafelyAsString(
												"GameLevelImage", ""));
								mFriend.setJobTitle(table
										.getPropertySafelyAsString("JobTitle",
												""));
								mFriend.setCompany(table
										.getPropertySafelyAsString("Company", ""));
								mFriend.setFriendImage(table
										.getPropertySafelyAsString("ImageID", ""));

								// The status drives the friend button. Empty shows "Add Friend"
								// and "Requested" shows "Cancel Request". Any other value hides
								// the button and shows the photo button.
								mFriend.setCheckProfileUserStatus(table.getPropertySafelyAsString("CheckProfileUserStatus", ""));
								if(mFriend.getCheckProfileUserStatus().isEmpty()){
									btnAddFriend.setText("Add Friend");
									mFriend.setCheckProfileUserStatus("");
								}else{
									if(mFriend.getCheckProfileUserStatus().equals("Requested")){
										btnAddFriend.setText("Cancel Request");
										mFriend.setCheckProfileUserStatus("Requested");
									}else{
										btnAddFriend.setVisibility(View.GONE);
										btnViewPhoto.setVisibility(View.VISIBLE);
									}
								}
								
								mFriend.setAccountStatus(table
										.getPropertySafelyAsString(
												"AccountStatus", ""));
								mFriend.setOnlineStatus(table
										.getPropertySafelyAsString(
												"OnlineStatus", ""));

								mFriend.setStatusLineText(table
										.getPropertySafelyAsString(
												"StatusLineText", ""));
								mFriend.setGamePoints(table
										.getPropertySafelyAsString("GamePoints",
												""));
								mFriend.setLastChatSessionID(table
										.getPropertySafelyAsString(
												"LastChatSessionID", null));
								// Gender is true only for "true" in any letter case, and true is
								// displayed as "Male".
								mFriend.setGender(table
										.getPropertySafelyAsString("Gender", "")
										.toLowerCase().equals("true"));
								// Keeps only the text before the first "T", dropping any time part
								// the service appends to the birth date.
								mFriend.setBirthdate(table
										.getPropertySafelyAsString("Birthdate",
												"").split("T")[0]);

								// The visibility and mute flags are true only for an exact
								// lowercase "true"; a missing field gives false.
								mFriend.setFirstNameVisible(table
										.getPropertySafelyAsString(
												"IsFirstNameVisible", "").equals(
												"true"));
								mFriend.setLastNameVisible(table
										.getPropertySafelyAsString(
												"IsLastNameVisible", "").equals(
												"true"));
								mFriend.setCityVisible(table
										.getPropertySafelyAsString(
												"IsCityVisible", "").equals(
												"true"));
								mFriend.setStateVisible(table
										.getPropertySafelyAsString(
												"IsStateVisible", "").equals(
												"true"));
								mFriend.setCountryVisible(table
										.getPropertySafelyAsString(
												"IsCountryVisible", "").equals(
												"true"));
								mFriend.setCollegeVisible(table
										.getPropertySafelyAsString(
												"IsCollegeVisible", "").equals(
												"true"));
								mFriend.setJobTitleVisible(table
										.getPropertySafelyAsString(
												"IsJobTitleVisible", "").equals(
												"true"));
								mFriend.setCompanyVisible(table
										.getPropertySafelyAsString(
												"IsCompanyVisible", "").equals(
												"true"));
								mFriend.setGenderVisible(table
										.getPropertySafelyAsString(
												"IsGenderVisible", "").equals(
												"true"));
								mFriend.setEmailVisible(table
										.getPropertySafelyAsString(
												"IsEmailVisible", "").equals(
												"true"));
								mFriend.setGPSEnable(table
										.getPropertySafelyAsString(
												"IsGPSEnable", "").equals(
												"true"));
								mFriend.setAgeVisible(table
										.getPropertySafelyAsString(
												"IsAgeVisible", "").equals(
												"true"));
								mFriend.setBirthDateVisible(table
										.getPropertySafelyAsString(
												"IsBirthDateVisible", "").equals(
												"true"));

								mFriend.setEventMuted(table
										.getPropertySafelyAsString(
												"IsEventMutedFriend", "").equals(
												"true"));
								mFriend.setChatMuted(table
										.getPropertySafelyAsString(
												"IsChatMutedFriend", "").equals(
												"true"));
								mFriend.setPrivateMessageMuted(table
										.getPropertySafelyAsString(
												"IsPrivateMessageMutedFriend",
												"").equals("true"));
								mFriend.setDashboardUpdateMuted(table
										.getPropertySafelyAsString(
												"IsDashboardUpdateMutedFriend",
												"").equals("true"));
								mFriend.setNewsFeedUpdateMuted(table
										.getPropertySafelyAsString(
												"IsNewsFeedUpdateMutedFriend",
												"").equals("true"));
								mFriend.setApplaudMuted(table
										.getPropertySafelyAsString(
												"IsApplaudMutedFriend", "")
										.equals("true"));
								mFriend.setShowLocation(table
										.getPropertySafelyAsString(
												"IsShowLocation", "").equals(
												"true"));

								// IsFriend and IsBlocked use "1" for true, unlike the "true"
								// strings above.
								mFriend.setFriend(table
										.getPropertySafelyAsString("IsFriend", "")
										.equals("1"));
								mFriend.setIsBlockBulletinFromThisUser(table.getPropertySafelyAsString("IsBlockBulletinFromThisUser", ""));
								
								// The listener reads mFriend when clicked, so it opens whichever
								// profile image was loaded last.
								ivUser.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent mIntent = new Intent(ActUserProfile.this,ActZoomImage.class);
										mIntent.putExtra("url", WebHelper.UserImageURL+mFriend.getFriendImage()+".png");
										startActivity(mIntent);
									}
								});

								mFriend.setBlock(table
										.getPropertySafelyAsString("IsBlocked",
												"").equals("1"));

							}

							// Builds the gender and age label: for gender false with age visible
							// and an age of 25 it reads "Female, 25 Years", and without visible
							// age just "Female".
							lblName.setText(mFriend.getFullname());
							String age = "";
							if (mFriend.isGender()) {
								age += "Male";
							} else {
								age += "Female";
							}
							if (mFriend.isAgeVisible()) {
								age += ", "
										+ SAHelper
												.getAgeFromBirthDate(mFriend
														.getBirthdate())
										+ " Years";
							}
							lblAge.setText(age);

							// Location is shown only when allowed. City and state are joined with
							// ", ", and each part is skipped when blank.
							String Address = "";
							if (mFriend.isShowLocation()) {
								if (!mFriend.getCity().trim().equals(""))
									Address += mFriend.getCity().trim();
								if (!mFriend.getState().trim().equals(""))
									Address += ", "
											+ mFriend.getState().trim();
							}

							lblAddress.setText(Address);

							// A non-blank status line is shown in quotes; otherwise a quoted
							// placeholder is used.
							if (!mFriend.getStatusLineText().trim()
									.equals("")) {
								lblHeadLine.setText("\""
										+ mFriend.getStatusLineText().trim()
										+ "\"");
							} else
								lblHeadLine.setText("\"No headline available\"");

							// The image URL is the service base plus the image id plus ".png", the
							// same URL the zoom screen receives.
							ImageLoader.getInstance()
									.displayImage(
											WebHelper.UserImageURL
													+ mFriend.getFriendImage()
													+ ".png", ivUser);

							// Without a game level image the icon is hidden instead of keeping an
							// old image.
							if (!mFriend.getGameLevelImage().equals("")) {
								ImageLoader.getInstance().displayImage(
										WebHelper.GamelevelWebURL
												+ mFriend.getGameLevelImage(),
										ivGame);
							} else
								ivGame.setVisibility(View.GONE);
						}
					}

					// Interests are loaded only after the profile, because the follow-up layout
					// choice reads mFriend.
					if (SAHelper.isConnectingToInternet(ActUserProfile.this)) {
						alUserInterest.clear();
						new GetAllUserInterests().execute();
					} else {
						Toast.makeText(
								ActUserProfile.this,
								getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

					// Rebuilds the menu now that mFriend is set. updateMenuTitles then adjusts
					// whatever menu object is already stored.
					invalidateOptionsMenu();
					updateMenuTitles();
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this, "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The Boolean parameter is the wanted state: true blocks and false unblocks. On a "true"
	 * reply, mFriend's block flag is updated in the background. onPostExecute then refreshes the
	 * menu and sets isBlockOnce.
	 */
	private class BlockUnblockPersonNew extends
			AsyncTask<Boolean, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUserProfile.this, "Loading",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			String result = WebHelper.BlockUnblockPersonNew(
					ActUserProfile.this, User.USERID, mFriend.getID(), params[0],
					"ActUserProfile|mnuitmblock_user");
			if (result != null && result.split("\\|")[0].trim().equals("true")) {
				mFriend.setBlock(params[0]);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						SAHelper.hideProgreess();
						updateMenuTitles();
						isBlockOnce = true;
					} else {
						SAHelper.hideProgreess();
					}
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this, "1");
				}

			} catch (Exception e) {
				e.getLocalizedMessage();
			}
			SAHelper.hideProgreess();
		}
	}

	/**
	 * Sends an abuse report against mFriend with the comment from the dialog as its only
	 * parameter. Success closes the report dialog; failure shows the code after the pipe, and a
	 * null reply shows "1".
	 */
	private class ReportedAbused extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUserProfile.this, "Loading...",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = WebHelper.ReportedAbused(ActUserProfile.this,
					"Profile", "0", User.USERID, "Reported", params[0],
					"FrProfile|btnReport", mFriend.getID());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.split("\\|")[0].equals("true")) {
					dlgReportConf.dismiss();
					SAHelper.hideProgreess();
				} else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActUserProfile.this,
							result.split("\\|")[1]);
				}
			} else {
				SAHelper.hideProgreess();
				SAHelper.showError(ActUserProfile.this, "1");
			}

		}
	}

	/**
	 * Returns the "isBlock" result when a block change succeeded and this screen was not opened
	 * from a profile, then lets the default back handling run.
	 */
	@Override
	public void onBackPressed() {
		if (!isFromProfile) {
			if (isBlockOnce) {
				Intent mIntent = new Intent();
				mIntent.putExtra("isBlock", isBlockOnce);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		}
		super.onBackPressed();
	}

	/**
	 * Posted so the selection runs after the list has laid out the new rows. getCount includes the
	 * header, so the last index is the last feed row.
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
}

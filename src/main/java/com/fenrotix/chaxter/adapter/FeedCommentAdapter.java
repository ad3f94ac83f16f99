/*
 * Binds a list of news-feed comments to list rows, showing the author's avatar and name, the
 * comment text, a like icon with a count, and an image for comment types "3", "4" and "5". Tapping
 * the avatar opens the author's profile, tapping the image opens it zoomed, and tapping the name
 * area opens a paged dialog of users who liked the comment. A long press asks to delete the
 * comment when the current user matches the owner ID or the comment's author. Three AsyncTask
 * subclasses call WebHelper in the background, then on the UI thread they change the shared
 * comment list or the liker list and refresh the adapters. The liker dialog and its paging fields
 * are shared between getView's click handlers, the dialog's load-more listener and the paging
 * task.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.ActFeedComment;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.NewsFeedComment;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Keeps the caller's comment list by reference, so the removals and like changes made by the tasks
 * below also change the caller's list.
 */
public class FeedCommentAdapter extends BaseAdapter {

	private Context mContext;
	private LoadMoreListView lstlikeUsers;
	/**
	 * True means the next liker fetch is a first page: the task shows a progress dialog and clears
	 * alLikeUsers before loading.
	 */
	boolean isFirst = true;
	/**
	 * Start offset sent to the liker service. Each non-null response adds pageSize to it, so with
	 * a size of 10 it goes 1, 11, 21.
	 */
	int pageIndex = 1;
	int pageSize = 10;
	/**
	 * Index of the comment whose likers are being paged. The GetApplaudUsersByBulletinCommentID
	 * constructor sets it, and doInBackground and the dialog's load-more listener read it.
	 */
	private int position;
	/**
	 * Compared with User.USERID in getView. While it is null, getView neither sets nor clears any
	 * long-press listener.
	 */
	private String OwnerID;
	/**
	 * The liker dialog is built once and reused. The delete dialog is replaced on every
	 * confirmation.
	 */
	private Dialog dlgDeleteConf, dlglikeUserList;
	private String Screen;

	private ArrayList<NewsFeedComment> alNewsFeedComments;
	/**
	 * The same list instance is given to mLikeUserListAdapter in init, so rows added here appear
	 * after that adapter is notified.
	 */
	private ArrayList<LikeUsers> alLikeUsers;

	private LikeUserListAdapter mLikeUserListAdapter;
	private RelativeLayout.LayoutParams lparams;
	private ImageView ivClose;

	/**
	 * Content view and widgets of the liker dialog, kept so that later calls can re-title and
	 * re-show it without inflating it again.
	 */
	private View view = null;
	private Button btnClose = null;
	private TextView lblTitle = null;

	public FeedCommentAdapter(Context context,
			ArrayList<NewsFeedComment> alNewsFeedComments, String screen) {
		this.mContext = context;
		this.alNewsFeedComments = alNewsFeedComments;
		init();
		// Each web call gets this value with a tag appended, such as "|Longclick" or "|ivLike".
		Screen = screen;
	}

	private void init() {
		lparams = new RelativeLayout.LayoutParams(10, 10);
		alLikeUsers = new ArrayList<LikeUsers>();
		mLikeUserListAdapter = new LikeUserListAdapter(mContext, alLikeUsers);
	}

	public String getOwnerID() {
		return OwnerID;
	}

	public void setOwnerID(String ownerID) {
		OwnerID = ownerID;
	}

	public ArrayList<NewsFeedComment> getAlNewsFeedComments() {
		return alNewsFeedComments;
	}

	public void setAlNewsFeedComments(
			ArrayList<NewsFeedComment> alNewsFeedComments) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the rows to
		// redraw.
		this.alNewsFeedComments = alNewsFeedComments;
	}

	@Override
	public int getCount() {
		return alNewsFeedComments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the comment; use getAlNewsFeedComments to
		// reach the comment itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class Hold {
		TextView lblUserName, lblComment, lblLikeCount, lblMeme;
		ImageView ivPhoto, ivLike, ivUser;
		RelativeLayout loName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hold hold;
		if (convertView == null) {
			hold = new Hold();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.feed_comment_item, null);
			hold.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
			hold.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			hold.lblUserName = (TextView) convertView
					.findViewById(R.id.lblUserName);
			hold.lblComment = (TextView) convertView
					.findViewById(R.id.lblComment);
			hold.lblMeme = (TextView) convertView.findViewById(R.id.lblMeme);
			hold.lblLikeCount = (TextView) convertView
					.findViewById(R.id.lblLikeCount);
			hold.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
			hold.loName = (RelativeLayout) convertView.findViewById(R.id.loName);

			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}

		// Reset the image state before binding, because convertView may be a recycled row still
		// showing another comment's image. Text comments and unknown types depend on this reset to
		// stay hidden.
		hold.lblMeme.setVisibility(View.GONE);
		hold.ivPhoto.setVisibility(View.GONE);
		hold.ivPhoto.setImageResource(R.drawable.noimage);
		Log.i("userimage Url", WebHelper.UserImageURL
				+ alNewsFeedComments.get(position).getImageID());
		// The avatar URL is WebHelper.UserImageURL followed by the comment's image ID.
		ImageLoader.getInstance().displayImage(
				WebHelper.UserImageURL
						+ alNewsFeedComments.get(position).getImageID(),
				hold.ivUser);
		hold.ivUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, ActUserProfile.class);
				mIntent.putExtra(SAHelper.KEYUSERID, alNewsFeedComments.get(position)
						.getCreatedby());
				mIntent.putExtra("isFromProfile", false);
				mContext.startActivity(mIntent);
			}
		});
		hold.lblUserName.setText(alNewsFeedComments.get(position).getFullname());
		hold.lblComment.setAutoLinkMask(Linkify.WEB_URLS);
		hold.lblComment.setText(alNewsFeedComments.get(position).getComment());

		hold.lblLikeCount.setText(alNewsFeedComments.get(position)
				.getTotalApplauds());

		// Parses the like count as an int. Above zero, it resets paging to the first page (index
		// 1, size 10) and fetches the likers. A count of "0" only shows a toast.
		hold.loName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.parseInt(alNewsFeedComments.get(position)
						.getTotalApplauds()) > 0) {
					pageIndex = 1;
					pageSize = 10;
					isFirst = true;
					new GetApplaudUsersByBulletinCommentID(position).execute();
				} else {
					Toast.makeText(mContext,
							"No chaxters like comments,Be First!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// The icon reflects the cached isApplaudsByMe flag. ApplaudBulletinComment updates this
		// flag after the server answers.
		if (alNewsFeedComments.get(position).isApplaudsByMe()) {
			hold.ivLike.setImageResource(R.drawable.like);
		} else {
			hold.ivLike.setImageResource(R.drawable.unlike);
		}

		// A final copy lets the anonymous listener capture this row's holder.
		final Hold holdForClick = hold;

		hold.ivLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks connectivity before starting the like toggle; offline shows a toast and
				// nothing is sent.
				if (SAHelper.isConnectingToInternet(mContext)) {
					new ApplaudBulletinComment(holdForClick.ivLike, position)
							.execute();
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		// Types "3", "4" and "5" all load NewsFeedWebURL plus the file name into ivPhoto and open
		// ActZoomImage with that same URL. An empty type hides the image. Any other type keeps the
		// hidden state set above.
		if (alNewsFeedComments.get(position).getType().equals("3")) {
			Log.i("Type", "Image");
			hold.ivPhoto.setVisibility(View.VISIBLE);
			hold.lblMeme.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename(),
					hold.ivPhoto);

			hold.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, ActZoomImage.class);
					mIntent.putExtra("url", WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename());
					mContext.startActivity(mIntent);
				}
			});
		} else if (alNewsFeedComments.get(position).getType().equals("4")) {
			Log.i("Type", "Stickers");
			hold.ivPhoto.setVisibility(View.VISIBLE);
			hold.lblMeme.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename(),
					hold.ivPhoto);

			hold.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, ActZoomImage.class);
					mIntent.putExtra("url", WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename());
					mContext.startActivity(mIntent);
				}
			});
		} else if (alNewsFeedComments.get(position).getType().equals("5")) {
			Log.i("Type", "Meme");
			Log.i("path", WebHelper.NewsFeedWebURL
					+ alNewsFeedComments.get(position).getFilename());
			hold.ivPhoto.setVisibility(View.VISIBLE);
			hold.lblMeme.setVisibility(View.GONE);

			hold.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, ActZoomImage.class);
					mIntent.putExtra("url", WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename());
					mContext.startActivity(mIntent);
				}
			});
			ImageLoader.getInstance().displayImage(
					WebHelper.NewsFeedWebURL
							+ alNewsFeedComments.get(position).getFilename(),
					hold.ivPhoto);
		} else if (alNewsFeedComments.get(position).getType().equals("")) {
			Log.i("Type", "Text");
			hold.ivPhoto.setVisibility(View.GONE);
			hold.lblMeme.setVisibility(View.GONE);
		}
		notifyDataSetChanged();

		// Only the post owner or the comment's author may delete a comment
		if (OwnerID != null) {

			// The post owner may open the delete dialog from any comment. Otherwise only the
			// comment's author may, for their own comment. Both cases listen on the name area and
			// on the image.
			if (OwnerID.equals(User.USERID)) {

				hold.loName.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showConfirmationDialog(position);
						return true;
					}
				});
				hold.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showConfirmationDialog(position);
						return true;
					}
				});

			} else if (alNewsFeedComments.get(position).getCreatedby()
					.equals(User.USERID)) {
				hold.loName.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showConfirmationDialog(position);
						return true;
					}
				});
				hold.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showConfirmationDialog(position);
						return true;
					}
				});

			} else {
				// Clears listeners that a recycled row may still carry from an earlier comment
				// this user could delete.
				convertView.setOnLongClickListener(null);
				hold.loName.setOnLongClickListener(null);
				hold.ivPhoto.setOnLongClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * Builds the liker dialog on the first call only. Each call then re-titles it, rebinds
	 * alLikeUsers to the list adapter and shows it. The paging task calls this after every page it
	 * loads.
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
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			lstlikeUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					if (SAHelper.isConnectingToInternet(mContext)) {
						// Reads the position field, so the next page belongs to the comment whose
						// likers are on screen. isFirst is already false, so the page is appended
						// rather than clearing the list.
						new GetApplaudUsersByBulletinCommentID(position)
								.execute();
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.error_plz_check_internet),
								Toast.LENGTH_LONG).show();
					}

				}
			});

			ivClose.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlglikeUserList.cancel();
				}
			});

		}

		// Looks the list up again because the close button sets lstlikeUsers to null.
		lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
		lblTitle.setText(Title);
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();

		btnClose.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				// With lstlikeUsers null, the paging task skips onLoadMoreComplete until the
				// dialog is shown again. The ivClose handler does not clear it.
				lstlikeUsers = null;

			}
		});

		dlglikeUserList.show();
	}

	/**
	 * Builds a new dialog on every long press. The delete button uses the index captured here.
	 */
	protected void showConfirmationDialog(final int index) {
		TextView lblMessage;
		Button btnCancel, btnDelete;

		dlgDeleteConf = new Dialog(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm, null);
		lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		lblMessage.setText("Do you want to delete comment?");
		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgDeleteConf.dismiss();

			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SAHelper.isConnectingToInternet(mContext)) {
					// The dialog is dismissed only when online. Offline, it stays open and a toast
					// is shown.
					dlgDeleteConf.dismiss();
					new DeleteBulletinPostComment(index).execute();
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgDeleteConf.setContentView(view);
		dlgDeleteConf.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dlgDeleteConf.show();
	}

	/**
	 * Deletes one comment by its id. A response whose first pipe field is "true" removes the row.
	 * Otherwise the second field is shown as an error, and a null response shows error "1".
	 */
	private class DeleteBulletinPostComment extends
			AsyncTask<Void, Void, String> {
		private int index;
		ProgressDialog pd;

		public DeleteBulletinPostComment(int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(mContext, "Loading", "Please Wait");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = WebHelper.DeleteBulletinPostComment(mContext,
					alNewsFeedComments.get(index).getId(), User.USERID, Screen
							+ "|Longclick");
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// Example: "true|x" splits into ["true","x"], and the trimmed first field matches,
				// so the comment at index is removed. "false|msg" shows "msg" instead.
				if (result.split("\\|")[0].trim().equals("true")) {
					alNewsFeedComments.remove(index);
					notifyDataSetChanged();
				} else {
					SAHelper.showError(mContext, result.split("\\|")[1]);
				}
			} else {
				SAHelper.showError(mContext, "1");
			}
			// The progress dialog is dismissed on every path, after the list is updated.
			pd.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Toggles the current user's like on one comment and mirrors the result locally. It reads the
	 * server response as pipe fields: field 0 must be "true", field 1 picks liked or unliked, and
	 * field 3 picks the follow menu state.
	 */
	private class ApplaudBulletinComment extends AsyncTask<Void, Void, String> {
		ImageView ivLike;
		int position;

		public ApplaudBulletinComment(ImageView ivLike, int position) {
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
			String result = WebHelper.ApplaudBulletinComment(mContext,
					alNewsFeedComments.get(position).getId(), User.USERID, Screen
							+ "|ivLike");
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.split("\\|")[0].equals("true")) {
					// When field 1 equals the code checked here, the comment becomes liked and its
					// count goes up by one, for example "4" to "5". Any other value marks it
					// unliked and the count goes down by one.
					if (result.split("\\|")[1].equals("1488")) {
						ivLike.setImageResource(R.drawable.like);
						alNewsFeedComments.get(position)
								.setApplaudsByMe(true);
						alNewsFeedComments
								.get(position)
								.setTotalApplauds(
										String.valueOf(Integer
												.parseInt(alNewsFeedComments
														.get(position)
														.getTotalApplauds()) + 1));
						SAHelper.hideProgreess();

					} else {
						ivLike.setImageResource(R.drawable.unlike);
						alNewsFeedComments.get(position)
								.setApplaudsByMe(false);
						alNewsFeedComments
								.get(position)
								.setTotalApplauds(
										String.valueOf(Integer
												.parseInt(alNewsFeedComments
														.get(position)
														.getTotalApplauds()) - 1));
						SAHelper.hideProgreess();
					}
                    // Needs at least four pipe fields and a context that is an ActFeedComment,
                    // since the menu items are reached through a cast. "1" shows the unfollow
                    // item; any other value shows the follow item.
                    if(result.split("\\|")[3].equals("1")){
                    	
                    	((ActFeedComment)mContext).item_follow.setVisible(false);
                    	((ActFeedComment)mContext).item_Unfollow.setVisible(true);
                    	
                    }else{
                    	((ActFeedComment)mContext).item_follow.setVisible(true);
                    	((ActFeedComment)mContext).item_Unfollow.setVisible(false);
                    }
					// Redraws the rows so the like count text matches the updated model.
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
	 * Loads one page of users who liked a comment. The constructor writes the outer position field
	 * rather than a task field, so later load-more pages fetch for the same comment.
	 */
	private class GetApplaudUsersByBulletinCommentID extends
			AsyncTask<Void, Void, SoapObject> {

		public GetApplaudUsersByBulletinCommentID(int position) {
			FeedCommentAdapter.this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// Only the first page shows progress and clears earlier likers, so later pages add to
			// the list already shown.
			if (isFirst) {
				SAHelper.showProgreess(mContext, "Loading", "Please Wait");

				alLikeUsers.clear();
				isFirst = false;
			}

			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetApplaudUsersByBulletinCommentID(
					pageIndex, pageSize,
					alNewsFeedComments.get(FeedCommentAdapter.this.position)
							.getId(), Screen
							+ "|lstlikeUsers");
			// The offset advances only when a response arrives. A failed page keeps the same
			// offset, so the next load-more asks for that page again.
			if (result != null)
				pageIndex = pageIndex + pageSize;
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);

			if (result != null) {

				// Expected shape: property 0 of the result is the root, and property 0 of the
				// root's property 1 is the row set. Each row gives Fullname, ImageID and UserID,
				// with "" when a field is missing.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null) {
					SoapObject NewDataSet = (SoapObject) ((SoapObject) root
							.getProperty(1)).getProperty(0);
					for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) NewDataSet
								.getProperty(i);
						Log.i("" + i, table.toString());
						if (table instanceof SoapObject) {
							LikeUsers mLikeUsers = new LikeUsers();

							mLikeUsers.setFullname(table
									.getPropertySafelyAsString("Fullname", ""));
							// ".png" is appended to the image ID, for example "abc" becomes
							// "abc.png". A missing ID still yields ".png".
							mLikeUsers
									.setImageid(table.getPropertySafelyAsString(
											"ImageID", "") + ".png");
							mLikeUsers.setUserID(table
									.getPropertySafelyAsString("UserID", ""));
							alLikeUsers.add(mLikeUsers);

						}
					}
					// lstlikeUsers is null before the dialog is first built or after the close
					// button, so completion is skipped then.
					if (lstlikeUsers != null) {
						lstlikeUsers.onLoadMoreComplete();
					}

					SAHelper.hideProgreess();
					showLikeListDialog("Liked this comment");

				} else {
					// A null root ends the load-more state and refreshes the liker list with the
					// rows already loaded, then tells the user there are no likes.
					if (lstlikeUsers != null) {
						lstlikeUsers.onLoadMoreComplete();
					}
					mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
					mLikeUserListAdapter.notifyDataSetChanged();

					SAHelper.hideProgreess();
					Toast.makeText(mContext, "No likes yet. Be the first!",
							Toast.LENGTH_LONG).show();
				}

			} else {
				// A null SOAP result leaves pageIndex and the list unchanged and shows error "1".
				SAHelper.hideProgreess();
				SAHelper.showError(mContext, "1");
			}
		}
	}

}

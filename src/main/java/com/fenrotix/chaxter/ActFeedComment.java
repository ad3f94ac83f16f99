/*
 * Shows one news-feed post with its comments, lets the user post a text, photo, sticker or meme
 * comment, lists who liked the post, and follows or unfollows it. Each onStart fetches the post
 * with GetBulletinByID, which fills the list header and then starts GetAllBulletinComments; later
 * pages come from the list's load-more callback, and each successful fetch moves commentIndex
 * forward by commentSize. Attachments pass through onActivityResult: a gallery image, camera
 * capture or sticker is handed to ActMeme, whose result sets UploadType and fills mCurrentComment
 * before PostComment picks an upload task or a plain post task. After a successful post the draft
 * comment is reset and the list reloads from its first row. The AsyncTasks share this activity's
 * fields: doInBackground reads them and advances the page counters, and onPostExecute updates the
 * lists and views on the UI thread.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.adapter.FeedCommentAdapter;
import com.fenrotix.chaxter.adapter.LikeUserListAdapter;
import com.fenrotix.chaxter.framework.LikeUsers;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.LoadMoreListView.OnLoadMoreListener;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.NewsFeedComment;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Extends the support ActionBarActivity so that getSupportActionBar returns the bar that
 * setActionBar replaces with a custom layout.
 */
public class ActFeedComment extends ActionBarActivity
{
	/**
	 * Both items are null until onCreateOptionsMenu inflates the menu, so UpdateMenu checks
	 * item_follow before touching either one.
	 */
	public 				MenuItem 				item_Unfollow, item_follow;
	/**
	 * Set from each row's IsFollow field, where any value other than "0" (an empty or missing
	 * field included) counts as following. The follow and unfollow menu handlers also set it to
	 * the requested state just before FollowUnfollowBulletinNotifications sends it.
	 */
	private boolean 	IsFollow;
	private LinearLayout								loNewsFeed;
	private RelativeLayout								loContainer;
	/**
	 * headerView holds the post's own views above the comments; view holds the like-list dialog
	 * layout, inflated once and reused on later showings.
	 */
	private View 										headerView, view = null;
	private ArrayList<NewsFeedComment> 					alNewsFeedComments;
	private ArrayList<LikeUsers> 						alLikeUsers;
	/**
	 * lblTitle first points at the action bar title and is later pointed at the like dialog's
	 * title by showLikeListDialog.
	 */
	private TextView 									lblTag, lblUsername, lblMessage, lblTitle = null, lblMeme;
	private ImageView 									ivBack, ivPhoto, ivUser, ivCamera, ivOnlineGallery, ivClose = null, play;
	private FeedCommentAdapter							mFeedCommentAdapter;
	private LikeUserListAdapter							mLikeUserListAdapter;
	private LoadMoreListView							lstComments, lstlikeUsers;
	/**
	 * The comment being composed. Its id is the post id (NewsFeedID), not a comment id, because
	 * the post task sends getId() as the post the comment belongs to.
	 */
	private NewsFeedComment 							mCurrentComment;
	private NewsFeed									mNewsFeed;
	/**
	 * NewsFeedID is the "newsfeedid" extra ("" when the key is missing). CurrentFilePath holds the
	 * attachment's local file path, or the sticker URL while ActMeme is open, and is then replaced
	 * by the path ActMeme returns.
	 */
	private String 										NewsFeedID, CurrentFilePath;
	private Button 										btnPost, btnClose = null;
	private EditText									txtComment;
	/**
	 * Paging state: the index is the 1-based first row of the next request and the size is the
	 * rows per request. For example, starting at 1 with size 10, successful fetches move the index
	 * to 11, then 21.
	 */
	private int 										commentIndex = 1, commentSize = 10,  likeNewsFeedCommentIndex = 1, likeNewsFeedCommentSize = 10;
	private ActionBar									mActionBar;
	/**
	 * The "isFirst" flags make only the first request of a load show the progress dialog, and for
	 * likes also clear the old list. isFromGcm changes what the back arrow does.
	 */
	private boolean 									commentisFirst = true, commetNewsFeedLikeisFirst=true, isFromGcm;
	/**
	 * Holds one of the SAHelper.NewsFD_Attach_* values. It stays at the int default of 0 until an
	 * ActMeme result arrives or resetCurrentCommentObj runs.
	 */
	private int UploadType;
	/**
	 * Created lazily by the first showLikeListDialog call and kept for later calls.
	 */
	private Dialog dlglikeUserList;
	private Menu menu;
	/**
	 * Wires the views and listeners only; loading data starts in onStart, which runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeed_comment);
		SAHelper.getUserInfo(this);
		// Extras are read only when present, and the image loader is initialised only in this
		// branch.
		if(getIntent().getExtras() != null)
		{
			isFromGcm=getIntent().getExtras().getBoolean("isFromGcm", false);
			NewsFeedID=getIntent().getExtras().getString("newsfeedid", "");
			getIntent().getExtras().clear();
			SAHelper.initImageLoader(getApplicationContext());		
		}
		lstComments =  (LoadMoreListView) this.findViewById(R.id.lstComments);
		// The header is inflated without a parent and added before setAdapter, since older
		// ListView versions accept header views only before an adapter is set.
		headerView = getLayoutInflater().inflate(R.layout.header_newsfeed_comment, null);
		lstComments.addHeaderView(headerView);
		// The draft comment starts with the post id so that a text-only post knows which post it
		// belongs to.
		mCurrentComment = new NewsFeedComment();
		mCurrentComment.setId(NewsFeedID);
		lblTag = (TextView) headerView.findViewById(R.id.lblTag);
		lblUsername = (TextView) headerView.findViewById(R.id.lblUsername);
		lblMessage = (TextView) headerView.findViewById(R.id.lblMessage);
		ivUser = (ImageView) headerView.findViewById(R.id.ivUser);
		ivPhoto = (ImageView) headerView.findViewById(R.id.ivPhoto);
		loNewsFeed = (LinearLayout)headerView.findViewById(R.id.loNewsFeed);
		loContainer = (RelativeLayout) headerView.findViewById(R.id.loContainer);
		play = (ImageView) headerView.findViewById(R.id.play);
		lblMeme=(TextView) headerView.findViewById(R.id.lblMeme);
		txtComment = (EditText) findViewById(R.id.txtComment);
		ivCamera = (ImageView) findViewById(R.id.ivCamera);
		ivOnlineGallery = (ImageView) findViewById(R.id.ivOnlineGallery);
		btnPost = (Button) this.findViewById(R.id.btnPost);
	    alNewsFeedComments = new ArrayList<NewsFeedComment>();
	    // The adapter and the tasks share alNewsFeedComments: tasks append rows to it and then
	    // notify the adapter.
	    mFeedCommentAdapter = new FeedCommentAdapter(this, alNewsFeedComments, "ActFeedComment");
	    lstComments.setAdapter(mFeedCommentAdapter);
	    alLikeUsers= new ArrayList<LikeUsers>();
	    // The like adapter is created here but attached to a list only when the like dialog is
	    // first built.
	    mLikeUserListAdapter = new LikeUserListAdapter(this, alLikeUsers);
	    lblMessage.setAutoLinkMask(Linkify.WEB_URLS);
	    ivOnlineGallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActFeedComment.this, ActSticker.class);
				// The chosen sticker comes back through onActivityResult under
				// SAHelper.FROM_STICKER.
				startActivityForResult(intent,SAHelper.FROM_STICKER);
				
			}
		});
	    ivCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SAHelper.showPicPopup(ActFeedComment.this);
				
			}
		});
	    btnPost.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PostComment();
				
			}
		});
	    // Load-more does not reset commentIndex, so the next page is appended after the rows
	    // already shown.
	    lstComments.setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public void onLoadMore() 
			{
				if (SAHelper.isConnectingToInternet(ActFeedComment.this)) {
					new GetAllBulletinComments().execute();
				}else{
					Toast.makeText(ActFeedComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
	    setActionBar();
	}//end onCreate
	
	/**
	 * Hides the default home icon and title and installs a custom view with a "Comments" label and
	 * a back arrow.
	 */
	public void setActionBar()
	{
		//Action Bar
		mActionBar = this.getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_background)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.event_actionbar, null);
		lblTitle = (TextView) mCustomView.findViewById(R.id.lblTitle);
		lblTitle.setText("Comments");
		ivBack = (ImageView)mCustomView.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// When opened from a notification, the back arrow starts MainTab on tab index 1 as
				// the root of a new task, clearing the current task, instead of only finishing.
				if (isFromGcm) {
					Intent i =new Intent(ActFeedComment.this, MainTab.class);
					i.putExtra("currenttab", 1);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				}else{
					finish();
				}
				
			}
		});	
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}
	/**
	 * Keeps references to the two follow items and sets their visibility at once, because the
	 * post's follow state may already be known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mnu_newsfeed_comment, menu);
		item_Unfollow = menu.findItem(R.id.item_Unfollow);
		item_follow = menu.findItem(R.id.item_follow);
		UpdateMenu();
     	return true;
	}
	public void UpdateMenu()
	{
		// The post's details may arrive before the menu exists; onCreateOptionsMenu updates it then.
		if (item_follow != null)
		{
			// Exactly one of the two items is visible at a time, matching IsFollow.
			item_follow.setVisible(!IsFollow);
			item_Unfollow.setVisible(IsFollow);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every action here checks connectivity first and shows the same toast when offline.
		switch (item.getItemId()) {


		case R.id.item_viewLike:
			if (SAHelper.isConnectingToInternet(this))
			{
				// Every look starts from the first row with a fresh list.
				likeNewsFeedCommentIndex = 1;
				commetNewsFeedLikeisFirst = true;
				new GetApplaudUsersByBulletinID().execute();
			} else {
				Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
			}
			break;

			case R.id.item_follow:
				if (SAHelper.isConnectingToInternet(this)) {
				// IsFollow is set before the request because the task reads it as the state to
				// send.
				IsFollow =true;
				new FollowUnfollowBulletinNotifications().execute();
				} else {
				Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			break;

			case R.id.item_Unfollow:
				if (SAHelper.isConnectingToInternet(this)) {
				IsFollow =false;
				new FollowUnfollowBulletinNotifications().execute();
				} else {
				Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}//switch

	// The item is always passed on to the superclass, whichever case ran.
	return super.onOptionsItemSelected(item);
	}
	/**
	 * Dispatches on UploadType. Text needs non-empty trimmed text. When a filename has been set:
	 * image and meme-photo comments upload the file at CurrentFilePath, while sticker and
	 * meme-sticker comments send only the sticker's server path. For memes, the typed text becomes
	 * the Meme's message and the whole Meme, serialised to JSON by Gson, replaces the comment
	 * text. For example, typing "hi" on a meme sticker sends JSON whose message is "hi".
	 */
	private void PostComment()
	{
		int len = txtComment.getText().toString().trim().length();
		if (UploadType==SAHelper.NewsFD_Attach_Text)
		{
			if(len == 0)
			{
				Toast.makeText(this, "Please enter comment", Toast.LENGTH_LONG).show();
			}else{
				mCurrentComment.setComment(txtComment.getText().toString().trim());
				new PostCommentsOnBulletinPost().execute();				
			}
		}
		if( mCurrentComment.getComment() !=null)
		{
			// If a comment is already set, blank input is stored as a single space rather than an
			// empty string.
			mCurrentComment.setComment(txtComment.getText().toString().trim().length() ==0?" ":txtComment.getText().toString().trim());
		}
		if( mCurrentComment.getFilename() !=null)
		 {
			if(UploadType==SAHelper.NewsFD_Attach_Image)
			{
				 new UploadBulletinCommentAttachments().execute();
			} else if(UploadType==SAHelper.NewsFD_Attach_Meme_Photo)
			{
				String mess=txtComment.getText().toString().trim();
				mCurrentComment.getmMeme().setMessage(mess);
				Gson gson=new Gson();
				String strJsonMemeObj = gson.toJson(mCurrentComment.getmMeme());
				mCurrentComment.setComment(strJsonMemeObj);
				new UploadBulletinCommentAttachments().execute();
				
			} else if(UploadType==SAHelper.NewsFD_Attach_Sticker)
			{
				
				 new PostCommentsOnBulletinPost().execute();
			} else if(UploadType==SAHelper.NewsFD_Attach_Meme_Sticker)
			{
				String mess=txtComment.getText().toString().trim();
				mCurrentComment.getmMeme().setMessage(mess);
				Gson gson=new Gson();
				String strJsonMemeObj = gson.toJson(mCurrentComment.getmMeme());
				mCurrentComment.setComment(strJsonMemeObj);
				new PostCommentsOnBulletinPost().execute();
			}
			 
		 }
	}
	/**
	 * True when the list has no child views or its first visible child sits flush with the top
	 * edge.
	 */
	private  boolean listIsAtTop()
	{      
        return lstComments.getChildCount() == 0 || lstComments.getChildAt(0).getTop() == 0;
    }
	/**
	 * Runs every time the activity becomes visible, including returns from the picker and meme
	 * screens. Each time it resets paging, empties the list and refetches the post, which then
	 * chains the comment load.
	 */
	@Override
	protected void onStart() {
		if (SAHelper.isConnectingToInternet(this)) {
			commentisFirst=true;
			commentIndex = 1;
			commentSize = 10;
			alNewsFeedComments.clear();
			new GetBulletinByID().execute();
			
		}else{
			Toast.makeText(this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery pick is turned into a file path and passed to ActMeme under request code 151,
		// the same code the camera path uses.
		if (requestCode == SAHelper.FROM_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
			
			Uri fileuri = data.getData();
			CurrentFilePath = SAHelper.getRealPathFromURI(this,fileuri);

			Intent intent = new Intent(this, ActMeme.class);
			intent.putExtra("path",CurrentFilePath);
			startActivityForResult(intent, 151);
		}
	
	// For a sticker, the remote image URL acts as the path and the id is kept on the draft, so the
	// 152 result can rebuild the filename.
	if (requestCode == SAHelper.FROM_STICKER && resultCode == Activity.RESULT_OK) {
		String	StickerID = data.getExtras().getString(SAHelper.KEY_StickerID, "");
		mCurrentComment.setStickerID(StickerID);
		CurrentFilePath = WebHelper.StickerURL + StickerID + ".png";
		Intent intent = new Intent(this, ActMeme.class);
		intent.putExtra("path",CurrentFilePath);
		intent.putExtra(SAHelper.KEY_isStickerID,true);
		startActivityForResult(intent, 152);
	}
	
	if (requestCode == SAHelper.FROM_CAMERA  && resultCode == Activity.RESULT_OK)
	{			
		// The camera result is read from the fixed cropper path in SAHelper, not from the returned
		// intent.
		CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
		Intent intent = new Intent(this, ActMeme.class);
		intent.putExtra("path",CurrentFilePath);
		startActivityForResult(intent, 151);
	}
	
	// ActMeme returns the final file path and the chosen upload type, with text as the default.
	// Image and meme-photo comments get type "Image" or "Meme" and the filename USERID plus
	// ".png"; the meme text is stored on the draft's Meme before PostComment runs.
	if (requestCode == 151  && resultCode == Activity.RESULT_OK && null != data)
	{
		CurrentFilePath = data.getExtras().getString("result");
		UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);

		if (UploadType==SAHelper.NewsFD_Attach_Image)
		{
			mCurrentComment.setType("Image");
			mCurrentComment.setFilename(User.USERID +".png");
			mCurrentComment.setComment(txtComment.getText().toString().trim());
		}
		if (UploadType==SAHelper.NewsFD_Attach_Meme_Photo)
		{
			mCurrentComment.setTopMemePosition(data.getExtras().getBoolean(SAHelper.KEY_MemeLocation, false));
			mCurrentComment.setType("Meme");
			mCurrentComment.setFilename(User.USERID +".png");
			mCurrentComment.setComment(txtComment.getText().toString());
			String strMemetext=data.getExtras().getString(SAHelper.KEY_MemeMessage, "");
			mCurrentComment.getmMeme().setMemeText(strMemetext);
		}
	 	PostComment();
	}
	if (requestCode == 152  && resultCode == Activity.RESULT_OK && null != data)
	{
		CurrentFilePath = data.getExtras().getString("result");
		UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);
		if (UploadType==SAHelper.NewsFD_Attach_Sticker)
		{
			mCurrentComment.setType("Sticker");
			// The filename is the sticker URL with WebURL and its following slash removed, leaving
			// a path relative to the site. replaceAll reads WebURL as a regular expression.
			mCurrentComment.setFilename((WebHelper.StickerURL +mCurrentComment.getStickerID()+ ".png").replaceAll(WebHelper.WebURL+"/", ""));
			mCurrentComment.setComment(txtComment.getText().toString());
		}
		// A meme on a sticker keeps the sticker's relative filename and adds the caption position
		// and meme text from ActMeme.
		if (UploadType==SAHelper.NewsFD_Attach_Meme_Sticker)
		{
			mCurrentComment.setType("Meme");
			mCurrentComment.setTopMemePosition(data.getExtras().getBoolean(SAHelper.KEY_MemeLocation, false));
			mCurrentComment.setFilename((WebHelper.StickerURL +mCurrentComment.getStickerID()+ ".png").replaceAll(WebHelper.WebURL+"/", ""));
			String strMemetext=data.getExtras().getString(SAHelper.KEY_MemeMessage, "");
			mCurrentComment.getmMeme().setMemeText(strMemetext);
		}
	 	PostComment();
	}
}
	
	/**
	 * Sends the draft comment's fields for the post. The reply is pipe-separated: the first field
	 * is "true" on success, and otherwise the second field is passed to showError.
	 */
	private class PostCommentsOnBulletinPost extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void onPreExecute() 
		{
			SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait...");			
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params)
		{
			String mUrl = WebHelper.PostCommentsOnBulletinPost
					(ActFeedComment.this,mCurrentComment.getId(),User.USERID,mCurrentComment.getComment(),mCurrentComment.getFilename(),
					  mCurrentComment.getType(),mCurrentComment.isTopMemePosition(),"ActFeedComment|btnPost");
			return mUrl;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result!= null)
			{
					// On success the progress dialog is left open, because GetAllBulletinComments
					// shows its own and hides it when the reload finishes.
					if (result.split("\\|")[0].trim().equals("true"))
					{
						// Resetting first makes the next PostComment start again as a plain text
						// comment on the same post.
						resetCurrentCommentObj();
						if (SAHelper.isConnectingToInternet(ActFeedComment.this))
						{
							commentisFirst=true;
							commentIndex = 1;
							commentSize = 10;
							alNewsFeedComments.clear();
							Intent intent = new Intent();
							// A caller that opened this screen with startActivityForResult
							// receives RESULT_OK once a comment has been added.
							ActFeedComment.this.setResult(RESULT_OK, intent);

							new GetAllBulletinComments().execute();
						} else {
							SAHelper.hideProgreess();
							Toast.makeText(ActFeedComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
						}
						// Runs on success whether or not the reload could start.
						txtComment.setText("");
					}else{
						SAHelper.hideProgreess();
						SAHelper.showError(ActFeedComment.this, result.split("\\|")[1]);
					}
			}else{
				SAHelper.hideProgreess();
				// A null reply, meaning the call itself failed, is reported with the message key
				// "1".
				SAHelper.showError(ActFeedComment.this,"1");
			}
		}
	}
	
	/**
	 * Uploads the file at CurrentFilePath together with the draft's text, filename, type and
	 * caption position, and returns the service's reply with its XML wrapper removed.
	 */
	private class UploadBulletinCommentAttachments extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void onPreExecute() 
		{
			SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait...");			
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params)
		{
			String mUrl = WebHelper.UploadBulletinCommentAttachments
					(ActFeedComment.this,NewsFeedID,User.USERID,mCurrentComment.getComment(),mCurrentComment.getFilename(),
							mCurrentComment.getType(),new File(CurrentFilePath),mCurrentComment.isTopMemePosition(),"ActFeedComment|btnPost");
			// A null reply skips the stripping and reaches onPostExecute as a failure.
			if (mUrl == null)
			{
				return null;
			}
			// strip the XML wrapper around the service's string response
			String strClean = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; 
			// The declaration, the opening string tag and the closing tag are removed one by one,
			// leaving the pipe-separated body such as "true|...".
			mUrl = mUrl.replace(strClean, "");
			strClean = "<string xmlns=\"http://tempuri.org/\">";
			mUrl = mUrl.replace(strClean, "");
			mUrl = mUrl.replace("</string>", "");

			return mUrl;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result!= null)
			{
					// Success follows the same reset-and-reload path as a plain post, but on
					// failure the message comes from the third pipe-separated field.
					if (result.split("\\|")[0].trim().equals("true"))
					{
						txtComment.setText("");
						resetCurrentCommentObj();
						if (SAHelper.isConnectingToInternet(ActFeedComment.this))
						{
							commentisFirst=true;
							commentIndex = 1;
							commentSize = 10;
							alNewsFeedComments.clear();
							Intent intent = new Intent();
							ActFeedComment.this.setResult(RESULT_OK, intent);
							new GetAllBulletinComments().execute();
						} else {
							SAHelper.hideProgreess();
							Toast.makeText(ActFeedComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
						}
						
					}else{
						SAHelper.hideProgreess();
						SAHelper.showError(ActFeedComment.this, result.split("\\|")[2]);
					}
			}else{
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this,"1");
			}
		}
	}
	
	/**
	 * Fetches the post itself, fills mNewsFeed and the header views, and then starts the first
	 * comment page.
	 */
	private class GetBulletinByID extends AsyncTask<Void, Void, SoapObject>
	{
		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait...");	
			super.onPreExecute();
		}
		
		@Override
		protected SoapObject doInBackground(Void... params)
		{
			
			SoapObject soapArray = WebHelper.GetBulletinByID(User.USERID, NewsFeedID, "ActFeedComment");
			return soapArray;
		}		
		@Override
		protected void onPostExecute(SoapObject result) 
		{
			super.onPostExecute(result);
			if (result!= null)
			{
				// The reply is nested: property 0 is the root, root property 1 holds the table
				// set, and that set's property 0 is the NewDataSet whose children are the rows.
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null)
				{	
					SoapObject sObjTable = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) sObjTable.getProperty(0);
					// Each row replaces mNewsFeed and redraws the header, so when several rows
					// come back the last one is what stays.
					for(int i=0; i<NewDataSet.getPropertyCount();i++) 
			        {
			            SoapObject table = (SoapObject) NewDataSet.getProperty(i);
			            Log.i(""+i, table.toString());
			            if (table instanceof SoapObject) 
			            {
			            	mNewsFeed = new NewsFeed();
			            	mNewsFeed.setID(table.getPropertySafelyAsString("ID",""));
			            	mNewsFeed.setUserID(table.getPropertySafelyAsString("UserID",""));
			            	IsFollow = !table.getPropertySafelyAsString("IsFollow","").equals("0");
							UpdateMenu();
			            	mNewsFeed.setUploadtype(table.getPropertySafelyAsString("Uploadtype",""));
			            	// For upload type "5", Message holds a Meme as JSON. The shown message
			            	// is that Meme's message, or "" when Gson returns null, as it does for
			            	// an empty string.
			            	if(mNewsFeed.getUploadtype().equals("5"))
			            	{
			            		 String strJsonMemeObj = table.getPropertySafelyAsString("Message","");
			            		 Gson gson= new Gson();
			            		 mNewsFeed.setmMeme(gson.fromJson(strJsonMemeObj, Meme.class));
			            		 mNewsFeed.setMessage(mNewsFeed.getmMeme() != null ? mNewsFeed.getmMeme().getMessage() : "");
			            	}else
			            	{
			            		mNewsFeed.setMessage(table.getPropertySafelyAsString("Message",""));
			            	}

			            	mNewsFeed.setFilename(table.getPropertySafelyAsString("Filename",""));
			            	mNewsFeed.setApplauds(table.getPropertySafelyAsString("Applauds",""));
			            	mNewsFeed.setTotalApplauds(table.getPropertySafelyAsString("TotalApplauds","0"));
			            	mNewsFeed.setCreatedby(table.getPropertySafelyAsString("Createdby",""));
			            	mNewsFeed.setCreatedDateTime(table.getPropertySafelyAsString("CreatedDateTime",""));
			            	mNewsFeed.setFriendNames(table.getPropertySafelyAsString("FriendNames","").trim());
			            	mNewsFeed.setFullname(table.getPropertySafelyAsString("Fullname",""));
			            	mNewsFeed.setTimeStampForBulletin(table.getPropertySafelyAsString("TimeStampForBulletin",""));
			            	mNewsFeed.setTotalComments(table.getPropertySafelyAsString("TotalComments","0"));
			            	mNewsFeed.setApplaudsByMe(table.getPropertySafelyAsString("IsApplaudsByMe","0").equals("1"));
							mNewsFeed.setImageID(table.getPropertySafelyAsString("imageid","") );
							// Only the exact string "true" makes the post public; IsApplaudsByMe
							// above needs exactly "1".
							mNewsFeed.setPublic(table.getPropertySafelyAsString("IsPublic","").equals("true"));


			            	ImageLoader.getInstance().displayImage( WebHelper.UserImageURL + mNewsFeed.getImageID(), ivUser);
							lblUsername.setText(mNewsFeed.getFullname());                     
		            		lblMessage.setText(mNewsFeed.getMessage());
		            		setImage();
		            		// The progress dialog is hidden for each row, and
		            		// GetAllBulletinComments then shows it again because commentisFirst is
		            		// set to true just below.
		            		SAHelper.hideProgreess();
			            }
			        }//for
					commentisFirst=true;
					commentIndex = 1;
					alNewsFeedComments.clear();
					// The comment load starts only after the post is known, so the adapter already
					// has the owner id set by setImage.
					new GetAllBulletinComments().execute();

				}else{
					SAHelper.hideProgreess();
					// A reply with no root shows "No Newsfeed found" and loads no comments.
					SAHelper.showError(ActFeedComment.this, "No Newsfeed found");
				}
			}else{
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this,"1");
			}
				
		}//onPostExecute		
	}
	/**
	 * Passes the post creator's id to the comment adapter, hides every media view, and then shows
	 * only what the post's Uploadtype needs. Type "1" and any value not listed here show no media.
	 */
	private void setImage() 
	{
		mFeedCommentAdapter.setOwnerID(mNewsFeed.getCreatedby());

		ivPhoto.setVisibility(View.GONE);
		play.setVisibility(View.GONE);
		lblMeme.setVisibility(View.GONE);
		// The tag line shows the trimmed friend names and is hidden when there are none.
		if (mNewsFeed.getFriendNames().isEmpty()) {
			lblTag.setVisibility(View.GONE);
		} else {
			lblTag.setVisibility(View.VISIBLE);
			lblTag.setText(mNewsFeed.getFriendNames());
		}

		if (!mNewsFeed.getUploadtype().equals("1")) 
		{
			// Type "2" loads a still image by swapping ".mp4" for ".png" in the file URL, and the
			// play button opens the ".mp4" URL itself.
			if (mNewsFeed.getUploadtype().equals("2"))
			{
				ivPhoto.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);
				ivPhoto.setOnClickListener(null);

				ImageLoader.getInstance().loadImage((WebHelper.NewsFeedWebURL + mNewsFeed.getFilename()).replace(".mp4", ".png"),
					new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						if (bitmap != null) {
							ivPhoto.setImageBitmap(bitmap);
							play.setVisibility(View.VISIBLE);
							// The play button is sized at 40% of the photo view's current size and
							// centred. For example, a 500 by 300 view gives a 200 by 120 button.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(ivPhoto.getWidth() * 0.4), (int)(ivPhoto.getHeight()*0.4));
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							params.addRule(RelativeLayout.CENTER_VERTICAL);
							play.setLayoutParams(params);
							play.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play));
							play.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {

									// ACTION_VIEW with the "video/mp4" type hands playback to
									// whichever app on the device handles that type.
									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.parse(WebHelper.NewsFeedWebURL + mNewsFeed.getFilename()), "video/mp4");
									startActivity(intent);
									
								}
							});
						} else {
							play.setVisibility(View.GONE);
							// When no bitmap comes back, the placeholder image is shown and the
							// play button stays hidden.
							ivPhoto.setImageResource(R.drawable.noimage);
						}
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}

				});

				
			} 
			else if (mNewsFeed.getUploadtype().equals("3") || mNewsFeed.getUploadtype().equals("7"))
			{
				ivPhoto.setVisibility(View.VISIBLE);
				lblMeme.setVisibility(View.GONE);

				// Types "3", "7", "4" and "5" all display the stored file directly in the photo
				// view.
				ImageLoader.getInstance().displayImage( WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
			} 
			else if (mNewsFeed.getUploadtype().equals("4"))
			{
				ivPhoto.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage( WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
			}
			else if (mNewsFeed.getUploadtype().equals("5"))
			{
				ivPhoto.setVisibility(View.VISIBLE);
				lblMeme.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage( WebHelper.NewsFeedWebURL + mNewsFeed.getFilename(), ivPhoto);
			} else if (mNewsFeed.getUploadtype().equals(""))
			{
				ivPhoto.setVisibility(View.GONE);
				play.setVisibility(View.GONE);
				lblMeme.setVisibility(View.GONE);
				// An empty upload type hides the whole media container, not just its children.
				loContainer.setVisibility(View.GONE);
			}			
 		}

	}
	/**
	 * Loads one page of comments starting at commentIndex and appends it to alNewsFeedComments.
	 */
	private class GetAllBulletinComments extends AsyncTask<Void, Void, SoapObject>
	{
		@Override
		protected void onPreExecute() 
		{
			// Only the first page of a load shows the progress dialog; later load-more pages run
			// without it.
			if(commentisFirst)
			{
				SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait");
				commentisFirst=false;
			}
			super.onPreExecute();
		}
		@Override
		protected SoapObject doInBackground(Void... params) 
		{
		
			// commentIndex moves forward only when a reply arrived, so a failed request asks for
			// the same page next time.
			SoapObject soapArray = WebHelper.GetAllBulletinComments(NewsFeedID,User.USERID,commentIndex, commentSize, "ActFeedComment");
			if (soapArray != null)
				commentIndex = commentIndex + commentSize;
			return soapArray;
		}
		@Override
		protected void onPostExecute(SoapObject result)
		{
			super.onPostExecute(result);
			if (result!= null)
			{
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null)
				{	
					SoapObject sObjTable = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) sObjTable.getProperty(0);
					for(int i=0; i<NewDataSet.getPropertyCount();i++) 
			        {
			            SoapObject table = (SoapObject) NewDataSet.getProperty(i);
			            Log.i(""+i, table.toString());
			            if (table instanceof SoapObject) 
			            {
			            	NewsFeedComment mNewsFeedComment = new NewsFeedComment();
			            	mNewsFeedComment.setId(table.getPropertySafelyAsString("ID",""));
			            	// Comment rows also carry IsFollow, so each row can update the follow
			            	// menu again.
			            	IsFollow = !table.getPropertySafelyAsString("IsFollow","").equals("0");
							UpdateMenu();
			            	mNewsFeedComment.setBulletinID(table.getPropertySafelyAsString("BulletinID",""));
			            	mNewsFeedComment.setUserID(table.getPropertySafelyAsString("UserID",""));
			            	mNewsFeedComment.setType(table.getPropertySafelyAsString("Uploadtype",""));
			            	// As with the post, type "5" comments keep a Meme as JSON in Comments,
			            	// and the visible text is that Meme's message.
			            	if (mNewsFeedComment.getType().equals("5"))
			            	{
			            		String strJsonMemeObj = table.getPropertySafelyAsString("Comments","");
			            		 Gson gson= new Gson();
			            		 mNewsFeedComment.setmMeme(gson.fromJson(strJsonMemeObj, Meme.class));
			            		 mNewsFeedComment.setComment(mNewsFeedComment.getmMeme() != null ? mNewsFeedComment.getmMeme().getMessage() : "");
			            		
			            	}else
			            	{
			            		mNewsFeedComment.setComment(table.getPropertySafelyAsString("Comments",""));
			            	}
			            	mNewsFeedComment.setTotalApplauds(table.getPropertySafelyAsString("TotalApplauds","0"));
			            	mNewsFeedComment.setCreatedby(table.getPropertySafelyAsString("Createdby",""));
			            	mNewsFeedComment.setCreatedDateTime(table.getPropertySafelyAsString("CreatedDateTime",""));
			            	mNewsFeedComment.setCreatedDateTime(table.getPropertySafelyAsString("CreatedDateTime",""));
			            	mNewsFeedComment.setFullname(table.getPropertySafelyAsString("Fullname",""));
			            	mNewsFeedComment.setTimeStampForBulletinComments(table.getPropertySafelyAsString("TimeStampForBulletinComments",""));
							mNewsFeedComment.setApplaudsByMe(table.getPropertySafelyAsString("IsApplaudsByMe","0").equals("1"));
			            	mNewsFeedComment.setImageID(table.getPropertySafelyAsString("ImageID",""));
			            	mNewsFeedComment.setFilename(table.getPropertySafelyAsString("Filename",""));
	
			            	alNewsFeedComments.add(mNewsFeedComment);
			            }			           
			        }
					mFeedCommentAdapter.setAlNewsFeedComments(alNewsFeedComments);
					mFeedCommentAdapter.notifyDataSetChanged();
					// onLoadMoreComplete is called on every outcome so that the list can ask for
					// another page.
					lstComments.onLoadMoreComplete();
					SAHelper.hideProgreess();
				}else{
					// No root means no rows were left. The toast tells "no comments at all" apart
					// from "end of the list" by whether anything is already loaded.
					mFeedCommentAdapter.setAlNewsFeedComments(alNewsFeedComments);
					mFeedCommentAdapter.notifyDataSetChanged();
					lstComments.onLoadMoreComplete();
					SAHelper.hideProgreess();
					if(alNewsFeedComments.size() == 0)
					{
						Toast.makeText(ActFeedComment.this, "No comments have been added. Be the first!", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ActFeedComment.this, "No more newsfeed comments available", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				lstComments.onLoadMoreComplete();
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this,"1");
			}
		}
	}
	
	/**
	 * Loads one page of users who liked the post, appends it to alLikeUsers and shows the like
	 * dialog.
	 */
	private class GetApplaudUsersByBulletinID extends AsyncTask<Void, Void, SoapObject>
	{
		@Override
		protected void onPreExecute() 
		{
			// A fresh look, with the flag set by the menu handler, clears the old list and shows
			// progress; load-more pages from the dialog append.
			if(commetNewsFeedLikeisFirst)
			{
				SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait");
				alLikeUsers.clear();
				commetNewsFeedLikeisFirst=false;
			}
			super.onPreExecute();
		}
		@Override
		protected SoapObject doInBackground(Void... params) 
		{
			// As with comments, the index moves by the page size only when a reply arrived. For
			// example, 1 becomes 11 after the first page.
			SoapObject soapArray = WebHelper.GetApplaudUsersByBulletinID( likeNewsFeedCommentIndex, likeNewsFeedCommentSize, NewsFeedID,"ActFeedComment|lstlikeUsers");
			if (soapArray != null)
				likeNewsFeedCommentIndex = likeNewsFeedCommentIndex + likeNewsFeedCommentSize;
			return soapArray;
		}
		@Override
		protected void onPostExecute(SoapObject result)
		{
			super.onPostExecute(result);
			if (result!= null)
			{
				SoapObject root = (SoapObject) result.getProperty(0);
				if (root != null)
				{
					SoapObject sObjTable = (SoapObject) root.getProperty(1);
					SoapObject NewDataSet = (SoapObject) sObjTable.getProperty(0);
					for(int i=0; i<NewDataSet.getPropertyCount();i++) 
			        {
			            SoapObject table = (SoapObject) NewDataSet.getProperty(i);
			            Log.i(""+i, table.toString());
			            if (table instanceof SoapObject) 
			            {
			            	LikeUsers mLikeUsers = new LikeUsers();
			            	mLikeUsers.setFullname(table.getPropertySafelyAsString("Fullname",""));
			            	// The stored image id gets ".png" appended, so it is a ready file
			            	// name.
			            	mLikeUsers.setImageid(table.getPropertySafelyAsString("ImageID","")+".png");
			            	mLikeUsers.setUserID(table.getPropertySafelyAsString("UserID",""));
			            	alLikeUsers.add(mLikeUsers);
			            }
			        }
					// lstlikeUsers is null before the dialog is first built and again after
					// btnClose, so it is checked before use.
					if (lstlikeUsers!= null) {
						lstlikeUsers.onLoadMoreComplete();
					}
					SAHelper.hideProgreess();
					// The dialog is shown again after every page that returns rows;
					// showLikeListDialog reuses the same dialog.
					showLikeListDialog("Liked this post");
				
				}else{
					if (lstlikeUsers!= null) {
						lstlikeUsers.onLoadMoreComplete();
					}
					mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
					mLikeUserListAdapter.notifyDataSetChanged();
					SAHelper.hideProgreess();
					Toast.makeText(ActFeedComment.this, "No likes yet. Be the first!", Toast.LENGTH_LONG).show();
				}
			}else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this, "1");
			}
		}
	}
	/**
	 * Sends IsFollow for the loaded post. On success, the second field of the pipe-separated reply
	 * picks which menu item shows, and it is also passed to showError as the message.
	 */
	private class FollowUnfollowBulletinNotifications extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActFeedComment.this, "Loading", "Please Wait...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params)
		{
			// Reads mNewsFeed, so it relies on GetBulletinByID having filled it first.
			String mUrl = WebHelper.FollowUnfollowBulletinNotifications
			(ActFeedComment.this, mNewsFeed.getID(), User.USERID, IsFollow, "ActFeedComment|item_follow");
			return mUrl;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The body sits in a try block so that a reply without a second field is printed as a
			// stack trace instead of ending the app.
			try {
			if (result!= null)
			{
				if (result.split("\\|")[0].trim().equals("true"))
				{
					// Reply code 1521 shows the unfollow item and 1522 shows the follow item; any
					// other code leaves the menu as it is.
					if(result.split("\\|")[1].trim().equals("1521")){
						item_follow.setVisible(false);
						item_Unfollow.setVisible(true);

					}else if(result.split("\\|")[1].trim().equals("1522")){
						item_follow.setVisible(true);
						item_Unfollow.setVisible(false);

					}
					SAHelper.showError(ActFeedComment.this, result.split("\\|")[1]);
					SAHelper.hideProgreess();
				}else
				{
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this, result.split("\\|")[1]);
				}
			}else{
				SAHelper.hideProgreess();
				SAHelper.showError(ActFeedComment.this,"1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Hidden again after the try block, so the dialog closes on every path, including after an
		// exception.
		SAHelper.hideProgreess();
	}}
	
	/**
	 * A new draft keeps the post id and resets UploadType to text, so the next PostComment is
	 * treated as a text comment.
	 */
	private void resetCurrentCommentObj()
	{
		mCurrentComment = new NewsFeedComment();
		mCurrentComment.setId(NewsFeedID);
		UploadType = SAHelper.NewsFD_Attach_Text;
	}
	
	/**
	 * Builds the like dialog the first time it is needed. Later calls only retitle it, rebind the
	 * adapter to alLikeUsers and show it.
	 */
	protected void showLikeListDialog(String Title)
	{
		if (dlglikeUserList==null) 
		{
			dlglikeUserList= new Dialog(this);
			dlglikeUserList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog is not cancelable with the back key, so only ivClose and btnClose dismiss
			// it.
			dlglikeUserList.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popup_like_user_list, null);
			ivClose = (ImageView) view.findViewById(R.id.ivClose);
			lblTitle=(TextView) view.findViewById(R.id.title);
			btnClose = (Button) view.findViewById(R.id.btnClose);
			lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
			// Load-more in the dialog runs the same like task without resetting its index, so the
			// next page is appended.
			lstlikeUsers.setAdapter(mLikeUserListAdapter);
			dlglikeUserList.setContentView(view);
			dlglikeUserList.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			//For Next Users List
			lstlikeUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
				@Override
				public void onLoadMore() 
				{
					if (SAHelper.isConnectingToInternet(ActFeedComment.this)) {
						new GetApplaudUsersByBulletinID().execute();
						
					} else{
						Toast.makeText(ActFeedComment.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				}
			});

			ivClose.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					dlglikeUserList.cancel();
				}
			});
		}
		lblTitle.setText(Title);
		// Looked up again on each call because btnClose sets lstlikeUsers to null, and the like
		// task's onLoadMoreComplete guard depends on it.
		lstlikeUsers = (LoadMoreListView) view.findViewById(R.id.lstlikeUsers);
		mLikeUserListAdapter.setAlLikeUsers(alLikeUsers);
		mLikeUserListAdapter.notifyDataSetChanged();
		// The close button listener is set on every call; ivClose only cancels the dialog, while
		// btnClose also clears lstlikeUsers.
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlglikeUserList.cancel();
				lstlikeUsers=null;
			}
		});
		dlglikeUserList.show();
	}
}

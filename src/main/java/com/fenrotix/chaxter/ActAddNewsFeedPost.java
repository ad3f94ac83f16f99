/*
 * Lets the user compose a new feed post or edit an existing one, with optional text, image, video,
 * sticker or meme attachments, friend tags, an interest tag and a public or private setting. An
 * edit either arrives as a Gson-serialized NewsFeed in the "newsfeed" extra and is shown at once
 * through setData, or arrives as a "newsfeedid" that GetBulletinDetailByID fetches before it calls
 * setData. Picker screens report back through onActivityResult, which updates the shared fields
 * mCurrentNewsFeed, UploadType and CurrentFilePath and rebuilds the preview inside loContainer.
 * postNewsFeed validates these fields and starts one of three AsyncTasks:
 * UploadBulletinAttachments sends a local file, AddEditBulletinPost sends fields only, and
 * GetImageURL first looks up a preview image for a link in the text and then chains into
 * AddEditBulletinPost. Any successful send sets RESULT_OK and finishes the activity.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.Meme;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Single screen for writing and editing a post. Everything the send tasks read is kept in the
 * activity fields below, so the order in which pickers return decides what gets posted.
 */
public class ActAddNewsFeedPost extends Activity {

	/**
	 * lblMeme is not looked up in the layout; the meme branches of onActivityResult create it and
	 * add it over the preview image.
	 */
	private TextView lblTag, lblMeme;
	ImageView ivCamera, ivOnlineGallery, ivFriend, ivInterest;
	private RelativeLayout loContainer;
	private EditText txtMessage;
	private Button btnPost;
	private ImageView ivBack, ivUser, ivdisplayInterest;
	private RadioGroup grpPublicPrivate;
	private NewsFeed mCurrentNewsFeed;
	/**
	 * tempTagFriendXml keeps the friend-tag XML so that the friend picker can preselect existing
	 * tags. CurrentFilePath is the attachment path that UploadBulletinAttachments sends; the
	 * sticker branch sets it to a remote URL instead of a local path.
	 */
	private String tempTagFriendXml, CurrentFilePath;
	/**
	 * Starts at Java's default 0 and holds one of the SAHelper.NewsFD_Attach_* values once a
	 * picker result or an image-load callback in setData assigns it; postNewsFeed switches on it.
	 */
	private int UploadType;
	/**
	 * True while editing a post whose video is already on the server, so that postNewsFeed resends
	 * only the text fields through AddEditBulletinPost instead of uploading the file again.
	 * Picking a new video and a successful send both reset it to false.
	 */
	private boolean isVideoEditOnlyText;
	private RadioButton radioPublic, radioPrivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_news_feed);
		lblTag = (TextView) findViewById(R.id.lblTag);
		ivCamera = (ImageView) findViewById(R.id.ivCamera);
		ivOnlineGallery = (ImageView) findViewById(R.id.ivOnlineGallery);
		ivFriend = (ImageView) findViewById(R.id.ivFriend);
		ivInterest = (ImageView) findViewById(R.id.ivInterest);
		loContainer = (RelativeLayout) findViewById(R.id.loContainer);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		// Created before the extras are read so that click handlers and result branches have a
		// model to write into on a brand-new post. The JSON branch below replaces it.
		mCurrentNewsFeed = new NewsFeed();
		btnPost = (Button) findViewById(R.id.btnPost);
		ivUser = (ImageView) findViewById(R.id.ivUser);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		grpPublicPrivate = (RadioGroup) findViewById(R.id.grpPublicPrivate);
		// Avatar URL is built as UserImageURL plus the current user's image name plus ".png".
		ImageLoader.getInstance().displayImage(
				WebHelper.UserImageURL + User.getInstance().getUserImage()
						+ ".png", ivUser);
		ivOnlineGallery = (ImageView) findViewById(R.id.ivOnlineGallery);
		ivdisplayInterest = (ImageView) findViewById(R.id.ivdisplayInterest);
		radioPublic = (RadioButton) findViewById(R.id.radioPublic);
		radioPrivate = (RadioButton) findViewById(R.id.radioPrivate);

		// No extras means a blank new post. If both extras are present, the JSON copy wins and no
		// network fetch happens.
		if (getIntent().getExtras() != null) {
			String strNewsFeed = getIntent().getExtras().getString("newsfeed",
					null);
			String newsfeedid = getIntent().getExtras().getString("newsfeedid",
					null);
			if (strNewsFeed != null) {
				mCurrentNewsFeed = new Gson().fromJson(strNewsFeed,
						NewsFeed.class);
				// Seeds the friend-tag XML so that opening the friend picker on an edited post
				// shows its existing tags.
				tempTagFriendXml = mCurrentNewsFeed.getFriendXml();
				setData();
			} else {
				// The ID must be set before the task starts because its doInBackground reads it
				// from the model.
				mCurrentNewsFeed.setID(newsfeedid);
				if (SAHelper.isConnectingToInternet(this)) {
					new GetBulletinDetailByID().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		}
		ivCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and above, only checks whether storage write is already granted; when
				// it is not, a toast is shown and no permission request is made here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
						SAHelper.showAttachmentPopup(ActAddNewsFeedPost.this);
					} else {
						Toast.makeText(ActAddNewsFeedPost.this,
								"This feature will be available on your handset pretty soon.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					SAHelper.showAttachmentPopup(ActAddNewsFeedPost.this);
				}
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postNewsFeed();
			}
		});
		ivOnlineGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActAddNewsFeedPost.this,
						ActSticker.class);
				// The chosen sticker comes back in the FROM_STICKER branch of onActivityResult,
				// which forwards it to ActMeme under request code 152.
				startActivityForResult(intent, SAHelper.FROM_STICKER);
			}
		});
		ivFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActAddNewsFeedPost.this,
						ActTag.class);
				intent.putExtra("isForFriend", true);
				// Passes the current friend-tag XML so that the picker can mark already-tagged
				// friends. The result is handled in the FROM_TAG_FRIEND branch.
				if (mCurrentNewsFeed != null) {
					intent.putExtra("friendXml", tempTagFriendXml);
				}
				intent.putExtra("", true);
				startActivityForResult(intent, SAHelper.FROM_TAG_FRIEND);
			}
		});
		ivInterest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActAddNewsFeedPost.this,
						ActTag.class);
				intent.putExtra("isForInterest", true);
				// The interest picker's reply is handled in the FROM_TAG_INTEREST branch, which
				// reads the "xml" and "interest" extras.
				startActivityForResult(intent, SAHelper.FROM_TAG_INTEREST);
			}
		});
	}

	/**
	 * checkCallingOrSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so this
	 * is true only when the permission is already held.
	 */
	private boolean checkPermission(String Permission) {
		int res = 0;
		res = this.checkCallingOrSelfPermission(Permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Copies mCurrentNewsFeed into the views. For an upload type code it starts an asynchronous
	 * image load; only when that load completes are UploadType and, except for video,
	 * CurrentFilePath set and the local copies written. Until then UploadType keeps its earlier
	 * value. A failed or cancelled load leaves the preview empty and those fields unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void setData() {
		if (mCurrentNewsFeed != null) {
			loContainer.removeAllViews();
			// An empty friend-name string hides the tag label entirely rather than showing an
			// empty line.
			if (mCurrentNewsFeed.getFriendNames().isEmpty()) {
				lblTag.setVisibility(View.GONE);
			} else {
				lblTag.setText(mCurrentNewsFeed.getFriendNames());
				lblTag.setVisibility(View.VISIBLE);
			}
			txtMessage.setText(mCurrentNewsFeed.getMessage());
			// The interest XML is reduced to the bare ID by stripping its wrapper tags; for
			// example "<ist><id>12</id></ist>" becomes "12", and the icon is loaded from
			// UserInterestURL + "12.png".
			if (!mCurrentNewsFeed.getInterestXml().equals("")) {
				String interestid = mCurrentNewsFeed.getInterestXml()
						.replace("<ist><id>", "")
						.replace("</id></ist>", "");
				ivdisplayInterest.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						WebHelper.UserInterestURL + interestid + ".png",
						ivdisplayInterest);
			} else {
				// An empty interest string is replaced with null on the model, and that null is
				// what the send tasks later read.
				mCurrentNewsFeed.setInterestXml(null);
			}
			// The radio buttons belong to grpPublicPrivate, and postNewsFeed reads the public or
			// private choice back from that group, not from this flag.
			if (mCurrentNewsFeed.isPublic()) {
				radioPublic.setChecked(true);
			} else {
				radioPrivate.setChecked(true);
			}
			if (!mCurrentNewsFeed.getUploadtype().equals("")) {
				// Codes come from the server's Uploadtype column as numeric strings. Codes 7, 2,
				// 3, 4 and 5 draw a preview; any other number draws nothing, and a non-numeric
				// string makes parseInt throw NumberFormatException.
				switch (Integer.parseInt(mCurrentNewsFeed.getUploadtype())) {
				case 7: // Image as an attachment
					final ImageView ivImage = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ mCurrentNewsFeed.getFilename(), ivImage,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The server copy is saved to IMAGE_PATH_CROPPER so that a
									// re-post can upload it as a local file. A version decoded at
									// a 300 by 300 request is saved as the thumbnail and shown.
									UploadType = SAHelper.NewsFD_Attach_Image;
									SAHelper.writeBitmap(
											SAHelper.IMAGE_PATH_CROPPER,
											loadedImage);
									CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
									Bitmap bmp = SAHelper
											.decodeSampledBitmapFromFile(
													SAHelper.IMAGE_PATH_CROPPER,
													300, 300);
									SAHelper.writeBitmap(
											SAHelper.IMAGE_Thumbnale, bmp);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams.setMargins(5, 5, 5, 5);
									ivImage.setLayoutParams(layoutParams);
									ivImage.setImageBitmap(bmp);
									loContainer.addView(ivImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					break;
				// For video, only text edits are resent by default. The preview is the server
				// image with the same base name, so "clip.mp4" is loaded as "clip.png".
				// CurrentFilePath is not set in this case.
				case 2: // Video
					isVideoEditOnlyText = true;
					final ImageView ivImageVideo = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ mCurrentNewsFeed.getFilename().replace(
											".mp4", ".png"), ivImageVideo,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									UploadType = SAHelper.NewsFD_Attach_Video;
									SAHelper.writeBitmap(
											SAHelper.IMAGE_PATH_CROPPER,
											loadedImage);
									Bitmap bmp = SAHelper
											.decodeSampledBitmapFromFile(
													SAHelper.IMAGE_PATH_CROPPER,
													300, 300);
									SAHelper.writeBitmap(
											SAHelper.IMAGE_Thumbnale, bmp);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											300, 300);
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									ivImageVideo.setAdjustViewBounds(true);
									ivImageVideo.setLayoutParams(layoutParams);
									ivImageVideo.setImageBitmap(bmp);
									loContainer.addView(ivImageVideo);
									final ImageView ivPlay = new ImageView(
											ActAddNewsFeedPost.this);
									// The play icon is sized to half the thumbnail and centred
									// both ways. For example, a 300 by 200 thumbnail gives a 150
									// by 100 icon over its middle.
									layoutParams = new RelativeLayout.LayoutParams(
											(int) (bmp.getWidth() * 0.5),
											(int) (bmp.getHeight() * 0.5));
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams
											.addRule(RelativeLayout.CENTER_VERTICAL);
									ivPlay.setLayoutParams(layoutParams);
									ivPlay.setImageBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.play));
									// Tapping the icon opens the remote .mp4 with ACTION_VIEW and
									// the "video/mp4" type, so any installed player that handles
									// that type can stream it.
									ivPlay.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											intent.setDataAndType(
													Uri.parse(WebHelper.NewsFeedWebURL
															+ mCurrentNewsFeed
																	.getFilename()),
													"video/mp4");
											startActivity(intent);
										}
									});
									loContainer.addView(ivPlay);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					break;
				// Same handling as code 7: the file is treated as a plain image attachment.
				case 3:
					final ImageView ivImageSticker = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ mCurrentNewsFeed.getFilename(),
							ivImageSticker, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									UploadType = SAHelper.NewsFD_Attach_Image;
									SAHelper.writeBitmap(
											SAHelper.IMAGE_PATH_CROPPER,
											loadedImage);
									CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
									Bitmap bmp = SAHelper
											.decodeSampledBitmapFromFile(
													SAHelper.IMAGE_PATH_CROPPER,
													300, 300);
									SAHelper.writeBitmap(
											SAHelper.IMAGE_Thumbnale, bmp);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams.setMargins(5, 5, 5, 5);
									ivImageSticker.setLayoutParams(layoutParams);
									ivImageSticker.setImageBitmap(bmp);
									loContainer.addView(ivImageSticker);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					break;
				// Code 4 restores the post as a sticker without meme text; postNewsFeed then
				// resends it through AddEditBulletinPost without a file upload.
				case 4:
					final ImageView ivImageMeme = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ mCurrentNewsFeed.getFilename(),
							ivImageMeme, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									UploadType = SAHelper.NewsFD_Attach_Sticker;
									SAHelper.writeBitmap(
											SAHelper.IMAGE_PATH_CROPPER,
											loadedImage);
									CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
									loadedImage = SAHelper
											.decodeSampledBitmapFromFile(
													SAHelper.IMAGE_PATH_CROPPER,
													300, 300);
									SAHelper.writeBitmap(
											SAHelper.IMAGE_Thumbnale,
											loadedImage);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams.setMargins(5, 5, 5, 5);
									ivImageMeme.setLayoutParams(layoutParams);
									ivImageMeme.setImageBitmap(loadedImage);
									loContainer.addView(ivImageMeme);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					break;
				// Code 5 restores a sticker with meme text. GetBulletinDetailByID has already
				// unwrapped the Meme JSON, so the message shown here is the plain caption.
				case 5:
					txtMessage.setText(mCurrentNewsFeed.getMessage());
					final ImageView ivImageURL = new ImageView(this);
					ImageLoader.getInstance().displayImage(
							WebHelper.NewsFeedWebURL
									+ mCurrentNewsFeed.getFilename(),
							ivImageURL, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									UploadType = SAHelper.NewsFD_Attach_Meme_Sticker;
									SAHelper.writeBitmap(
											SAHelper.IMAGE_PATH_CROPPER,
											loadedImage);
									CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
									loadedImage = SAHelper
											.decodeSampledBitmapFromFile(
													SAHelper.IMAGE_PATH_CROPPER,
													300, 300);
									SAHelper.writeBitmap(
											SAHelper.IMAGE_Thumbnale,
											loadedImage);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									layoutParams.setMargins(5, 5, 5, 5);
									ivImageURL.setLayoutParams(layoutParams);
									ivImageURL.setImageBitmap(loadedImage);
									loContainer.addView(ivImageURL);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Each request code is tested in its own if statement. Friend and interest tags only update
	 * the model, while media results replace the preview and UploadType. Gallery, camera and
	 * sticker picks are first routed through ActMeme, whose reply arrives later as code 151 or
	 * 152.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The "xml" extra is stored both in tempTagFriendXml and on the model, so reopening the
		// picker and sending both see it. A missing "stringTag" hides the label.
		if (requestCode == SAHelper.FROM_TAG_FRIEND
				&& resultCode == RESULT_OK && data != null) {
			tempTagFriendXml = data.getExtras().getString("xml");
			if (data.getExtras().getString("stringTag", null) != null) {
				lblTag.setText(data.getExtras().getString("stringTag"));
				lblTag.setVisibility(View.VISIBLE);
			} else
				lblTag.setVisibility(View.GONE);
			mCurrentNewsFeed.setFriendXml(tempTagFriendXml);
		}
		// The interest icon is updated only when an Interest JSON is returned, but the XML is
		// stored either way, so clearing the selection can set it to null or empty.
		if (requestCode == SAHelper.FROM_TAG_INTEREST
				&& resultCode == RESULT_OK && data != null) {
			String tagInterestXml = data.getExtras().getString("xml");
			String interestJson = data.getExtras().getString("interest", "");
			if (!interestJson.equals("")) {
				Interest selectedInterest = new Gson().fromJson(interestJson,
						Interest.class);
				ivdisplayInterest.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						WebHelper.UserInterestURL + selectedInterest.getID()
								+ ".png", ivdisplayInterest);
			}
			mCurrentNewsFeed.setInterestXml(tagInterestXml);
		}
		// The gallery Uri is resolved to a file path before ActMeme gets it. "isEdit" is added
		// only when the model already has an ID, which means the post is being edited.
		if (requestCode == SAHelper.FROM_GALLERY && resultCode == RESULT_OK
				&& data != null) {
			Uri fileuri = data.getData();
			CurrentFilePath = SAHelper.getRealPathFromURI(this, fileuri);
			Intent intent = new Intent(this, ActMeme.class);
			intent.putExtra("path", CurrentFilePath);
			if (mCurrentNewsFeed.getID() != null)
				intent.putExtra("isEdit", true);
			startActivityForResult(intent, 151);
		}
		// The camera result carries no data; the captured photo is read from IMAGE_PATH_CROPPER.
		if (requestCode == SAHelper.FROM_CAMERA && resultCode == RESULT_OK) {
			CurrentFilePath = SAHelper.IMAGE_PATH_CROPPER;
			Intent intent = new Intent(this, ActMeme.class);
			intent.putExtra("path", CurrentFilePath);
			startActivityForResult(intent, 151);
		}
		if (requestCode == SAHelper.FROM_STICKER && resultCode == RESULT_OK) {
			String stickerID = data.getExtras().getString(
					SAHelper.KEY_StickerID, "");
			mCurrentNewsFeed.setStickerID(stickerID);
			// The sticker is passed to ActMeme as a remote URL built from its ID plus ".png", and
			// KEY_isStickerID tells ActMeme that the path is a sticker and not a local file.
			CurrentFilePath = WebHelper.StickerURL + stickerID + ".png";
			Intent intent = new Intent(this, ActMeme.class);
			intent.putExtra("path", CurrentFilePath);
			intent.putExtra(SAHelper.KEY_isStickerID, true);
			startActivityForResult(intent, 152);
		}
		// A new video clears the text-only edit flag, so postNewsFeed will upload the file. The
		// model's filename is set to the local path, which satisfies the non-null check in
		// postNewsFeed.
		if (requestCode == SAHelper.FROM_CAMERA_VIDEO
				&& resultCode == RESULT_OK) {
			isVideoEditOnlyText = false;
			loContainer.removeAllViews();
			UploadType = SAHelper.NewsFD_Attach_Video;
			CurrentFilePath = SAHelper.VIDEO_PATH;
			mCurrentNewsFeed.setFilename(CurrentFilePath);
			// getVideoFrame may return null. In that case no preview is drawn, but UploadType and
			// the path are still set, so the video can be posted.
			Bitmap bmp = SAHelper.getVideoFrame(CurrentFilePath);
			if (bmp != null) {
				SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, bmp);
				bmp = SAHelper.decodeSampledBitmapFromFile(
						SAHelper.IMAGE_PATH_CROPPER, 300, 300);
				ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.setMargins(5, 5, 5, 5);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
				ImageView ivPlay = new ImageView(this);
				// The play icon reuses the thumbnail's LayoutParams object, so both views are
				// centred at the same place; the 40-pixel padding shrinks the icon inside that
				// space.
				layoutParams.setMargins(5, 5, 5, 5);
				ivPlay.setLayoutParams(layoutParams);
				ivPlay.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.play));
				ivPlay.setPadding(40, 40, 40, 40);
				loContainer.addView(ivPlay);
			}
		}
		// Same as the camera-video branch, except that the clip's path is resolved from the
		// returned Uri.
		if (requestCode == SAHelper.FROM_GALLERY_VIDEO
				&& resultCode == RESULT_OK) {
			isVideoEditOnlyText = false;
			loContainer.removeAllViews();
			Uri fileuri = data.getData();
			UploadType = SAHelper.NewsFD_Attach_Video;
			CurrentFilePath = SAHelper.getRealPathFromURI(this, fileuri);
			mCurrentNewsFeed.setFilename(CurrentFilePath);
			Bitmap bmp = SAHelper.getVideoFrame(CurrentFilePath);
			if (bmp != null) {
				SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, bmp);
				bmp = SAHelper.decodeSampledBitmapFromFile(
						SAHelper.IMAGE_PATH_CROPPER, 300, 300);
				ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.setMargins(5, 5, 5, 5);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
				ImageView ivPlay = new ImageView(this);
				layoutParams.setMargins(5, 5, 5, 5);
				ivPlay.setLayoutParams(layoutParams);
				ivPlay.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.play));
				ivPlay.setPadding(40, 40, 40, 40);
				loContainer.addView(ivPlay);
			}
		}
		// ActMeme returns the edited image path in "result", its own choice of upload type
		// (NewsFD_Attach_Text when the extra is missing) and whether the caption sits at the top.
		if (requestCode == 151 && resultCode == RESULT_OK && data != null) { // Meme
			loContainer.removeAllViews();
			CurrentFilePath = data.getExtras().getString("result");
			UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);
			mCurrentNewsFeed.setTopMemePosition(data.getExtras().getBoolean(
					SAHelper.KEY_MemeLocation, false));
			Bitmap bmp;
			int ImageViewidth = 300;
			// A plain image is written to the thumbnail file and then decoded again at a 300 by
			// 300 request, so the preview never uses the full-size bitmap.
			if (UploadType == SAHelper.NewsFD_Attach_Image) {
				mCurrentNewsFeed.setFilename(CurrentFilePath);
				bmp = BitmapFactory.decodeFile(CurrentFilePath);
				SAHelper.writeBitmap(SAHelper.IMAGE_Thumbnale, bmp);
				bmp = SAHelper
						.decodeSampledBitmapFromFile(SAHelper.IMAGE_Thumbnale,
								ImageViewidth, ImageViewidth);
				ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.setMargins(5, 5, 5, 5);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
			}
			// The caption is a TextView as wide as the preview bitmap, pinned to the container's
			// top or bottom edge according to the meme position flag.
			if (UploadType == SAHelper.NewsFD_Attach_Meme_Photo) { // Meme with text
				mCurrentNewsFeed.setFilename(CurrentFilePath);
				bmp = BitmapFactory.decodeFile(CurrentFilePath);
				SAHelper.writeBitmap(SAHelper.IMAGE_Thumbnale, bmp);
				bmp = SAHelper
						.decodeSampledBitmapFromFile(SAHelper.IMAGE_Thumbnale,
								ImageViewidth, ImageViewidth);
				ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
				lblMeme = new TextView(this);
				layoutParams = new RelativeLayout.LayoutParams(
						bmp.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (mCurrentNewsFeed.isTopMemePosition())
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							R.id.loContainer);
				else
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							R.id.loContainer);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lblMeme.setLayoutParams(layoutParams);
				lblMeme.setTextAppearance(this, R.style.MemeText);
				lblMeme.setGravity(Gravity.CENTER_HORIZONTAL);
				String memeText = data.getExtras().getString(
						SAHelper.KEY_MemeMessage, "");
				// The caption is stored in the model's Meme object; postNewsFeed later serializes
				// that object into the message.
				mCurrentNewsFeed.getmMeme().setMemeText(memeText);
				// Font size is the bitmap width divided by the caption length. For example, width
				// 300 and a 20-character caption give 15. If the result is more than 10% of the
				// width, 10% of the height is used instead: "hi" on a 300 by 200 bitmap gives 150,
				// which is over 30, so the size becomes 20.
				int fontsize = (bmp.getWidth() / memeText.length());
				if (fontsize > bmp.getWidth() * 0.1)
					fontsize = (int) (bmp.getHeight() * 0.1);
				lblMeme.setTextSize(fontsize);
				lblMeme.setBackgroundResource(R.color.memeBackground);
				lblMeme.setSingleLine();
				lblMeme.setText(memeText);
				lblMeme.setPadding(10, 0, 10, 5);
				loContainer.addView(lblMeme);
			}
		}
		// For stickers the model's filename is the sticker's server-relative path, made by
		// removing WebURL plus "/" from the full sticker URL, so that the server can reuse its own
		// file without an upload.
		if (requestCode == 152 && resultCode == RESULT_OK && data != null) { // STICKER
			loContainer.removeAllViews();
			CurrentFilePath = data.getExtras().getString("result");
			UploadType = data.getExtras().getInt(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Text);
			mCurrentNewsFeed.setTopMemePosition(data.getExtras().getBoolean(
					SAHelper.KEY_MemeLocation, false));
			Bitmap bmp;
			int ImageViewidth = 300;
			if (UploadType == SAHelper.NewsFD_Attach_Sticker) { // Sticker without meme
				// The first argument to replaceAll is read as a regular expression, so any regex
				// metacharacters in WebURL take part in the match.
				mCurrentNewsFeed.setFilename(((WebHelper.StickerURL + mCurrentNewsFeed.getStickerID() + ".png")
						.replaceAll(WebHelper.WebURL + "/", "")));
				BitmapFactory.decodeFile(CurrentFilePath);
				// The preview is read from IMAGE_PATH_CROPPER, not from the path returned in
				// "result".
				bmp = SAHelper
						.decodeSampledBitmapFromFile(
								SAHelper.IMAGE_PATH_CROPPER, ImageViewidth,
								ImageViewidth);
				final ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.setMargins(5, 5, 5, 5);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
			}
			// A sticker with a caption shows the returned image plus a caption overlay built the
			// same way as the photo meme above.
			if (UploadType == SAHelper.NewsFD_Attach_Meme_Sticker) { // Sticker with meme
				mCurrentNewsFeed.setFilename((WebHelper.StickerURL + mCurrentNewsFeed.getStickerID() + ".png")
						.replaceAll(WebHelper.WebURL + "/", ""));
				bmp = BitmapFactory.decodeFile(CurrentFilePath);
				SAHelper.writeBitmap(SAHelper.IMAGE_Thumbnale, bmp);
				bmp = SAHelper
						.decodeSampledBitmapFromFile(SAHelper.IMAGE_Thumbnale,
								ImageViewidth, ImageViewidth);
				ImageView ivImage = new ImageView(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				ivImage.setLayoutParams(layoutParams);
				ivImage.setImageBitmap(bmp);
				loContainer.addView(ivImage);
				lblMeme = new TextView(this);
				layoutParams = new RelativeLayout.LayoutParams(
						bmp.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (mCurrentNewsFeed.isTopMemePosition())
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lblMeme.setLayoutParams(layoutParams);
				lblMeme.setTextAppearance(this, R.style.MemeText);
				lblMeme.setGravity(Gravity.CENTER_HORIZONTAL);
				String memeText = data.getExtras().getString(
						SAHelper.KEY_MemeMessage, "");
				mCurrentNewsFeed.getmMeme().setMemeText(memeText);
				// Here the font size is width divided by caption length, capped at 30. For
				// example, a 300-pixel bitmap with "LOL" gives 100, which is capped to 30.
				int fontsize = (bmp.getWidth() / memeText.length());
				if (fontsize > 30)
					fontsize = 30;
				lblMeme.setTextSize(fontsize);
				lblMeme.setBackgroundResource(R.color.memeBackground);
				lblMeme.setSingleLine();
				lblMeme.setText(memeText);
				lblMeme.setPadding(10, 0, 10, 5);
				loContainer.addView(lblMeme);// Add to view
			}
		}
	}

	/**
	 * Validates the draft, copies the message and the public or private choice onto the model, and
	 * picks a send task according to UploadType. All send paths check connectivity first and show
	 * a toast instead of sending when offline.
	 */
	@SuppressWarnings("deprecation")
	public void postNewsFeed() {
		boolean isValid = true;
		// A text-only post must have a non-blank message. Other types are rejected only when the
		// model has no filename.
		if (UploadType == SAHelper.NewsFD_Attach_Text) {
			if (txtMessage.getText().toString().trim().length() == 0) {
				isValid = false;
				Toast.makeText(this,
						"Please enter a message or upload an attachment.",
						Toast.LENGTH_LONG).show();
			} else {
				mCurrentNewsFeed.setMessage(txtMessage.getText().toString()
						.trim());
				String input = txtMessage.getText().toString().trim();
				mCurrentNewsFeed.setFilename("");
				// Patterns.WEB_URL finds the first link-like substring. If there is one, it
				// becomes the filename and GetImageURL takes over; the early return skips the rest
				// of this method, because that task starts the send itself.
				Matcher m = Patterns.WEB_URL.matcher(input);
				if (grpPublicPrivate.getCheckedRadioButtonId() == R.id.radioPublic) {
					mCurrentNewsFeed.setPublic(true);
				} else {
					mCurrentNewsFeed.setPublic(false);
				}
				if (m.find()) {
					String url = m.group(0);
					mCurrentNewsFeed.setFilename(url);
					// call google search to get the Image from url
					new GetImageURL().execute();
					Log.i("test", m.group(0));
					return;
				}
			}
		} else {
			if (mCurrentNewsFeed.getFilename() == null)
				isValid = false;
		}
		// A blank message is sent as a single space, so attachment-only posts never carry an empty
		// message.
		mCurrentNewsFeed
				.setMessage(txtMessage.getText().toString().trim().length() == 0 ? " "
						: txtMessage.getText().toString().trim());
		if (grpPublicPrivate.getCheckedRadioButtonId() == R.id.radioPublic) {
			mCurrentNewsFeed.setPublic(true);
		} else {
			mCurrentNewsFeed.setPublic(false);
		}
		if (isValid) {
			// Text and sticker posts, and text-only video edits, use AddEditBulletinPost because
			// no file needs uploading. New images, videos and photo memes use
			// UploadBulletinAttachments. An UploadType that matches no case sends nothing.
			switch (UploadType) {
			case SAHelper.NewsFD_Attach_Text:// normal post
				if (SAHelper.isConnectingToInternet(this)) {
					isVideoEditOnlyText = false;
					new AddEditBulletinPost().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			// Editing text on an existing video goes through AddEditBulletinPost; a newly picked
			// video is uploaded from CurrentFilePath.
			case SAHelper.NewsFD_Attach_Video:
				if (SAHelper.isConnectingToInternet(this)) {
					mCurrentNewsFeed.setUploadtype("Video");
					if (isVideoEditOnlyText)
						new AddEditBulletinPost().execute();
					else
						new UploadBulletinAttachments().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			case SAHelper.NewsFD_Attach_Image:
				if (SAHelper.isConnectingToInternet(this)) {
					mCurrentNewsFeed.setUploadtype("Image");
					new UploadBulletinAttachments().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			case SAHelper.NewsFD_Attach_Sticker:
				mCurrentNewsFeed.setUploadtype("Sticker");
				if (SAHelper.isConnectingToInternet(this)) {
					isVideoEditOnlyText = false;
					new AddEditBulletinPost().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			// For memes the message field carries the Gson JSON of the Meme object, which holds
			// both the caption and the typed message; GetBulletinDetailByID unwraps the same form
			// for code "5".
			case SAHelper.NewsFD_Attach_Meme_Photo: // Meme
				mCurrentNewsFeed.setUploadtype("Meme");
				if (SAHelper.isConnectingToInternet(this)) {
					String message = txtMessage.getText().toString().trim();
					mCurrentNewsFeed.getmMeme().setMessage(message);
					String json = new Gson().toJson(mCurrentNewsFeed.getmMeme());
					mCurrentNewsFeed.setMessage(json);
					new UploadBulletinAttachments().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			case SAHelper.NewsFD_Attach_Meme_Sticker:
				mCurrentNewsFeed.setUploadtype("Meme");
				if (SAHelper.isConnectingToInternet(this)) {
					String message = txtMessage.getText().toString().trim();
					mCurrentNewsFeed.getmMeme().setMessage(message);
					String json = new Gson().toJson(mCurrentNewsFeed.getmMeme());
					mCurrentNewsFeed.setMessage(json);
					isVideoEditOnlyText = false;
					new AddEditBulletinPost().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.error_plz_check_internet),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Sends the model's fields without a file. The reply is expected as fields separated by "|": a
	 * first field of "true" closes the screen with RESULT_OK, and otherwise the second field is
	 * shown as the error. For example, "false|Invalid" shows "Invalid".
	 */
	private class AddEditBulletinPost extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAddNewsFeedPost.this,
					"Loading", "Please Wait..."); // show progress
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The last argument is a context label passed to WebHelper along with the request.
			String result = WebHelper.AddEditBulletinPost(
					ActAddNewsFeedPost.this, mCurrentNewsFeed.getID(), // ID
					User.USERID, // UserID
					mCurrentNewsFeed.getMessage(), // Message
					mCurrentNewsFeed.getFilename(), // Filename
					mCurrentNewsFeed.getUploadtype(), // Uploadtype
					mCurrentNewsFeed.isPublic(), // IsPublic
					mCurrentNewsFeed.getInterestXml(), // InterestXml
					mCurrentNewsFeed.getFriendXml(), // FriendXml
					mCurrentNewsFeed.isTopMemePosition(), // memePosition
					isVideoEditOnlyText,// isVideoEditOnlyText
					"ActAddNewsFeedPost|btnPost"); // exception
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// A reply with no "|" after a non-"true" first field makes split(...)[1]
					// throw; the progress dialog is already hidden, and the catch block only
					// prints the stack trace.
					if (result.split("\\|")[0].trim().equals("true")) {
						SAHelper.hideProgreess(); // hide progress
						isVideoEditOnlyText = false;
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						SAHelper.hideProgreess(); // hide progress
						SAHelper.showError(ActAddNewsFeedPost.this, result
								.split("\\|")[1]);
					}
				} else {// Server's problem
					SAHelper.hideProgreess(); // hide progress
					SAHelper.showError(ActAddNewsFeedPost.this, "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one post by its ID through a SOAP call. The returned object is walked as property 0,
	 * then 1, then 0, to reach the row list, and each row's named columns are copied into
	 * mCurrentNewsFeed with defaults for missing values.
	 */
	private class GetBulletinDetailByID extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAddNewsFeedPost.this,
					"Loading", "Please wait..."); // show progress
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = WebHelper.GetBulletinDetailByID(
					mCurrentNewsFeed.getID(), // NewsFeedID
					"ActAddNewsFeedPost"); // Exception
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// A null first property means no post was found, and the user gets a toast instead
				// of a preview.
				SoapObject obj = (SoapObject) result.getProperty(0);
				if (obj != null) {
					obj = (SoapObject) obj.getProperty(1);
					obj = (SoapObject) obj.getProperty(0);
					// setData runs once per row, so when several rows come back the last one is
					// what stays on screen.
					for (int i = 0; i < obj.getPropertyCount(); i++) {
						SoapObject table = (SoapObject) obj.getProperty(i);
						Log.i("" + i, table.toString());
						if (table instanceof SoapObject) {
							// ID
							mCurrentNewsFeed.setID(table.getPropertySafelyAsString("ID",
									""));
							// User ID
							mCurrentNewsFeed.setUserID(table.getPropertySafelyAsString("UserID",
									""));
							// Upload type
							mCurrentNewsFeed.setUploadtype(table.getPropertySafelyAsString("Uploadtype",
									""));
							// Message
							if (mCurrentNewsFeed.getUploadtype().equals("5")) {
								// For upload type "5" the Message column holds Meme JSON: the
								// whole object is kept for re-posting, and only its inner message
								// goes into the text box.
								String str = table.getPropertySafelyAsString("Message", "");
								mCurrentNewsFeed.setmMeme(new Gson()
										.fromJson(str, Meme.class));
								mCurrentNewsFeed.setMessage(mCurrentNewsFeed
										.getmMeme().getMessage());
							} else
								mCurrentNewsFeed.setMessage(table.getPropertySafelyAsString("Message",
										""));
							// Interests
							mCurrentNewsFeed.setInterestXml(table.getPropertySafelyAsString("Interests",
									""));
							// Friends
							mCurrentNewsFeed.setFriendXml(table.getPropertySafelyAsString("Friends",
									""));
							// Filename
							mCurrentNewsFeed.setFilename(table.getPropertySafelyAsString("Filename",
									""));
							// Friendnames
							mCurrentNewsFeed.setFriendNames(table.getPropertySafelyAsString(
									"FriendNames", ""));
							// Applauds
							mCurrentNewsFeed.setApplauds(table.getPropertySafelyAsString("Applauds",
									""));
							// Count columns default to "0", while flag columns compare strings:
							// IsApplaudsByMe is true only for "1", and IsPublic only for "true".
							mCurrentNewsFeed.setTotalApplauds(table.getPropertySafelyAsString(
									"TotalApplauds", "0"));
							// Createdby
							mCurrentNewsFeed.setCreatedby(table.getPropertySafelyAsString("Createdby",
									""));
							// CreatedDatetime
							mCurrentNewsFeed.setCreatedDateTime(table.getPropertySafelyAsString(
									"CreatedDateTime", ""));
							// Fullname
							mCurrentNewsFeed.setFullname(table.getPropertySafelyAsString("Fullname",
									""));
							// TimeStampForBulletin
							mCurrentNewsFeed.setTimeStampForBulletin(table.getPropertySafelyAsString(
									"TimeStampForBulletin", ""));
							// Total Comments
							mCurrentNewsFeed.setTotalComments(table.getPropertySafelyAsString(
									"TotalComments", "0"));
							// Is requested user applauded this post
							mCurrentNewsFeed.setApplaudsByMe((table.getPropertySafelyAsString(
									"IsApplaudsByMe", "0").equals("1") ? true : false));
							// ImageID
							mCurrentNewsFeed.setImageID(table.getPropertySafelyAsString("imageid",
									""));
							// Is this Post is public
							mCurrentNewsFeed.setPublic(table.getPropertySafelyAsString("IsPublic",
									"").equals("true"));
							// set data
							setData();
						}
					}
				} else {
					Toast.makeText(ActAddNewsFeedPost.this,
							"No News Feed Available", Toast.LENGTH_LONG)
							.show();
				}
			} else { // Server's problem
				SAHelper.showError(ActAddNewsFeedPost.this, "1");
			}
			// The progress dialog is hidden on every path, including the not-found and
			// server-error paths.
			SAHelper.hideProgreess(); // hide progress
			super.onPostExecute(result);
		}
	}

	/**
	 * @method GetImageURL: To get Image URL.
	 */
	private class GetImageURL extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAddNewsFeedPost.this,
					"Loading", "Please Wait..."); // show progress
			super.onPreExecute();
		}

		/**
		 * Queries the search service at WebHelper.SearchURL with the detected link, URL-encoded as
		 * UTF-8, as the query text and asks for a JSON reply. It returns null on a non-200 status
		 * or any exception, and otherwise returns the whole body.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String jsonString = null;
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(
						WebHelper.SearchURL + "?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="
								+ URLEncoder.encode(mCurrentNewsFeed.getFilename(), "UTF-8")
								+ "&alt=json");
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					// Lines are appended without their newline characters, which makes no
					// difference to JSON parsing.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					content.close();
				} else {
					Log.d("JSON", "Failed to download file");
					return jsonString;
				}
			} catch (Exception e) {
				Log.d("readJSONFeed", e.getLocalizedMessage());
				return jsonString;
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections on the success, failure and exception paths alike.
				client.getConnectionManager().shutdown();
			}
			jsonString = builder.toString();
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// The image URL is taken from items[0].pagemap.cse_image[0].src. Any missing
					// key or empty array throws, which sends the code to the catch block with an
					// empty filename.
					obj = obj.getJSONArray("items").getJSONObject(0);
					obj = obj.getJSONObject("pagemap");
					JSONArray array = obj.getJSONArray("cse_image");
					obj = array.getJSONObject(0);
					String url = obj.getString("src");
					mCurrentNewsFeed.setFilename(url);
					SAHelper.hideProgreess();
					// call post newsfeed
					mCurrentNewsFeed.setFilename(url);
					isVideoEditOnlyText = false;
				} catch (Exception e) {
					mCurrentNewsFeed.setFilename("");
					e.printStackTrace();
					SAHelper.hideProgreess();
				}
				// The post is sent after any parsed reply, even if no image was found, in which
				// case the filename is "". A failed lookup posts it the same way.
				new AddEditBulletinPost().execute();
			} else {
				// With no reply at all, the post is still sent, with an empty filename, so a
				// failed lookup never blocks the text post.
				SAHelper.hideProgreess(); // hide progress
				mCurrentNewsFeed.setFilename("");
				new AddEditBulletinPost().execute();
			}
		}
	}

	/**
	 * Uploads the file at CurrentFilePath together with the post fields and the IMAGE_PATH_CROPPER
	 * file. The reply is unwrapped to a "|"-separated string: "true" in the first field closes the
	 * screen with RESULT_OK, and on failure the third field is shown.
	 */
	private class UploadBulletinAttachments extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActAddNewsFeedPost.this,
					"Loading", "Please Wait..."); // show progress
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// CurrentFilePath is sent both as a path string and as a File, and the file at
			// IMAGE_PATH_CROPPER is attached as a second File.
			String result = WebHelper.UploadBulletinAttachments(
					ActAddNewsFeedPost.this, mCurrentNewsFeed.getID(),
					User.USERID,
					mCurrentNewsFeed.getMessage(),
					CurrentFilePath,
					mCurrentNewsFeed.getUploadtype(),
					mCurrentNewsFeed.isPublic(), mCurrentNewsFeed
							.getInterestXml(), mCurrentNewsFeed.getFriendXml(),
					new File(CurrentFilePath),
					mCurrentNewsFeed.isTopMemePosition(),
					"ActAddNewsFeedPost|btnPost",
					new File(SAHelper.IMAGE_PATH_CROPPER));
			if (result == null)
				return null;
			// Removes the XML declaration and the string wrapper element from the reply. For
			// example, a wrapped reply "<?xml ...?><string ...>true|45</string>" becomes
			// "true|45".
			final String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			result = result.replace(temp, "");
			final String string = "<string xmlns=\"http://tempuri.org/\">";
			result = result.replace(string, "");
			result = result.replace("</string>", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.split("\\|")[0].trim().equals("true")) {
						SAHelper.hideProgreess(); // hide progress
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						SAHelper.hideProgreess(); // hide progress
						// Unlike AddEditBulletinPost, which shows the second field, this task
						// shows the third field as the error; a reply with fewer fields throws and
						// is caught after the dialog has been hidden.
						SAHelper.showError(ActAddNewsFeedPost.this, result
								.split("\\|")[2]);
					}
				} else {// Server's problem
					SAHelper.hideProgreess(); // hide progress
					SAHelper.showError(ActAddNewsFeedPost.this, "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

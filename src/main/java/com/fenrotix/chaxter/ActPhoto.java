/*
 * Shows a user's photos in a swipeable pager and lets the owner add photos, remove one or make one
 * the profile picture, sending each change to a web service. Photo paths live in alPhotos, which
 * the pager adapter also holds. Loads and uploads replace or extend that list, then reattach the
 * adapter so the pager redraws. CurrentIndex follows the selected page and picks the photo that
 * the remove and profile actions send. Adding runs as a chain: the picker popup, then
 * onActivityResult sends gallery or camera results to a crop screen under request code 151, and
 * the crop result starts the upload task.
 */
package com.fenrotix.chaxter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.chaxter.adapter.PhotoPagerAdapter;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ActPhoto extends Activity
{
	private ViewPager photoPager;
	private Button btnAddPhotos, btnRemove, btnMakeProfilePic;
	private PhotoPagerAdapter mPhotoPagerAdapter;
	private ArrayList<String> alPhotos;
	/**
	 * Position of the page last selected; it stays 0 until the user swipes and goes back to 0
	 * after a removal.
	 */
	private int CurrentIndex;
	private ImageView ivBack;
	/**
	 * Path of the image being added: first the picked or camera file, then the cropped file
	 * returned by the crop screen, which UploadPhoto reads.
	 */
	private String CurrentImagePath = "";
	/**
	 * Empty when no user ID extra is given, and the load task then fetches the signed-in user's
	 * photos instead.
	 */
	private String FriendUserID;
	/**
	 * Defaults to 0 when absent. Type 1 hides every editing button, and types 1 and 2 make back
	 * simply finish instead of restarting MainTab.
	 */
	private int UserType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		photoPager = (ViewPager) findViewById(R.id.photoPager);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		btnAddPhotos = (Button) findViewById(R.id.btnAddPhotos);
		btnRemove = (Button) findViewById(R.id.btnRemove);
		btnMakeProfilePic = (Button) findViewById(R.id.btnMakeProfilePic);
		alPhotos = new ArrayList<String>();
		// The adapter is handed the same list object, so entries cleared or added here are seen by
		// both until a load replaces alPhotos.
		mPhotoPagerAdapter = new PhotoPagerAdapter(ActPhoto.this, alPhotos);

		photoPager.setAdapter(mPhotoPagerAdapter);
		FriendUserID = "";
		UserType = 0;
		if (getIntent().getExtras() != null)
		{
			FriendUserID = getIntent().getExtras().getString(SAHelper.KEYUSERID, "");
			UserType = getIntent().getExtras().getInt(SAHelper.KEYUSERTYPE, 0);
			getIntent().getExtras().clear();

		}
		// Type 1 is a read-only view: with the three editing buttons gone, only browsing and back
		// remain.
		if (UserType == 1)
		{
			btnAddPhotos.setVisibility(View.GONE);
			btnMakeProfilePic.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
		}
		ivBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (UserType == 1 || UserType == 2)
				{
					finish();
				} else
				{
					onBack();
				}
			}
		});
		btnAddPhotos.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// From Android 6.0 the storage permission is checked at runtime, and without it
				// only a toast appears. Earlier versions grant it at install, so the popup opens
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						SAHelper.showPicPopup(ActPhoto.this);
					}
					else
					{
						Toast.makeText(ActPhoto.this,"This feature will be available on your handset pretty soon.",Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					SAHelper.showPicPopup(ActPhoto.this);
				}
			}
		});
		btnRemove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Guards the dialog, whose confirm step calls get(CurrentIndex) on the list and
				// would fail on an empty one.
				if (alPhotos.size() > 0)
				{
					showConfirmationDialogRemove();
				} else
				{
					Toast.makeText(ActPhoto.this, "No photo available. Please add photo. ",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		btnMakeProfilePic.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (alPhotos.size() > 0)
				{
					showConfirmationDialogProfile();
				} else
				{
					Toast.makeText(ActPhoto.this, "No photo available. Please add photo. ",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the visible page's index so the confirmation dialogs act on the photo
				// being shown.
				CurrentIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/**
	 * Returns true only when checkCallingOrSelfPermission reports the permission as granted.
	 */
	private boolean checkPermission(String Permission){
		int res = this.checkCallingOrSelfPermission(Permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onBackPressed()
	{
		if (UserType == 1 || UserType == 2)
		{
			finish();
		} else
		{
			onBack();
		}
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		// Loads photos only while the list is empty, so coming back from the picker or crop screen
		// with photos shown does not refetch and replace the list.
		if (SAHelper.isConnectingToInternet(this))
		{
			if (alPhotos.size() <= 0)
			{
				new GetAllUserPhotos().execute();
			}
		} else
		{
			Toast.makeText(ActPhoto.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	/**
	 * Restarts MainTab as the root of a fresh task, since CLEAR_TASK with NEW_TASK removes the
	 * existing activities. It passes the viewed user ID, the user type and tab 0, then finishes
	 * this screen.
	 */
	private void onBack()
	{
		Intent i = new Intent(this, MainTab.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra(SAHelper.KEYUSERID, FriendUserID);
		i.putExtra(SAHelper.KEYUSERTYPE, UserType);
		i.putExtra("currenttab", 0);
		startActivity(i);
		finish();

	}

	private class GetAllUserPhotos extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActPhoto.this, "Loading...", "Please Wait...");
			// Empties the shared list before the fetch, so a failed load leaves no stale entries
			// behind.
			alPhotos.clear();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String result = "";
			// An empty FriendUserID means the signed-in user's own photos.
			if (FriendUserID.isEmpty())
				result = WebHelper.GetAllUserPhotos(User.USERID, "ActPhoto");
			else
				result = WebHelper.GetAllUserPhotos(FriendUserID, "ActPhoto");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				if (result != null)
				{
					// The expected reply is status and paths separated by a pipe, for example
					// "true|p1.jpg,p2.jpg", which gives a two-item list. A "true" with no second
					// field leaves temp null and shows "No photo available".
					if (result.split("\\|")[0].equals("true"))
					{
						String temp = null;
						try
						{
							temp = result.split("\\|")[1];
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						if (temp != null)
						{
							SAHelper.hideProgreess();
							String[] images = temp.split("\\,");
							// Arrays.asList returns a fixed-size list, so it is copied into an
							// ArrayList; the add and remove calls later would otherwise throw
							// UnsupportedOperationException.
							alPhotos = new ArrayList<String>(Arrays.asList(images));
							mPhotoPagerAdapter.setAlPhotos(alPhotos);
							// Reattaching the adapter makes the pager rebuild its pages from the
							// new list.
							photoPager.setAdapter(mPhotoPagerAdapter);
							mPhotoPagerAdapter.notifyDataSetChanged();
						} else
						{
							SAHelper.hideProgreess();
							Toast.makeText(ActPhoto.this, "No photo available",
									Toast.LENGTH_LONG).show();
						}
					} else
					{
						SAHelper.hideProgreess();
						Toast.makeText(ActPhoto.this, "No photo available",
								Toast.LENGTH_LONG).show();
					}
				} else
				{
					SAHelper.hideProgreess();
					// A null reply from the service is reported through showError with the code
					// "1", as in the other tasks.
					SAHelper.showError(ActPhoto.this, "1");
				}
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Shared by both confirmation dialogs; the remove and profile tasks cancel it once their reply
	 * is handled.
	 */
	Dialog dlgDeleteConf;

	/**
	 * Builds a full-width dialog with no title from alert_confirm. Confirming sends the path of
	 * the photo now shown to RemoveUserPhoto, and the dialog stays open under the progress
	 * indicator until the reply arrives.
	 */
	protected void showConfirmationDialogRemove()
	{
		dlgDeleteConf = new Dialog(ActPhoto.this);
		LayoutInflater li = (LayoutInflater) ActPhoto.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.alert_confirm, null);
		TextView lblMessage = (TextView) v.findViewById(R.id.lblMessage);
		lblMessage.setText("Do you want to remove this photo?");
		Button btnDelete = (Button) v.findViewById(R.id.btnDelete);
		btnDelete.setText("Remove");
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlgDeleteConf.dismiss();
			}
		});
		btnDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SAHelper.isConnectingToInternet(ActPhoto.this))
				{
					// CurrentIndex is read at confirm time, so the path sent is that of the page
					// visible when Remove is tapped.
					String PhotoPath = mPhotoPagerAdapter.getAlPhotos().get(CurrentIndex);
					if (SAHelper.isConnectingToInternet(ActPhoto.this))
						new RemoveUserPhoto().execute(PhotoPath);
					else
					{
						Toast.makeText(ActPhoto.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(ActPhoto.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
		dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgDeleteConf.setContentView(v);
		dlgDeleteConf.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlgDeleteConf.show();
	}

	/**
	 * Uses the same layout as the removal dialog, with a blue message and a "Set" button;
	 * confirming runs MakePhotoAsProfilePicture for the photo shown.
	 */
	protected void showConfirmationDialogProfile()
	{
		dlgDeleteConf = new Dialog(ActPhoto.this);
		LayoutInflater li = (LayoutInflater) ActPhoto.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.alert_confirm, null);
		TextView lblMessage = (TextView) v.findViewById(R.id.lblMessage);
		lblMessage.setText("Are you sure want to set profile photo?");
		lblMessage.setTextColor(getResources().getColor(R.color.blue_background));
		Button btnDelete = (Button) v.findViewById(R.id.btnDelete);
		btnDelete.setText("Set");
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlgDeleteConf.dismiss();
			}
		});
		btnDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SAHelper.isConnectingToInternet(ActPhoto.this))
				{
					String PhotoPath = mPhotoPagerAdapter.getAlPhotos().get(CurrentIndex);
					if (SAHelper.isConnectingToInternet(ActPhoto.this))
						new MakePhotoAsProfilePicture().execute(PhotoPath);
					else
					{
						Toast.makeText(ActPhoto.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(ActPhoto.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
			}
		});
		dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgDeleteConf.setContentView(v);
		dlgDeleteConf.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlgDeleteConf.show();
	}

	private class RemoveUserPhoto extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActPhoto.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Only the photo path is sent, along with a tag string naming this screen and button.
			String result = WebHelper.RemoveUserPhoto(params[0], "ActPhoto|btnDelete");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// Field 0 carries the status and field 1 the message, which showError displays on
				// success and on failure alike.
				if (result.split("\\|")[0].equals("true"))
				{
					// Removes the same index whose path was sent to the server. CurrentIndex then
					// returns to 0 to match the first page, which the pager shows after
					// setAdapter.
					mPhotoPagerAdapter.getAlPhotos().remove(CurrentIndex);
					CurrentIndex = 0;
					if (mPhotoPagerAdapter.getAlPhotos().size()<=0)
					{
						Toast.makeText(ActPhoto.this, "No photo available",
								Toast.LENGTH_LONG).show();
					}
					photoPager.setAdapter(mPhotoPagerAdapter);
					mPhotoPagerAdapter.notifyDataSetChanged();
					SAHelper.hideProgreess();
					dlgDeleteConf.cancel();
					SAHelper.showError(ActPhoto.this, result.split("\\|")[1]);
				} else
				{
					SAHelper.hideProgreess();
					dlgDeleteConf.cancel();
					SAHelper.showError(ActPhoto.this, result.split("\\|")[1]);
				}
			} else
			{
				SAHelper.hideProgreess();
				dlgDeleteConf.cancel();
				SAHelper.showError(ActPhoto.this, "1");
			}
		}
	}

	private class MakePhotoAsProfilePicture extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActPhoto.this, "Loading...", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Sends the signed-in user's ID together with the chosen photo path.
			String result = WebHelper.MakePhotoAsProfilePicture(User.USERID, params[0], "ActPhoto|btnDelete");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.split("\\|")[0].equals("true"))
				{
					// On success, field 3 holds the new profile image, stored on the User
					// singleton; "true|m|x|img.jpg" sets img.jpg. No message is shown in this
					// case.
					User.getInstance().setUserImage(result.split("\\|")[3]);
					SAHelper.hideProgreess();
					dlgDeleteConf.cancel();
				} else
				{
					SAHelper.hideProgreess();
					dlgDeleteConf.cancel();
					SAHelper.showError(ActPhoto.this, result.split("\\|")[1]);
				}
			} else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActPhoto.this, "1");
			}
		}
	}

	/**
	 * A gallery pick returns a content URI, which is turned into a file path, while camera output
	 * is expected at IMAGE_PATH_CROPPER. Both go to ActCrop under code 151, whose "result" extra
	 * is the cropped path; a non-empty path starts UploadPhoto.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SAHelper.FROM_GALLERY && resultCode == Activity.RESULT_OK && data != null)
		{
			Uri fileuri = data.getData();
			CurrentImagePath = SAHelper.getRealPathFromURI(ActPhoto.this, fileuri);
			Intent i = new Intent(ActPhoto.this, ActCrop.class);
			i.putExtra("path", CurrentImagePath);
			startActivityForResult(i, 151);
		}
		if (requestCode == SAHelper.FROM_CAMERA && resultCode == Activity.RESULT_OK)
		{
			CurrentImagePath = SAHelper.IMAGE_PATH_CROPPER;
			Intent i = new Intent(ActPhoto.this, ActCrop.class);
			i.putExtra("path", CurrentImagePath);
			startActivityForResult(i, 151);
		}
		if (requestCode == 151 && resultCode == Activity.RESULT_OK && data != null)
		{
			CurrentImagePath = data.getExtras().getString("result");
			if (!CurrentImagePath.equals("")) {
				new UploadPhoto().execute();
			}
		}
	}

	private class UploadPhoto extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			SAHelper.showProgreess(ActPhoto.this, "Uploading", "Please Wait");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Uploads the cropped file for the signed-in user, with the flags passed through
			// unchanged; a null reply skips the envelope stripping.
			String result = WebHelper.uploadUserPhoto(new File(CurrentImagePath), User.USERID, true, "ActPhoto|btnAddPhotos", false, false);
			if (result == null)
				return null;
			// Strip the XML envelope around the service's plain-text reply
			String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			result = result.replace(temp, "");
			temp = "<string xmlns=\"http://tempuri.org/\">";
			result = result.replace(temp, "");
			result = result.replace("</string>", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				// Trimmed because the envelope stripping can leave whitespace around the status.
				// On success, field 3 is the stored path, so "true|a|b|new.jpg" appends new.jpg;
				// on failure, field 2 becomes the error message.
				if (result.split("\\|")[0].trim().equals("true"))
				{
					alPhotos.add(result.split("\\|")[3]);
					mPhotoPagerAdapter.setAlPhotos(alPhotos);
					photoPager.setAdapter(mPhotoPagerAdapter);
					mPhotoPagerAdapter.notifyDataSetChanged();
					// The temporary file at IMAGE_PATH_CROPPER is deleted only after a successful
					// upload.
					File file = new File(SAHelper.IMAGE_PATH_CROPPER);
					if (file.exists())
					{
						file.delete();
					}
					SAHelper.hideProgreess();
				} else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(ActPhoto.this, result.split("\\|")[2]);
				}
			} else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActPhoto.this, "1");
			}
			// Runs after either outcome and moves to the last page, which after a success is the
			// photo just added.
			photoPager.setCurrentItem(alPhotos.size() - 1);
			mPhotoPagerAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}

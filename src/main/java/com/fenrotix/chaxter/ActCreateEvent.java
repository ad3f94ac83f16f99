/*
 * Runs a form for creating a new event, or for editing one passed in as JSON under the "event"
 * extra, and posts it to the server. Date and time pickers, the interest picker (request 201),
 * gallery or camera with cropping (151) and a location chooser (205) all write into the shared
 * mCurrentEvent, CurrentImagePath and the text fields. On post, isValid copies the text fields
 * into the event, setParameter adds the radio groups, interests, age range and a default image,
 * and UploadEventPhoto then sends the event and image file in the background. The reply decides
 * whether to return the event to the caller, ask for a location or show an error.
 */
package com.fenrotix.chaxter;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrotix.chaxter.adapter.UserInterestAdapter;
import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.HorizontalListView;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActCreateEvent extends FragmentActivity{
	
	private ImageView ivBack,ivDatePicker,ivFromTime,ivUptoTime,ivEventPic;
	private TextView lblTitle;
	/**
	 * txtDate holds MM-dd-yyyy from DatePickerFragment; the two time fields hold "hh:mm AM/PM"
	 * from TimePickerFragment.updateTime, and isValid and isTimeValid parse those exact formats.
	 */
	private EditText txtDate,txtFromTime,txtUptoTime,txtEventName,txtEventDesc,txtEventAddress;
	
	private RadioButton radioMale,radioFemale,radioBoth,radioPublic,radioPrivate;
	private RadioGroup grpGender,grpType;
    /**
     * Limited to 18..100 in onCreate; the selected ends become the event's age strings in
     * setParameter.
     */
    private RangeSeekBar<Integer> age_range;

	private Button btnSelectInterest,btnPost;
	private HorizontalListView lstUserInterest;
    /**
     * The event being built. It is replaced by the parsed event in edit mode and then filled by
     * isValid, setParameter, the public radio listener and the location result.
     */
    private Event mCurrentEvent;
    /**
     * Path of the image file to upload. Empty means no picture yet, and setParameter then writes a
     * default one; the image loader, camera, gallery and crop results all overwrite it.
     */
    private String CurrentImagePath;
    /**
     * Selected interests; isValid rejects a post while this list is empty.
     */
    private ArrayList<Interest> alInterests;
    private UserInterestAdapter mUserInterestAdapter;
    private String SelectedinterestJson;
    
    /**
     * Preferences file "Event"; here it holds only the "donotshow" flag read after a successful
     * post.
     */
    private SharedPreferences mSetting;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_event);
		mCurrentEvent = new Event();
		// Empty path marks "no image chosen" for setParameter.
		CurrentImagePath = "";
		
		alInterests = new ArrayList<Interest>();
		
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivDatePicker = (ImageView) findViewById(R.id.ivDatePicker);
		txtFromTime = (EditText) findViewById(R.id.txtFromTime);
		txtUptoTime = (EditText) findViewById(R.id.txtUptoTime);
		
		txtDate = (EditText) findViewById(R.id.txtDate);
		ivFromTime = (ImageView) findViewById(R.id.ivFromTime);
		ivUptoTime = (ImageView) findViewById(R.id.ivUptoTime);
		
		age_range = (RangeSeekBar<Integer>) findViewById(R.id.age_range);
		age_range.setRangeValues(18, 100);
		btnSelectInterest = (Button) findViewById(R.id.btnSelectInterest);
		lstUserInterest = (HorizontalListView) findViewById(R.id.lstUserInterest);
		ivEventPic = (ImageView) findViewById(R.id.ivEventPic);
		
		grpGender = (RadioGroup) findViewById(R.id.grpGender);
		grpType = (RadioGroup) findViewById(R.id.grpType);
        btnPost = (Button) findViewById(R.id.btnPost);
        txtEventName = (EditText) findViewById(R.id.txtEventName);
        txtEventDesc = (EditText) findViewById(R.id.txtEventDesc);
        txtEventAddress = (EditText) findViewById(R.id.txtEventAddress);
        
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        radioBoth = (RadioButton) findViewById(R.id.radioBoth);
        radioPublic = (RadioButton) findViewById(R.id.radioPublic);
        radioPrivate = (RadioButton) findViewById(R.id.radioPrivate);
        
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        
        mSetting = getSharedPreferences("Event", MODE_PRIVATE);
        
        //===================================================
        //-------------Check if event object is passed to edit
        //===================================================
        if (getIntent().getExtras() != null) {
        	// Defaulting to "" makes a missing key behave like create mode.
        	String strEvent = getIntent().getExtras().getString("event","");
        	if(!strEvent.equals("")){
        		Gson gson = new Gson();
        		mCurrentEvent = gson.fromJson(strEvent, Event.class);
        		// An image ID without ".png" gets the suffix appended to the URL, e.g. ID "abc"
        		// loads UserEventURL + "abc.png"; otherwise the ID is used as-is.
        		if(mCurrentEvent.getEventImageID().lastIndexOf(".png")==-1) {
        		
	        		ImageLoader.getInstance().displayImage(WebHelper.UserEventURL+mCurrentEvent.getEventImageID()+".png", ivEventPic, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Saving the downloaded picture to the cropper path lets an update
							// without a new photo upload the existing image instead of the
							// default.
							SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, loadedImage);
							CurrentImagePath=SAHelper.IMAGE_PATH_CROPPER;
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
        		}else{
        			
        			ImageLoader.getInstance().displayImage(WebHelper.UserEventURL+mCurrentEvent.getEventImageID(), ivEventPic, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, loadedImage);
							CurrentImagePath=SAHelper.IMAGE_PATH_CROPPER;
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
        			
        			
        		}
        		
        		lblTitle.setText("Update Event");
        		
        		// Name and description are stored URI-encoded (isValid encodes them), so they are
        		// decoded for display; the address is stored plain.
        		txtEventName.setText(Uri.decode(mCurrentEvent.getName()));
        		txtEventDesc.setText(Uri.decode(mCurrentEvent.getDescription()));
        		txtEventAddress.setText(mCurrentEvent.getLocation());
        		txtDate.setText(mCurrentEvent.getEventStart());
        		txtFromTime.setText(mCurrentEvent.getEventTime());
        		// Flag "1" means the event has no end time, so the end field stays blank.
        		txtUptoTime.setText(mCurrentEvent.getIsTwentyFourHourDifference().equals("1")?
        				"":mCurrentEvent.getEventEndTime());
				age_range.setSelectedMaxValue(Integer.parseInt(mCurrentEvent.getAgeUpto()));
        		age_range.setSelectedMinValue(Integer.parseInt(mCurrentEvent.getAgeFrom()));
        		
        		// Gender codes read here: "0" female, "1" male, "2" both; any other value leaves
        		// the group as the layout set it.
        		if(mCurrentEvent.getAllowedGender().equals("0")){
        			radioFemale.setChecked(true);
        		}
        		else if(mCurrentEvent.getAllowedGender().equals("1")){
        			radioMale.setChecked(true);
        		}
        		else if(mCurrentEvent.getAllowedGender().equals("2")){
        			radioBoth.setChecked(true);
        		}
        		
        		// Type "1" is public; every other value selects private.
        		if(mCurrentEvent.getEventType().equals("1")){
        			radioPublic.setChecked(true);
        		}
        		else {
        			radioPrivate.setChecked(true);
        		}
        		
        		alInterests = SAHelper.parseInterest(mCurrentEvent.getInterestsXML());
        		
        		if (alInterests.size()>0) {
					mUserInterestAdapter = new UserInterestAdapter(this, alInterests,false);
					lstUserInterest.setAdapter(mUserInterestAdapter);
					
					lstUserInterest.setVisibility(View.VISIBLE);
				}else{lstUserInterest.setVisibility(View.INVISIBLE);}
        		
        		btnPost.setText("Update Event");
        	}
        }
		
		ivFromTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A date is required first because isTimeValid parses the date together with both
				// times.
				if(!(txtDate.getText().toString().trim().length() ==0)){
					// Argument 1 makes the picker write the start time field.
					DialogFragment newFragment = new TimePickerFragment(1);
				    newFragment.show(getSupportFragmentManager(), "timePicker");
				}
				else Toast.makeText(ActCreateEvent.this, "Please select Date.", Toast.LENGTH_LONG).show();				
			}
		});
		
		ivUptoTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(txtDate.getText().toString().trim().length() ==0)){
					// Argument 2 makes the picker write the end time field.
					DialogFragment newFragment = new TimePickerFragment(2);
				    newFragment.show(getSupportFragmentManager(), "timePicker");
				}					
				else Toast.makeText(ActCreateEvent.this, "Please select Date.", Toast.LENGTH_LONG).show();				
			}
		});
		
		ivDatePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "datePicker");
				
			}
		});
				
		ivBack.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btnSelectInterest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent interestIntent = new Intent(ActCreateEvent.this, ActUpdateInterest.class);
				interestIntent.putExtra("isFromEvent", true);
				// Request code 201 is matched in onActivityResult to read back the chosen
				// interests as JSON.
				startActivityForResult(interestIntent, 201);
			}
		});
		
		ivEventPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The permission is only checked here, not requested; without it a toast is shown
				// instead of the picture popup.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Marshmallow and above need the storage permission
					
					if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						SAHelper.showPicPopup(ActCreateEvent.this);
					}else{
						Toast.makeText(ActCreateEvent.this, "This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();
					}
				}else{
					SAHelper.showPicPopup(ActCreateEvent.this);
				}
			}
		});
		
		btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isValid runs first because it copies the text fields into mCurrentEvent;
				// setParameter then fills the rest before the task reads the event on its
				// background thread.
				if(isValid()){
					if(SAHelper.isConnectingToInternet(ActCreateEvent.this)){
						setParameter();
						new UploadEventPhoto().execute();
					}
					else{
						Toast.makeText(ActCreateEvent.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();				
					}
				}
			}
		});

		// Keeps the type string ("1" public, "2" otherwise) and the public flag in step whenever
		// the public button is checked or unchecked.
		radioPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					mCurrentEvent.setEventType("1");
					mCurrentEvent.setPublic(true);
				}else{
					mCurrentEvent.setEventType("2");
					mCurrentEvent.setPublic(false);
				}
			}
		});

	}


	private boolean checkPermission(String Permission) {

		// Returns PERMISSION_GRANTED when this app itself holds the permission.
		int res = checkCallingOrSelfPermission(Permission);

		return (res == PackageManager.PERMISSION_GRANTED);

	}

	
	/**
	 * Copies the non-text controls into mCurrentEvent and makes sure an image file exists; it must
	 * run after isValid and before UploadEventPhoto.
	 */
	private void setParameter(){
		
		// With no picture chosen, the bundled noimage drawable is written to the cropper path so
		// the upload always has a file.
		if(CurrentImagePath.isEmpty()){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
			SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER, bm);
			CurrentImagePath=SAHelper.IMAGE_PATH_CROPPER;
		}
		
		// Gender codes written: male "1", female "0", both the empty string; with nothing checked
		// the previous value stays.
		switch (grpGender.getCheckedRadioButtonId()) {
		case R.id.radioMale: mCurrentEvent.setAllowedGender("1");break;
		case R.id.radioFemale: mCurrentEvent.setAllowedGender("0");break;
		case R.id.radioBoth: mCurrentEvent.setAllowedGender("");break;
		}
		
		// Only the public flag is set here; the type string comes from the radioPublic listener.
		switch (grpType.getCheckedRadioButtonId()) {
		case R.id.radioPublic: mCurrentEvent.setPublic(true);break;
		case R.id.radioPrivate: mCurrentEvent.setPublic(false);break;
		}
		
		
		mCurrentEvent.setInterestsXML(SAHelper.getinterestXml(alInterests));
		mCurrentEvent.setAgeFrom(String.valueOf(age_range.getSelectedMinValue()));
		mCurrentEvent.setAgeUpto(String.valueOf(age_range. getSelectedMaxValue()));
	}
	
	/**
	 * Checks every required field without stopping at the first failure, so each empty field gets
	 * its own error, and the last failing field keeps focus. As a side effect each valid value is
	 * copied into mCurrentEvent. The end time is optional; a missing interest only shows a toast.
	 * It returns false if any check failed.
	 */
	protected boolean isValid(){
		
		boolean isValid = true;
						
		if (txtEventName.getText().toString().trim().length()==0) {
			isValid = false;
			txtEventName.setError("Please enter name.");
			txtEventName.requestFocus();
		}else mCurrentEvent.setName(Uri.encode(txtEventName.getText().toString().trim()));
		
		if (txtEventDesc.getText().toString().trim().length()==0) {
			isValid = false;
			txtEventDesc.setError("Please enter description.");
			txtEventDesc.requestFocus();
		}else mCurrentEvent.setDescription(Uri.encode(txtEventDesc.getText().toString().trim()));
		
		if (txtEventAddress.getText().toString().trim().length()==0) {
			isValid = false;
			txtEventAddress.setError("Please enter address.");
			txtEventAddress.requestFocus();
		}else mCurrentEvent.setLocation(txtEventAddress.getText().toString().trim());
		
		if (txtDate.getText().toString().trim().length()==0) {
			isValid = false;
			txtDate.setError("Please select date.");
			txtDate.requestFocus();
		}else 
		{mCurrentEvent.setEventDate(txtDate.getText().toString().trim());
		mCurrentEvent.setEventEndDate(txtDate.getText().toString().trim());}
		
		if (txtFromTime.getText().toString().trim().length()==0) {
			isValid = false;
			txtFromTime.setError("Please select time.");
			txtFromTime.requestFocus();
		}else mCurrentEvent.setEventTime(txtFromTime.getText().toString().trim());
		
		if (txtUptoTime.getText().toString().trim().length()==0) {
			// end time is optional
		}else {
			
			// an event starting PM and ending AM ends on the next day
			if (txtFromTime.getText().toString().trim().lastIndexOf("PM") != -1 && txtUptoTime.getText().toString().trim().lastIndexOf("AM") != -1 && !txtDate.getText().toString().trim().isEmpty()) {
				
				// This pattern reads only the leading "hh:mm" of a value like "01:30 AM", because
				// parse stops once the pattern is matched. Adding 24 hours moves to the next
				// calendar day, e.g. day 12-31 with end 01:30 AM rolls to 01-01 of the following
				// year.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MM-dd-yyyy HH:mm");
				String strDate = txtDate.getText().toString().trim() + " " + txtUptoTime.getText().toString().trim();

				Date date;
				try {
					date = simpleDateFormat.parse(strDate);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int month = cal.get(Calendar.MONTH);
					cal.add(Calendar.HOUR_OF_DAY, 24);
					int hour2 = cal.get(Calendar.HOUR_OF_DAY);
					
					String date2 = mCurrentEvent.getEventEndDate();
					// Rebuilds MM-dd-yyyy by hand: Calendar.MONTH is zero-based, hence +1, and
					// month and day below 10 get a leading zero.
					mCurrentEvent.setEventEndDate((cal.get(Calendar.MONTH) + 1 < 10 ? "0"
							+ (cal.get(Calendar.MONTH) + 1)
							: (cal.get(Calendar.MONTH) + 1))
							+ "-"
							+ (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
									+ cal.get(Calendar.DAY_OF_MONTH)
									: cal.get(Calendar.DAY_OF_MONTH))
							+ "-" + cal.get(Calendar.YEAR));
				} catch (ParseException e) {
					// On a parse failure the end date stays equal to the start date.
					e.printStackTrace();
				}
			}
			
			// The end time is stored whether or not the end date was moved.
			mCurrentEvent.setEventEndTime(txtUptoTime.getText().toString().trim());}
		
		if (alInterests.size()<=0) {
			isValid = false;
			Toast.makeText(this, "Please tag at least one interest.", Toast.LENGTH_LONG).show();	
		}		
		
		return isValid;
	}

	
	/**
	 * Independent checks on the request code: 201 interests, gallery or camera then crop (151),
	 * 151 the cropped file, 205 the chosen location.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(RESULT_OK == resultCode&& requestCode==201 && data!=null){	
			// An empty result only hides the list; alInterests keeps its previous contents.
			SelectedinterestJson =data.getExtras().getString(SAHelper.KEY_Interest,"");
			if (!SelectedinterestJson.equals("")) {
				Type type = new TypeToken<ArrayList<Interest>>() {
				}.getType();
				alInterests = new Gson()
						.fromJson(SelectedinterestJson, type);
				
				mUserInterestAdapter =new UserInterestAdapter(this, alInterests,false);
				lstUserInterest.setAdapter(mUserInterestAdapter);
				mUserInterestAdapter.notifyDataSetChanged();
				
				lstUserInterest.setVisibility(View.VISIBLE);
			}else{lstUserInterest.setVisibility(View.GONE);}
		}
		
		if(requestCode==SAHelper.FROM_GALLERY && resultCode==RESULT_OK && data!=null){  
			    // The gallery URI is turned into a file path and passed to ActCrop; the crop
			    // result later replaces the path.
			    Uri fileuri=data.getData();   
			    CurrentImagePath = SAHelper.getRealPathFromURI(this,fileuri);
			    
				Intent intentCrop= new Intent(this,ActCrop.class);
				intentCrop.putExtra("path",CurrentImagePath);
				startActivityForResult(intentCrop,151);
		}
		
		if(requestCode==SAHelper.FROM_CAMERA && resultCode==RESULT_OK){
			// The camera result carries no data here; the photo is taken from the fixed cropper
			// path.
			CurrentImagePath=SAHelper.IMAGE_PATH_CROPPER;

			Intent intentCrop= new Intent(this,ActCrop.class);
			intentCrop.putExtra("path",CurrentImagePath);
			startActivityForResult(intentCrop,151);
		}
		
		if(requestCode==151 && resultCode==RESULT_OK && data!=null){
			// The "result" extra is the cropped file's path, which is then decoded for the
			// preview.
			CurrentImagePath=data.getExtras().getString("result");
			
			ivEventPic.setImageBitmap((BitmapFactory.decodeFile(CurrentImagePath)));
		}
		
		
		// The location arrives as "latitude|longitude"; split takes a regex, so the pipe is
		// escaped. Nothing is re-sent here; the stored coordinates go with the next post.
		if(RESULT_OK == resultCode && requestCode == 205){
			if(data!=null){	
				String strLocation =data.getExtras().getString("location","");
				mCurrentEvent.setLatitude(strLocation.split("\\|")[0]);
				mCurrentEvent.setLongitude(strLocation.split("\\|")[1]);

			}
		}
	}
	
	
	/**
	 * Kept as a field so the button listener can dismiss it.
	 */
	Dialog dlgConf;
	/**
	 * Shown after a successful post unless "donotshow" is stored. Okay closes the dialog and the
	 * activity; the second button is hidden.
	 */
	protected void showInfoDialog(){
		dlgConf = new Dialog(ActCreateEvent.this);
		LayoutInflater lif = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.alert_confirm_invite, null);
		TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
		lblMessage.setTextSize(15);
		lblMessage.setText("An event invitation has been sent to your email registered at "
				+ User.getInstance().getEmailAddress().trim()+". You can forward this invitation to your contacts. Please do not change the content layout to ensure proper functioning.");
		
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		btnYes.setText("Okay");
		
		Button btnNo = (Button) view.findViewById(R.id.btnNo);
		btnNo.setVisibility(View.GONE);
		
		final CheckBox chkDoNotShow = (CheckBox) view.findViewById(R.id.chkDoNotShow);
		chkDoNotShow.setText("Do not show me this popup next time.");
		chkDoNotShow.setVisibility(View.VISIBLE);
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgConf.dismiss();
				// Only a checked box is written, as true; an unchecked box leaves the preference
				// untouched.
				if (chkDoNotShow.isChecked()) {
					mSetting.edit().putBoolean("donotshow",
							chkDoNotShow.isChecked()).commit();
				}
				finish();
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// It must be requested before setContentView, or Android throws.
		dlgConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgConf.setContentView(view);
		// The width is set after setContentView so the dialog spans the screen.
		dlgConf.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dlgConf.show();
	}
	
	
	/**
	 * Shows progress, uploads the event and image off the UI thread, then acts on the reply on the
	 * UI thread.
	 */
	private class UploadEventPhoto extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			
			SAHelper.showProgreess(ActCreateEvent.this, "Please wait", "Loading...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String resultstr="";
			
			// A null reply is passed straight to onPostExecute, which shows error "1".
			resultstr = WebHelper.UploadEventPhoto(ActCreateEvent.this,mCurrentEvent,new File(CurrentImagePath),"ActCreateEvent|btnPost");
			if(resultstr==null)
				return null;
			// Strips the XML declaration and the string wrapper so only the pipe-separated payload
			// remains.
			String tempstr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			resultstr = resultstr.replace(tempstr, "");
			tempstr = "<string xmlns=\"http://tempuri.org/\">";
			resultstr = resultstr.replace(tempstr, "");
			resultstr = resultstr.replace("</string>", "");
			
			return resultstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result!=null){
				
				// The payload fields are split on "|". Field 0 equal to "true" marks success;
				// field 2 is then passed to showError, and when it is 1419 field 4 becomes the
				// image ID, e.g. "true|a|1419|b|pic7" gives image ID "pic7".
				if(result.split("\\|")[0].trim().equals("true")){
				
					SAHelper.hideProgreess();
					SAHelper.showError(ActCreateEvent.this, result.split("\\|")[2].trim());

					if(result.split("\\|")[2].trim().equals("1419")){
						Intent intent=new Intent();
						// The caller gets the interests serialized with their names; a filled end
						// time resets the 24-hour flag to "0".
						mCurrentEvent.setInterestsXML(SAHelper.getinterestXmlWithName(alInterests));
						mCurrentEvent.setEventImageID(result.split("\\|")[4].trim());
						if(txtUptoTime.getText().toString().trim().length()>0){
							mCurrentEvent.setIsTwentyFourHourDifference("0");
						}
						intent.putExtra("event", new Gson().toJson(mCurrentEvent, Event.class));
						// The result is set before showInfoDialog or finish ends the activity, so
						// the caller receives the event JSON.
						setResult(RESULT_OK, intent);
					}
					
					if(!mSetting.getBoolean("donotshow", false)){
						showInfoDialog();
					}else{
						finish();
					}
				}
				else if(result.split("\\|")[1].trim().equals("1503")){
					
					Intent intent = new Intent(ActCreateEvent.this, ActChooseLocation.class);
					String json = new Gson().toJson(mCurrentEvent, Event.class);
					if(mCurrentEvent.getLatitude()!=null){
						intent.putExtra("Latitude",mCurrentEvent.getLatitude());
						intent.putExtra("Longitude",mCurrentEvent.getLongitude());
					}
					startActivityForResult(intent, 205);
				}
				else {
					SAHelper.hideProgreess();
					SAHelper.showError(ActCreateEvent.this, result.split("\\|")[1].trim());
				}
			}else{
				SAHelper.hideProgreess();
				// A null reply is reported as error "1".
				SAHelper.showError(ActCreateEvent.this, "1");
			}
			// Runs on every branch, so the progress is also hidden when the location chooser
			// opens.
			SAHelper.hideProgreess();
		}
	}
	
	
	
	/**
	 * Time dialog that defaults to the current time, or to the time already in the target field,
	 * and writes "hh:mm AM/PM" into the activity's start or end field.
	 */
	public static class TimePickerFragment extends DialogFragment  implements TimePickerDialog.OnTimeSetListener{

		final Calendar c = Calendar.getInstance();
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int minute = c.get(Calendar.MINUTE);
	    int which;
	    /**
	     * The empty constructor is the one used when the picker is recreated, e.g. after a rotation.
	     */
	    public TimePickerFragment() {
		}
	    /**
	     * which is 1 for the start time field and 2 for the end time field. Any other value makes
	     * onTimeSet do nothing. It is kept in the arguments, so a recreated picker still has it.
	     */
	    public TimePickerFragment(int which) {
	    	this.which = which;
	    	Bundle args = new Bundle();
	    	args.putInt("which", which);
	    	setArguments(args);
		}
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Read back from the arguments so a recreated fragment still knows its target field.
	        which = getArguments().getInt("which");
	        ActCreateEvent a = (ActCreateEvent) getActivity();
	        String oldTime;
	        if(which == 1)
	        	oldTime = a.txtFromTime.getText().toString();
	        else
	        	oldTime = a.txtUptoTime.getText().toString();

	        // "HH:mm" reads the leading "hh:mm" of the stored text; a PM value adds 12 hours, e.g.
	        // "03:45 PM" gives hour 15.
	        if(!oldTime.isEmpty()){
				try{
		 	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
					
					Date date = simpleDateFormat.parse(oldTime);
					
					c.setTime(date);
					if(oldTime.lastIndexOf("PM") == -1)
		 	    		hour = c.get(Calendar.HOUR_OF_DAY);
					else{
						c.add(Calendar.HOUR_OF_DAY, 12);	
						hour = c.get(Calendar.HOUR_OF_DAY);
					}				
					
	 	    		minute = c.get(Calendar.MINUTE);
				}catch(Exception ex){}
			
	        }
	        
	        // The last argument false shows the picker in 12-hour mode.
	        TimePickerDialog dlg = new TimePickerDialog(getActivity(),R.style.DialogTheme,this, hour, minute,false);
	        return dlg;
	    }

	
		@Override
		public void onTimeSet(TimePicker view, int hourofday, int minute) {		
			ActCreateEvent a = (ActCreateEvent) getActivity();
			switch (which) {
			case 1:
				a.txtFromTime.setText(updateTime(hourofday,minute));
				// isTimeValid returns 2 when the end is not after the start; the field just set is
				// then cleared.
				if(a.isTimeValid()==2)
				{
					Toast.makeText(getActivity(), "Start time should be greater than end time", Toast.LENGTH_LONG).show();
					a.txtFromTime.setText("");
				}
				break;
			case 2:
				a.txtUptoTime.setText(updateTime(hourofday,minute));
				if(a.isTimeValid()==2)
				{
					Toast.makeText(getActivity(), "Start time should be greater than end time", Toast.LENGTH_LONG).show();
					a.txtUptoTime.setText("");
				}
				break;

			default:
				break;
			}
							
		}
		
        /**
         * Converts 24-hour values to zero-padded "hh:mm AM/PM": hour 0 becomes 12 AM, 12 stays PM,
         * 13..23 drop 12 and become PM. For example (15, 5) gives "03:05 PM" and (0, 30) gives
         * "12:30 AM".
         */
        private String updateTime(int hours, int mins) {
        	
            String timeSet = "";
            if (hours > 12) {
                hours -= 12;
                timeSet = "PM";
            } else if (hours == 0) {
                hours += 12;
                timeSet = "AM";
            } else if (hours == 12){
                timeSet = "PM";
            }else{
            	timeSet = "AM";
			}
            String minutes = "";
            if (mins < 10)
                minutes = "0" + mins;
            else
                minutes = String.valueOf(mins);
            
            String strHours = "";
            if (hours < 10)
            	strHours = "0" + hours;
            else
            	strHours = String.valueOf(hours);

            // Append in a StringBuilder
            String aTime = new StringBuilder().append(strHours).append(':')
                    .append(minutes).append(" ").append(timeSet).toString();
            
            return aTime;			
        }		
	}
	
	/**
	 * Returns 3 when either time is blank, 1 when the end is after the start, 2 when it is not,
	 * and 0 when parsing throws (e.g. no date). The pattern matches updateTime's output. A PM
	 * start with an AM end is treated as ending next day, which also updates mCurrentEvent's end
	 * date, e.g. 10:00 PM to 01:00 AM gives 1.
	 */
	private int isTimeValid(){
		
		int isTimevalid = 0;
		
		try{
			
			if(!(txtFromTime.getText().toString().trim().length()==0) && !(txtUptoTime.getText().toString().trim().length()==0)){
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm aa");
		        
				Calendar cal1 = Calendar.getInstance();
				Calendar cal2 = Calendar.getInstance();
				Date date1 = simpleDateFormat.parse(txtDate.getText().toString().trim() + " " + txtFromTime.getText().toString().trim());
				cal1.setTime(date1);
				
				Date date2 = simpleDateFormat.parse(txtDate.getText().toString().trim() + " " + txtUptoTime.getText().toString().trim());
				cal2.setTime(date2);
				if (txtFromTime.getText().toString().trim().lastIndexOf("PM") != -1 && txtUptoTime.getText().toString().trim().lastIndexOf("AM") != -1 && !txtDate.getText().toString().trim().isEmpty()) {
					
					String strDate = txtDate.getText().toString().trim() + " " + txtUptoTime.getText().toString().trim();

					Date date;
					try {
						date = simpleDateFormat.parse(strDate);
						cal2 = Calendar.getInstance();
						cal2.setTime(date);
						int hour = cal2.get(Calendar.HOUR_OF_DAY);
						int month = cal2.get(Calendar.MONTH);
						cal2.add(Calendar.HOUR_OF_DAY, 24);
						int hour2 = cal2.get(Calendar.HOUR_OF_DAY);
						
						String date5 = mCurrentEvent.getEventEndDate();
						mCurrentEvent.setEventEndDate((cal2.get(Calendar.MONTH) + 1 < 10 ? "0"
								+ (cal2.get(Calendar.MONTH) + 1)
								: (cal2.get(Calendar.MONTH) + 1))
								+ "-"
								+ (cal2.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
										+ cal2.get(Calendar.DAY_OF_MONTH)
										: cal2.get(Calendar.DAY_OF_MONTH))
								+ "-" + cal2.get(Calendar.YEAR));
						
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				cal2.get(Calendar.HOUR_OF_DAY);
				// Equal times count as not after, so they give 2.
				isTimevalid = !cal2.after(cal1)?2:1;
			}else isTimevalid = 3;
			
		}catch(Exception ex){ex.getStackTrace();}
		
		return isTimevalid;
	}
	
	/**
	 * Date dialog that starts at the date already entered, or today, and limits the choice to
	 * between now and six months ahead.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener , DatePicker.OnDateChangedListener {

		final Calendar c = Calendar.getInstance();
		int myear = c.get(Calendar.YEAR);
		int mmonth = c.get(Calendar.MONTH);
		int mday = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dlg;

		
		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			String oldDate = ((ActCreateEvent) getActivity()).txtDate.getText().toString();
			
			// A blank or unparsable field keeps today's date as the start.
			if(!oldDate.isEmpty()){
				try{
		 	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
					
					Date date = simpleDateFormat.parse(oldDate);
					c.setTime(date);
		 	        myear = c.get(Calendar.YEAR);
		 		    mmonth = c.get(Calendar.MONTH);
		 		    mday = c.get(Calendar.DAY_OF_MONTH);
				}catch(Exception ex){}
			
			}
		        
		    	dlg = new DatePickerDialog(getActivity(),R.style.DialogTheme,this, myear, mmonth, mday);
		   
		    // The minimum is just before now so earlier days cannot be picked; the maximum is six
		    // months from today.
		    dlg.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
		    Calendar temp=Calendar.getInstance();
		    temp.add(Calendar.MONTH, 6);
		    dlg.getDatePicker().setMaxDate(temp.getTimeInMillis());
		    
		    return dlg;
		    
			  
		}


		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			
			((ActCreateEvent) getActivity()).txtDate.setText((month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-"
					+ (day < 10 ? "0" + day : day)
					+ "-"
				    + year);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// These checks reset the picker to the stored start date whenever an earlier year,
			// month or day is chosen.
			if (year < myear) view.updateDate(myear, mmonth, mday);

		    if (monthOfYear < mmonth && year == myear) view.updateDate(myear, mmonth, mday);

		    if (dayOfMonth < mday && year == myear && monthOfYear == mmonth) 
		    	view.updateDate(myear, mmonth, mday);
		}
	}

	
}

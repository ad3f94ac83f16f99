/*
 * Lets the signed-in user edit their profile (name, country/state/city, gender, birth date, age
 * visibility and photo) and send it to the web service. onCreate fills the widgets from the User
 * singleton and wires listeners. onStart runs LoadCountry once to read state_city.csv into lstCity
 * and StateAdapter, and focus changes on the country and state fields swap in the matching
 * suggestion adapters. The Update button validates the form, copies the fields into User and
 * encodes any chosen photo. UpdateProfile then posts the profile and, on success with a photo path
 * set, chains UploadPhoto. Gallery or camera results go to ActCrop under request code 151, and the
 * cropped file's path becomes CurrentImagePath.
 */
package com.fenrotix.chaxter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.framework.StateCity;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActEditProfile extends FragmentActivity {

	private EditText txtName;
	private AutoCompleteTextView txtCity;
	private AutoCompleteTextView txtCountry;
	private AutoCompleteTextView txtState;
	private Button btnUpdate;
	private CheckBox chkHideAge;
	/**
	 * Built on a background thread by LoadCountry and null until that finishes, so leaving the
	 * country field earlier sets a null adapter on txtState.
	 */
	private ArrayAdapter StateAdapter; 
	/**
	 * Empty means no new photo was picked; onActivityResult sets it. It decides both the base64
	 * encoding on update and whether UploadPhoto runs.
	 */
	private String CurrentImagePath="";
	private ImageView ivUser,ivDatePicker;
	private Button btnChoosePhoto;
	/**
	 * Every state/city pair from state_city.csv, filled by getState; onStart loads only while this
	 * list is empty.
	 */
	private ArrayList<StateCity> lstCity;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private RadioGroup grpGender;
	private ImageView ivBack;
	private EditText txtDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editprofile);
		lstCity=new ArrayList<StateCity>();
		ivUser=(ImageView) findViewById(R.id.ivUser);
		txtName=(EditText) findViewById(R.id.txtName);
		txtCity=(AutoCompleteTextView) findViewById(R.id.txtCity);
		txtState=(AutoCompleteTextView) findViewById(R.id.txtState);
		txtCountry=(AutoCompleteTextView) findViewById(R.id.txtCountry);
		btnUpdate=(Button) findViewById(R.id.btnUpdate);
		chkHideAge=(CheckBox) findViewById(R.id.chkHideAge);
		btnChoosePhoto=(Button) findViewById(R.id.btnChoosePhoto);
		ivBack=(ImageView) findViewById(R.id.ivBack);
		ivDatePicker=(ImageView) findViewById(R.id.ivDatePicker);
		txtDate=(EditText) findViewById(R.id.txtDate);

		// Requests the image named by USERID; a second request further down targets the same view
		// with the name from getUserImage.
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+User.USERID+".png", ivUser);

		radioMale=(RadioButton) findViewById(R.id.radioMale);
		radioFemale=(RadioButton) findViewById(R.id.radioFemale);
		grpGender=(RadioGroup) findViewById(R.id.grpGender);
		txtName.setText(User.getInstance().getFirstname().trim());
		txtCity.setText(User.getInstance().getCity().trim());
		txtState.setText(User.getInstance().getState().trim());
		txtCountry.setText(User.getInstance().getCountry().trim());
		txtDate.setText(User.getInstance().getDisplayBirthDate().trim());
		// isGender true means male; the save handler writes it back as "radioMale is checked".
		if(User.getInstance().isGender())
		{
			radioMale.setChecked(true);
		}
		else
		{
			radioFemale.setChecked(true);
		}
		ivDatePicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment reads and writes txtDate itself through its host activity.
				DialogFragment newFragment = new DatePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		

		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+User.getInstance().getUserImage()+".png", ivUser);
		// The checkbox is the inverse of isAgeVisible and is saved back negated.
		if(!User.getInstance().isAgeVisible())
		{
			chkHideAge.setChecked(true);
		}
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isValid marks the empty fields itself, so an invalid form just does nothing more
				// here.
				if(isValid())
				{
					User.getInstance().setFirstname(txtName.getText().toString().trim());
					User.getInstance().setState(txtState.getText().toString().trim());
					User.getInstance().setCity(txtCity.getText().toString().trim());
					User.getInstance().setGender(grpGender.getCheckedRadioButtonId()==R.id.radioMale);
					User.getInstance().setCountry(txtCountry.getText().toString().trim());
					User.getInstance().setBirthdate(txtDate.getText().toString().trim());
					User.getInstance().setAgeVisible(!chkHideAge.isChecked());
					// new File("") does not exist, so with no photo chosen the encoding step is
					// skipped.
					File imgFile = new  File(CurrentImagePath);
					if(imgFile.exists()){
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						String base64Image=SAHelper.getBase64String(myBitmap);
						// The user image field carries the base64 payload here; after a successful
						// UploadPhoto it is replaced by the name the service returns.
						User.getInstance().setUserImage(base64Image);
						Log.i("string length", base64Image.length()+"");
					}
					
					// The User fields above are already changed in memory even when there is no
					// connection and nothing is sent.
					if(SAHelper.isConnectingToInternet(ActEditProfile.this))
					{
						new UpdateProfile().execute();
					}
					else
					{
						Toast.makeText(ActEditProfile.this, getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
					}

				}
			}
		});
		btnChoosePhoto.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// From API 23 the permission is only checked, not requested here; without it the
				// user gets just a toast.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
				{
					if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
						SAHelper.showPicPopup(ActEditProfile.this);
					else {
						Toast.makeText(ActEditProfile.this, "This feature will be available on your handset pretty soon.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					SAHelper.showPicPopup(ActEditProfile.this);
				}
			}
		});
		// getCountry reads the asset synchronously on the main thread while the adapter is built.
		ArrayAdapter adapter1 = new ArrayAdapter(this,android.R.layout.simple_list_item_1, getCountry());
		txtCountry.setAdapter(adapter1);
		txtCountry.setThreshold(1);
		txtCountry.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start,int before, int after) {



			}
			@Override
			public void beforeTextChanged(CharSequence text, int i,
					int j, int k) {
			}
			@Override
			public void afterTextChanged(Editable text) {
				// The state field is usable only while a country is typed.
				if(text.toString().length() > 0){
					txtState.setEnabled(true);
				}else{
					txtState.setEnabled(false);
				}
			}
		});
		txtCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				// On leaving the country field, "united states" or "us" (any case, e.g. "US")
				// turns on state suggestions; any other country clears them, so the state is free
				// text.
				if (!hasfocus) {
					txtState.setEnabled(true);
					if(txtCountry.getText().toString().toLowerCase().equals("united states") || txtCountry.getText().toString().toLowerCase().equals("us"))
					{
						txtState.setAdapter(StateAdapter);
						txtState.setThreshold(1);
					}
					else
					{
						txtState.setAdapter(null);
					}
				}
			}
		});
		txtState.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {

				// On leaving the state field, cities are filtered by an exact, case-sensitive
				// match, e.g. "texas" finds nothing if the file has "Texas", which leaves an empty
				// suggestion list.
				if (!hasfocus) {
					String State=txtState.getText().toString();
					ArrayList<String> alCity=getCity(State);
					ArrayAdapter adapter1 = new ArrayAdapter(ActEditProfile.this,android.R.layout.simple_list_item_1, alCity);
					txtCity.setAdapter(adapter1);
					txtCity.setThreshold(1);
				}
			}
		});
		txtState.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start,int before, int after) {



			}
			@Override
			public void beforeTextChanged(CharSequence text, int i,
					int j, int k) {
			}
			@Override
			public void afterTextChanged(Editable text) {
				// The city field is usable only while a state is typed.
				if(text.toString().length() > 0){
					txtCity.setEnabled(true);
				}else{
					txtCity.setEnabled(false);
				}
			}
		});


	}
	/**
	 * checkCallingOrSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so this is
	 * true only when the permission is granted.
	 */
	private boolean checkPermission(String COARSE_LOC)
	{
		int res = checkCallingOrSelfPermission(COARSE_LOC);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	/**
	 * Linear scan of lstCity; it returns an empty list before LoadCountry has filled it.
	 */
	private ArrayList<String> getCity(String State)
	{
		ArrayList<String> alCity=new ArrayList<String>();
		for (int i = 0; i < lstCity.size(); i++) {
			if(State.equals(lstCity.get(i).getState()))
			{
				alCity.add(lstCity.get(i).getCity());
			}
		}
		return alCity;
	}

	/**
	 * Splits each country.csv line on commas and keeps the third field; a line with fewer than
	 * three fields throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<String> getCountry() {
		ArrayList<String> resultList = new ArrayList<String>();

		BufferedReader reader;
		try {
			// Failing to open the asset becomes a RuntimeException, which ends the activity.
			reader = new BufferedReader( new InputStreamReader( getResources().getAssets().open("country.csv")));
		} catch (IOException e2) {
			throw new RuntimeException("Error while closing input stream: " + e2);
		}
		try {
			for (String csvLine = reader.readLine(); csvLine != null; 
					csvLine = reader.readLine()) { 
				String row = csvLine.split(",")[2];
				resultList.add(row);
			}
		}
		catch (IOException e) {
			// A read error shows a toast and returns whatever lines were read before it.
			Toast.makeText(this, "An internal error occurred, please try again later.", Toast.LENGTH_LONG).show();
		}
		finally {
			try {
				reader.close();
			} catch (IOException e3) {
			}
		}
		return resultList;
	}

	/**
	 * Besides returning state names, this appends every line's pair to lstCity, so calling it
	 * twice duplicates the cities.
	 */
	private ArrayList<String> getState() {
		ArrayList<String> resultList = new ArrayList<String>();
		String StateContainer="";
		BufferedReader reader;
		try {
			reader = new BufferedReader( new InputStreamReader( getResources().getAssets().open("state_city.csv")));
		} catch (IOException e2) {
			throw new RuntimeException("Error while closing input stream: " + e2);
		}
		try {
			for (String csvLine = reader.readLine(); csvLine != null; 
					csvLine = reader.readLine()) { 
				lstCity.add(new StateCity(csvLine.split(",")[0], csvLine.split(",")[1]));
				// A state is added only when it differs from the previous line's, so dedup works
				// only for consecutive lines: rows A, A, B, A give [A, B, A].
				if(!StateContainer.equals(csvLine.split(",")[0]))
				{
					resultList.add(csvLine.split(",")[0]);
					StateContainer=csvLine.split(",")[0];
				}
			}
		}
		catch (IOException e) {
			Toast.makeText(this, "An internal error occurred, please try again later.", Toast.LENGTH_LONG).show();
		}
		finally {
			try {
				reader.close();
			} catch (IOException e3) {
			}
		}
		return resultList;
	}
	@Override
	protected void onActivityResult(int reqcode, int rescode, Intent data)
	{
		super.onActivityResult(reqcode, rescode, data);
		// A gallery pick needs the returned Intent for its Uri, then hands the resolved file path
		// to ActCrop.
		if(reqcode==SAHelper.FROM_GALLERY && rescode==RESULT_OK && data!=null)
		{
			Uri fileuri=data.getData();
			CurrentImagePath=SAHelper.getRealPathFromURI(ActEditProfile.this, fileuri);
			Intent intent=new Intent(ActEditProfile.this, ActCrop.class);
			intent.putExtra("path", CurrentImagePath);
			startActivityForResult(intent, 151);

		}
		// The camera result carries no data to check; the image is expected at the fixed
		// IMAGE_PATH_CROPPER path.
		if(reqcode==SAHelper.FROM_CAMERA && rescode==RESULT_OK)
		{
			CurrentImagePath=SAHelper.IMAGE_PATH_CROPPER;
			Intent intent=new Intent(ActEditProfile.this, ActCrop.class);
			intent.putExtra("path", CurrentImagePath);
			startActivityForResult(intent, 151);

		}
		// ActCrop returns the cropped file's path in the "result" extra, which replaces the picked
		// path and is previewed.
		if(reqcode==151 && rescode==RESULT_OK && data!=null)
		{
			CurrentImagePath=data.getExtras().getString("result");

			ivUser.setImageBitmap(BitmapFactory.decodeFile(CurrentImagePath));
		}


	}
	@Override
	protected void onStart() {
		// The list is filled after the first load, so returning from the picker or cropper does
		// not reload the CSV.
		if(lstCity.size()<=0)
		{
			new LoadCountry().execute();
		}
		super.onStart();
	}
	/**
	 * Every field is checked without stopping early, so all errors show at once. Focus ends on the
	 * last failing field in the order name, date, country, city, state. The name check uses the
	 * raw length, so only spaces pass here even though the text is trimmed on save.
	 */
	public boolean isValid()
	{
		boolean isValid=true;
		if(txtName.getText().length()==0)
		{
			isValid=false;
			txtName.setError(getString(R.string.error_enter_name));
			txtName.requestFocus();
		}

		if(txtDate.getText().toString().length()<=0)
		{
			isValid=false;
			txtDate.setError(getString(R.string.error_enter_badate));
			txtDate.requestFocus();
		}

		if(txtCountry.getText().length()==0)
		{
			isValid=false;
			txtCountry.setError(getString(R.string.error_enter_country));
			txtCountry.requestFocus();
		}

		if(txtCity.getText().length()==0)
		{
			isValid=false;
			txtCity.setError(getString(R.string.error_enter_city));
			txtCity.requestFocus();
		}
		if(txtState.getText().length()==0)
		{
			isValid=false;
			txtState.setError(getString(R.string.error_enter_state));
			txtState.requestFocus();
		}
		return isValid;
	}
	/**
	 * The progress dialog opened here stays up through UploadPhoto when a photo follows.
	 */
	private class UpdateProfile extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActEditProfile.this,"Updating", "Please Wait..."); 
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			String result=WebHelper.UpdateProfile(ActEditProfile.this,"ActEditProfile|btnUpdate");
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null)
			{
				// The service answers with pipe-separated tokens: "true|..." is success, and
				// otherwise the second token is shown as the error.
				if(result.split("\\|")[0].equals("true"))
				{
					// Only after the profile is accepted is the photo file sent; the dialog is
					// closed by UploadPhoto.
					if(!CurrentImagePath.equals(""))
					{
						new UploadPhoto().execute();
					}
					else
					{
						SAHelper.hideProgreess();
						finish();
					}

				}
				else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(ActEditProfile.this, result.split("\\|")[1]);
				}
			}
			else
			{
				SAHelper.hideProgreess();
				SAHelper.showError(ActEditProfile.this, "1");
			}
			super.onPostExecute(result);
		}
	}
	private class UploadPhoto extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Uploads the file at CurrentImagePath under USERID; null means no response.
			String result=WebHelper.uploadUserPhoto(new File(CurrentImagePath), User.USERID, false,"ActEditProfile|btnUpdate",false,false);
			if(result==null)
				return null;

			// strip the XML wrapper around the service response
			String temp="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			result = result.replace(temp,"");
			temp="<string xmlns=\"http://tempuri.org/\">";
			result = result.replace(temp,"");
			result = result.replace("</string>","");
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null)
			{
				// After stripping the XML, a reply such as "true|x|y|name" stores the fourth token
				// as the new user image; on failure the third token is shown.
				if(result.split("\\|")[0].trim().equals("true"))
				{
					User.getInstance().setUserImage(result.split("\\|")[3]);
					SAHelper.hideProgreess();
					finish();
				}
				else
				{
					SAHelper.showError(ActEditProfile.this, result.split("\\|")[2]);
				}
			}
			else
			{
				SAHelper.showError(ActEditProfile.this, "1");
			}
			// Reached on every path, so the dialog closes whether or not the upload succeeded.
			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}
	}

	private class LoadCountry extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActEditProfile.this,"Loading", "Pease Wait..."); 
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// getState also fills lstCity here, which the city filter and the reload check in
			// onStart both depend on.
			StateAdapter= new ArrayAdapter(ActEditProfile.this,android.R.layout.simple_list_item_1, getState());
			SAHelper.hideProgreess();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			SAHelper.hideProgreess();
		}
	}
	/**
	 * A static nested class, as the support library requires to show it; it reads and sets
	 * txtDate of the activity that shows it.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,DatePicker.OnDateChangedListener
	{
		DatePickerDialog dlg;
		Calendar cal=Calendar.getInstance();
		/**
		 * The starting date for the picker: 18 years before construction, replaced in
		 * onCreateDialog by a parsed txtDate value.
		 */
		int myear,mmonth,mday;
		public DatePickerFragment()
		{
			// E.g. constructed on 5 June 2024, the defaults become 5 June 2006, with the month
			// zero-based (5).
			cal.add(Calendar.YEAR, -18);
			myear=cal.get(Calendar.YEAR);
			mmonth=cal.get(Calendar.MONTH);
			mday=cal.get(Calendar.DAY_OF_MONTH);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Start from the previously entered date, or 18 years ago if none
			String oldDate=act().txtDate.getText().toString();
			if(!oldDate.isEmpty())
			{
				try
				{
					// Matches the MM-dd-yyyy text onDateSet writes; a parse failure is ignored and
					// the 18-year default stays.
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd-yyyy");
					Date date= simpleDateFormat.parse(oldDate);
					cal.setTime(date);
					myear=cal.get(Calendar.YEAR);
					mmonth=cal.get(Calendar.MONTH);
					mday=cal.get(Calendar.DAY_OF_MONTH);
				}
				catch(Exception e)
				{

				}
			}
			// Create a new instance of DatePickerDialog and return it
			dlg=new DatePickerDialog(getActivity(),R.style.DialogTheme,this, myear, mmonth, mday);
			// With now at 10:00, the maximum is 09:59:59 on the next calendar day 18 years back;
			// onDateSet then checks the exact age again.
			Calendar temp=Calendar.getInstance();
			temp.add(Calendar.YEAR, -18);
			temp.add(Calendar.DATE, 1);
			dlg.getDatePicker().setMaxDate(temp.getTimeInMillis()-1000);
			return dlg;
		}
		/**
		 * cal.set changes only the date, keeping cal's time of day, and the result is compared
		 * with now minus 18 years. Accepted dates are zero-padded, e.g. year 2000, month 0, day 7
		 * gives "01-07-2000".
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			cal.set(year, month, day);
			Calendar temp=Calendar.getInstance();
			temp.add(Calendar.YEAR, -18);
			if(!cal.after(temp))
			{
				act().txtDate.setText((month+1<10?"0"+(month+1):(month+1))+"-"+(day<10?"0"+day:day)+"-"+year);
			}
			else
			{
				Toast.makeText(getActivity(), "You must be at least 18 years old.", Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * Any picked date earlier than myear/mmonth/mday snaps back to it, e.g. with 10 March 2005
		 * stored, choosing 9 March 2005 resets to 10 March.
		 */
		@Override
		public void onDateChanged(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
			if(year<myear)
				view.updateDate(myear, mmonth, mday);

			if(monthOfYear<mmonth && year==myear)
				view.updateDate(myear, mmonth, mday);

			if(dayOfMonth<mday && year==myear && monthOfYear==mmonth)
				view.updateDate(myear, mmonth, mday);
		}
		/**
		 * The cast assumes the host is an ActEditProfile; any other host throws
		 * ClassCastException.
		 */
		private ActEditProfile act() {
			return (ActEditProfile) getActivity();
		}
	}
}

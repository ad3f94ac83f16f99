/*
 * Lets the user pick phone contacts and text each chosen one an invitation whose wording comes
 * from a SOAP web call. onCreate builds the list and, when the contacts permission allows, starts
 * ReadContact, which runs ReadPhoneContacts off the UI thread and hands the resulting Friend list
 * to InviteFriendAdapter. The invite button turns the adapter's selected friends into JSON in
 * ContactsJson. GetInviteEmailContents then posts that JSON with User.USERID and sends the
 * returned plaintextcontents by SMS to every selected number before closing the screen. The search
 * box filters the adapter once contacts have loaded.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrotix.chaxter.adapter.InviteFriendAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ActInviteContact extends Activity {


	private ImageView ivBack;
	private Button btnInvite;
	private InviteFriendAdapter mInviteFriendAdapter;
	private ListView lstFriends;
	/**
	 * Starts as the adapter's empty list, then is replaced by the list ReadContact builds in the
	 * background; the search listener reads its size.
	 */
	private ArrayList<Friend> alFriends;
	/**
	 * Written by the invite click and read by GetInviteEmailContents.doInBackground, so it must be
	 * set before that task is started.
	 */
	private String ContactsJson;
	private String plaintextcontents;
	private EditText txtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.invitefriend_sms);

			ivBack = (ImageView) findViewById(R.id.ivBack);
			btnInvite = (Button) findViewById(R.id.btnInvite);

			alFriends = new ArrayList<Friend>();
			mInviteFriendAdapter = new InviteFriendAdapter(this, alFriends);
			lstFriends = (ListView) findViewById(R.id.lstFriends);
			lstFriends.setAdapter(mInviteFriendAdapter);
			txtSearch = (EditText) findViewById(R.id.txtSearch);


			// From API 23 the read permission is only checked here, never requested; without it
			// the list stays empty and a toast is shown. Below that level the task starts without
			// a check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (checkPermission("android.permission.READ_CONTACTS")) {
					new ReadContact(this).execute();
				} else {
					Toast.makeText(this,
							"This feature will be available on your handset pretty soon.",
							Toast.LENGTH_LONG).show();
				}

			} else {
				new ReadContact(this).execute();
			}

			ivBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			btnInvite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both branches do the same work; API 23 and above only add the SEND_SMS check
					// in front.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


						if (checkPermission("android.permission.SEND_SMS")) {

							// An empty selection shows a toast and makes no network call.
							if (mInviteFriendAdapter.getSelectedFriend().size() > 0) {

								ArrayList<Friend> temp = mInviteFriendAdapter.getSelectedFriend();

								Gson gson = new Gson();
								// Gson writes the selected Friend objects as a JSON array; this
								// string is what the web call receives.
								ContactsJson = gson.toJson(temp);

								Log.i("Json", ContactsJson);

								new GetInviteEmailContents().execute();

							} else {
								Toast.makeText(ActInviteContact.this,
										"Please select contacts to invite",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(ActInviteContact.this,
									"This feature will be available on your handset pretty soon.",
									Toast.LENGTH_LONG).show();
						}

					} else {

						if (mInviteFriendAdapter.getSelectedFriend().size() > 0) {

							ArrayList<Friend> temp = mInviteFriendAdapter.getSelectedFriend();

							Gson gson = new Gson();
							ContactsJson = gson.toJson(temp);

							Log.i("Json", ContactsJson);

							new GetInviteEmailContents().execute();


						} else {
							Toast.makeText(ActInviteContact.this,
									"Please select contacts to invite",
									Toast.LENGTH_LONG).show();
						}
					}


				}
			});

			txtSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// The query is lower-cased in the default locale before filtering. Filtering is
				// skipped while alFriends is empty, that is before loading finishes or when no
				// contact qualified.
				public void afterTextChanged(Editable s) {
					String text = txtSearch.getText().toString()
							.toLowerCase(Locale.getDefault());
					if (alFriends.size() > 0) {
						mInviteFriendAdapter.filter(text);
					}
				}
			});

		} catch (Exception e) {
			// Any failure during setup ends up here; listeners that come after the failing step
			// are never attached.
			e.printStackTrace();
			Toast.makeText(this,
					"OnCreate - Exception - " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Only reports whether the calling process or this app holds the permission; it does not ask
	 * the user.
	 */
	private boolean checkPermission(String strPermission){
		int result = checkCallingOrSelfPermission(strPermission);

		return (result == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Walks every contact that has a phone number and builds one Friend per phone row whose type
	 * matches a switch case. Each Friend gets the number, the display name (the number when the
	 * name is null), an email and postal fields, with empty strings for missing values. One
	 * contact can yield several Friends. On an exception the contacts gathered so far are
	 * returned.
	 */
	public ArrayList<Friend> ReadPhoneContacts(Context cntx) {


		Cursor cursor = null;
		ArrayList<Friend> alTemp = new ArrayList<Friend>();
		try {

			Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
			String _ID = ContactsContract.Contacts._ID;
			String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
			String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

			Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

			ContentResolver contentResolver = cntx.getContentResolver();


			cursor = contentResolver.query(CONTENT_URI, null,null, null, null);
			Integer contactsCount = cursor.getCount();

			if (contactsCount > 0) {
				while (cursor.moveToNext()) {

					String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
					String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as text and parsed; "0" skips the contact without
					// opening the three data cursors.
					int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));


					if (hasPhoneNumber > 0) {


						// Three cursors are opened per contact and closed after its phone loop.
						// The phone and address queries bind contact_id as an argument, while the
						// email query puts it into the selection text.
						Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);

						Cursor emailCur = contentResolver.query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contact_id,
								null, null);
					
						Cursor addrCur = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,null,ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID+" = ?",new String[]{contact_id},null,null);

						// Kept across phone numbers: the email cursor is consumed by the first one
						String emailIdOfContact=null;
						
						while (phoneCursor.moveToNext()) 
						{
							
							Friend mFriend = new Friend();
							
							// In ContactsContract data rows, data2 holds Phone.TYPE and data1
							// holds Phone.NUMBER.
							int DataType = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
							
							String phoneNumberInTemp = phoneCursor.getString(phoneCursor.getColumnIndex("data1")).trim();
							
							// A type of 0, or any type not handled in the switch, leaves the phone
							// number unset, so that row is dropped at the end.
							if(DataType!=0)
							{
								if(phoneNumberInTemp!=null)
								{
									switch (DataType) {
									case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
										SAHelper.SALog(""+name+": "+"TYPE_MOBILE"+phoneNumberInTemp);

										mFriend.setPhoneNo(phoneNumberInTemp);
										mFriend.setFullname( name==null ? phoneNumberInTemp : name);
										
										break;
									case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
									
										SAHelper.SALog(""+name+": "+"TYPE_WORK"+phoneNumberInTemp);
										
										mFriend.setPhoneNo(phoneNumberInTemp);
										mFriend.setFullname( name==null ? phoneNumberInTemp : name);
										
										break;
									case 7:
										
										mFriend.setPhoneNo(phoneNumberInTemp);
										mFriend.setFullname( name==null ? phoneNumberInTemp : name);
										
										break;
									case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
										
										SAHelper.SALog(name+": "+"TYPE_HOME"+phoneNumberInTemp);
										
										mFriend.setPhoneNo(phoneNumberInTemp);
										mFriend.setFullname( name==null ? phoneNumberInTemp : name);
										
										break;

									case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
										
										
										SAHelper.SALog(name+": "+"TYPE_WORK_MOBILE"+phoneNumberInTemp);
										mFriend.setPhoneNo(phoneNumberInTemp);
										mFriend.setFullname( name==null ? phoneNumberInTemp : name);
										
										break;

									default:
										break;
									}	
								}								
							}
							
							
							// After the loop the variable holds the contact's last email row. For
							// example, with addresses a then b, b is used.
							while (emailCur.moveToNext()) {
							    emailIdOfContact = emailCur.getString(
							                  emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							    emailCur.getInt(
							            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

							            
							     }
							
							if(emailIdOfContact!=null)
							{
								mFriend.setEmail(emailIdOfContact);								
							}
							else
							{
								mFriend.setEmail("");
							}
							
							
							String pobox = null;
							String street = null;
							String city = null;
							String state = null;
							String zipCode = null;
							String country = null;
							
							// The address fields are reset to null for every phone row, but the
							// address cursor is only walked on the first. A contact with a mobile
							// and a home number and one address gives the mobile Friend the
							// address and the home Friend blank fields.
							while (addrCur.moveToNext()) 
							{
						
								
					            pobox = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));

					            street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

					            city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));

					            state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

					            zipCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

					            country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
					            
					            addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

					            // Used only for logging; a missing part appears as the text
					            // "null".
					            String strAddr = pobox+" "+street+" "+city+" "+state+" "+zipCode+" "+country;
					            Log.i("job",strAddr);
							}							
							
							
							
							
							mFriend.setPoBox(pobox==null ? "" : pobox);
							mFriend.setStreet(street==null ? "" : street);
							mFriend.setCity(city==null ? "" : city);
							mFriend.setState(state==null ? "" : state);
							mFriend.setPostalCode(zipCode==null ? "" : zipCode);
							mFriend.setCountry(country==null ? "" : country);


							
							// The phone number is set only inside a matched switch case, so this
							// check decides which rows become list entries.
							if(mFriend.getPhoneNo()!=null)
							{
								alTemp.add(mFriend);	
							}												
						}						

						phoneCursor.close();
						emailCur.close();
						addrCur.close();

					}
				}
				// With zero contacts this return is skipped and the empty list is returned below.
				return alTemp;
			}

		} catch (final Exception e) {
			e.printStackTrace();
			// This runs in the background task; toasts must be shown from the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActInviteContact.this,
							"ReadPhoneContacts - Exception - " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			cursor.close();
		}
		return alTemp;
	}


	/**
	 * Shows a progress dialog, fills alFriends in the background and hands the same list to the
	 * adapter on the UI thread, where the dialog is hidden.
	 */
	private class ReadContact extends AsyncTask<Void, Void, ArrayList<Friend>> {

		Context mContext;

		public ReadContact(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActInviteContact.this, "Loading",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Friend> doInBackground(Void... params) {

			alFriends = ReadPhoneContacts(mContext);
			return alFriends;
		}

		@Override
		protected void onPostExecute(ArrayList<Friend> result) {

			Gson gson = new Gson();
			String str = gson.toJson(result);

			SAHelper.SALog(str);

			// The adapter was built with the earlier empty list, so the new one must be passed in
			// before notifying.
			mInviteFriendAdapter.setAlFriends(result);
			mInviteFriendAdapter.notifyDataSetChanged();

			SAHelper.hideProgreess();
			super.onPostExecute(result);
		}

	}

	/**
	 * Reads ContactsJson when it runs and texts the message from the response to the adapter's
	 * current selection.
	 */
	private class GetInviteEmailContents extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActInviteContact.this, "Loading",
					"Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {

			SoapObject result = WebHelper.GetInviteEmailContents1(ActInviteContact.this,
					User.USERID, ContactsJson ,"ActInviteContact|btnInvite");

			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// The response is read as property 0, then its property 1, then that one's
				// property 0. Each child of that last object carries a plaintextcontents value.
				SoapObject ems = (SoapObject) result.getProperty(0);

				if(ems!=null)
				{				
					SoapObject FormsAddressesList = (SoapObject) ems.getProperty(1);
					SoapObject procesInputs = (SoapObject) FormsAddressesList.getProperty(0);

					for (int i = 0; i < procesInputs.getPropertyCount(); i++) {

						SoapObject addresWoToAndCC = (SoapObject) procesInputs.getProperty(i);
						Log.i(""+i,addresWoToAndCC.toString());

						if(addresWoToAndCC instanceof SoapObject)
						{
							// A missing plaintextcontents gives an empty string, so an empty text
							// would be sent.
							plaintextcontents = addresWoToAndCC.getPropertySafely("plaintextcontents", "").toString();
							int len = plaintextcontents.length();

							ArrayList<Friend>  temp = mInviteFriendAdapter.getSelectedFriend();

							// Each selected friend gets a separate sendTextMessage without sent or
							// delivery intents, so the toast below does not depend on delivery.
							for (int j = 0; j < temp.size(); j++) 
							{

								if(temp.get(j).isSelected())
								{									

									SmsManager smsManager = SmsManager.getDefault(); 
									Log.i("Number",temp.get(j).getPhoneNo()+" - "+plaintextcontents);
									
									smsManager.sendTextMessage(temp.get(j).getPhoneNo(), null,plaintextcontents, null, null); 

								}
							}

							Toast.makeText(ActInviteContact.this, "Invitation has been sent.", Toast.LENGTH_LONG).show();
							
							// finish() only schedules closing; the outer loop goes on over any
							// further children, and each one sends again.
							finish();
						}


					}

					// Every branch hides the progress dialog opened in onPreExecute.
					SAHelper.hideProgreess();

				}

				else
				{
					SAHelper.hideProgreess();
				}

			} else {
				SAHelper.hideProgreess();
			}
			super.onPostExecute(result);
		}

	}





}

/*
 * Collects sign-up details and a profile photo, validates them, and then runs a chain of
 * background tasks against the web service: sign-up, optional GCM registration, sign-in and photo
 * upload, ending in ActSignUpInterest. The form values are copied into the shared User singleton
 * before the chain starts, and WebHelper.SignUp receives only the activity and a tag. The photo
 * comes either from a gallery or camera pick that passes through ActCrop, or from a Facebook
 * profile picture when the launching intent asks for it. CurrentImagePath and isChangeImage carry
 * that choice to the upload. A nested date-picker fragment fills the birth date and keeps it at
 * least 18 years back. Each task splits a pipe-separated result string, then either starts the
 * next task or hides the shared progress dialog and shows an error.
 */
package com.fenrotix.chaxter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.framework.GCMHelper;
import com.fenrotix.chaxter.framework.SADatePicker;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActSigup extends FragmentActivity {

    // region Declaration

    private Button btnStart, btnViewConditions;
    private ImageView ivUser, ivDatePicker;
    private Button btnChoosePic, btnUpload;
    private SADatePicker datePicker;
    private RadioGroup grpGender;
    private RadioButton radioFemale, radioMale;
    private EditText txtName, txtEmail, txtDate, txtPassword, txtConfirmPassword, txtCity;
    private CheckBox chkCondition;
    /**
     * Path of the photo to upload; set by onActivityResult after a pick or crop, overwritten with
     * the saved-bitmap path when Start is pressed, and read by UploadPhoto.
     */
    private String CurrentImagePath;
    /**
     * Kept in a field so the button listeners created in showConfirmationDialog can dismiss the
     * same dialog.
     */
    private Dialog dlgDeleteConf;
    /**
     * Set true after the Facebook picture load or a successful crop result, and passed to
     * uploadUserPhoto along with the photo file.
     */
    private boolean isChangeImage;

    /**
     * Push registration id shared between SignUp.onPostExecute and GCMRegistrationTask; it stays
     * null until read from GCMHelper.
     */
    private String regid = null;

    // endregion

    // region oncreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_1);
        isChangeImage = false;
        datePicker = new SADatePicker(this, null);
        ivUser = (ImageView) findViewById(R.id.ivUser);
        btnChoosePic = (Button) findViewById(R.id.btnChoosePic);
        btnStart = (Button) findViewById(R.id.btnStart);
        txtName = (EditText) findViewById(R.id.txtName);
        txtCity = (EditText) findViewById(R.id.txtCity);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        chkCondition = (CheckBox) findViewById(R.id.chkCondition);
        grpGender = (RadioGroup) findViewById(R.id.grpGender);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        ivDatePicker = (ImageView) findViewById(R.id.ivDatePicker);
        btnViewConditions = (Button) findViewById(R.id.btnViewConditions);

        // Sign up from Facebook
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("isfromfacebook", false)) {
            // Prefills the form from the User singleton, which must already hold the Facebook
            // profile; the picture is loaded asynchronously from the Graph picture URL for the
            // stored identifier.
            ImageLoader.getInstance().displayImage("https://graph.facebook.com/"
                    + User.getInstance().getFacebookIdentifier() + "/picture?type=large", ivUser);
            isChangeImage = true;

            txtName.setText(User.getInstance().getFirstname());
            txtDate.setText(User.getInstance().getBirthdate());
            txtEmail.setText(User.getInstance().getEmailAddress());
            // isGender true maps to male, the same mapping btnStart uses when it stores the gender
            // from the checked radio button.
            if (User.getInstance().isGender())
                radioMale.setChecked(true);
            else
                radioFemale.setChecked(true);
        }

        // The two listeners mirror each other: when one button becomes unchecked the other is
        // checked, so once either is picked a gender stays selected.
        radioMale.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    radioMale.setChecked(true);
                else
                    radioFemale.setChecked(true);
            }
        });

        radioFemale.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    radioFemale.setChecked(true);
                else
                    radioMale.setChecked(true);
            }
        });

        // listeners

        btnChoosePic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking for storage permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android M and later the permission is only checked, not requested;
                    // without it the user gets a toast and the picker does not open.
                    if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        SAHelper.showPicPopup(ActSigup.this);
                    } else {
                        Toast.makeText(ActSigup.this,
                                "This feature will be available on your handset pretty soon.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    SAHelper.showPicPopup(ActSigup.this);
                }
            }
        });

        // Opens WebHelper.Terms_Condition in whatever app handles ACTION_VIEW for that URI.
        btnViewConditions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // open terms and conditions in browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(WebHelper.Terms_Condition));
                startActivity(i);
            }
        });

        btnStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isValid runs every check before returning, so all field errors show at once;
                // nothing is copied into User unless it returns true.
                if (isValid()) {

                    // Values are trimmed before storing, while isValid measured the password
                    // length on the untrimmed text.
                    User.getInstance().setFirstname(txtName.getText().toString().trim());
                    User.getInstance().setEmailAddress(txtEmail.getText().toString().trim());
                    User.getInstance().setGender(
                            (grpGender.getCheckedRadioButtonId() == R.id.radioMale));
                    User.getInstance().setBirthdate(txtDate.getText().toString().trim());
                    User.getInstance().setPassword(txtPassword.getText().toString().trim());
                    User.getInstance().setConfirmPassword(
                            txtConfirmPassword.getText().toString().trim());

                    // Without a connection nothing is written or sent, and only a toast appears.
                    if (SAHelper.isConnectingToInternet(ActSigup.this)) {
                        try {

                            // Whatever ivUser shows is what gets uploaded: its bitmap is
                            // re-encoded as JPEG at quality 50 over IMAGE_PATH_CROPPER, replacing
                            // any earlier file. The cast requires the drawable to be a
                            // BitmapDrawable.
                            Bitmap bitmap = ((BitmapDrawable) ivUser.getDrawable()).getBitmap();
                            File file = new File(SAHelper.IMAGE_PATH_CROPPER);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            // UploadPhoto reads this path later, so it must point at the file just
                            // written.
                            CurrentImagePath = SAHelper.IMAGE_PATH_CROPPER;
                            out.close();
                            if (file.exists()) {
                                // The stored registration id is cleared before the chain starts;
                                // SignUp's result handler reads it back with getRegistrationId to
                                // choose between registering and signing in directly.
                                GCMHelper.clearRegistrationId(ActSigup.this);
                                new SignUp().execute();
                            } else {
                                SAHelper.showError(ActSigup.this, "3");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            SAHelper.showError(ActSigup.this, "3");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ActSigup.this,
                                getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        });

        ivDatePicker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new fragment is made on each tap, and it reads the current txtDate to choose
                // its starting date.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    // endregion

    // region check permission
    private boolean checkPermission(String Permission) {
        // Covers the calling process or this app itself; only PERMISSION_GRANTED counts as
        // granted.
        int res = checkCallingOrSelfPermission(Permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    // endregion

    // region on activity result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera picks both go to ActCrop under request code 151, handled further
        // down; the gallery URI is first turned into a file path.
        if (requestCode == SAHelper.FROM_GALLERY && resultCode == RESULT_OK && null != data) {
            Uri fileuri = data.getData();
            CurrentImagePath = SAHelper.getRealPathFromURI(this, fileuri);
            Intent intent = new Intent(this, ActCrop.class);
            intent.putExtra("path", CurrentImagePath);
            startActivityForResult(intent, 151);
        }
        // The camera branch takes nothing from the returned intent and points ActCrop at
        // IMAGE_PATH_CROPPER instead.
        if (requestCode == SAHelper.FROM_CAMERA && resultCode == RESULT_OK) {
            CurrentImagePath = SAHelper.IMAGE_PATH_CROPPER;
            Intent intent = new Intent(this, ActCrop.class);
            intent.putExtra("path", CurrentImagePath);
            startActivityForResult(intent, 151);
        }

        // ActCrop returns the cropped file path under "result"; it becomes both the preview and
        // the upload source.
        if (requestCode == 151 && resultCode == RESULT_OK && null != data) {
            CurrentImagePath = data.getExtras().getString("result");
            ivUser.setImageBitmap(BitmapFactory.decodeFile(CurrentImagePath));
            isChangeImage = true;
        }
    }

    // endregion

    public boolean isValid() {
        // The checks run in sequence and each failing field requests focus, so focus ends on the
        // last failing field in this order.
        boolean isvalid = true;
        if (txtName.getText().toString().length() <= 0) {
            isvalid = false;
            txtName.setError(getString(R.string.error_enter_name));
            txtName.requestFocus();
        }
        if (txtEmail.getText().toString().length() <= 0) {
            isvalid = false;
            txtEmail.setError(getString(R.string.error_enter_email));
            txtEmail.requestFocus();
        } else if (!SAHelper.isEmailValid(txtEmail.getText().toString().trim())) {
            isvalid = false;
            txtEmail.setError(getString(R.string.error_enter_valid_email));
            txtEmail.requestFocus();
        }

        if (!(radioFemale.isChecked()) && !(radioMale.isChecked())) {
            Toast.makeText(this, "Please select Gender", Toast.LENGTH_LONG).show();
            isvalid = false;
        }

        if (txtDate.getText().toString().length() <= 0) {
            isvalid = false;
            txtDate.setError(getString(R.string.error_enter_badate));
            txtDate.requestFocus();
        }

        // Length is measured on the raw text and must be at least 6: a length of 5 fails and 6
        // passes.
        if (txtPassword.getText().toString().length() <= 0) {
            isvalid = false;
            txtPassword.setError(getString(R.string.error_enter_password));
            txtPassword.requestFocus();
        } else if (txtPassword.getText().toString().length() <= 5) {
            isvalid = false;
            txtPassword.setError(getString(R.string.error_plz_minimum_password_length));
            txtPassword.requestFocus();
        }

        if (txtConfirmPassword.getText().toString().length() <= 0) {
            isvalid = false;
            txtConfirmPassword.setError(getString(R.string.error_enter_conf_password));
            txtConfirmPassword.requestFocus();
        } else if (isvalid) {
            if (!(txtConfirmPassword.getText().toString().trim().equals(txtPassword.getText()
                    .toString().trim()))) {
                isvalid = false;
                txtConfirmPassword.setError(getString(R.string.error_password_not_matched));
                txtConfirmPassword.requestFocus();
            }
        }
        // An unticked box shows a dialog rather than a field error.
        if (!chkCondition.isChecked()) {
            isvalid = false;
            SAHelper.showCommonDialog(this, "Terms & Conditions",
                    "Please accept the Terms and Conditions.");
        }
        return isvalid;
    }

    /**
     * Shown when sign-up reports the email belongs to a deleted account. "Yes" opens
     * ActActivateAccount for the stored User.USERID, and "No" only dismisses the dialog.
     */
    protected void showConfirmationDialog() {
        dlgDeleteConf = new Dialog(this);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.alert_confirm, null);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        lblMessage
                .setText("In our records stated that , Your entered Email account deleted before. you can reactivate old account using tapping \"Yes\" button or change entered email with new Email using tapping \"No\" button for new fresh signup.");
        lblMessage.setTextColor(getResources().getColor(R.color.gray));

        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // The shared alert_confirm layout's buttons are relabelled, so btnDelete acts as "Yes" and
        // btnCancel as "No".
        btnDelete.setText("Yes");
        btnCancel.setText("No");

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgDeleteConf.dismiss();
            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgDeleteConf.dismiss();
                startActivity(new Intent(ActSigup.this, ActActivateAccount.class));
            }
        });

        dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgDeleteConf.setContentView(view);
        // The layout is set after setContentView so the dialog spans the screen width and wraps
        // its content height.
        dlgDeleteConf.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        dlgDeleteConf.show();
    }

    /**
     * Static, as the support library shows only such fragments; it reads and writes txtDate of its
     * activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DatePicker.OnDateChangedListener {

        DatePickerDialog dlg;

        Calendar cal = Calendar.getInstance();
        /**
         * The date the picker opens on; onDateChanged also treats it as the earliest allowed date.
         */
        int myear, mmonth, mday;

        /**
         * Defaults to the same day 18 years before now, so the picker opens at the youngest age
         * that onDateSet accepts.
         */
        public DatePickerFragment() {
            cal.add(Calendar.YEAR, -18);
            myear = cal.get(Calendar.YEAR);
            mmonth = cal.get(Calendar.MONTH);
            mday = cal.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads back an earlier choice in the MM-dd-yyyy form that onDateSet writes, and needs
            // ActSigup as the host activity; if parsing fails, the 18-years-ago default stays.
            String oldDate = ((ActSigup) getActivity()).txtDate.getText().toString();
            if (!oldDate.isEmpty()) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                    Date date = simpleDateFormat.parse(oldDate);
                    cal.setTime(date);
                    myear = cal.get(Calendar.YEAR);
                    mmonth = cal.get(Calendar.MONTH);
                    mday = cal.get(Calendar.DAY_OF_MONTH);
                } catch (Exception e) {

                }
            }

            // The max date is one day past the moment 18 years ago, minus one second; a date the
            // picker still allows past the cutoff day is rejected again in onDateSet.
            dlg = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, myear, mmonth, mday);
            Calendar temp = Calendar.getInstance();
            temp.add(Calendar.YEAR, -18);
            temp.add(Calendar.DATE, 1);
            dlg.getDatePicker().setMaxDate(temp.getTimeInMillis() - 1000);
            return dlg;
        }

        /**
         * The month from the picker is zero-based, so month 2 and day 5 are written as "03-05-"
         * followed by the year. cal keeps its earlier time of day, at or before now, so the
         * comparison with exactly 18 years ago accepts the cutoff day and rejects any later day
         * with a toast.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            cal.set(year, month, day);
            Calendar temp = Calendar.getInstance();
            temp.add(Calendar.YEAR, -18);
            if (cal.after(temp)) {
                Toast.makeText(getActivity(), "You must be at least 18 years old.", Toast.LENGTH_LONG).show();
            } else {
                ((ActSigup) getActivity()).txtDate.setText(new StringBuilder()
                        .append(month + 1 < 10 ? "0" + (month + 1) : (month + 1)).append("-")
                        .append(day < 10 ? "0" + day : day).append("-").append(year));
            }
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Snaps the picker back to the start date whenever the new date is earlier than it: by
            // year first, then by month within the same year, then by day within the same month.
            if (year < myear) {
                view.updateDate(myear, mmonth, mday);
            }

            if (monthOfYear < mmonth && year == myear) {
                view.updateDate(myear, mmonth, mday);
            }

            if (dayOfMonth < mday && year == myear && monthOfYear == mmonth) {
                view.updateDate(myear, mmonth, mday);
            }

        }
    }

    /**
     * First step of the chain. It shows the progress dialog that the later steps keep open until
     * the end or the first failure.
     */
    private class SignUp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActSigup.this, "SignUp", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = WebHelper.SignUp(ActSigup.this, "ActSignup|btnStart");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A success result is "true|<user id>"; the id goes into User.USERID for the later
                // steps.
                if (result.split("\\|")[0].equals("true")) {
                    User.USERID = result.split("\\|")[1];
                    // When Play Services are available, an empty stored registration id runs GCM
                    // registration first, which then starts SignIn; otherwise SignIn starts
                    // directly.
                    if (GCMHelper.checkPlayServices(ActSigup.this)) {
                        regid = GCMHelper.getRegistrationId(ActSigup.this);
                        if (regid.isEmpty()) {
                            new GCMRegistrationTask().execute();
                        } else {
                            new SignIn().execute();

                        }

                    }

                } else if (result.split("\\|")[0].equals("false")
                        && result.split("\\|")[1].equals("1440")) {
                    // Account deleted before
                    User.USERID = result.split("\\|")[3];
                    // For this result the fourth field is stored as the user id before the
                    // confirmation dialog opens.
                    SAHelper.hideProgreess();
                    showConfirmationDialog();
                } else {
                    SAHelper.hideProgreess();
                    // Any other result shows its second field through showError.
                    SAHelper.showError(ActSigup.this, result.split("\\|")[1]);
                }
            } else {
                SAHelper.hideProgreess();
                // A null result from the web call is reported with the code "1".
                SAHelper.showError(ActSigup.this, "1");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Signs in with the details already held in User. On success it saves the user and token ids,
     * then starts the photo upload, and the progress dialog stays up for it.
     */
    private class SignIn extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActSigup.this, "Signing In", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.SignIn(ActSigup.this, "ActSigup|btnStart");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.split("\\|")[0].equals("true")) {
                    // Success carries "true|<user id>|<token>".
                    User.USERID = result.split("\\|")[1];
                    User.TOKENID = result.split("\\|")[2];

                    SharedPreferences setting = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    // Both keys go into the private "UserInfo" preferences, each through its own
                    // synchronous commit.
                    setting.edit().putString("USERID", User.USERID).commit();
                    setting.edit().putString("TOKENID", User.TOKENID).commit();
                    Log.i("Login", "Signed in");
                    new UploadPhoto().execute();

                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(ActSigup.this, result.split("\\|")[1]);
                }
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(ActSigup.this, "1");
            }
        }

    }

    /**
     * Last step: uploads the file at CurrentImagePath for User.USERID, then opens
     * ActSignUpInterest on success.
     */
    private class UploadPhoto extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            // When the activity was started with extras, the Facebook flag from the intent is
            // passed; otherwise false is passed.
            if (getIntent().getExtras() != null) {
                result = WebHelper.uploadUserPhoto(new File(CurrentImagePath), User.USERID, false,
                        "ActSignup|btnStart", getIntent().getExtras().getBoolean("isfromfacebook",
                                false), isChangeImage);
            } else {
                result = WebHelper.uploadUserPhoto(new File(CurrentImagePath), User.USERID, false,
                        "ActSignup|btnStart", false, isChangeImage);
            }
            // strip the SOAP/XML wrapper around the response
            if (result != null) {
                // Removing the XML declaration and the string element leaves the bare
                // pipe-separated text for the split in onPostExecute.
                String temp = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                result = result.replace(temp, "");
                temp = "<string xmlns=\"http://tempuri.org/\">";
                result = result.replace(temp, "").replace("</string>", "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // The first field is compared after trimming; on success the fourth field is
                // stored as the user image, and on failure the third field is shown.
                if (result.split("\\|")[0].trim().equals("true")) {
                    User.getInstance().setUserImage(result.split("\\|")[3]);
                    SAHelper.hideProgreess();
                    Intent intent = new Intent(ActSigup.this, ActSignUpInterest.class);
                    startActivity(intent);

                } else {
                    SAHelper.hideProgreess();
                    SAHelper.showError(ActSigup.this, result.split("\\|")[2]);
                }
            } else {
                SAHelper.hideProgreess();
                SAHelper.showError(ActSigup.this, "1");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * On a true result, and only when Play Services are present, opens Default and closes this
     * screen. Every outcome ends by hiding the progress dialog.
     */
    private class ReactivateAccount extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActSigup.this, "Registering", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WebHelper.ReactivateAccount(ActSigup.this, "123456",
                    "ActActivateAccount|btnReActivate");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.split("\\|")[0].trim().equals("true")) {

                    if (GCMHelper.checkPlayServices(ActSigup.this)) {
                        Intent intent = new Intent(ActSigup.this, Default.class);
                        startActivity(intent);
                        finish();
                        // The messages shown here come from the third field of the response.
                        Toast.makeText(ActSigup.this, result.split("\\|")[2], Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(ActSigup.this, result.split("\\|")[2], Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(ActSigup.this, "Service not available", Toast.LENGTH_LONG).show();
            }

            SAHelper.hideProgreess();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs the blocking GCM register call on a background thread and saves the resulting id
     * through GCMHelper.
     */
    private class GCMRegistrationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            SAHelper.showProgreess(ActSigup.this, "Registering", "Please Wait...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The GoogleCloudMessaging instance lives in a static field of GCMHelper and is
                // created only on first use.
                if (GCMHelper.gcm == null) {
                    GCMHelper.gcm = GoogleCloudMessaging.getInstance(ActSigup.this);
                }
                regid = GCMHelper.gcm.register(GCMHelper.SENDER_ID);

                // Persist the regID
                GCMHelper.storeRegistrationId(ActSigup.this, regid);
            } catch (IOException ex) {
                final String msg = "Error :" + ex.getMessage();
                // Toasts must be shown on the UI thread, so the error message is posted there from
                // the background thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ActSigup.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // SignIn runs unless regid is null; a failed registration leaves it "". When null,
            // the chain stops and the progress dialog is hidden.
            if (regid != null)
                new SignIn().execute();
            else
                SAHelper.hideProgreess();
            super.onPostExecute(result);
        }
    }

}

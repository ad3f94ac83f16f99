/*
 * Lets the user edit a short headline, shows how many characters are left, and posts the text in
 * the background. The post button trims the text, rejects an empty headline and starts
 * UpdateStatusLine. That task shows a progress dialog and calls WebHelper.UpdateStatusLine off the
 * UI thread. On success it saves the text on the User singleton, persists the user info and closes
 * the screen; otherwise it shows an error. The StatusLine field passes the text from the click
 * handler to the task.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

public class ActUpdateHeadLine extends Activity {
	private TextView lblTextCounter;
	private ImageView ivUser,ivBack;
	private EditText txtHeadLine;
	private Button btnPost;
	private String StatusLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_headline);
		btnPost=(Button) findViewById(R.id.btnPost);
		txtHeadLine = (EditText) findViewById(R.id.txtHeadLine);
		lblTextCounter= (TextView) findViewById(R.id.lblTextCounter);
		ivUser= (ImageView) findViewById(R.id.ivUser);
		
		// The avatar URL is built as WebHelper.UserImageURL, then the user's image name, then
		// ".png".
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL +User.getInstance().getUserImage()+".png" , ivUser);

		StatusLine = "";
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// StatusLine must be set before execute(), because the background task reads this
				// field rather than the EditText.
				StatusLine = txtHeadLine.getText().toString().trim();
				if (StatusLine.isEmpty()) {
					Toast.makeText(ActUpdateHeadLine.this, "Please enter a headline", Toast.LENGTH_LONG).show();
				}else
				{
					
				new UpdateStatusLine().execute();
				}
				
			}
		});
		
		txtHeadLine.addTextChangedListener(new TextWatcher() {
 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String CharSeq = s.toString();
				// The count is 50 minus the current length. For example, 12 characters show
				// "Characters Left: 38". The value is not clamped, so 53 characters would show -3.
				int lblCounter = 50 - CharSeq.length();
				lblTextCounter.setText("Characters Left: " + lblCounter);

			}
		});
	}
	
	private class UpdateStatusLine extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			SAHelper.showProgreess(ActUpdateHeadLine.this, "Updateing", "Please Wait...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread. The last argument is a tag naming this screen and button.
			String result = WebHelper.UpdateStatusLine(ActUpdateHeadLine.this, User.USERID, StatusLine, "ActUpdateHeadLine|btnPost");
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result!=null) {
				// The reply is pipe-separated: a first field of "true" (after trim) means success.
				// Otherwise the second field is passed to showError.
				if (result.split("\\|")[0].trim().equals("true")) {
					
					// The cached user is updated before storeUserInfo so the stored user info
					// includes the new headline.
					User.getInstance().setStatusLineText(StatusLine);
					SAHelper.storeUserInfo(ActUpdateHeadLine.this);
					SAHelper.hideProgreess();
					finish();
				}else
				{
					SAHelper.hideProgreess();
					SAHelper.showError(ActUpdateHeadLine.this, result.split("\\|")[1]);
				}
			}else
			{
				SAHelper.hideProgreess();
				// With a null reply, the fixed code "1" is passed to showError.
				SAHelper.showError(ActUpdateHeadLine.this, "1");
			}
			super.onPostExecute(result);
		}
	}
	
}

/*
 * Shows an image passed in the launching intent and returns it to the caller as either a plain
 * upload or a meme with a caption placed at the top or bottom. onCreate decodes the image into
 * ivPhoto. Each radio listener switches Uploadtype among four SAHelper constants, chosen by
 * isFromSticker. onStart sizes the caption field from the displayed bitmap. The add button writes
 * the displayed bitmap to SAHelper.IMAGE_PATH_CROPPER and finishes with a result whose extras
 * depend on Uploadtype. Uploadtype, isFromSticker and CurrentFile are set in onCreate and read by
 * the listeners.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.helper.SAHelper;

import java.io.File;
import java.io.FileOutputStream;

public class ActMeme extends Activity {

	private Button btnadd, btnCancel;

	private ImageView ivPhoto;
	/**
	 * Path of the image being shown. For stickers it is replaced by IMAGE_PATH_CROPPER once the
	 * sticker has been copied there.
	 */
	private String CurrentFile;
	private boolean isFromSticker;
	private Bitmap bitmap;
	/**
	 * Uploadtype holds one of the four SAHelper attach constants and selects the branch in the add
	 * handler. oldcharacterSize is the caption text size, 30 until onStart derives it from the
	 * bitmap.
	 */
	private int Uploadtype, oldcharacterSize, ImageWidth, OldCharacterCount;

	private RadioButton radioMeme, radioPhoto, radioTop, radioBottom;
	private RadioGroup grpMemeLocation;
	private EditText txtMeme;
	/**
	 * Shared by onStart and both position listeners, each of which reassigns it before use.
	 */
	RelativeLayout.LayoutParams lparams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meme);
		// Default for a plain photo; replaced below when the intent marks the image as a sticker.
		Uploadtype = SAHelper.NewsFD_Attach_Image;

		btnadd = (Button) findViewById(R.id.btnadd);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		txtMeme = (EditText) findViewById(R.id.txtMeme);
		radioMeme = (RadioButton) findViewById(R.id.radioMeme);
		radioPhoto = (RadioButton) findViewById(R.id.radioPhoto);
		radioTop = (RadioButton) findViewById(R.id.radioTop);
		radioBottom = (RadioButton) findViewById(R.id.radioBottom);
		grpMemeLocation = (RadioGroup) findViewById(R.id.grpMemeLocation);
		oldcharacterSize = 30;

		if (getIntent().getExtras() != null) {
			isFromSticker = getIntent().getExtras().getBoolean(
					SAHelper.KEY_isStickerID, false);
			CurrentFile = getIntent().getExtras().getString("path", "");
			txtMeme = (EditText) findViewById(R.id.txtMeme);
			// In edit mode only the button label changes; the result sent back has the same shape
			// as in a new add.
			if (getIntent().getExtras().getBoolean("isEdit", false) == true) {
				btnadd.setText("Replace Photo");
			}
			getIntent().getExtras().clear();

			if (isFromSticker) {
				Uploadtype = SAHelper.NewsFD_Attach_Sticker;
			}

			if (!CurrentFile.equals("")) {
				try {
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					// Decode bounds are the screen size less 100 px on each axis. For example, a
					// 1080x1920 display asks for roughly 980x1820.
					int width = size.x - 100;
					int height = size.y - 100;

					if (!isFromSticker) {
						bitmap = SAHelper
								.decodeSampledBitmapFromFile(CurrentFile, width,
										height);
					} else {
						// A sticker is loaded synchronously through ImageLoader and written to the
						// cropper path. It is then decoded again with the same bounds as a photo,
						// so both sources are sampled alike.
						bitmap = ImageLoader.getInstance()
								.loadImageSync(CurrentFile);
						SAHelper.writeBitmap(SAHelper.IMAGE_PATH_CROPPER,
								bitmap);

						CurrentFile = SAHelper.IMAGE_PATH_CROPPER;

						bitmap = SAHelper.decodeSampledBitmapFromFile(
								SAHelper.IMAGE_PATH_CROPPER, width, height);
					}

					ivPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// Checking meme mode shows the caption field and the position group, focuses the field and
		// asks for the soft keyboard. The upload type becomes the meme variant of photo or
		// sticker.
		radioMeme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					txtMeme.setVisibility(View.VISIBLE);
					grpMemeLocation.setVisibility(View.VISIBLE);
					txtMeme.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtMeme,
							InputMethodManager.SHOW_IMPLICIT);
					if (!isFromSticker) {
						Uploadtype = SAHelper.NewsFD_Attach_Meme_Photo;
					} else {
						Uploadtype = SAHelper.NewsFD_Attach_Meme_Sticker;
					}

				}
			}
		});
		// Photo mode hides the caption and position controls and the keyboard, and restores the
		// plain photo or sticker type.
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					txtMeme.setVisibility(View.INVISIBLE);
					grpMemeLocation.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtMeme.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY);

					if (!isFromSticker) {
						Uploadtype = SAHelper.NewsFD_Attach_Image;
					} else {
						Uploadtype = SAHelper.NewsFD_Attach_Sticker;
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					// Sends whatever bitmap ivPhoto shows. If the drawable is not a BitmapDrawable
					// or is absent, the catch below shows a toast and the activity stays open
					// with no result.
					Bitmap bm = ((BitmapDrawable) ivPhoto.getDrawable()).getBitmap();
					ActChat.encodeToBase64(bm, Bitmap.CompressFormat.JPEG, 100);

					// Any earlier file at the cropper path is removed before the bitmap is written
					// there again as JPEG at quality 50. For stickers this overwrites the copy
					// made in onCreate.
					File file = new File(SAHelper.IMAGE_PATH_CROPPER);
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream out = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();

					// Only the four attach constants are ever assigned to Uploadtype, so exactly
					// one branch runs. Plain types finish at once; meme types finish only with
					// non-empty trimmed text.
					if (Uploadtype == SAHelper.NewsFD_Attach_Image) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result",
								file.getAbsolutePath());
						returnIntent.putExtra(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Image);
						setResult(RESULT_OK, returnIntent);
						finish();							
					} else if (Uploadtype == SAHelper.NewsFD_Attach_Meme_Photo) {

						String memeMessge = txtMeme.getText().toString()
								.trim();
						// Whitespace-only captions count as empty: a toast is shown and the
						// activity stays open. The image file has already been rewritten by this
						// point.
						if (memeMessge.length() != 0) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Meme_Photo);
							returnIntent.putExtra(SAHelper.KEY_MemeMessage,
									memeMessge);
							// KEY_MemeLocation is true when the top radio is checked and false
							// otherwise.
							if (radioTop.isChecked())
								returnIntent.putExtra(
										SAHelper.KEY_MemeLocation, true);
							else
								returnIntent.putExtra(
										SAHelper.KEY_MemeLocation, false);
							returnIntent.putExtra("result",
									file.getAbsolutePath());
							setResult(RESULT_OK, returnIntent);
							finish();
						} else {
							Toast.makeText(ActMeme.this,
									"Please enter meme text",
									Toast.LENGTH_LONG).show();
						}

					} else if (Uploadtype == SAHelper.NewsFD_Attach_Sticker) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", file.getAbsolutePath());
						returnIntent.putExtra(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Sticker);
						setResult(RESULT_OK, returnIntent);
						finish();
					} else if (Uploadtype == SAHelper.NewsFD_Attach_Meme_Sticker) {

						String memeMessge = txtMeme.getText().toString()
								.trim();
						if (memeMessge.length() != 0) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(SAHelper.KEY_UploadType, SAHelper.NewsFD_Attach_Meme_Sticker);
							returnIntent.putExtra(SAHelper.KEY_MemeMessage,
									memeMessge);
							returnIntent.putExtra(SAHelper.KEY_MemeLocation,
									radioTop.isChecked());
							returnIntent.putExtra("result",
									file.getAbsolutePath());
							setResult(RESULT_OK, returnIntent);
							finish();

						} else {
							Toast.makeText(ActMeme.this,
									"Please enter meme text",
									Toast.LENGTH_LONG).show();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActMeme.this, "Unable to add the image",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Both position listeners ignore isChecked, so they run on check and on uncheck alike.
		// Each sets one parent-alignment rule and removes the other.
		radioTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				lparams = (RelativeLayout.LayoutParams) txtMeme.getLayoutParams();
				lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        lparams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
		        txtMeme.setLayoutParams(lparams);
				
			}
		});
		
		radioBottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				lparams = (RelativeLayout.LayoutParams) txtMeme.getLayoutParams();
				lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        lparams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        txtMeme.setLayoutParams(lparams);
				
			}
		});
	}
	
	@Override
	protected void onStart() {
		
		try
		{	
			// A missing or non-bitmap drawable throws here; the catch below then skips all caption
			// styling.
			bitmap = ((BitmapDrawable) ivPhoto.getDrawable()).getBitmap();
			ImageWidth = bitmap.getWidth();
			// Caption size is one tenth of the bitmap height. For an 800 px tall bitmap it is 80,
			// and a 600 px width then gives 600 / 80 = 7 characters.
			oldcharacterSize = (int) (0.1*bitmap.getHeight());
			OldCharacterCount = bitmap.getWidth() / oldcharacterSize;
			// Fresh params are built on every start, so any rule the position listeners added
			// earlier is replaced by one derived from radioTop.
			lparams = new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.WRAP_CONTENT,
				    RelativeLayout.LayoutParams.WRAP_CONTENT);
			lparams.addRule(radioTop.isChecked()
					? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
			lparams.setMargins(20, 0, 20, 20);
			lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			 txtMeme.setLayoutParams(lparams);
			 txtMeme.setTextAppearance(ActMeme.this, R.style.MemeText);
			 // The int argument is read as scaled pixels, so the bitmap-derived size is not in
			 // screen pixels.
			 txtMeme.setTextSize(oldcharacterSize);
			 txtMeme.setGravity(Gravity.CENTER);
			 // The meme field starts hidden on every start unless the meme radio is already
			 // checked.
			 txtMeme.setVisibility(radioMeme.isChecked() ? View.VISIBLE : View.GONE);
			 txtMeme.setPadding(0, 0, 0, 5);
			 txtMeme.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
			 catch (Exception e) {
				e.printStackTrace();
			}
		super.onStart();
	}
}

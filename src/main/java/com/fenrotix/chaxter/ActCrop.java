package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenrotix.chaxter.helper.SAHelper;

import java.io.File;

/**
 * Crops the picture in extra "path" to a square the user can drag. The crop is written as JPEG to
 * the cropper file and its path returned in "result". Back returns RESULT_CANCELED.
 */
public class ActCrop extends Activity {

	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_crop);

		// The whole picture is decoded, sampled to the screen size, before anything is written,
		// so the source may be the cropper file itself.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = SAHelper.decodeSampledBitmapFromFile(
				getIntent().getStringExtra("path"), dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			finish();
			return;
		}

		mCropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.cropContainer)).addView(mCropView);

		((Button) findViewById(R.id.btnCrop)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = new File(SAHelper.IMAGE_PATH_CROPPER);
				SAHelper.writeBitmap(file.getAbsolutePath(), mCropView.getCroppedBitmap());

				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", file.getAbsolutePath());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	/**
	 * Shows the bitmap fitted to the view with a square frame, at first the largest centred
	 * square, which can be dragged within the picture.
	 */
	private static class CropView extends View {
		private Bitmap mBitmap;
		private RectF mImageRect = new RectF();
		private RectF mFrame = new RectF();
		private Paint mShade = new Paint();
		private Paint mBorder = new Paint();
		private float mLastX, mLastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			mBitmap = bitmap;
			mShade.setColor(0x99000000);
			mBorder.setColor(Color.WHITE);
			mBorder.setStyle(Paint.Style.STROKE);
			mBorder.setStrokeWidth(3);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min((float) w / mBitmap.getWidth(),
					(float) h / mBitmap.getHeight());
			float dw = mBitmap.getWidth() * scale;
			float dh = mBitmap.getHeight() * scale;
			mImageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
			float side = Math.min(dw, dh);
			mFrame.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
					mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mShade);
			canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mShade);
			canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mShade);
			canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mShade);
			canvas.drawRect(mFrame, mBorder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The frame follows the finger but stays inside the picture.
				float dx = Math.max(mImageRect.left - mFrame.left,
						Math.min(mImageRect.right - mFrame.right, event.getX() - mLastX));
				float dy = Math.max(mImageRect.top - mFrame.top,
						Math.min(mImageRect.bottom - mFrame.bottom, event.getY() - mLastY));
				mFrame.offset(dx, dy);
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		}

		/**
		 * The part of the bitmap under the frame, at the bitmap's own resolution.
		 */
		Bitmap getCroppedBitmap() {
			float scale = mBitmap.getWidth() / mImageRect.width();
			int x = Math.max(0, Math.round((mFrame.left - mImageRect.left) * scale));
			int y = Math.max(0, Math.round((mFrame.top - mImageRect.top) * scale));
			int side = Math.round(mFrame.width() * scale);
			side = Math.min(side, Math.min(mBitmap.getWidth() - x, mBitmap.getHeight() - y));
			return Bitmap.createBitmap(mBitmap, x, y, side, side);
		}
	}
}

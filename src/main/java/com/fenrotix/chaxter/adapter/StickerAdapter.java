/*
 * Shows stickers, each with its picture and its name. The list is the caller's, kept by reference,
 * and setAlStickers swaps it without triggering a redraw. Rows are reused through a Hold kept in
 * the view's tag, so only the picture and label are updated on each bind.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Sticker;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Sticker> alStickers;

	public StickerAdapter(Context context, ArrayList<Sticker> inAl) {
		// Stored by reference, so the caller's changes show up after the next redraw.
		alStickers = inAl;
		mContext = context;

	}

	public ArrayList<Sticker> getAlStickers() {
		return alStickers;
	}

	public void setAlStickers(ArrayList<Sticker> alStickers) {
		this.alStickers = alStickers;
	}

	@Override
	public int getCount() {
		return alStickers.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hold hold;
		// A layout is inflated only when no reused view is passed in; otherwise the cached holder
		// is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sticker_item, null);
			hold = new Hold();
			hold.ivSticker = (ImageView) convertView
					.findViewById(R.id.ivSticker);
			hold.lblSticker = (TextView) convertView
					.findViewById(R.id.lblSticker);
			hold.loStickerItem = (LinearLayout) convertView
					.findViewById(R.id.loStickerItem);

			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}

		// The URL is the sticker base plus the sticker id and ".png", and the loader fills the
		// reused image view.
		ImageLoader.getInstance().displayImage(
				WebHelper.StickerURL + alStickers.get(position).getId() + ".png",
				hold.ivSticker);

		hold.lblSticker.setText(alStickers.get(position).getNm());

		return convertView;
	}

	/**
	 * Holds the row's looked-up child views so they are found once per inflated row.
	 */
	private class Hold {
		ImageView ivSticker;
		TextView lblSticker;
		LinearLayout loStickerItem;

	}
}

package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

/**
 * One page per user photo. The list holds photo names and is held by reference.
 */
public class PhotoPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> alPhotos;

	public PhotoPagerAdapter(Context context, ArrayList<String> inAl) {
		mContext = context;
		alPhotos = inAl;
	}

	public ArrayList<String> getAlPhotos() {
		return alPhotos;
	}

	public void setAlPhotos(ArrayList<String> alPhotos) {
		this.alPhotos = alPhotos;
	}

	@Override
	public int getCount() {
		return alPhotos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Photo names are the same image ids the upload returns for the profile picture, so the URL
	 * is built like the other user images: UserImageURL + name + ".png".
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(
				WebHelper.UserImageURL + alPhotos.get(position) + ".png", imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, so removed photos disappear.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

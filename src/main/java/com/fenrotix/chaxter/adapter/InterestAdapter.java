/*
 * Shows interests that the user taps to select or deselect, with the selection kept in each
 * Interest's selected flag. Selections are collected from alAllInterest and then, when it is not
 * null, from alAllUserInterest, in that order. The collected items come back as a list, as an XML
 * fragment or as JSON. A tap that would select one more item is refused with a toast once the
 * selected total from both lists reaches COUNT.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class InterestAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Only alAllInterest is displayed; alAllUserInterest may be null, and its selected entries are
	 * added to every result and count toward the limit.
	 */
	ArrayList<Interest> alAllInterest,alAllUserInterest;
	private int COUNT = 0;
	
	
	public int getCOUNT() {
		return COUNT;
	}


	public void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}


	public InterestAdapter(Context mContext,ArrayList<Interest> alInterest,ArrayList<Interest> alAllUserInterest) {
		super();
		this.mContext = mContext;
		// The limit starts at the number of displayed interests, so it is tighter than that only
		// after setCOUNT lowers it.
		COUNT=alInterest.size();
		this.alAllInterest = alInterest;
		this.alAllUserInterest = alAllUserInterest;
	}
	
	/**
	 * Builds a new list on each call, with the selected displayed interests first and then the
	 * selected user interests.
	 */
	public ArrayList<Interest> getUserInterest()
	{
		
		ArrayList<Interest> alSelectedInterests = new ArrayList<Interest>();
		if(alAllUserInterest==null)
		{
			
			for(int i=0;i<alAllInterest.size();i++)
			{
				if(alAllInterest.get(i).isSelected())
				{
					alSelectedInterests.add(alAllInterest.get(i));
				}
			}
		}
		else
		{
			for(int i=0;i<alAllInterest.size();i++)
			{
				if(alAllInterest.get(i).isSelected())
				{
					alSelectedInterests.add(alAllInterest.get(i));
				}
			}
			for(int i=0;i<alAllUserInterest.size();i++)
			{
				if(alAllUserInterest.get(i).isSelected())
				{
					alSelectedInterests.add(alAllUserInterest.get(i));
				}
			}
		}
		return alSelectedInterests;
	}
	
	
	public ArrayList<Interest> getAlAllInterest() {
		return alAllInterest;
	}


	public void setAlAllInterest(ArrayList<Interest> alAllInterest) {
		this.alAllInterest = alAllInterest;
	}


	public ArrayList<Interest> getAlAllUserInterest() {
		return alAllUserInterest;
	}


	public void setAlAllUserInterest(ArrayList<Interest> alAllUserInterest) {
		this.alAllUserInterest = alAllUserInterest;
	}


	/**
	 * For example, displayed interests 4 and 7 plus user interest 9 selected give
	 * "<ist><id>4</id><id>7</id><id>9</id></ist>"; with nothing selected it is "<ist></ist>", and
	 * with no displayed interests it is "", even when user interests are selected.
	 */
	public String getUserInterestXML()
	{
		StringBuilder sb = new StringBuilder();
		
				
		if(alAllUserInterest==null)
		{
			if(alAllInterest.size()>0)
			{
				sb.append("<ist>");
				for(int i=0;i<alAllInterest.size();i++)
				{
					if(alAllInterest.get(i).isSelected())
						sb.append("<id>"+alAllInterest.get(i).getID()+"</id>");
				}
				sb.append("</ist>");
				return sb.toString();
			}
		}
		else
		{
			if(alAllInterest.size()>0)
			{
				sb.append("<ist>");
				
				for(int i=0;i<alAllInterest.size();i++)
				{
					if(alAllInterest.get(i).isSelected())
						sb.append("<id>"+alAllInterest.get(i).getID()+"</id>");
				}
				
				for(int i=0;i<alAllUserInterest.size();i++)
				{
					if(alAllUserInterest.get(i).isSelected())
						sb.append("<id>"+alAllUserInterest.get(i).getID()+"</id>");
				}
				sb.append("</ist>");
				return sb.toString();
				
			}
		}
		
		return "";
	}
	
	/**
	 * Follows the same rules as the XML form but serialises the selected Interest objects with
	 * Gson, so nothing selected gives "[]" and an empty displayed list gives "".
	 */
	public String getUserInterestJson()
	{
		ArrayList<Interest> alSelectedinterest=new ArrayList<Interest>();
		if(alAllUserInterest==null)
		{
			if(alAllInterest.size()>0)
			{
				
				for(int i=0;i<alAllInterest.size();i++)
				{
					if(alAllInterest.get(i).isSelected())
						alSelectedinterest.add(alAllInterest.get(i));
				}
			
				return new Gson().toJson(alSelectedinterest);
			}
		}
		else
		{
			if(alAllInterest.size()>0)
			{
				for(int i=0;i<alAllInterest.size();i++)
				{
					if(alAllInterest.get(i).isSelected())
						alSelectedinterest.add(alAllInterest.get(i));
				}
				
				for(int i=0;i<alAllUserInterest.size();i++)
				{
					if(alAllUserInterest.get(i).isSelected())
						alSelectedinterest.add(alAllUserInterest.get(i));
				}
			  
				return new Gson().toJson(alSelectedinterest);
				
			}
		}
		
		return "";
	}
	
	
	@Override
	public int getCount() {
		return alAllInterest.size();
	}

	@Override
	public Object getItem(int position) {
		return alAllInterest.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the background is
		// always set from the current flag.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.interest_item, null);
		ImageView ivInterest = (ImageView) convertView.findViewById(R.id.ivInterest);
			TextView lblInterest = (TextView) convertView.findViewById(R.id.lblInterest);
		final LinearLayout loInterestItem=(LinearLayout) convertView.findViewById(R.id.loInterestItem);
		try {
			ImageLoader.getInstance().displayImage(WebHelper.UserInterestURL+alAllInterest.get(position).getID()+".png", ivInterest);
			lblInterest.setText(alAllInterest.get(position).getName());
			
			if(alAllInterest.get(position).isSelected())
				loInterestItem.setBackground(mContext.getResources().getDrawable(R.drawable.shape_interest_item_selected));	
				
			else
				loInterestItem.setBackground(mContext.getResources().getDrawable(R.drawable.shape_interest_item));	
				
			loInterestItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// A tap changes the model flag and the background directly, with no
					// notifyDataSetChanged, since only this row changes.
					if(alAllInterest.get(position).isSelected())
					{
						loInterestItem.setBackground(mContext.getResources().getDrawable(R.drawable.shape_interest_item));
						alAllInterest.get(position).setSelected(false);
					}
					else
					{
						// getUserInterest counts selections across both lists, e.g. with COUNT 3
						// and two already selected a third tap selects and a fourth shows the
						// toast.
						if(getUserInterest().size()<COUNT)
						{
							loInterestItem.setBackground(mContext.getResources().getDrawable(R.drawable.shape_interest_item_selected));
							alAllInterest.get(position).setSelected(true);
						}
						else
						{
							Toast.makeText(mContext, "you can select maximum "+COUNT+" interests.", Toast.LENGTH_LONG).show();

						}
					}
					
				}

	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}

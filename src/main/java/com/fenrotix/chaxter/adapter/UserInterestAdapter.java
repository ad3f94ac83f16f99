/*
 * Shows a user's interests as icon-and-name rows and reports which of them are selected, either as
 * Interest objects or as an XML list of IDs. The adapter keeps the caller's list itself, not a
 * copy, so getUserInterest and getUserInterestXML read selection flags set elsewhere on those
 * Interest objects. When built with redirectEvent true, tapping an interest's icon opens MainTab
 * filtered to that interest and closes the current screen.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.MainTab;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class UserInterestAdapter extends BaseAdapter{

	  private Context mContext;
	  ArrayList<Interest> alAllInterest;
	  private boolean isRedirectEvent=false;
	  	  
	  public UserInterestAdapter(
			Context context, 
			ArrayList<Interest> alInterest, 
			boolean redirectEvent) 
	  {
		mContext = context;
		// Stores the given list reference; getCount reads its size, so a null list fails on first
		// use.
		alAllInterest= alInterest;
		isRedirectEvent=redirectEvent;
	  }
	  public ArrayList<Interest> getUserInterest(){
		  ArrayList<Interest> alSelectedInterests=new ArrayList<Interest>();
		  for(int iCont=0;iCont<alAllInterest.size();iCont++)
		  {
			  if(alAllInterest.get(iCont).isSelected())
				  alSelectedInterests.add(alAllInterest.get(iCont));
		  }
		  return alSelectedInterests;
	  }  
	  public void setalUserInterest(ArrayList<Interest> alUserInt) {		
		  alAllInterest = alUserInt;
	  }
	  public ArrayList<Interest> getalUserInterest() {		
		  return alAllInterest;
	  }
	  public String getUserInterestXML(){
		  StringBuilder sb=new StringBuilder();
		  // An empty list yields an empty string, while a non-empty list with nothing selected
		  // yields <ist></ist>; selected IDs 2 and 5 give <ist><id>2</id><id>5</id></ist>.
		  if(alAllInterest.size()>0)
		  {
			  sb.append("<ist>");
			  for(int iCnt=0;iCnt<alAllInterest.size();iCnt++)
			  {
				  if(alAllInterest.get(iCnt).isSelected())
				  {
					  sb.append("<id>"+alAllInterest.get(iCnt).getID()+"</id>");
				  }
			  }
			  sb.append("</ist>");
			  return sb.toString();
		  }else
			  return "";
	  }
	  @Override
	  public int getCount() 
	  {
	    return alAllInterest.size();
	  }
	
	  @Override
	  public Object getItem(int position) 
	  {
	    return alAllInterest.get(position);
	  }
	
	  @Override
	  public long getItemId(int position) 
	  {
	    return position;
	  }
	
	  @Override
	  public View getView(final int position, View view, ViewGroup parent) 
	  {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    view = inflater.inflate(R.layout.user_interest_item, null);	 
	    ImageView ivInterest = (ImageView) view.findViewById(R.id.ivInterest);
	    TextView lblInterest = (TextView) view.findViewById(R.id.lblInterest);
	    LinearLayout loInterestItem=(LinearLayout) view.findViewById(R.id.loInterestItem);
	    // Errors while loading the icon or setting the name are printed, and the row is still
	    // returned, possibly without its image or label.
	    try
	    {
	    	ImageLoader.getInstance().displayImage(WebHelper.UserInterestURL+alAllInterest.get(position).getID()+".png", ivInterest);	    
		    lblInterest.setText(alAllInterest.get(position).getName());
	    }catch(Exception ez)
	    {
	    	ez.printStackTrace();
	    }	    
	    if(isRedirectEvent)
	    {
	    	ivInterest.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					// Passes currenttab 2, islistview true and a one-entry interest XML to
					// MainTab, then finishes the current screen, so mContext must be an Activity
					// when redirect is on.
					Intent intent=new Intent(mContext, MainTab.class);
					intent.putExtra("currenttab", 2);
					intent.putExtra("islistview", true);
					intent.putExtra(SAHelper.KEY_Interest, "<ist><id>" +alAllInterest.get(position).getID() + "</id></ist>");
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			});
	    }
	    	
	    return view;
	  }
}

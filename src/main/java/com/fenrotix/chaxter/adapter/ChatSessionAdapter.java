/*
 * Renders chat sessions as list rows, each with an avatar, a display name and the last message.
 * Sessions with fewer than two participants also get an online-status icon. Rows are recycled:
 * each inflated view keeps its child views in a Hold tag, so later calls skip the lookups. The
 * list is held by reference, so remove and setAlChatSessions change what getCount and getView
 * return once the list view is refreshed.
 */
package com.fenrotix.chaxter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.ChatSession;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class ChatSessionAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<ChatSession> alChatSessions;
	/**
	 * Caches a row's child views so a recycled row needs no findViewById calls.
	 */
	private class Hold{
		ImageView ivFriendUser;
		TextView  lblUserName;
		TextView  lblLastChatMessage;
		ImageView ivStatus;
		
	}
	public ChatSessionAdapter(Context context,ArrayList<ChatSession> alChatSessions){
		this.alChatSessions=alChatSessions;
		this.mContext=context;
	}	
	public ArrayList<ChatSession> getAlChatSessions() {
		return alChatSessions;
	}
	public void setAlChatSessions(ArrayList<ChatSession> alChatSessions) {
		this.alChatSessions=alChatSessions;
	}
    public ChatSession getChatSession(int index){
		return alChatSessions.get(index);
	}
	public void remove(int index){
		alChatSessions.remove(index);
	}
	@Override
	public int getCount() {
		return alChatSessions.size();
	}

	@Override
	public Object getItem(int position) {
       return alChatSessions.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hold hold;
		// A new row is inflated only when no recycled view is given; otherwise the cached holder
		// is reused.
		if(convertView==null){
			LayoutInflater lif=LayoutInflater.from(mContext);
			convertView=lif.inflate(R.layout.chat_session_item, null);
			hold=new Hold();
			
			hold.ivFriendUser     =(ImageView)convertView.findViewById(R.id.ivFriendUser);
			hold.ivStatus         =(ImageView)convertView.findViewById(R.id.ivStatus);
			hold.lblUserName      =(TextView)convertView.findViewById(R.id.lblUserName);
			hold.lblLastChatMessage=(TextView)convertView.findViewById(R.id.lblLastChatMessage);
			
			
			convertView.setTag(hold);
		}else{
			hold=(Hold)convertView.getTag();
		}
		
		// Unlike message avatars, no ".png" suffix is added to the image ID here.
		ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+alChatSessions.get(position).getImageID(),hold.ivFriendUser);
			  
		 // The status icon shows only when the trimmed participant count is a number below 2; for
		 // example, "1" shows it and "3" hides it. A blank count hides it, and a non-numeric count
		 // throws NumberFormatException.
		 if(alChatSessions.get(position).getTotalParticipants().trim().length()>0){ 
		  if(Integer.parseInt(alChatSessions.get(position).getTotalParticipants().trim())<2){
			// An online status of "3" selects the online icon; any other value selects the offline
			// icon.
			if(alChatSessions.get(position).getOnlineStatus().equals("3")){
			    hold.ivStatus.setImageResource(R.drawable.online);
		    }else{
			    hold.ivStatus.setImageResource(R.drawable.offline);
		    }
		    hold.ivStatus.setVisibility(View.VISIBLE);
		  }else{
			  hold.ivStatus.setVisibility(View.GONE);
		  }
		}else{
			  hold.ivStatus.setVisibility(View.GONE);
		}
		
		// A one-participant session started by someone else shows the initiator's name; every
		// other session shows the participants text.
		if((alChatSessions.get(position).getTotalParticipants().equals("1"))
				&& User.USERID.equals(alChatSessions.get(position).getInitiator())==false){
			hold.lblUserName.setText(alChatSessions.get(position).getInitiatorName());
		}else{
			hold.lblUserName.setText(alChatSessions.get(position).getChatParticipants());
		}    
		
		// Text and stamp types, compared in any case, show the decoded last text; any other type
		// shows the decoded type name itself, for example "Image".
		if(alChatSessions.get(position).getLastMessageType().toUpperCase().equals("TEXT")){
			 hold.lblLastChatMessage.setText(Uri.decode(alChatSessions.get(position).getLastMessageText()));
		}else if(alChatSessions.get(position).getLastMessageType().toUpperCase().equals("STAMP")){
		     hold.lblLastChatMessage.setText(Uri.decode(alChatSessions.get(position).getLastMessageText()));	
		}else{
			hold.lblLastChatMessage.setText(Uri.decode(alChatSessions.get(position).getLastMessageType()));
		}
		
		return convertView;
	}

}

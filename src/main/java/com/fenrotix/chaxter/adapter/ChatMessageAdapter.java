/*
 * Renders chat messages as list rows and sends the two changes a user can make to a message to the
 * server. getView picks a layout from each message's attach type and sender. A stamp row shows
 * text only. A right-side row is used when the user ID matches User.USERID, and a left-side row
 * carries a like icon. Long-pressing an own message opens a confirmation dialog, and its delete
 * button runs DeleteChatMessage, which drops the message from the shared list after a non-null
 * reply. Tapping the like icon flips the model flag, then ChatMessageLikeDislike sends that flag
 * along with CurrentChatID. For that reason setCurrentChatID should be called before either task
 * runs.
 */
package com.fenrotix.chaxter.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrotix.chaxter.ActChat;
import com.fenrotix.chaxter.ActUserProfile;
import com.fenrotix.chaxter.ActZoomImage;
import com.fenrotix.chaxter.R;
import com.fenrotix.chaxter.framework.ChatMessage;
import com.fenrotix.chaxter.framework.PrettyDate;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes made by the caller, by remove, by setAlChatMessages or by
	 * DeleteChatMessage all show in getCount and getView. remove(int) does not call
	 * notifyDataSetChanged itself.
	 */
	private ArrayList<ChatMessage> alChatMessages;
	private Context mContext;
	/**
	 * Chat session ID sent with every delete and like request; it stays null until
	 * setCurrentChatID is called.
	 */
	private String CurrentChatID;
	/**
	 * Screen label; delete requests send it joined with "|btnDelete".
	 */
	private String Screen;
	/**
	 * The most recently opened confirmation dialog, kept in a field so its buttons can dismiss it.
	 */
	private Dialog dlgDeleteConf;
	
	
	public ChatMessageAdapter(Context context,ArrayList<ChatMessage> alChatMessages,String screen){
		mContext=context;
		this.alChatMessages=alChatMessages;
		this.Screen=screen;
		init();
	}

	
	/**
	 * Builds the display options used for attached images (not for avatars), asking the loader to
	 * scale each image to exactly the target view size.
	 */
	public void init(){
		  defaultOptions = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .build();
	}
	public String getCurrentChatID() {
		return CurrentChatID;
	}
	
	public ChatMessage getChatMessage(int position){
		return alChatMessages.get(position);
	}
	public void remove(int index){
		alChatMessages.remove(index);
	}
	public void setCurrentChatID(String currentChatID) {
		CurrentChatID = currentChatID;
	}
	public ArrayList<ChatMessage> getAlChatMessages() {
		return alChatMessages;
	}


	public void setAlChatMessages(ArrayList<ChatMessage> alChatMessages) {
		this.alChatMessages = alChatMessages;
	}


	@Override
	public int getCount() {
		return alChatMessages.size();
	}

	@Override
	public Object getItem(int index) {
	   return alChatMessages.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift whenever a message is removed.
		return position;
	}

	DisplayImageOptions defaultOptions;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		// A new layout is inflated on every call because the layout differs by message kind. Any
		// exception is printed, and convertView is returned as it stands at that point.
		try{
			// Stamp rows show only the message text, with no avatar, time or listeners; a null
			// attach type throws and ends in the catch block.
			if(alChatMessages.get(position).getAttach().equals("Stamp")){
				LayoutInflater lif=LayoutInflater.from(mContext);
				convertView=lif.inflate(R.layout.stamp, null);
				
				TextView lblTitle=(TextView)convertView.findViewById(R.id.lblMessage);
				lblTitle.setText(alChatMessages.get(position).getChatMessage());
				
			}else{
				// Only messages sent by the signed-in user use the right-side layout and can be
				// deleted by a long press.
				if(alChatMessages.get(position).getUserID().equals(User.USERID)){
					LayoutInflater lfin=LayoutInflater.from(mContext);
					convertView=lfin.inflate(R.layout.right_chat, null);
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
		       			@Override
		       			public boolean onLongClick(View v) {
		       				showConfirmationDialog(position);
		       				return true;
		       			}
		       		});
				}else{
		            LayoutInflater   lli=LayoutInflater.from(mContext);
				    convertView=lli.inflate(R.layout.left_chat,null);
				    final ImageView ivLike=(ImageView)convertView.findViewById(R.id.ivLike);
				    // The icon reflects the liked flag stored on the model.
				    if(alChatMessages.get(position).isIsLiked()){
				    	ivLike.setImageResource(R.drawable.like);;
				    	
				    }else{
				    	ivLike.setImageResource(R.drawable.unlike);
				    }
				    
				    // Flips the flag on the model, updates the icon and sends the new flag to
				    // the server.
				    ivLike.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(alChatMessages.get(position).isIsLiked()){
								alChatMessages.get(position).setIsLiked(false);
								ivLike.setImageResource(R.drawable.unlike);
							}else{
								alChatMessages.get(position).setIsLiked(true);
								ivLike.setImageResource(R.drawable.like);
							}
							// The task reads the flag back from the model, so the flip above must
							// happen before execute.
							new ChatMessageLikeDislike(position).execute();
						}
					});
					
				}
				RelativeLayout loContainer=(RelativeLayout)convertView.findViewById(R.id.loContainer);
				
				ImageView   ivImage =(ImageView)convertView.findViewById(R.id.ivImage);
				 ImageView   ivPlay  =(ImageView)convertView.findViewById(R.id.ivPlay);
				TextView    lblMessage=(TextView)convertView.findViewById(R.id.lblMessage);
			    TextView    lblUserName=(TextView)convertView.findViewById(R.id.lblUserName);
				ImageView   ivUser=(ImageView)convertView.findViewById(R.id.ivUser);
				TextView lblTime=(TextView)convertView.findViewById(R.id.lblTime);
				
				// The avatar URL is UserImageURL plus the image ID plus ".png"; for example, image
				// ID 42 loads UserImageURL + "42.png".
				ImageLoader.getInstance().displayImage(WebHelper.UserImageURL+ alChatMessages.get(position).getImageID()+".png" ,ivUser);
				ivUser.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Assumes the context is an ActChat; the profile is opened for a result
						// using that activity's isFromProfile request code.
						Intent mIntent= new Intent(mContext,ActUserProfile.class);
						mIntent.putExtra(SAHelper.KEYUSERID, alChatMessages.get(position).getUserID()); 
						mIntent.putExtra("isFromProfile",false);
						((ActChat)mContext).startActivityForResult(mIntent, ((ActChat)mContext).isFromProfile);
					}
				});
				lblUserName.setText(alChatMessages.get(position).getFullname());
				lblTime.setText(new PrettyDate(alChatMessages.get(position).getDt()).toString());
				// Text is hidden by default and shown only for plain messages whose attach type is
				// "0".
				lblMessage.setVisibility(View.GONE);
				
					if(alChatMessages.get(position).getAttach().equals("0")){
						
						// Text is stored URL-encoded and decoded for display; Linkify then makes
						// web URLs tappable.
						lblMessage.setText(Uri.decode(alChatMessages.get(position).getChatMessage()));
						Linkify.addLinks(lblMessage,Linkify.WEB_URLS);
						lblMessage.setVisibility(View.VISIBLE);
						loContainer.setVisibility(View.GONE);
						
					}else{
				
					// "Image" must match exactly, while "MEME" matches in any letter case.
					if(alChatMessages.get(position).getAttach().equals("Image") ||
							alChatMessages.get(position).getAttach().toUpperCase().equals("MEME")){
					    
						lblMessage.setVisibility(View.GONE);
					    ivPlay.setVisibility(View.GONE);
					    ivImage.setVisibility(View.VISIBLE);
					    // The image path is the part before the first '^' when the message carries extra data
					    if(alChatMessages.get(position).getChatMessage().lastIndexOf("^")!=-1){
						    final String fileName= WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage().split("\\^")[0];
						    
							    // For a message "img/a.jpg^120", both the zoom screen and the
							    // loader get WebURL + "/img/a.jpg".
							    ivImage.setOnClickListener(new View.OnClickListener() {
								
									@Override
									public void onClick(View v) {
										 Intent mIntent=new Intent(mContext,ActZoomImage.class);
										 mIntent.putExtra("url", WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage().split("\\^")[0]);
										 mContext.startActivity(mIntent);
										 
									}
							   });
					    	ImageLoader.getInstance().displayImage(WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage().split("\\^")[0],ivImage,defaultOptions);
					    }else{
					    	
					    	// Without a '^', the whole message text is the path relative to
					    	// WebURL.
					    	ImageLoader.getInstance().displayImage(WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage(),ivImage,defaultOptions);
						    ivImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 Intent mIntent=new Intent(mContext,ActZoomImage.class);
									 mIntent.putExtra("url", WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage());
									 mContext.startActivity(mIntent);
								}
						   });
					    }
					   
						
				    }else if(alChatMessages.get(position).getAttach().equals("Sticker")){
				    	    // Stickers are handled like images, but the message text is always
				    	    // used whole as the path.
				    	    ivPlay.setVisibility(View.GONE);
				    	    lblMessage.setVisibility(View.GONE);
				    	    ivImage.setVisibility(View.VISIBLE);
				    	    ivImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 Intent mIntent=new Intent(mContext,ActZoomImage.class);
									 mIntent.putExtra("url", WebHelper.WebURL + "/"+ alChatMessages.get(position).getChatMessage());
									 mContext.startActivity(mIntent);
								}
						   });
				    	   ImageLoader.getInstance().displayImage(WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage(),ivImage,defaultOptions);
				    }else if(alChatMessages.get(position).getAttach().equals("Video")){
				    	  LayoutInflater lifv=LayoutInflater.from(mContext);
				    	  lifv.inflate(R.layout.chat_video, null);
				    	  // Video rows show the play icon over a thumbnail.
				    	  ivPlay.setVisibility(View.VISIBLE);
				    	  ivImage.setVisibility(View.VISIBLE);
				    	  ivPlay.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Hands the clip URL to an external app registered for
									// video/mp4.
									Intent intent = new Intent();
									 intent.setAction(android.content.Intent.ACTION_VIEW);
									 String strURL=WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage();
									 intent.setDataAndType(Uri.parse( WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage()), "video/mp4");
									 mContext.startActivity(intent);
								}
						   });
				    	   // The thumbnail is the same path with ".mp4" replaced by ".png"; for
				    	   // example, "v/clip.mp4" shows "v/clip.png".
				    	   ImageLoader.getInstance().displayImage(WebHelper.WebURL + "/" + alChatMessages.get(position).getChatMessage().replace(".mp4", ".png"),ivImage,defaultOptions);
				    	
				    }
				  }
				
			}
		}catch(Exception e){
		    e.printStackTrace();	
		}
		return convertView;
	}
	
	/**
	 * Captures the message object rather than only the index, so the delete acts on the message
	 * that was long-pressed. Each call replaces dlgDeleteConf.
	 */
	protected void showConfirmationDialog(final int index) {
	    final ChatMessage message = alChatMessages.get(index);
	    this.dlgDeleteConf = new Dialog(mContext);
	    LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alert_confirm, null);
		
		TextView lblTitle=(TextView) view.findViewById(R.id.lblMessage);
		lblTitle.setText("Do you want to delete message?");
		Button btnDelete=(Button)view.findViewById(R.id.btnDelete);
		Button btnCancel=(Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 dlgDeleteConf.dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connection, the dialog stays open and a toast is shown instead.
				if(SAHelper.isConnectingToInternet(mContext)){
					dlgDeleteConf.dismiss();
					new DeleteChatMessage(message).execute();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.error_plz_check_internet), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		// requestWindowFeature must run before setContentView, or the dialog throws.
		dlgDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgDeleteConf.setContentView(view);
		// Stretches the dialog to the full screen width, with height fitted to the content.
		dlgDeleteConf.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dlgDeleteConf.show();
	}


	/**
	 * The message is the one at the position captured when the dialog was opened; that message is
	 * the one sent and removed.
	 */
	private class DeleteChatMessage extends AsyncTask<Void,Void,String>{
		
		private ChatMessage message;
		public DeleteChatMessage(ChatMessage message){
			this.message=message;
		}
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and reads CurrentChatID when it runs, not when the task was
			// created.
			String strResult= WebHelper.DeleteChatMessage(mContext,CurrentChatID, message.getId(), User.USERID,Screen+"|btnDelete");
			return strResult;
		}
		@Override
		protected void onPostExecute(String result) {
		    // A null result counts as failure. Any non-null reply removes the message by equals
		    // and refreshes the list.
		    if(result!=null){
		    	SAHelper.hideProgreess();
		    	alChatMessages.remove(message);
		    	notifyDataSetChanged();
		  
		    }else{
		    	
		    	SAHelper.hideProgreess();
		    	SAHelper.showError(mContext, mContext.getString(R.string.error_plz_check_internet));
		    }
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the current like flag of the message at a position. The position is read again in
	 * doInBackground, so it must still point at the same message when the task runs.
	 */
	private class ChatMessageLikeDislike extends AsyncTask<Void,Void,String>{
		private int position;
		public ChatMessageLikeDislike(int position){
		    this.position=position;	
		}
		@Override
		protected void onPreExecute() {
			// Shows a progress dialog, which onPostExecute hides on both the success and the null
			// path.
			SAHelper.showProgreess(mContext, "Loadin", "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			ChatMessage mChatMessage=alChatMessages.get(position);
			String result=WebHelper.ChatMessageLikeDislike(mContext, CurrentChatID, mChatMessage.getId(),User.USERID, mChatMessage.isIsLiked(), "ChatMessageAdapter");
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			 if(result!=null){
				 // The status is the text before the first '|'. The icon and flag are not reverted
				 // whatever the reply says.
				 String status=result.split("\\|")[0];
				 if(status.equals("true")){
					 
				 }
				 SAHelper.hideProgreess();
			 }else{
				 SAHelper.hideProgreess();
			 }
			super.onPostExecute(result);
		}
	}

}

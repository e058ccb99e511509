package com.braradex.braradex.webtv.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayGridView;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

@SuppressWarnings("deprecation")
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

	public OsdBox osd;
	CatchUpRuler catch_up_osd;		 						// catch up video
	protected Runnable Dismiss_OSD_display;					// hide osd display
	
	protected String pin;									// password for content filtering
	protected TextView channelSwitcher;						// view where you see the pressed keys
	
	public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
	protected Gallery ChannelGallery;
	
	private int widthPixelScreen;							// screen width
	public DisplayMetrics metrics;							// screen metrics
	
	protected Animation standart_fade_out_animation;		// standard animations
	
	protected Runnable Dismiss_OSD_CatchUp;
	
	private Runnable GetServerTime;
	public Calendar server_time_utc;	
	
	public LinearLayout grid_view_menu_layout;			// grid view menu layout

	private List<ChannelCategoryObject> category_list;

	public boolean is_adult_content;					// tv - adult content
	
	private ArrayList<TVChannelObject> channels;		// channel list
	
	public int current_category_id; 		      // the id of the category. if category id = 0, the channels are displayed from all categories
    
	/**
	 * Static, so setup dismisses whichever dialog was last stored here.
	 */
	public static ProgressDialog progress_dialog;
    /**
     * Static, so every PlayerActivity instance shares and replaces this one timer.
     */
    public static Timer MyTimer = new Timer();
    public TwoWayGridView channels_gridview;
    public CustomVideoView surface_view;
    
private class SwitchChannelWithSwipe extends AsyncTask<Integer, Integer, Integer>{
    	
    	/**
    	 * Any value other than 1 or 0 only clears the switcher text.
    	 */
    	private int dir; // 1 left,0 right
    	
        private SwitchChannelWithSwipe(int direction) {
        	dir=direction;
        	
        }

        protected void onPreExecute(){
        }
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("ChannelChangeTask1");
        	 
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	// onPostExecute runs on the UI thread after the task ends, so views are left alone if
        	// the activity is already finishing.
        	if (isFinishing()) return;
         	            
            if(channels_gridview.getVisibility()==View.VISIBLE){
            	  channels_gridview.setVisibility(View.GONE);
              }
           
            // Swipes do nothing while no channel is playing or the grid menu is open. The switcher
            // text is still cleared.
            if(surface_view.getCurrentPlayingChannel()!=null && grid_view_menu_layout.getVisibility()!=View.VISIBLE){
            
            if(dir==1){
            	TVChannelObject channel_left = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true,is_adult_content);
               // When there is no next channel, the current one stays on and nothing new is
               // played. The log below still records a swipe to the current title.
               if(channel_left==null){ channel_left = surface_view.getCurrentPlayingChannel(); }
            
         	   else{
         		   // Play without the PIN prompt when the entered password is non-empty and
         		   // matches the stored pin, or when the channel is not PIN protected. Otherwise
         		   // play with the prompt.
         		   if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(channel_left.pin_protected, "true")){		         	         		
         		    // A cancelled java.util.Timer cannot schedule again, so a fresh one replaces
         		    // it before the new channel starts.
         		    MyTimer.cancel();
                	MyTimer = new Timer();  
             		new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(channel_left, "swipe_left",false)}).execute();
         		   }
         		   else{
            	    	MyTimer.cancel();
                	    MyTimer = new Timer();  
                		new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(channel_left, "swipe_left",true)}).execute();
         		   }
            	}
            	// The log reads the previous channel name before the next line overwrites it.
            	// Swapping these two lines would log the new channel as the previous one.
            	new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"swipe",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),channel_left.title).execute(0);       	   
            	PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_left.title);
          }
            else if(dir == 0){
            	TVChannelObject channel_right = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false,is_adult_content);
            	if(channel_right==null){ channel_right = surface_view.getCurrentPlayingChannel(); }
            	else{
            		if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(channel_right.pin_protected, "true")){
            	    MyTimer.cancel();
                	MyTimer = new Timer();   	
                    new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(channel_right, "swipe_right",false)}).execute();
            		}
            		else{
                	MyTimer.cancel();
                	MyTimer = new Timer();   	
                	new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(channel_right, "swipe_right",true)}).execute();
            		}
            	}
            	new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"swipe",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),channel_right.title).execute(0);
            	PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_right.title);
            }
            }
            
            channelSwitcher.setText("");
            
        }
    };
	
    private class SwitchChannelWithNumber extends AsyncTask<Integer, Integer, Integer>{    
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("ChannelChangeTask");
        	        	 
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	if (isFinishing()) return;
         	           
        	channelSwitcher.setVisibility(View.GONE);
        	//play channel here
        	TVChannelObject chan=null;
        	// Empty or non-numeric typed text throws here. A failing lookup also lands in the
        	// catch, which shows a toast, clears the text and stops without logging.
        	try{ chan = DatabaseQueries.getChannelByNumber(Integer.parseInt(channelSwitcher.getText().toString().trim())); }
        	catch(Exception e){ Toast.makeText(PlayerActivity.this, getString(R.string.notvalidchannel), Toast.LENGTH_LONG).show();  channelSwitcher.setText(""); return; }
        	TVChannelObject current_playing_ch = surface_view.getCurrentPlayingChannel();
        	// Nothing is played for an unknown number or the channel already on screen.
        	if(chan!=null && current_playing_ch!=null
        			&& chan.id!=current_playing_ch.id) {
        		// The number path ignores pin_protected. The prompt flag is true whenever the
        		// entered password does not match the pin.
        		if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered))){
        		MyTimer.cancel();
            	MyTimer = new Timer();   	
        		new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(chan, "NUMRA",false)}).execute();
        		}
        		else{
        	    MyTimer.cancel();
            	MyTimer = new Timer();   	
            	new PlayChannel(new CustomVideoViewChangeChannel[]{new CustomVideoViewChangeChannel(chan, "NUMRA",true)}).execute();
        		}
        		
        	}
        	
        	// Titles are matched without a break, so with duplicate titles the last matching index
        	// is saved.
        	for(int i=0;i<channels.size();i++){
            	if(chan!=null && channels.get(i).title.equals(chan.title)) PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, i);
            }
        	
        	channelSwitcher.setText("");
        	
        	// An unknown number sends no log.
        	if(chan!=null){
        		new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"number",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),chan.title).execute(0);
           }
        }
    };
    
    public class SendLog extends AsyncTask<Integer, Integer, Integer>{
    	String method;
    	long channel_playtime;
    	String current_channel;
    	String prev_channel;
    	SendLog(String prev_chan, String meth, long time,String current_chan){
    		method=meth;
    		channel_playtime=time;
    		current_channel=current_chan;
    		prev_channel=prev_chan;
    	}
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("SleepTask");
        	
        	SendAnalyticsLogs.logOnLiveTV("channel change",prev_channel,method,channel_playtime,current_channel,"nativeplayer","-1","-1");
			
			
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) { }
}
    
 // Standard dismiss OSD display
    
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer>{
    	
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("DismissOSD");
        	 
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	if (isFinishing()) return;
         	            
            Utils.setViewGoneWithAnimation(osd,standart_fade_out_animation);
            refreshGenreListLayout();
        }
    };
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer>{
    	
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("DismissOSDCatchUp");
        	
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	if (isFinishing()) return;
         	            
            Utils.setViewGoneWithAnimation(catch_up_osd,standart_fade_out_animation);
            refreshGenreListLayout();
        }
    };
    
    private class CheckPassword extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			Thread.currentThread().setName("CheckPassword");
			// When no PIN is stored, pin keeps its previous value. The password screen opens
			// either way.
			if(PrefsHelper.getInstance().isSet(BraradexCacheKey.PIN))
			pin = PrefsHelper.getInstance().getString(BraradexCacheKey.PIN,"");

			return "";
		}

		@Override
		protected void onPostExecute(String file_url) {
			Intent i = new Intent();
			i.setClass(PlayerActivity.this, PasswordActivity.class);
			i.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password));
			startActivity(i); 
			
		}
	 }
     
    public class CustomVideoViewChangeChannel{
    	protected TVChannelObject channel;
    	protected String access_way;
    	protected Boolean  show_prompt_dialog;
    	public CustomVideoViewChangeChannel(TVChannelObject chan,String way, Boolean prompt){
    		channel=chan;
    		access_way=way;
    		show_prompt_dialog=prompt;
    	}
    }
    
    class GetServerTime extends AsyncTask<String, String, String>{
    	
		@Override
		protected String doInBackground(String... args) {
			Thread.currentThread().setName("GetServerTime");

			try{
				// Both paths set the device clock. RESPONSE_ERROR is returned only when the first
				// setTime throws.
				server_time_utc.setTime(Calendar.getInstance().getTime());
			}catch(Exception e){
				server_time_utc.setTime(Calendar.getInstance().getTime());
				return Utils.RESPONSE_ERROR;
			}
						
			return Utils.RESPONSE_OK;			
		}
    }

public class SetupChannelGallery extends AsyncTask<String, String, String> {
	
	@Override
	protected void onPreExecute() {
    }
	
	
	@Override
	protected String doInBackground(String... args) {
	
		return null;
	}
	
	
	
	@Override
	protected void onPostExecute(String file_url) {
		if(PlayerActivity.progress_dialog!=null && PlayerActivity.progress_dialog.isShowing()){ PlayerActivity.progress_dialog.dismiss(); }
	     ChannelGallery = (Gallery)findViewById(R.id.channel_icon_gallery);
	     
	     // Category id 0 loads channels from every category.
	     channels = current_category_id==0 ? DatabaseQueries.getAllObjectChannels(is_adult_content ) : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content );
	     
	     if(ChannelGallery!=null){ ChannelGallery=null; ChannelGallery = (Gallery)findViewById(R.id.channel_icon_gallery); ChannelGalleryAdapter=null; }
	        metrics = new DisplayMetrics();               
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		    widthPixelScreen=metrics.widthPixels;	
		    int width =widthPixelScreen;	
		    
		    
		 if(Utils.isMobile()){  
				 // Screens 2000 px or wider get a fixed 130 dp carousel height. Narrower mobile
				 // screens use width/11 as dp; for example, 1080 px gives 98 dp before conversion
				 // to pixels.
				 if(width>=2000 ){
				    	int px = Utils.convertDPI(PlayerActivity.this, 130);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 23);
			            ChannelGallery.setSpacing(px);
			            ChannelGallery.setPadding(0, 0, 0, 5);
				    }
				 else if(width>=1400 && width<2000){
				    	int px = Utils.convertDPI(PlayerActivity.this, width/11);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 20);
			            ChannelGallery.setSpacing(px);
				   
				    }
				    else{
				    	int px = Utils.convertDPI(PlayerActivity.this, width/11);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 20);
			            ChannelGallery.setSpacing(px);
			            ChannelGallery.setPadding(0, 0, 0, 2);
				    }
		}
		else{
			// The integer resource is passed straight to LayoutParams, which takes pixels.
			LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getInteger(R.integer.livetv_old_carosuel_layout_height));
	        ChannelGallery.setLayoutParams(myParams);
		}
	     
	     
	     ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(PlayerActivity.this,channels);
	     ChannelGallery.setAdapter(ChannelGalleryAdapter);	            	     
	     
	     ChannelGallery.requestFocus();
	     ChannelGallery.requestFocusFromTouch();
	     
	     // Resets the last viewed name, so the first switch after setup logs "no channel" as the
	     // previous channel.
	     PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");
	     setupCarouselListeners();
	}
	}
    

    public  class CategoryAdapter  extends ArrayAdapter<ChannelCategoryObject> {
    	private final Context context;
    	private int selectedIndex;
    	/**
    	 * The colour is ARGB, so 0x78 is the alpha of the unselected row background.
    	 */
    	private int selectedColor = Color.parseColor("#78696969");

    	public CategoryAdapter(Context context, List<ChannelCategoryObject> cat_list) {
    		super(context, R.layout.category_item, cat_list);
    		this.context = context;
    		// This writes the activity's field, so the activity and this adapter share one list.
    		// Entries dropped or moved by reArrangeList are also gone from the list the activity
    		// holds.
    		category_list= cat_list;
    		reArrangeList();
    	}

    	public void setSelectedIndex(int position){
    		selectedIndex = position;
    		notifyDataSetChanged();
    	}

    	@Override
    	public int getCount() {
    		return category_list.size();
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(convertView==null){
    			if(Utils.isMobile()){
    				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				convertView = inflater.inflate(R.layout.category_item_mobile, parent, false);
    			}
    			else{
    				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				convertView = inflater.inflate(R.layout.category_item, parent, false);
    			}
    		}
    		
    		

    		TextView textView = (TextView) convertView.findViewById(R.id.category);
    		textView.setText(category_list.get(position).name);
    		
    		convertView.setTag(category_list.get(position).id);
    		// Only mobile layouts get a background. Non-mobile rows keep whatever the layout sets.
    		if (Utils.isMobile()){
    			// selectedIndex starts at 0, so the first row is highlighted until
    			// setSelectedIndex is called. Passing -1 clears the highlight.
    			if(selectedIndex!=-1 && position == selectedIndex){
    				convertView.setBackgroundColor(Color.parseColor("#80000000"));
    			}
    			else{
    				convertView.setBackgroundColor(selectedColor);
    			}
    		}
    		
    		return convertView;
    	}


    	@Override
    	public long getItemId(int position) {
    		// Returns the row position, not the category id. The id is stored in the row view's
    		// tag.
    		return position;
    	}

    	private class ViewHolder {
    		TextView tv;
    	}

    	// drops empty categories and moves category 666 to the second position
    	private void reArrangeList(){
    		for(int i=0;i < category_list.size();i++){
 				if(category_list.get(i).id!=0){
 					
        			// Category 0 skips this test and is always kept. Any other category with no
        			// channels for the current adult setting is dropped. This runs one channel
        			// query per category.
        			if(DatabaseQueries.getAllObjectChannels(category_list.get(i).id,is_adult_content).size()==0){
        				category_list.remove(category_list.get(i));
        				// Step back after a removal so the element that slid into slot i is still
        				// checked.
        				i--;
 					}
        			else if(category_list.get(i).id==666 && i>1){
 					  // Inserting at index 1 shifts every later element right by one, so the
 					  // original entry now sits at i+1 and that copy is the one removed. The list
 					  // size is unchanged, and the moved entry is not visited again.
 					  category_list.add(1, category_list.get(i));	
 					  category_list.remove(i+1);
 					}
        			
 				}
        		
 			}
    	}

    }

}

/*
 * Shows the items of one RSS feed as a list and keeps that feed fresh by starting RssService when
 * needed. refreshFeed runs from onCreate and onResume. It inserts a channel row for feedUrl, reads
 * the row's last_update, and starts the service only on a manual request or when the data is
 * missing, unreadable or over five minutes old. A non-null responseReceiver marks a refresh in
 * progress and blocks a second start; the receiver clears itself when the feed is processed and
 * stamps last_update. onPause unregisters both receivers and stops the service, and item clicks
 * open a detail screen or a browser.
 */
package com.mivorio.dev483435.app956420;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks<Cursor>, FeedItemCallbacks.ItemActionListener, FeedItemCallbacks.RefreshListener {
	/**
	 * Each screen's own feed. It is set in onCreate, and both receivers match incoming URLs
	 * against it.
	 */
	private String feedUrl;
	/**
	 * -1 means not yet resolved; onCreate fills it from ChannelHelper, and onItemClick turns it
	 * into the list title passed to the detail screen.
	 */
	int listTitleId = -1;
	
	private RSSResponseReceiver responseReceiver;
	private RSSStartReceiver startReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * Records a start request that arrived before the options menu existed, so onCreateOptionsMenu
	 * can replay the animation once the refresh item is found.
	 */
	private boolean refreshPending;
	
	/**
	 * Stays -1 until refreshFeed reads the channel row; the loader selection, the service extras,
	 * the last_update writes and the detail intent all use it.
	 */
	private long channelId = -1;
	
	@Override
	protected final String getScreenTitle() {	
		return getActionBarTitle();
	}
	
	protected abstract String getActionBarTitle();
	
	@Override
	protected final String getScreenSubtitle() {
		return getSubtitle();
	}  
	
	protected abstract String getSubtitle();	
		
	@Override
	protected final boolean isDetailScreen() {		
		return false;
	}
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);

    	feedUrl = this.getFeedUrl();
    	if (listTitleId==-1) {
    		listTitleId = ChannelHelper.getTitleId(this);
    	}
 
		// onResume repeats these two calls. The null guards in registerStartReceiver and
		// refreshFeed stop a second registration or a second service start when a refresh from
		// this call is still running.
		this.registerStartReceiver();		
		// Must run before initLoader, because onCreateLoader builds its selection from the
		// channelId that refreshFeed sets.
		this.refreshFeed(false);

		// Without a feed URL no loader is started, so the list never receives a cursor.
		if (feedUrl!=null && !feedUrl.equals("")) {
			getSupportLoaderManager().initLoader(1, null, this);	
		} 	 
    			
		final LinearLayout adViewLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAds(this, adViewLayout);
    }
        
	protected abstract String getFeedUrl();	
	
    @Override 
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    	String[] projection = {
				"_id",
				"title",
				"summary",
				"description",
				"content",
				"link",
				"media_link",
				"pubdate",
				"_data",
				"thumb"
  		};
  		
		String selection = "channel_id = ?";

  		String[] selectionArgs = {
				Long.toString(channelId)  				
			};
  		
    	return new CursorLoader(this, RssContract.ItemsContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }   
     
    @Override 
    public void onLoadFinished(Loader<Cursor> l, Cursor c) {
        // Only loader id 1 is ever created (in onCreate); other ids are ignored.
        int loaderId = l.getId();
    	switch (loaderId) {
    		case 1:        			
        		setCursor(c);        		
    			break;
    		default: 
    			break;
    	} 
    }
        
    @Override 
    public void onLoaderReset(Loader<Cursor> l)  {
    	// Drops the adapter's reference so it stops reading a cursor the loader is about to close.
    	setCursor(null);
    }
    
	/**
	 * Int codes that subclasses return from getClickAction; onItemClick switches on them.
	 */
	public static final class ClickAction {
		public static final int OPEN_IN_APP = 1;
		public static final int OPEN_LINK = 2;
		public static final int OPEN_BROWSER = 3;
		private static final int[] VALUES = {OPEN_IN_APP, OPEN_LINK, OPEN_BROWSER};
		
		public static int[] values() {
			// Returns a copy so callers cannot change the shared array.
			return VALUES.clone();
		}
		
		protected ClickAction() { }
	}
    
    protected abstract int getClickAction();
	
	/**
	 * Clearing the field both avoids unregistering twice and reopens refreshFeed's guard so a
	 * later refresh can start.
	 */
	protected final void unregisterResponseReceiver() {
		if (responseReceiver != null) {
        	unregisterReceiver(responseReceiver);
            responseReceiver = null;			
		}
	}
	
	/**
	 * Registers at most once; onPause clears the field so onResume registers a new receiver.
	 */
	private void registerStartReceiver() {
		if (startReceiver==null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev483435.app956420.intent.action.FEED_STARTING");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    startReceiver = new RSSStartReceiver();
		    registerReceiver(startReceiver, filter);
		}		
	}
	 
    /**
     * Does nothing while a refresh is in progress (responseReceiver set) or when there is no feed
     * URL. Manual requests always refresh once the channel row is found; automatic ones check the
     * row's age first.
     */
    public final void refreshFeed(boolean manualRequest) {
    	if (responseReceiver==null && feedUrl!=null && !feedUrl.equals("")) {
    		
    		ContentResolver resolver = this.getContentResolver(); 
    		ContentValues values = new ContentValues();  
    		values.put("title", feedUrl);
    		values.put("link", feedUrl);
    		// The feed URL is used as both title and link of the channel row; the returned row URI
    		// is then queried and its id becomes channelId.
    		Uri uri = resolver.insert(RssContract.ChannelsContract.CONTENT_URI, values);
    		
    		boolean refresh = false;    		
    		
    		String currentDate = DateParser.getCurrentDateString();
    		
    		Cursor c = resolver.query(uri, null, null, null, null);
    		// If the row cannot be read, channelId keeps its old value and refresh stays false, so
    		// no service is started.
    		if (c!=null && c.moveToFirst()) {
    			channelId = ContentUris.parseId(uri);
    			if (!manualRequest) {
    				//Check whether we should refresh
    				String lastUpdate =  c.getString(c.getColumnIndexOrThrow("last_update"));
    				if (lastUpdate==null || lastUpdate.equals("")) {
    					//Not updated before
    					refresh = true;
    				} else {
    					Date d = DateParser.parse(lastUpdate);
    					if (d==null) {
    						refresh = true;
    					} else {
			    	    	Calendar calendar = Calendar.getInstance();
			    	    	calendar.setTime(d);
			    	    	// Example: last_update 10:00 gives refreshAfter 10:05. At 10:07
			    	    	// compareTo is negative and the feed refreshes; at 10:03 it is
			    	    	// positive and the cached items are kept.
			    	    	calendar.add(Calendar.MINUTE, 5);			    	    	
			    	    	Date refreshAfter = calendar.getTime();
			    	    	Date now = DateParser.parse(currentDate);
			    	    	// Defaults to -1 so a failed parse of either date counts as stale and
			    	    	// triggers a refresh.
			    	    	int compare = -1;
			    	    	if (refreshAfter!=null && now!=null) {
				    	    	compare = refreshAfter.compareTo(now);
			    	    	}
				    	    if (compare<0) {
				    	    	//This feed was last updated over 5 minutes ago, so ensure it is updated
				    	    	refresh = true;
				    	    } 
    					}       			
    				}    				
    			} else {
    				refresh = true;
    			}
    			c.close(); 		
    		}    		
    		
        	if (refresh) {
        		// Only automatic refreshes notify the subclass; a manual refresh skips
        		// onFeedStarting.
        		if (!manualRequest) {
		    	    onFeedStarting();
        		}
        	
	    	    IntentFilter filter = new IntentFilter("com.mivorio.dev483435.app956420.intent.action.FEED_PROCESSED");
	    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	            responseReceiver = new RSSResponseReceiver();
	            // Registered before the service starts, so the FEED_PROCESSED broadcast has a
	            // listener when it is sent.
	            registerReceiver(responseReceiver, filter);
	            
	    		ContentValues cv = new ContentValues();  
	    		// Emptied while the fetch runs, so a fetch cut short (onPause stops the service)
	    		// leaves an empty value and the next automatic check refreshes again.
	    		cv.put("last_update", "");
	    		resolver.update(RssContract.ChannelsContract.CONTENT_URI, cv, "_id=?", new String[]{Long.toString(channelId)});  
    		
	            Intent intentService = new Intent(this, RssService.class);  
	            intentService.putExtra("URL", feedUrl);
	            intentService.putExtra("CHANNEL_ID", channelId);  
	            intentService.putExtra("MEDIA_SUPPORT", isMediaSupported());
	            intentService.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
	        	
        		this.startService(intentService);        	   	
        	} else {
        		this.unregisterResponseReceiver();
        	}
    	}
    }
    
    protected abstract boolean isMediaSupported();

    protected abstract void onFeedStarting();
    
	/**
	 * Starts the animation only for broadcasts about this screen's own feed URL.
	 */
	public class RSSStartReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			if (url!=null && url.equals(feedUrl)) {
				startRefreshAnimation();
			}			
	    }	
	}
	
	/**
	 * A processed broadcast for this feed with STARTING true shows the animation. With STARTING
	 * false it ends the refresh: it stops the animation, unregisters itself, which re-enables
	 * refreshFeed, and stamps last_update with the current time for the five-minute check.
	 */
	public class RSSResponseReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			if (intent.getAction().equals("com.mivorio.dev483435.app956420.intent.action.FEED_STARTING")) {
				startRefreshAnimation();
			} else {				
				if (url!=null && url.equals(feedUrl)) {
					if (starting) {
						startRefreshAnimation();
					} else {
						stopRefreshAnimation();
						
						unregisterResponseReceiver();

				    	String date = DateParser.getCurrentDateString();
			    		ContentResolver resolver = RSSActivityBase.this.getContentResolver(); 
			    		ContentValues values = new ContentValues();  
			    		values.put("last_update", date);
			    		resolver.update(RssContract.ChannelsContract.CONTENT_URI, values, "_id=?", new String[]{Long.toString(RSSActivityBase.this.channelId)});  

					}
				}
			}
	    }
	}
    
    @Override
    public final void onItemClick(Cursor c, int position) {
    	// A negative position does nothing; otherwise the link is read from the cursor's current
    	// row.
    	if (position>=0) {
	    	String link = c.getString(c.getColumnIndexOrThrow("link"));
	
		    Intent intent = null;
		    
		    // OPEN_IN_APP and OPEN_LINK build the same detail intent and differ only in
		    // OPEN_LINK_IN_APP. OPEN_BROWSER opens the link directly and leaves intent null. Any
		    // other value does nothing.
		    switch (getClickAction()) {
		    case ClickAction.OPEN_IN_APP:
				intent = new Intent(this, getDetailActivityClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("OPEN_LINK_IN_APP", false);
		    	intent.putExtra("POSITION", position);
		    	// These extra keys are the ones RSSContentActivity.onCreate reads back.
		    	intent.putExtra("CHANNELID", channelId);   
		    	intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ChannelHelper.getTitle(this, listTitleId));
		    	intent.putExtra("SUPPRESS_ADMOB", false);
		    	intent.putExtra("SUPPRESS_ADS", false);
		    	intent.putExtra("UP_INTENT", getUpIntent());
		    	intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
		    	intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss_1605781939_1e4861e892);		
		    	break;
		    case ClickAction.OPEN_LINK:
				intent = new Intent(this, getDetailActivityClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("OPEN_LINK_IN_APP", true);
		    	intent.putExtra("POSITION", position);
		    	intent.putExtra("CHANNELID", channelId);   
		    	intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ChannelHelper.getTitle(this, listTitleId));
		    	intent.putExtra("SUPPRESS_ADMOB", false);
		    	intent.putExtra("SUPPRESS_ADS", false);
		    	intent.putExtra("UP_INTENT", getUpIntent());
		    	intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);	
		    	intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss_1605781939_1e4861e892);		
		    	break;
		    case ClickAction.OPEN_BROWSER:
		    	try {
		    		BrowserHelper.openUrl(this, link);
				} catch (ActivityNotFoundException e) {
		              Toast.makeText(this, R.string.error_loading_url
		                      , Toast.LENGTH_SHORT).show();
				}
		    }
		      
		    if (intent!=null) {
		    	try {
				    // A missing target activity is ignored, so the tap has no visible effect.
				    IntentHelper.launch(this, intent);
				} catch (ActivityNotFoundException e) {
					//No activity to handle the intent
				}    
		    }
    	}
    }
    
    protected abstract Class<?> getDetailActivityClass();
    
    protected abstract Intent getUpIntent();
    
    @Override
    public final void onShareItem(Cursor c, int position) {
    	if (position>=0) {
    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    		shareIntent.setType("text/plain");
 
    		String link = c.getString(c.getColumnIndexOrThrow("link"));
    		String title = c.getString(c.getColumnIndexOrThrow("title"));
    		// A title "Storm" gives "Storm: " followed by the link; an empty title sends the link
    		// alone.
    		String shareBody = !title.equals("")?title + ": " + link:link;   			
    		
    		shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
    		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));    		
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The refresh item only exists once the menu is built; an animation requested earlier is
    	// applied now.
    	refreshMenuItem = menu.findItem(R.id.refresh);
    	if (refreshPending) {
    		startRefreshAnimation();
    	}    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh: 
        		refreshFeed(true); 
        		return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
    }
    
    protected abstract void onFeedFinished();
    
    @Override
    public final void refreshAds() {
    	super.refreshAds();
    	final LinearLayout adViewLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAds(this, adViewLayout);	
    }   
    
	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
    public void onStop() {
        super.onStop();
    }	

	@Override
    public void onResume() {
        super.onResume();
		this.registerStartReceiver();	
		this.refreshFeed(false);
    }
	
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }	
	
	@Override
    public void onPause() {
        super.onPause();	
		if (startReceiver!=null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		unregisterResponseReceiver();
		stopRefreshAnimation();
		// Stops any fetch while the screen is hidden; the cleared last_update then makes onResume
		// fetch again.
		stopService(new Intent(this, RssService.class)); 
    }  
	
	/**
	 * Before the menu exists it only sets refreshPending; onCreateOptionsMenu replays it.
	 */
	protected final void startRefreshAnimation() {
		if (refreshMenuItem!=null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshPending = false;
		} else {
			refreshPending = true;
		}		
	}
	
	/**
	 * onFeedFinished is called even when there is no menu item to collapse.
	 */
	protected final void stopRefreshAnimation() {
		if (refreshMenuItem!=null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		onFeedFinished();
		refreshPending = false;
	}
}

/*
 * Base detail screen that pages through one channel's items. onCreate reads the extras sent by the
 * list screen, builds the pager and adapter through subclass hooks, and starts loader 1.
 * onLoadFinished hands the cursor to the adapter and jumps to the tapped item on the first load.
 * With ONLY_SHOW_ITEMS_IN_FEED set, the query also filters on a last_update value stored in shared
 * preferences under the channel id. The options menu adds a share action that sends the current
 * page's title and link.
 */
package com.mivorio.dev483435.app956420;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
	protected CursorPagerAdapter pagerAdapter;
	protected ViewPager viewPager; 

	/**
	 * Never null after onCreate; it is shown as the action bar subtitle and returned by
	 * getScreenSubtitle.
	 */
	String title = "";
	boolean openLinkInApp = false;
	int selectedPosition = -1;
	
	private boolean suppressAdmob;
	private boolean suppressAds;
	private Intent upIntent;
	
	//The id of the feed being displayed
	private long channelId = 0;

	//The position of the item passed in through the intent
	private int initialPosition = -1;
	
	private boolean onlyFeedItems = false;
 
	@Override
	public final void onPageSelected(int position) {	
		//Not implemented
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//Not implemented
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		//Not implemented
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);    
    	
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
	    	// When extras exist but lack POSITION this is 0, so the first load still moves to page
	    	// 0; with no extras it stays -1 and no jump happens.
	    	initialPosition = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);			
		}
		
		// getString returns null for a missing key, so the subtitle falls back to empty.
		if (title==null) {
			title = "";
		}
		
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar!=null) {
    		actionBar.show();
	      	actionBar.setSubtitle(title);  	
    	}
	      
  		// createViewPager must return a pager; a null would throw on the next line.
  		viewPager = createViewPager();  		
    	// Keeps two pages on each side of the current one alive.
    	viewPager.setOffscreenPageLimit(2);
	    pagerAdapter = createPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		
	    viewPager.setOnPageChangeListener(this);	
        
		// Started after the adapter is set, so onLoadFinished always has an adapter to receive the
		// cursor.
		getSupportLoaderManager().initLoader(1, null, this);
		
		final LinearLayout bottomLayout = findViewById(R.id.contentAdLayout);
		
		if (!suppressAds) {
			AdHelper.loadAdsForPlacement(this, bottomLayout, AdConfig.AdPlacement.CONTENT, suppressAdmob);
		}
    }

 	protected abstract CursorPagerAdapter createPagerAdapter();
        
    protected abstract int getMenuResId();
    
    protected abstract ViewPager createViewPager();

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

    	String channelIdString = Long.toString(channelId);
  		String[] selectionArgs = {
  				channelIdString				
  		};
  		
  		// Example: for channel 42 with a stored value, the selection becomes "channel_id = ? AND
  		// last_update >= ?" with args "42" and that value. With no stored value the filter is
  		// dropped and every item of the channel loads.
  		if (onlyFeedItems) {
		
	    	SharedPreferences refreshDatePrefs = this.getSharedPreferences("com.mivorio.dev483435.app956420.RssRefreshDates", MODE_PRIVATE);
			String lastRefreshed = null;
			
			if (refreshDatePrefs!=null) {
				lastRefreshed = refreshDatePrefs.getString(channelIdString, null);
			}
			if (lastRefreshed!=null) {
				selection += " AND last_update >= ?";
				selectionArgs = new String[] { 
						channelIdString,
						lastRefreshed
				};  	
			}
  		}
  		
    	return new CursorLoader(this, RssContract.ItemsContract.CONTENT_URI, projection, selection, selectionArgs, null);
    } 
    
    @Override 
    public void onLoadFinished(Loader<Cursor> l, Cursor c) {
        int loaderId = l.getId();
    	switch (loaderId) {
    		case 1:
    			if (pagerAdapter!=null) {
    				pagerAdapter.changeCursor(c);
    			}
    			if (viewPager!=null && initialPosition!=-1) {
    				// Jumps to the initial item without animation on the first load only, so a
    				// reload keeps the page being read.
    				viewPager.setCurrentItem(initialPosition, false);
    				initialPosition = -1;
    			}
    			break;
    		default: 
    			break;
    	} 
    }
      
    @Override 
    public void onLoaderReset(Loader<Cursor> l)  {
    	// pagerAdapter is always set here, because onCreate creates it before starting the loader.
    	pagerAdapter.changeCursor(null);
    } 
    
    /**
     * Returns the first non-empty column among content, description and summary. A null summary
     * becomes "", so the result is never null.
     */
    protected static String getContentText(Cursor c) {
		String content = c.getString(c.getColumnIndexOrThrow("content"));
    	if (content==null || content.equals("")) {
    		content = c.getString(c.getColumnIndexOrThrow("description"));
    	}
    	if (content==null || content.equals("")) {
    		content = c.getString(c.getColumnIndexOrThrow("summary"));
    		if (content==null) {
    			content = "";
    		}
    	}
    	return content;
	}
 
    @Override
    public final void refreshAds() {
    	super.refreshAds();
    	final LinearLayout adViewLayout = findViewById(R.id.contentAdLayout);
    	
		if (!suppressAds) {
	    	AdHelper.loadAdsForPlacement(this, adViewLayout, AdConfig.AdPlacement.CONTENT, suppressAdmob);
		}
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
    public void onDestroy() {
        super.onDestroy();
    }
    
	@Override
    public void onPause() {
        super.onPause();	
    }  
	
	@Override
    public void onResume() {
        super.onResume();
	}
	
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
	}

	@Override
	protected final String getScreenSubtitle() {
		return title;
	}  
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	int menuResId = getMenuResId();
    	this.getMenuInflater().inflate(menuResId, menu);
    	
    	//Add the share option to the action bar as well
    	MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
    	
    	if (item!=null) {
    		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		item.setIcon(R.drawable.ic_share_black_24dp);
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: 
            	//pop up the activity            	
            	if (upIntent!=null) {
            		IntentHelper.launch(this, upIntent);
            		return true;
            	}   
            	// Without an up intent the base screen closes this one.
            	return super.onOptionsItemSelected(item);
        	case R.id.share:
        		// Shares the row of the page now shown; an empty or missing cursor sends nothing
        		// but still consumes the click.
        		int position = viewPager.getCurrentItem();
        		Intent shareIntent = null;
        		Cursor c = pagerAdapter.getCursor();
        		if (position >= 0 && c != null && c.getCount() > 0) {
	    	      	c.moveToPosition(position);
	    	      	String title = c.getString(c.getColumnIndexOrThrow("title"));
	    	      	String link = c.getString(c.getColumnIndexOrThrow("link"));
	    			shareIntent = new Intent(Intent.ACTION_SEND);
	    			shareIntent.setType("text/plain");

	    			String shareBody = String.valueOf(title);
	    			// The separator is added only after a non-empty title, so an empty title
	    			// leaves just the link.
	    			if (!shareBody.equals("")) {
	    				shareBody += ": ";
	    			}
	    			shareBody += link; 			
	    			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        		}
        		if (shareIntent != null) {
        			startActivity(shareIntent);
        		}
    			return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
    }

    public void onClick(View view) {
    }
}

/*
 * Detail pager that shows each feed item from the base activity's cursor as an RSSContentFragment
 * holding its title, link, content text and formatted date. The menu with refresh is chosen only
 * when links open in the app and the current page has a non-empty link.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
	
	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.rss_details_main);
	}
	
	@Override
	public final String[] getExtraStrings() {
		return new String[0];
	}
	
	@Override
	protected final CursorPagerAdapter createPagerAdapter() {
		return new ContentPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final ViewPager createViewPager() {
		return findViewById(R.id.pager);
	}
	
	@Override
	protected final int getMenuResId() {
		// Stays empty without a cursor, pager or row, and null without a link; both select the
		// menu without refresh.
		String url = "";
		Cursor c = pagerAdapter.getCursor();
		
		// Moves the adapter's shared cursor to the page currently shown, if the cursor has it.
		if (c!=null && viewPager!=null && c.moveToPosition(viewPager.getCurrentItem())) {
			url = c.getString(c.getColumnIndexOrThrow("link"));
		}		
		if (openLinkInApp && url!=null && !url.equals("")) {
			return R.menu.rss_content_options_menu;
		} else {
			//Refresh is only supported when viewing content in app
			return R.menu.rss_content_options_menu_no_refresh;
		}		
	}
	
	public final class ContentPagerAdapter extends CursorPagerAdapter {
		public ContentPagerAdapter(Context context, FragmentManager fm) {
			super(context, fm);
		}

		@Override
		public final Fragment createFragment(Cursor c) {
			String title = c.getString(c.getColumnIndexOrThrow("title"));				
			String link = c.getString(c.getColumnIndexOrThrow("link"));			
			// Content falls back from content to description to summary, and is never null.
			String content = RSSClassicContentActivity.getContentText(c);
			
			// Stays empty when pubdate is missing or cannot be parsed, so the fragment shows no
			// date.
			String dateString = "";
			String date = c.getString(c.getColumnIndexOrThrow("pubdate"));
  			if (date!=null && !date.equals("")) {
	    		Date d = DateParser.parse(date);
	    		Date today = new Date();
	    		if (d!=null) {
	    			// The date is formatted against today's date.
	    			dateString = DateParser.formatDate(d, today);
	    		} 				
			}
	    	
			return RSSContentFragment.newInstance(title, link, content, dateString, openLinkInApp);
   		}
	}
	
	@Override
	protected final boolean isDetailScreen() {
		return true;
	}

	@Override
	protected final String getScreenTitle() {
		return "RSS Content";
	}
	
	@Override
	protected final boolean showsActionBar() {
		return true;
	}	
}

/*
 * Base screen for dashboard activities, where subclasses decide whether the action bar is hidden
 * and whether a banner ad is shown. On creation it either hides the action bar or, when the bar
 * stays visible, finds this activity's position among getActivityNames() and keeps it in
 * activityIndex. It also builds an options menu with a share item always in the bar and sends
 * other menu items to ChannelHelper before the base class.
 */
package com.mivorio.dev483435.app956420;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    protected abstract boolean shouldShowAds();

    private ImageView backgroundImage;

    /**
     * Position of this activity among getActivityNames(), or -1 when the action bar is hidden or
     * no name matches.
     */
    int activityIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (activityIndex == -1) {
                // find this activity's position in the list of activity names
                String[] list = getActivityNames();
                String currentActivity = getClass().getName();
                String packagePrefix = getPackageName() + ".";
                int i = 0, len = list.length;
                for (; i < len; ++i) {
                    // Names are matched relative to the package: for package com.example and entry
                    // DashActivity the class name must be com.example.DashActivity.
                    if (currentActivity.equals(packagePrefix + list[i])) {
                        activityIndex = i;
                        break;
                    }
                }
                if (i == len)
                    activityIndex = -1;
            }
        }

        // Set up the ad at the bottom.
        if (shouldShowAds()) {
            // Needs a layout that contains contentAdLayout whenever shouldShowAds returns true.
            LinearLayout bottomAdLayout = findViewById(R.id.contentAdLayout);
            AdHelper.setUpBannerAd(this, bottomAdLayout);
        }
        // AdHelper is notified on every creation, whether or not an ad is shown.
        AdHelper.onActivityCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawables of backgroundImage, if one was set, when the activity is destroyed.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(inflater !=null)
            inflater.inflate( R.menu.dashboard_options_menu, menu);
        // The share item is added in code after the inflated menu and always shown in the bar with
        // its own icon.
        MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected abstract boolean shouldHideActionBar();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            case R.id.share:
            {
                startActivity(BrowserHelper.createShareIntent(this));
                break;
            }
            default:
            {
                // Items other than share go to ChannelHelper first, and the base class sees them
                // only when ChannelHelper returns false.
                handled = ChannelHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }
}

/*
 * Gives each screen a fixed creation order: pick a theme from the launching intent, let the
 * subclass set its layout, then fill or hide the action bar through hooks the subclass may
 * override. After every subclass onCreate has run, onPostCreate applies header colors, and
 * onRestart asks for fresh ads. Up in the action bar simply finishes the screen.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme passed as extra ThemeResourceId, sets the content
 * layout and fills the action bar from the screen's title and subtitle.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Compares the app-wide setting (R.string.app_setting) with a value.
     */
    public static class SettingsChecker {
        public boolean isSetTo(Context context, String value) {
            // Compares with equals on the resource text, so the match is exact and case-sensitive.
            return context.getString(R.string.app_setting).equals(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 0 is what getIntExtra returns when the extra is missing, so absence keeps the manifest
        // theme.
        int themeResourceId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResourceId != 0) {
            // setTheme must run before super.onCreate and setContentLayout so the views are built
            // with this theme.
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        setContentLayout();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so such screens skip
        // this setup.
        if (actionBar != null) {
            if (showsActionBar()) {
                actionBar.setTitle(getScreenTitle());
                actionBar.setSubtitle(getScreenSubtitle());
                // The Up arrow leads to onOptionsItemSelected, which finishes the screen rather
                // than starting a parent.
                actionBar.setDisplayHomeAsUpEnabled(isDetailScreen() || hasParentScreen());
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass's onCreate has built its views by now; -1 keeps the theme's colors.
        applyHeaderColors(-1, -1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped screen comes back, not on first launch, so ads reload
        // after the user returns.
        refreshAds();
    }

    protected abstract void setContentLayout();

    protected String getScreenTitle() {
        return getActivityTitle();
    }

    protected String getScreenSubtitle() {
        return null;
    }

    protected boolean isDetailScreen() {
        return false;
    }

    protected boolean showsActionBar() {
        return true;
    }

    protected boolean hasParentScreen() {
        return false;
    }

    /** The label the manifest gives this screen. */
    protected String getActivityTitle() {
        return getTitle().toString();
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /** The app's sections, as class names relative to the package. */
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public String[] getActivityNames() {
        // Returns the same class names as getActivityClasses, not the titles.
        return getActivityClasses();
    }

    public String[] getExtraStrings() {
        return new String[0];
    }

    protected boolean isSettingNone() {
        return new SettingsChecker().isSetTo(this, "none");
    }

    protected final void setTitleResource(int titleResId) {
        // Sets both so that the action bar, already titled in onCreate, and getActivityTitle
        // agree.
        setTitle(titleResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * A background of -1 keeps the action bar's color; the foreground is for subclasses whose
     * headers have text.
     */
    protected void applyHeaderColors(int headerBackColor, int headerForeColor) {
        ActionBar actionBar = getSupportActionBar();
        if (headerBackColor != -1 && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(headerBackColor));
        }
    }

    /** Finishes creating a menu that the subclass has inflated. */
    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        // Subclasses inflate into the menu first and then call this, so the base activity's menu
        // handling still runs.
        return super.onCreateOptionsMenu(menu);
    }

    /** Reloads the screen's ads; subclasses that show ads fill their slot again. */
    public void refreshAds() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

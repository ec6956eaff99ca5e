/*
 * Checks the launcher screen and its layout helpers under Robolectric: the section list and the
 * tap that opens a section, the options menu's share and section items, the theme passed as an
 * extra, ColumnGridLayoutManager's column count in each orientation, and the offsets
 * SelectiveDividerItemDecoration gives each item. No RecyclerView here is attached to a real
 * window, so laidOut measures and lays each one out by hand. Children exist only after that layout
 * pass, which is why every list is laid out before its rows are read.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Exact width by 800 pixels high; the height is generous enough that all test rows are laid
     * out as children.
     */
    private static RecyclerView laidOut(RecyclerView list, int width) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 800);
        return list;
    }

    @Test
    public void launcherShowsSectionsAndOpensOneOnTap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.list), 480);
        // The launcher list has two sections, News first and Podcast second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        assertEquals("Podcast", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

        // Tapping the second row is expected to start the Podcast activity.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast_1605781947_39bc68503a.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void optionsMenuSharesTheAppAndOpensSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns true when the activity handles the item; the share intent comes
        // wrapped in a chooser, with the real intent under EXTRA_INTENT.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.mivorio.dev483435.app956420"));

        Menu menu = shadowOf(activity).getOptionsMenu();
        // Selects the item with order 0 in the menu_sections group, which is expected to open the
        // Rss section.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == R.id.menu_sections && item.getOrder() == 0) {
                assertTrue(activity.onOptionsItemSelected(item));
            }
        }
        assertEquals(Rss_1605781939_1e4861e892.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeExtraReachesTheScreen() {
        // The theme resource id passed under ThemeResourceId must be applied before the views are
        // inflated, so colorPrimary resolves to rss_primary.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ThemeResourceId", R.style.ActivityTheme_Rss_1605781939_1e4861e892);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        assertEquals(activity.getResources().getColor(R.color.rss_primary), value.data);
    }

    @Test
    public void gridAddsColumnsOnlyInLandscape() {
        // Landscape at 1200 dp wide; mdpi makes dp and pixels equal.
        RuntimeEnvironment.setQualifiers("w1200dp-h600dp-land-mdpi");
        Context context = RuntimeEnvironment.getApplication();
        // Target column width 1200 / 3 = 400: at 1700 wide, 4 columns (425) come closest.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 3);
        // The column count is computed when the manager is attached, from the list's laid-out
        // width.
        manager.onAttachedToWindow(laidOut(new RecyclerView(context), 1700));
        assertEquals(4, manager.getSpanCount());

        // Portrait keeps the requested 3 columns even at the same 1700 pixel width.
        RuntimeEnvironment.setQualifiers("w600dp-h1200dp-port-mdpi");
        ColumnGridLayoutManager portrait = new ColumnGridLayoutManager(context, 3);
        portrait.onAttachedToWindow(laidOut(new RecyclerView(context), 1700));
        assertEquals(3, portrait.getSpanCount());
    }

    @Test
    public void dividerOffsetsPadTheEdgesAndGapTheItems() {
        // mdpi keeps the dimension and drawable sizes in plain pixels.
        RuntimeEnvironment.setQualifiers("mdpi");
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(new TextView(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        laidOut(list, 480);
        // Vertical orientation with null as the second argument.
        SelectiveDividerItemDecoration decoration = new SelectiveDividerItemDecoration(context, null, LinearLayoutManager.VERTICAL);
        int pad = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        int divider = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();
        Rect[] offsets = new Rect[3];
        for (int i = 0; i < 3; i++) {
            offsets[i] = new Rect();
            decoration.getItemOffsets(offsets[i], list.getChildAt(i), list, null);
        }
        // The first item gets no offset; the middle item gets the divider plus two paddings on
        // top; the last gets the divider plus one padding on top and one padding at the bottom.
        assertEquals(new Rect(0, 0, 0, 0), offsets[0]);
        assertEquals(new Rect(0, divider + pad + pad, 0, 0), offsets[1]);
        assertEquals(new Rect(0, divider + pad, 0, pad), offsets[2]);
    }

    /**
     * Reports dividers enabled for every row, so every item is a candidate for a divider offset.
     */
    static final class Holder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerAware {
        Holder(View view) {
            super(view);
        }

        @Override
        public boolean isDividerEnabled() {
            return true;
        }
    }
}

package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void launcherShowsSectionsAndOpensOneOnTap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        assertEquals("Podcast", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast_1605781947_39bc68503a.class.getName(), next.getComponent().getClassName());
    }
}

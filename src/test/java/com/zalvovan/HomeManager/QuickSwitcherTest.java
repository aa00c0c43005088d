/*
 * Checks QuickSwitcher's ways out: its cancel button closes it, a tapped list row switches to that
 * row's home and closes it, and a click from a view with an unrelated tag does nothing.
 */
package com.zalvovan.HomeManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitcherTest
{
    @Test
    public void cancelCloses()
    {
        Homes.install("org.example.alpha", "Alpha");
        QuickSwitcher q = Robolectric.buildActivity(QuickSwitcher.class).setup().get();
        q.findViewById(R.id.CancelQ).performClick();
        assertTrue(q.isFinishing());
    }
    
    @Test
    public void tappingARowSwitchesToThatHomeAndOtherTagsDoNothing()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        QuickSwitcher q = Robolectric.buildActivity(QuickSwitcher.class).setup().get();
        ListView list = (ListView) q.findViewById(R.id.HomeListQ);
        View outside = new View(q);
        // onClick is called directly with a view tagged 10002; the test expects nothing started
        // and the activity still open.
        outside.setTag(10002);
        q.onClick(outside);
        assertNull(shadowOf(q).getNextStartedActivity());
        assertFalse(q.isFinishing());
        list.performItemClick(Homes.row(list, 1), 1, 1);
        Homes.assertSwitchedTo(q, "org.example.beta");
    }
}

package com.zalvovan.HomeManager;

import static org.junit.Assert.assertTrue;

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
}

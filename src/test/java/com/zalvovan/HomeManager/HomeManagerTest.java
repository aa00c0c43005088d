package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeManagerTest
{
    private static String text(ListView list, int position, int id)
    {
        return ((TextView) Homes.row(list, position).findViewById(id)).getText().toString();
    }
    
    @Test
    public void listsEveryInstalledHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        Homes.install("org.example.gamma", "Gamma");
        HomeManager a = Robolectric.buildActivity(HomeManager.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.List);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++)
        {
            String pkg = text(list, i, R.id.PackageName);
            assertEquals(pkg, "org.example." + text(list, i, R.id.Label).toLowerCase());
        }
    }
}

/*
 * Prints the top button's text in brackets, then one line for each list row with its visible
 * fields in a fixed order, then whether the About dialog is showing.
 */
package com.zalvovan.HomeManager;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the app as the launcher does, in the host, with stand-in homes from -Dhomes (two by
 * default), and prints what the screen shows. Left out of the default test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        // Packages are split on commas with any spaces around them, and each label is the part
        // after the last dot, e.g. org.example.alpha gets the label alpha.
        for (String pkg : System.getProperty("homes", "org.example.alpha,org.example.beta").trim().split("\\s*,\\s*"))
        {
            Homes.install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1));
        }
        HomeManager a = Robolectric.buildActivity(HomeManager.class).create().start().resume().get();
        System.out.println("[" + ((Button) a.findViewById(R.id.SwitchDefault)).getText() + "]");
        ListView list = (ListView) a.findViewById(R.id.List);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = Homes.row(list, i);
            StringBuilder line = new StringBuilder();
            for (int id : new int[] { R.id.Label, R.id.PackageName, R.id.Default, R.id.Running, R.id.AutoKill, R.id.MemoryUse })
            {
                TextView t = (TextView) row.findViewById(id);
                // Hidden fields are skipped, so a line names only the markers that apply; fields
                // are joined by two spaces and the trailing ones are trimmed.
                if (t.getVisibility() == View.VISIBLE)
                {
                    line.append(t.getText()).append("  ");
                }
            }
            System.out.println(line.toString().trim());
        }
        // True only when the latest dialog is an About that is still showing.
        System.out.println("About dialog open: " + (ShadowDialog.getLatestDialog() instanceof About && ShadowDialog.getLatestDialog().isShowing()));
    }
}

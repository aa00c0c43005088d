package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Stand-in home apps in the host's package manager, as a device would have them installed and running. */
final class Homes
{
    /**
     * Registers pkg + ".Home" with a MAIN/HOME/DEFAULT filter, so the app sees it as a home. The
     * ActivityInfo is returned so a caller can set an icon on it.
     */
    static ActivityInfo install(String pkg, String label)
    {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(pkg, pkg + ".Home");
        ActivityInfo ai = shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, home);
        return ai;
    }
    
    static void run(String pkg, int pid)
    {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the current list, so each call adds one more process instead of replacing the
        // ones before it.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(am.getRunningAppProcesses());
        // pkgList holds the package name, which is what the shadow's kill matches on.
        processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg }));
        shadowOf(am).setProcesses(processes);
    }
    
    /** The list's row at that position, as its adapter builds it. */
    static View row(ListView list, int position)
    {
        // A null convertView builds a fresh view, so this works for any position without layout or
        // scrolling.
        return list.getAdapter().getView(position, null, list);
    }
    
    /** Asserts that the activity started that home (HOME intent limited to its package; null: the chooser) and closed. */
    static void assertSwitchedTo(Activity a, String pkg)
    {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // Expects null when the chooser was used.
        assertEquals(pkg, started.getPackage());
        assertTrue(a.isFinishing());
    }
}

package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeManagerTest
{
    private static HomeManager open()
    {
        return Robolectric.buildActivity(HomeManager.class).setup().get();
    }
    
    private static ListView list(HomeManager a)
    {
        return (ListView) a.findViewById(R.id.List);
    }
    
    private static TextView field(HomeManager a, int position, int id)
    {
        return (TextView) Homes.row(list(a), position).findViewById(id);
    }
    
    private static void prefer(String pkg)
    {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(pkg, pkg + ".Home"));
    }
    
    /** Taps the row at that position and picks the named item of the dialog it opens. */
    private static void action(HomeManager a, int position, int item)
    {
        list(a).performItemClick(Homes.row(list(a), position), position, position);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < dialog.getItems().length; i++)
        {
            if (dialog.getItems()[i].toString().equals(a.getString(item)))
            {
                dialog.clickOnItem(i);
            }
        }
    }
    
    @Test
    public void listsEveryInstalledHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        Homes.install("org.example.gamma", "Gamma");
        HomeManager a = open();
        assertEquals(3, list(a).getAdapter().getCount());
        for (int i = 0; i < 3; i++)
        {
            String pkg = field(a, i, R.id.PackageName).getText().toString();
            assertEquals(pkg, "org.example." + field(a, i, R.id.Label).getText().toString().toLowerCase());
        }
    }
    
    @Test
    public void runningHomeShowsItsMarkerAndMemoryUse()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        Homes.run("org.example.beta", 4242);
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        mi.dalvikPrivateDirty = 1;
        mi.dalvikPss = 2;
        mi.dalvikSharedDirty = 3;
        mi.nativePrivateDirty = 4;
        mi.nativePss = 5;
        mi.nativeSharedDirty = 6;
        mi.otherPrivateDirty = 7;
        mi.otherPss = 8;
        mi.otherSharedDirty = 9;
        ShadowDeviceActivityManager.setProcessMemoryInfo(4242, mi);
        HomeManager a = open();
        assertEquals(View.INVISIBLE, field(a, 0, R.id.Running).getVisibility());
        assertEquals(View.INVISIBLE, field(a, 0, R.id.MemoryUse).getVisibility());
        assertEquals(View.VISIBLE, field(a, 1, R.id.Running).getVisibility());
        assertEquals("45KB", field(a, 1, R.id.MemoryUse).getText().toString());
    }
    
    @Test
    public void topButtonSwitchesToThePreferredHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        prefer("org.example.beta");
        HomeManager a = open();
        Button top = (Button) a.findViewById(R.id.SwitchDefault);
        assertEquals(a.getString(R.string.SwitchDefault) + ": org.example.beta", top.getText().toString());
        top.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("org.example.beta", started.getPackage());
        assertTrue(a.isFinishing());
    }
    
    @Test
    public void topButtonWithoutDefaultOpensTheChooser()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        HomeManager a = open();
        Button top = (Button) a.findViewById(R.id.SwitchDefault);
        assertEquals(a.getString(R.string.SelectDefault), top.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ClearDefault).getVisibility());
        top.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertNull(started.getPackage());
    }
    
    @Test
    public void clearDefaultShowsTheChooserAndRestoresFakeHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        prefer("org.example.alpha");
        HomeManager a = open();
        PackageManager pm = a.getPackageManager();
        ComponentName fake = new ComponentName(a, FakeHome.class);
        a.findViewById(R.id.ClearDefault).performClick();
        assertEquals(HomeManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertNull(chooser.getPackage());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(fake));
        assertEquals(a.getString(R.string.ClearDefault), ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void killEndsARunningHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.run("org.example.alpha", 4343);
        HomeManager a = open();
        assertEquals(View.VISIBLE, field(a, 0, R.id.Running).getVisibility());
        action(a, 0, R.string.Kill);
        assertEquals(View.INVISIBLE, field(a, 0, R.id.Running).getVisibility());
        assertEquals(a.getString(R.string.KillFormat, "org.example.alpha"), ShadowToast.getTextOfLatestToast());
    }
}

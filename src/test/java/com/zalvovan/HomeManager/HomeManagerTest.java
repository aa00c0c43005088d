/*
 * Drives the HomeManager screen in Robolectric against homes registered in the host package
 * manager, and checks what its list rows, top buttons, row dialog, options menu and About dialog
 * show and start. Each test first installs homes through Homes and may mark one preferred or
 * running, then opens the activity; that order matters because the list is read when the activity
 * is set up. Private helpers build rows through the adapter, tap a row and pick a dialog item by
 * its text, and pick menu items by title. Started intents and toasts are read back from
 * Robolectric shadows.
 */
package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeManagerTest
{
    private static HomeManager open()
    {
        // setup() takes the activity through creation, start and resume, so the list and buttons
        // exist before a test reads them.
        return Robolectric.buildActivity(HomeManager.class).setup().get();
    }
    
    private static ListView list(HomeManager a)
    {
        return (ListView) a.findViewById(R.id.List);
    }
    
    private static TextView field(HomeManager a, int position, int id)
    {
        // Builds a fresh row from the adapter on each call, so after an action the row shows the
        // adapter's current data rather than an older view.
        return (TextView) Homes.row(list(a), position).findViewById(id);
    }
    
    private static void prefer(String pkg)
    {
        // Makes that package's .Home activity the preferred match for the same MAIN/HOME/DEFAULT
        // filter that Homes.install registers, so the activity opened afterwards finds it as the
        // default.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(pkg, pkg + ".Home"));
    }
    
    /** Taps the row at that position and picks the named item of the dialog it opens. */
    private static void action(HomeManager a, int position, int item)
    {
        // Clicks the row the way the list would, then takes the most recent AlertDialog as the one
        // that click opened.
        list(a).performItemClick(Homes.row(list(a), position), position, position);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < dialog.getItems().length; i++)
        {
            // Items are matched by their shown text against the string resource, not by index,
            // because the set of items changes with settings such as AutoKill.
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
        // Three installed homes must give exactly three rows.
        assertEquals(3, list(a).getAdapter().getCount());
        for (int i = 0; i < 3; i++)
        {
            String pkg = field(a, i, R.id.PackageName).getText().toString();
            // The labels were chosen so that lowercasing one gives its package's last part, e.g.
            // Beta pairs with org.example.beta, which checks that each row shows its own home's
            // label and package together.
            assertEquals(pkg, "org.example." + field(a, i, R.id.Label).getText().toString().toLowerCase());
        }
    }
    
    @Test
    public void runningHomeShowsItsMarkerAndMemoryUse()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        // The pid ties this process to the memory figures set below.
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
        // Keyed by the same pid as beta's process, so only beta's row gets these figures; the
        // expected 45KB equals the sum of all nine fields, 1+2+...+9.
        ShadowDeviceActivityManager.setProcessMemoryInfo(4242, mi);
        HomeManager a = open();
        // Alpha has no running process, so its marker and memory field stay INVISIBLE, which keeps
        // their space in the row.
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
        // With a preferred home, the top button shows the SwitchDefault text followed by that
        // package.
        assertEquals(a.getString(R.string.SwitchDefault) + ": org.example.beta", top.getText().toString());
        top.performClick();
        // Expects a HOME intent limited to beta's package and the manager closing.
        Homes.assertSwitchedTo(a, "org.example.beta");
    }
    
    @Test
    public void topButtonWithoutDefaultOpensTheChooser()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        HomeManager a = open();
        Button top = (Button) a.findViewById(R.id.SwitchDefault);
        assertEquals(a.getString(R.string.SelectDefault), top.getText().toString());
        // Without a preferred home, the clear button is GONE and takes no space.
        assertEquals(View.GONE, a.findViewById(R.id.ClearDefault).getVisibility());
        top.performClick();
        // A null package means a HOME intent that leaves the choice to the system chooser.
        Homes.assertSwitchedTo(a, null);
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
        // Clearing starts two activities in this order: the manager itself, then a HOME intent
        // with no package, so the system shows its chooser.
        assertEquals(HomeManager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertNull(chooser.getPackage());
        // FakeHome must be back in its default enabled state once clearing ends.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(fake));
        assertEquals(a.getString(R.string.ClearDefault), ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void clearDefaultOnOlderSdkEndsWithOneHomeInstalled() throws InterruptedException
    {
        Homes.install("org.example.alpha", "Alpha");
        prefer("org.example.alpha");
        final HomeManager a = open();
        int sdk = Build.VERSION.SDK_INT;
        // Makes the code under test see API level ECLAIR_MR1 for the duration of the clear call.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
        // On its own thread, so that a loop that never ends fails the test instead of stalling the run.
        Thread clear = new Thread(() -> HomeMethod.clearDefault(a));
        clear.setDaemon(true);
        clear.start();
        // Waits at most 10 seconds; SDK_INT is restored before any assertion, so a failing check
        // cannot leave the changed level for later tests.
        clear.join(10000);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertFalse(clear.isAlive());
        List<ComponentName> preferred = new ArrayList<ComponentName>();
        // Collects every preferred activity; none may remain after clearing.
        a.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), preferred, null);
        assertTrue(preferred.isEmpty());
    }
    
    @Test
    public void killEndsARunningHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.run("org.example.alpha", 4343);
        HomeManager a = open();
        assertEquals(View.VISIBLE, field(a, 0, R.id.Running).getVisibility());
        // Alpha only leaves the running list if the kill reaches
        // ShadowDeviceActivityManager.killBackgroundProcesses, which removes each process listing
        // that package, so the rebuilt row then shows no marker.
        action(a, 0, R.string.Kill);
        assertEquals(View.INVISIBLE, field(a, 0, R.id.Running).getVisibility());
        assertEquals(a.getString(R.string.KillFormat, "org.example.alpha"), ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void rowSwitchButtonSwitchesToThatHome()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        HomeManager a = open();
        // Taps the row's own Switch button rather than the row itself.
        Homes.row(list(a), 1).findViewById(R.id.Switch).performClick();
        Homes.assertSwitchedTo(a, "org.example.beta");
    }
    
    @Test
    public void uninstallAndDetailOpenThatPackage()
    {
        Homes.install("org.example.alpha", "Alpha");
        HomeManager a = open();
        action(a, 0, R.string.Uninstall);
        // Uninstall must start ACTION_DELETE with a package: URI for that home.
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:org.example.alpha", delete.getDataString());
        action(a, 0, R.string.Detail);
        // Detail, while nothing checks whether activities resolve, targets the settings app's
        // InstalledAppDetails screen and passes the package in the pkg extra.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.settings.InstalledAppDetails", detail.getComponent().getClassName());
        assertEquals("org.example.alpha", detail.getStringExtra("pkg"));
    }
    
    @Test
    public void detailFallsBackToTheDetailsSettings()
    {
        Homes.install("org.example.alpha", "Alpha");
        HomeManager a = open();
        // With activity checking on, an intent that nothing resolves cannot be started, so Detail
        // must end at ACTION_APPLICATION_DETAILS_SETTINGS, which the activity registered below
        // handles.
        shadowOf(a.getApplication()).checkActivities(true);
        ComponentName settings = new ComponentName("org.example.settings", "org.example.settings.Details");
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("package");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(settings, details);
        action(a, 0, R.string.Detail);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.getAction());
        assertEquals("package:org.example.alpha", detail.getDataString());
    }
    
    @Test
    public void autoKillItemOnlyWhileAutoKillIsOnAndTogglesTheMark()
    {
        Homes.install("org.example.alpha", "Alpha");
        HomeManager a = open();
        // While the AutoKill preference is unset, the row's dialog must not offer the AutoKill
        // item.
        list(a).performItemClick(Homes.row(list(a), 0), 0, 0);
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
        {
            assertFalse(item.toString().equals(a.getString(R.string.AutoKill)));
        }
        // commit writes at once, so the next dialog already sees AutoKill on.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("AutoKill", true).commit();
        // Each AutoKill pick flips that row's mark: the first shows it, the second hides it again.
        action(a, 0, R.string.AutoKill);
        assertEquals(View.VISIBLE, field(a, 0, R.id.AutoKill).getVisibility());
        action(a, 0, R.string.AutoKill);
        assertEquals(View.INVISIBLE, field(a, 0, R.id.AutoKill).getVisibility());
    }
    
    @Test
    public void topDefaultListsThePreferredHomeFirst()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        prefer("org.example.beta");
        HomeManager a = open();
        // With TopDefault unset, the preferred beta is moved above alpha and is the only row with
        // the Default mark.
        assertEquals("org.example.beta", field(a, 0, R.id.PackageName).getText().toString());
        assertEquals(View.VISIBLE, field(a, 0, R.id.Default).getVisibility());
        assertEquals(View.INVISIBLE, field(a, 1, R.id.Default).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("TopDefault", false).commit();
        // A new activity reads the setting again; with TopDefault false, alpha is first.
        a = open();
        assertEquals("org.example.alpha", field(a, 0, R.id.PackageName).getText().toString());
    }
    
    private static void menu(HomeManager a, int title)
    {
        // RoboMenu collects the items onCreateOptionsMenu adds, so they can be selected by title
        // without showing a real menu.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(title)))
            {
                a.onOptionsItemSelected(menu.getItem(i));
            }
        }
    }
    
    @Test
    public void menuOpensSettingAndAboutAndQuits()
    {
        HomeManager a = open();
        // Dismisses the About dialog that the first launch opens, so the later isShowing check
        // reflects what the About menu item does.
        ShadowDialog.getLatestDialog().dismiss();
        menu(a, R.string.Setting);
        assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        menu(a, R.string.About);
        assertTrue(ShadowDialog.getLatestDialog() instanceof About);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu(a, R.string.Quit);
        // Quit must finish the activity.
        assertTrue(a.isFinishing());
    }
    
    @Test
    public void aboutOpensOnTheFirstLaunchOnly()
    {
        open();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof About);
        // GoWeb must start ACTION_VIEW on the WebURL string resource, read here from the
        // application's shadow.
        about.findViewById(R.id.GoWeb).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.getContext().getString(R.string.WebURL), web.getDataString());
        about.findViewById(R.id.AboutOK).performClick();
        assertFalse(about.isShowing());
        // reset clears the recorded latest dialog, so a null after the second launch shows that no
        // new About dialog was opened; the stored preferences carry over to it.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

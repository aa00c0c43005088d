/*
 * Sends broadcasts to the app's Receiver in the host and checks what it does for the start action,
 * screen off, unlock and boot, depending on the shared preferences each test writes first. The
 * screen-off part also needs HomeService created, since that is where the screen receiver gets
 * registered.
 */
package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    
    private void send(String action)
    {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    private String opens(int notifyId)
    {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Follows the notification's PendingIntent back to the intent it wraps and returns its
        // target class name; a missing notification id ends in a NullPointerException.
        return shadowOf(shadowOf(nm).getNotification(notifyId).contentIntent).getSavedIntent().getComponent().getClassName();
    }
    
    @Test
    public void startPostsTheNotificationsAndRunsTheServiceAsSet()
    {
        sp.edit().putBoolean("Ongoing", true).putBoolean("QuickSwitcher", true).putBoolean("AutoKill", true).commit();
        send(HomeManager.ACTION_START);
        assertEquals(HomeManager.class.getName(), opens(Receiver.NOTIFY_MAIN));
        assertEquals(QuickSwitcher.class.getName(), opens(Receiver.NOTIFY_SWITCHER));
        assertEquals(HomeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With all three settings off, the same start action must leave no notification and stop
        // the service.
        sp.edit().putBoolean("Ongoing", false).putBoolean("QuickSwitcher", false).putBoolean("AutoKill", false).commit();
        send(HomeManager.ACTION_START);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(HomeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
    
    @Test
    public void screenOffKillsTheMarkedHomesAndTheNextUnlockTellsHowMany()
    {
        Homes.install("org.example.alpha", "Alpha");
        Homes.install("org.example.beta", "Beta");
        Homes.run("org.example.alpha", 5151);
        Homes.run("org.example.beta", 5252);
        // Only alpha has the per-package AutoKill:<package> key, so screen off should kill alpha
        // alone.
        sp.edit().putBoolean("AutoKill", true).putBoolean("AutoKill:org.example.alpha", true).commit();
        // Creating the service registers the receiver for SCREEN_OFF; without it the broadcast
        // below reaches no receiver.
        ServiceController<HomeService> service = Robolectric.buildService(HomeService.class).create();
        send(Intent.ACTION_SCREEN_OFF);
        // One killed home is stored as the count for the next unlock.
        assertEquals(1, Setting.getStorageKill(sp));
        HomeManager a = Robolectric.buildActivity(HomeManager.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.List);
        assertEquals(View.INVISIBLE, ((TextView) Homes.row(list, 0).findViewById(R.id.Running)).getVisibility());
        assertEquals(View.VISIBLE, ((TextView) Homes.row(list, 1).findViewById(R.id.Running)).getVisibility());
        // The first unlock reports the stored count in a toast; the second finds nothing left to
        // report.
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("Kill 1 selected home.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        send(Intent.ACTION_USER_PRESENT);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The service is destroyed first, which unregisters its receiver; boot must then reset a
        // stored count of 2 to 0.
        service.destroy();
        Setting.setStorageKill(2, sp);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, Setting.getStorageKill(sp));
    }
}

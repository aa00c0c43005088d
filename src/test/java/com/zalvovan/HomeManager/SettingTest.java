/*
 * Drives the Setting screen by tapping its checkboxes as a person would, and checks the stored
 * values, the change broadcast and the locale switch.
 */
package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
    /** Taps the checkbox with that key, as a person does on the settings screen. */
    private static void tap(Setting s, String key)
    {
        // Uses the preference's order as its list position, so the tap reaches that key only while
        // the order matches its row.
        int position = s.getPreferenceScreen().findPreference(key).getOrder();
        s.getListView().performItemClick(null, position, position);
        // Idling runs what the tap posts, including the change broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void changedCheckboxIsStoredAndAnnounced()
    {
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(s);
        tap(s, "AutoKill");
        assertTrue(sp.getBoolean("AutoKill", false));
        tap(s, "Ongoing");
        // Ongoing starts checked, so one tap stores false.
        assertFalse(sp.getBoolean("Ongoing", true));
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
        {
            // The check passes if any one broadcast sent so far has ACTION_ON_PREFERENCE_CHANGE.
            sent |= HomeManager.ACTION_ON_PREFERENCE_CHANGE.equals(i.getAction());
        }
        assertTrue(sent);
    }
    
    @Test
    public void translateSwitchesTheLocale()
    {
        Locale before = Locale.getDefault();
        // The default locale is shared by the whole JVM, so the finally block puts it back even
        // when an assertion fails.
        Locale.setDefault(Locale.GERMAN);
        try
        {
            Setting s = Robolectric.buildActivity(Setting.class).setup().get();
            tap(s, "Translate");
            // The first tap gives German, the default set above, and the second gives English.
            assertEquals(Locale.GERMAN, s.getResources().getConfiguration().locale);
            tap(s, "Translate");
            assertEquals(Locale.ENGLISH, s.getResources().getConfiguration().locale);
        }
        finally
        {
            Locale.setDefault(before);
        }
    }
}

/*
 * Checks the create-shortcut flow: the Shortcut activity lists installed homes, and a tapped row
 * returns a result with the home's name, a HOME intent for its package and its icon as a bitmap.
 */
package com.zalvovan.HomeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest
{
    /** Opens the shortcut list, taps the home at that position and returns the result. */
    private static Intent pick(int position)
    {
        // Started with ACTION_CREATE_SHORTCUT, the action a launcher uses to ask for a shortcut.
        Shortcut s = Robolectric.buildActivity(Shortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        s.lv.performItemClick(s.lv.getAdapter().getView(position, null, s.lv), position, position);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        return shadowOf(s).getResultIntent();
    }
    
    @Test
    public void tappingAHomeReturnsItsShortcut()
    {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // Only alpha gets icon resource 1, which resolves to the 48x48 bitmap; beta has no icon
        // set.
        Homes.install("org.example.alpha", "Alpha").icon = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution("org.example.alpha", 1, new BitmapDrawable(null, bitmap));
        Homes.install("org.example.beta", "Beta");
        Intent result = pick(1);
        assertEquals("Beta", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent home = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("org.example.beta", home.getPackage());
        Bitmap drawn = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // Beta's icon comes back as a 72x72 bitmap, while alpha's BitmapDrawable is returned as
        // the very same bitmap object.
        assertEquals(72, drawn.getWidth());
        assertEquals(72, drawn.getHeight());
        assertSame(bitmap, pick(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}

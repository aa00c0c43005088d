/*
 * Broadcast receiver that keeps the app's notifications, background service and auto-kill
 * behaviour in step with its settings. On boot or the app's own start and preference-change
 * actions, it shows or cancels two ongoing notifications and starts or stops HomeService. On
 * screen on or off it kills selected running homes if auto-kill is on and may store how many were
 * killed. The next user-present broadcast shows that count as a toast and resets it.
 */
package com.zalvovan.HomeManager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;
import java.util.ListIterator;

public class Receiver extends BroadcastReceiver
{
    /**
     * Each value picks the notification content and is also the id passed to notify and cancel.
     */
    static final int NOTIFY_MAIN = 65536;
    static final int NOTIFY_SWITCHER = 131072;
    
    ActivityManager am;
    NotificationManager nm;
    PackageManager pm;
    SharedPreferences sp;
    
    Context context;
    
    public void onReceive(Context context, Intent intent)
    {
        // The fields are reassigned on every broadcast, and the helpers below read them, so they
        // rely on onReceive having set them first.
        this.context = context;
        
        am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pm = context.getPackageManager();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        if (intent.getAction()
                .equals(Intent.ACTION_BOOT_COMPLETED))
        {
            // A reboot clears any pending kill count so a count from before it is never shown.
            Setting.setStorageKill(0, sp);
        }
        if (intent.getAction()
                .equals(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction()
                        .equals(HomeManager.ACTION_START)
                || intent.getAction()
                        .equals(HomeManager.ACTION_ON_PREFERENCE_CHANGE))
        {
            if (Setting.getOngoing(sp))
            {
                enableNotification(NOTIFY_MAIN);
            }
            else
            {
                disableNotification(NOTIFY_MAIN);
            }
            if (Setting.getQuickSwitcher(sp))
            {
                enableNotification(NOTIFY_SWITCHER);
            }
            else
            {
                disableNotification(NOTIFY_SWITCHER);
            }
            // HomeService runs only while auto-kill is enabled.
            if (needService())
            {
                context.startService(new Intent(context, HomeService.class));
            }
            else
            {
                context.stopService(new Intent(context, HomeService.class));
            }
        }
        else if (intent.getAction()
                .equals(Intent.ACTION_SCREEN_ON)
                || (intent.getAction()
                        .equals(Intent.ACTION_SCREEN_OFF)))
        {
            if (Setting.getAutoKill(sp))
            {
                autoKill();
            }
        }
        else if (intent.getAction()
                .equals(Intent.ACTION_USER_PRESENT))
        {
            // Example: two homes killed while the screen was off store 2, this shows "Kill 2
            // selected home.", and the reset to 0 makes it show once.
            if (Setting.getStorageKill(sp) != 0)
            {
                Toast.makeText(context,
                        String.format("Kill %d selected home.",
                                Setting.getStorageKill(sp)), Toast.LENGTH_SHORT)
                        .show();
                
                Setting.setStorageKill(0, sp);
            }
        }
    }
    
    private boolean needService()
    {
        return Setting.getAutoKill(sp);
    }
    
    /**
     * Kills each home that is both marked in the auto-kill list and currently running. The count
     * is stored only when it is above zero and the kill notification setting is on; otherwise the
     * stored value is left unchanged.
     */
    void autoKill()
    {
        List<ResolveInfo> ril = HomeMethod.getResolveList(pm);
        
        ListIterator<ResolveInfo> iter = ril.listIterator();
        
        int homeCount = 0;
        
        while (iter.hasNext())
        {
            ResolveInfo ri = iter.next();
            
            if (Setting.getAutoKillList(ri.activityInfo.packageName, sp)
                    && HomeMethod.isRunning(ri.activityInfo.packageName, am))
            {
                /*
                 * not kill a non-running package
                 */
                HomeMethod.kill(ri.activityInfo.packageName, am);
                
                // Checked again after the kill so that only homes whose processes are gone are
                // counted.
                if (!HomeMethod.isRunning(ri.activityInfo.packageName, am))
                {
                    homeCount++;
                }
                /*
                 * count number of homes killed
                 */
            }
        }
        if (homeCount > 0 && Setting.getAutoKillNotification(sp))
        {
            Setting.setStorageKill(homeCount, sp);
        }
    }
    
    void enableNotification(int notifyId)
    {
        Notification n = new Notification(R.drawable.icon, null, 0);
        
        // Both branches use request code 0 with FLAG_UPDATE_CURRENT; their intents name different
        // components, so they yield two distinct PendingIntents.
        switch (notifyId)
        {
            case NOTIFY_MAIN:
                n.setLatestEventInfo(context, "Home Manager",
                        "Click to switch home", PendingIntent.getActivity(
                                context, 0, new Intent().setClassName(
                                        "com.zalvovan.HomeManager",
                                        "com.zalvovan.HomeManager.HomeManager"),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case NOTIFY_SWITCHER:
                n.setLatestEventInfo(context, "Quick Switcher",
                        "Click to switch home", PendingIntent.getActivity(
                                context, 0, new Intent().setClassName(
                                        "com.zalvovan.HomeManager",
                                        "com.zalvovan.HomeManager.QuickSwitcher"),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                break;
        }
        // Assigning replaces any earlier flags; these keep the notification until
        // disableNotification cancels it.
        n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        nm.notify(notifyId, n);
    }
    
    void disableNotification(int notifyId)
    {
        nm.cancel(notifyId);
    }
}

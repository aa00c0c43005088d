/*
 * Static helpers that look up, inspect and manage installed home-screen apps through
 * PackageManager and ActivityManager. getResolveList is the base query, and getHomeList, isHome,
 * getDefault and isDefault each rebuild their answer from a fresh call to it, so nothing is cached
 * between calls. Each public entry point switches on the SDK level and delegates to a small nested
 * class holding one variant. For kill, clearDefault and setAsDefault, the CUPCAKE to ECLAIR_MR1
 * levels and CUR_DEVELOPMENT take one path and every other level takes another. setAsDefault calls
 * clearDefault before it registers its own preferred activity.
 */
package com.zalvovan.HomeManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class HomeMethod
{
    
    /**
     * Returns every activity that answers a MAIN intent with both HOME and DEFAULT categories,
     * which is the set of installed home apps at the moment of the call.
     */
    static List<ResolveInfo> getResolveList(PackageManager pm)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        return pm.queryIntentActivities(intent, 0 /* no PackageManager.MATCH_DEFAULT_ONLY */);
    }
    
    /**
     * Wraps each ResolveInfo in a HomeData, keeping the input order; an empty list gives an empty
     * list.
     */
    static List<HomeData> getHomeList(List<ResolveInfo> ril, PackageManager pm)
    {
        List<HomeData> hd = new ArrayList<HomeData>();
        
        ListIterator<ResolveInfo> iter = ril.listIterator();
        
        while (iter.hasNext())
        {
            hd.add(new HomeData(iter.next(), pm));
        }
        
        return hd;
    }
    
    static List<HomeData> getHomeList(PackageManager pm)
    {
        return getHomeList(getResolveList(pm), pm);
    }
    
    static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * True when packageName equals the stored default home, or when at most one home is installed.
     * In that second case any name passes, even one that is not a home: with a single launcher,
     * isDefault("x", pm) is true.
     */
    private static class isDefault1
    {
        static boolean isDefault(String packageName, PackageManager pm)
        {
            String dp = getDefault(pm);
            
            return ((dp != null && dp.equals(packageName)) || getResolveList(pm)
                    .size() <= 1);
        }
    }
    
    /**
     * The switch has only a default branch, so every SDK level takes isDefault1.
     */
    static boolean isDefault(String packageName, PackageManager pm)
    {
        switch (getSdkVersion())
        {
            default:
                return isDefault1.isDefault(packageName, pm);
        }
    }
    
    static boolean canGetDefault()
    {
        switch (getSdkVersion())
        {
            default:
                return true;
        }
    }
    
    /**
     * Returns the first preferred-activity package that is also a home. Failing that, it returns
     * the only installed home if there is exactly one, and otherwise null.
     */
    private static class getDefault1
    {
        static String getDefault(PackageManager pm)
        {
            List<IntentFilter> filterList = new ArrayList<IntentFilter>();
            List<ComponentName> homeList = new ArrayList<ComponentName>();
            
            // The two lists are filled in as output parameters; a null package name asks for
            // preferred activities of all packages.
            pm.getPreferredActivities(filterList, homeList, null);
            
            ListIterator<ComponentName> homeListI = homeList.listIterator();
            
            String packageName;
            
            while (homeListI.hasNext())
            {
                packageName = homeListI.next().getPackageName();
                
                // Only the package is tested, not the filter it was preferred for, so a home app
                // that is preferred for some other intent is also returned.
                if (isHome(packageName, pm))
                {
                    return packageName;
                }
            }
            // With a single installed home there is no choice to store, so that home counts as the
            // default even without a preference.
            if (getResolveList(pm).size() == 1)
            {
                packageName = new HomeData(getResolveList(pm).get(0), pm).getPackageName();
            }
            else
            {
                packageName = null;
            }
            return packageName;
        }
    }
    
    static String getDefault(PackageManager pm)
    {
        switch (getSdkVersion())
        {
            default:
                return getDefault1.getDefault(pm);
        }
    }
    
    /**
     * Linear scan over the current home list; packageName must not be null, since equals is called
     * on it.
     */
    static boolean isHome(String packageName, PackageManager pm)
    {
        ListIterator<ResolveInfo> iter = getResolveList(pm).listIterator();
        
        while (iter.hasNext())
        {
            ResolveInfo ri = iter.next();
            
            if (packageName.equals(ri.activityInfo.packageName))
                return true;
        }
        return false;
    }
    
    /**
     * A package counts as running if it appears in the package list of any running process, even
     * one shared with other packages.
     */
    static boolean isRunning(String packageName, ActivityManager am)
    {
        List<ActivityManager.RunningAppProcessInfo> apl =
                am.getRunningAppProcesses();
        
        ListIterator<ActivityManager.RunningAppProcessInfo> iter =
                apl.listIterator();
        
        while (iter.hasNext())
        {
            ActivityManager.RunningAppProcessInfo api = iter.next();
            for (String pkg : api.pkgList)
            {
                if (pkg.equals(packageName))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Reads the 0 that getPid returns for "not found" as not running; any other pid counts as
     * running.
     */
    static boolean isRunning(int pid)
    {
        if (pid == 0)
            return false;
        else
            return true;
    }
    
    private static class kill1
    {
        static void kill(String packageName, ActivityManager am)
        {
            am.restartPackage(packageName);
        }
    }
    
    private static class kill2
    {
        static void kill(String packageName, ActivityManager am)
        {
            am.killBackgroundProcesses(packageName);
        }
    }
    
    static boolean canKill()
    {
        switch (getSdkVersion())
        {
            default:
                return true;
        }
    }
    
    /**
     * The older levels and CUR_DEVELOPMENT use restartPackage through kill1; every other level
     * uses killBackgroundProcesses through kill2.
     */
    static void kill(String packageName, ActivityManager am)
    {
        switch (getSdkVersion())
        {
            case Build.VERSION_CODES.CUPCAKE:
            case Build.VERSION_CODES.DONUT:
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                kill1.kill(packageName, am);
                break;
            default:
                kill2.kill(packageName, am);
                break;
        }
    }
    
    static boolean canClearDefault()
    {
        switch (getSdkVersion())
        {
            default:
                return true;
        }
    }
    
    /**
     * Removes stored preferred activities from whichever package getDefault reports.
     */
    private static class clearDefault1
    {
        static void clearDefault(PackageManager pm)
        {
            String home;
            // last starts as null, so the first home that is found is always cleared.
            String last = null;
            // Repeats until getDefault finds no preferred home, so more than one stored preference
            // gets cleared. It also stops when getDefault reports the same home again, as it does
            // for a single installed home or a preference that clearing leaves in place.
            while ((home = getDefault(pm)) != null && !home.equals(last))
            {
                pm.clearPackagePreferredActivities(home);
                last = home;
            }
        }
    }
    
    /**
     * Enables the FakeHome component of this package, fires a HOME intent, returns FakeHome to its
     * manifest default state and then opens HomeManager. Enabling comes before startActivity so
     * the component exists while the HOME intent resolves.
     */
    private static class clearDefault2
    {
        static void clearDefault(Context context, PackageManager pm)
        {
            ComponentName base = new ComponentName(HomeMethod.class.getPackage()
                    .getName(), FakeHome.class.getName());
            
            pm.setComponentEnabledSetting(base, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            
            context.startActivity(i);
            
            pm.setComponentEnabledSetting(base, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            
            context.startActivity(new Intent(context, HomeManager.class));
        }
    }
    
    static void clearDefault(Context context)
    {
        switch (getSdkVersion())
        {
            case Build.VERSION_CODES.CUPCAKE:
            case Build.VERSION_CODES.DONUT:
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                clearDefault1.clearDefault(context.getPackageManager());
                break;
            default:
                clearDefault2.clearDefault(context, context.getPackageManager());
                break;
        }
    }
    
    /**
     * Returns the pid of the first process whose package list contains packageName, or 0 when none
     * does, which isRunning(int) reads as not running.
     */
    private static class getPid1
    {
        static int getPid(String packageName, ActivityManager am)
        {
            List<ActivityManager.RunningAppProcessInfo> apl =
                    am.getRunningAppProcesses();
            
            ListIterator<ActivityManager.RunningAppProcessInfo> iter =
                    apl.listIterator();
            
            while (iter.hasNext())
            {
                ActivityManager.RunningAppProcessInfo api = iter.next();
                for (String pkg : api.pkgList)
                {
                    if (packageName.equals(pkg))
                        return api.pid;
                }
            }
            return 0;
        }
    }
    
    static int getPid(String packageName, ActivityManager am)
    {
        switch (getSdkVersion())
        {
            default:
                return getPid1.getPid(packageName, am);
        }
    }
    
    /**
     * Clears the existing defaults first. It then offers every installed home component as the
     * candidate set and registers packageName/activityName as preferred for MAIN with HOME and
     * DEFAULT.
     */
    private static class setAsDefault1
    {
        static void setAsDefault(String packageName, String activityName, Context context)
        {
            HomeMethod.clearDefault(context);
            
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            List<ComponentName> homeList = new ArrayList<ComponentName>();
            
            ListIterator<HomeData> hd =
                    getHomeList(getResolveList(context.getPackageManager()), context.getPackageManager()).listIterator();
            
            while (hd.hasNext())
            {
                HomeData ihd = hd.next();
                homeList.add(new ComponentName(ihd.getPackageName(), ihd.getActivityName()));
            }
            // addPreferredActivity takes an array, so the list is copied into one of the same
            // size.
            ComponentName[] h = new ComponentName[homeList.size()];
            for (int i = 0; i < homeList.size(); i++)
            {
                h[i] = homeList.get(i);
            }
            context.getPackageManager()
                    .addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, h,
                            new ComponentName(packageName, activityName));
        }
    }
    
    /**
     * True only on the levels where setAsDefault has a branch that acts; on every other level
     * setAsDefault does nothing.
     */
    static boolean canSetAsDefault()
    {
        boolean supported;
        switch (getSdkVersion())
        {
            case Build.VERSION_CODES.CUPCAKE:
            case Build.VERSION_CODES.DONUT:
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                supported = true;
                break;
            default:
                supported = false;
                break;
        }
        return supported;
    }
    
    static void setAsDefault(String packageName, String activityName, Context context)
    {
        switch (getSdkVersion())
        {
            case Build.VERSION_CODES.CUPCAKE:
            case Build.VERSION_CODES.DONUT:
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                setAsDefault1.setAsDefault(packageName, activityName, context);
                break;
            default:
                break;
        }
    }
    
    /**
     * setPackage limits resolution to that package's home activity so its launcher opens directly;
     * the calling activity is finished after the launch.
     */
    static void switchTo(String packageName, Activity a)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.setPackage(packageName);
        
        a.startActivity(intent);
        a.finish();
    }
    
    static void about(Context context)
    {
        new About(context).show();
    }
    
    /**
     * ACTION_DELETE with a package: URI opens the system uninstall screen for that package.
     */
    static void uninstall(String packageName, Context context)
    {
        Intent uninstall = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", packageName, null));
        context.startActivity(uninstall);
    }
    
    /**
     * For pid 0 it returns a fresh MemoryInfo whose counters start at zero, so getMemoryUse gives
     * 0. Otherwise it queries one pid and takes the single result.
     */
    static class getMemoryInfo1
    {
        static Debug.MemoryInfo getMemoryInfo(int pid, ActivityManager am)
        {
            if (pid == 0)
            {
                return new Debug.MemoryInfo();
            }
            else
            {
                int[] array =
                { pid };
                
                Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(array);
                
                return mi[0];
            }
        }
    }
    
    static class getMemoryUse1
    {
        /**
         * Sums the private-dirty, PSS and shared-dirty counters for the Dalvik, native and other
         * categories.
         */
        static int getMemoryUse(Debug.MemoryInfo mi)
        {
            return mi.dalvikPrivateDirty + mi.dalvikPss + mi.dalvikSharedDirty
                    + mi.nativePrivateDirty + mi.nativePss + mi.nativeSharedDirty
                    + mi.otherPrivateDirty + mi.otherPss + mi.otherSharedDirty;
        }
        
        static int getMemoryUse(int pid, ActivityManager am)
        {
            return getMemoryUse(getMemoryInfo1.getMemoryInfo(pid, am));
        }
    }
    
    static void log(String str)
    {
        Log.d("HomeManager", str);
    }
    
}

// Host stand-in for what Robolectric lacks of a device, not a rebuilt one: a process's memory
// figures, and a killed process ending. Tests only; registered in robolectric.properties.
package com.zalvovan.HomeManager;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager
{
    private static final Map<Integer, Debug.MemoryInfo> memory = new HashMap<Integer, Debug.MemoryInfo>();
    
    /** The figures getProcessMemoryInfo answers for that pid. */
    public static void setProcessMemoryInfo(int pid, Debug.MemoryInfo mi)
    {
        memory.put(pid, mi);
    }
    
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
    {
        Debug.MemoryInfo[] mi = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++)
        {
            // Answers only the figures stored for a pid and zero for any other, where a device
            // measures the process.
            mi[i] = memory.containsKey(pids[i]) ? memory.get(pids[i]) : new Debug.MemoryInfo();
        }
        return mi;
    }
    
    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName)
    {
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (ActivityManager.RunningAppProcessInfo p : getRunningAppProcesses())
        {
            if (!Arrays.asList(p.pkgList).contains(packageName))
            {
                left.add(p);
            }
        }
        setProcesses(left);
    }
}

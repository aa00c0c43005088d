package com.zalvovan.HomeManager;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while AutoKill is on and keeps a Receiver registered for SCREEN_ON and SCREEN_OFF, which
 * only a receiver registered at run time gets.
 */
public class HomeService extends Service
{
    private Receiver receiver;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new Receiver();
        registerReceiver(receiver, filter);
    }
    
    @Override
    public void onDestroy()
    {
        // Undoes the registration in onCreate, so the receiver stops with the service instead of
        // staying registered after it.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started and stopped, never bound, so binding gets null.
        return null;
    }
}

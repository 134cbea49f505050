/*
 * Provides an in-app event bus on top of Android broadcasts. sendEvent stamps an intent with a
 * fixed action, an event code and this app's package. One BroadcastReceiver, registered on the
 * application context, hands each arrival to every listener in registration order. getInstance
 * registers the receiver before publishing the instance, so no caller gets an instance that cannot
 * receive.
 */
package com.elrebex.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elrebex.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class EventBroadcaster
{
    private List<EventReceiver> receivers = new ArrayList<>();

    private BroadcastReceiver eventReceiver;

    private static volatile EventBroadcaster instance = null;

    public static EventBroadcaster getInstance()
    {
        if(instance == null)
        {
            synchronized (EventBroadcaster.class)
            {
                if(instance == null)
                {
                    EventBroadcaster created = new EventBroadcaster();
                    created.registerBroadcastReceiver();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private EventBroadcaster()
    {
        eventReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int eventCode = intent.getIntExtra("eventCode", 0);

                // Copying the list lets a listener register or unregister during dispatch without
                // disturbing this loop. A missing eventCode extra arrives as 0.
                List<EventReceiver> snapshot = new ArrayList<>(receivers);
                for(int i = 0; i < snapshot.size(); i++)
                {
                    EventReceiver eventReceiver = snapshot.get(i);
                    eventReceiver.onEvent(eventCode, intent);
                }
            }
        };
    }

    private void registerBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CUSTOM_RECEIVER_EVENT_ACTION");
        // From API level TIRAMISU the receiver must declare its export mode, and here it is
        // registered as not exported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            BaseApplication.getInstance().registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            BaseApplication.getInstance().registerReceiver(eventReceiver, filter);
    }

    public void sendEvent(Intent intent, int eventCode)
    {
        // This replaces any action the caller set. Without it the filter in registerBroadcastReceiver
        // would not match and no listener would run.
        intent.setAction("CUSTOM_RECEIVER_EVENT_ACTION");
        intent.putExtra("eventCode", eventCode);
        // Limits delivery to receivers inside this app's package.
        intent.setPackage(BaseApplication.getInstance().getPackageName());
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    public void registerEventReceive(EventReceiver eventReceiver)
    {
        // Duplicates, judged by equals, are ignored, so a listener is never called twice for one
        // event.
        if(receivers.contains(eventReceiver))
            return;

        receivers.add(eventReceiver);
    }

    public void unregisterEventReceive(EventReceiver eventReceiver)
    {
        receivers.remove(eventReceiver);
    }

    public interface EventReceiver
    {
        void onEvent(int eventCode, Intent intent);
    }
}

/*
 * Broadcast receiver that the repeating alarm set in MainActivity.onCreate targets. Each delivery
 * calls scheduleBackgroundJob with the given context.
 */
package com.syvetro.syvetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XBroadcastReciever extends BroadcastReceiver {

    public XBroadcastReciever() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null) MainActivity.scheduleBackgroundJob(context);
    }

}

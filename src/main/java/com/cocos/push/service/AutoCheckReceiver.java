package com.cocos.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// the AUTOCHECK alarm keeps the push service running
public final class AutoCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starting a service that already runs only delivers another start command to it.
        context.startService(PushController.getServiceIntent(context));
    }
}

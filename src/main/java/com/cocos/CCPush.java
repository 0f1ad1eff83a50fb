/*
 * Public switch that turns the push logger's debug output on or off.
 */
package com.cocos;

import com.cocos.push.service.util.PushLogger;

public final class CCPush {

    public static void setDebugMode(boolean debug) {
        PushLogger.setDebug(debug);
    }
}

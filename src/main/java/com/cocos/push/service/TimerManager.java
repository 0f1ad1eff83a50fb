/*
 * Runs the push timers as delayed messages on the execute handler, timer n as message 100 + n, so
 * they fire in order with the other tasks. schedule removes any pending message of the same timer
 * first, which keeps at most one pending per timer.
 */
package com.cocos.push.service;

import android.content.Context;

// timers 0 to 4 run on the execute thread as messages 100 to 104
public final class TimerManager {
    static final int TIMER_HEARTBEAT = 0;
    static final int TIMER_RECONNECT = 1;

    private static TimerManager instance;

    /**
     * The context is not kept; every caller shares the one instance.
     */
    public static synchronized TimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    final void schedule(int timer, long delayMillis) {
        PushExecutor.getExecuteHandler().removeMessages(100 + timer);
        PushExecutor.getExecuteHandler().sendEmptyMessageDelayed(100 + timer, delayMillis);
    }

    final void cancel(int timer) {
        PushExecutor.getExecuteHandler().removeMessages(100 + timer);
    }

    final void onTimer(int timer) {
        switch (timer) {
        case TIMER_HEARTBEAT:
            // No heartbeat is sent while disconnected, and none is rearmed; a failed send
            // schedules a reconnect in one second instead of the next heartbeat.
            if (PushStateMachine.isConnected()) {
                if (PushConnection.send(new Packet(1002, null))) {
                    PushController.startHeartbeat();
                } else {
                    PushController.scheduleReconnect(1);
                }
            }
            break;
        case TIMER_RECONNECT:
            PushController.reconnect();
            break;
        default:
            break;
        }
    }
}

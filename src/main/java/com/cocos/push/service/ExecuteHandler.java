/*
 * Handler on the given looper that forwards each message it receives, unchanged, to
 * PushStateMachine.handleMessage.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ExecuteHandler extends Handler {

    ExecuteHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        PushStateMachine.handleMessage(msg);
    }
}

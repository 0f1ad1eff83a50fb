/*
 * Lazily starts one background HandlerThread and an ExecuteHandler bound to its looper, which
 * gives the push code a single serial queue for its tasks. quitExecuteThread stops the looper and
 * clears both fields, so the next getExecuteHandler call starts a new thread.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.HandlerThread;

public final class PushExecutor {

    private static HandlerThread executeThread = new HandlerThread("PushExecuteThread");
    private static Handler executeHandler = null;

    public static Handler getExecuteHandler() {
        if (executeHandler == null) {
        	if(executeThread == null){
        		executeThread = new HandlerThread("PushExecuteThread");
        	}
            // A thread can be started only once; isAlive avoids a second start, and getLooper then
            // waits until the thread has created its looper.
            if(!executeThread.isAlive())
                executeThread.start();
            executeHandler = new ExecuteHandler(executeThread.getLooper());
        }
        return executeHandler;
    }
    
    public static void quitExecuteThread(){
        if (executeThread != null) {
            executeThread.quit();
        }
        executeThread = null;
        executeHandler = null;
    }
}

package com.cocos.push.service;

// hands tasks to the execute thread, where PushStateMachine handles them in order
public final class MessageDispatcher {

    /**
     * Callable from any thread; the handler queues messages in the order they are posted.
     */
    public static void post(MessageTask task) {
        PushExecutor.getExecuteHandler().obtainMessage(task.what, task.arg1, task.arg2, task.obj).sendToTarget();
    }
}

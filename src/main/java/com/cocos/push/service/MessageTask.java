/*
 * Immutable what, arg1, arg2 and obj values that MessageDispatcher copies into a Message; the
 * short constructor zeroes both args and leaves obj null.
 */
package com.cocos.push.service;

public final class MessageTask {
    final int what;
    final int arg1;
    final int arg2;
    final Object obj;

    public MessageTask(int what) {
        this(what, 0, 0, null);
    }

    public MessageTask(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }
}

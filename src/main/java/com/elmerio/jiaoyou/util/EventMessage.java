package com.elmerio.jiaoyou.util;

/**
 * EventBus payload shaped like android.os.Message.
 */
public class EventMessage {

    public int what;
    public Object obj;
    public int arg1;
    public int arg2;

    public EventMessage(int what, Object obj, int arg1, int arg2) {
        this.what = what;
        this.obj = obj;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}

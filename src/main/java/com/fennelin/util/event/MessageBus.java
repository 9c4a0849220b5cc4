/*
 * Keeps listener lists per code in a SparseArray guarded by the instance lock. post delivers at
 * once when called on the main thread and otherwise queues delivery on a main-looper Handler, so
 * listeners run on the main thread. deliver copies the list under the lock and calls the listeners
 * outside it.
 */
package com.fennelin.util.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内消息总线：按 code 注册监听，post 的消息在主线程投递给该 code 的监听者
 */
public class MessageBus {
    private static MessageBus instance;

    private final SparseArray<List<MessageListener>> listeners = new SparseArray<List<MessageListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    public synchronized void register(int code, MessageListener listener) {
        List<MessageListener> list = listeners.get(code);
        if (list == null) {
            list = new ArrayList<MessageListener>();
            listeners.put(code, list);
        }
        // contains uses equals, so registering the same listener twice for one code has no effect;
        // the same listener may still sit under several codes.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int code, MessageListener listener) {
        List<MessageListener> list = listeners.get(code);
        if (list != null) {
            // Emptied lists stay in the array; deliver then just iterates an empty copy.
            list.remove(listener);
        }
    }

    public void post(final Message2 msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(msg);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(msg);
            }
        });
    }

    private void deliver(Message2 msg) {
        List<MessageListener> copy;
        synchronized (this) {
            List<MessageListener> list = listeners.get(msg.getCode());
            if (list == null) {
                return;
            }
            // 拷贝一份，投递中注销也安全
            copy = new ArrayList<MessageListener>(list);
        }
        for (MessageListener listener : copy) {
            listener.onMessage(msg);
        }
    }
}

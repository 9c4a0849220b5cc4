/*
 * Callback that MessageBus calls on the main thread for each posted message whose code it was
 * registered under.
 */
package com.fennelin.util.event;

/**
 * 总线监听者，在主线程收到消息
 */
public interface MessageListener {
    void onMessage(Message2 msg);
}

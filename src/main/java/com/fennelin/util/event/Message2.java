/*
 * Immutable bus message: code selects the listeners registered under that code in MessageBus, and
 * data may be any object, including null.
 */
package com.fennelin.util.event;

/**
 * 总线消息：code 决定谁收到，data 为附带数据
 */
public class Message2 {
    private final int code;
    private final Object data;

    public Message2(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

package com.fennelin.ls.common.error;

/**
 * Why a load failed: a code (the server status, or -1 when no answer came) and the message to show.
 */
public class LoadError {
    public int code;
    public String message;

    public LoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

package com.fennelin.ls.common.module.bean;

import java.io.Serializable;

/**
 * The envelope of every server answer: status (0 = OK, see ResultCode), msg, and hasMore (1 while
 * more pages follow, 0 on the last one).
 */
public class CommonResponse implements Serializable {
    public int status;
    public String msg;
    public int hasMore;

    public CommonResponse() {
    }

    /**
     * Whether the answer carries any items; list responses override it.
     */
    public boolean hasResult() {
        return false;
    }
}

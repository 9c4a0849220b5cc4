/*
 * Maps numeric status codes to constants that carry a user-facing message; isOk and fromCode are
 * the lookups.
 */
package com.fennelin.ps.lockscreen.util;

/**
 * 结果状态类
 */
public enum ResultCode {

    OK(0, "正常"),
    ERROR(1, "错误"),
    USER_NO_EXIST(100001, "用户不存在"),
    NAME_DUPLICATE(100002, "用户名重复"),
    NAME_PROTECTED(100003, "用户名受保护");
    public int code;
    public String message;

    private ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only 0 counts as OK.
     */
    public static boolean isOk(int code) {
        return OK.code == code;
    }

    public static ResultCode fromCode(int code) {
        for (ResultCode rc : ResultCode.values()) {
            // OK is skipped in the search. fromCode(100002) returns NAME_DUPLICATE, while
            // fromCode(0) and any unlisted code such as 5 return ERROR.
            if (rc != OK && rc.code == code) {
                return rc;
            }
        }
        return ERROR;
    }
}

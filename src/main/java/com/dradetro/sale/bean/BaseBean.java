/*
 * Common reply fields filled by Gson; the screens that use it treat errno 0 as success and show
 * message as a toast.
 */
package com.dradetro.sale.bean;

/**
 * 通用返回bean
 */

public class BaseBean {

    private int errno;
    private String message;

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }
}

package com.dradetro.sale.bean;

import java.util.List;

/**
 * 区域bean
 */

public class AreaCodeBean {

    private int errno;
    private String message;
    private List<String> areaCode; //区域

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getAreaCode() {
        return areaCode;
    }
}

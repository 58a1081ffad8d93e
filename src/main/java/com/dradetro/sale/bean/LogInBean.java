package com.dradetro.sale.bean;

/**
 * 登录bean
 */

public class LogInBean {

    private int errno;
    private String message;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String id; //业务员id
        private String name; //姓名

        public String getId() {
            return id;
        }
    }
}

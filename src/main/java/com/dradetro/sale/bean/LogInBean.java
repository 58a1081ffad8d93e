/*
 * Sign-in reply whose data object carries the salesperson id that LoginActivity saves under spid.
 */
package com.dradetro.sale.bean;

/**
 * 登录bean
 */

public class LogInBean extends BaseBean {

    private DataBean data;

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

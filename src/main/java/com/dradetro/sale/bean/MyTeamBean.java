/*
 * Reply listing team members with registration, first-order, order, revival and sales totals.
 * Every figure is a String, so it is shown exactly as the server formats it, and Gson also accepts
 * JSON numbers for these fields.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 我的团队bean
 */

public class MyTeamBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name; //名称
        private String registerNum; //注册
        private String anewOrder; //首单
        private String orderNum; //下单
        private String resurrection; //复活
        private String userPrices; //销售额

        public String getName() {
            return name;
        }

        public String getRegisterNum() {
            return registerNum;
        }

        public String getAnewOrder() {
            return anewOrder;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getResurrection() {
            return resurrection;
        }

        public String getUserPrices() {
            return userPrices;
        }
    }
}

/*
 * Reply listing clients with shop, phone, order count, order and login times, area and type. Every
 * field is a String, including the counts and day totals, so they are shown as received and
 * compare as text rather than as numbers. Gson fills each field from the JSON key of the same
 * name.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 我的客户bean
 */

public class MyClientBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String userId;
        private String shopName; //店名
        private String userPhone; //电话
        private String orderNum; //下单次数
        private String createTime; //下单时间
        private String endOrderTime; //未下单天数
        private String loginTime; //最后登录
        private String areaCode; //区域
        private String userTypes; //类别

        public String getUserId() {
            return userId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndOrderTime() {
            return endOrderTime;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public String getUserTypes() {
            return userTypes;
        }
    }
}

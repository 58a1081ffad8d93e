/*
 * Reply listing selected clients with shop, phone, login count, order time, time entered into the
 * pool and area. All fields are Strings filled by Gson from keys of the same name, so a missing
 * key leaves its field null rather than failing the parse.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 精选客户bean
 */

public class SelectClientBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String userId;
        private String shopName; //店名
        private String userPhone; //电话
        private String unum; //登录次数
        private String createTime; //下单时间
        private String lastTime; //入池时间
        private String areaCode; //区域

        public String getUserId() {
            return userId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getUnum() {
            return unum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getLastTime() {
            return lastTime;
        }

        public String getAreaCode() {
            return areaCode;
        }
    }
}

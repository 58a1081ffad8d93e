/*
 * Reply holding the total client count and a count per client type, filled by Gson, with errno and
 * message inherited from BaseBean.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 客户类别占比bean
 */

public class AccountingBean extends BaseBean {

    /**
     * Gson matches this field by its name, so the JSON key must be zNum.
     */
    private int zNum; //客户总数
    private List<DataBean> data;

    public int getZNum() {
        return zNum;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String userTypes; //类别
        private int num; //数量

        public String getUserTypes() {
            return userTypes;
        }

        public int getNum() {
            return num;
        }
    }
}

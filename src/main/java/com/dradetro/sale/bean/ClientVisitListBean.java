/*
 * Reply with counts of valid and invalid clients, plus a per-client list of order, visit and
 * validity flags.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 客户拜访统计bean
 */

public class ClientVisitListBean extends BaseBean {

    /**
     * The top-level isOk and noOk are totals, while DataBean.isOk is a single client's flag
     * despite the same name.
     */
    private int isOk; //有效客户
    private int noOk; //无效客户
    private List<DataBean> data;

    public int getIsOk() {
        return isOk;
    }

    public int getNoOk() {
        return noOk;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String userId;
        private String shopName; //店名
        private int isOrder; //今日下单
        private int isVisit; //拜访
        private int isOk; //有效

        public String getUserId() {
            return userId;
        }

        public String getShopName() {
            return shopName;
        }

        public int getIsOrder() {
            return isOrder;
        }

        public int getIsVisit() {
            return isVisit;
        }

        public int getIsOk() {
            return isOk;
        }

        /**
         * isVisit and isOk can be set locally, so a client's visit or validity can change in the
         * bean without a new reply.
         */
        public void setIsVisit(int isVisit) {
            this.isVisit = isVisit;
        }

        public void setIsOk(int isOk) {
            this.isOk = isOk;
        }
    }
}

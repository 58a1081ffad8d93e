/*
 * Reply holding a list of orders, each with its header data and a nested list of goods lines. Gson
 * fills every field from the JSON key of the same name, and errno and message come from BaseBean.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 客户详情bean
 */

public class ClientDetailBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One order; every amount and contact field is a String, so values are displayed exactly as
     * the server formats them.
     */
    public static class DataBean {

        private String orderNo; //订单号
        private String createTime; //下单时间
        private String realTotalMoney; //金额
        private String orderRemarks; //订单备注
        private String payType; //支付方式
        private String userAddress; //收货地址
        private String chauName; //司机姓名
        private String chauPhone; //司机电话
        private int isOpen; //1折叠
        private List<GoodsBean> goods; //商品

        public String getOrderNo() {
            return orderNo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getRealTotalMoney() {
            return realTotalMoney;
        }

        public String getOrderRemarks() {
            return orderRemarks;
        }

        public String getPayType() {
            return payType;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getChauName() {
            return chauName;
        }

        public String getChauPhone() {
            return chauPhone;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * isOpen is the only DataBean field with a setter, so the display can flip an order's
         * expanded state and the bean keeps it when the row is bound again.
         */
        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        /**
         * One goods line of an order; price, quantity and subtotal are separate strings, and
         * nothing here computes one from the others.
         */
        public static class GoodsBean {

            private String goodsSn; //编码
            private String goodsName; //名称
            private String guige; //规格
            private String goodsPrice; //单价
            private String goodsNum; //数量
            private String subtotal; //小计

            public String getGoodsSn() {
                return goodsSn;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public String getGuige() {
                return guige;
            }

            public String getGoodsPrice() {
                return goodsPrice;
            }

            public String getGoodsNum() {
                return goodsNum;
            }

            public String getSubtotal() {
                return subtotal;
            }
        }
    }
}

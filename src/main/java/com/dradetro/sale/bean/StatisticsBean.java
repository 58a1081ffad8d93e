/*
 * Reply giving sales per category, with a name, a double amount and a color string for each entry;
 * money is the only numeric field.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 品类统计bean
 */

public class StatisticsBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name; //品类
        private double money; //金额
        private String color; //颜色

        public String getName() {
            return name;
        }

        public double getMoney() {
            return money;
        }

        public String getColor() {
            return color;
        }
    }
}

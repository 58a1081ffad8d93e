/*
 * Reply listing saved entries as content and creation time, the two fields FavoriteDataAdapter
 * binds into each row.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 我的收藏bean
 */

public class MyFavoriteBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String content; //内容
        private String createTime; //时间

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}

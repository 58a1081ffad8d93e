/*
 * Reply whose payload is a plain list of area names, with errno and message from BaseBean.
 */
package com.dradetro.sale.bean;

import java.util.List;

/**
 * 区域bean
 */

public class AreaCodeBean extends BaseBean {

    private List<String> areaCode; //区域

    public List<String> getAreaCode() {
        return areaCode;
    }
}

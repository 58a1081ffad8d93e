/*
 * Adds nothing to AreaDatePicker: the constructor only passes the context and result handler to
 * the superclass.
 */
package com.dradetro.sale.widget;

import android.content.Context;

/**
 * 客户类别选择器
 */
public class SortDatePicker extends AreaDatePicker {

    public SortDatePicker(Context context, ResultHandler resultHandler) {
        super(context, resultHandler);
    }
}

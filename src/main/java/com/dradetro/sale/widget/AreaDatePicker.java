/*
 * Bottom dialog with one NumberPicker for choosing a string from a list. show copies the list,
 * sets the picker's range and labels, selects the current entry and opens the dialog. The confirm
 * button closes the dialog and passes the selected string to the ResultHandler, while the cancel
 * button only closes it.
 */
package com.dradetro.sale.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.dradetro.sale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择器
 */
public class AreaDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler handler;
    /**
     * Read only in show, so setIsLoop must be called before show to take effect.
     */
    private boolean isLoop = true; //循环滚动
    private Dialog dialog;
    private NumberPicker np_item;
    private List<String> items = new ArrayList<>();

    public AreaDatePicker(Context context, ResultHandler resultHandler) {
        this.handler = resultHandler;
        dialog = bottomDialog(context, R.layout.dialog_list_picker);
        np_item = (NumberPicker) dialog.findViewById(R.id.np_item);
        dialog.findViewById(R.id.tv_ok_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Guarded because items is empty when the last show call received an empty list.
                if (handler != null && !items.isEmpty()) {
                    handler.handle(items.get(np_item.getValue()));
                }
            }
        });
    }

    //底部弹出的选择框，取消按钮关闭它（CustomDatePicker共用）
    static Dialog bottomDialog(Context context, int layout) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Anchored to the bottom edge at full width, with height fitted to the layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.tv_cancel_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    //是否循环滚动
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void show(String current, List<String> list) {
        // The list is copied, so later changes by the caller do not alter the choices; an empty
        // list returns without opening the dialog.
        items = new ArrayList<>(list);
        if (items.isEmpty()) {
            return;
        }
        // Clearing the labels first lets the range change without NumberPicker checking the old
        // labels against a longer new range.
        np_item.setDisplayedValues(null);
        np_item.setMinValue(0);
        np_item.setMaxValue(items.size() - 1);
        np_item.setDisplayedValues(items.toArray(new String[0]));
        // indexOf gives -1 for a value not in the list, so the selection falls back to the first
        // item: for [A, B, C], current B selects 1 and X selects 0.
        np_item.setValue(Math.max(items.indexOf(current), 0));
        np_item.setWrapSelectorWheel(isLoop);
        dialog.show();
    }
}

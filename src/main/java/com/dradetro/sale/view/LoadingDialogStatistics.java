/*
 * Modal loading dialog with a transparent window and one message line. It ignores touches outside
 * itself and answers the back key with a please-wait toast instead of closing. setMessage returns
 * the dialog, so it can be chained before show.
 */
package com.dradetro.sale.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.utils.ToastUtil;

public class LoadingDialogStatistics extends Dialog {
    private Context context;
    private TextView tv_text;

    public LoadingDialogStatistics(Context context) {
        super(context);
        this.context = context;// 屏蔽分割线
        try {
            // The platform title divider is looked up by name; if it is absent, the null view
            // throws and the catch lets construction carry on.
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.loading);
        // setMessage depends on this view, so R.layout.loading must contain tv_text.
        tv_text = (TextView) findViewById(R.id.tv_text);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialogStatistics setMessage(String content) {
        tv_text.setText(content);
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so the dialog is not cancelled; all other keys
        // keep the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.showToastByThread(context, "请稍等...", Toast.LENGTH_SHORT);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}

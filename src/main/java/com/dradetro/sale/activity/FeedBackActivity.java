/*
 * Screen for sending a free-text entry. onCreate reads the salesperson id saved under spid, wires
 * the back row to finish, and wires the submit button to a form POST of id and content to the
 * IWANTTOUPLOAD endpoint. The reply is parsed as BaseBean, its message is shown as a toast, and
 * the screen closes only when errno is 0.
 */
package com.dradetro.sale.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.BaseBean;
import com.dradetro.sale.utils.BaseHttpConfig;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 我要上传
 */
public class FeedBackActivity extends BaseActivity {
    private TextView tv_title;
    private LinearLayout ll_return;
    private EditText edt_content;
    private Button bt_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Read once when the screen is created, with an empty string as the default when no id has
        // been stored; it is final so the click listener can capture it.
        final String ywyid = getSharedPreferences("spid", MODE_PRIVATE).getString("ID", "");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我要上传");
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edt_content = (EditText) findViewById(R.id.edt_content);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text exactly as typed, so an empty field is posted as an empty content
                // parameter.
                iWantToUploadOkHttp(ywyid, edt_content.getText().toString());
            }
        });
    }

    //上传
    private void iWantToUploadOkHttp(String ywyid, String content) {
        OkHttpUtils.post()
                .url(BaseHttpConfig.IWANTTOUPLOAD)
                .addParams("id", ywyid)
                .addParams("content", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only shows a toast; the screen stays open with the
                        // text intact so the user can submit again.
                        ToastUtil.showToastByThread(FeedBackActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("iWantToUpload数据", response);
                        BaseBean baseBean = JsonUtils.stringToObject(response, BaseBean.class);
                        ToastUtil.showToastByThread(FeedBackActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT);
                        // Any other errno leaves the screen open after the server's message has
                        // been shown.
                        if (baseBean.getErrno() == 0) {
                            finish();
                        }
                    }
                });
    }
}

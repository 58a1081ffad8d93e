/*
 * Sign-in screen: the button posts the phone and password fields as a form to the LOGIN endpoint
 * and parses the reply as LogInBean. On errno 0 it saves the returned salesperson id, opens
 * MainActivity and finishes itself. Otherwise it toasts the server's message and stays. A network
 * failure shows a fixed toast.
 */
package com.dradetro.sale.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.bean.LogInBean;
import com.dradetro.sale.utils.BaseHttpConfig;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private EditText edt_phone;
    private EditText edt_password;
    private Button bt_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_password = (EditText) findViewById(R.id.edt_password);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are sent untrimmed, so empty inputs still reach the server.
                loginOkHttp(edt_phone.getText().toString(), edt_password.getText().toString());
            }
        });
    }

    //登录
    private void loginOkHttp(String phone, String password) {
        OkHttpUtils.post()
                .url(BaseHttpConfig.LOGIN)
                .addParams("phone", phone)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastByThread(LoginActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("login数据", response);
                        LogInBean logInBean = JsonUtils.stringToObject(response, LogInBean.class);
                        // errno 0 is the success code, and getData is read for the id only in that
                        // branch.
                        if (logInBean.getErrno() == 0) {
                            //保存业务员id，其他界面从spid读取
                            SharedPreferences.Editor editor = getSharedPreferences("spid", MODE_PRIVATE).edit();
                            editor.putString("ID", logInBean.getData().getId());
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so MainActivity, started next, already reads the
                            // new id from the same spid file.
                            editor.apply();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen from the back stack, so Back from
                            // the main screen does not return here.
                            finish();
                        } else {
                            ToastUtil.showToastByThread(LoginActivity.this, logInBean.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}

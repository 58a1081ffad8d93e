package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Stand-in for the OkHttpUtils library's StringCallback (no registry serves it): the answer's body
 * as a String. See com.zhy.http.okhttp.OkHttpUtils for when each method runs.
 */
public abstract class StringCallback {
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

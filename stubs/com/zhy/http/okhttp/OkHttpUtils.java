package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the OkHttpUtils library (no registry serves it), written from the app's calls only:
 * post().url(..).addParams(..).build().execute(StringCallback) sends a form POST through okhttp3.
 * The system property "sale.server" (e.g. http://127.0.0.1:8080) names the server that every
 * request goes to, keeping the URL's path; unset, the URL is used as written.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            HttpUrl target = HttpUrl.get(url);
            String server = System.getProperty("sale.server");
            if (server != null && !server.isEmpty()) {
                HttpUrl s = HttpUrl.get(server);
                target = target.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build();
            }
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value silently drops its field here, while the library hands each value
                // to FormBody.Builder.add, which rejects null.
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            return new RequestCall(new Request.Builder().url(target).post(form.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** onBefore on the calling thread; onResponse or onError, then onAfter, on the main thread. */
        public void execute(final StringCallback callback) {
            // The id is fixed at 0 here, whereas the library takes it from the builder's id(int),
            // which defaults to 0.
            final int id = 0;
            callback.onBefore(request, id);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, id);
                            callback.onAfter(id);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String body;
                    final int code = response.code();
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    } finally {
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, id);
                            } else {
                                callback.onError(call, new IOException("HTTP " + code), id);
                            }
                            callback.onAfter(id);
                        }
                    });
                }
            });
        }
    }
}

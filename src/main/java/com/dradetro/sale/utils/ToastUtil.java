/*
 * Static toast helpers. show picks the duration from the message length. showToastByThread posts
 * to the main looper, so it can be called from any thread. It also reuses one shared Toast,
 * changing its text and duration, so a rapid series of messages replaces the visible toast instead
 * of queuing several.
 */
package com.dradetro.sale.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.dradetro.sale.App;

public class ToastUtil {
    private ToastUtil() {
    }

    /**
     * 显示Toast，短消息用短时长，长消息用长时长
     */
    public static void show(CharSequence msg) {
        // Fewer than 10 characters gives a short toast; a 9-character message is short and a
        // 10-character one is long.
        if (msg.length() < 10) {
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(@StringRes int msg) {
        show(App.getInstance().getString(msg));
    }

    /**
     * Bound to the main looper, so every posted toast update runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first call with that caller's context, then reused for all later calls.
     */
    private static Toast mToast = null;
    private static Object synObject = new Object();

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param msg     显示的信息
     */
    public static void showToastByThread(final Context context, final String msg) {
        showToastByThread(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param resId   显示的信息的资源id
     */
    public static void showToastByThread(final Context context, @StringRes int resId) {
        // The text is resolved through the caller's context before it is handed to the shared
        // toast logic.
        showToastByThread(context, context.getText(resId), Toast.LENGTH_SHORT);

    }

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param msg     显示的信息
     * @param length  显示的时长
     */
    public static void showToastByThread(final Context context, final CharSequence msg, final int length) {
        new Thread(new Runnable() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        // The lock guards the check-then-create of the shared toast, so only one
                        // instance is ever made.
                        synchronized (synObject) {
                            if (mToast != null) {
                                mToast.setText(msg);
                                mToast.setDuration(length);
                            } else {
                                mToast = Toast.makeText(context, msg, length);
                            }
                            mToast.show();
                        }
                    }
                });
            }
        }).start();
    }
}

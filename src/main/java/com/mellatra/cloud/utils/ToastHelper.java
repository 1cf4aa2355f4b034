/*
 * Shows toasts built from a custom layout whose text view is left-aligned when the message
 * overflows and centered when it fits. The context stored by init is needed first; until then both
 * show paths return without displaying anything. On API 25, the static block finds the toast's
 * internal TN object and its handler by reflection. The hook method then swaps that handler for a
 * wrapper that catches exceptions thrown while it handles messages. Each show path and
 * ToastBuilder.show call hook right before Toast.show.
 */
package com.mellatra.cloud.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.cloud.R;

import java.lang.reflect.Field;

public class ToastHelper {
    /**
     * One context is shared by all calls; buildCustomToast passes it on without the null check the
     * show methods make.
     */
    private static Context mContext;

    /**
     * Both fields stay null off API 25 or when the lookup fails; hook's get then throws inside its
     * try, and the toast shows unwrapped.
     */
    private static Field sFieldTn;
    private static Field sFieldTnHandler;

    // On API 25, wrap the Toast's internal handler so exceptions thrown while showing are swallowed
    static {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                sFieldTn = Toast.class.getDeclaredField("mTN");
                sFieldTn.setAccessible(true);
                // The handler field is looked up on the declared type of mTN, so this depends on
                // that inner class having a field named mHandler.
                sFieldTnHandler = sFieldTn.getType().getDeclaredField("mHandler");
                sFieldTnHandler.setAccessible(true);
            } catch (Exception e) {
            }
        }
    }

    public static void init(Context ctx) {
        mContext = ctx;
    }

    public static void showLong(String msg) {
        showNewUi(msg, true);
    }

    private static void showNewUi(String msg, boolean isShowLong) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (mContext == null) {
            return;
        }

        final Toast toast = new Toast(mContext);
        //获取到我们自定义的toast界面
        final RelativeLayout toastView = (RelativeLayout) LayoutInflater.from(mContext).inflate
                (R.layout.dialog_common_toast, null);
        final TextView messageTv = toastView.findViewById(R.id.tv_toast);
        // The TextView's width is only known after layout, so alignment is chosen here. For
        // example, text 300 px wide in a 250 px view turns left-aligned, while 200 px stays
        // centered. The listener is never removed, so it runs on every layout pass.
        messageTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (messageTv == null) {
                    return;
                }
                TextPaint paint = messageTv.getPaint();
                paint.setTextSize(messageTv.getTextSize());
                // The cast drops fractional pixels, so 250.6 px of text in a 250 px view still
                // counts as fitting.
                int textWidth = (int) paint.measureText(messageTv.getText().toString());
                if (textWidth > messageTv.getWidth()) {
                    messageTv.setGravity(Gravity.LEFT);
                } else {
                    messageTv.setGravity(Gravity.CENTER);
                }
            }
        });
        messageTv.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setView(toastView);
        toast.setDuration(isShowLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hook(toast);
        }

        toast.show();
    }

    /**
     * Forwards to the original handler through the wrapper; any reflection failure is swallowed,
     * and the toast keeps its own handler.
     */
    private static void hook(Toast toast) {
        try {
            Object tn = sFieldTn.get(toast);
            Handler preHandler = (Handler) sFieldTnHandler.get(tn);
            sFieldTnHandler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
        }
    }

    public static void show(String msg) {
        showNewUi(msg, false);
    }

    /**
     * This rotated variant skips the empty-text check and sets no duration. It also makes the
     * layout fill its parent, then rotates it by degree; for example, 90 gives a quarter turn
     * clockwise.
     */
    public static void show(String text, int degree) {
        if (mContext == null) {
            return;
        }
        final Toast toast = new Toast(mContext);
        //获取到我们自定义的toast界面
        final RelativeLayout toastView = (RelativeLayout) LayoutInflater.from(mContext).inflate
                (R.layout.dialog_common_toast, null);
        toastView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView messageTv = toastView.findViewById(R.id.tv_toast);
        messageTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (messageTv == null) {
                    return;
                }
                TextPaint paint = messageTv.getPaint();
                paint.setTextSize(messageTv.getTextSize());
                int textWidth = (int) paint.measureText(messageTv.getText().toString());
                if (textWidth > messageTv.getWidth()) {
                    messageTv.setGravity(Gravity.LEFT);
                } else {
                    messageTv.setGravity(Gravity.CENTER);
                }
            }
        });
        messageTv.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toastView.setRotation(degree);
        toast.setView(toastView);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hook(toast);
        }

        toast.show();
    }

    public static ToastBuilder buildCustomToast(View layout) {
        return new ToastBuilder(mContext).setView(layout);
    }

    private static class SafelyHandlerWrapper extends Handler {
        private Handler impl;

        /**
         * The no-argument Handler constructor binds the wrapper to the calling thread's Looper, so
         * hook must run on a thread that has one.
         */
        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            // An exception from the original handler is printed and dropped instead of propagating
            // out of message handling.
            try {
                impl.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one Toast; each setter applies directly to it and returns this for chaining, so
     * repeated setters overwrite earlier values.
     */
    public static class ToastBuilder {
        private Toast mToast;

        /**
         * The constructor is private, so instances come only from buildCustomToast.
         */
        private ToastBuilder(Context context) {
            mToast = new Toast(context);
        }

        public ToastBuilder setView(View view) {
            mToast.setView(view);
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            mToast.setDuration(duration);
            return this;
        }

        public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
            mToast.setGravity(gravity, xOffset, yOffset);
            return this;
        }

        public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
            mToast.setMargin(horizontalMargin, verticalMargin);
            return this;
        }

        public void show() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                hook(mToast);
            }

            mToast.show();
        }
    }
}

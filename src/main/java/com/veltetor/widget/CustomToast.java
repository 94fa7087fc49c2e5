/*
 * Shows short messages in a custom toast layout, tinting its background and text for night mode
 * from WebConfig's night flag. The static helpers build each toast on the application context
 * through makeToast and show it at once. The constructor inflates and tints one view, and
 * makeToast or makeResourceToast then inflate, tint and install a second view in its place. On API
 * levels below 26, show() first uses reflection to wrap the toast's internal handler so that
 * exceptions thrown while it dispatches messages are caught and printed. The reflected fields are
 * looked up once, in the static initializer, and are shared by every toast.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.webframe.WebConfig;

import java.lang.reflect.Field;

public class CustomToast extends Toast {
    
    /**
     * Holds the view inflated by the constructor; the factory methods later call setView with a
     * fresh view, so this field may not be the view that is shown.
     */
    private View view;
    private TextView messageView;
    private SharedPreferences preferences;
    
    /**
     * Toast屏蔽崩溃的hook的配置
     */
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            // "mTN" is looked up on Toast itself, and "mHandler" on that field's declared type, so
            // the handler field belongs to the toast's inner object rather than to Toast. If
            // either lookup fails, its field stays null, hookToast then throws inside its own try
            // block, and the toast is shown without the hook.
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomToast(Context context) {
        super(context);

        view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        messageView = (TextView) view.findViewById(R.id.textView);
        this.setView(view);

        applyNightMode(context);
    }

    /**
     * The context is only used to resolve the string; the toast itself always uses the application
     * context.
     */
    public static void showLongResource(Context context, int resource) {
        makeToast(ResourceUtils.getString(context, resource), Toast.LENGTH_LONG).show();
    }

    public static void showShortResource(Context context, int resource) {
        makeToast(ResourceUtils.getString(context, resource), Toast.LENGTH_SHORT).show();
    }

    /**
     * The context argument is not read; makeToast takes the application context itself.
     */
    public static void showLongText(Context context, String text) {
        makeToast(text, Toast.LENGTH_LONG).show();
    }

    public static void showShortText(Context context, String text) {
        makeToast(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always built on the application context. If the inflater service is unavailable, the bare
     * constructor toast is returned without text or duration.
     */
    public static CustomToast makeToast(CharSequence text, int duration) {
    	CustomToast toast = new CustomToast(Browser.getApplication());

    	LayoutInflater inflater = (LayoutInflater) Browser.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if( inflater == null )  return toast;

    	// The constructor already inflated and tinted a view; this second one replaces it, which
    	// is why the night-mode tint is applied again below.
    	View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(text);
        toast.setDuration(duration);
        toast.setView(view);

        // Night mode sets the layout's GradientDrawable fill and the text colour; in day mode the
        // layout's own colours stay.
        if(WebConfig.getInstance().isNightMode()) {
            View toastLayout = view.findViewById(R.id.custom_toast_layout);
            ((GradientDrawable)toastLayout.getBackground())
                    .setColor(ResourceUtils.getColor(Browser.getApplication(), R.color.toast_n_color));
            tv.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.dialog_text_n_color));
        }

        return toast;
    }

    /**
     * Same steps as makeToast, except that setText(resId) resolves the string through the
     * TextView's own context.
     */
    public static CustomToast makeResourceToast(int resId, int duration) {
        CustomToast toast = new CustomToast(Browser.getApplication());

        LayoutInflater inflater = (LayoutInflater) Browser.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if( inflater == null )  return toast;

        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(resId);
        toast.setDuration(duration);
        toast.setView(view);

        if(WebConfig.getInstance().isNightMode()) {
            View toastLayout = view.findViewById(R.id.custom_toast_layout);
            ((GradientDrawable)toastLayout.getBackground())
                    .setColor(ResourceUtils.getColor(Browser.getApplication(), R.color.toast_n_color));
            tv.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.dialog_text_n_color));
        }

        return toast;
    }

    private void applyNightMode(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if(WebConfig.getInstance().isNightMode()) {
            View toastLayout = view.findViewById(R.id.custom_toast_layout);
            ((GradientDrawable)toastLayout.getBackground())
                    .setColor(ResourceUtils.getColor(Browser.getApplication(), R.color.toast_n_color));
            messageView.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.dialog_text_n_color));
        }
    }

    /**
     * 替换Toast内部的Handler，捕获其分发消息时抛出的异常
     */
    private static void hookToast(Toast toast) {
        // Reads the toast's inner object, then its current handler, and swaps in a ToastHandler
        // that wraps it. Any reflection failure is printed and leaves the toast unchanged.
        if (toast == null) return;
        try {
            Object tn = tnField.get(toast);
            Handler prevHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new ToastHandler(prevHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The hook targets this toast, however it was built.
        if(shouldHook()) {
            // The hook is applied just before each show, so it covers toasts from both factories
            // and from the constructor alike.
            hookToast(this);
        }
        super.show();
    }

    protected boolean shouldHook() {
        return Build.VERSION.SDK_INT < 26;
    }

    private static class ToastHandler extends Handler {
        private Handler wrappedHandler;

        public ToastHandler(Handler handler) {
            this.wrappedHandler = handler;
        }

        /**
         * Handler's dispatchMessage ends by calling handleMessage, which forwards to the wrapped
         * handler. Any Exception raised on that path is printed here instead of reaching the
         * looper.
         */
        @Override public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override public void handleMessage(Message msg) {
            wrappedHandler.handleMessage(msg);
        }
    }
}

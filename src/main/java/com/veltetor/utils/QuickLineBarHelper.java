/*
 * Supplies the business side of QuickLineBarLayout: its callback reports stats when the text
 * changes and when no-trace mode is toggled, and reads that mode from WebConfig for the checked
 * state.
 */
package com.veltetor.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.widget.QuickLineBarLayout;
import com.veltetor.menu.MenuActions;
import com.veltetor.webframe.WebConfig;

/**
 * QuickLineBarLayout 的业务相关辅助类
 * 本类的作用将与 QuickLineBarLayout 业务相关的内容剥离出来
 */
public class QuickLineBarHelper {

    /**
     * 创建快捷菜单栏布局的事件回调，处理业务相关逻辑
     *
     * @return QuickLineBarLayout.Callback 快捷菜单栏布局回调对象
     */
    public static QuickLineBarLayout.Callback createLineBarCallback() {
        return new QuickLineBarLayout.Callback() {
            @Override
            public void onTextChanged(TextView textView) {
                if (textView == null) return;
                try {
                    String text = textView.getText().toString().trim();
                    // Blank or whitespace-only text reports nothing.
                    if (!TextUtils.isEmpty(text))
                        StatsReporter.reportEvent(new String[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onToggle() {
                // The new state is the negation of the mode read before toggleNoTraceMode runs,
                // and that value picks the reported event and is returned.
                boolean isNoTrace = !WebConfig.getInstance().isNoTraceMode();
                if (isNoTrace)
                    StatsReporter.reportEvent(new String[]{});
                else
                    StatsReporter.reportEvent(new String[]{});
                MenuActions.toggleNoTraceMode();
                return isNoTrace;
            }

            @Override
            public boolean isChecked() {
                return WebConfig.getInstance().isNoTraceMode();
            }
        };
    }
}

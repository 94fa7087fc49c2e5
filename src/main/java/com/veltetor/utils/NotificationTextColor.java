/*
 * Reads the text colors the system uses in its notification layout by building a blank
 * notification, inflating its content view layout and inspecting the text views in it.
 * detectNotificationColors stores a title and a body color in the static fields, and
 * getNotificationTextColor returns one color that isDarkTheme compares with black. Where no text
 * color can be found, 0 is used.
 */
package com.veltetor.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.veltetor.Browser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NotificationTextColor {
    /**
     * Both fields stay 0 until detectNotificationColors runs, and are reset to 0 when it fails.
     */
    public static int titleTextColor;
    public static int bodyTextColor;

    /**
     * 从 notification 中捕获通知栏的标题文字颜色和通知内容文字颜色
     *
     * @param context context
     */
    public static void detectNotificationColors(Context context) {
        try {
            Notification notification = new NotificationCompat.Builder(context)
                    .build();
            // Any exception here or below, including a null content view, resets both colors to 0.
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            if (layout == null) {
                titleTextColor = bodyTextColor = 0;
                return;
            }
            TextView title = layout.findViewById(android.R.id.title);
            List<TextView> texts = collectTextViews(layout);
            if (texts.size() > 0) {
                // The body color comes from the smallest text, the earliest one on ties.
                bodyTextColor = texts.get(findSmallestTextIndex(texts)).getCurrentTextColor();
            } else {
                bodyTextColor = 0;
            }

            // Without a view of id android.R.id.title, the largest text stands in for the title.
            if (title == null) {
                if (texts.size() > 0) {
                    titleTextColor = texts.get(findLargestTextIndex(texts)).getCurrentTextColor();
                } else {
                    titleTextColor = 0;
                }
            } else {
                titleTextColor = title.getCurrentTextColor();
            }
        } catch (Exception e) {
            e.printStackTrace();
            titleTextColor = bodyTextColor = 0;
        }

    }

    private static List<TextView> collectTextViews(View layout) {
        final List<TextView> textViews = new ArrayList<>();
        traverseViews(layout, new ViewVisitor() {
            @Override
            public void visit(View view) {
                if (view instanceof TextView) {
                    textViews.add(((TextView) view));
                }
            }
        });
        return textViews;
    }

    private static int findLargestTextIndex(List<TextView> textViews) {
        if (textViews == null) {
            return 0;
        }

        int largestIndex = 0;
        // Starts below any real text size so the first view wins the first comparison; only a
        // strictly greater size replaces it, so ties keep the earliest view, and an empty list
        // gives 0.
        float largestTextSize = -2.1474836E9f;
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            float textSize = textView.getTextSize();
            if (textSize > largestTextSize) {
                largestIndex = i;
                largestTextSize = textSize;
            }
        }

        return largestIndex;
    }

    private static int findSmallestTextIndex(List<TextView> textViews) {
        if (textViews == null) {
            return 0;
        }

        int smallestIndex = 0;
        // Mirror of the largest search: starts above any real size, and ties keep the earliest
        // view.
        float smallestTextSize = 2.1474836E9f;
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            float textSize = textView.getTextSize();
            if (textSize < smallestTextSize) {
                smallestIndex = i;
                smallestTextSize = textSize;
            }
        }

        return smallestIndex;
    }

    private static void traverseViews(View viewTree, ViewVisitor visitor) {
        if (viewTree == null || visitor == null) {
            return;
        }

        // Pre-order walk, parent before children, so collected text views come in layout order,
        // which decides ties.
        visitor.visit(viewTree);
        if (viewTree instanceof ViewGroup) {
            ViewGroup group = ((ViewGroup) viewTree);
            for (int i = 0; i < group.getChildCount(); i++) {
                traverseViews(group.getChildAt(i), visitor);
            }
        }
    }

    private interface ViewVisitor {
        void visit(View view);
    }

    /**
     * 判断当前设置是否为暗黑主题
     */
    public static boolean isDarkTheme() {
        // White text lies about 441 from black and counts as dark, while grey of 51 in each
        // channel lies about 88 away and does not; a 0 color from a failed lookup reads as black,
        // so not dark.
        int blackText = 0xff000000;
        // 默认通知栏的字体颜色
        int color = getNotificationTextColor(Browser.getApplication());
        // 字体颜色与黑色不相近时视为暗黑主题
        return !isColorSimilar(blackText, color);
    }

    /**
     * 获取系统通知栏的文字颜色
     *
     * @param context
     * @return
     */
    public static int getNotificationTextColor(Context context) {
        Notification notification = new NotificationCompat.Builder(context).build();
        RemoteViews contentView = notification.contentView;
        ViewGroup notificationLayout = null;
        // With no content view the layout stays null and the search below returns 0.
        if (contentView != null) {
            int layoutId = notification.contentView.getLayoutId();
            notificationLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            // A title view's color is returned at once, without looking at other text views.
            if (notificationLayout.findViewById(android.R.id.title) != null)
                return ((TextView) notificationLayout.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findTextColorIn(notificationLayout);
    }

    private static boolean isColorSimilar(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        int x = r1 - r2;
        int y = g1 - g2;
        int z = b1 - b2;

        // Euclidean distance over red, green and blue only; alpha is ignored.
        int d = (int) Math.sqrt((x * x) + (y * y) + (z * z));

        // RGB 空间中的距离，越小越相近
        return d < 180;
    }

    private static int findTextColorIn(ViewGroup notificationLayout) {
        int color = 0;
        if (notificationLayout != null) {
            LinkedList<ViewGroup> layouts = new LinkedList<>();
            layouts.add(notificationLayout);
            // Breadth-first over nested groups; each match overwrites the previous one, so the
            // last qualifying text view in that order wins, and views whose color int is -1 are
            // skipped.
            while (layouts.size() > 0) {
                ViewGroup group = layouts.getFirst();
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof ViewGroup) {
                        layouts.add((ViewGroup) group.getChildAt(i));
                    } else if (group.getChildAt(i) instanceof TextView && ((TextView) group.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) group.getChildAt(i)).getCurrentTextColor();
                    }
                }
                // Removes the group just processed, which is the head of the queue.
                layouts.remove(group);
            }
        }

        return color;

    }

}
